/*
 * A command-line tool that fingerprints Android APK files and compares them. It computes an
 * integer-array simhash per APK through ApkHash, compares two arrays by cosine similarity through
 * Distance, and hashes an APK's launcher icon by running an external command on the extracted PNG.
 * The update mode loads a JSON library from disk into the static pk2svdMap, adds records for
 * unseen APKs grouped by package name, and writes the whole map back. SAMPLE_APK_PATH and
 * OUTPUT_PK2SVD must be set from the arguments before getMap, updateJson and writePk2svdMapToFile
 * run.
 */
package com.sec.apk.test;

import com.sec.apk.reshash.ApkHash;
import com.sec.apk.reshash.Distance;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;
import com.torvarel.msdxblog.apkUtil.entity.ApkInfo;
import com.torvarel.msdxblog.apkUtil.utils.ApkUtil;
import com.torvarel.msdxblog.apkUtil.utils.IconUtil;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test {

	/**
	 * Maps package name to a JSONArray of per-APK records (apk_md5, apk_name, simhash_res_new,
	 * simhash_icon); values loaded by getMap can be any JSON value and are cast to JSONArray only
	 * when updateJson meets that package.
	 */
	private static Map<String, Object> pk2svdMap = new HashMap<String, Object>();
	private static String SAMPLE_APK_PATH = "";
	private static String OUTPUT_PK2SVD = "";
	/**
	 * Counts records added during one update run; main prints it before saving.
	 */
	private static int addAppCount = 0;
	private static GraphicsEnvironment environment;

	/**
	 * Builds a fresh one-record array, so any existing entry for the package name is replaced
	 * rather than extended; updateJson calls this only when the package is absent.
	 */
	private static void addNewPackage(String apkMd5, ApkInfo apkInfo, String apk_file_position) throws Exception {
		JSONArray jsonArray = new JSONArray();
		int[] simhash_res_new = ApkHash.calApkHash(apk_file_position);
		Map<String, String> psMap = new HashMap<String, String>();
		psMap.put("apk_md5", apkMd5);
		psMap.put("apk_name", apkInfo.getApplicationLable());
		psMap.put("simhash_res_new", Arrays.toString(simhash_res_new));
		psMap.put("simhash_icon", getApkPhash(apk_file_position, apkMd5));
		jsonArray.put(psMap);
		pk2svdMap.put(apkInfo.getPackageName(), jsonArray);
	}

	/**
	 * Reads the stream as UTF-8 line by line and appends '\n' after every line, so a final line
	 * without a newline gains one; the stream is closed even if reading fails, and a null stream
	 * yields "".
	 */
	private static String convertStreamToString(FileInputStream is) throws IOException {

		String line;
		StringBuilder total = null;
		if (is != null) {
			total = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					total.append(line).append('\n');
				}
			} finally {
				is.close();
			}
			return total.toString();
		} else {
			return "";
		}

	}

	/**
	 * Groups APKs greedily by similarity: for each ungrouped key it writes the name, then every
	 * later ungrouped key with cosine above 0.85 is written under it and marked so it never starts
	 * or joins another group. Key order comes from a HashMap, so group membership can change with
	 * iteration order. Afterwards every computed pair distance and every raw hash are appended.
	 */
	public static void doIt() {
		System.out.println("start!");
		// apk对应多个信息
		File resultFile = new File("/Users/sampleuser/Downloads/ApkHashResult.txt");
		Map<String, int[]> apk2Hash = new HashMap<String, int[]>();
		try {
			List<File> apkFiles = getAllApkFile("/Users/sampleuser/Downloads/游戏作弊应用APP样本");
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
			// Stops at keys.length - 1, so the last key is only ever compared as a second member
			// and never heads a group of its own.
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
	 * Walks the tree iteratively with a stack instead of recursion; top-level files come first,
	 * then subfolders in last-pushed-first order. A name only has to contain ".apk" somewhere, so
	 * "x.apk.bak" is included too.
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

	/**
	 * Takes the part after the last underscore and cuts at the first ".apk" match, e.g.
	 * "game_3f2a.apk" gives "3f2a"; a name with no underscore keeps its whole stem. The split
	 * argument is a regex, so its dot matches any character.
	 */
	private static String getApkFileMd5(String fileName) {
		String[] nameParts = fileName.split("_");
		String apkFileMd5 = nameParts[nameParts.length - 1].split(".apk")[0];
		return apkFileMd5;

	}

	/**
	 * Extracts the icon to iconName + ".png" in the working directory and returns its perceptual
	 * hash as a decimal string, e.g. hex output "ff" becomes "255"; getPhash runs twice, once for
	 * the value and once for the printout. Any exception prints a label and returns null.
	 */
	private static String getApkPhash(String apkPath, String iconName) {
		System.out.println("");
		try {
			ApkUtil apkUtil = new ApkUtil();
			ApkInfo apkInfo = apkUtil.getApkInfo(apkPath);
			String iconInner = apkInfo.getApplicationIcon();// 内部位置 res/drawable-ldpi/ic_launcher.png
			String iconOuter = iconName + ".png";
			IconUtil.extractFileFromApk(apkPath, iconInner, iconOuter);

			BigInteger hashDecBigInteger = new BigInteger(getPhash(iconName+".png"), 16);

			System.out.println(hashDecBigInteger + " " + getPhash(iconName+".png"));
			return hashDecBigInteger + "";
		} catch (FileNotFoundException e1) {
			System.out.println("FileNotFoundException");
			e1.printStackTrace();
		} catch (IOException e) {
			System.out.println("IOException");
			e.printStackTrace();
		} catch (ParserConfigurationException e1) {
			System.out.println("ParserConfigurationException");
			e1.printStackTrace();
		} catch (Exception e2) {
			System.out.println("Exception");
			e2.printStackTrace();
		}
		return null;
	}

	/**
	 * Any failure while hashing either file is printed and 0 is returned, so a result of 0 cannot
	 * tell a failure from a zero similarity.
	 */
	public static float getDistanceCosine(String apkPath1, String apkPath2) throws UnsupportedEncodingException {
		float distance = 0;
		try {
			int[] hash1 = ApkHash.calApkHash(apkPath1);
			int[] hash2 = ApkHash.calApkHash(apkPath2);
			distance = Distance.cosine(hash1, hash2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distance;
	}

	/**
	 * Merges every top-level key into the shared map, overwriting duplicates. An empty or invalid
	 * text throws JSONException, which is caught, leaving the map as it was and returning null.
	 */
	private static Map<String, Object> getMap(String pk2svdText) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(pk2svdText);
			Iterator<String> keyIterator = jsonObject.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				Object value = jsonObject.get(key);
				pk2svdMap.put(key, value);
			}
			return pk2svdMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Runs the external command "run" on the PNG with stderr merged into stdout; a single output
	 * line is the hash, otherwise the second line is used. With no output at all, get(1) throws an
	 * unchecked exception that is not caught here. I/O failures return "-1".
	 */
	private static String getPhash(String pngPath) {
		String line = null;
		List<String> slicedHash = new ArrayList<String>();
		ProcessBuilder builder = new ProcessBuilder();
		builder.redirectErrorStream(true);

		Process process;
		try {

			process = builder.command("run", pngPath).start();

			InputStream stdout = process.getInputStream();

			BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(stdout, "utf8"));

			while ((line = stdoutReader.readLine()) != null) {
				slicedHash.add(line);
			}
			process.destroy();
			if (slicedHash.size() == 1) {
				return slicedHash.get(0);
			} else {
				return slicedHash.get(1);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "-1";
	}

	public static void main(String[] args) {
		int i;
		if (args.length == 0) {
			System.out.print(
					"用法＿\tjava -jar FJSTool.jar [ -option ] [ args... ] \n\n其中选项包括＿ \n\n\t-u [ foldername ] [ pk2svdName ] : 更新外挂库，将foldername文件夹内的APK                                           添加到pk2svdName丿  \n\t-s [APK1] [APK2] : 计算APK1和APK2两个文件的相似度   \n\t-a [APK1] : 计算单个APK的simhash倿  \n\t-p [APK1] : 计算单个APK的phash");
		} else {
			// -u only stores the two paths; since "-u" matches none of the following tests,
			// control falls through to the final else branch, which performs the update.
			if (args[0].equals("-u")) {
				SAMPLE_APK_PATH = args[1];
				OUTPUT_PK2SVD = args[2];
			}
			if (args[0].equals("-s")) {
				try {
					System.out.println(getDistanceCosine(args[1], args[2]));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (args[0].equals("-a")) {
				try {
					System.out.println(Arrays.toString(ApkHash.calApkHash(args[1])));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (args[0].equals("-p")) {
				try {
					ApkUtil apkUtil = new ApkUtil();
					ApkInfo apkInfo = apkUtil.getApkInfo(args[1]);
					String iconInner = apkInfo.getApplicationIcon();// 内部位置 res/drawable-ldpi/ic_launcher.png
					String iconOuter = "icon.png";
					IconUtil.extractFileFromApk(args[1], iconInner, iconOuter);
					System.out.println("");
					System.out.println(getPhash("icon.png"));
				} catch (Exception e) {
					System.out.println("");
					e.printStackTrace();
				}
			} else if (args[0].equals("")) {
				getApkPhash(args[1],"1");
			} else {
				// Also reached by any unrecognised option, in which case both paths are still "".
				// A missing library file makes readBufferFromFile return "", so the update starts
				// from an empty map.
				File sampleFolder = new File(SAMPLE_APK_PATH);
				getMap(readBufferFromFile(OUTPUT_PK2SVD));

				// Every entry of the folder is treated as an APK; each one's failure is caught
				// separately so the loop continues.
				String[] samples = sampleFolder.list();
				for (i = 0; i < samples.length; i++) {
					String apkMd5 = getApkFileMd5(samples[i]);
					try {
						updateJson(apkMd5,
								new ApkUtil().getApkInfo(new File(sampleFolder, samples[i]).getPath()),
								new File(sampleFolder, samples[i]).getPath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println(addAppCount);
				writePk2svdMapToFile();
			}
		}

	}

	/**
	 * A missing file prints a message and returns "", which getMap then treats as invalid JSON.
	 */
	private static String readBufferFromFile(String filePath) {
		String str = "";
		try {
			str = convertStreamToString(new FileInputStream(new File(filePath)));
		} catch (FileNotFoundException e) {
			System.out.println("未找到外挂库文件");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static void printAssetHashes() throws  IOException, ParserConfigurationException {
		ZipFile zipFile = new ZipFile("");
		AssetFile assetFile = new AssetFile(zipFile, zipFile.getEntry(""));
		assetFile.load();
		List<ObjectPath> paths = assetFile.getPaths();
		InputStream input = assetFile.getInputStream();
		// The same input stream is passed on each pass, so each hash continues reading from where
		// the previous one stopped; zero-length paths are skipped without reading.
		for (ObjectPath path : paths) {
			if (path.getLength() == 0)
				continue;
			System.out.println(path.getLength());
			BitSet assetBitSet = Md5Hash.hash128(input, path.getLength());
			System.out.println(ApkHash.hashToString(assetBitSet));
		}
	}

	private static void updateJson(String apkMd5, ApkInfo apkInfo, String apk_file_position)
			throws Exception {

		// Duplicate detection is by apk_md5 within the same package only; the same MD5 under a
		// different package name is added again.
		if (pk2svdMap.containsKey(apkInfo.getPackageName())) {
			// update
			JSONArray jsonArray = (JSONArray) pk2svdMap.get(apkInfo.getPackageName());
			Set<String> MD5Set = new HashSet<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					MD5Set.add(((JSONObject) jsonArray.get(i)).getString("apk_md5"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!MD5Set.contains(apkMd5)) {
				int[] simhash_res_new = ApkHash.calApkHash(apk_file_position);
				Map<String, String> psMap = new HashMap<String, String>();
				psMap.put("apk_md5", apkMd5);
				psMap.put("apk_name", apkInfo.getApplicationLable());
				psMap.put("simhash_res_new", Arrays.toString(simhash_res_new));
				psMap.put("simhash_icon", getApkPhash(apk_file_position, apkMd5));
				jsonArray.put(psMap);
				addAppCount++;
			}
		} else {
			// create
			addNewPackage(apkMd5, apkInfo, apk_file_position);
			addAppCount++;
		}
	}

	/**
	 * Serialises the whole map into one JSON object and overwrites the library file; I/O errors
	 * are printed and the file may be left partly written.
	 */
	private static void writePk2svdMapToFile() {
		JSONObject resJson = new JSONObject(pk2svdMap);
		FileWriter out;
		try {
			out = new FileWriter(OUTPUT_PK2SVD);
			PrintWriter clientOut = new PrintWriter(out);
			clientOut.print(resJson);
			out.flush();
			out.close();
			clientOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
