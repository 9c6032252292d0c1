/*
 * Shows a fixed list of seven information lines in a ListView. The adapter's constructor reads the
 * app's version code and name from the package manager, joins each label with its value, and
 * passes every line through SoraConvertor.ToLocal. getView then puts one line into each row.
 * onCreate only sets the layout, and the list is filled in onCreateFinish, which relies on AboutLV
 * being assigned by then.
 */
package com.GarriDor.Activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseActivity;
import com.BelvaTix.Application.SoraActivity;
import com.BelvaTix.Convertor.SoraConvertor;

public class AboutActivity extends BaseActivity
{
	@SoraActivity.SoraView(ID=R.id.AboutLV)
	private ListView AboutLV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
	
	@Override
	protected void onCreateFinish()
	{ SetActionBar();
		AboutLV.setAdapter(new AboutLVAdapter()); }
	
	private void SetActionBar()
	{ getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false); }
	
	private class AboutLVAdapter extends BaseAdapter
	{
		/**
		 * Sized to seven to match the seven assignments in the constructor; getCount reports this
		 * length, so if the try block throws partway the later entries stay null but are still
		 * counted as rows.
		 */
		private String[] TextArray=new String[7];
		private LayoutInflater Inflater=LayoutInflater.from(getContext());
		
		public AboutLVAdapter()
		{
			// getPackageInfo with flags 0 asks only for basic package data; any Throwable is
			// caught and printed, so the adapter is still built.
			try
			{
				SoraConvertor Instance=SoraConvertor.GetInstance(getContext());
				PackageInfo PI=getPackageManager().getPackageInfo(getPackageName(),0);
				TextArray[0]=Instance.ToLocal("代码："+PI.versionCode);
				TextArray[1]=Instance.ToLocal("版本："+PI.versionName);
				TextArray[2]=Instance.ToLocal("通道：Stable");
				TextArray[3]=Instance.ToLocal("群号：123456789");
				TextArray[4]=Instance.ToLocal("联系：contact@mail.example");
				TextArray[5]=Instance.ToLocal("主页：http://home.example");
				TextArray[6]=Instance.ToLocal("所有：Example Studio & 轻之国度 联合出品");
			}
			catch(Throwable Error)
			{ Error.printStackTrace(); }
		}
		
		@Override
		public int getCount()
		{ return(TextArray.length); }
		
		@Override
		public Object getItem(int Position)
		{ return(TextArray[Position]); }
		
		@Override
		public long getItemId(int Position)
		{ return(Position); }
		
		@Override
		public View getView(int Position,View ItemView,ViewGroup Parent)
		{
			String Text=TextArray[Position];
			// A recycled row is reused as it is; the row layout's root must be a TextView, since
			// the view is cast to one directly.
			if(ItemView==null)
			{ ItemView=Inflater.inflate(R.layout.about_item,Parent,false); }
			((TextView)ItemView).setText(Text);
			
			return(ItemView);
		}
	}
}
