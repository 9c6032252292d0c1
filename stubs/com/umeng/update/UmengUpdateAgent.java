/*
 * Stand-in for Umeng's update service, which is not served: every check reports status 1, no
 * newer version, to the listener.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent
{
	private static UmengUpdateListener Listener;

	public static void setUpdateListener(UmengUpdateListener mListener)
	{
		Listener = mListener;
	}

	public static void setUpdateAutoPopup(boolean AutoPopup)
	{
	}

	public static void setUpdateOnlyWifi(boolean OnlyWifi)
	{
	}

	public static void update(Context mContext)
	{
		if (Listener != null)
		{
			Listener.onUpdateReturned(1, null);
		}
	}

	public static void showUpdateDialog(Context mContext, UpdateResponse UpdateInfo)
	{
	}
}
