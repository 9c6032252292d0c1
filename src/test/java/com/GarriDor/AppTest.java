package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import com.BelvaTix.Connection.SoraConnection;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraFile;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.SettingSP;
import com.GarriDor.SP.UserSP;
import com.squareup.okhttp.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: a phone with an SD card and a network, the stand-in server behind the
 * JVM's proxy, and the app's singletons made anew for each test's context.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest
{
	protected Application App;

	@Before
	public void SetUpPhone() throws Exception
	{
		App = RuntimeEnvironment.getApplication();
		for (Class<?> Singleton : new Class<?>[] { BGWorker.class, BookMarkDB.class, FavouriteDB.class, SettingSP.class, UserSP.class, SoraConvertor.class })
		{
			SetStatic(Singleton, "Instance", null);
		}
		SetStatic(LocalBroadcastManager.class, "mInstance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SoraFile.CleanUp(MyFile.GarriDor);
		MyFile.DBData.mkdirs();
		MyFile.WorkSpace.mkdirs();
	}

	protected static void SetStatic(Class<?> Owner, String Name, Object Value) throws Exception
	{
		Field mField = Owner.getDeclaredField(Name);
		mField.setAccessible(true);
		mField.set(null, Value);
	}

	protected <T extends Activity> T Start(Class<T> Target, Bundle Extras)
	{
		return Robolectric.buildActivity(Target, new Intent(App, Target).putExtras(Extras)).setup().get();
	}

	protected <T extends Activity> T Start(Class<T> Target)
	{
		return Start(Target, new Bundle());
	}

	/** Runs the main looper, its clock keeping pace, until the background work has brought Done about. */
	protected static void Until(Callable<Boolean> Done) throws Exception
	{
		for (int Step = 0; Step < 750; Step++, Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (Done.call())
			{
				return;
			}
		}
		fail("timed out");
	}

	protected static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the app started, once it has started one. */
	protected Intent NextStarted() throws Exception
	{
		Until(() -> shadowOf(App).peekNextStartedActivity() != null);
		return shadowOf(App).getNextStartedActivity();
	}

	/** The next activity that the app started, which must be Target. */
	protected Intent NextStarted(Class<? extends Activity> Target) throws Exception
	{
		Intent Next = NextStarted();
		assertEquals(Target.getName(), Next.getComponent().getClassName());
		return Next;
	}

	/** Taps the action bar item with this title. */
	protected static void Tap(Activity Screen, String Title)
	{
		ArrayList<View> Found = new ArrayList<View>();
		Screen.getWindow().getDecorView().findViewsWithText(Found, Title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		Found.get(0).performClick();
		Idle();
	}

	/** Clicks the dialog's OK button. */
	protected static void ClickOK(AlertDialog Dialog)
	{
		Dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
	}

	/** Clicks the preference with this key, as a tap on its row does. */
	@SuppressWarnings("deprecation")
	protected static void Click(PreferenceActivity Screen, String Key)
	{
		ReflectionHelpers.callInstanceMethod(Screen.findPreference(Key), "performClick", ClassParameter.from(PreferenceScreen.class, Screen.getPreferenceScreen()));
		Idle();
	}

	protected void Offline()
	{
		shadowOf((ConnectivityManager) App.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}

	/** Points the JVM's proxy at a closed port, so the stand-in server can't be reached. */
	protected static void ServerUnreachable()
	{
		System.setProperty("http.proxyPort", "1");
		ConnectionPool.getDefault().evictAll();
	}

	@After
	public void ServerReachable()
	{
		System.setProperty("http.proxyPort", System.getProperty("https.proxyPort"));
		ConnectionPool.getDefault().evictAll();
	}

	protected static String LatestToast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog LatestAlert()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static BookBean Book(String BookID, String Name)
	{
		BookBean BB = new BookBean(BookID);
		BB.setName(Name);
		return BB;
	}

	/** Puts a volume file from the stand-in file host on the SD card, as a download does. */
	protected static File Download(String BookID, String VolumeID) throws Exception
	{
		File Target = new File(MyFile.DBData + "/" + BookID + "/" + VolumeID + ".sln");
		URL Url = new URL("http://novel-data.example/DBData/Image/" + BookID + "/" + VolumeID + ".sln");
		SoraFile.Write2File(SoraConnection.GetInstance().Get(Url).getInputStream(), Target);
		return Target;
	}
}
