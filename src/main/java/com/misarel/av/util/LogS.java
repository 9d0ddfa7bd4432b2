/*
 * Forwards debug messages to android.util.Log.d under the given tag.
 */
package com.misarel.av.util;

import android.util.Log;

public class LogS {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
