/*
 * Unit helpers: dp and px conversion from the display density, plus size constants and formatting
 * of a byte count to one decimal place.
 */
package com.BelvaTix.Misc;

import android.content.Context;

import java.text.DecimalFormat;

public class SoraUnit {
	// 字节
	public static final int B = 1;
	// 千字
	public static final int K = 1024;
	// 百万字
	public static final int M = K * K;
	// 十亿字
	public static final int G = K * K * K;
	// 小数位为一位
	public static final DecimalFormat DF = new DecimalFormat("0.0");

	// 将 dp -> px
	public static final int ToPX(Context mContext, float DP) {
		float Scale = mContext.getResources().getDisplayMetrics().density;
		// With a density of 2.0, 10 dp becomes 20 px. ToDP reverses this, and both round to the
		// nearest integer.
		return Math.round(Scale * DP);
	}

	// 将 px -> dp
	public static final int ToDP(Context mContext, float PX) {
		float Scale = mContext.getResources().getDisplayMetrics().density;
		return Math.round(PX / Scale);
	}

	// 格式化字节大小
	public static final String FormatSize(int Size) {
		String FormatSize = "";

		// The tests use strict greater-than, so 1024 prints as "1024.0B", while 1536 prints as
		// "1.5KB". A negative size falls through every branch and returns "".
		if (Size > G) {
			FormatSize = DF.format((float) Size / G) + "GB";
		} else if (Size > M) {
			FormatSize = DF.format((float) Size / M) + "MB";
		} else if (Size > K) {
			FormatSize = DF.format((float) Size / K) + "KB";
		} else if (Size >= 0) {
			FormatSize = DF.format((float) Size / B) + "B";
		}
		return FormatSize;
	}
}
