/*
 * Shows the stored favourite books as a list and opens a book's volumes when a row is tapped. Each
 * resume reloads all rows from FavouriteDB and hands them to a background worker to sort; the
 * worker's result becomes a new BookAdapter. A touch listener feeds the list's touches to a
 * gesture detector so that a rightward fling toggles the main activity's drawer.
 */
package com.GarriDor.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.MainActivity;
import com.GarriDor.Activity.VolumeActivity;
import com.GarriDor.Bean.BookBean;
import com.GarriDor.Controller.BGWorker;
import com.GarriDor.DataBase.FavouriteDB;
import com.BelvaTix.Application.SoraFragment;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Image.SoraImage;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraUnit;

import java.util.List;

public class FavoriteFragment extends SoraFragment
{
	@SoraView(ID = R.id.FavouriteLV, OnItemClick = "OnFavouriteLVItemClick")
	private ListView FavouriteLV = null;

	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup mViewGroup, Bundle savedInstanceState)
	{
		return Inflater.inflate(R.layout.fragment_favorite, mViewGroup, false);
	}

	@Override
	protected void onCreatedFinish()
	{
		MyOnGestureListener Listener = new MyOnGestureListener();
		GestureDetector Gesture = new GestureDetector(getContext(), Listener);

		FavouriteLV.setOnTouchListener(new MyOnTouchListener(Gesture));
	}

	@Override
	public void onResume()
	{
		// Reloads before the base resume so the list shows any table changes made while the
		// fragment was hidden.
		SetFavouriteLV();

		super.onResume();
	}

	public void OnFavouriteLVItemClick(AdapterView<?> AV, View ItemView, int Position, long RowID)
	{
		BookBean BB = (BookBean) AV.getAdapter().getItem(Position);

		Bundle mBundle = new Bundle();
		// The tapped bean travels whole under the "BookBean" key to the next activity.
		mBundle.putSerializable("BookBean", BB);

		SoraMisc.StartActivity(getActivity(), VolumeActivity.class, mBundle);
	}

	private void SetFavouriteLV()
	{
		List<BookBean> BBArray = FavouriteDB.GetInstance(getContext()).Select("", null);

		// With no favourites the adapter is cleared at once, since there is nothing for the worker
		// to sort.
		if (BBArray.size() == 0)
		{
			FavouriteLV.setAdapter(null);
		}
		else
		{
			BGWorker.GetInstance(getContext()).StartSortFavourite(BBArray, new MyWorkerListener());
		}
	}

	public class BookAdapter extends BaseAdapter
	{
		private LayoutInflater Inflater = LayoutInflater.from(getContext());

		private SoraConvertor Instance = SoraConvertor.GetInstance(getContext());

		private List<BookBean> BBArray = null;

		public BookAdapter(List<BookBean> BBArray)
		{
			this.BBArray = BBArray;
		}

		@Override
		public int getCount()
		{
			return BBArray.size();
		}

		@Override
		public Object getItem(int Position)
		{
			return BBArray.get(Position);
		}

		@Override
		public long getItemId(int Position)
		{
			return Position;
		}

		@Override
		public View getView(int Position, View ItemView, ViewGroup Parent)
		{
			// The holder keeps the row's child views on the tag, so a recycled row skips the
			// findViewById lookups.
			Holder mHolder;
			if (ItemView == null)
			{
				ItemView = Inflater.inflate(R.layout.book_item, Parent, false);

				mHolder = new Holder();

				mHolder.IV = (ImageView) ItemView.findViewById(R.id.IV);
				mHolder.NameTV = (TextView) ItemView.findViewById(R.id.NameTV);
				mHolder.PressTV = (TextView) ItemView.findViewById(R.id.PressTV);
				mHolder.BookIDTV = (TextView) ItemView.findViewById(R.id.BookIDTV);
				mHolder.AuthorTV = (TextView) ItemView.findViewById(R.id.AuthorTV);

				ItemView.setTag(mHolder);
			}
			else
			{
				mHolder = (Holder) ItemView.getTag();
			}

			try
			{
				BookBean BB = BBArray.get(Position);

				mHolder.NameTV.setText(Instance.ToLocal(BB.getName()));
				// Each label gets a fixed prefix and then passes through ToLocal, as the name
				// does.
				mHolder.PressTV.setText(Instance.ToLocal("文库：" + BB.getPress()));
				mHolder.AuthorTV.setText(Instance.ToLocal("作者：" + BB.getAuthor()));
				mHolder.BookIDTV.setText(Instance.ToLocal("编号：" + BB.getBookID()));

				SoraImage.with(getContext()).load(Uri.parse(BB.getImageUrl())).placeholder(R.drawable.image_loading)
				        .error(R.drawable.image_failed).into(mHolder.IV);
			}
			catch (Throwable Error)
			{
				// A failure while filling a row is only printed, and the row is still returned as
				// it stands.
				Error.printStackTrace();
			}

			return ItemView;
		}

		private class Holder
		{
			public ImageView IV;
			public TextView NameTV;
			public TextView PressTV;
			public TextView BookIDTV;
			public TextView AuthorTV;
		}
	}

	private class MyOnTouchListener implements View.OnTouchListener
	{
		private GestureDetector Gesture = null;

		public MyOnTouchListener(GestureDetector Gesture)
		{
			this.Gesture = Gesture;
		}

		@Override
		public boolean onTouch(View v, MotionEvent Event)
		{
			// The detector's result decides whether the list still handles the event itself.
			return Gesture.onTouchEvent(Event);
		}
	}

	private class MyOnGestureListener implements GestureDetector.OnGestureListener
	{
		/**
		 * Thresholds of 96 and 48 converted to pixels for this screen, worked out once when the
		 * listener is built.
		 */
		private final int xPX = SoraUnit.ToPX(getContext(), 96);

		private final int yPX = SoraUnit.ToPX(getContext(), 48);

		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning false here lets the list keep the touch, so scrolling and item taps still
			// work.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			return;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent Event)
		{
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			return;
		}

		@Override
		public boolean onFling(MotionEvent Start, MotionEvent Current, float VelocityX, float VelocityY)
		{
			boolean IsConsumed = false;

			// Example: a fling moving 120 right and 20 vertically in these units passes both
			// thresholds and toggles the drawer; a leftward fling gives a negative difference and
			// is ignored.
			if ((Current.getX() - Start.getX()) > xPX && Math.abs(Current.getY() - Start.getY()) < yPX)
			{
				((MainActivity) getActivity()).StartSwitchDrawer();
				IsConsumed = true;
			}

			return IsConsumed;
		}

	}

	private class MyWorkerListener implements BGWorker.WorkerListener
	{
		@Override
		public void OnUpdated(int[] Progress)
		{
		}

		@Override
		public void OnSuccess(Object Result)
		{
			// Result is taken to be the sorted List of BookBean; the list shows it in that order.
			FavouriteLV.setAdapter(new BookAdapter((List<BookBean>) Result));
		}

		@Override
		public void OnFailure(String Message)
		{
		}
	}
}
