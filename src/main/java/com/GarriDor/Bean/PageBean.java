/*
 * One page of reader output: a Type tag and a list of strings. BGWorker's page layout uses "Text"
 * with one string per display row, or "Image" with one entry. Unlike the other beans, both fields
 * start as null.
 */
package com.GarriDor.Bean;

import java.io.Serializable;
import java.util.List;

public class PageBean implements Serializable
{
	private static final long serialVersionUID = -3920500930462858079L;
	
	private String Type;
	private List<String> Content;
	
	public PageBean(){}
	
	public PageBean(String Type,List<String> Content)
	{
		setType(Type);
		setContent(Content);
	}
	
	public String getType()
	{
		return Type;
	}
	
	public List<String> getContent()
	{
		return Content;
	}
	
	public void setType(String Type)
	{
		this.Type = Type;
	}
	
	public void setContent(List<String> Content)
	{
		this.Content = Content;
	}
}
