/*
 * Runs slow jobs (network calls, downloads, unzipping, bookmark writes, page layout and sorting)
 * on a pool of two threads and reports back through a listener. Each Start method wraps the
 * listener in a new WorkerHandler and queues a Runnable; the Runnable posts ON_UPDATED, ON_SUCCESS
 * or ON_FAILURE messages, which the handler turns into listener calls on the thread it was created
 * on. One shared instance comes from GetInstance, and Clear interrupts running jobs and replaces
 * the pool. Network jobs deliver the response as a string; page layout and sorting deliver through
 * the list the caller passed in.
 */
package com.GarriDor.Controller;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.GarriDor.Bean.BookBean;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.Bean.PageBean;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.Misc.MyAPI;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.SettingSP;
import com.BelvaTix.Connection.SoraConnection;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraUnit;
import com.BelvaTix.Misc.SoraZip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BGWorker
{
	/**
	 * Shared instance; the Context from the first GetInstance call is the one every later caller
	 * gets.
	 */
	private static BGWorker Instance;
	
	private Context mContext;
	private ExecutorService ThreadPool;
	
	/**
	 * Message.what codes that WorkerHandler.handleMessage dispatches on.
	 */
	private static final int ON_UPDATED = 0;
	private static final int ON_SUCCESS = 1;
	private static final int ON_FAILURE = 2;
	
	public interface WorkerListener
	{
		public void OnUpdated(int[] Progress);
		public void OnSuccess(Object Result);
		public void OnFailure(String Message);
	}
	
	/**
	 * Synchronized so two first callers cannot build two instances; once built, the Context
	 * argument is ignored.
	 */
	public static synchronized BGWorker GetInstance(Context mContext)
	{
		if(Instance == null)
		{
			Instance = new BGWorker(mContext);
		}
		
		return Instance;
	}
	
	/**
	 * A worker built directly has its own pool, separate from the shared one.
	 */
	public BGWorker(Context mContext)
	{
		this.mContext = mContext;
		// Two threads, so at most two jobs run at once and the rest wait in the queue.
		this.ThreadPool = Executors.newFixedThreadPool(2);
	}
	
	/**
	 * shutdownNow interrupts running jobs and drops queued ones, which then send no message at
	 * all. StartLoadBook and StartDownload check the interrupt flag and skip their success
	 * message. A fresh pool is made because execute on a shut-down pool is rejected.
	 */
	public void Clear()
	{
		ThreadPool.shutdownNow();
		ThreadPool = Executors.newFixedThreadPool(2);
	}
	
	/**
	 * The WorkerHandler made here binds to the calling thread's Looper, so this and the other
	 * Start methods, except StartLoadPage, must be called on a thread that has one; listener
	 * callbacks arrive on that thread.
	 */
	public void StartSyncUser(WorkerListener mListener)
	{
		ThreadPool.execute(new StartSyncUser(new WorkerHandler(mListener)));
	}
	
	public void StartUploadFavourite(WorkerListener mListener)
	{
		ThreadPool.execute(new StartUploadFavourite(new WorkerHandler(mListener)));
	}
	
	public void StartDownloadFavourite(WorkerListener mListener)
	{
		ThreadPool.execute(new StartDownloadFavourite(new WorkerHandler(mListener)));
	}
	
	/**
	 * No listener here, so the save reports nothing back, success or failure.
	 */
	public void StartSaveData(float Percent, ChapterBean CB)
	{
		ThreadPool.execute(new StartSaveData(Percent, CB));
	}
	
	public void StartUnZip(File mFile, WorkerListener mListener)
	{
		ThreadPool.execute(new StartUnZip(mFile, new WorkerHandler(mListener)));
	}
	
	public void StartUserInfo(String Url, WorkerListener mListener)
	{
		ThreadPool.execute(new StartUserInfo(Url, new WorkerHandler(mListener)));
	}
	
	public void StartImport(String BookID, WorkerListener mListener)
	{
		ThreadPool.execute(new StartImport(BookID, new WorkerHandler(mListener)));
	}
	
	public void StartLoadVolume(String BookID, WorkerListener mListener)
	{
		ThreadPool.execute(new StartLoadVolume(BookID, new WorkerHandler(mListener)));
	}
	
	public void StartDownload(String Url, String Path, WorkerListener mListener)
	{
		ThreadPool.execute(new StartDownload(Url, Path, new WorkerHandler(mListener)));
	}
	
	/**
	 * Key picks the query: "Index", "KeyWord" or "Special". Any other key sends no message.
	 */
	public void StartLoadBook(String Key, String Value, WorkerListener mListener)
	{
		ThreadPool.execute(new StartLoadBook(Key, Value, new WorkerHandler(mListener)));
	}
	
	public void StartSortFavourite(List<BookBean> BBArray, WorkerListener mListener)
	{
		ThreadPool.execute(new StartSortFavourite(BBArray, new WorkerHandler(mListener)));
	}
	
	/**
	 * Queuing goes through ParentView.post, so it happens on the view's thread after messages
	 * already queued there, and the WorkerHandler is created on that thread. The layout job later
	 * reads the view's width and height.
	 */
	public void StartLoadPage(final List<PageBean> PBArray, final ChapterBean CB, final View ParentView, final WorkerListener mListener)
	{
		ParentView.post(new Runnable()
		{ 
			public void run() 
			{ 
				ThreadPool.execute(new StartLoadPage(PBArray, CB, ParentView, new WorkerHandler(mListener)));
			} 
		});
	}
	
	/**
	 * Turns worker messages into listener calls. obj must be an int[] for ON_UPDATED and a String
	 * or null for ON_FAILURE, or the casts throw ClassCastException; any other what code is
	 * ignored.
	 */
	private class WorkerHandler extends Handler
	{
		private WorkerListener mListener;
		
		public WorkerHandler(WorkerListener mListener)
		{
			this.mListener = mListener;
		}
		
		public void handleMessage(Message MSG)
		{
			switch(MSG.what)
			{
				case ON_UPDATED:
				{
					StartOnUpdated(MSG.obj);
					break;
				}
				
				case ON_SUCCESS:
				{
					StartOnSuccess(MSG.obj);
					break;
				}
				
				case ON_FAILURE:
				{
					StartOnFailure(MSG.obj);
					break;
				}
			}
		}
		
		private void StartOnUpdated(Object Progress)
		{
			// Progress is {bytes so far, Content-Length}; the length is -1 when the server sends
			// none.
			mListener.OnUpdated((int[])Progress);
		}
		
		private void StartOnSuccess(Object Result)
		{
			// Result is null for jobs that send ON_SUCCESS without an object: unzip, download and
			// page load.
			mListener.OnSuccess(Result);
		}
		
		private void StartOnFailure(Object Message)
		{
			// Message comes from Throwable.getMessage and may be null.
			mListener.OnFailure((String) Message);
		}
	}
	
	private class StartSyncUser implements Runnable
	{
		private WorkerHandler mHandler;
		
		public StartSyncUser(WorkerHandler mHandler)
		{
			this.mHandler = mHandler;
		}
		
		public void run() 
		{
			try
			{
				InputStream IS = MyAPI.GetInstance().SyncUser(mContext);
			
				// The whole response is read into one string before it is delivered.
				mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, SoraMisc.IS2String(IS)));
			}
			
			catch(Throwable Error) 
			{
				// Any Throwable, including Errors, becomes a single failure message carrying only
				// its message text.
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	/**
	 * Same flow as StartSyncUser, using MyAPI's upload call.
	 */
	private class StartUploadFavourite implements Runnable
	{
		private WorkerHandler mHandler;
		
		public StartUploadFavourite(WorkerHandler mHandler)
		{
			this.mHandler = mHandler;
		}
		
		public void run() 
		{
			try
			{
				InputStream IS = MyAPI.GetInstance().UploadFavourite(mContext);
				
				mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, SoraMisc.IS2String(IS)));
			}
			
			catch(Throwable Error) 
			{
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	private class StartDownloadFavourite implements Runnable
	{
		private WorkerHandler mHandler;
		
		public StartDownloadFavourite(WorkerHandler mHandler)
		{
			this.mHandler = mHandler;
		}
		
		public void run()
		{
			try
			{
				InputStream IS = MyAPI.GetInstance().DownloadFavourite(mContext);
				
				mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, SoraMisc.IS2String(IS)));
			}
			
			catch(Throwable Error) 
			{
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	/**
	 * Stores the reading position: it overwrites Percent on the caller's own bean on the pool
	 * thread, then updates if BookMarkDB already has a row with this VolumeID, else inserts.
	 * Existence is checked by VolumeID, not ChapterID.
	 */
	private class StartSaveData implements Runnable
	{
		private ChapterBean CB;
		private float Percent;
		
		public StartSaveData(float Percent, ChapterBean CB)
		{
			this.CB = CB;
			this.Percent = Percent;
		}
	
		public void run()
		{
			// For example, 0.5f is stored as "0.5".
			CB.setPercent(String.valueOf(Percent));
			
			String[] Param = {CB.getVolumeID()};
			
			BookMarkDB DBInstance = BookMarkDB.GetInstance(mContext);
			
			int Size = DBInstance.Select("WHERE VolumeID = ?",Param).size();
			
			if(Size > 0)
			{
				DBInstance.Update(CB);
			}
			
			else
			{
				DBInstance.Insert(CB);
			}
		}
	}
	
	private class StartUnZip implements Runnable
	{
		private File mFile;
		private WorkerHandler mHandler;
		
		public StartUnZip(File mFile, WorkerHandler mHandler)
		{
			this.mFile = mFile;
			this.mHandler = mHandler;
		}
		
		/**
		 * WorkSpace is emptied first so files from an earlier archive do not mix with this one.
		 * There is no try/catch, so an exception here ends the job with no message to the
		 * listener.
		 */
		public void run()
		{
			SoraFile.CleanUp(MyFile.WorkSpace);
			SoraZip.UnZip(mFile, MyFile.WorkSpace);
			
			mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS));
		}
	}
	
	private class StartUserInfo implements Runnable
	{
		private String Url;
		private WorkerHandler mHandler;
		
		public StartUserInfo(String Url, WorkerHandler mHandler)
		{
			this.Url = Url;
			this.mHandler = mHandler;
		}
		
		public void run()
		{
			try
			{
				// A plain GET of the given URL; the body becomes the success string.
				HttpURLConnection Connection = SoraConnection.GetInstance().Get(new URL(Url));
				InputStream IS = Connection.getInputStream();
				
				mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, SoraMisc.IS2String(IS)));
			}
			
			catch(Throwable Error) 
			{
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	private class StartImport implements Runnable
	{
		private String BookID;
		private WorkerHandler mHandler;
		
		public StartImport(String BookID, WorkerHandler mHandler)
		{
			this.BookID = BookID;
			this.mHandler = mHandler;
		}
		
		public void run()
		{
			try
			{
				InputStream IS = MyAPI.GetInstance().SelectBookByBookID(BookID);
				
				mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, SoraMisc.IS2String(IS)));
			}
			
			catch(Throwable Error) 
			{
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	private class StartLoadVolume implements Runnable
	{
		private String BookID;
		private WorkerHandler mHandler;
		
		public StartLoadVolume(String BookID, WorkerHandler mHandler)
		{
			this.BookID = BookID;
			this.mHandler = mHandler;
		}
		
		public void run()
		{
			try
			{
				InputStream IS = MyAPI.GetInstance().SelectVolumeByBookID(BookID);
				
				mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, SoraMisc.IS2String(IS)));
			}
			
			catch(Throwable Error) 
			{
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	private class StartLoadBook implements Runnable
	{
		private String Key;
		private String Value;
		private WorkerHandler mHandler;
		
		public StartLoadBook(String Key, String Value, WorkerHandler mHandler)
		{
			this.Key = Key;
			this.Value = Value;
			this.mHandler = mHandler;
		}
		
		public void run()
		{
			try
			{
				// IS stays null for an unrecognised Key, and then neither success nor failure is
				// sent.
				InputStream IS = null;
				
				if(Key.equals("Index"))
				{
					IS = MyAPI.GetInstance().SelectBookByIndex(Value);
				}
				
				else if(Key.equals("KeyWord"))
				{
					IS = MyAPI.GetInstance().SelectBookByKeyWord(Value);
				}
				
				else if(Key.equals("Special"))
				{
					IS = MyAPI.GetInstance().SelectBookBySpecialID(Value);
				}
				
				if(IS != null)
				{
					StringBuffer Content = new StringBuffer();
					BufferedReader mReader = new BufferedReader(new InputStreamReader(IS));
					
					String Line;
					
					while((Line = mReader.readLine()) != null)
					{
						// Checked between lines so Clear can stop a long response; partial content
						// is dropped, not delivered.
						if(Thread.currentThread().isInterrupted())
						{
							break;
						}
						
						// readLine strips line breaks, so lines are joined with no separator:
						// "a\nb" arrives as "ab".
						Content.append(Line);
					}
					
					IS.close();
					mReader.close();
					
					if(!Thread.currentThread().isInterrupted())
					{
						mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, Content.toString()));
					}
				}
			}
			
			catch(Throwable Error) 
			{
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	/**
	 * Streams Url into a temporary file beside Path, reports progress per read, and moves it onto
	 * Path only after a complete, uninterrupted read.
	 */
	private class StartDownload implements Runnable
	{
		private String Url;
		private WorkerHandler mHandler;
		private File TargetFile;
		private File TempFile;
		
		public StartDownload(String Url, String Path, WorkerHandler mHandler)
		{
			this.Url = Url;
			this.mHandler = mHandler;
			TargetFile = new File(Path);
			// For example, Path "/x/book.zip" downloads into "/x/book.zip.tmp".
			TempFile = new File(Path + ".tmp");
		}
		
		public void run()
		{
			try 
			{
				FileOutputStream FileOS = new FileOutputStream(TempFile);
				HttpURLConnection Connection = SoraConnection.GetInstance().Get(new URL(Url));
				BufferedInputStream BufferedIS = new BufferedInputStream(Connection.getInputStream());
				
				int Current = 0;
				int Length = 0;
				
				byte[] buffer = new byte[4096];
				
				while((Length = BufferedIS.read(buffer)) != -1)
				{
					if(Thread.currentThread().isInterrupted())
					{
						break;
					}
					
					Current += Length;
					FileOS.write(buffer, 0, Length);
					// One ON_UPDATED per read with the running total; a 10000-byte body read in
					// full 4096-byte chunks gives updates of 4096, 8192 and 10000.
					mHandler.sendMessage(mHandler.obtainMessage(ON_UPDATED, new int[]{Current, Connection.getContentLength()}));				
				}
				
				FileOS.flush();
				FileOS.close();
				BufferedIS.close();
				
				// An interrupted download leaves the file at Path as it was. A finished one
				// replaces it.
				if(Thread.currentThread().isInterrupted())
				{
					TempFile.delete();
				}
				
				else
				{
					// The old file is deleted before renameTo; if the rename then fails, Path is
					// left with no file and the failure message names both paths.
					if(TargetFile.exists())
					{
						TargetFile.delete();
					}
					
					if(!TempFile.renameTo(TargetFile))
					{
						throw new IOException("Cannot rename " + TempFile + " to " + TargetFile);
					}
					mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS));
				}
			}
			
			catch(Throwable Error) 
			{
				// Any failure removes the partial temp file.
				TempFile.delete();
				
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
	}
	
	/**
	 * Splits a chapter's text file into screen-sized pages appended to the caller's PBArray, then
	 * sends ON_SUCCESS with no object; the caller reads the pages from the list it passed.
	 */
	private class StartLoadPage implements Runnable
	{
		private ChapterBean CB;
		private WorkerHandler mHandler;
		private View ParentView;
		private List<PageBean> PBArray;
		
		public StartLoadPage(List<PageBean> PBArray, ChapterBean CB, View ParentView, WorkerHandler mHandler)
		{
			this.CB = CB;
			this.PBArray = PBArray;
			this.mHandler = mHandler;
			this.ParentView = ParentView;
		}
		
		public void run()
		{
			try
			{
				SetData();
				
				SendMessage();
			} 
			
			catch(Throwable Error) 
			{
				Error.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ON_FAILURE, Error.getMessage()));
			}
		}
		
		private void SetData() throws IOException, InterruptedException
		{ 
			SettingSP SPInstance = SettingSP.GetInstance(mContext);
    	
			// The text area is the view size minus 16 across and 4 down, both passed through
			// SoraUnit.ToPX.
			int ViewWidth = ParentView.getWidth() - SoraUnit.ToPX(mContext, 16);
			int ViewHeight = ParentView.getHeight() - SoraUnit.ToPX(mContext, 4);
						
			int FontSize = SoraUnit.ToPX(mContext, SPInstance.GetFontSize());
			int LineSpace = SoraUnit.ToPX(mContext, SPInstance.GetLineSpace());
			int ParaSpace = SoraUnit.ToPX(mContext, SPInstance.GetParaSpace());
			
			int PageHeight = 0; //控制每页的高
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(FontSize);
			// FontSize becomes the line height in pixels: descent minus ascent, rounded up. Ascent
			// is negative, so ascent -28.3 and descent 7.4 give ceil(35.7) = 36.
			FontSize = (int) Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent); 
			
			int Count;

			String Line;
			
			List<String> Content = new Vector<String>();
    	  
			SoraConvertor SCInstance = SoraConvertor.GetInstance(mContext);
			
			// A missing file throws FileNotFoundException, which run reports as ON_FAILURE.
			File ContentFile = new File(MyFile.WorkSpace + "/Content/" + CB.getChapterID());
			
			FileInputStream FileIS = new FileInputStream(ContentFile);
			BufferedReader BR = new BufferedReader(new InputStreamReader(FileIS));
			
			while((Line = BR.readLine()) != null)
			{   		
				// Lines starting with "{{T}}" are text paragraphs. Any other line becomes an image
				// entry with its first five characters dropped, so a line shorter than five
				// characters throws and the whole load fails.
				if(Line.startsWith("{{T}}"))
				{
					// The five-character marker is removed and two full-width spaces are added as
					// an indent before ToLocal. The indent also marks the paragraph's first row,
					// which the test below relies on.
					Line = SCInstance.ToLocal("　　" + Line.substring(5));
					
					while(Line.length() > 0)
					{
						// Count is how many characters fit in ViewWidth, but at least one, so a
						// page narrower than a glyph still moves on. Each pass emits one row and
						// keeps the rest for the next pass.
						Count = Math.max(1, mPaint.breakText(Line, true, ViewWidth, null));
    			
						// A paragraph's first row starts with the added indent and adds ParaSpace;
						// continuation rows normally add LineSpace.
						if(Line.startsWith("　　"))
						{
							PageHeight += FontSize + ParaSpace;
						}
						
						else
						{
							PageHeight += FontSize + LineSpace;
						}
									  
						// Once this row reaches the bottom, the current page is closed and the row
						// opens the next page, whose height restarts at one FontSize. With
						// ViewHeight 1000 and 46 added per row, rows 1 to 21 reach 966; row 22
						// reaches 1012, so it starts a new page.
						if(ViewHeight <= PageHeight)
						{
							PBArray.add(new PageBean("Text", Content));
							PageHeight = FontSize;
							Content = new Vector<String>();
						}
						
						// The row takes Count characters and the rest carries over; a 30-character
						// line with Count 18 gives a row of 18 and leaves 12.
						Content.add(Line.substring(0, Count));
						Line = Line.substring(Count,Line.length());
					}
				}
				
				else
				{
					// An image line closes any text page in progress and becomes its own one-entry
					// "Image" page; the following text starts a fresh page counted from one
					// FontSize.
					PageHeight = FontSize;
					
					if(Content.size() > 0)
					{
						PBArray.add(new PageBean("Text", Content));
					}
					
					Content = new Vector<String>();
					Content.add(Line.substring(5));
					PBArray.add(new PageBean("Image", Content));
					Content = new Vector<String>();
				}
			}
			
			BR.close();
			
			// Leftover rows become the last page; an empty file adds no pages.
			if(Content.size() > 0)
			{
				PBArray.add(new PageBean("Text", Content));
			}   	
		}
		
		private void SendMessage()
		{
			mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS));
		}
	}
	
	/**
	 * Sorts the caller's book list in place, most recently bookmarked first, then sends back that
	 * same list object.
	 */
	private class StartSortFavourite implements Runnable
	{
		private WorkerHandler mHandler;
		private List<BookBean> BBArray;
		
		public StartSortFavourite(List<BookBean> BBArray, WorkerHandler mHandler)
		{
			this.BBArray = BBArray;
			this.mHandler = mHandler;
		}
		
		public void run()
		{
			// Bookmarks are requested in DateTime order, so a later position in this list means a
			// later DateTime.
			final List<ChapterBean> CBArray = BookMarkDB.GetInstance(mContext).Select("ORDER BY DateTime", null);
			
			Collections.sort(BBArray, new Comparator<BookBean>()
			{
				public int compare(BookBean L, BookBean R) 
				{
					int Sort = 0;
					int LPosition = 0;
					int RPosition = 0;
					
					// A book's position is 1 plus the index of its last bookmark row, or 0 if it
					// has none. The whole bookmark list is rescanned on every comparison.
					for(int i = 0; i < CBArray.size(); i++)
					{
						String BookID = CBArray.get(i).getBookID();
						
						if(BookID.equals(L.getBookID()))
						{
							LPosition = i + 1;
						}
						
						else if(BookID.equals(R.getBookID()))
						{
							RPosition = i + 1;
						}
					}
					
					// A higher position sorts first: a book last seen at index 4 (position 5) goes
					// before one at index 1 (position 2). Books without bookmarks go last, and
					// Collections.sort is stable, so they keep their order.
					if(LPosition > RPosition)
					{
						Sort = -1;
					}
					
					if(LPosition < RPosition)
					{
						Sort = 1;
					}
					
					return Sort;
				}
			});
			
			mHandler.sendMessage(mHandler.obtainMessage(ON_SUCCESS, BBArray));
		}
	}
}
