/*
 * Stand-in for Umeng's update listener, which is not served.
 */
package com.umeng.update;

public interface UmengUpdateListener
{
	public void onUpdateReturned(int UpdateStatus, UpdateResponse UpdateInfo);
}
