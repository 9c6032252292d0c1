/*
 * Checks the bookmark screen, the favourites list in the main drawer, and BookMarkDB and
 * FavouriteDB used directly, including a favourites file made with an older table layout. Mark
 * seeds bookmarks whose times the tests choose, and those times decide the order of the
 * favourites. Text builds a row from the adapter, so rows can be read whether or not the list has
 * laid them out.
 */
package com.GarriDor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.BookMarkActivity;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.VolumeActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.DataBase.BookMarkDBHelper;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyAPI;
import com.GarriDor.Misc.MyFile;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Bookmarks and favourites. */
public class ShelfTest extends AppTest
{
	/**
	 * Stores a bookmark whose chapter ID is the volume ID followed by "1" (2002 gives "20021"),
	 * then overwrites its time with a raw UPDATE. That update is keyed by VolumeID, so each call
	 * must use a volume not marked before, or it also rewrites the earlier rows.
	 */
	private void Mark(String BookID, String VolumeID, String Percent, String DateTime)
	{
		ChapterBean CB = new ChapterBean();
		CB.setBookID(BookID);
		CB.setVolumeID(VolumeID);
		CB.setChapterID(VolumeID + "1");
		CB.setPercent(Percent);
		BookMarkDB.GetInstance(App).Insert(CB);
		SQLiteDatabase DB = new BookMarkDBHelper(App).getWritableDatabase();
		DB.execSQL("UPDATE BookMarkDB SET DateTime = ? WHERE VolumeID = ?", new String[] { DateTime, VolumeID });
		DB.close();
	}

	/**
	 * Passes a null convertView, so the adapter builds a new row for the position instead of
	 * reusing a child that is on screen.
	 */
	private String Text(ListView List, int Position, int ID)
	{
		return ((TextView) List.getAdapter().getView(Position, null, List).findViewById(ID)).getText().toString();
	}

	@Test
	public void BookmarksShowVolumeAndProgressAndATapDeletesAfterAsking() throws Exception
	{
		// Caches book 1001's volume list from the API in its Package file, which the bookmark
		// screen reads to name each volume.
		SoraFile.Write2File(SoraMisc.IS2Binary(MyAPI.GetInstance().SelectVolumeByBookID("1001")), new File(MyFile.DBData + "/1001/Package"));
		Mark("1001", "2002", "0.5", "2014-01-01 10:00:00");
		Mark("1001", "2001", "0.25", "2014-01-01 11:00:00");
		// Two bookmarks of volumes that the cached list doesn't hold
		Mark("1001", "2999", "0.75", "2014-01-01 12:00:00");
		Mark("1001", "2998", "0.5", "2014-01-01 12:00:00");
		Bundle Extras = new Bundle();
		Extras.putSerializable("BookBean", Book("1001", "星之彼方"));
		ListView Marks = (ListView) Start(BookMarkActivity.class, Extras).findViewById(R.id.BookMarkLV);
		// All four bookmarks are listed, including the two whose volumes have no name. Rows follow
		// volume ID (2001, 2002, 2998, 2999), not insertion or time order.
		assertEquals(4, Marks.getAdapter().getCount());
		assertEquals("第1卷 启程", Text(Marks, 0, R.id.NameTV));
		// The stored "0.25" is shown as 25.0%, and row 3, which is volume 2999, shows its "0.75"
		// as 75.0%.
		assertEquals("阅读进度：25.0%", Text(Marks, 0, R.id.PercentTV));
		assertEquals("第2卷 星图", Text(Marks, 1, R.id.NameTV));
		assertEquals("阅读进度：75.0%", Text(Marks, 3, R.id.PercentTV));

		shadowOf(Marks).performItemClick(0);
		assertEquals("是否确定删除书签？", shadowOf(LatestAlert()).getMessage());
		ClickOK(LatestAlert());
		assertEquals(3, Marks.getAdapter().getCount());
		// Deleting row 0 removes 2001, so 2002, the earliest row left, comes first from the
		// unordered Select.
		assertEquals("2002", BookMarkDB.GetInstance(App).Select("", null).get(0).getVolumeID());
	}

