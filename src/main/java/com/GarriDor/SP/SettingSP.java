/*
 * Process-wide singleton over the private preferences file "SettingSP" that holds reading
 * settings. Each getter returns its default when the key is unset, and each setter writes through
 * one shared editor and commits at once.
 */
package com.GarriDor.SP;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSP {

	private static SettingSP Instance;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences SP;

	private SettingSP(Context ActiveContext) {
		SP = ActiveContext.getSharedPreferences("SettingSP",
				Context.MODE_PRIVATE);
		mEditor = ActiveContext.getSharedPreferences("SettingSP",
				Context.MODE_PRIVATE).edit();
	}

	/**
	 * Synchronized lazy creation: only the context from the first call is used and kept for the
	 * process's life, and later arguments are ignored.
	 */
	public static synchronized SettingSP GetInstance(Context ActiveContext) {
		if (Instance == null) {
			Instance = new SettingSP(ActiveContext);
		}
		return Instance;
	}

	public void Clear() {
		// Removes every key, so afterwards all getters return their defaults.
		mEditor.clear().commit();
	}

	public int GetFontSize() {
		// Font size and line and paragraph spacing are stored as plain numbers, which the content
		// views convert with SoraUnit.ToPX.
		return SP.getInt("FontSize", 16);
	}

	public int GetLineSpace() {
		return SP.getInt("LineSpace", 2);
	}

	public int GetParaSpace() {
		return SP.getInt("ParaSpace", 6);
	}

	public boolean GetAlwaysOn() {
		return SP.getBoolean("AlwaysOn", false);
	}

	public boolean GetSoftMode() {
		return SP.getBoolean("SoftMode", false);
	}

	public boolean GetNightMode() {
		return SP.getBoolean("NightMode", false);
	}

	public boolean GetLandScape() {
		return SP.getBoolean("LandScape", false);
	}

	public boolean GetFullScreen() {
		return SP.getBoolean("FullScreen", true);
	}

	public boolean GetVolumeSwitch() {
		return SP.getBoolean("VolumeSwitch", true);
	}

	public void SetFontSize(int FontSize) {
		// commit writes synchronously on the calling thread, and its success result is discarded.
		mEditor.putInt("FontSize", FontSize).commit();
	}

	public void SetLineSpace(int LineSpace) {
		mEditor.putInt("LineSpace", LineSpace).commit();
	}

	public void SetParaSpace(int ParaSpace) {
		mEditor.putInt("ParaSpace", ParaSpace).commit();
	}

	public void SetAlwaysOn(boolean AlwaysOn) {
		mEditor.putBoolean("AlwaysOn", AlwaysOn).commit();
	}

	public void SetSoftMode(boolean SoftMode) {
		mEditor.putBoolean("SoftMode", SoftMode).commit();
	}

	public void SetNightMode(boolean NightMode) {
		mEditor.putBoolean("NightMode", NightMode).commit();
	}

	public void SetLandScape(boolean LandScape) {
		mEditor.putBoolean("LandScape", LandScape).commit();
	}

	public void SetFullScreen(boolean FullScreen) {
		mEditor.putBoolean("FullScreen", FullScreen).commit();
	}

	public void SetVolumeSwitch(boolean VolumeSwitch) {
		mEditor.putBoolean("VolumeSwitch", VolumeSwitch).commit();
	}
}
