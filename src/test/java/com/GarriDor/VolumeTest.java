/*
 * Drives VolumeActivity for one book at a time. It loads the volume list from the server and
 * caches it in the book's Package, or, when the server fails, builds the list from that cache or
 * from the volume files on the card. It also covers the introduction, the favourite and bookmark
 * buttons, and downloading, opening and deleting a volume. StartVolumes replaces the Volumes and
 * VolumLV fields on every call, so Text and RowName always read the screen started last.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BelvaTix.Misc.SoraFile;
import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.BookMarkActivity;
import com.GarriDor.Activity.ChapterActivity;
import com.GarriDor.Activity.VolumeActivity;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.Bean.VolumeBean;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class VolumeTest extends AppTest
{
	private VolumeActivity Volumes;
	private ListView VolumLV;

	/**
	 * Starts the book page with a BookBean holding only an ID and a name, and keeps the screen and
	 * its volume list for the helpers below.
	 */
	private void StartVolumes(String BookID, String Name)
	{
		Bundle Extras = new Bundle();
		Extras.putSerializable("BookBean", Book(BookID, Name));
		Volumes = Start(VolumeActivity.class, Extras);
		VolumLV = (ListView) Volumes.findViewById(R.id.VolumLV);
	}

	private TextView Text(int ID)
	{
		return (TextView) Volumes.findViewById(ID);
	}

	/**
	 * Runs Idle first so the list has laid out its rows. getChildAt counts rows on screen, so a
	 * position only works while that row is visible.
	 */
	private TextView RowName(int Position)
	{
		Idle();
		return (TextView) VolumLV.getChildAt(Position).findViewById(R.id.NameTV);
	}

	@Test
	public void BookPageLoadsAndCachesTheVolumesAndTheIntroductionExpandsAndCollapses() throws Exception
	{
		StartVolumes("1001", "星之彼方");
		assertEquals("星之彼方", Text(R.id.NameTV).getText().toString());
		assertEquals("编号：1001", Text(R.id.BookIDTV).getText().toString());
		Until(() -> VolumLV.getAdapter() != null && VolumLV.getAdapter().getCount() == 2);
		assertEquals("第2卷 星图", RowName(1).getText().toString());
		// After a load the book's Package file holds the list, including volume 2002.
		assertTrue(SoraFile.Load4String(new File(MyFile.DBData + "/1001/Package")).contains("2002"));

		TextView Introduction = Text(R.id.IntroductionTV);
		// The introduction is shown with two full-width spaces in front.
		assertTrue(Introduction.getText().toString().startsWith("　　少女在星空下醒来"));
		Introduction.performClick();
		// A click lifts the limit from 3 lines to 99, and more than three lines must then be laid
		// out. A second click brings the limit back to 3.
		assertEquals(99, Introduction.getMaxLines());
		Until(() -> Introduction.getLineCount() > 3);
		Introduction.performClick();
		assertEquals(3, Introduction.getMaxLines());
	}

	@Test
	public void VolumeListComesFromTheCacheOrTheFilesOnTheCardWhenTheServerFails() throws Exception
	{
		// With the server unreachable, the list must come from what is on the card.
		ServerUnreachable();
		SoraFile.Write2File("[{\"BookID\":\"1001\",\"VolumeID\":\"2001\",\"Name\":\"启程\",\"Index\":\"1\",\"LastUpdate\":\"2014-03-02 20:15:00.0\",\"Introduction\":\"旧的简介\"},{\"BookID\":\"1001\",\"VolumeID\":\"2002\",\"Name\":\"星图\",\"Index\":\"2\"}]".getBytes(), new File(MyFile.DBData + "/1001/Package"));
		StartVolumes("1001", "星之彼方");
		assertEquals(2, VolumLV.getAdapter().getCount());
		assertEquals("第1卷 启程", RowName(0).getText().toString());
		// The introduction comes from the first cached volume, with the same two full-width spaces
		// added in front.
		assertEquals("　　旧的简介", Text(R.id.IntroductionTV).getText().toString());

		// Book 1003 has no Package, only two downloaded volume files, and each of them must become
		// a row.
		SoraFile.Write2File(new byte[] { 0 }, new File(MyFile.DBData + "/1003/2005.sln"));
		SoraFile.Write2File(new byte[] { 0 }, new File(MyFile.DBData + "/1003/2010.sln"));
		StartVolumes("1003", "夏日回声");
		assertEquals(2, VolumLV.getAdapter().getCount());
		// A toast must still follow, since the server request fails.
		Until(() -> LatestToast() != null);
	}

	@Test
	public void FavouriteButtonAddsAndRemovesTheBook()
	{
		StartVolumes("1001", "星之彼方");
		TextView Favourite = Text(R.id.FavouriteBTN);
		assertEquals("未收藏", Favourite.getText().toString());
		Favourite.performClick();
		assertEquals("已收藏", Favourite.getText().toString());
		assertEquals("星之彼方", FavouriteDB.GetInstance(App).Select("WHERE BookID = ?", new String[] { "1001" }).get(0).getName());
		// Starting the page again must show the saved state, and a click there removes the book
		// again.
		StartVolumes("1001", "星之彼方");
		assertEquals("已收藏", Text(R.id.FavouriteBTN).getText().toString());
		Text(R.id.FavouriteBTN).performClick();
		assertEquals("未收藏", Text(R.id.FavouriteBTN).getText().toString());
		assertEquals(0, FavouriteDB.GetInstance(App).Select("", null).size());
	}

	@Test
	public void BookmarkButtonAlertsWithoutBookmarksAndOpensThemOtherwise() throws Exception
	{
		StartVolumes("1001", "星之彼方");
		// The count is read when the page starts, so the bookmark added below only shows after
		// StartVolumes is called again.
		assertEquals("书签：0条", Text(R.id.CommentBTN).getText().toString());
		Text(R.id.CommentBTN).performClick();
		assertEquals("没有找到书签呢~", shadowOf(LatestAlert()).getMessage());

		ChapterBean Mark = new ChapterBean();
		Mark.setBookID("1001");
		Mark.setVolumeID("2001");
		Mark.setPercent("0.5");
		BookMarkDB.GetInstance(App).Insert(Mark);
		StartVolumes("1001", "星之彼方");
		assertEquals("书签：1条", Text(R.id.CommentBTN).getText().toString());
		Text(R.id.CommentBTN).performClick();
		NextStarted(BookMarkActivity.class);
	}

	@Test
	public void VolumeDownloadsWithProgressThenOpensOrIsDeleted() throws Exception
	{
		StartVolumes("1001", "星之彼方");
		Until(() -> VolumLV.getAdapter() != null && VolumLV.getAdapter().getCount() == 2);
		// Black text marks a volume that has not been downloaded, and white text one whose file is
		// on the card.
		assertEquals(Color.BLACK, RowName(0).getCurrentTextColor());
		shadowOf(VolumLV).performItemClick(0);
		AlertDialog Select = LatestAlert();
		assertEquals("有图模式", Select.getListView().getAdapter().getItem(0));
		// Tapping a volume that has no file asks for a mode, and item 0 is the mode with pictures.
		shadowOf(Select).clickOnItem(0);
		Idle();

		File Volume = new File(MyFile.DBData + "/1001/2001.sln");
		ProgressDialog Loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		Until(() -> !Loading.isShowing());
		assertTrue(Volume.exists());
		// While the download runs, the progress dialog shows the downloaded and total sizes in KB.
		assertTrue(shadowOf(Loading).getMessage().toString().matches("下载中 [0-9.]+KB/[0-9.]+KB"));
		assertEquals(Color.WHITE, RowName(0).getCurrentTextColor());

		// Tapping a volume once its file exists opens it straight away with its VolumeBean, with
		// no mode prompt.
		shadowOf(VolumLV).performItemClick(0);
		Bundle Extras = NextStarted().getExtras();
		assertEquals("2001", ((VolumeBean) Extras.getSerializable("VolumeBean")).getVolumeID());

		// The row is kept so the long-press menu can be opened twice. Item 0 opens the chapter
		// list, and item 1 deletes the file and turns the row black again.
		View Row = VolumLV.getChildAt(0);
		VolumLV.getOnItemLongClickListener().onItemLongClick(VolumLV, Row, 0, 0);
		shadowOf(LatestAlert()).clickOnItem(0);
		NextStarted(ChapterActivity.class);
		VolumLV.getOnItemLongClickListener().onItemLongClick(VolumLV, Row, 0, 0);
		shadowOf(LatestAlert()).clickOnItem(1);
		assertFalse(Volume.exists());
		assertEquals("已成功删除选定条目~", LatestToast());
		assertEquals(Color.BLACK, RowName(0).getCurrentTextColor());
	}

	@Test
	public void VolumeDownloadFailureIsToastedAndLeavesNoFile() throws Exception
	{
		// Book 1099 exists only in its cached list, so the download of volume 2099 must fail.
		SoraFile.Write2File("[{\"BookID\":\"1099\",\"VolumeID\":\"2099\",\"Name\":\"不存在\",\"Index\":\"1\"}]".getBytes(), new File(MyFile.DBData + "/1099/Package"));
		StartVolumes("1099", "不存在");
		shadowOf(VolumLV).performItemClick(0);
		shadowOf(LatestAlert()).clickOnItem(1);
		Until(() -> LatestToast() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the failure the progress dialog is closed and the folder holds only its Package,
		// so no partial volume file is left.
		assertEquals(1, new File(MyFile.DBData + "/1099").list().length);
	}
}
