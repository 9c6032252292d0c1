/*
 * Signs the user in through a browser-style OAuth2 token flow and stores the results in UserSP.
 * The WebView loads the authorize page, and when a page finishes at the callback URL, the fragment
 * parameters give the token, openid and lifetime. A background request then fetches the nickname
 * and avatar, and on success a second request syncs the user and stores the returned UID. After
 * that, MainActivity is started and this activity finishes. A single Loading dialog is shown and
 * hidden around each step and is dismissed in onDestroy.
 */
package com.GarriDor.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseActivity;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.SP.UserSP;
import com.BelvaTix.Application.SoraActivity;
import com.BelvaTix.Misc.SoraMisc;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class OAuthActivity extends BaseActivity {

	/**
	 * The response_type=token setting makes the token arrive in the redirect's fragment after '#',
	 * which onPageFinished parses.
	 */
	private static final String OAuth_Url = 
			"https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_APP_KEY&" + 
			"response_type=token&redirect_uri=http://reader-app.example/OAuth/tt_callback.html";
	
	@SoraActivity.SoraView(ID = R.id.OAuthWV)
	private WebView OAuthWV;
	private AlertDialog Loading;
	
	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.activity_oauth);
	}

	@Override
	protected void onCreateFinish() {
		Initialize();
		StartOAuth();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(Loading != null){
			Loading.dismiss();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void Initialize(){
		Loading = MyDialog.CreateLoading(getActivity());
		OAuthWV.getSettings().setJavaScriptEnabled(true);
		// Loading is shown before the first page loads, and onPageFinished hides it for any page
		// that is not the callback.
		Loading.show();
		getSupportActionBar().hide();
	}
	
	private void StartOAuth(){
		
		OAuthWV.loadUrl(OAuth_Url);
		OAuthWV.setWebViewClient(new MyWebViewClient());
	}
	
	private class SyncUserListener implements BGWorker.WorkerListener{

		@Override
		public void OnUpdated(int[] Progress) {
			
		}

		@Override
		public void OnSuccess(Object Result) {
			UserSP Instance = UserSP.GetInstance(getContext());
			// MainActivity's header and user button treat a UID above zero as signed in.
			Instance.setUID(JSON.parseObject((String)Result).getIntValue("UID"));
			SoraMisc.StartActivity(getActivity(), MainActivity.class);
			Loading.hide();
			finish();
		}

		@Override
		public void OnFailure(String Message) {
			Loading.hide();
			SoraMisc.StartToast(getContext(), Message);
		}
		
	}
	
	private class UserInfoListener implements BGWorker.WorkerListener{

		@Override
		public void OnUpdated(int[] Progress) {
			
		}

		@Override
		public void OnSuccess(Object Result) {
			Loading.hide();
			JSONObject JO = JSON.parseObject((String)Result).getJSONObject("data");
			UserSP Instance = UserSP.GetInstance(getContext());
			Instance.setNick(JO.getString("nick"));
			Instance.setAvatar(JO.getString("https_head").replace("https", "http") + "/100");
			// Loading is shown again for the sync step, whose listener hides it.
			Loading.show();
			BGWorker.GetInstance(getContext()).StartSyncUser(new SyncUserListener());
		}

		@Override
		public void OnFailure(String Message) {
			Loading.hide();
			SoraMisc.StartToast(getContext(), Message);
		}
		
	}
	
	private class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView WV, String Url) {
			// Loading every link inside this WebView keeps the redirect here, so onPageFinished
			// sees the callback URL.
			WV.loadUrl(Url);
			return true;
		}

		@Override
		public void onPageFinished(WebView WV, String Url) {
			
			if(Url.startsWith("http://reader-app.example/OAuth/tt_callback.html#")){
				Loading.show();
				Map<String, String> ParamMap = new HashMap<String, String>();
				
				try{
					// Skip the callback prefix up to '#' and parse the fragment parameters
					String[] ParamArray = Url.substring(49).split("&");
					
					for(String Param : ParamArray){
						String[] KeyValue = Param.split("=");
						
						if(KeyValue.length == 1){
							ParamMap.put(KeyValue[0], "");
						}else{
							ParamMap.put(KeyValue[0], URLDecoder.decode(KeyValue[1], "UTF-8"));
						}
					}
				}catch(Throwable Error){
					// A parsing failure leaves ParamMap partly filled, and the expires_in check
					// below decides whether to continue.
					Error.printStackTrace();
				}
				
				// A refused sign-in comes back with an error and no token
				if(ParamMap.get("expires_in") == null){
					Loading.hide();
					return;
				}
				
				UserSP Instance = UserSP.GetInstance(getContext());
				Instance.setTencentID(ParamMap.get("openid"));
				Instance.setTencentToken(ParamMap.get("access_token"));
				// The expires_in value is in seconds; for example, 3600 becomes the current time
				// plus 3,600,000 ms.
				Instance.setExpireTime(Long.parseLong(ParamMap.get("expires_in")) * 1000 + System.currentTimeMillis());
				
				String UserInfoUrl = "https://open.t.qq.com/api/user/info?oauth_consumer_key=YOUR_APP_KEY" +
									 "&access_token=" + ParamMap.get("access_token") +
									 "&openid=" + ParamMap.get("openid") +
									 "&oauth_version=2.a";
				
				BGWorker.GetInstance(getContext()).StartUserInfo(UserInfoUrl, new UserInfoListener());
			}else{
				Loading.hide();
			}
			
		}
		
		@Override
		public void onReceivedError(WebView WV, int ErrorCode, String Description, String FailingUrl){
			// Load errors only show a toast with the code, description and URL, and Loading keeps
			// its current state.
			SoraMisc.StartToast(getContext(), "ErrorCode: " + ErrorCode + ", " +
											  "Description: " + Description + ", " +
											  "FailingUrl: " + FailingUrl);
		}
		
	}
	
}
