/*
 * Checks sign-in and the user centre. A finished OAuth page whose fragment carries a token makes
 * OAuthActivity store the token, the open ID and the expiry, sync the user to obtain a UID and a
 * profile, and open MainActivity, while an error fragment stores nothing. SignIn sets up a known
 * user directly through MyAPI, and the Center field is the screen that Click acts on in the centre
 * tests.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.BelvaTix.Misc.SoraMisc;
import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.CenterActivity;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.OAuthActivity;
import com.GarriDor.Activity.SplashActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyAPI;
import com.GarriDor.SP.UserSP;
import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class UserTest extends AppTest
{
	/**
	 * Assigned by each centre test before its clicks, since the one-argument Click always acts on
	 * this field.
	 */
	private CenterActivity Center;

	private void Click(String Key)
	{
		Click(Center, Key);
	}

	@Test
	public void SignInCallbackKeepsTheTokenFetchesTheUserSyncsAndOpensMain() throws Exception
	{
		OAuthActivity OAuth = Start(OAuthActivity.class);
		WebView WV = (WebView) OAuth.findViewById(R.id.OAuthWV);
		long Now = System.currentTimeMillis();
		// Calls onPageFinished by hand with a callback fragment. Its %2B must be decoded to "+",
		// and expires_in of 604800 seconds must become an expiry 604,800,000 ms after now.
		shadowOf(WV).getWebViewClient().onPageFinished(WV, "http://reader-app.example/OAuth/tt_callback.html#access_token=TOKEN%2B1&expires_in=604800&openid=OPEN1");
		UserSP User = UserSP.GetInstance(App);
		// The UID only appears once the user sync has returned, so the test waits for it.
		Until(() -> User.getUID() > 0);
		assertEquals("TOKEN+1", User.getTencentToken());
		assertEquals("OPEN1", User.getTencentID());
		// Allows one minute between the test's clock reading and the one taken by the code.
		assertTrue(Math.abs(User.getExpireTime() - Now - 604800000L) < 60000);
		assertEquals("读者OPEN1", User.getNick());
		assertEquals("http://open.t.qq.com/avatar/OPEN1/100", User.getAvatar());
		NextStarted(MainActivity.class);
		assertTrue(OAuth.isFinishing());
	}

	@Test
	public void RefusedSignInKeepsNoTokenAndStaysOnTheSignInPage() throws Exception
	{
		OAuthActivity OAuth = Start(OAuthActivity.class);
		WebView WV = (WebView) OAuth.findViewById(R.id.OAuthWV);
		shadowOf(WV).getWebViewClient().onPageFinished(WV, "http://reader-app.example/OAuth/tt_callback.html#error=access_denied");
		assertEquals("", UserSP.GetInstance(App).getTencentToken());
		// An error fragment must leave no dialog showing and the sign-in screen open, so the user
		// can try again.
		assertFalse(LatestAlert().isShowing());
		assertFalse(OAuth.isFinishing());
	}

	/**
	 * Signs a user in without OAuth: it stores the ID and a nick of "读者" plus the ID, then keeps
	 * the UID from the JSON returned by SyncUser.
	 */
	private void SignIn(String TencentID) throws Exception
	{
		UserSP User = UserSP.GetInstance(App);
		User.setTencentID(TencentID);
		User.setNick("读者" + TencentID);
		User.setUID(JSON.parseObject(SoraMisc.IS2String(MyAPI.GetInstance().SyncUser(App))).getIntValue("UID"));
	}

	@Test
	public void CentreUploadsAndDownloadsTheFavourites() throws Exception
	{
		SignIn("OPEN2");
		FavouriteDB Favourites = FavouriteDB.GetInstance(App);
		Favourites.Insert(Arrays.asList(Book("1001", "星之彼方"), Book("1003", "夏日回声")));
		Center = Start(CenterActivity.class);
		Click("UploadFavourite");
		Until(() -> LatestToast() != null);
		assertEquals("上传本地书籍成功！", LatestToast());

		// Clears the local list and adds 1005 so that the download's result can be told apart from
		// what was there before.
		Favourites.Clear();
		Favourites.Insert(Book("1005", "三号街的猫"));
		Click("DownloadFavourite");
		// Waits for this exact text because the upload's toast is still the latest one until the
		// download finishes.
		Until(() -> "下载云端书籍成功！".equals(LatestToast()));
		List<BookBean> Downloaded = Favourites.Select("ORDER BY BookID", null);
		// Only the two uploaded books remain and 1005 is gone, so a download replaces the local
		// favourites rather than merging with them.
		assertEquals(2, Downloaded.size());
		assertEquals("1001", Downloaded.get(0).getBookID());
		assertEquals("夏日回声", Downloaded.get(1).getName());
	}

	@Test
	public void CentreSaysWhenTheServerDoesNotKnowTheUserOrThereIsNoNetwork() throws Exception
	{
		// No SignIn happens here, so the server doesn't know the user and the upload reports that.
		Center = Start(CenterActivity.class);
		Click("UploadFavourite");
		Until(() -> LatestToast() != null);
		assertEquals("用户不存在", LatestToast());
		Offline();
		Click("DownloadFavourite");
		// Offline is checked before any request is made, so the toast is there without waiting.
		assertEquals("好像没有联网呢~", LatestToast());
	}

	@Test
	public void CentreSignsInAgainOrSignsOutAfterAsking() throws Exception
	{
		// A positive UID makes the centre open as for a signed-in user.
		UserSP.GetInstance(App).setUID(5);
		Center = Start(CenterActivity.class);
		Click("UpdateUser");
		NextStarted(OAuthActivity.class);
		Click("Signout");
		assertEquals("是否确认注销当前账户", shadowOf(LatestAlert()).getMessage());
		ClickOK(LatestAlert());
		// Confirming sign-out resets the UID to -1 and restarts from the splash.
		assertEquals(-1, UserSP.GetInstance(App).getUID());
		NextStarted(SplashActivity.class);
		assertTrue(Center.isFinishing());
	}
}
