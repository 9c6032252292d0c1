/*
 * Drives SettingActivity through the base class's Start and Click helpers and checks that each
 * action lands in SettingSP, UserSP, FavouriteDB or BookMarkDB, or starts the expected next
 * screen. Each test assigns Setting before its first click, because the one-argument Click always
 * acts on that field. The seek preferences are set through the dialog's own SeekBar and listener,
 * and the import tests lay out book folders on the card before the screen starts.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.widget.SeekBar;

import com.BelvaTix.Misc.SoraFile;
import com.GarriDor.Activity.AboutActivity;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.SettingActivity;
import com.GarriDor.Activity.SplashActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.SettingSP;
import com.GarriDor.SP.UserSP;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class SettingTest extends AppTest
{
	/**
	 * Still null until a test calls Start, so any Click made before that passes null on to the
	 * base class.
	 */
	private SettingActivity Setting;

	private void Click(String Key)
	{
		Click(Setting, Key);
	}

	@Test
	public void SwitchesAreStoredForTheReader()
	{
		Setting = Start(SettingActivity.class);
		SettingSP SP = SettingSP.GetInstance(App);
		Click("AlwaysOn");
		assertTrue(SP.GetAlwaysOn());
		Click("NightMode");
		assertTrue(SP.GetNightMode());
		Click("SoftMode");
		assertTrue(SP.GetSoftMode());
		// One click leaves FullScreen and VolumeSwitch false while the first three became true, so
		// a fresh SettingSP must hold those two on and the others off.
		Click("FullScreen");
		assertFalse(SP.GetFullScreen());
		Click("VolumeSwitch");
		assertFalse(SP.GetVolumeSwitch());
		// A second click on the same key must turn it back off, which shows that a click toggles
		// the value rather than setting it.
		Click("NightMode");
		assertFalse(SP.GetNightMode());
	}

	@Test
	public void LandscapeRelaunchesTheAppInLandscape() throws Exception
	{
		Setting = Start(SettingActivity.class);
		// A fresh install asks for portrait. After the switch the screen finishes and MainActivity
		// is relaunched, and a screen of another class started later must read landscape from the
		// stored preference.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Setting.getRequestedOrientation());
		Click("LandScape");
		assertTrue(SettingSP.GetInstance(App).GetLandScape());
		NextStarted(MainActivity.class);
		assertTrue(Setting.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Start(AboutActivity.class).getRequestedOrientation());
	}

	@Test
	public void FontSizeLineAndParagraphSpacingAreSeekedAndStored()
	{
		Setting = Start(SettingActivity.class);
		// All three keys open the same kind of seek dialog, so one loop checks each of them with
		// the value 20.
		for (String Key : new String[] { "FontSize", "LineSpace", "ParaSpace" })
		{
			Click(Key);
			AlertDialog Seek = LatestAlert();
			SeekBar SB = (SeekBar) shadowOf(Seek).getView();
			SB.setProgress(20);
			// The title follows the bar as soon as its progress changes, showing the new value
			// over the bar's maximum.
			assertEquals("跳转 20/" + SB.getMax(), shadowOf(Seek).getTitle().toString());
			// setProgress alone never calls onStopTrackingTouch, and the values only appear in
			// SettingSP after this call, so the release of the thumb is played by hand.
			shadowOf(SB).getOnSeekBarChangeListener().onStopTrackingTouch(SB);
		}
		SettingSP SP = SettingSP.GetInstance(App);
		assertEquals(20, SP.GetFontSize());
		assertEquals(20, SP.GetLineSpace());
		assertEquals(20, SP.GetParaSpace());
		Click("FontSize");
		// Reopening the dialog starts from the stored 20 on a scale of 50.
		assertEquals("跳转 20/50", shadowOf(LatestAlert()).getTitle().toString());
	}

	@Test
	public void ResetClearsAllDataAndStartsAgain() throws Exception
	{
		// Seeds a value that differs from the default in each of the four stores, so that the
		// reset can be seen in every one of them.
		SettingSP.GetInstance(App).SetFontSize(30);
		UserSP.GetInstance(App).setUID(3);
		FavouriteDB.GetInstance(App).Insert(Book("1001", "星之彼方"));
		ChapterBean Mark = new ChapterBean();
		Mark.setVolumeID("2001");
		BookMarkDB.GetInstance(App).Insert(Mark);
		Setting = Start(SettingActivity.class);
		Click("ResetDefault");
		assertEquals("是否确认重置所有数据？", shadowOf(LatestAlert()).getMessage());
		ClickOK(LatestAlert());

		// After the reset the font size is 16 and the UID is -1, the values a fresh install holds.
		// An empty clause with null arguments selects every row, so both tables must be empty.
		assertEquals(16, SettingSP.GetInstance(App).GetFontSize());
		assertEquals(-1, UserSP.GetInstance(App).getUID());
		assertEquals(0, FavouriteDB.GetInstance(App).Select("", null).size());
		assertEquals(0, BookMarkDB.GetInstance(App).Select("", null).size());
		NextStarted(SplashActivity.class);
		assertTrue(Setting.isFinishing());
	}

	@Test
	public void ImportAddsTheNewDownloadedBooksToFavourites() throws Exception
	{
		Download("1001", "2001");
		Download("1006", "2008");
		// Book 1003 gets only an empty volume list, and 1006 is already a favourite before the
		// import.
		SoraFile.Write2File("[]".getBytes(), new File(MyFile.DBData + "/1003/Package"));
		FavouriteDB.GetInstance(App).Insert(Book("1006", "白銀騎士團"));
		Setting = Start(SettingActivity.class);
		Click("ImportLocal");
		// The toast is awaited rather than read at once because it comes after the import has run.
		Until(() -> LatestToast() != null);
		// Only one entry counts: the favourites end as 1001 and 1006, so neither the existing 1006
		// nor the 1003 folder with its empty list is added again.
		assertEquals("已导入 1 个条目！", LatestToast());
		List<BookBean> Favourites = FavouriteDB.GetInstance(App).Select("ORDER BY BookID", null);
		assertEquals(2, Favourites.size());
		assertEquals("星之彼方", Favourites.get(0).getName());
	}

	@Test
	public void ImportOfflineSaysSo()
	{
		Offline();
		Setting = Start(SettingActivity.class);
		Click("ImportLocal");
		// Without a network the toast is read with no wait, so the check must happen before any
		// import work is started.
		assertEquals("好像没有联网呢~", LatestToast());
	}
}
