/*
 * Creates and versions the favourites table for FavouriteDB, which now stands at version 2.
 */
package com.GarriDor.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouriteDBHelper extends SQLiteOpenHelper
{
	public FavouriteDBHelper(Context mContext)
	{
		super(mContext, "FavouriteDB", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase SQLiteDB)
	{
		SQLiteDB
		        .execSQL(" CREATE TABLE FavouriteDB  (  BookID TEXT,  'Index' TEXT,  Name TEXT,  Press TEXT,  Author TEXT,  ImageUrl TEXT  ) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase SQLiteDB, int OldVersion, int NewVersion)
	{
		// Moving from below version 2 rebuilds the table keeping stored rows: the six listed
		// columns are copied into a new table, the old one is dropped, and the copy takes its
		// name, so any other old columns are left out.
		if (OldVersion < 2 && NewVersion == 2)
		{
			SQLiteDB
			        .execSQL("CREATE TABLE FavouriteDB_New AS SELECT  BookID, \"Index\", Name, Press, Author, ImageUrl  FROM FavouriteDB ");

			SQLiteDB.execSQL("DROP TABLE IF EXISTS FavouriteDB ");

			SQLiteDB.execSQL("ALTER TABLE FavouriteDB_New RENAME TO FavouriteDB ");
		}

	}

}
