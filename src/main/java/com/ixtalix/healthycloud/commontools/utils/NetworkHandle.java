/*
 * Reports whether the device currently has a connected active network.
 */
package com.ixtalix.healthycloud.commontools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtalix.healthycloud.commontools.App;

/**
 * 网络状态
 */
public class NetworkHandle {

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
