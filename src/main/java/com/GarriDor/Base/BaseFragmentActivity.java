package com.GarriDor.Base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.GarriDor.SP.SettingSP;
import com.BelvaTix.Application.SoraFragmentActivity;

/**
 * Base of the app's screens: applies the landscape setting as the requested orientation.
 */
public abstract class BaseFragmentActivity extends SoraFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(SettingSP.GetInstance(getContext()).GetLandScape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
