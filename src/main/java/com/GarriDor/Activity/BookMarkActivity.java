/*
 * Shows the bookmarks saved for one book and deletes them on request. The book comes from the
 * intent's BookBean extra. Its bookmarks are selected from BookMarkDB by BookID, and each one is
 * paired with volume details from a JSON Package file kept under MyFile.DBData for that book. The
 * pairs are sorted by VolumeID and shown through BookMarkLVAdapter. Tapping a row asks for
 * confirmation, then deletes that bookmark from the database and from the list. Initialize must
 * run before SetBookMarkLV, which reads both BB and Package.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.Bean.VolumeBean;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.Misc.MyFile;
import com.BelvaTix.Application.SoraActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookMarkActivity extends BaseActivity
{
	private BookBean BB;
	private File Package;
	private AlertDialog Confirm;
	@SoraActivity.SoraView(ID=R.id.BookMarkLV,OnItemClick="OnBookMarkLVItemClick")
	private ListView BookMarkLV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
	}
	
	@Override
	protected void onCreateFinish()
	{
		Initialize();
		SetActionBar();
		SetBookMarkLV();
	}
	
	private void Initialize()
	{ BB=(BookBean)getIntent().getExtras().getSerializable("BookBean");
		// Path is DBData/<BookID>/Package, for example DBData/123/Package for book 123; the file
		// may not exist, which SetBookMarkLV handles.
		Package=new File(MyFile.DBData+"/"+BB.getBookID()+"/Package"); }
	
	private void SetActionBar()
	{ getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false); }
	
	private void SetBookMarkLV()
	{ // Init Parameter
		// The single ? in Condition is paired with the one bind argument, the book's ID, when both
		// are handed to BookMarkDB.Select.
		String Condition="WHERE BookID = ?";
		String[] BindArgs=new String[]{ BB.getBookID() };
		
		// Init data
		BookMarkDB BMDBInstance=BookMarkDB.GetInstance(getContext());
		// Starts empty so that with no Package file every bookmark falls back to a volume built
		// from its IDs alone.
		List<VolumeBean> VBArray=new ArrayList<VolumeBean>();
		if(Package.exists())
		{ VBArray=JSON.parseArray(SoraFile.Load4String(Package),VolumeBean.class); }
		
		// Pair each bookmark with its volume
		List<Object[]> DataArray=new ArrayList<Object[]>();
		List<ChapterBean> CBArray=BMDBInstance.Select(Condition,BindArgs);
		for(ChapterBean CB:CBArray)
		{ VolumeBean VB=new VolumeBean(CB.getBookID(),CB.getVolumeID());
			// This takes the first volume whose VolumeID equals the bookmark's. If none matches,
			// VB stays a volume known only by its IDs, as the book page lists one from its file.
			for(VolumeBean V:VBArray) if(CB.getVolumeID().equals(V.getVolumeID()))
			{ VB=V; break; }
			// Each row is an Object[] of {VolumeBean, ChapterBean}; the adapter and comparator
			// read index 0 and index 1 by exactly these types.
			DataArray.add(new Object[]{ VB, CB }); }
		// Collections.sort is stable, so bookmarks in the same volume keep the order Select
		// returned them in.
		Collections.sort(DataArray,new MyComparator());
		BookMarkLV.setAdapter(new BookMarkLVAdapter(DataArray)); }
	
	/**
	 * AV and Position are final because the anonymous OK listener uses them later; Position is
	 * fixed when the dialog is built, so it refers to the list as it was at that moment.
	 */
	public void OnBookMarkLVItemClick(final AdapterView<?> AV,View ItemView,final int Position,long ID)
	{
		SoraConvertor SCInstance=SoraConvertor.GetInstance(getContext());
		Confirm=MyDialog.CreateConfirm(getActivity(),SCInstance.ToLocal("是否确定删除书签？"));
		Confirm.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.OK),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int Which)
			{
				BookMarkLVAdapter Adapter=(BookMarkLVAdapter)AV.getAdapter();
				// remove deletes from the database and the backing list, and notifyDataSetChanged
				// makes the ListView redraw with one row fewer.
				Adapter.remove(Position);
				Adapter.notifyDataSetChanged();
			}
		});
		Confirm.show();
	}
	
	private class BookMarkLVAdapter extends BaseAdapter
	{
		private List<Object[]> DataArray;
		private LayoutInflater Inflater=LayoutInflater.from(getContext());
		private BookMarkDB BMDBInstance=BookMarkDB.GetInstance(getContext());
		private SoraConvertor SCInstance=SoraConvertor.GetInstance(getContext());
		
		public BookMarkLVAdapter(List<Object[]> DataArray)
		{ this.DataArray=DataArray; }
		
		@Override
		public int getCount()
		{ return(DataArray.size()); }
		
		@Override
		public Object getItem(int Position)
		{ return(DataArray.get(Position)); }
		
		@Override
		public long getItemId(int Position)
		{ return(Position); }
		
		@Override
		public View getView(int Position,View ItemView,ViewGroup Parent)
		{ VolumeBean VB=(VolumeBean)DataArray.get(Position)[0];
			ChapterBean CB=(ChapterBean)DataArray.get(Position)[1];
			Holder mHolder=null;
			
			if(ItemView==null)
			{ ItemView=Inflater.inflate(R.layout.bookmark_item,Parent,false);
				mHolder=new Holder();
				mHolder.NameTV=(TextView)ItemView.findViewById(R.id.NameTV);
				mHolder.PercentTV=(TextView)ItemView.findViewById(R.id.PercentTV);
				ItemView.setTag(mHolder); }
			else mHolder=(Holder)ItemView.getTag();
			
			// Set Content
			if(!SoraMisc.IsNumber(VB.getIndex())) mHolder.NameTV.setText(SCInstance.ToLocal(VB.getIndex()+" "+VB.getName()));
			else mHolder.NameTV.setText(SCInstance.ToLocal("第"+VB.getIndex()+"卷 "+VB.getName()));
			// Percent is parsed as a fraction and multiplied by 100, so "0.25" shows as 25.0%; a
			// non-numeric percent string throws NumberFormatException while the row is drawn.
			mHolder.PercentTV.setText(SCInstance.ToLocal("阅读进度："+Double.parseDouble(CB.getPercent())*100+"%"));
			
			return(ItemView);
		}
		
		public void remove(int Position)
		{ ChapterBean CB=(ChapterBean)DataArray.get(Position)[1];
			// Deletes through BookMarkDB using the row's ChapterBean, then drops the pair, so
			// every later position shifts down by one.
			BMDBInstance.Delete(CB); DataArray.remove(Position); }
		
		private class Holder
		{ public TextView NameTV;
			public TextView PercentTV; }
	}
	
	private class MyComparator implements Comparator<Object[]>
	{
		@Override
		public int compare(Object[] L,Object[] R)
		{ VolumeBean LVB=(VolumeBean)L[0];
			VolumeBean RVB=(VolumeBean)R[0];
			// Orders only by the volume half of each pair; the ChapterBean is not compared.
			return(LVB.getVolumeID().compareTo(RVB.getVolumeID())); }
	}
}
