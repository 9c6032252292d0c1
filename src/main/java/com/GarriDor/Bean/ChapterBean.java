/*
 * Holds one chapter's record as a serializable value, with its book and volume IDs and a reading
 * percent kept as text, built empty or from a cursor row. Fields start as empty strings.
 * BGWorker's save job writes the percent through setPercent before storing the bean in BookMarkDB,
 * and its sorting job reads BookID from the beans that database returns.
 */
package com.GarriDor.Bean;

import android.database.Cursor;

import java.io.Serializable;

public class ChapterBean implements Serializable
{
	private static final long serialVersionUID = 4186864223360843005L;
	
	private String Name = "";
	private String Index = "";
	private String Percent = "";
	private String BookID = "";
	private String VolumeID = "";
	private String ChapterID = "";
	
	public ChapterBean(){}
	
	/**
	 * The cursor must already be on a row holding all six named columns, since each value is
	 * looked up by column name.
	 */
	public ChapterBean(Cursor mCursor)
	{
		setName(mCursor.getString(mCursor.getColumnIndex("Name")));
		setIndex(mCursor.getString(mCursor.getColumnIndex("Index")));
		setPercent(mCursor.getString(mCursor.getColumnIndex("Percent")));
		setBookID(mCursor.getString(mCursor.getColumnIndex("BookID")));
		setVolumeID(mCursor.getString(mCursor.getColumnIndex("VolumeID")));	
		setChapterID(mCursor.getString(mCursor.getColumnIndex("ChapterID")));	
	}
	
	public String getName()
	{
		return Name;
	}
	
	public String getIndex()
	{
		return Index;
	}
	
	public String getPercent()
	{
		return Percent;
	}
	
	public String getBookID()
	{
		return BookID;
	}
	
	public String getVolumeID()
	{
		return VolumeID;
	}
	
	public String getChapterID()
	{
		return ChapterID;
	}
	
	public void setName(String Name)
	{
		this.Name = Name;
	}
	
	public void setIndex(String Index)
	{
		this.Index = Index;
	}
	
	/**
	 * Percent is kept as text; the save job in BGWorker passes String.valueOf of a float, so 0.25f
	 * is stored as "0.25".
	 */
	public void setPercent(String Percent)
	{
		this.Percent = Percent;
	}
	
	public void setBookID(String BookID)
	{
		this.BookID = BookID;
	}
	
	public void setVolumeID(String VolumeID)
	{
		this.VolumeID = VolumeID;
	}
	
	public void setChapterID(String ChapterID)
	{
		this.ChapterID = ChapterID;
	}
}
