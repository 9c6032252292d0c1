/*
 * Keeps the user's favourite books in a SQLite table, one BookBean per row, through a single
 * shared instance. Every public method is synchronized on that instance and opens the database,
 * runs its work and closes it again. The methods for a collection wrap all rows in one
 * transaction, and Select rebuilds the beans through BookBean's Cursor constructor.
 */
package com.GarriDor.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.GarriDor.Bean.BookBean;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class FavouriteDB
{
	/**
	 * Made on the first GetInstance call, so the helper keeps that call's Context for the life of
	 * the process.
	 */
	private static FavouriteDB Instance = null;

	private FavouriteDBHelper DBHelper = null;

	private FavouriteDB(Context mContext)
	{
		DBHelper = new FavouriteDBHelper(mContext);
	}

	public static FavouriteDB GetInstance(Context mContext)
	{
		if (Instance == null)
		{
			Instance = new FavouriteDB(mContext);
		}
		return Instance;
	}

	public synchronized void Clear()
	{
		String SQLString = " DELETE FROM FavouriteDB ";

		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		DB.execSQL(SQLString);

		DB.close();
	}

	public synchronized void Insert(BookBean BB)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		// The order must match the table's columns: BookID, Index, Name, Press, Author, ImageUrl.
		String[] BindArgs = { BB.getBookID(), BB.getIndex(), BB.getName(), BB.getPress(), BB.getAuthor(),
		        BB.getImageUrl() };

		String SQLString = " INSERT INTO FavouriteDB VALUES (?, ?, ?, ?, ?, ?) ";

		DB.execSQL(SQLString, BindArgs);
		DB.close();
	}

	public synchronized void Insert(Collection<BookBean> BBVector)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		// One transaction for the whole batch, so the inserts commit together instead of one
		// commit per row.
		DB.beginTransaction();

		for (final BookBean BB : BBVector)
		{
			String[] BindArgs = { BB.getBookID(), BB.getIndex(), BB.getName(), BB.getPress(), BB.getAuthor(),
			        BB.getImageUrl() };

			String SQLString = " INSERT INTO FavouriteDB VALUES (?, ?, ?, ?, ?, ?) ";

			DB.execSQL(SQLString, BindArgs);
		}

		DB.setTransactionSuccessful();
		DB.endTransaction();

		DB.close();
	}

	public synchronized void Delete(BookBean BB)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		String[] BindArgs = { BB.getBookID() };

		// Matches by BookID, so every row carrying that ID is removed, duplicates included.
		String SQLString = " DELETE FROM FavouriteDB WHERE BookID = ? ";

		DB.execSQL(SQLString, BindArgs);
		DB.close();
	}

	public synchronized void Delete(Collection<BookBean> BBVector)
	{
		final SQLiteDatabase DB = DBHelper.getWritableDatabase();

		DB.beginTransaction();

		for (final BookBean BB : BBVector)
		{
			String[] BindArgs = { BB.getBookID() };

			String SQLString = " DELETE FROM FavouriteDB WHERE BookID = ? ";

			DB.execSQL(SQLString, BindArgs);
		}

		DB.setTransactionSuccessful();
		DB.endTransaction();

		DB.close();
	}

	public synchronized List<BookBean> Select(String Condition, String[] BindArgs)
	{
		List<BookBean> BBVector = new Vector<BookBean>();

		final SQLiteDatabase DB = DBHelper.getReadableDatabase();

		// Condition is appended as given and must be empty or begin with a clause such as WHERE;
		// an empty Condition with null BindArgs returns every row.
		String SQLString = " SELECT * FROM FavouriteDB " + Condition;

		Cursor DBCursor = DB.rawQuery(SQLString, BindArgs);

		while (DBCursor.moveToNext())
		{
			BBVector.add(new BookBean(DBCursor));
		}

		DBCursor.close();

		DB.close();

		return BBVector;
	}
}
