package com.GarriDor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Not a test: the README's start command. It plays the phone (SD card mounted, network on, the
 * stand-in server behind the proxy), launches the manifest's launcher, lets the splash hand over
 * and prints what each screen shows (hidden views, such as a closed drawer, too).
 */
public class StartApp extends AppTest
{
	@Test
	public void Launch() throws Exception
	{
		Intent Launcher = App.getPackageManager().getLaunchIntentForPackage(App.getPackageName());
		for (Intent Next = Launcher; Next != null; Next = Next == Launcher ? NextStarted() : null)
		{
			Activity Screen = Robolectric.buildActivity(Class.forName(Next.getComponent().getClassName()).asSubclass(Activity.class), Next).setup().get();
			for (int Frame = 0; Frame < 50; Frame++, Thread.sleep(20))
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
			System.out.println("== " + Screen.getClass().getSimpleName());
			Print(Screen.getWindow().getDecorView(), "");
			if (LatestAlert() != null && LatestAlert().isShowing())
			{
				System.out.println("  dialog: " + shadowOf(LatestAlert()).getMessage());
			}
		}
	}

	private static void Print(View mView, String Indent)
	{
		if (mView.getVisibility() == View.GONE)
		{
			return;
		}
		if (mView instanceof TextView && ((TextView) mView).getText().length() > 0)
		{
			System.out.println(Indent + ((TextView) mView).getText());
		}
		else if (mView instanceof TextView && mView.getContentDescription() != null)
		{
			System.out.println(Indent + "[" + mView.getContentDescription() + "]");
		}
		else if (mView instanceof ImageView && ((ImageView) mView).getDrawable() != null)
		{
			System.out.println(Indent + "[picture]");
		}
		else if (mView instanceof AdapterView)
		{
			System.out.println(Indent + "list of " + ((AdapterView<?>) mView).getCount() + ":");
		}
		if (mView instanceof ViewGroup)
		{
			for (int Child = 0; Child < ((ViewGroup) mView).getChildCount(); Child++)
			{
				Print(((ViewGroup) mView).getChildAt(Child), Indent + "  ");
			}
		}
	}
}
