/*
 * Runs the startup screen. It checks that external storage is mounted, creates the app's folders,
 * migrates old files inside each book folder, and opens MainActivity after three seconds. If
 * storage is missing, HasSDCard becomes false and the migration, timer and profile request are all
 * skipped, leaving only an alert whose OK button exits the app. For a user with a stored,
 * unexpired login who is online, a background request fetches the profile and saves the nickname
 * and avatar into UserSP.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseActivity;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.UserSP;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraNet;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity
{
	// 是否检测到SD卡
	private boolean HasSDCard = true;
	private AlertDialog Alert;
	private Timer mTimer;

	// 迁移旧版本的本地文件：VolumeData 改为 Package，删除 BookData
	private class MyFilenameFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File mFile, String FileName)
		{
			// This filter is used for its side effects. VolumeData is renamed to Package, or
			// deleted when Package already exists, and BookData is deleted. Other names are
			// accepted, but the caller discards the list.
			boolean Accepted = false;
			if(FileName.equals("VolumeData"))
			{
				// mFile is the directory being listed, so these paths name entries inside it.
				File Package = new File(mFile + "/Package");
				File VolumeData = new File(mFile + "/VolumeData");
				if(Package.exists())
				{
					VolumeData.delete();
				}
				else
				{
					VolumeData.renameTo(Package);
				}
			}
			else if(FileName.equals("BookData"))
			{
				File BookData = new File(mFile + "/BookData");
				BookData.delete();
			}
			else if(!FileName.equals("Package"))
			{
				Accepted = true;
			}
			return Accepted;
		}
	}

	// UserInfo WorkListener
	private class MyWorkListener implements BGWorker.WorkerListener
	{
		@Override
		public void OnUpdated(int[] Progress)
		{

		}

		@Override
		public void OnSuccess(Object Result)
		{
			// The response must contain a data object with nick and https_head fields. replace
			// turns every occurrence of https into http, not just the scheme, and /100 is appended
			// to the head URL.
			JSONObject JO = JSON.parseObject((String)Result).getJSONObject("data");
			// 保存获取到的用户信息
			UserSP Instance = UserSP.GetInstance(getContext());
			Instance.setNick(JO.getString("nick"));
			Instance.setAvatar(JO.getString("https_head").replace("https", "http") + "/100");
		}

		/**
		 * A failed request leaves the stored nickname and avatar unchanged.
		 */
		@Override
		public void OnFailure(String Message)
		{

		}
	}

	// OverWrite method
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void onCreateFinish()
	{
		// SD卡初始化 本地文件检测 过渡Timer 用户信息
		CheckSDCard();
		UpdateLocal();
		SetScheduleTimer();
		StartUpdateUserInfo();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(Alert != null)
		{
			Alert.dismiss();
		}
		// A splash closed before its time opens no main screen
		if(mTimer != null)
		{
			mTimer.cancel();
		}
	}

	// Self define method
	private void CheckSDCard()
	{
		// Any exception is only printed. If the state check itself throws, HasSDCard keeps its
		// initial value of true.
		try
		{
			String Status = Environment.getExternalStorageState();
			// The assignment records the result for the later startup steps, all of which check
			// HasSDCard.
			if((HasSDCard = Status.equals(Environment.MEDIA_MOUNTED)))
			{
				MyFile.DBData.mkdirs();
				MyFile.GarriDor.mkdirs();
				MyFile.WorkSpace.mkdirs();
				MyFile.NoMedia.createNewFile();
			}
			else
			{
				SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
				Alert = MyDialog.CreateAlert(getActivity(), Instance.ToLocal("未检测到SD卡！"));
				Alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface Dialog, int Which)
					{
						ExitApplication();
					}
				});
				Alert.show();
			}
		}
		catch(Throwable Error)
		{
			Error.printStackTrace();
		}
	}

	private void UpdateLocal()
	{
		if(HasSDCard)
		{
			File[] DirArray = MyFile.DBData.listFiles();
			for(File mDir : DirArray)
			{
				MyFilenameFilter MFF = new MyFilenameFilter();
				// The returned array is ignored; the listing runs only so the filter can migrate
				// each folder.
				mDir.listFiles(MFF);
			}
		}
	}

	private void SetScheduleTimer()
	{
		if(HasSDCard)
		{
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer's own thread 3000 ms after scheduling.
					SoraMisc.StartActivity(getActivity(), MainActivity.class);
					finish();
				}
			};
			mTimer.schedule(mTimerTask, 3000);
		}
	}

	private void StartUpdateUserInfo()
	{
		UserSP USInstance = UserSP.GetInstance(getContext());
		// The request is skipped when storage is missing, the UID is -1, IsExpire reports true, or
		// there is no connection.
		if(HasSDCard && USInstance.getUID() != -1 && !USInstance.IsExpire() && SoraNet.IsConnected(getContext()))
		{
			// 腾讯认证
			String TencentKey = "YOUR_TENCENT_APP_KEY";
			// The request URL carries the app key, the stored access token and the open ID as
			// query parameters, plus a fixed oauth_version.
			String UserInfoUrl = "https://open.t.qq.com/api/user/info?oauth_consumer_key=" + TencentKey;
			UserInfoUrl = UserInfoUrl + "&access_token=" + USInstance.getTencentToken();
			UserInfoUrl = UserInfoUrl + "&openid=" + USInstance.getTencentID();
			UserInfoUrl = UserInfoUrl + "&oauth_version=2.a";
			BGWorker Instance = BGWorker.GetInstance(getContext());
			Instance.StartUserInfo(UserInfoUrl, new MyWorkListener());
		}
	}
}
