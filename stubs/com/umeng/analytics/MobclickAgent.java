/*
 * Stand-in for Umeng's analytics service, which is not served: there is no analytics here. An
 * online parameter is read from the JVM setting umeng.<name> (for example
 * -Dumeng.Announcement=...), "" when unset.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
	public static void updateOnlineConfig(Context mContext)
	{
	}

	public static String getConfigParams(Context mContext, String Name)
	{
		return System.getProperty("umeng." + Name, "");
	}
}