	@Test
	public void FavouritesAreOrderedByTheLatestBookmarkAndATapOpensTheBook() throws Exception
	{
		// Inserted in the order 1003, 1001, 1005, so the list order that follows can't come from
		// insertion.
		FavouriteDB.GetInstance(App).Insert(Arrays.asList(Book("1003", "夏日回声"), Book("1001", "星之彼方"), Book("1005", "三号街的猫")));
		Mark("1001", "2001", "0.5", "2014-01-01 10:00:00");
		Mark("1005", "2007", "0.5", "2014-01-01 11:00:00");
		// Book 1001's newest bookmark is later than 1005's, and 1003 has none, so the list must
		// show 1001, 1005, 1003.
		Mark("1001", "2002", "0.5", "2014-01-01 12:00:00");
		MainActivity Main = Start(MainActivity.class);
		Main.StartSwitchDrawer();
		// Drawer item 1 switches the main screen to the favourites list. Its adapter appears
		// later, hence the wait.
		shadowOf((ListView) Main.findViewById(R.id.DrawerLV)).performItemClick(1);
		Idle();
		ListView Favourites = (ListView) Main.findViewById(R.id.FavouriteLV);
		Until(() -> Favourites.getAdapter() != null);
		assertEquals("星之彼方", Text(Favourites, 0, R.id.NameTV));
		assertEquals("三号街的猫", Text(Favourites, 1, R.id.NameTV));
		assertEquals("夏日回声", Text(Favourites, 2, R.id.NameTV));

		Idle();
		// Row 1 is 1005, so the book page must be opened with that book.
		shadowOf(Favourites).performItemClick(1);
		Intent Next = NextStarted(VolumeActivity.class);
		assertEquals("1005", ((BookBean) Next.getSerializableExtra("BookBean")).getBookID());
	}

	@Test
	public void BookMarkDBKeepsOneRowAVolumeAndFavouriteDBSelectsAndDeletes() throws Exception
	{
		ChapterBean CB = new ChapterBean();
		CB.setBookID("1001");
		CB.setVolumeID("2001");
		CB.setChapterID("3001");
		BookMarkDB Marks = BookMarkDB.GetInstance(App);
		// Saves run through BGWorker, so each result is awaited. The second save for the same
		// volume replaces the first row, giving one row with chapter 3002 and the float 0.75f
		// stored as the text "0.75".
		BGWorker.GetInstance(App).StartSaveData(0.25f, CB);
		Until(() -> Marks.Select("", null).size() == 1);
		CB.setChapterID("3002");
		BGWorker.GetInstance(App).StartSaveData(0.75f, CB);
		Until(() -> Marks.Select("", null).get(0).getPercent().equals("0.75"));
		assertEquals(1, Marks.Select("", null).size());
		assertEquals("3002", Marks.Select("", null).get(0).getChapterID());

		FavouriteDB Favourites = FavouriteDB.GetInstance(App);
		Favourites.Insert(Book("1001", "星之彼方"));
		Favourites.Insert(Arrays.asList(Book("1002", "龍與魔法師"), Book("1003", "夏日回声")));
		assertEquals("龍與魔法師", Favourites.Select("WHERE BookID = ?", new String[] { "1002" }).get(0).getName());
		// A delete matches on BookID alone, so a book with an empty name still removes the row
		// stored with its full name.
		Favourites.Delete(Book("1002", ""));
		assertEquals(2, Favourites.Select("", null).size());
		Favourites.Delete(Arrays.asList(Book("1001", ""), Book("1003", "")));
		assertEquals(0, Favourites.Select("", null).size());
	}

	@Test
	public void FavouritesOfTheFirstSchemaKeepTheirIndex()
	{
		// Writes the file FavouriteDB opens by name, making its folder first, since
		// openOrCreateDatabase won't create missing parent folders.
		File Path = App.getDatabasePath("FavouriteDB");
		Path.getParentFile().mkdirs();
		SQLiteDatabase DB = SQLiteDatabase.openOrCreateDatabase(Path, null);
		// The Index column is quoted because INDEX is an SQL keyword.
		DB.execSQL(" CREATE TABLE FavouriteDB ( BookID TEXT, 'Index' TEXT, Name TEXT, Press TEXT, Author TEXT, ImageUrl TEXT ) ");
		DB.execSQL(" INSERT INTO FavouriteDB VALUES ( ?, ?, ?, ?, ?, ? ) ", new String[] { "1001", "X", "星之彼方", "", "", "" });
		// The file is marked version 1, so FavouriteDB opens an older layout and must carry the
		// Index value "X" into the rows it reads.
		DB.setVersion(1);
		DB.close();
		assertEquals("X", FavouriteDB.GetInstance(App).Select("", null).get(0).getIndex());
	}
}
