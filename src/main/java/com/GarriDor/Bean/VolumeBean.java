/*
 * Holds one volume's text fields as a serializable value, with every field starting as an empty
 * string. It is filled through its setters or the two-argument constructor; it has no cursor
 * constructor.
 */
package com.GarriDor.Bean;

import java.io.Serializable;

public class VolumeBean implements Serializable
{
	private static final long serialVersionUID = -6255968111931318870L;
	
	private String Name = "";
	private String Index = "";
	private String BookID = "";
	private String VolumeID = "";
	private String ImageUrl = "";
	private String LastUpdate = "";
	private String Introduction = "";
	
	public VolumeBean(){}
	
	/**
	 * The single ID fills both VolumeID and Name, so a volume built this way shows its ID as its
	 * name until setName replaces it; Index, ImageUrl, LastUpdate and Introduction stay empty.
	 */
	public VolumeBean(String BookID, String ID)
	{
		setName(ID);
		setBookID(BookID);
		setVolumeID(ID);
	}
	
	public String getName()
	{
		return Name;
	}
	
	public String getIndex()
	{
		return Index;
	}
	
	public String getBookID()
	{
		return BookID;
	}
	
	public String getVolumeID()
	{
		return VolumeID;
	}
	
	public String getImageUrl()
	{
		return ImageUrl;
	}
	
	public String getLastUpdate()
	{
		return LastUpdate;
	}
	
	public String getIntroduction()
	{
		return Introduction;
	}
	
	public void setName(String Name)
	{
		this.Name = Name;
	}
	
	public void setIndex(String Index)
	{
		this.Index = Index;
	}
	
	public void setBookID(String BookID)
	{
		this.BookID = BookID;
	}
	
	public void setVolumeID(String VolumeID)
	{
		this.VolumeID = VolumeID;
	}
	
	public void setImageUrl(String ImageUrl)
	{
		this.ImageUrl = ImageUrl;
	}
	
	public void setLastUpdate(String LastUpdate)
	{
		this.LastUpdate = LastUpdate;
	}
	
	public void setIntroduction(String Introduction)
	{
		this.Introduction = Introduction;
	}
}
