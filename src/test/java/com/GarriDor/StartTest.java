/*
 * Checks the startup path. With the card present, SplashActivity writes the no-media marker, moves
 * an old book folder from VolumeData and BookData to a single Package, refreshes the signed-in
 * user's nick and avatar and starts MainActivity. Without the card it shows an alert whose OK
 * finishes the splash and each screen still open.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.BelvaTix.Misc.SoraFile;
import com.GarriDor.Activity.AboutActivity;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.SettingActivity;
import com.GarriDor.Activity.SplashActivity;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.UserSP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest
{
	@Test
	public void SplashPreparesTheCardRefreshesTheUserAndHandsOverToMain() throws Exception
	{
		// Book 42 holds only the older pair of files. After the splash a Package must exist and
		// both old files must be gone.
		File OldBook = new File(MyFile.DBData + "/42");
		SoraFile.Write2File("[]".getBytes(), new File(OldBook, "VolumeData"));
		SoraFile.Write2File("{}".getBytes(), new File(OldBook, "BookData"));
		UserSP User = UserSP.GetInstance(App);
		User.setUID(7);
		User.setTencentID("OPEN7");
		User.setTencentToken("TOKEN7");
		// The long literal keeps the sum from overflowing: 30*24*3600*1000 is 2,592,000,000 ms,
		// past int's maximum of 2,147,483,647. The expiry then lies thirty days ahead.
		User.setExpireTime(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);

		Start(SplashActivity.class);

		assertTrue(MyFile.NoMedia.exists());
		assertTrue(new File(OldBook, "Package").exists());
		assertFalse(new File(OldBook, "VolumeData").exists());
		assertFalse(new File(OldBook, "BookData").exists());
		// The nick is refreshed after the splash has started, so the test waits for it instead of
		// reading it at once.
		Until(() -> User.getNick().equals("读者OPEN7"));
		assertEquals("http://open.t.qq.com/avatar/OPEN7/100", User.getAvatar());
		NextStarted(MainActivity.class);
	}

	@Test
	public void WithoutSDCardSplashAlertsAndItsOKExitsTheScreensStillOpen() throws Exception
	{
		// A screen of each base, recreated as a rotation does: only the new instance is open
		List<Activity> Gone = new ArrayList<Activity>(), Open = new ArrayList<Activity>();
		for (Class<? extends Activity> Screen : Arrays.asList(AboutActivity.class, MainActivity.class, SettingActivity.class))
		{
			ActivityController<? extends Activity> Controller = Robolectric.buildActivity(Screen).setup();
			Gone.add(Controller.get());
			// recreate replaces the first instance as a rotation would. Only the replacements must
			// finish after OK, while the old instances stay untouched.
			Open.add(Controller.recreate().get());
		}
		// Set after those screens have started, so only the splash sees the card as missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity Splash = Start(SplashActivity.class);

		AlertDialog Alert = LatestAlert();
		assertEquals("未检测到SD卡！", shadowOf(Alert).getMessage());
		ClickOK(Alert);
		assertTrue(Splash.isFinishing());
		for (int Index = 0; Index < Gone.size(); Index++)
		{
			assertTrue(Open.get(Index).isFinishing());
			assertFalse(Gone.get(Index).isFinishing());
		}
	}
}
