/*
 * Shows one book's details and its list of volumes, and lets the user download, open or delete a
 * volume and toggle the book's favourite status. onCreateFinish runs the setup steps in a fixed
 * order: Initialize reads the BookBean extra and the cache file path that every later step uses.
 * The list first comes from the cached JSON in Package, or else from the .sln files already in the
 * book's folder. BGWorker then fetches a fresh list. DownloadListener handles both that fetch and
 * single-volume downloads, telling them apart by whether the result is null. The shared state is
 * BB, Package and the three dialogs, which onDestroy dismisses.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.GarriDor.Bean.VolumeBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.Misc.MyFile;
import com.BelvaTix.Application.SoraActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Image.SoraImage;
import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraUnit;
import com.actionbarsherlock.view.Window;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class VolumeActivity extends BaseActivity
{
	// 文件
	private File Package;

	// 常量
	private static final String ImageUrl = "http://novel-data.example/DBData/Image/";
	/**
	 * Same path layout as ImageUrl. It is chosen when the user picks the second download option.
	 */
	private static final String NoImageUrl = "http://novel-data.example/DBData/NoImage/";

	// 对话框
	private ProgressDialog Loading;
	/**
	 * Alert and Select are kept as fields only so onDestroy can dismiss whichever one is still
	 * showing.
	 */
	private AlertDialog Alert;
	private AlertDialog Select;

	// 数据
	private BookBean BB;

	// 布局
	@SoraActivity.SoraView(ID = R.id.NameTV)
	private TextView NameTV;
	/**
	 * The OnClick and OnItemClick strings in these annotations equal the names of the public
	 * handler methods below, so renaming a handler means changing the string too.
	 */
	@SoraActivity.SoraView(ID = R.id.PressTV)
	private TextView PressTV;
	@SoraActivity.SoraView(ID = R.id.AuthorTV)
	private TextView AuthorTV;
	@SoraActivity.SoraView(ID = R.id.BookIDTV)
	private TextView BookIDTV;
	@SoraActivity.SoraView(ID = R.id.IV)
	private ImageView IV;
	@SoraActivity.SoraView(ID = R.id.CommentBTN, OnClick = "OnCommentBTNClick")
	private TextView CommentBTN;
	@SoraActivity.SoraView(ID = R.id.FavouriteBTN, OnClick = "OnFavouriteBTNClick")
	private TextView FavouriteBTN;
	@SoraActivity.SoraView(ID = R.id.IntroductionTV, OnClick = "OnIntroductionTVClick")
	private TextView IntroductionTV;
	@SoraActivity.SoraView(ID = R.id.VolumLV, OnItemClick = "OnVolumLVItemClick", OnItemLongClick = "OnVolumLVItemLongClick")
	private ListView VolumLV;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 初始化屏幕和布局
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_volume);
	}

	@Override
	protected void onCreateFinish()
	{
		// 初始化各项重点控件
		Initialize();
		// Initialize must come first because every later call reads BB or Package. SetLoading must
		// come before StartLoadVolume because the listener uses Loading. SetLoadData comes before
		// StartLoadVolume so cached or local volumes show while the fetch runs.
		SetLoading();
		SetBookData();
		SetLoadData();
		SetActionBar();
		SetFavouriteBTN();
		StartLoadVolume();
	}

	@Override
	protected void onResume()
	{
		// Re-counted on every resume so the bookmark count stays current, for example after
		// returning from BookMarkActivity.
		SetCommentBTN();

		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Dismissing showing dialogs here avoids leaking their windows when the activity goes
		// away.
		if (Alert != null)
			Alert.dismiss();

		if (Select != null)
			Select.dismiss();

		if (Loading != null)
			Loading.dismiss();
	}

	/**
	 * 初始化各项重点控件
	 */
	private void Initialize()
	{
		// The launching intent must carry extras with a Serializable "BookBean"; without them this
		// throws.
		BB = (BookBean) getIntent().getExtras().getSerializable("BookBean");
		Package = new File(MyFile.DBData + "/" + BB.getBookID() + "/" + "Package");
	}

	/**
	 * 设置加载ProgressDialog
	 */
	private void SetLoading()
	{
		Loading = MyDialog.CreateLoading(getActivity());
		// Cancelable so that backing out of the dialog runs OnLoadingCancelListener, which clears
		// the worker.
		Loading.setCancelable(true);
		Loading.setOnCancelListener(new OnLoadingCancelListener());
	}

	/**
	 * 设置书籍信息
	 */
	private void SetBookData()
	{
		// Any failure in text conversion or image loading is only printed, leaving the remaining
		// views as they were.
		try
		{
			final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());

			NameTV.setText(Instance.ToLocal(BB.getName()));
			PressTV.setText(Instance.ToLocal("文库：" + BB.getPress()));
			AuthorTV.setText(Instance.ToLocal("作者：" + BB.getAuthor()));
			BookIDTV.setText(Instance.ToLocal("编号：" + BB.getBookID()));
			SoraImage.with(getContext())
					.load(Uri.parse(BB.getImageUrl()))
					.placeholder(R.drawable.image_loading)
					.error(R.drawable.image_failed)
					.into(IV);
		}
		catch (Throwable Error)
		{
			Error.printStackTrace();
		}
	}

	/**
	 * 载入信息
	 */
	private void SetLoadData()
	{
		// With no cache, each file in the book folder except one named exactly "Package" becomes a
		// bean: "7.sln" yields VolumeBean(BookID, "7"). These beans fill only the list, not the
		// introduction.
		if (SoraFile.IsExist(Package) == true)
			SetVolumLV(SoraFile.Load4String(Package));
		else
		{
			final MyFilenameFilter MFF = new MyFilenameFilter();
			final List<VolumeBean> VBArray = new Vector<VolumeBean>();
			final File BookDir = new File(MyFile.DBData + "/" + BB.getBookID());

			if (BookDir.isDirectory() == true)
			{
				for (File mFile : BookDir.listFiles(MFF))
				{
					String Name = mFile.getName();
					String BookID = BB.getBookID();

					VBArray.add(new VolumeBean(BookID, Name.replace(".sln", "")));
				}
			}

			VolumLV.setAdapter(new VolumeAdapter(VBArray));
		}
	}

	/**
	 * 设置ActionBar
	 */
	private void SetActionBar()
	{
		// The title-bar spinner stays on until the list fetch reports success or failure.
		setSupportProgressBarIndeterminateVisibility(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	/**
	 * 设置书签按钮
	 */
	private void SetCommentBTN()
	{
		final String Condition = "WHERE BookID = ?";
		final String[] BindArgs = { BB.getBookID() };
		final BookMarkDB BMDBInstance = BookMarkDB.GetInstance(getContext());
		final SoraConvertor SCInstance = SoraConvertor.GetInstance(getContext());

		// The count is stored as a Boolean tag (count > 0) that OnCommentBTNClick reads. For
		// example, 0 rows gives tag false and the text "书签：0条".
		int Size = BMDBInstance.Select(Condition, BindArgs).size();

		CommentBTN.setTag(Size > 0);
		CommentBTN.setText(SCInstance.ToLocal("书签：" + Size + "条"));
	}

	/**
	 * 设置收藏按钮
	 */
	private void SetFavouriteBTN()
	{
		// LIMIT 1 keeps the size at 0 or 1. The tag records the favourite state that
		// OnFavouriteBTNClick toggles.
		final String Condition = "WHERE BookID = ? LIMIT 1";
		final String[] BindArgs = { BB.getBookID() };
		final FavouriteDB FDBInstance = FavouriteDB.GetInstance(getContext());
		final SoraConvertor SCInstance = SoraConvertor.GetInstance(getContext());

		int Size = FDBInstance.Select(Condition, BindArgs).size();

		if (Size > 0)
		{
			FavouriteBTN.setTag(true);
			FavouriteBTN.setText(SCInstance.ToLocal("已收藏"));
			FavouriteBTN.setBackgroundResource(R.drawable.red_card);
			FavouriteBTN.setTextColor(getResources().getColor(R.color.white));
		}
		else
		{
			FavouriteBTN.setTag(false);
			FavouriteBTN.setText(SCInstance.ToLocal("未收藏"));
			FavouriteBTN.setBackgroundResource(R.drawable.white_card);
			FavouriteBTN.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * 开始加载卷列表
	 */
	private void StartLoadVolume()
	{
		final BGWorker Instance = BGWorker.GetInstance(getContext());

		// The fetched list arrives as a String in DownloadListener.OnSuccess.
		Instance.StartLoadVolume(BB.getBookID(), new DownloadListener());
	}

	/**
	 * 设置卷列表
	 * @param JSONString JSON字符串
	 */
	private void SetVolumLV(String JSONString)
	{
		final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
		final List<VolumeBean> VBArray = JSON.parseArray(JSONString, VolumeBean.class);

		// An empty array leaves the current adapter and introduction unchanged. The introduction
		// comes from the first volume, indented with two full-width spaces.
		if (VBArray.size() > 0)
		{
			VolumLV.setAdapter(new VolumeAdapter(VBArray));
			IntroductionTV.setText(Instance.ToLocal("　　" + VBArray.get(0).getIntroduction().trim()));
		}
	}

	/**
	 * 书签按钮单击事件
	 * @param v 被点击的按钮
	 */
	public void OnCommentBTNClick(View v)
	{
		// The tag is the Boolean set in SetCommentBTN. The same extras, including BookBean, are
		// forwarded to BookMarkActivity.
		if ((Boolean) v.getTag() == true)
		{
			Bundle extras = getIntent().getExtras();

			SoraMisc.StartActivity(getActivity(), BookMarkActivity.class, extras);
		}
		else
		{
			SoraConvertor Instance = SoraConvertor.GetInstance(getContext());

			Alert = MyDialog.CreateAlert(getActivity(), Instance.ToLocal("没有找到书签呢~"));
			Alert.show();
		}
	}

	/**
	 * 收藏按钮单击事件
	 * @param v 被点击的按钮
	 */
	public void OnFavouriteBTNClick(View v)
	{
		final SoraConvertor SCInstance = SoraConvertor.GetInstance(getContext());

		// The tag, the look and the database row all change together. The two looks match those
		// set in SetFavouriteBTN.
		if ((Boolean) FavouriteBTN.getTag() == true)
		{
			FavouriteBTN.setTag(false);
			FavouriteBTN.setText(SCInstance.ToLocal("未收藏"));
			FavouriteBTN.setBackgroundResource(R.drawable.white_card);
			FavouriteBTN.setTextColor(getResources().getColor(R.color.black));

			FavouriteDB.GetInstance(getContext()).Delete(BB);
			SoraMisc.StartToast(getContext(), SCInstance.ToLocal("已从我的收藏移除~"));
		}
		else
		{
			FavouriteBTN.setTag(true);
			FavouriteBTN.setText(SCInstance.ToLocal("已收藏"));
			FavouriteBTN.setBackgroundResource(R.drawable.red_card);
			FavouriteBTN.setTextColor(getResources().getColor(R.color.white));

			FavouriteDB.GetInstance(getContext()).Insert(BB);
			SoraMisc.StartToast(getContext(), SCInstance.ToLocal("已添加到我的收藏~"));
		}
	}

	/**
	 * 简介单击事件
	 * @param v 被点击的按钮
	 */
	public void OnIntroductionTVClick(View v)
	{
		// If the text spans at most 3 lines it expands to 99 lines, otherwise it collapses back to
		// 3.
		IntroductionTV.setMaxLines(IntroductionTV.getLineCount() <= 3 ? 99 : 3);
	}

	/**
	 * 卷列表项单击事件
	 * @param AV 适配器视图
	 * @param ItemView 视图
	 * @param Position 点击的Item在适配器中的位置
	 * @param ID 被点击的Item的ID号
	 */
	public void OnVolumLVItemClick(final AdapterView<?> AV, View ItemView, final int Position, long ID)
	{
		// The holder comes from the row's tag, and VolumeFile is the local .sln path bound in
		// getView. An existing file opens ChapterActivity; a missing one offers the two download
		// modes.
		final VolumeAdapter.Holder mHolder = (VolumeAdapter.Holder) ItemView.getTag();
		final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());

		if (mHolder.VolumeFile.exists() == true)
		{
			final Bundle mBundle = new Bundle();

			mBundle.putSerializable("VolumeBean", (Serializable) AV.getAdapter().getItem(Position));
			SoraMisc.StartActivity(getActivity(), ChapterActivity.class, mBundle);
		}
		else
		{
			final String[] ItemArray = { Instance.ToLocal("有图模式"), Instance.ToLocal("无图模式") };

			Select = MyDialog.CreateSelect(getActivity(), ItemArray, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int Which)
				{
					// Showing Loading first means a cancel during the download reaches
					// OnLoadingCancelListener.
					Loading.show();
					Loading.setMessage(getString(R.string.Downloading));

					String Url = null;
					String Path = null;
					BGWorker Instance = BGWorker.GetInstance(getContext());
					VolumeBean VB = (VolumeBean) AV.getAdapter().getItem(Position);

					// Both modes save to the same path, DBData/<BookID>/<VolumeID>.sln. For
					// example, book "5", volume "7" goes to DBData/5/7.sln, so either mode turns
					// the row green.
					switch (Which)
					{
						case 0:
							// 有图
							Url = ImageUrl + VB.getBookID() + "/" + VB.getVolumeID() + ".sln";
							Path = MyFile.DBData + "/" + VB.getBookID() + "/" + VB.getVolumeID() + ".sln";
							break;
						case 1:
							// 无图
							Url = NoImageUrl + VB.getBookID() + "/" + VB.getVolumeID() + ".sln";
							Path = MyFile.DBData + "/" + VB.getBookID() + "/" + VB.getVolumeID() + ".sln";
							break;
						default:
							break;
					}

					// The worker is cleared before the new download starts, as the cancel listener
					// also does. The title-bar spinner is hidden while the dialog shows progress.
					Instance.Clear();
					setProgressBarIndeterminateVisibility(false);
					Instance.StartDownload(Url, Path, new DownloadListener());
				}
			});

			Select.show();
		}
	}

	/**
	 * 卷列表项长按事件
	 * @param AV 适配器视图
	 * @param ItemView 视图
	 * @param Position 点击的Item在适配器中的位置
	 * @param ID 被点击的Item的ID号
	 */
	public void OnVolumLVItemLongClick(final AdapterView<?> AV, View ItemView, final int Position, long ID)
	{
		// Only rows whose file exists get a menu; a long press on any other row does nothing.
		final VolumeAdapter.Holder mHolder = (VolumeAdapter.Holder) ItemView.getTag();
		final SoraConvertor Instance = SoraConvertor.GetInstance(getContext());

		if (mHolder.VolumeFile.exists() == true)
		{
			final String[] ItemArray = { Instance.ToLocal("阅读"), Instance.ToLocal("删除") };

			Select = MyDialog.CreateSelect(getActivity(), ItemArray, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int Which)
				{
					if (Which == 0)
					{
						final Bundle mBundle = new Bundle();

						mBundle.putSerializable("VolumeBean", (Serializable) AV.getAdapter().getItem(Position));
						SoraMisc.StartActivity(getActivity(), ChapterActivity.class, mBundle);
					}

					if (Which == 1)
					{
						VolumeBean VB = (VolumeBean) AV.getAdapter().getItem(Position);

						// After the file is deleted, the refresh makes getView re-check
						// VolumeFile, so the row turns white again.
						new File(MyFile.DBData + "/" + BB.getBookID() + "/" + VB.getVolumeID() + ".sln").delete();
						((BaseAdapter) AV.getAdapter()).notifyDataSetChanged();

						SoraMisc.StartToast(getContext(), Instance.ToLocal("已成功删除选定条目~"));
					}
				}
			});

			Select.show();
		}
	}

	/**
	 * 过滤掉Package文件的文件名过滤器
	 */
	private class MyFilenameFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File mFile, String FileName)
		{
			return !FileName.equals("Package");
		}
	}

	/**
	 * 用于表示分卷列表数据的适配器
	 */
	public class VolumeAdapter extends BaseAdapter
	{
		/**
		 * Both are created when the adapter is built, using the activity's context.
		 */
		private LayoutInflater Inflater = LayoutInflater.from(getContext());
		private SoraConvertor Instance = SoraConvertor.GetInstance(getContext());
		private List<VolumeBean> VBArray;

		/**
		 * 构造一个用于表示分卷列表数据的适配器
		 * @param VBArray 卷列表数据
		 */
		public VolumeAdapter(List<VolumeBean> VBArray)
		{
			this.VBArray = VBArray;
		}

		/**
		 * 获取大小
		 * @return 数据元素的数量
		 */
		@Override
		public int getCount()
		{
			return this.VBArray.size();
		}

		/**
		 * 获取某个项
		 * @param Position 第几项的索引
		 * @return 对应的数组类型
		 */
		@Override
		public Object getItem(int Position)
		{
			return this.VBArray.get(Position);
		}

		/**
		 * 获取某个项的ID
		 * @param Position 第几项的索引
		 * @return 对应的ID值
		 */
		@Override
		public long getItemId(int Position)
		{
			// The row position doubles as the item ID.
			return Position;
		}

		/**
		 * 得到某个项的屏幕显示
		 * @param Position 第几项的索引
		 * @param ItemView 若存在，则不需要重新构造
		 * @param Parent 该Item被装进的哪一个View中
		 * @return 该项的实际样式
		 */
		@Override
		public View getView(int Position, View ItemView, ViewGroup Parent)
		{
			Holder mHolder;

			// A holder is made once per inflated view and reused through its tag. VolumeFile is
			// reassigned on every bind, so click handlers see the file of the row currently shown.
			if (ItemView == null)
			{
				ItemView = Inflater.inflate(R.layout.volume_item, Parent, false);

				mHolder = new Holder();
				mHolder.NameTV = (TextView) ItemView.findViewById(R.id.NameTV);
				mHolder.LastUpdateTV = (TextView) ItemView.findViewById(R.id.LastUpdateTV);

				ItemView.setTag(mHolder);
			}
			else
				mHolder = (Holder) ItemView.getTag();

			final VolumeBean VB = this.VBArray.get(Position);
			final String LastUpdate = SoraMisc.FormatDate(VB.getLastUpdate(), "yyyy-MM-dd HH:mm:ss.S");

			// A numeric index shows as "第3卷 Name"; a non-numeric index such as "Extra" shows as
			// "Extra Name".
			if (SoraMisc.IsNumber(VB.getIndex()) == false)
				mHolder.NameTV.setText(Instance.ToLocal(VB.getIndex() + " " + VB.getName()));
			else
				mHolder.NameTV.setText(Instance.ToLocal("第" + VB.getIndex() + "卷 " + VB.getName()));

			mHolder.LastUpdateTV.setText(Instance.ToLocal("更新：" + LastUpdate));
			mHolder.VolumeFile = new File(MyFile.DBData + "/" + VB.getBookID() + "/" + VB.getVolumeID() + ".sln");

			// A green card means the volume's file is on disk; white means it is not downloaded.
			if (mHolder.VolumeFile.exists() == true)
			{
				ItemView.setBackgroundResource(R.drawable.green_card);
				mHolder.NameTV.setTextColor(getResources().getColor(R.color.white));
				mHolder.LastUpdateTV.setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				ItemView.setBackgroundResource(R.drawable.white_card);
				mHolder.NameTV.setTextColor(getResources().getColor(R.color.black));
				mHolder.LastUpdateTV.setTextColor(getResources().getColor(R.color.dark_text));
			}

			return ItemView;
		}

		/**
		 * 用于保存对应Item布局中包含的控件
		 */
		public class Holder
		{
			public TextView NameTV;
			public TextView LastUpdateTV;
			public File VolumeFile;
		}
	}

	/**
	 * 下载器启动后的事件响应
	 */
	private class DownloadListener implements BGWorker.WorkerListener
	{
		@Override
		public void OnUpdated(int[] Progress)
		{
			// Index 0 is shown as the amount so far and index 1 as the total, both formatted as
			// sizes.
			String Total = SoraUnit.FormatSize(Progress[1]);
			String Length = SoraUnit.FormatSize(Progress[0]);

			Loading.setMessage(getString(R.string.Downloading) + " " + Length + "/" + Total);
		}

		@Override
		public void OnSuccess(Object Result)
		{
			// A null result marks a finished volume download: the dialog hides and the rows
			// re-check their files. A String result is a volume-list JSON.
			if (Result == null)
			{
				Loading.hide();
				((BaseAdapter) VolumLV.getAdapter()).notifyDataSetChanged();
			}

			if (Result != null)
			{
				SetVolumLV((String) Result);
				setSupportProgressBarIndeterminateVisibility(false);
				// The list is cached after it is displayed, so the next visit can show it without
				// waiting for the fetch.
				SoraFile.Write2File(((String) Result).getBytes(), Package);
			}
		}

		@Override
		public void OnFailure(String Message)
		{
			// Hides both progress indicators, whichever started the work, and shows the worker's
			// message.
			Loading.hide();
			SoraMisc.StartToast(getContext(), Message);
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * 加载对话框取消事件
	 */
	private class OnLoadingCancelListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Cancelling the loading dialog clears the shared worker.
			BGWorker.GetInstance(getContext()).Clear();
		}
	}
}
