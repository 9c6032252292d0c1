/*
 * Mixed Android and Java helpers: screen and status-bar sizes, date formatting, stream-to-bytes
 * and stream-to-text conversion, MD5 hex strings, numeric checks, toasts, and activity launches
 * with a slide animation. The stream converters are also used by SoraFile's loaders.
 */
package com.BelvaTix.Misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.Cyvenix.BelvaTix.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class SoraMisc {
	// 获取窗口宽度
	public static final int GetScreenWidth(Context mContext) {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	// 获取窗口高度
	public static final int GetScreenHeight(Context mContext) {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	// 获取状态栏高度
	public static final int GetStatusBarHeight(Context mContext) {
		int Height = 0;

		try {
			// Reads the status_bar_height resource id from the platform's internal R$dimen class
			// by reflection, then resolves it to pixels. Any failure returns 0.
			Class<?> mClass = Class.forName("com.android.internal.R$dimen");
			Object mObject = mClass.newInstance();
			Field mField = mClass.getField("status_bar_height");
			Height = mContext.getResources().getDimensionPixelSize(
					Integer.parseInt(mField.get(mObject).toString()));
		} catch (Throwable Error) {
			Error.printStackTrace();
		}
		return Height;
	}

	// 获取格式化时间
	public static final String FormatDate(Date mDate) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(mDate);
	}

	// 将时间字符串转格式化时间字符串
	public static final String FormatDate(String mString, String Format) {
		String Result = "";

		try {
			// Parses mString with the caller's pattern, then writes it back out as yyyy-MM-dd
			// HH:mm:ss. Text that does not match the pattern returns "".
			SimpleDateFormat S2D = new SimpleDateFormat(Format);
			SimpleDateFormat D2S = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date mDate = S2D.parse(mString);
			Result = D2S.format(mDate);
		} catch (Throwable Error) {
			Error.printStackTrace();
		}
		return Result;
	}

	// 将数据流转二进制字节数组
	public static final byte[] IS2Binary(InputStream IS) throws IOException {
		BufferedInputStream BinaryIS = new BufferedInputStream(IS);
		ByteArrayOutputStream ByteArrayOS = new ByteArrayOutputStream();

		int Length = 0;
		byte[] Buffer = new byte[4096];

		while ((Length = BinaryIS.read(Buffer)) != -1) {
			ByteArrayOS.write(Buffer, 0, Length);
		}
		BinaryIS.close();
		ByteArrayOS.flush();
		ByteArrayOS.close();

		return ByteArrayOS.toByteArray();
	}

	// 将数据流转字符串
	public static final String IS2String(InputStream IS) throws IOException {
		StringBuffer SB = new StringBuffer();
		BufferedReader BR = new BufferedReader(new InputStreamReader(IS));

		String Line = null;

		while ((Line = BR.readLine()) != null) {
			SB.append(Line).append("\n");
		}
		IS.close();
		BR.close();

		return SB.toString();
	}

	// 获取 MD5 编码字符串
	public static final String ToMD5(String TargetString) {
		String Result = "";

		// Null or empty input returns "" without hashing.
		if (TargetString == null || TargetString.length() == 0) {
			return Result;
		}

		try {
			StringBuilder SB = new StringBuilder();
			MessageDigest MD5 = MessageDigest.getInstance("MD5");
			MD5.update(TargetString.getBytes());

			// Each of the 16 digest bytes becomes two lowercase hex digits, and the result is then
			// upper-cased, giving 32 uppercase hex characters.
			for (byte b : MD5.digest()) {
				SB.append(String.format("%02x", b));
			}
			Result = SB.toString().toUpperCase();
		} catch (Throwable Error) {
			Error.printStackTrace();
		}
		return Result;
	}

	// 判断字符串是否数字
	public static final boolean IsNumber(String Target) {
		// Accepts an optional leading minus, digits, and an optional fraction with digits on both
		// sides of the dot. "-3.5" matches, but "+1", ".5" and "1." do not.
		return Pattern.compile("^(-)?\\d+(\\.\\d+)?$").matcher(Target)
				.matches();
	}

	// 启动提示
	public static final void StartToast(Context mContext, String Message) {
		Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
	}

	// 启动窗口
	public static final void StartActivity(Activity Active, Intent mIntent) {
		// overridePendingTransition has to follow startActivity so the slide animation applies to
		// this launch.
		Active.startActivity(mIntent);
		Active.overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left);
	}

	// 启动窗口
	public static final void StartActivity(Activity Active, Class<?> Target) {
		Active.startActivity(new Intent(Active, Target));
		Active.overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left);
	}

	// 启动窗口
	public static final void StartActivity(Activity Active, Class<?> Target,
			Bundle mBundle) {
		Active.startActivity(new Intent(Active, Target).putExtras(mBundle));
		Active.overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left);
	}
}
