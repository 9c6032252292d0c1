/*
 * Reports whether any network the ConnectivityManager lists is currently connected.
 */
package com.BelvaTix.Misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SoraNet {
	// IsConnected 判断是否连接网络
	public static final boolean IsConnected(Context mContext) {
		ConnectivityManager CM = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (CM != null) {
			NetworkInfo[] InfoArray = CM.getAllNetworkInfo();

			if (InfoArray != null) {
				// Returns true on the first network in the CONNECTED state, whatever its type.
				for (NetworkInfo Info : InfoArray) {
					if (Info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
