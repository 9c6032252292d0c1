/*
 * Singleton over the private preferences file "UserSP" that stores a user ID, nick, avatar, expiry
 * time and Tencent ID and token. Every setter commits synchronously through one shared editor.
 */
package com.GarriDor.SP;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

public class UserSP {

	private static UserSP Instance;
	private SharedPreferences.Editor SPEditor;
	private SharedPreferences SP;

	private UserSP(Context ActiveContext) {
		SP = ActiveContext.getSharedPreferences("UserSP", Context.MODE_PRIVATE);
		SPEditor = ActiveContext.getSharedPreferences("UserSP",
				Context.MODE_PRIVATE).edit();
	}

	/**
	 * As in SettingSP, only the first call's context is ever used.
	 */
	public static synchronized UserSP GetInstance(Context ActiveContext) {
		if (Instance == null) {
			Instance = new UserSP(ActiveContext);
		}
		return Instance;
	}

	public void Clear() {
		// After clearing, getters return their defaults: -1 for UID and expiry, and empty strings
		// for the rest.
		SPEditor.clear().commit();
	}

	public int getUID() {
		return SP.getInt("UID", -1);
	}

	public String getNick() {
		return SP.getString("Nick", "");
	}

	public String getAvatar() {
		return SP.getString("Avatar", "");
	}

	public long getExpireTime() {
		return SP.getLong("ExpireTime", -1);
	}

	public String getTencentID() {
		return SP.getString("TencentID", "");
	}

	public String getTencentToken() {
		return SP.getString("TencentToken", "");
	}

	public void setUID(int UID) {
		SPEditor.putInt("UID", UID).commit();
	}

	public void setNick(String Nick) {
		SPEditor.putString("Nick", Nick).commit();
	}

	public void setAvatar(String Avatar) {
		SPEditor.putString("Avatar", Avatar).commit();
	}

	public void setExpireTime(long ExpireTime) {
		SPEditor.putLong("ExpireTime", ExpireTime).commit();
	}

	public void setTencentID(String TencentID) {
		SPEditor.putString("TencentID", TencentID).commit();
	}

	public void setTencentToken(String TencentToken) {
		SPEditor.putString("TencentToken", TencentToken).commit();
	}

	/**
	 * True when expiry is at most seven days away or already past. With no stored time (-1) it is
	 * always true.
	 */
	public boolean IsExpire() {
		// The expiry is compared with System.currentTimeMillis, so it must be in epoch
		// milliseconds. For example, an expiry eight days ahead leaves a difference above
		// WEEK_IN_MILLIS and gives false, while six days ahead gives true.
		return getExpireTime() - System.currentTimeMillis() <= DateUtils.WEEK_IN_MILLIS;
	}
}
