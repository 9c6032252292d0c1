/*
 * Centred layout holding one card-backed image, loaded from the workspace Image folder, where the
 * file is named by the MD5 of the page's first content entry.
 */
package com.GarriDor.View;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Bean.PageBean;
import com.GarriDor.Misc.MyFile;
import com.BelvaTix.Image.SoraImage;
import com.BelvaTix.Misc.SoraMisc;
import com.BelvaTix.Misc.SoraUnit;

import java.io.File;

public class IllustrationView extends LinearLayout {
	public IllustrationView(Context mContext, PageBean PB) {
		super(mContext);

		CreateIV(PB);
		setGravity(Gravity.CENTER);
	}

	private void CreateIV(PageBean PB) {
		ImageView IV = new ImageView(getContext());

		// The page must have at least one content entry, or get(0) throws.
		String MD5 = SoraMisc.ToMD5(PB.getContent().get(0));
		File ImageFile = new File(MyFile.WorkSpace + "/Image/" + MD5);
		int Margin = SoraUnit.ToPX(getContext(), 4);

		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LP.setMargins(Margin, Margin, Margin, Margin);
		addView(IV, LP);
		// Adjusting view bounds keeps the image's aspect ratio within its wrap-content size and
		// margins.
		IV.setAdjustViewBounds(true);
		IV.setBackgroundResource(R.drawable.white_card);
		SoraImage.with(getContext()).load(ImageFile).into(IV);
	}
}
