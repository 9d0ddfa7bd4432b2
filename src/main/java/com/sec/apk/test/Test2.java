/*
 * Ad-hoc drivers for the APK hashing code with fixed or empty paths. doIt collects APKs from a
 * directory tree, hashes each, groups those whose cosine similarity exceeds 0.85 and writes the
 * groups, every pairwise distance and every raw hash to a text file; main hashes one fixed file,
 * testIt compares two hashes and prints icon paths, and printAssetHashes hashes each object in a
 * Unity asset inside a zip. Nothing here keeps state between calls.
 */
package com.sec.apk.test;

import com.sec.apk.reshash.ApkHash;
import com.sec.apk.reshash.Distance;
import com.sec.util.common.IconPath;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

public class Test2 {
	/**
	 * Each ungrouped key in HashMap order heads a group and absorbs later ungrouped keys above the
	 * 0.85 threshold, so grouping is greedy and order-dependent; any exception ends the run after
	 * printing its stack trace.
	 */
	public static  void doIt() {
		System.out.println("start!");
		// apk对应多个信息
		File resultFile = new File("/Users/sampleuser/Downloads/ApkHashResult.txt");
		Map<String, int[]> apk2Hash = new HashMap<String, int[]>();
		try {
			List<File> apkFiles = getAllApkFile("");
			if (apkFiles.size() > 0) {
				for (int m = 0; m < apkFiles.size(); m++) {
					File file = apkFiles.get(m);
					int[] simhash_res_new = ApkHash.calApkHash(file.getAbsolutePath());
					apk2Hash.put(file.getName(), simhash_res_new);
				}
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(resultFile));
			Object[] keys = apk2Hash.keySet().toArray();
			List<String> distanceList = new ArrayList<String>();
			Set<Object> duplicateFileSet = new HashSet<Object>();
			// The final key is never a group head; it appears only as a member or in the distance
			// list.
			for (int i = 0; i < keys.length - 1; i++) {
				if (duplicateFileSet.contains(keys[i])) {
					continue;
				}
				writer.write("");
				writer.write(keys[i].toString() + "\n");
				for (int j = i + 1; j < keys.length; j++) {
					if (duplicateFileSet.contains(keys[j])) {
						continue;
					}
					float distance = Distance.cosine(apk2Hash.get(keys[i]), apk2Hash.get(keys[j]));
					String distanceMsg = keys[i] + "\t" + keys[j] + "\t\t\t" + distance;
					distanceList.add(distanceMsg);
					if (distance > 0.85) {
						writer.write(keys[j].toString() + "\n");
						duplicateFileSet.add(keys[j]);
					}
				}
				distanceList.add("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			}
			writer.write("");
			for (String distanceMsg : distanceList) {
				writer.write(distanceMsg + "\n");
			}
			writer.write("");
			Set<String> apkFilNameSet = apk2Hash.keySet();
			for (String apkFileName : apkFilNameSet) {
				int[] simhash_res_new = apk2Hash.get(apkFileName);
				writer.write(apkFileName + "\t\t" + Arrays.toString(simhash_res_new) + "\n");
			}
			writer.close();
			System.out.println("finish!");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Depth-first walk kept on an explicit stack; any file whose name contains ".apk" anywhere is
	 * returned.
	 */
	private static List<File> getAllApkFile(String dirPath) {
		File file = new File(dirPath);
		Stack<File> folderStack = new Stack<File>();
		List<File> needFileList = new ArrayList<File>();
		for (File apkFile : file.listFiles()) {
			if (apkFile.isDirectory()) {
				folderStack.push(apkFile);
			} else {
				if (!apkFile.getName().contains(".apk")) {
					continue;
				}
				needFileList.add(apkFile);
			}
		}
		while (!folderStack.isEmpty()) {
			File folder = folderStack.pop();
			for (File apkFile : folder.listFiles()) {
				if (apkFile.isDirectory()) {
					folderStack.push(apkFile);
				} else {
					if (!apkFile.getName().contains(".apk")) {
						continue;
					}
					needFileList.add(apkFile);
				}
			}
		}
		return needFileList;
	}

	public static void main(String[] args)
			throws ParserConfigurationException, IOException { 
		// Resolved against the working directory, since the name has no folder part.
		int[] hash = ApkHash.calApkHash("pkgname_test.apk");
		System.out.println(Arrays.toString(hash));
	}

	/**
	 * Errors from either hash or the icon lookup are printed and stop the comparison.
	 */
	public static void testIt() throws UnsupportedEncodingException {
		try {
			int[] hash1 = ApkHash.calApkHash("");
			System.out.println(IconPath.getIconPath(""));
			System.out.println("#################### apk1 "+Arrays.toString(hash1));
			int[] hash2 = ApkHash.calApkHash("");
			System.out.println(IconPath.getIconPath(""));
			System.out.println("#################### apk2 "+Arrays.toString(hash2));
			System.out.println(Distance.cosine(hash1, hash2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void printAssetHashes() throws  IOException, ParserConfigurationException {
		ZipFile zipFile = new ZipFile("");
		AssetFile assetFile = new AssetFile(zipFile, zipFile.getEntry(""));
		assetFile.load();
		List<ObjectPath> paths = assetFile.getPaths();
		InputStream input = assetFile.getInputStream();
		// Zero-length objects are skipped before any bytes are read, and each hash reads onward
		// from the shared stream's current position.
		for (ObjectPath path : paths) {
			if (path.getLength() == 0)
				continue;
			System.out.println(path.getLength());
			BitSet assetBitSet = Md5Hash.hash128(input, path.getLength());
			System.out.println(ApkHash.hashToString(assetBitSet));
		}
	}

}
