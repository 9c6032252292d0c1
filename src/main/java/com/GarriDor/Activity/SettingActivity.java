/*
 * Shows the settings screen, where the base class routes each annotated preference to the handler
 * method named in its annotation. The toggle handlers write the new boolean to SettingSP. The
 * font, line and paragraph entries open a seek-bar dialog and save its value when the user lets go
 * of the bar. Local import collects the qualifying folder names under MyFile.DBData into one
 * semicolon-joined string and hands it to BGWorker; on success, only books not already in
 * FavouriteDB are added. Reset wipes the cache directory, the user and setting stores and both
 * databases, then starts over from SplashActivity.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.SeekBar;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BasePreferenceActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.SettingSP;
import com.GarriDor.SP.UserSP;
import com.BelvaTix.Application.SoraPreferenceActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraNet;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BasePreferenceActivity
{
	// Preference
	@SoraPreferenceActivity.SoraPreference(Key = "LandScape", OnChange = "OnLandScapeChange")
	private CheckBoxPreference LandScape;
	@SoraPreferenceActivity.SoraPreference(Key = "AlwaysOn", OnChange = "OnAlwaysOnChange")
	private CheckBoxPreference AlwaysOn;
	@SoraPreferenceActivity.SoraPreference(Key = "NightMode", OnChange = "OnNightModeChange")
	private CheckBoxPreference NightMode;
	@SoraPreferenceActivity.SoraPreference(Key = "SoftMode", OnChange = "OnSoftModeChange")
	private CheckBoxPreference SoftMode;
	@SoraPreferenceActivity.SoraPreference(Key = "FullScreen", OnChange = "OnFullScreenChange")
	private CheckBoxPreference FullScreen;
	@SoraPreferenceActivity.SoraPreference(Key = "VolumeSwitch", OnChange = "OnVolumeSwitchChange")
	private CheckBoxPreference VolumeSwitch;
	/**
	 * Unlike the toggles above, these entries are bound through OnClick, so their handlers receive
	 * only the Preference and open a dialog or start work instead of getting a new value.
	 */
	@SoraPreferenceActivity.SoraPreference(Key = "FontSize", OnClick = "OnFontSizeClick")
	private Preference FontSize;
	@SoraPreferenceActivity.SoraPreference(Key = "LineSpace", OnClick = "OnLineSpaceClick")
	private Preference LineSpace;
	@SoraPreferenceActivity.SoraPreference(Key = "ParaSpace", OnClick = "OnParaSpaceClick")
	private Preference ParaSpace;
	@SoraPreferenceActivity.SoraPreference(Key = "ImportLocal", OnClick = "OnImportLocalClick")
	private Preference ImportLocal;
	@SoraPreferenceActivity.SoraPreference(Key = "ResetDefault", OnClick = "OnResetDefaultClick")
	private Preference ResetDefault;

	// Loading dialog
	private ProgressDialog Loading;

	// Confirm dialog
	private AlertDialog Confirm;

	// Setting dialog
	private AlertDialog Seek;

	// FilenameFilter
	private class MyFilenameFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File mFile, String FileName)
		{
			// Accepts every entry except one named exactly Package, so a book folder counts as
			// holding local data only if it contains something besides Package.
			return !FileName.equals("Package");
		}
	}

	// WorkListener
	private class MyWorkerListener implements BGWorker.WorkerListener
	{
		@Override
		public void OnUpdated(int[] Progress)
		{

		}

		/**
		 * Result is read as a JSON array of BookBean, and any book whose BookID already has a
		 * FavouriteDB row is skipped. Count therefore equals BBArray's size: if 5 books come back
		 * and 2 are already saved, 3 are inserted and the toast reports 3.
		 */
		@Override
		public void OnSuccess(Object Result)
		{
			int Count = 0;
			List<BookBean> BBArray = new ArrayList<BookBean>();
			FavouriteDB FDBInstance = FavouriteDB.GetInstance(getContext());
			SoraConvertor SCInstance = SoraConvertor.GetInstance(getContext());
			List<BookBean> TempArray = JSON.parseArray((String)Result, BookBean.class);
			for(BookBean BB : TempArray)
			{
				String Condition = " WHERE BookID = ?";
				String[] BindArgs = new String[] {BB.getBookID()};
				if(FDBInstance.Select(Condition, BindArgs).size() == 0)
				{
					BBArray.add(BB);
					Count++;
				}
			}
			Loading.hide();
			FDBInstance.Insert(BBArray);
			SoraMisc.StartToast(getContext(), SCInstance.ToLocal("已导入 " + Count + " 个条目！"));
		}

		@Override
		public void OnFailure(String Message)
		{
			// The worker's message is shown unchanged, without passing through ToLocal.
			Loading.hide();
			SoraMisc.StartToast(getContext(), Message);
		}
	}

	// Setting listener
	private class OnFontSizeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar SB, int Progress, boolean FromUser)
		{
			// The title shows the current value against the maximum, for example 18/50 for font
			// size. It changes on every step, but nothing is stored here.
			Seek.setTitle(getString(R.string.Seek) + " " + SB.getProgress() + "/" + SB.getMax());
		}

		@Override
		public void onStartTrackingTouch(SeekBar SB)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar SB)
		{
			// The value is stored only when the drag ends, so intermediate positions are never
			// written.
			SettingSP.GetInstance(getContext()).SetFontSize(SB.getProgress());
		}
	}

	/**
	 * Works like the font listener, but stores the line spacing.
	 */
	private class OnLineSpaceSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar SB, int Progress, boolean FromUser)
		{
			Seek.setTitle(getString(R.string.Seek) + " " + SB.getProgress() + "/" + SB.getMax());
		}

		@Override
		public void onStartTrackingTouch(SeekBar SB)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar SB)
		{
			SettingSP.GetInstance(getContext()).SetLineSpace(SB.getProgress());
		}
	}

	/**
	 * Works like the font listener, but stores the paragraph spacing.
	 */
	private class OnParaSpaceSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar SB, int Progress, boolean FromUser)
		{
			Seek.setTitle(getString(R.string.Seek) + " " + SB.getProgress() + "/" + SB.getMax());
		}

		@Override
		public void onStartTrackingTouch(SeekBar SB)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar SB)
		{
			SettingSP.GetInstance(getContext()).SetParaSpace(SB.getProgress());
		}
	}

	// Over write method
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preference);
	}

	@Override
	protected void onCreateFinish()
	{
		SetActionBar();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Seek, Confirm and Loading each hold only the most recently created dialog of their kind,
		// and any of them is null if that dialog was never opened.
		if(Seek != null)
		{
			Seek.dismiss();
		}
		if(Confirm != null)
		{
			Confirm.dismiss();
		}
		if(Loading != null)
		{
			Loading.dismiss();
		}
	}

	@Override
	public void onBackPressed()
	{
		// 如果从内容页进入则返回内容页
		Bundle mBundle = getIntent().getExtras();
		// When the screen was opened from the content page, finishing and restarting
		// ContentActivity with the same extras, FromContent included, takes the user back there.
		// Otherwise the default back behaviour applies.
		if(mBundle != null && mBundle.getBoolean("FromContent"))
		{
			finish();
			SoraMisc.StartActivity(getActivity(), ContentActivity.class, mBundle);
		}
		else
		{
			super.onBackPressed();
		}
	}

	// Self define method
	private void SetActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	// Preference listener
	public boolean OnFontSizeClick(Preference mPreference)
	{
		SettingSP Instance = SettingSP.GetInstance(getContext());
		SeekBar SB = new SeekBar(getContext());
		// Font size ranges from 0 to 50; line and paragraph spacing use 0 to 25.
		SB.setMax(50);
		// A stored value above the maximum is clamped by SeekBar, so the dialog would show 50/50.
		SB.setProgress(Instance.GetFontSize());
		SB.setOnSeekBarChangeListener(new OnFontSizeSeekBarChangeListener());
		// Seek is replaced with the new dialog, and the listeners read this field to retitle, so
		// they always update the newest one.
		Seek = MyDialog.CreateSeek(getActivity(), SB);
		Seek.setTitle(getString(R.string.Seek) + " " + SB.getProgress() + "/" + SB.getMax());
		Seek.show();
		return true;
	}

	public boolean OnLineSpaceClick(Preference mPreference)
	{
		SettingSP Instance = SettingSP.GetInstance(getContext());
		SeekBar SB = new SeekBar(getContext());
		SB.setMax(25);
		SB.setProgress(Instance.GetLineSpace());
		SB.setOnSeekBarChangeListener(new OnLineSpaceSeekBarChangeListener());
		Seek = MyDialog.CreateSeek(getActivity(), SB);
		Seek.setTitle(getString(R.string.Seek) + " " + SB.getProgress() + "/" + SB.getMax());
		Seek.show();
		return true;
	}

	public boolean OnParaSpaceClick(Preference mPreference)
	{
		SettingSP Instance = SettingSP.GetInstance(getContext());
		SeekBar SB = new SeekBar(getContext());
		SB.setMax(25);
		SB.setProgress(Instance.GetParaSpace());
		SB.setOnSeekBarChangeListener(new OnParaSpaceSeekBarChangeListener());
		Seek = MyDialog.CreateSeek(getActivity(), SB);
		Seek.setTitle(getString(R.string.Seek) + " " + SB.getProgress() + "/" + SB.getMax());
		Seek.show();
		return true;
	}

	public boolean OnAlwaysOnChange(Preference mPreference, Object NewValue)
	{
		// Non-Boolean values are ignored, and the method returns true whether or not anything was
		// stored.
		if(NewValue instanceof Boolean)
		{
			SettingSP.GetInstance(getContext()).SetAlwaysOn((Boolean)NewValue);
		}
		return true;
	}

	public boolean OnSoftModeChange(Preference mPreference, Object NewValue)
	{
		if(NewValue instanceof Boolean)
		{
			SettingSP.GetInstance(getContext()).SetSoftMode((Boolean)NewValue);
		}
		return true;
	}

	public boolean OnLandScapeChange(Preference mPreference, Object NewValue)
	{
		if(NewValue instanceof Boolean)
		{
			// The app exits and MainActivity starts before the new orientation is written to
			// SettingSP.
			ExitApplication();
			SoraMisc.StartActivity(getActivity(), MainActivity.class);
			SettingSP.GetInstance(getContext()).SetLandScape((Boolean)NewValue);
		}
		return true;
	}

	public boolean OnNightModeChange(Preference mPreference, Object NewValue)
	{
		if(NewValue instanceof Boolean)
		{
			SettingSP.GetInstance(getContext()).SetNightMode((Boolean)NewValue);
		}
		return true;
	}

	public boolean OnFullScreenChange(Preference mPreference, Object NewValue)
	{
		if(NewValue instanceof Boolean)
		{
			SettingSP.GetInstance(getContext()).SetFullScreen((Boolean)NewValue);
		}
		return true;
	}

	public boolean OnVolumeSwitchChange(Preference mPreference, Object NewValue)
	{
		if(NewValue instanceof Boolean)
		{
			SettingSP.GetInstance(getContext()).SetVolumeSwitch((Boolean)NewValue);
		}
		return true;
	}

	public boolean OnImportLocalClick(Preference mPreference)
	{
		if(SoraNet.IsConnected(getContext()))
		{
			// Each name gets a leading semicolon, and substring(1) later removes the first one, so
			// folders A and B build ;A;B and are sent as A;B.
			String BookID = "";
			File[] FileArray = MyFile.DBData.listFiles();
			for(File mFile : FileArray)
			{
				MyFilenameFilter MFF = new MyFilenameFilter();
				// Only directories with at least one entry other than Package qualify; plain files
				// directly under DBData are ignored.
				if(mFile.isDirectory() && mFile.listFiles(MFF).length > 0)
				{
					BookID = BookID + ";" + mFile.getName();
				}
			}
			// If no folder qualifies, no work starts and no message is shown.
			if(BookID.length() > 0)
			{
				Loading = MyDialog.CreateLoading(getActivity());
				BGWorker Instance = BGWorker.GetInstance(getContext());
				Loading.show();
				Instance.StartImport(BookID.substring(1), new MyWorkerListener());
			}
		}
		else
		{
			SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
			SoraMisc.StartToast(getContext(), Instance.ToLocal("好像没有联网呢~"));
		}
		return true;
	}

	public boolean OnResetDefaultClick(Preference mPreference)
	{
		SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
		Confirm = MyDialog.CreateConfirm(getActivity(), Instance.ToLocal("是否确认重置所有数据？"));
		// Nothing is cleared until the OK button is pressed.
		Confirm.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface Dialog, int Which)
			{
				// 清除缓存目录
				SoraFile.CleanUp(getCacheDir());
				// 清除个人信息
				UserSP.GetInstance(getContext()).Clear();
				SettingSP.GetInstance(getContext()).Clear();
				BookMarkDB.GetInstance(getContext()).Clear();
				FavouriteDB.GetInstance(getContext()).Clear();
				// After the stores are wiped, the app exits and SplashActivity opens again,
				// running the startup checks from scratch.
				ExitApplication();
				SoraMisc.StartActivity(getActivity(), SplashActivity.class);
			}
		});
		Confirm.show();
		return true;
	}
}
