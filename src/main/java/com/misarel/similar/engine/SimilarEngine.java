/*
 * Builds fingerprints of installed apps and tests them against sets of known cheating-app hashes.
 * initShashCmd must run first: it creates the shared static list mlistAppInfo and the native Jni
 * helper. queryAppInfo then refills that list, adding one AppInfo per app other than the caller.
 * Each AppInfo comes from getAppInfo, which combines an icon hash computed through Jni with
 * normalized manifest entry names. isSimilar reports a match when the icon hash lies within
 * Hamming distance 6 of any known hash.
 */
package com.misarel.similar.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.misarel.av.util.LogS;
import com.misarel.av.util.ReadIcon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class SimilarEngine {
	/**
	 * Null until initShashCmd; queryAppInfo does nothing while it is null.
	 */
	public static List<AppInfo> mlistAppInfo = null;
	private static String privateDir = "";
	/**
	 * Entries matching this are replaced by the package name with its dots removed.
	 */
	private static Pattern patternSpecialDateRes = Pattern
			.compile("assets/bin/Data/[a-z0-9]{32}");
	/**
	 * Manifest lines containing any of these substrings are skipped entirely.
	 */
	private static Pattern patternPublicRes = Pattern
			.compile("abs__|skynet|wy_|nd_|nd3_|umeng_");
	/**
	 * Together with the next pattern this strips extensions: "btn.9.png" loses ".png" to become
	 * "btn.9", then loses ".9" to become "btn".
	 */
	private static Pattern patternSpecialEnd1 = Pattern.compile("\\.[a-z0-9]{3}$");
	private static Pattern patternSpecialEnd2 = Pattern.compile("\\.9$");
	private static Pattern patternDot = Pattern.compile("\\.");
	private static Jni mJni = null;

	/**
	 * 转为二进制
	 * 
	 * @param b
	 * @return
	 */
	private static BitSet fromBigInteger(BigInteger b) {
		// The bits are taken from toByteArray's big-endian two's-complement bytes, most
		// significant bit first; e.g. 5 gives byte 0x05, so indices 5 and 7 are set and
		// cardinality is 2.
		byte[] bytes = b.toByteArray();
		BitSet bits = new BitSet(bytes.length * 8);
		int index = 0;
		int position = 0;

		for (int i = 0; i < bytes.length; i++) {
			for (int j = 7; j >= 0; j--) {
				position = (bytes[i] & (1 << j)) >> j;
				bits.set(index, position == 1);
				index++;
			}
		}
		return bits;
	}

	/**
	 * 获取应用信息
	 * 
	 * @param context
	 *            应用上下文
	 * @param ai
	 *            应用ApplicationInfo信息
	 * @param pm
	 *            应用PackageManager对象
	 */
	public static AppInfo getAppInfo(Context context, ApplicationInfo ai,
			PackageManager pm) {
		AppInfo appInfo = new AppInfo();
		appInfo.setAppLabel(ai.loadLabel(pm).toString());
		appInfo.setPkgName(ai.packageName);
		appInfo.setApkFile(ai.sourceDir);
		try {
			// A failure here, including mJni being null, leaves the pHash unset while manifest
			// names are still collected.
			try {// 获取phash
				String appPath = context.getFilesDir().getAbsolutePath();
				String mIconPath = appPath + "/" + "imagetmp";
				LogS.d("MyTag", "APK Name = " + appInfo.getAppLabel()
						+ ", APK Path = " + ai.sourceDir);
				if (ReadIcon.getIconFromApk2Path2(ai.sourceDir, mIconPath,
						appPath)) {
					String strPhash = mJni.Getphash(mIconPath);
					// Getphash's string is parsed as hexadecimal.
					BigInteger bigIntergerPHash = new BigInteger(strPhash, 16);
					appInfo.setPHashRes(bigIntergerPHash);
					LogS.d("MyTag", appInfo.getAppLabel() + ", phash = "
							+ bigIntergerPHash);
					File fileTmp = new File(mIconPath);
					if (fileTmp.isFile() && fileTmp.exists()) {
						fileTmp.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuffer textBuffer = new StringBuffer();
			JarFile jf = new JarFile(ai.sourceDir);
			try {
				InputStream ins = jf.getInputStream(jf
						.getJarEntry("META-INF/MANIFEST.MF"));
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						ins));
				String line = "";
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Name: ")
							&& !patternPublicRes.matcher(line).find()) {
						line = line.replaceFirst("Name: ", "");
						String name = "";
						if (patternSpecialDateRes.matcher(line).find()) {
							name = patternDot.matcher(appInfo.getPkgName())
									.replaceAll("");
						} else {
							// E.g. "res/drawable/Icon.PNG" becomes "icon.png", then "icon".
							String name_lowercase = line.toLowerCase();
							String[] tempName = name_lowercase.split("/");
							name = tempName[tempName.length - 1];
							name = patternSpecialEnd1.matcher(name).replaceAll("");
							name = patternSpecialEnd2.matcher(name).replaceAll("");
							name = patternDot.matcher(name).replaceAll("");
						}
						textBuffer.append(name + "\n");
					}
				}
				ins.close();
			} finally {
				// Closes the jar even when reading throws.
				jf.close();
			}
			privateDir = context.getFilesDir().getAbsolutePath();
			String resFullPath = privateDir + "/"
					+ System.currentTimeMillis() + ".resname";
			FileOutputStream resFile = new FileOutputStream(resFullPath);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					resFile));
			out.write(textBuffer.toString());
			out.flush();
			resFile.close();
			File fileRes = new File(resFullPath);
			if (fileRes.isFile() && fileRes.exists()) {
				fileRes.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here yields null, which queryAppInfo logs and skips.
			appInfo = null;
		}
		return appInfo;
	}

	/**
	 * 将simhash值转为10进制
	 * 
	 * @param simHash
	 * @return
	 */
	private static int[] getSimHashIntArray(String simHash) {
		int[] strInt = new int[64];
		// Expects a bracketed list such as "[1, 2]"; more than 64 values overflow the array.
		simHash = simHash.substring(1, simHash.length() - 1);
		String[] strIntList = simHash.split(", ");
		for (int i = 0; i < strIntList.length; i++) {
			strInt[i] = Integer.parseInt(strIntList[i]);
		}
		return strInt;
	}

	/**
	 * 汉明距离计算
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private static int hammingDistance(BigInteger x, BigInteger y) {
		// 100 is returned when either hash is null; that exceeds isSimilar's threshold of 6, so a
		// missing hash never matches.
		int dis = 100;
		if (x != null && y != null) {
			BigInteger xor = x.xor(y);
			dis = fromBigInteger(xor).cardinality();
		}
		return dis;
	}

	/**
	 * 初始化相关变量
	 * 
	 * @param appContext
	 *            应用程序上下文
	 */
	public static void initShashCmd(Context appContext) {
		// Every call replaces the list with a new empty one, but Jni is created only once.
		mlistAppInfo = new ArrayList<AppInfo>();
		privateDir = appContext.getFilesDir().getAbsolutePath();
		if (mJni == null)
			mJni = new Jni();
	}

	/**
	 * 比较相似度
	 * 
	 * @param appTarget
	 * @param cheatSimHashRes
	 * @param cheatPHashRes
	 * @return
	 */
	public static boolean isSimilar(AppInfo appTarget,
			Set<String> cheatSimHashRes, Set<String> cheatPHashRes) {
		boolean bResult = false;
		float minSHashDis = 0.0f;
		int minPHashDis = 100;
		Iterator<String> it = cheatSimHashRes.iterator();
		while (it.hasNext()) {
			try {
				String simHash = it.next();
				if (minSHashDis > 0.85f) {
					LogS.d("MyTag", "Hamming cheatSimHashRes = "
							+ simHash);
					LogS.d("MyTag", "Hamming SHash distance: "
							+ appTarget.getAppLabel() + ", " + minSHashDis);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		it = cheatPHashRes.iterator();
		while (it.hasNext()) {
			try {
				// Known hashes are parsed as decimal, unlike the hexadecimal parse in getAppInfo;
				// unparsable entries throw and are skipped.
				BigInteger y = new BigInteger(it.next());
				int disPhash = hammingDistance(appTarget.getPHashRes(), y);
				if (minPHashDis > disPhash) minPHashDis = disPhash;
				// E.g. a target differing from a known hash in 4 bits matches; 7 or more bits does
				// not.
				if (disPhash <= 6) {
					LogS.d("MyTag", "Hamming PHash minDistance: "
							+ appTarget.getAppLabel() + ", " + minPHashDis);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogS.d("MyTag", appTarget.getAppLabel() + ", Min SHash = " + minSHashDis + ", PHash = " + minPHashDis);
		return bResult;
	}

	/**
	 * 查询应用信息
	 * 
	 * @param applicationInfos
	 *            应用ApplicationInfo信息集合
	 */
	public static void queryAppInfo(Context appContext,
			List<ApplicationInfo> applicationInfos) {
		PackageManager pm = appContext.getPackageManager();
		if (mlistAppInfo != null) {
			mlistAppInfo.clear();
			for (ApplicationInfo app : applicationInfos) {
				// The calling app itself is excluded.
				if (!app.packageName.equals(appContext.getPackageName())) {
					AppInfo appInfo = getAppInfo(appContext, app, pm);
					if (appInfo != null) {
						mlistAppInfo.add(appInfo);
					} else {
						LogS.d("MyTag", "getAppInfo get NULL !!!");
					}
				}
			}
		}
	}
}
