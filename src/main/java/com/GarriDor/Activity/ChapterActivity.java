/*
 * Shows the chapter list of the volume passed in the intent as a serialized VolumeBean extra. On
 * creation it shows a loading dialog and hands the volume's .sln file to the background worker to
 * unzip. On success, the listener parses the Package file in the workspace as a JSON array of
 * ChapterBean and binds it to the list; on failure it toasts the message. Each resume re-queries
 * the bookmark table to choose which of the two bookmark buttons shows, and both the buttons and
 * the list rows open ContentActivity with a ChapterBean.
 */
package com.GarriDor.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Base.BaseActivity;
import com.GarriDor.Bean.ChapterBean;
import com.GarriDor.Bean.VolumeBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.BookMarkDB;
import com.GarriDor.Misc.MyDialog;
import com.GarriDor.Misc.MyFile;
import com.GarriDor.SP.SettingSP;
import com.BelvaTix.Application.SoraActivity;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraFile;
import com.BelvaTix.Misc.SoraMisc;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.List;

public class ChapterActivity extends BaseActivity {

	@SoraActivity.SoraView(ID = R.id.ChapterLV, OnItemClick = "OnChapterLVItemClick")
	private ListView ChapterLV;
	@SoraActivity.SoraView(ID = R.id.VolumeNameTV)
	private TextView VolumeNameTV;
	@SoraActivity.SoraView(ID = R.id.BookMarkEnableBTN, OnClick = "OnBookMarkEnableBTN")
	private TextView BookMarkEnableBTN;
	/**
	 * Both bookmark buttons route to the same handler; SetBookMark keeps only one of them visible.
	 */
	@SoraActivity.SoraView(ID = R.id.BookMarkDisableBTN, OnClick = "OnBookMarkEnableBTN")
	private TextView BookMarkDisableBTN;

