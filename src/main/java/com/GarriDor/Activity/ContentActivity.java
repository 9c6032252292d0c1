/*
 * Shows one chapter of a book as swipeable pages and lets the reader move through it and on to
 * other chapters. onCreateFinish reads the settings and the chapter passed in the intent, loads
 * the chapter list from the Package JSON file, and asks BGWorker to fill PBArray; MyWorkerListener
 * then attaches a MyPagerAdapter and restores the bookmarked page. Swipes, edge taps, volume keys
 * and the seek dialog all move ContentVP, and MyOnPageChangeListener updates PageNum, shows the
 * progress and saves it. Going past either end of the chapter asks for confirmation and restarts
 * this activity with the neighbouring chapter from CBArray.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseFragmentActivity;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.Bean.PageBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.Fragment.PageFragment;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.SettingSP;
import com.BelvaTix.Application.SoraFragmentActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContentActivity extends BaseFragmentActivity {
	
	@SoraFragmentActivity.SoraView(ID = R.id.NameTV)
	private TextView NameTV;
	@SoraFragmentActivity.SoraView(ID = R.id.PercentTV)
	private TextView PercentTV;
	@SoraFragmentActivity.SoraView(ID = R.id.ContentVP)
	private ViewPager ContentVP;
	
	/**
	 * Dialogs kept in fields so onDestroy can dismiss whichever ones were created; Seek and
	 * Confirm stay null until first used.
	 */
	private AlertDialog Seek;
	private AlertDialog Loading;
	private AlertDialog Confirm;
	/**
	 * Read once in Initialize; SoftMode is handed to every PageFragment, VolumeSwitch decides
	 * whether volume keys turn pages.
	 */
	private boolean SoftMode, VolumeSwitch;
	private ActionMode MyActionMode;
	/**
	 * Filled by BGWorker, which receives this same list; it stays empty until loading succeeds,
	 * and every page index below is a position in it.
	 */
	private List<PageBean> PBArray = new ArrayList<PageBean>();
	/**
	 * Chapters in reading order; prev and next chapter are found by their position in this list.
	 */
	private List<ChapterBean> CBArray = new ArrayList<ChapterBean>();
	private ChapterBean CB;
	private float Percent;
	/**
	 * Zero-based position of the page on screen, set by onPageSelected or from the bookmark in
	 * OnSuccess.
	 */
	private int PageNum;
	
	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.activity_content);
	}

	@Override
	protected void onCreateFinish() {
		Initialize(); SetNameTV(); SetAlwaysOn();
		SetCBArray(); SetActionBar();SetContentVP();
		SetNightMode(); SetFullScreen();
		StartLoadPage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Seek != null) {
			Seek.dismiss();
		}
		if (Confirm != null) {
			Confirm.dismiss();
		}
		if (Loading != null) {
			Loading.dismiss();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent Event) {
		// Only when the volume-key setting is on; otherwise keys go to the default handling.
		if (VolumeSwitch) {
			int Action = Event.getAction();
			int KeyCode = Event.getKeyCode();
			if (Action == KeyEvent.ACTION_UP) {
				if (KeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					return SwitchToPrev();
				} else if (KeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					return SwitchToNext();
				}
			}
			// Key down for both volume keys is swallowed too, so the system volume does not
			// change; the page turns once, on key up.
			if (Action == KeyEvent.ACTION_DOWN) {
				if (KeyCode == KeyEvent.KEYCODE_VOLUME_UP ||
						KeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(Event);
	}
	
	private void Initialize() {
		// Loading is created before StartLoadPage shows it and before MyWorkerListener hides it.
		Loading = MyDialog.CreateLoading(getActivity());
		SoftMode = SettingSP.GetInstance(getContext()).GetSoftMode();
		VolumeSwitch = SettingSP.GetInstance(getContext()).GetVolumeSwitch();
		CB = (ChapterBean)getIntent().getExtras().getSerializable("ChapterBean");
	}
	
	private void SetNameTV() {
		SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
		// A numeric index is wrapped in the chapter-number form, e.g. index 5 gives the "第5章"
		// prefix before the name; any other index is shown as is.
		if (!SoraMisc.IsNumber(CB.getIndex())) {
			NameTV.setText(Instance.ToLocal(CB.getIndex() + " " + CB.getName()));
		} else {
			NameTV.setText(Instance.ToLocal("第" + CB.getIndex() + "章 " + CB.getName()));
		}
	}
	
	private void SetAlwaysOn() {
		boolean AlwaysOn = SettingSP.GetInstance(getContext()).GetAlwaysOn();
		if (AlwaysOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private void SetCBArray() {
		// The Package file holds a JSON array of ChapterBean; its order becomes CBArray's order.
		File PackageFile = new File(MyFile.WorkSpace + "/Package");
		String JSONString = SoraFile.Load4String(PackageFile);
		CBArray = JSON.parseArray(JSONString, ChapterBean.class);
	}
	
	private void SetActionBar() {
		// The bar stays hidden while reading; the action mode opened from a centre tap shows the
		// controls instead.
		getSupportActionBar().hide();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
	private void SetNightMode() {
		boolean NightMode = SettingSP.GetInstance(getContext()).GetNightMode();
		// The background is set on the pager's parent, which this cast requires to be a
		// LinearLayout.
		LinearLayout ParentView = (LinearLayout)ContentVP.getParent();
		if (NightMode) {
			ParentView.setBackgroundColor(getResources().getColor(R.color.content_bg_night));
		} else {
			ParentView.setBackgroundResource(R.drawable.bitmap_content_bg);
		}
	}
	
	private void SetContentVP() {
		MyOnGestureListener Listener = new MyOnGestureListener();
		GestureDetector Gesture = new GestureDetector(getContext(), Listener);
		// The gesture detector sees every touch first; since onDown returns false the pager still
		// receives the gesture and swiping keeps working.
		ContentVP.setOnTouchListener(new MyOnTouchListener(Gesture));
		ContentVP.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void SetFullScreen() {
		boolean FullScreen = SettingSP.GetInstance(getContext()).GetFullScreen();
		if (FullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	private void StartLoadPage() {
		Loading.show();
		BGWorker Instance = BGWorker.GetInstance(getContext());
		Instance.StartLoadPage(PBArray, CB, ContentVP, new MyWorkerListener());
	}
	
	private boolean SwitchToPrev() {
		// Inside the chapter this just moves one page back; on the first page it offers the
		// previous chapter instead.
		if (PageNum > 0) {
			ContentVP.setCurrentItem(PageNum - 1, true);
		} else {
			final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
			Confirm = MyDialog.CreateConfirm(getActivity(), Instance.ToLocal("是否继续阅读上一章节？"));
			Confirm.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface Dialog, int Which) {
							// Looks up the current chapter by ChapterID; if it is not in CBArray
							// nothing happens.
							for (int Index = 0;Index < CBArray.size();Index++) {
								if (!CBArray.get(Index).getChapterID().equals(CB.getChapterID())) {
									continue;
								}
								if (Index > 0) {
									CB = CBArray.get(Index - 1);
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("ChapterBean", CB);
									// The new bundle carries no Continue flag, so the restarted
									// activity opens the chapter at page 0 rather than at a
									// bookmark.
									finish(); SoraMisc.StartActivity(
											getActivity(), ContentActivity.class, mBundle);
								} else {
									SoraMisc.StartToast(getContext(), Instance
											.ToLocal("已是最初的章节！"));
								}
								break;
							}
						}
					});
			Confirm.show();
		}
		return true;
	}
	
	private boolean SwitchToNext() {
		// With an empty PBArray the bound is -1, so any tap goes straight to the next-chapter
		// prompt.
		if (PageNum < PBArray.size() - 1) {
			ContentVP.setCurrentItem(PageNum + 1, true);
		} else {
			final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
			Confirm = MyDialog.CreateConfirm(getActivity(), Instance.ToLocal("是否继续阅读下一章节？"));
			Confirm.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface Dialog, int Which) {
							for (int Index = 0;Index < CBArray.size();Index++) {
								if (!CBArray.get(Index).getChapterID().equals(CB.getChapterID())) {
									continue;
								}
								if (Index < CBArray.size() - 1) {
									CB = CBArray.get(Index + 1);
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("ChapterBean", CB);
									finish(); SoraMisc.StartActivity(
											getActivity(), ContentActivity.class, mBundle);
								} else {
									SoraMisc.StartToast(getContext(), Instance
											.ToLocal("已是最后的章节！"));
								}
								break;
							}
						}
					});
			Confirm.show();
		}
		return true;
	}
	
	private boolean StartActionMode() {
		// Acts as a toggle: a second centre tap closes the open action mode, and
		// onDestroyActionMode clears the field.
		if (MyActionMode != null) {
			MyActionMode.finish();
		} else {
			MyActionMode = startActionMode(new ActionModeCallback());
		}
		return true;
	}
	
	private class MyOnTouchListener implements View.OnTouchListener {

		private GestureDetector Gesture;
		
		public MyOnTouchListener(GestureDetector Gesture) {
			this.Gesture = Gesture;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent Event) {
			return Gesture.onTouchEvent(Event);
		}
		
	}
	
	private class MyOnGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent Event) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent Event) {}

		@Override
		public boolean onSingleTapUp(MotionEvent Event) {
			// Left/top third goes back, right/bottom third goes forward, the centre opens the menu
			int Width = ContentVP.getWidth();
			int Height = ContentVP.getHeight();
			float X = Event.getX(), Y = Event.getY();
			// Bounds use integer division, e.g. width 1080 gives 360 and 720: X 200 goes back, X
			// 900 goes forward, and the middle column is split by Y the same way.
			if (X < Width * 1 / 3) {
				return SwitchToPrev();
			} else if (X > Width * 2 / 3) {
				return SwitchToNext();
			} else if (X >= Width * 1 / 3 && X < Width * 2 / 3) {
				if (Y < Height * 1 / 3) {
					return SwitchToPrev();
				} else if (Y > Height * 2 / 3) {
					return SwitchToNext();
				} else if (Y >= Height * 1 / 3 && Y <= Height * 2 / 3) {
					return StartActionMode();
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
		
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int State) {}

		@Override
		public void onPageScrolled(int Position, float PositionOffset, int PositionOffsetPixels) {}

		@Override
		public void onPageSelected(int Position) {
			DecimalFormat DF = new DecimalFormat("00.00%");
			SoraConvertor SCInstance = SoraConvertor.GetInstance(getContext());
			// Progress is pages read over total, e.g. position 3 of 10 pages gives 0.4, shown as
			// 40.00% because the % pattern multiplies by 100.
			PageNum = Position; Percent = (float)(Position + 1) / PBArray.size();
			// Progress is saved on every page change so the bookmark follows the reader.
			BGWorker.GetInstance(getContext()).StartSaveData(Percent, CB);
			PercentTV.setText(SCInstance.ToLocal("阅读进度：" + DF.format(Percent)));
		}
		
	}
	
	private class ActionModeCallback implements ActionMode.Callback, 
			SeekBar.OnSeekBarChangeListener {

		/**
		 * These ids must match the cases in onActionItemClicked.
		 */
		private static final int PREV_ITEM_ID = 0;
		private static final int IMAGE_ITEM_ID = 1;
		private static final int SEEK_ITEM_ID = 2;
		private static final int SETTING_ITEM_ID = 3;
		private static final int NEXT_ITEM_ID = 4;
		
		@Override
		public boolean onCreateActionMode(ActionMode mActionMode, Menu mMenu) {
			mMenu.add(Menu.NONE, PREV_ITEM_ID, Menu.NONE, 
					"上一章节").setIcon(R.drawable.ic_action_prev)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mMenu.add(Menu.NONE, IMAGE_ITEM_ID, Menu.NONE, 
					"打开插画").setIcon(R.drawable.ic_action_image)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mMenu.add(Menu.NONE, SEEK_ITEM_ID, Menu.NONE, 
					"进度跳转").setIcon(R.drawable.ic_action_seek)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mMenu.add(Menu.NONE, SETTING_ITEM_ID, Menu.NONE, 
					"设置选项").setIcon(R.drawable.ic_action_setting)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mMenu.add(Menu.NONE, NEXT_ITEM_ID, Menu.NONE, 
					"下一章节").setIcon(R.drawable.ic_action_next)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mActionMode, Menu Item) {
			// Returning false tells the action mode the menu did not change, so the items built in
			// onCreateActionMode stay as they are.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mActionMode, MenuItem Item) {
			switch (Item.getItemId()) {
		        case PREV_ITEM_ID: {
		        	OnPrevItemClick(mActionMode);
		            break;
		        }
		        case IMAGE_ITEM_ID: {
		        	OnImageItemClick(mActionMode);
		        	break;
		        }
		        case SEEK_ITEM_ID: {
		        	OnSeekItemClick(mActionMode);
		        	break;
		        }
		        case SETTING_ITEM_ID: {
		        	OnSettingItemClick(mActionMode);
		        	break;
		        }
		        case NEXT_ITEM_ID: {
		        	OnNextItemClick(mActionMode);
		        	break;
		        }
		    }
		    return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mActionMode) {
			// Clearing the field lets the next centre tap open a new action mode.
			MyActionMode = null;
			getSupportActionBar().hide();
		}

		@Override
		public void onProgressChanged(SeekBar SB, int Progress, boolean FromUser) {			
			// The bar runs from 0 to size-1, so 1 is added for a 1-based title, e.g. progress 4
			// with max 9 shows 5/10.
			Seek.setTitle(getString(R.string.Seek) + " " +
						(SB.getProgress() + 1) + "/" + (SB.getMax() + 1));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar SB) {
			// The pager jumps only when the thumb is released, not on every intermediate value.
			ContentVP.setCurrentItem(SB.getProgress(), true);
		}
		
		private void OnPrevItemClick(final ActionMode mActionMode) {
			final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
			Confirm = MyDialog.CreateConfirm(getActivity(), Instance.ToLocal("是否继续阅读上一章节？"));
			Confirm.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface Dialog, int Which) {
							for (int Index = 0;Index < CBArray.size();Index++) {
								if (!CBArray.get(Index).getChapterID().equals(CB.getChapterID())) {
									continue;
								}
								if (Index > 0) {
									CB = CBArray.get(Index - 1);
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("ChapterBean", CB);
									// Besides what the tap path does, the action mode is closed as
									// the activity is replaced.
									finish(); mActionMode.finish(); SoraMisc.StartActivity(
											getActivity(), ContentActivity.class, mBundle);
								} else {
									SoraMisc.StartToast(getContext(), Instance
											.ToLocal("已是最初的章节！"));
								}
								break;
							}
						}
					});
			Confirm.show();
		}
		
		private void OnImageItemClick(ActionMode mActionMode) {
			mActionMode.finish();
			// No page is loaded when the chapter failed or is empty.
			PageBean PB = PBArray.isEmpty() ? null : PBArray.get(PageNum);
			if (PB != null && PB.getType().equals("Image")) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				// The cached image file is named by the MD5 of the page's first content entry.
				String MD5 = SoraMisc.ToMD5(PB.getContent().get(0));
				File ImageFile = new File(MyFile.WorkSpace + "/Image/" + MD5);
				SoraMisc.StartActivity(getActivity(), mIntent.setDataAndType(
						Uri.fromFile(ImageFile), "image/*"));
			} else {
				SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
				SoraMisc.StartToast(getContext(), Instance.ToLocal("当前页面未找到插画！"));
			}
		}
		
		private void OnSeekItemClick(ActionMode mActionMode) {
			// Max is the last page index, so a 10-page chapter gives a bar from 0 to 9 starting at
			// the current page.
			mActionMode.finish(); int Max = PBArray.size() - 1;
			SeekBar SB = new SeekBar(getContext()); SB.setMax(Max);
			SB.setProgress(PageNum); SB.setOnSeekBarChangeListener(this);
			Seek = MyDialog.CreateSeek(getActivity(), SB);
			Seek.setTitle(getString(R.string.Seek) + " " + 
						(PageNum + 1) + "/" + (SB.getMax() + 1));
			Seek.show();
		}
		
		private void OnSettingItemClick(ActionMode mActionMode) {
			mActionMode.finish(); finish();
			// The current extras, including the chapter and the Continue flag, are passed on with
			// FromContent set so settings can reopen this chapter.
			Bundle mBundle = getIntent().getExtras();
			mBundle.putBoolean("FromContent", true);
			SoraMisc.StartActivity(getActivity(),
					SettingActivity.class, mBundle);
		}
		
		private void OnNextItemClick(final ActionMode mActionMode) {
			final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
			Confirm = MyDialog.CreateConfirm(getActivity(), Instance.ToLocal("是否继续阅读下一章节？"));
			Confirm.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface Dialog, int Which) {
							for (int Index = 0;Index < CBArray.size();Index++) {
								if (!CBArray.get(Index).getChapterID().equals(CB.getChapterID())) {
									continue;
								}
								if (Index < CBArray.size() - 1) {
									CB = CBArray.get(Index + 1);
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("ChapterBean", CB);
									finish(); mActionMode.finish(); SoraMisc.StartActivity(
											getActivity(), ContentActivity.class, mBundle);
								} else {
									SoraMisc.StartToast(getContext(), Instance
											.ToLocal("已是最后的章节！"));
								}
								break;
							}
						}
					});
			Confirm.show();
		}
		
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager FM) {
			super(FM);
		}

		@Override
		public int getCount() {
			return PBArray.size();
		}
		
		@Override
		public Fragment getItem(int Position) {
			Bundle mBundle = new Bundle();
			// Each page gets a new PageFragment whose arguments carry the page data and the
			// SoftMode setting.
			PageBean PB = PBArray.get(Position);
			PageFragment PF = new PageFragment();
			mBundle.putSerializable("PageBean", PB);
			mBundle.putBoolean("SoftMode", SoftMode);
			PF.setArguments(mBundle);
			return PF;
		}
		
	}
	
	private class MyWorkerListener implements BGWorker.WorkerListener {

		@Override
		public void OnUpdated(int[] Progress) {}
		
		@Override
		public void OnSuccess(Object Result) {
			Intent mIntent = ContentActivity.this.getIntent();
			Bundle mBundle = mIntent.getExtras();
			MyPagerAdapter PA = new MyPagerAdapter
					(getActivity().getSupportFragmentManager());
			// Continue is false on a fresh chapter start and true once a load has finished, so
			// only then is the bookmark used.
			if (mBundle.getBoolean("Continue")) {
				String[] Param = {CB.getVolumeID()};
				List<ChapterBean> CBArray = BookMarkDB.
						GetInstance(getContext()).
						Select("WHERE VolumeID = ?", Param);
				if (CBArray.size() > 0) {
					Percent = Float.parseFloat(CBArray.get(0).getPercent());
					if (Percent <= 0) {
						PageNum = 0;
					} else if (Percent >= 1) {
						PageNum = PBArray.size() - 1;
					} else {
						// Inverts the progress formula, e.g. 0.4 with 10 pages gives round(4.0) -
						// 1 = 3, the page that was saved as 40%; 0.05 gives round(0.5) - 1 = 0.
						PageNum = Math.round(Percent * PBArray.size()) - 1;
					}
				}
			}
			// Marking the intent means a later reload of this activity with the same intent
			// resumes from the bookmark.
			mBundle.putBoolean("Continue", true);
			mIntent.putExtras(mBundle);
			setIntent(mIntent);
			Loading.hide();
			ContentVP.setAdapter(PA);
			// Must follow setAdapter, since the pager has no items to select before it.
			ContentVP.setCurrentItem(PageNum);
			// The pager reports no change for the item it starts at, so the first page is shown
			// and saved here.
			if (PageNum == 0 && PBArray.size() > 0) {
				new MyOnPageChangeListener().onPageSelected(0);
			}
		}

		@Override
		public void OnFailure(String Message) {
			// The pager gets no adapter on failure, so PBArray stays empty and the page index
			// checks above keep working.
			Loading.hide();
			SoraMisc.StartToast(getContext(), Message);
		}
		
	}
	
}
