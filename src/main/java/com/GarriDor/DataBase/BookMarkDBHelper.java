/*
 * Creates and versions the bookmark table for BookMarkDB; version 3 holds seven TEXT columns.
 */
package com.GarriDor.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookMarkDBHelper extends SQLiteOpenHelper
{
	public BookMarkDBHelper(Context mContext)
	{
		super(mContext, "BookMarkDB", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase SQLiteDB)
	{
		SQLiteDB
		.execSQL(" CREATE TABLE BookMarkDB ( BookID TEXT, VolumeID TEXT, ChapterID TEXT, Name TEXT, 'Index' TEXT, Percent TEXT, DateTime TEXT ) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase SQLiteDB, int OldVersion, int NewVersion)
	{
		// Any database below version 3 is dropped and rebuilt empty, so bookmarks stored before
		// the upgrade are lost.
		if (OldVersion < 3 && NewVersion == 3)
		{
			SQLiteDB.execSQL(" DROP TABLE IF EXISTS BookMarkDB ");

			SQLiteDB
			.execSQL(" CREATE TABLE BookMarkDB ( BookID TEXT, VolumeID TEXT, ChapterID TEXT, Name TEXT, 'Index' TEXT, Percent TEXT, DateTime TEXT ) ");
		}
	}
}
