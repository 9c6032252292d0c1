/*
 * Lists the books found by a background search. The Key and Value extras from the starting intent
 * go to BGWorker.StartLoadBook while a loading dialog is shown. On success, fastjson parses the
 * worker's result string into BookBean objects, which BookAdapter binds to the ListView. Tapping a
 * row puts that BookBean into a Bundle and opens VolumeActivity. The Loading dialog is state
 * shared across the activity: both worker callbacks hide it, cancelling it clears the worker, and
 * onDestroy dismisses it.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.Misc.MyDialog;
import com.BelvaTix.Application.SoraActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Image.SoraImage;
import com.BelvaTix.Misc.SoraMisc;
import com.alibaba.fastjson.JSON;

import java.util.List;

public class BookActivity extends BaseActivity
{
	@SoraActivity.SoraView(ID=R.id.BookLV,OnItemClick="OnBookLVItemClick")
	private ListView BookLV;
	private AlertDialog Loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
	}
	
	@Override
	protected void onCreateFinish()
	{
		// The dialog must exist before StartLoadBook runs, because both worker callbacks call
		// Loading.hide().
		SetLoading();
		SetActionBar();
		StartLoadBook();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Null check covers an activity destroyed before onCreateFinish created the dialog;
		// dismissing here keeps a shown dialog from outliving the activity window.
		if(Loading!=null)
		{ Loading.dismiss(); }
	}
	
	private void SetLoading()
	{ Loading=MyDialog.CreateLoading(getActivity());
		Loading.show();
		// Cancelable so the back key can abort the load; the cancel listener then calls
		// BGWorker.Clear.
		Loading.setCancelable(true);
		Loading.setOnCancelListener(new OnLoadingCancelListener()); }
	
	private void SetActionBar()
	{ getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false); }
	
	private void StartLoadBook()
	{ // Get Parameter
		// getExtras() is used without a null check, so this activity must be started with a bundle
		// holding Key and Value strings.
		String Key=getIntent().getExtras().getString("Key");
		String Value=getIntent().getExtras().getString("Value");
		
		// Start Worker
		BGWorker Instance=BGWorker.GetInstance(getContext());
		Instance.StartLoadBook(Key,Value,new MyWorkerListener()); }
	
	public void OnBookLVItemClick(AdapterView<?> AV,View ItemView,int Position,long RowID)
	{ // Get Book
		// The item comes from the list's own adapter, which is only set to a BookAdapter after a
		// non-empty load, so getItem yields a BookBean.
		Adapter mAdapter=AV.getAdapter();
		BookBean BB=(BookBean)mAdapter.getItem(Position);
		
		// Set Activity
		Bundle mBundle=new Bundle();
		// Passed under the key "BookBean", so BookBean must be Serializable.
		mBundle.putSerializable("BookBean",BB);
		SoraMisc.StartActivity(getActivity(),VolumeActivity.class,mBundle);
	}
	
	public class BookAdapter extends BaseAdapter
	{
		private LayoutInflater Inflater=LayoutInflater.from(getContext());
		private SoraConvertor Instance=SoraConvertor.GetInstance(getContext());
		private List<BookBean> BBArray;
		
		public BookAdapter(List<BookBean> BBArray)
		{ this.BBArray=BBArray; }
		
		@Override
		public int getCount()
		{ return(BBArray.size()); }
		
		@Override
		public Object getItem(int Position)
		{ return(BBArray.get(Position)); }
		
		@Override
		public long getItemId(int Position)
		{ return(Position); }
		
		@Override
		public View getView(int Position,View ItemView,ViewGroup Parent)
		{ Holder mHolder;
			
			// Holder keeps the five child views in the row's tag, so recycled rows skip
			// findViewById; the tag is only read back when ItemView came from recycling.
			if(ItemView==null)
			{ ItemView=Inflater.inflate(R.layout.book_item,Parent,false);
				mHolder=new Holder();
				mHolder.IV=(ImageView)ItemView.findViewById(R.id.IV);
				mHolder.NameTV=(TextView)ItemView.findViewById(R.id.NameTV);
				mHolder.PressTV=(TextView)ItemView.findViewById(R.id.PressTV);
				mHolder.BookIDTV=(TextView)ItemView.findViewById(R.id.BookIDTV);
				mHolder.AuthorTV=(TextView)ItemView.findViewById(R.id.AuthorTV);
				ItemView.setTag(mHolder); }
			else mHolder=(Holder)ItemView.getTag();
			
			BookBean BB=BBArray.get(Position);
			mHolder.NameTV.setText(Instance.ToLocal(BB.getName()));
			// Each detail line is its label prefix plus the bean's value, passed through ToLocal
			// as a whole.
			mHolder.PressTV.setText(Instance.ToLocal("文库："+BB.getPress()));
			mHolder.AuthorTV.setText(Instance.ToLocal("作者："+BB.getAuthor()));
			mHolder.BookIDTV.setText(Instance.ToLocal("编号："+BB.getBookID()));
			// SoraImage loads the cover URL into the row's ImageView, showing image_loading
			// meanwhile and image_failed if loading fails.
			SoraImage.with(getContext()).load(Uri.parse(BB.getImageUrl()))
				.placeholder(R.drawable.image_loading).error(R.drawable.image_failed).into(mHolder.IV);
			
			return(ItemView); }
		
		private class Holder
		{ public ImageView IV;
			public TextView NameTV;
			public TextView PressTV;
			public TextView AuthorTV;
			public TextView BookIDTV; }
	}
	
	private class OnLoadingCancelListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{ BGWorker.GetInstance(getContext()).Clear(); }
	}
	
	private class MyWorkerListener implements BGWorker.WorkerListener
	{
		@Override
		public void OnUpdated(int[] Progress)
		{}
		
		@Override
		public void OnSuccess(Object Result)
		{ Loading.hide();
			
			// The result must be a JSON array string of books; an empty array sets no adapter and
			// shows the NoData toast instead.
			List<BookBean> BBArray=JSON.parseArray((String)Result,BookBean.class);
			if(BBArray.size()>0) BookLV.setAdapter(new BookAdapter(BBArray));
			else SoraMisc.StartToast(getContext(),getString(R.string.NoData)); }
		
		@Override
		public void OnFailure(String Message)
		{ Loading.hide();
			// The worker's failure message is shown as given.
			SoraMisc.StartToast(getContext(),Message); }
	}
}
