/*
 * Stand-in for Umeng's feedback service, which is not served: there is no feedback service here,
 * so syncing does nothing and opening the feedback screen only says so.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent
{
	private Context mContext;

	public FeedbackAgent(Context mContext)
	{
		this.mContext = mContext;
	}

	public void sync()
	{
	}

	public void startFeedbackActivity()
	{
		Toast.makeText(mContext, "反馈服务不可用", Toast.LENGTH_SHORT).show();
	}
}