	private VolumeBean VB;
	/**
	 * Created in Initialize, shown before the unzip starts, hidden by the listener callbacks and
	 * dismissed in onDestroy.
	 */
	private AlertDialog Loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chapter);
	}

	@Override
	protected void onCreateFinish() {
		// Initialize must run first, because StartUnZip and SetVolumeNameTV read VB and Loading,
		// which are null until it sets them.
		this.Initialize();
		this.StartUnZip();

		this.SetFullScreen();
		this.SetVolumeNameTV();
	}

	@Override
	protected void onResume() {
		// Re-queried on every resume, not just once, so the visible button follows the current
		// state of the bookmark table.
		this.SetBookMark();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.Loading != null)
			this.Loading.dismiss();
	}

	private void Initialize() {
		this.Loading = MyDialog.CreateLoading(this.getActivity());
		this.VB = (VolumeBean) this.getIntent().getExtras().getSerializable("VolumeBean");
	}

	private void StartUnZip() {
		BGWorker Instance = BGWorker.GetInstance(this.getContext());

		// The archive path is built as DBData/BookID/VolumeID.sln; for book 12, volume 34 it is
		// DBData/12/34.sln.
		File TargetFile = new File(MyFile.DBData + "/" + this.VB.getBookID() + "/" + this.VB.getVolumeID() + ".sln");

		this.Loading.show();

		Instance.StartUnZip(TargetFile, new MyWorkerListener());
	}

	private void SetBookMark() {
		String[] Param = new String[] { this.VB.getVolumeID() };
		List<ChapterBean> BookMark = BookMarkDB.GetInstance(this.getContext()).Select("WHERE VolumeID = ?", Param);

		// Any row for this volume counts as a bookmark and shows the enable button; no rows shows
		// the disable button.
		if (BookMark.size() > 0) {
			this.BookMarkDisableBTN.setVisibility(View.GONE);
			this.BookMarkEnableBTN.setVisibility(View.VISIBLE);
		} else {
			this.BookMarkEnableBTN.setVisibility(View.GONE);
			this.BookMarkDisableBTN.setVisibility(View.VISIBLE);
		}
	}

	private void SetFullScreen() {
		if (SettingSP.GetInstance(this.getContext()).GetFullScreen()) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void SetVolumeNameTV() {
		SoraConvertor Instance = SoraConvertor.GetInstance(this.getContext());

		// A non-numeric index is placed as-is before the name, while a numeric index such as 3
		// gives "第3卷 Name"; ToLocal then converts the whole text.
		if (!SoraMisc.IsNumber(this.VB.getIndex())) {
			this.VolumeNameTV.setText(Instance.ToLocal(this.VB.getIndex() + " " + this.VB.getName()));
		} else {
			this.VolumeNameTV.setText(Instance.ToLocal("第" + this.VB.getIndex() + "卷 " + this.VB.getName()));
		}
	}

	public void OnBookMarkEnableBTN(View v) {
		String[] Param = new String[] { this.VB.getVolumeID() };
		List<ChapterBean> BookMark = BookMarkDB.GetInstance(this.getContext()).Select("WHERE VolumeID = ?", Param);

		// Both bookmark buttons share this handler; without a bookmark there is nothing to continue
		if (BookMark.isEmpty())
			return;

		Bundle mBundle = new Bundle();
		// Only the first matching bookmark row is sent, with Continue set to true; plain list
		// clicks send no such flag.
		mBundle.putBoolean("Continue", true);
		mBundle.putSerializable("ChapterBean", BookMark.get(0));

		SoraMisc.StartActivity(this.getActivity(), ContentActivity.class, mBundle);
	}

	public void OnChapterLVItemClick(AdapterView<?> AV, View ItemView, int Position, long MyID) {
		// Relies on ChapterAdapter.getItem returning the ChapterBean at that position.
		ChapterBean CB = (ChapterBean) AV.getAdapter().getItem(Position);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("ChapterBean", CB);

		SoraMisc.StartActivity(this.getActivity(), ContentActivity.class, mBundle);
	}

	private class MyWorkerListener implements BGWorker.WorkerListener {

		/**
		 * Progress reports are ignored, so the loading dialog stays up until success or failure.
		 */
		@Override
		public void OnUpdated(int[] Progress) {

		}

		@Override
		public void OnSuccess(Object Result) {
			// The chapter list is read from the Package file in the workspace after the worker
			// reports success, not from the Result argument.
			File Package = new File(MyFile.WorkSpace + "/Package");

			List<ChapterBean> CBArray = JSON.parseArray(SoraFile.Load4String(Package), ChapterBean.class);

			// hide keeps the dialog object, so onDestroy can still dismiss it.
			ChapterActivity.this.Loading.hide();
			ChapterActivity.this.ChapterLV.setAdapter(new ChapterAdapter(CBArray));
		}

		@Override
		public void OnFailure(String Message) {
			ChapterActivity.this.Loading.hide();

			SoraMisc.StartToast(ChapterActivity.this.getContext(), Message);
		}
	}

	public class ChapterAdapter extends BaseAdapter {
		private LayoutInflater Inflater;
		private SoraConvertor Instance;
		private List<ChapterBean> CBArray;

		public ChapterAdapter(List<ChapterBean> CBArray) {
			this.Inflater = LayoutInflater.from(ChapterActivity.this.getContext());
			this.Instance = SoraConvertor.GetInstance(ChapterActivity.this.getContext());
			this.CBArray = CBArray;
		}

		@Override
		public int getCount() {
			return this.CBArray.size();
		}

		@Override
		public Object getItem(int Position) {
			return this.CBArray.get(Position);
		}

		@Override
		public long getItemId(int Position) {
			// The position doubles as the id, which holds because the list passed to the
			// constructor is the one the adapter uses throughout.
			return Position;
		}

		@Override
		public View getView(int Position, View ItemView, ViewGroup Parent) {
			ChapterBean CB = this.CBArray.get(Position);

			// A recycled row is reused as-is; the inflated root is cast to TextView below, so the
			// chapter_item root must be a TextView.
			if (ItemView == null) {
				ItemView = this.Inflater.inflate(R.layout.chapter_item, Parent, false);
			}

			// Same rule as the volume heading but with 章, so index 5 gives "第5章 Name".
			if (!SoraMisc.IsNumber(CB.getIndex())) {
				((TextView) ItemView).setText(this.Instance.ToLocal(CB.getIndex() + " " + CB.getName()));
			} else {
				((TextView) ItemView).setText(this.Instance.ToLocal("第" + CB.getIndex() + "章 " + CB.getName()));
			}

			return ItemView;
		}
	}
}
