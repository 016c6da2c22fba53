/*
 * Logs an exception at error level under one tag, and a null message is logged as the text null.
 */
package com.nd.commplatform.image;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "ImageLoader";

	public static void error(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
