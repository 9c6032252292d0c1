/*
 * Holds one book's text fields as a serializable value, filled field by field through setters,
 * from the current row of a database cursor, or from just an ID. Fields start as empty strings, so
 * a bean made with the no-argument or ID constructor returns "" rather than null for any field not
 * set since.
 */
package com.GarriDor.Bean;

import android.database.Cursor;

import java.io.Serializable;

public class BookBean implements Serializable
{
	private static final long serialVersionUID = -7367132404181375403L;
	
	private String Name = "";
	private String Index = "";
	private String Press = "";
	private String Author = "";	
	private String BookID = "";
	private String ImageUrl = "";
	
	public BookBean(){}
	
	/**
	 * Reads the cursor's current row by column name, so the cursor must already sit on a row and
	 * all six named columns must be present (getColumnIndex returns -1 for a missing one).
	 */
	public BookBean(Cursor mCursor)
	{
		setName(mCursor.getString(mCursor.getColumnIndex("Name")));
		setIndex(mCursor.getString(mCursor.getColumnIndex("Index")));
		setPress(mCursor.getString(mCursor.getColumnIndex("Press")));
		setAuthor(mCursor.getString(mCursor.getColumnIndex("Author")));
		setBookID(mCursor.getString(mCursor.getColumnIndex("BookID")));
		setImageUrl(mCursor.getString(mCursor.getColumnIndex("ImageUrl")));
	}
	
	/**
	 * Only BookID is set; the other five fields stay empty strings.
	 */
	public BookBean(String BookID)
	{
		setBookID(BookID);
	}
	
	public String getName()
	{
		return Name;
	}
	
	public String getIndex()
	{
		return Index;
	}
	
	public String getPress()
	{
		return Press;
	}
	
	public String getAuthor()
	{
		return Author;
	}
	
	public String getBookID()
	{
		return BookID;
	}
	
	public String getImageUrl()
	{
		return ImageUrl;
	}
	
	public void setName(String Name)
	{
		this.Name = Name;
	}
	
	public void setIndex(String Index)
	{
		this.Index = Index;
	}
	
	public void setPress(String Press)
	{
		this.Press = Press;
	}
	
	public void setAuthor(String Author)
	{
		this.Author = Author;
	}

	public void setBookID(String BookID)
	{
		this.BookID = BookID;
	}
	
	public void setImageUrl(String ImageUrl)
	{
		this.ImageUrl = ImageUrl;
	}
}
