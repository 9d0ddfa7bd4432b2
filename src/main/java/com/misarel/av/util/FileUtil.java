package com.misarel.av.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * The app's private file; FileNotFoundException when it is missing.
	 */
	public static InputStream getDataFile(Context context, String name) throws FileNotFoundException {
		return context.openFileInput(name);
	}

	/**
	 * Writes the app's private file anew from the stream, closing both.
	 */
	public static void copyStream2DataFile(Context context, String name, InputStream in) throws IOException {
		Utility.copyStream(in, context.openFileOutput(name, Context.MODE_PRIVATE));
	}
}
