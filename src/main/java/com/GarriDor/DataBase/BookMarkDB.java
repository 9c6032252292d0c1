/*
 * Stores reading bookmarks in a SQLite table, one ChapterBean per row, through a single shared
 * instance whose helper owns the schema. Every public method is synchronized on that instance and
 * opens the database, runs its statements and closes it before returning, so no connection stays
 * open between calls.
 */
package com.GarriDor.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.GarriDor.Bean.ChapterBean;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class BookMarkDB
{
	/**
	 * Made on the first GetInstance call and then reused, so the Context given on that first call
	 * is the one the helper keeps.
	 */
	private static BookMarkDB Instance = null;

	private BookMarkDBHelper DBHelper = null;

	private BookMarkDB(Context mContext)
	{
		DBHelper = new BookMarkDBHelper(mContext);
	}

	public static BookMarkDB GetInstance(Context ActiveContext)
	{
		if (Instance == null)
		{
			Instance = new BookMarkDB(ActiveContext);
		}
		return Instance;
	}

	public synchronized void Clear()
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		String SQLString = " DELETE FROM BookMarkDB ";
		DB.execSQL(SQLString);

		DB.close();
	}

	public synchronized void Insert(ChapterBean CB)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		// The order must match the table's columns; the seventh value comes from SQLite's
		// datetime(), the current UTC time.
		String[] BindArgs = { CB.getBookID(), CB.getVolumeID(), CB.getChapterID(), CB.getName(), CB.getIndex(),
		        CB.getPercent() };

		String SQLString = " INSERT INTO BookMarkDB VALUES (?, ?, ?, ?, ?, ?, datetime()) ";
		DB.execSQL(SQLString, BindArgs);

		DB.close();
	}

	public synchronized void Update(ChapterBean CB)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		// VolumeID is bound twice, as the new value and as the WHERE key, so every row of that
		// volume is overwritten and a volume keeps one bookmark.
		String[] BindArgs = { CB.getBookID(), CB.getVolumeID(), CB.getChapterID(), CB.getName(), CB.getIndex(),
		        CB.getPercent(), CB.getVolumeID() };

		String SQLString = " UPDATE BookMarkDB SET BookID = ?, VolumeID = ?, ChapterID = ?, Name = ?, 'Index' = ?, Percent = ?, DateTime = datetime() WHERE VolumeID = ? ";
		DB.execSQL(SQLString, BindArgs);

		DB.close();
	}

	public synchronized void Delete(ChapterBean CB)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		String[] BindArgs = { CB.getChapterID() };

		String SQLString = " DELETE FROM BookMarkDB WHERE ChapterID = ? ";
		DB.execSQL(SQLString, BindArgs);

		DB.close();
	}

	public synchronized void Delete(Collection<ChapterBean> CBArray)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		// All deletes share one transaction and commit together; an empty collection commits
		// nothing.
		DB.beginTransaction();

		for (ChapterBean CB : CBArray)
		{
			String[] BindArgs = { CB.getChapterID() };

			String SQLString = " DELETE FROM BookMarkDB WHERE ChapterID = ? ";
			DB.execSQL(SQLString, BindArgs);
		}

		DB.setTransactionSuccessful();
		DB.endTransaction();

		DB.close();
	}

	public synchronized List<ChapterBean> Select(String Condition, String[] BindArgs)
	{
		final SQLiteDatabase DB = DBHelper.getReadableDatabase();

		List<ChapterBean> BMVector = new Vector<ChapterBean>();

		// Condition is appended as given, so it must be empty or start with a clause such as WHERE
		// or ORDER BY, with one ? per BindArgs entry.
		String SQLString = " SELECT * FROM BookMarkDB " + Condition;
		Cursor DBCursor = DB.rawQuery(SQLString, BindArgs);

		while (DBCursor.moveToNext())
		{
			// Each row becomes a bean through ChapterBean's Cursor constructor, in the order
			// SQLite returns the rows.
			BMVector.add(new ChapterBean(DBCursor));
		}

		DBCursor.close();

		DB.close();

		return BMVector;
	}
}
