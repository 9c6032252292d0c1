/*
 * Covers reading a volume. The chapter list unpacks the downloaded volume file and starts the
 * reader on a chapter or on its bookmark. The reader splits chapter text into text and picture
 * pages, turns them by volume keys or taps, saves progress into the bookmark table and follows
 * display settings. The Read helpers unpack volume 2001 of book 1001, start the reader with a
 * ChapterBean and a Continue flag, and wait for the pager's adapter and the first bookmark row.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraZip;
import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.ChapterActivity;
import com.GarriDor.Activity.ContentActivity;
import com.GarriDor.Activity.SettingActivity;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.Bean.PageBean;
import com.GarriDor.Bean.VolumeBean;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.SettingSP;
import com.GarriDor.View.ContentHView;
import com.GarriDor.View.ContentSView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ReaderTest extends AppTest
{
	/**
	 * Both set by Read and used by the helpers below.
	 */
	private ContentActivity Reader;
	private ViewPager Pager;

	/**
	 * Builds a chapter of book 1001, volume 2001, with index 1; only the ID and name vary.
	 */
	private static ChapterBean Chapter(String ChapterID, String Name)
	{
		ChapterBean CB = new ChapterBean();
		CB.setBookID("1001");
		CB.setVolumeID("2001");
		CB.setChapterID(ChapterID);
		CB.setIndex("1");
		CB.setName(Name);
		return CB;
	}

	private void Read(Bundle Extras) throws Exception
	{
		// Pages are built in the background, so the wait ends when the pager gets its adapter.
		Reader = Start(ContentActivity.class, Extras);
		Pager = (ViewPager) Reader.findViewById(R.id.ContentVP);
		Until(() -> Pager.getAdapter() != null);
	}

	private void Read(ChapterBean CB, boolean Continue) throws Exception
	{
		// Download fetches the volume file, and UnZip unpacks it into the workspace the reader
		// reads from.
		SoraZip.UnZip(Download("1001", "2001"), MyFile.WorkSpace);
		Bundle Extras = new Bundle();
		Extras.putSerializable("ChapterBean", CB);
		Extras.putBoolean("Continue", Continue);
		Read(Extras);
		// Waits for the opening page's save, whose insert of the volume's row later saves update
		Until(() -> BookMarkDB.GetInstance(App).Select("WHERE VolumeID = ?", new String[] { "2001" }).size() > 0);
	}

	private PageBean Page(int Position)
	{
		// Each page fragment carries its PageBean in its arguments, so a page's type and rows can
		// be read without the page being shown.
		return (PageBean) ((FragmentPagerAdapter) Pager.getAdapter()).getItem(Position).getArguments().getSerializable("PageBean");
	}

	private void TapPager(float X, float Y)
	{
		View.OnTouchListener Touch = shadowOf(Pager).getOnTouchListener();
		long Down = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, and the reader decides the
		// action by where it lands.
		Touch.onTouch(Pager, MotionEvent.obtain(Down, Down, MotionEvent.ACTION_DOWN, X, Y, 0));
		Touch.onTouch(Pager, MotionEvent.obtain(Down, Down + 50, MotionEvent.ACTION_UP, X, Y, 0));
		Idle();
	}

	/** Taps the action menu's item, after a tap in the page's centre opens the menu when it is closed. */
	private void Menu(String Title)
	{
		ArrayList<View> Shown = new ArrayList<View>();
		Reader.getWindow().getDecorView().findViewsWithText(Shown, Title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Menu items can be found only while the menu is shown.
		if (Shown.isEmpty())
		{
			TapPager(Pager.getWidth() / 2, Pager.getHeight() / 2);
		}
		Tap(Reader, Title);
	}

	private void VolumeKey(int KeyCode)
	{
		// Both the down and the up are sent, as a real key press delivers them.
		Reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyCode));
		Reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyCode));
		Idle();
	}

	/** The volume's one bookmark comes to hold this percent. */
	private void AssertSaved(float Percent) throws Exception
	{
		// The percent is matched in its string form. The count check afterwards shows that page
		// turns updated the one row instead of adding rows.
		Until(() -> BookMarkDB.GetInstance(App).Select("WHERE VolumeID = ? AND Percent = ?", new String[] { "2001", String.valueOf(Percent) }).size() == 1);
		assertEquals(1, BookMarkDB.GetInstance(App).Select("", null).size());
	}

	/** The reader is the next activity started, on this chapter. */
	private Intent AssertReads(String ChapterID) throws Exception
	{
		Intent Next = NextStarted(ContentActivity.class);
		assertEquals(ChapterID, ((ChapterBean) Next.getSerializableExtra("ChapterBean")).getChapterID());
		return Next;
	}

	@Test
	public void ChapterListUnpacksTheVolumeAndOpensAChapterOrContinuesTheBookmark() throws Exception
	{
		Download("1001", "2001");
		VolumeBean VB = new VolumeBean("1001", "2001");
		VB.setIndex("1");
		VB.setName("启程");
		Bundle Extras = new Bundle();
		Extras.putSerializable("VolumeBean", VB);
		ChapterActivity Chapters = Start(ChapterActivity.class, Extras);
		ListView ChapterLV = (ListView) Chapters.findViewById(R.id.ChapterLV);
		// The volume is unpacked in the background, so the list appears later.
		Until(() -> ChapterLV.getAdapter() != null);
		assertEquals(2, ChapterLV.getAdapter().getCount());
		// A row's text joins the chapter's index and name, so row 1 shows chapter 2.
		assertEquals("第2章 小镇的早晨", ((TextView) ChapterLV.getAdapter().getView(1, null, ChapterLV)).getText().toString());
		assertEquals("第1卷 启程", ((TextView) Chapters.findViewById(R.id.VolumeNameTV)).getText().toString());
		// With no bookmark for the volume, only the disabled bookmark button shows.
		assertEquals(View.VISIBLE, Chapters.findViewById(R.id.BookMarkDisableBTN).getVisibility());
		assertEquals(View.GONE, Chapters.findViewById(R.id.BookMarkEnableBTN).getVisibility());
		shadowOf(ChapterLV).performItemClick(1);
		Intent Next = AssertReads("3002");
		assertFalse(Next.getBooleanExtra("Continue", false));

		// A bookmark at 0.5 on chapter 3002 makes a new chapter screen show the enabled button,
		// which starts the reader with Continue set to true.
		ChapterBean Mark = Chapter("3002", "小镇的早晨");
		Mark.setPercent("0.5");
		BookMarkDB.GetInstance(App).Insert(Mark);
		Chapters = Start(ChapterActivity.class, Extras);
		assertEquals(View.VISIBLE, Chapters.findViewById(R.id.BookMarkEnableBTN).getVisibility());
		Chapters.findViewById(R.id.BookMarkEnableBTN).performClick();
		Next = AssertReads("3002");
		assertTrue(Next.getBooleanExtra("Continue", false));
	}

	@Test
	public void ReaderSplitsTextAndPicturePagesTurnsThemAndSavesTheProgress() throws Exception
	{
		Read(Chapter("3001", "醒来的夜晚"), false);
		int Count = Pager.getAdapter().getCount();
		// There are at least three pages: text, then the picture, then text at the end.
		assertTrue(Count >= 3);
		assertEquals("第1章 醒来的夜晚", ((TextView) Reader.findViewById(R.id.NameTV)).getText().toString());
		assertEquals("Text", Page(0).getType());
		assertEquals("Image", Page(1).getType());
		assertEquals("http://novel-data.example/Picture/3001.png", Page(1).getContent().get(0));
		assertEquals("Text", Page(Count - 1).getType());

		// The saved percent counts the current page as read, (position + 1) / Count. With four
		// pages, one turn to index 1 saves 0.5, the next turn saves 0.75, and a tap back saves 0.5
		// again.
		VolumeKey(KeyEvent.KEYCODE_VOLUME_DOWN);
		AssertSaved(2f / Count);
		VolumeKey(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(2, Pager.getCurrentItem());
		AssertSaved(3f / Count);
		// A tap near the left edge at mid height turns back one page.
		TapPager(10, Pager.getHeight() / 2);
		assertEquals(1, Pager.getCurrentItem());
		AssertSaved(2f / Count);
		assertTrue(((TextView) Reader.findViewById(R.id.PercentTV)).getText().toString().startsWith("阅读进度："));
	}

	@Test
	public void PagesSplitIntoRowsMarkEachParagraphsFirstRowAndGivePicturesTheirOwnPage() throws Exception
	{
		// Twelve copies of the sentence make a paragraph long enough to wrap over many rows.
		// Content/9 marks text with {{T}} and the picture with {{I}}, and Package lists chapters 9
		// and 10, with 10 empty.
		String Paragraph = "夜风从山谷里吹上来，带着青草和露水的味道。".repeat(12);
		SoraFile.Write2File("[{\"ChapterID\":\"9\"},{\"ChapterID\":\"10\"}]".getBytes(), new File(MyFile.WorkSpace + "/Package"));
		SoraFile.Write2File(("{{T}}" + Paragraph + "\n{{T}}" + Paragraph + "\n{{T}}" + Paragraph + "\n{{I}}http://x/p.png\n{{T}}短").getBytes(), new File(MyFile.WorkSpace + "/Content/9"));
		SoraFile.Write2File(new byte[0], new File(MyFile.WorkSpace + "/Content/10"));
		ChapterBean CB = new ChapterBean();
		CB.setChapterID("9");
		Bundle Extras = new Bundle();
		Extras.putSerializable("ChapterBean", CB);
		Read(Extras);

		// The last two pages are the picture and the short text, so every page before them holds
		// text.
		int TextPages = Pager.getAdapter().getCount() - 2;
		assertTrue(TextPages >= 2);
		StringBuilder Text = new StringBuilder();
		int FirstRows = 0;
		for (int Position = 0; Position < TextPages; Position++)
		{
			assertEquals("Text", Page(Position).getType());
			for (String Row : Page(Position).getContent())
			{
				Text.append(Row);
				// Each paragraph's first row starts with two full-width spaces. Joining all rows
				// gives back the three indented paragraphs, and the count of 3 shows that no other
				// row starts that way.
				FirstRows += Row.startsWith("　　") ? 1 : 0;
			}
		}
		assertEquals(("　　" + Paragraph).repeat(3), Text.toString());
		assertEquals(3, FirstRows);
		// A picture gets a page of its own, and the text after it starts a new page.
		assertEquals("Image", Page(TextPages).getType());
		assertEquals(Arrays.asList("http://x/p.png"), Page(TextPages).getContent());
		assertEquals(Arrays.asList("　　短"), Page(TextPages + 1).getContent());

		CB.setChapterID("10");
		Read(Extras);
		// An empty chapter file yields no pages, and asking for a picture then only toasts.
		assertEquals(0, Pager.getAdapter().getCount());
		Menu("打开插画");
		assertEquals("当前页面未找到插画！", LatestToast());

		// A page narrower than one glyph still takes a glyph a row
		RuntimeEnvironment.setQualifiers("w16dp");
		SoraFile.Write2File("{{T}}短".getBytes(), new File(MyFile.WorkSpace + "/Content/10"));
		Read(Extras);
		// The indent's two full-width spaces take a row each, and then the glyph does.
		assertEquals(Arrays.asList("　", "　", "短"), Page(0).getContent());
	}

	@Test
	public void ReaderEndsOfferTheNextChapterAndSayWhenThereIsNoEarlierOne() throws Exception
	{
		Read(Chapter("3001", "醒来的夜晚"), false);
		// Turning back from the first page asks about the previous chapter, and confirming on the
		// first chapter only toasts.
		TapPager(10, Pager.getHeight() / 2);
		assertEquals("是否继续阅读上一章节？", shadowOf(LatestAlert()).getMessage());
		ClickOK(LatestAlert());
		assertEquals("已是最初的章节！", LatestToast());

		// From the last page a further turn offers the next chapter; confirming starts the reader
		// on 3002 and finishes this one.
		Pager.setCurrentItem(Pager.getAdapter().getCount() - 1);
		VolumeKey(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("是否继续阅读下一章节？", shadowOf(LatestAlert()).getMessage());
		ClickOK(LatestAlert());
		AssertReads("3002");
		assertTrue(Reader.isFinishing());
	}

	@Test
	public void ContinueReopensAtTheSavedPage() throws Exception
	{
		Read(Chapter("3001", "醒来的夜晚"), false);
		// Moving to index Count - 2 saves (Saved + 1) / Count, and reopening with Continue set to
		// true turns that percent back into the same index.
		int Count = Pager.getAdapter().getCount(), Saved = Count - 2;
		Pager.setCurrentItem(Saved);
		AssertSaved((Saved + 1f) / Count);
		Read(Chapter("3001", "醒来的夜晚"), true);
		assertEquals(Saved, Pager.getCurrentItem());
	}

	@Test
	public void ReaderFollowsNightModeFullScreenAlwaysOnAndSoftDrawing() throws Exception
	{
		Read(Chapter("3001", "醒来的夜晚"), false);
		int Flags = Reader.getWindow().getAttributes().flags;
		// The default settings give a full-screen window that may sleep, with pages drawn by
		// ContentHView.
		assertTrue((Flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((Flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
		assertTrue(((ViewGroup) Pager.getChildAt(0)).getChildAt(0) instanceof ContentHView);

		// Settings are read when the reader starts, so it is started again after the change. Soft
		// mode switches to ContentSView, and night mode colours the pager's parent.
		SettingSP Setting = SettingSP.GetInstance(App);
		Setting.SetNightMode(true);
		Setting.SetFullScreen(false);
		Setting.SetAlwaysOn(true);
		Setting.SetSoftMode(true);
		Read(Chapter("3001", "醒来的夜晚"), false);
		Flags = Reader.getWindow().getAttributes().flags;
		assertTrue((Flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
		assertTrue((Flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(((ViewGroup) Pager.getChildAt(0)).getChildAt(0) instanceof ContentSView);
		assertEquals(App.getResources().getColor(R.color.content_bg_night), ((ColorDrawable) ((View) Pager.getParent()).getBackground()).getColor());
	}

	@Test
	public void ActionMenuChangesChapterOpensThePictureSeeksAndSettingsReturnToTheReader() throws Exception
	{
		Read(Chapter("3001", "醒来的夜晚"), false);
		// On the first chapter the previous-chapter action still asks first and only then toasts.
		Menu("上一章节");
		ClickOK(LatestAlert());
		assertEquals("已是最初的章节！", LatestToast());
		Menu("打开插画");
		assertEquals("当前页面未找到插画！", LatestToast());
		// Page 1 is the picture page. Opening it starts a view intent on the file under Image
		// named by the MD5 of the picture's URL.
		Pager.setCurrentItem(1);
		Menu("打开插画");
		Intent Picture = NextStarted();
		assertEquals(Intent.ACTION_VIEW, Picture.getAction());
		assertTrue(Picture.getData().getPath().endsWith("/Image/" + SoraMisc.ToMD5("http://novel-data.example/Picture/3001.png")));
		Menu("进度跳转");
		// The seek dialog's title shows the current page counted from 1, over the page count.
		assertEquals("跳转 2/" + Pager.getAdapter().getCount(), shadowOf(LatestAlert()).getTitle().toString());

		// Opening settings from the reader finishes the reader and passes FromContent, and back
		// from settings starts the reader again on the same chapter.
		Menu("设置选项");
		assertTrue(Reader.isFinishing());
		Intent Setting = NextStarted(SettingActivity.class);
		assertTrue(Setting.getBooleanExtra("FromContent", false));
		Start(SettingActivity.class, Setting.getExtras()).onBackPressed();
		AssertReads("3001");

		Read(Chapter("3001", "醒来的夜晚"), false);
		// Chapter 3001 has a next chapter, so confirming starts the reader on 3002.
		Menu("下一章节");
		ClickOK(LatestAlert());
		AssertReads("3002");
	}
}
