/*
 * Shows a grid of index cells, the letters A to Z and one extra cell, and opens the book list
 * filtered by the chosen cell. A rightward fling on the grid toggles the main activity's drawer,
 * the same as in the favourites list.
 */
package com.GarriDor.Fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.BookActivity;
import com.GarriDor.Activity.MainActivity;
import com.BelvaTix.Application.SoraFragment;
import com.BelvaTix.Convertor.SoraConvertor;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraUnit;

public class IndexFragment extends SoraFragment
{
	@SoraView(ID = R.id.IndexGV, OnItemClick = "OnIndexGVItemClick")
	private GridView IndexGV = null;

	@Override
	public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup mViewGroup, Bundle savedInstanceState)
	{
		return mLayoutInflater.inflate(R.layout.fragment_index, mViewGroup, false);
	}

	@Override
	protected void onCreatedFinish()
	{
		MyOnGestureListener Listener = new MyOnGestureListener();
		GestureDetector Gesture = new GestureDetector(getContext(), Listener);

		IndexGV.setAdapter(new IndexAdapter());

		IndexGV.setOnTouchListener(new MyOnTouchListener(Gesture));
	}

	public void OnIndexGVItemClick(AdapterView<?> AV, View ItemView, int Position, long RowID)
	{
		// The text read here is what getView set after ToLocal, not the raw TextArray entry.
		String Text = (String) ((TextView) ItemView).getText();

		Bundle mBundle = new Bundle();
		mBundle.putString("Key", "Index");
		// Each run of characters outside the class becomes "-1": "A" passes unchanged, while a
		// label made only of characters outside the class collapses to "-1".
		mBundle.putString("Value", Text.replaceAll("[^(A-z)]+", "-1"));

		SoraMisc.StartActivity(getActivity(), BookActivity.class, mBundle);
	}

	private class IndexAdapter extends BaseAdapter
	{
		private LayoutInflater Inflater = LayoutInflater.from(getContext());

		private SoraConvertor Instance = SoraConvertor.GetInstance(getContext());

		/**
		 * Twenty-seven cells: twenty-six letters, then a catch-all label as the last cell.
		 */
		private final String[] TextArray = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
		        "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "其他" };

		@Override
		public int getCount()
		{
			return TextArray.length;
		}

		@Override
		public Object getItem(int Position)
		{
			return TextArray[Position];
		}

		@Override
		public long getItemId(int Position)
		{
			return Position;
		}

		@Override
		public View getView(int Position, View ItemView, ViewGroup ParentView)
		{
			String Text = TextArray[Position];

			// A recycled cell is reused and only its text is replaced.
			if (ItemView == null)
			{
				ItemView = Inflater.inflate(R.layout.index_item, ParentView, false);
			}
			((TextView) ItemView).setText(Instance.ToLocal(Text));

			return ItemView;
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
			// Passing events through the detector lets a fling be caught, while the grid still
			// gets the events the detector leaves unconsumed.
			return Gesture.onTouchEvent(Event);
		}
	}

	private class MyOnGestureListener implements GestureDetector.OnGestureListener
	{
		/**
		 * Horizontal and vertical fling thresholds of 96 and 48, converted to pixels once per
		 * listener.
		 */
		private final int xPX = SoraUnit.ToPX(getContext(), 96);

		private final int yPX = SoraUnit.ToPX(getContext(), 48);

		@Override
		public boolean onDown(MotionEvent e)
		{
			// False on down keeps the grid scrolling and taking item clicks.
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

			// A fling toggles the drawer only when it travels right more than xPX and drifts
			// vertically less than yPX; anything else stays unconsumed.
			if ((Current.getX() - Start.getX()) > xPX && Math.abs(Current.getY() - Start.getY()) < yPX)
			{
				((MainActivity) getActivity()).StartSwitchDrawer();
				IsConsumed = true;
			}

			return IsConsumed;
		}
	}
}
