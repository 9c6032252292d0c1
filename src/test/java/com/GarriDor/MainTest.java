/*
 * Exercises the main screen: the featured list, the drawer that swaps tabs or opens settings, and
 * the user area, which opens sign-in or the user centre depending on what UserSP holds. It also
 * covers back twice to exit, the search dialog, the about screen, and the announcement, update and
 * feedback buttons. StartMain keeps the started screen in Main for the List and DrawerOpen
 * helpers. Changes to UserSP show only after the screen is started again.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.AboutActivity;
import com.GarriDor.Activity.BookActivity;
import com.GarriDor.Activity.CenterActivity;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.OAuthActivity;
import com.GarriDor.Activity.SettingActivity;
import com.GarriDor.SP.UserSP;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainTest extends AppTest
{
	private MainActivity Main;

	private MainActivity StartMain()
	{
		return Main = Start(MainActivity.class);
	}

	private ListView List(int ID)
	{
		return (ListView) Main.findViewById(ID);
	}

	/** Lets the drawer's slide run, as the screen's frames would. */
	private boolean DrawerOpen()
	{
		// The drawer slides by scroll steps, so computeScroll runs each frame while the looper
		// clock moves 16 ms. Sixty frames, about 960 ms, let the slide settle before isDrawerOpen
		// is read.
		DrawerLayout Drawer = (DrawerLayout) Main.findViewById(R.id.MainDrawer);
		for (int Frame = 0; Frame < 60; Frame++)
		{
			Drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return Drawer.isDrawerOpen(Gravity.START);
	}

	@Test
	public void MainShowsFeaturedFirstAndTheDrawerSwitchesTabs() throws Exception
	{
		StartMain();
		// The featured tab shows first, with five topics, and the drawer has four rows; rows 1 to
		// 3 lead to favourites, the index and settings.
		assertEquals(5, List(R.id.SpecialLV).getAdapter().getCount());
		Tap(Main, "菜单");
		assertTrue(DrawerOpen());
		ListView DrawerLV = List(R.id.DrawerLV);
		assertEquals(4, DrawerLV.getAdapter().getCount());

		shadowOf(DrawerLV).performItemClick(1);
		Idle();
		// A tab switch replaces the tab's view, so the featured list is no longer found.
		assertNull(Main.findViewById(R.id.SpecialLV));
		assertNotNull(Main.findViewById(R.id.FavouriteLV));
		shadowOf(DrawerLV).performItemClick(2);
		Idle();
		assertNotNull(Main.findViewById(R.id.IndexGV));
		shadowOf(DrawerLV).performItemClick(3);
		// The last drawer row starts the settings screen instead of swapping a tab.
		NextStarted(SettingActivity.class);
	}

	@Test
	public void MenuKeyMenuActionAndRightwardFlingToggleTheDrawer()
	{
		StartMain();
		// The menu key opens the drawer, and the menu action then closes it.
		Main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(DrawerOpen());
		Tap(Main, "菜单");
		assertFalse(DrawerOpen());

		ListView Special = List(R.id.SpecialLV);
		View.OnTouchListener Touch = shadowOf(Special).getOnTouchListener();
		long Down = SystemClock.uptimeMillis();
		// A move from x 10 to 300 within 60 ms, with y drifting only 4 pixels, counts as a
		// rightward fling on the list and opens the drawer.
		Touch.onTouch(Special, MotionEvent.obtain(Down, Down, MotionEvent.ACTION_DOWN, 10, 100, 0));
		Touch.onTouch(Special, MotionEvent.obtain(Down, Down + 30, MotionEvent.ACTION_MOVE, 150, 102, 0));
		Touch.onTouch(Special, MotionEvent.obtain(Down, Down + 60, MotionEvent.ACTION_UP, 300, 104, 0));
		assertTrue(DrawerOpen());
	}

	@Test
	public void SignedInUserAreaShowsNickUIDAndAvatarAndOpensTheCentre() throws Exception
	{
		StartMain();
		// With no user stored, the user area starts sign-in.
		Main.findViewById(R.id.UserLL).performClick();
		NextStarted(OAuthActivity.class);

		UserSP User = UserSP.GetInstance(App);
		User.setUID(12);
		User.setNick("读者OPEN12");
		User.setAvatar("http://open.t.qq.com/avatar/OPEN12/100");
		// Started again so that the screen reads the stored user.
		StartMain();
		assertEquals("读者OPEN12", ((TextView) Main.findViewById(R.id.NickTV)).getText().toString());
		assertEquals("UID : 12", ((TextView) Main.findViewById(R.id.UIDTV)).getText().toString());
		assertEquals(View.VISIBLE, Main.findViewById(R.id.IndicatorIV).getVisibility());
		ImageView Avatar = (ImageView) Main.findViewById(R.id.AvatarIV);
		// The avatar loads in the background, and the wait ends once the drawable set on it is the
		// Picasso library's own class.
		Until(() -> Avatar.getDrawable() != null && Avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		Main.findViewById(R.id.UserLL).performClick();
		NextStarted(CenterActivity.class);
	}

	@Test
	public void BackTwiceExits()
	{
		StartMain();
		// The first back only toasts, and Idle runs queued work so the screen is shown still not
		// finishing; the second back, right after, finishes it.
		Main.onBackPressed();
		assertEquals("再次点击退出程序哟~", LatestToast());
		Idle();
		assertFalse(Main.isFinishing());
		Main.onBackPressed();
		Idle();
		assertTrue(Main.isFinishing());
	}

	/**
	 * Taps the search action, types into the dialog's edit field and confirms with OK.
	 */
	private AlertDialog Search(String KeyWord)
	{
		Tap(Main, "搜索");
		AlertDialog Editor = LatestAlert();
		((EditText) shadowOf(Editor).getView()).setText(KeyWord);
		ClickOK(Editor);
		return Editor;
	}

	@Test
	public void SearchOpensTheBookListOfTheKeyword() throws Exception
	{
		StartMain();
		// The spaces around the keyword are trimmed before it goes out as the Value extra.
		Search(" 林夜 ");
		Intent Next = NextStarted(BookActivity.class);
		assertEquals("KeyWord", Next.getStringExtra("Key"));
		assertEquals("林夜", Next.getStringExtra("Value"));
	}

	@Test
	public void EmptySearchShowsTheHint()
	{
		StartMain();
		// A blank keyword trims to nothing, so only the hint toast shows and no activity is
		// started.
		Search("  ");
		assertEquals("请输入书籍、作者名称或者ID~", LatestToast());
		assertNull(shadowOf(App).getNextStartedActivity());
	}

	@Test
	public void AboutShowsVersionAndContactLines() throws Exception
	{
		StartMain();
		Main.findViewById(R.id.AboutBTN).performClick();
		NextStarted(AboutActivity.class);
		ListView About = (ListView) Start(AboutActivity.class).findViewById(R.id.AboutLV);
		// There are seven rows: row 1 holds the version and row 4 the contact line.
		assertEquals(7, About.getAdapter().getCount());
		assertEquals("版本：1.0", About.getAdapter().getItem(1));
		assertEquals("联系：contact@mail.example", About.getAdapter().getItem(4));
	}

	@Test
	public void AnnouncementUpdateCheckAndFeedback()
	{
		// The announcement is read from these properties while the screen starts, so finally
		// clears them at once and later tests start without them.
		System.setProperty("umeng.AnnouncementStatus", "ON");
		System.setProperty("umeng.Announcement", "今晚服务器維護");
		try
		{
			StartMain();
		}
		finally
		{
			System.clearProperty("umeng.AnnouncementStatus");
			System.clearProperty("umeng.Announcement");
		}
		// The announcement, set with a traditional character, comes back as simplified text.
		assertEquals("今晚服务器维护", shadowOf(LatestAlert()).getMessage());

		// Reset so the update toast cannot be mistaken for an earlier one.
		ShadowToast.reset();
		Main.findViewById(R.id.UpdateBTN).performClick();
		assertEquals("已是最新版本了哟~", LatestToast());
		Main.findViewById(R.id.FeedBackBTN).performClick();
		assertEquals("反馈服务不可用", LatestToast());
	}
}
