/*
 * Runs the main screen: a content area that swaps between three fragments from a navigation
 * drawer, plus action bar items for search and for toggling the drawer. Once the base class
 * reports creation finished, it shows the first fragment, fills the user header from UserSP,
 * builds the drawer list, sets up the action bar, starts the Umeng update, analytics and feedback
 * calls, and may show a remotely configured announcement. The drawer marks the shown entry with a
 * blue background, and item clicks use that background to skip reselecting the current fragment.
 * Dialogs are kept in fields so onDestroy can dismiss them.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseFragmentActivity;
import com.GarriDor.Fragment.FavoriteFragment;
import com.GarriDor.Fragment.IndexFragment;
import com.GarriDor.Fragment.SpecialFragment;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.SP.UserSP;
import com.BelvaTix.Application.SoraFragmentActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Image.SoraImage;
import com.BelvaTix.Misc.SoraMisc;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainActivity extends BaseFragmentActivity{

	/**
	 * These ids are also the switch cases in onOptionsItemSelected, so they must stay distinct.
	 */
	private static final int SEARCH_ITEM_ID  = 0;
	private static final int MENUKEY_ITEM_ID = 1;
	
	/**
	 * Views are bound through the SoraView annotation, and the OnClick and OnItemClick strings
	 * match the public handler methods of this class by name.
	 */
	@SoraFragmentActivity.SoraView(ID = R.id.MainDrawer)
	private DrawerLayout Drawer;
	@SoraFragmentActivity.SoraView(ID = R.id.AvatarIV)
	private ImageView AvatarIV;
	@SoraFragmentActivity.SoraView(ID = R.id.IndicatorIV)
	private ImageView IndicatorIV;
	@SoraFragmentActivity.SoraView(ID = R.id.NickTV)
	private TextView NickTV;
	@SoraFragmentActivity.SoraView(ID = R.id.UIDTV)
	private TextView UIDTV;
	@SoraFragmentActivity.SoraView(ID = R.id.DrawerLV, OnItemClick = "OnDrawerLVItemClick")
	private ListView DrawerLV;
	@SoraFragmentActivity.SoraView(ID = R.id.AboutBTN, OnClick = "OnAboutBTNClick")
	private LinearLayout AboutBTN;
	@SoraFragmentActivity.SoraView(ID = R.id.UpdateBTN, OnClick = "OnUpdateBTNClick")
	private LinearLayout UpdateBTN;
	@SoraFragmentActivity.SoraView(ID = R.id.UserLL, OnClick = "OnUserLLClick")
	private LinearLayout UserLL;
	@SoraFragmentActivity.SoraView(ID = R.id.FeedBackBTN, OnClick = "OnFeedBackBTNClick")
	private LinearLayout FeedBackBTN;
	
	/**
	 * Zero means no back press has been recorded yet in this activity.
	 */
	private long LastBackKeyPressTime = 0;
	/**
	 * Each dialog stays null until it is first created, which is why onDestroy checks each one
	 * before dismissing it.
	 */
	private AlertDialog Alert;
	private AlertDialog Editor;
	private AlertDialog Confirm;
	
	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onCreateFinish() {
		// The call order sets the default fragment first; it matches drawer entry 0, which
		// SetDrawer then highlights.
		Initialize();
		SetUserLL();
		SetDrawer();
		SetActionBar();
		SetUmengTools();
		StartAnnouncement();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(Alert != null){
			Alert.dismiss();
		}
		if(Editor != null){
			Editor.dismiss();
		}
		if(Confirm != null){
			Confirm.dismiss();
		}
	}
	
	@Override
	public void onBackPressed(){
		
		// A second press within two seconds exits the application
		if( LastBackKeyPressTime != 0 && 
		    (System.currentTimeMillis() - LastBackKeyPressTime) < 2000){
			ExitApplication();
		}else{
			LastBackKeyPressTime = System.currentTimeMillis();
			SoraMisc.StartToast(getContext(),
					SoraConvertor.GetInstance(getContext()).ToLocal("再次点击退出程序哟~"));
		}
		
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent Event){
		// The menu key toggles the drawer and is always reported as consumed, while every other
		// key is passed to the superclass.
		boolean IsConsumed = true;
		
		if(KeyCode == KeyEvent.KEYCODE_MENU){
			StartSwitchDrawer();
		}else{
			IsConsumed = super.onKeyDown(KeyCode, Event);
		}
		
		return IsConsumed;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu mMenu) {
		// Both items use SHOW_AS_ACTION_ALWAYS, so they stay in the action bar and do not move to
		// the overflow menu.
		mMenu.add(Menu.NONE, SEARCH_ITEM_ID, Menu.NONE, "搜索")
		.setIcon(R.drawable.ic_action_search)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenu.add(Menu.NONE, MENUKEY_ITEM_ID, Menu.NONE, "菜单")
		.setIcon(R.drawable.ic_action_menukey)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(mMenu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mItem) {
		
		switch (mItem.getItemId()) {
			case SEARCH_ITEM_ID:
				OnSearchItemSelected();
				break;
			case MENUKEY_ITEM_ID:
				OnMenuKeyItemSelected();
				break;
			default:
				break;
		}
		
		return super.onOptionsItemSelected(mItem);
	}
	
	private void Initialize(){
		FragmentManager FM = getSupportFragmentManager();
		// SpecialFragment is the fragment for drawer position 0, which is the entry highlighted at
		// startup.
		FM.beginTransaction().replace(R.id.ContentFL, new SpecialFragment()).commit();
	}
	
	private void SetUserLL(){
		// If reading the stored user fails, the header keeps its layout defaults and startup
		// continues.
		try{
			UserSP USInstance = UserSP.GetInstance(getContext());
			
			// A UID above zero marks a signed-in user; otherwise the header is left unchanged, and
			// tapping it opens sign-in.
			if(USInstance.getUID() > 0){
				NickTV.setText(USInstance.getNick());
				IndicatorIV.setVisibility(View.VISIBLE);
				UIDTV.setText("UID : " + USInstance.getUID());
				SoraImage.with(getContext()).load(Uri.parse(USInstance.getAvatar())).into(AvatarIV);
			}
		}catch (Throwable Error){
			Error.printStackTrace();
		}
	}
	
	private void SetDrawer(){
		// This is posted so it runs after the list has laid out its rows, because getChildCount is
		// zero before that; the adapter set just below is in place by then.
		DrawerLV.post(new Runnable() {
			@Override
			public void run() {
				if(DrawerLV.getChildCount() > 0){
					DrawerLV.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.blue_select));
				}
			}
		});
		DrawerLV.setAdapter(new DrawerLVAdapter());
	}
	
	private void SetActionBar(){
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setLogo(R.drawable.actionbar_icon);
	}
	
	private void SetUmengTools(){
		UmengUpdateAgent.setUpdateListener(new MyUmengUpdateListener());
		// Auto popup is off, so MyUmengUpdateListener decides what to show, and update checks run
		// on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(getContext());
		MobclickAgent.updateOnlineConfig(this);
		new FeedbackAgent(getContext()).sync();
	}
	
	private void StartAnnouncement(){
		// The text and its on switch come from Umeng online config; only the exact value ON shows
		// the dialog, which is stored in Alert so onDestroy can dismiss it.
		String Announcement = MobclickAgent.getConfigParams(getContext(), "Announcement");
		if(MobclickAgent.getConfigParams(getContext(), "AnnouncementStatus").equals("ON")){
			Announcement = SoraConvertor.GetInstance(getActivity()).ToLocal(Announcement);
			Alert = MyDialog.CreateAlert(getActivity(), Announcement);
			Alert.show();
		}
	}
	
	private void OnSearchItemSelected(){
		SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
		// The EditText is final so the OK listener can read the typed text when the button is
		// pressed.
		final EditText ET = new EditText(getContext());
		final String SearchHint = Instance.ToLocal("请输入书籍、作者名称或者ID~");
		
		ET.setSingleLine(true);
		ET.setHint(SearchHint);
		Editor = MyDialog.CreateEditor(getActivity(), ET);
		Editor.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Input of only whitespace trims to empty and shows the hint
									// as a toast instead of searching.
									final String KeyWord = String.valueOf(ET.getText()).trim();
									
									if(KeyWord.length() != 0){
										Bundle mBundle = new Bundle();
										// BookActivity receives the search as a key/value pair,
										// for example Key "KeyWord" and Value "abc" for the input
										// "  abc ".
										mBundle.putString("Key", "KeyWord");
										mBundle.putString("Value", KeyWord);
										SoraMisc.StartActivity(getActivity(), BookActivity.class, mBundle);
									}else{
										SoraMisc.StartToast(getContext(), SearchHint);
									}
								}
							});
		Editor.show();
	}
	
	private void OnMenuKeyItemSelected(){
		StartSwitchDrawer();
	}
	
	public void StartSwitchDrawer(){
		// Toggles the START-side drawer; both the hardware menu key and the menu action bar item
		// call this.
		if(Drawer.isDrawerOpen(Gravity.START)){
			Drawer.closeDrawers();
		}else{
			Drawer.openDrawer(Gravity.START);
		}
	}
	
	public void OnUserLLClick(View mView){
		
		// A signed-in user goes to CenterActivity, and anyone else goes to OAuthActivity to sign
		// in.
		if(UserSP.GetInstance(getContext()).getUID() > 0){
			SoraMisc.StartActivity(getActivity(), CenterActivity.class);
		}else{
			SoraMisc.StartActivity(getActivity(), OAuthActivity.class);
		}
	}
	
	public void OnAboutBTNClick(View mView){
		SoraMisc.StartActivity(getActivity(), AboutActivity.class);
	}
	
	public void OnUpdateBTNClick(View mView){
		// A manual check reports through the listener set in SetUmengTools, so its result appears
		// as a toast or as the update dialog.
		UmengUpdateAgent.update(getContext());
	}
	
	public void OnFeedBackBTNClick(View mView){
		new FeedbackAgent(getActivity()).startFeedbackActivity();
	}
	
	@SuppressWarnings("deprecation")
	public void OnDrawerLVItemClick(AdapterView<?> Parent, View ItemView, int Position, long Id){
		
		// A non-null background marks the entry already shown, so tapping it again skips the
		// fragment swap; position 3 opens settings instead of swapping fragments.
		if(ItemView.getBackground() == null && Position != 3){
			Fragment mFragment = null;
			
			// The highlight is cleared from every visible row before the tapped row is marked, so
			// only one row stays highlighted.
			for(int i = 0; i < DrawerLV.getChildCount(); i++){
				DrawerLV.getChildAt(i).setBackgroundResource(0);
			}
			
			switch (Position) {
				case 0:
					mFragment = new SpecialFragment();
					break;
				case 1:
					mFragment = new FavoriteFragment();
					break;
				case 2:
					mFragment = new IndexFragment();
					break;
				default:
					break;
			}
			
			ItemView.setBackgroundColor(getResources().getColor(R.color.blue_select));
			FragmentTransaction Transaction = getSupportFragmentManager().beginTransaction();
			Transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
			Transaction.replace(R.id.ContentFL, mFragment).commit();
		}
		
		if(Position == 3){
			SoraMisc.StartActivity(getActivity(), SettingActivity.class);
		}
		
		// Closing is posted so it runs after this click handler has returned.
		Drawer.post(new Runnable() {
			@Override
			public void run() {
				Drawer.closeDrawers();
			}
		});
		
	}
	
	/**
	 * The adapter serves four fixed entries whose array order must match the positions handled in
	 * OnDrawerLVItemClick: 0 special, 1 favorite, 2 index and 3 settings.
	 */
	private class DrawerLVAdapter extends BaseAdapter{

		/**
		 * These field initializers run when SetDrawer constructs the adapter, after the activity
		 * already has a context.
		 */
		private LayoutInflater Inflater = LayoutInflater.from(getContext());
		private SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
		
		private int[]	  ResArray  = {R.drawable.drawer_special, R.drawable.drawer_favourite, R.drawable.drawer_index, R.drawable.drawer_setting};
		private	String[]  TextArray = {Instance.ToLocal("专题推荐"),Instance.ToLocal("我的收藏"), Instance.ToLocal("分类索引"),Instance.ToLocal("阅读设置")};
		
		@Override
		public int getCount() {
			return TextArray.length;
		}

		@Override
		public Object getItem(int Position) {
			return TextArray[Position];
		}

		@Override
		public long getItemId(int Position) {
			return Position;
		}

		@Override
		public View getView(int Position, View ItemView, ViewGroup Parent) {
			Holder mHolder;
			
			// A recycled row reuses the Holder stored in its tag, which avoids repeating the
			// findViewById lookups.
			if(ItemView == null){
				ItemView = Inflater.inflate(R.layout.special_drawer_item, Parent, false);
				
				mHolder = new Holder();
				mHolder.ItemIV = (ImageView)ItemView.findViewById(R.id.ItemIV);
				mHolder.ItemTV = (TextView)ItemView.findViewById(R.id.ItemTV);
				ItemView.setTag(mHolder);
			}else{
				mHolder = (Holder)ItemView.getTag();
			}
			
			mHolder.ItemTV.setText(TextArray[Position]);
			mHolder.ItemIV.setImageResource(ResArray[Position]);
			
			return ItemView;
		}
		
		private class Holder{
			public ImageView ItemIV;
			public TextView ItemTV;
		}
	}
	
	private class MyUmengUpdateListener implements UmengUpdateListener{

		@Override
		public void onUpdateReturned(int UpdateStatus, UpdateResponse UpdateInfo) {
			SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
			
			// Because SetUmengTools turned off auto popup, this is where the update dialog gets
			// shown; statuses other than 0, 1 and 3 produce no feedback.
			switch (UpdateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(getActivity(), UpdateInfo);
					break;
				case 1:
					SoraMisc.StartToast(getContext(), Instance.ToLocal("已是最新版本了哟~"));
					break;
				case 3:
					SoraMisc.StartToast(getContext(), Instance.ToLocal("好像网络不给力呢~"));
					break;
				default:
					break;
			}
		}
	}
}
