/*
 * Builds the view for one reading page from its arguments. A "Text" page becomes ContentSView when
 * the "SoftMode" flag is set and ContentHView otherwise; any other page type becomes
 * IllustrationView. A missing "SoftMode" reads as false.
 */
package com.GarriDor.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.GarriDor.Bean.PageBean;
import com.GarriDor.View.ContentHView;
import com.GarriDor.View.ContentSView;
import com.GarriDor.View.IllustrationView;
import com.BelvaTix.Application.SoraFragment;

public class PageFragment extends SoraFragment
{
	@Override
	public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup mViewGroup, Bundle savedInstanceState)
	{
		View mView = null;

		boolean SoftMode = getArguments().getBoolean("SoftMode");
		PageBean PB = (PageBean) getArguments().getSerializable("PageBean");

		if (PB.getType().equals("Text"))
		{
			if (SoftMode)
			{
				mView = new ContentSView(getContext(), PB);
			}
			else
			{
				mView = new ContentHView(getContext(), PB);
			}
		}
		else
		{
			mView = new IllustrationView(getContext(), PB);
		}

		return mView;
	}
}
