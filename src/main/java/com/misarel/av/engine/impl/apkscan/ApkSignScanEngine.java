package com.misarel.av.engine.impl.apkscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.av.util.MD5;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Matches an app's signing certificates against the virus library main.svd, a properties text
 * of "MD5 of the certificate=virus name" lines. No library file means an empty library.
 */
public class ApkSignScanEngine {

	private static ApkSignScanEngine instance;

	public static synchronized ApkSignScanEngine getInstance(Context context) {
		if (instance == null) {
			instance = new ApkSignScanEngine();
		}
		return instance;
	}

	/**
	 * Returns 1 and sets the item's virus name when a certificate is in the library, else 0.
	 */
	public int executeScan(Context context, ScanItem item) {
		Properties library = new Properties();
		try (InputStream in = FileUtil.getDataFile(context, "main.svd")) {
			library.load(in);
		} catch (FileNotFoundException e) {
			return 0;
		} catch (IOException e) {
			LogS.d("ApkSignScanEngine", "Read main.svd error." + e.getMessage());
			return 0;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(item.getPkgName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures != null) {
				for (Signature signature : info.signatures) {
					String virusName = library.getProperty(MD5.getMD5(signature.toByteArray()));
					if (virusName != null) {
						item.setVirusName(virusName);
						return 1;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogS.d("ApkSignScanEngine", "Not installed: " + item.getPkgName());
		}
		return 0;
	}
}
