package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.BelvaTix.Misc.SoraFile;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.SplashActivity;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.UserSP;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class StartTest extends AppTest
{
	@Test
	public void SplashPreparesTheCardRefreshesTheUserAndHandsOverToMain() throws Exception
	{
		File OldBook = new File(MyFile.DBData + "/42");
		SoraFile.Write2File("[]".getBytes(), new File(OldBook, "VolumeData"));
		SoraFile.Write2File("{}".getBytes(), new File(OldBook, "BookData"));
		UserSP User = UserSP.GetInstance(App);
		User.setUID(7);
		User.setTencentID("OPEN7");
		User.setTencentToken("TOKEN7");
		User.setExpireTime(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);

		Start(SplashActivity.class);

		assertTrue(MyFile.NoMedia.exists());
		assertTrue(new File(OldBook, "Package").exists());
		assertFalse(new File(OldBook, "VolumeData").exists());
		assertFalse(new File(OldBook, "BookData").exists());
		Until(() -> User.getNick().equals("读者OPEN7"));
		assertEquals("http://open.t.qq.com/avatar/OPEN7/100", User.getAvatar());
		NextStarted(MainActivity.class);
	}

	@Test
	public void WithoutSDCardSplashAlertsAndItsOKExits() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity Splash = Start(SplashActivity.class);

		AlertDialog Alert = LatestAlert();
		assertEquals("未检测到SD卡！", shadowOf(Alert).getMessage());
		ClickOK(Alert);
		assertTrue(Splash.isFinishing());
	}
}
