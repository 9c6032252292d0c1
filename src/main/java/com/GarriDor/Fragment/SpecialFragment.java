/*
 * Shows a list of five fixed banner images and opens BookActivity for the tapped one, passing that
 * item's ID under the key "Special". Each row image comes from an asset path and is loaded through
 * SoraImage. After the list first lays out, the rows already attached are resized to a fixed
 * 960:300 aspect ratio. A GestureDetector watches touches on the list: a mostly horizontal
 * rightward fling calls MainActivity.StartSwitchDrawer. Other touches pass through to the list as
 * usual.
 */
package com.GarriDor.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Activity.BookActivity;
import com.GarriDor.Activity.MainActivity;
import com.BelvaTix.Application.SoraFragment;
import com.BelvaTix.Image.SoraImage;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraUnit;

public class SpecialFragment extends SoraFragment {
    /**
     * The annotation binds this field to the view R.id.SpecialLV and names OnSpecialLVItemClick as
     * its item-click handler by method name, so renaming that method breaks the link.
     */
    @SoraFragment.SoraView(ID = R.id.SpecialLV, OnItemClick = "OnSpecialLVItemClick")
    private ListView SpecialLV;

    @Override
    public View onCreateView(LayoutInflater Inflater, ViewGroup mViewGroup, Bundle savedInstanceState) {
        return Inflater.inflate(R.layout.fragment_special, mViewGroup, false);
    }

    @Override
    protected void onCreatedFinish() {
        // The listener is built here, while the fragment has a context, because its pixel
        // thresholds are fixed when it is constructed.
        MyOnGestureListener Listener = new MyOnGestureListener();
        final GestureDetector Gesture = new GestureDetector(getContext(), Listener);

        // Posting defers the resize until after the list's layout pass, so child rows and their
        // widths exist by then; if no rows are attached, nothing is resized.
        SpecialLV.post(new Runnable() {
            @Override
            public void run() {
                if (SpecialLV.getChildCount() > 0) {
                    double Width = SpecialLV.getChildAt(0).getWidth();
                    // Keeps a 960:300 ratio; for example, a 1080 px wide row gets 1080 / 960 * 300
                    // = 337.5, which the int cast truncates to 337 px.
                    double Height = Width / 960 * 300;

                    for (int i = 0; i < SpecialLV.getChildCount(); i++) {
                        SpecialLV.getChildAt(i).setLayoutParams(
                                new AbsListView.LayoutParams((int) Width, (int) Height));
                    }
                }
            }
        });

        SpecialLV.setAdapter(new SpecialLVAdapter());
        // The touch listener returns what the detector returns, and onDown is false, so the
        // ListView still receives each gesture and its scrolling and item clicks keep working.
        SpecialLV.setOnTouchListener(new MyOnTouchListener(Gesture));
    }

    public void OnSpecialLVItemClick(AdapterView<?> Parent, View ItemView, int Position, long Id) {
        // getItem returns the boxed entry of IDArray, not the row position; for example, position
        // 1 yields ID 3.
        int ID = (Integer) Parent.getAdapter().getItem(Position);

        // Only a positive ID starts BookActivity, with Value holding the ID as a string, such as
        // "3".
        if (ID > 0) {
            Bundle mBundle = new Bundle();
            mBundle.putString("Key", "Special");
            mBundle.putString("Value", String.valueOf(ID));
            SoraMisc.StartActivity(getActivity(), BookActivity.class, mBundle);
        }
    }

    private class MyOnGestureListener implements GestureDetector.OnGestureListener {
        /**
         * Thresholds of 96 dp and 48 dp are converted to pixels for the current screen density.
         */
        private final int xPX = SoraUnit.ToPX(getContext(), 96);
        private final int yPX = SoraUnit.ToPX(getContext(), 48);

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unclaimed, so the ListView handles it
            // normally.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent Event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent Start, MotionEvent Current, float VelocityX, float VelocityY) {
            boolean IsConsumed = false;

            // Fires only for a rightward drag of more than 96 dp that drifts less than 48 dp
            // vertically; a leftward or steep fling returns false and is ignored.
            if ((Current.getX() - Start.getX()) > xPX && Math.abs(Current.getY() - Start.getY()) < yPX) {
                ((MainActivity) getActivity()).StartSwitchDrawer();
                IsConsumed = true;
            }

            return IsConsumed;
        }
    }

    private class MyOnTouchListener implements View.OnTouchListener {
        private GestureDetector Gesture;

        public MyOnTouchListener(GestureDetector Gesture) {
            this.Gesture = Gesture;
        }

        @Override
        public boolean onTouch(View v, MotionEvent Event) {
            // The detector's result doubles as the consumed flag, so only a drawer-opening fling
            // is reported as handled.
            return Gesture.onTouchEvent(Event);
        }
    }

    private class SpecialLVAdapter extends BaseAdapter {
        private LayoutInflater Inflater;
        /**
         * IDArray and PathArray run in parallel: entry i of each belongs to row i, so both must
         * keep the same length and order.
         */
        private int[] IDArray;
        private String[] PathArray;

        public SpecialLVAdapter() {
            Inflater = LayoutInflater.from(getContext());

            IDArray = new int[]{1, 3, 2, 5, 4};

            PathArray = new String[]{
                    "file:///android_asset/drawable/special_xinfan.jpg",
                    "file:///android_asset/drawable/special_gengxin.jpg",
                    "file:///android_asset/drawable/special_liulan.jpg",
                    "file:///android_asset/drawable/special_tuijian.jpg",
                    "file:///android_asset/drawable/special_donghua.jpg"
            };
        }

        @Override
        public int getCount() {
            // The row count comes from PathArray, so getItem stays in range only while IDArray has
            // at least as many entries.
            return PathArray.length;
        }

        @Override
        public Object getItem(int Position) {
            return IDArray[Position];
        }

        @Override
        public long getItemId(int Position) {
            return Position;
        }

        @Override
        public View getView(int Position, View ItemView, ViewGroup Parent) {
            String Path = PathArray[Position];

            // A recycled row is reused as-is; only a new row is inflated, and the cast below
            // requires special_item's root to be an ImageView.
            if (ItemView == null) ItemView = Inflater.inflate(R.layout.special_item, Parent, false);

            // The image is reloaded on every bind, so a recycled row shows the image for its new
            // position.
            SoraImage.with(getContext()).
                    load(Uri.parse(Path)).into((ImageView) ItemView);

            return ItemView;
        }
    }
}
