/*
 * Preference screen for account actions, with each of four preferences bound by annotation to a
 * click handler. Signing out asks for confirmation, then clears the cache directory and UserSP,
 * calls ExitApplication and starts SplashActivity. Updating the user opens OAuthActivity.
 * Uploading and downloading favourites first check SoraNet.IsConnected and then hand the work to
 * BGWorker, whose listeners toast the outcome. The download listener also clears FavouriteDB and
 * inserts the downloaded books.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BasePreferenceActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.SP.UserSP;
import com.BelvaTix.Application.SoraPreferenceActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraNet;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class CenterActivity extends BasePreferenceActivity
{
	private AlertDialog Confirm;
	@SoraPreferenceActivity.SoraPreference(Key="UpdateUser",OnClick="OnUpdateUserClick")
	private Preference UpdateUser;
	@SoraPreferenceActivity.SoraPreference(Key="Signout",OnClick="OnSignoutClick")
	private Preference Signout;
	@SoraPreferenceActivity.SoraPreference(Key="DownloadFavourite",OnClick="OnDownloadFavouriteClick")
	private Preference DownloadFavourite;
	@SoraPreferenceActivity.SoraPreference(Key="UploadFavourite",OnClick="OnUploadFavouriteClick")
	private Preference UploadFavourite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.center_preference);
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
		// Confirm is only created after a sign-out click, so it may still be null here.
		if(Confirm!=null)
		{ Confirm.dismiss(); }
	}
	
	private void SetActionBar()
	{ getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false); }
	
	public boolean OnSignoutClick(Preference mPreference)
	{ SoraConvertor SCInstance=SoraConvertor.GetInstance(getContext());
		Confirm=MyDialog.CreateConfirm(getActivity(),SCInstance.ToLocal("是否确认注销当前账户"));
		Confirm.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.OK),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{ // Clear cache and user data
				// Cache and user data are cleared before ExitApplication; SplashActivity is
				// started last, from this activity.
				SoraFile.CleanUp(getCacheDir());
				UserSP.GetInstance(getContext()).Clear();
				ExitApplication();
				
				// Start Splash
				SoraMisc.StartActivity(getActivity(),SplashActivity.class); }
		});
		Confirm.show(); return(true); }
	
	public boolean OnUpdateUserClick(Preference mPreference)
	{ // Start Activity
		SoraMisc.StartActivity(getActivity(),OAuthActivity.class); return(true); }
	
	/**
	 * With no connection only a toast is shown and no worker is started.
	 */
	public boolean OnUploadFavouriteClick(Preference mPreference)
	{ if(SoraNet.IsConnected(getContext()))
	{ BGWorker.GetInstance(getContext()).StartUploadFavourite(new UploadFavouriteListener()); }
	else
	{ SoraConvertor Instance=SoraConvertor.GetInstance(getContext());
		SoraMisc.StartToast(getContext(),Instance.ToLocal("好像没有联网呢~")); } return(true); }
	
	public boolean OnDownloadFavouriteClick(Preference mPreference)
	{ if(SoraNet.IsConnected(getContext()))
	{ BGWorker.GetInstance(getContext()).StartDownloadFavourite(new DownloadFavouriteListener()); }
	else
	{ SoraConvertor Instance=SoraConvertor.GetInstance(getContext());
		SoraMisc.StartToast(getContext(),Instance.ToLocal("好像没有联网呢~")); } return(true); }
	
	private class UploadFavouriteListener implements BGWorker.WorkerListener
	{
		@Override
		public void OnUpdated(int[] Progress)
		{}
		
		@Override
		public void OnSuccess(Object Result)
		{ JSONArray JsonArray=JSON.parseArray((String)Result);
			if(JsonArray.getBoolean(0))
			{ SoraConvertor Instance=SoraConvertor.GetInstance(getContext());
				SoraMisc.StartToast(getContext(),Instance.ToLocal("上传本地书籍成功！")); }
			else SoraMisc.StartToast(getContext(),JsonArray.getString(1)); }
		
		@Override
		public void OnFailure(String Message)
		{ SoraMisc.StartToast(getContext(),Message); }
	}
	
	private class DownloadFavouriteListener implements BGWorker.WorkerListener
	{
		@Override
		public void OnUpdated(int[] Progress)
		{}
		
		@Override
		public void OnSuccess(Object Result)
		{ JSONArray JsonArray=JSON.parseArray((String)Result);
			if(JsonArray.getBoolean(0))
			{ List<BookBean> BBArray=JSON.parseArray(JsonArray.getString(1),BookBean.class);
				// Clear runs before Insert, so whatever Clear removes is replaced by the
				// downloaded list.
				FavouriteDB.GetInstance(getContext()).Clear();
				FavouriteDB.GetInstance(getContext()).Insert(BBArray);
				
				SoraConvertor Instance=SoraConvertor.GetInstance(getContext());
				SoraMisc.StartToast(getContext(),Instance.ToLocal("下载云端书籍成功！")); }
			else SoraMisc.StartToast(getContext(),JsonArray.getString(1)); }
		
		@Override
		public void OnFailure(String Message)
		{ SoraMisc.StartToast(getContext(),Message); }
	}
}
