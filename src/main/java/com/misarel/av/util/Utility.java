/*
 * Static helpers for launching activities through explicit intents, copying streams into the app's
 * database directory or external storage, moving files and picking unused file names, formatting
 * the current or a given time with SimpleDateFormat, and checking or cleaning text such as domain
 * names, mail subjects, quoted tokens and wrapped lines. The file-copy helpers follow one path:
 * they obtain or receive a source stream, create the target's missing parent folder and empty
 * file, then hand both streams to copyStream, which drains the input and closes both. The class
 * keeps no mutable state. Its only fields are constant regex strings and precompiled patterns, so
 * the methods need no particular call order.
 */
package com.misarel.av.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
	/**
	 * IMG标签正则
	 */
	private static final String IMG_SRC_REGEX =
		"(?is:<img[^>]+src\\s*=\\s*['\"]?([a-z]+)\\:)";
	
	/**
	 * Used by wrap(String,int) to split text into lines. The optional \r makes both "\n" and
	 * "\r\n" end a line, so "a\r\nb" splits into "a" and "b".
	 */
	private static final String NEWLINE_REGEX = "(?:\\r?\\n)";
	
	/** 邮件主题回复/转发前缀匹配规则 */
	private static final Pattern RESPONSE_PATTERN = Pattern.compile(
			"((Re|Fw|Fwd|Aw|R\\u00E9f\\.)(\\[\\d+\\])?[\\u00A0 ]?: *)+",
			Pattern.CASE_INSENSITIVE);
	/** 邮件主题列表标签匹配规则 */
	private static final Pattern TAG_PATTERN = Pattern.compile(
			"\\[[-_a-z0-9]+\\] ", Pattern.CASE_INSENSITIVE);
	
	/** 
	 * Matches a string made only of atom characters and whitespace.
	 */
	private static final Pattern ATOM = Pattern.compile(
			"^(?:[a-zA-Z0-9!#$%&'*+\\-/=?^_`{|}~]|\\s)+$");
	
	/**
	 * A Pattern that matches an src= in an img tag.
	 */
	private static final Pattern IMG_PATTERN =
		Pattern.compile(IMG_SRC_REGEX);
	
	/**
	 * 启动一个activity
	 * @param context context上下文
	 * @param clazz Activity类名
	 */
	public static <T extends Activity> void StartActivity(
			Context context, Class<T> clazz) {
		// An explicit intent names the target class directly. The activity is started from the
		// given context with no extras or flags.
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		context.startActivity(intent);
	}
	
	/**
	 * 描述：判断一个对象是否包含在数组中
	 * @param array 要判断的数组
	 * @param value 要查找的值
	 * @return true 包含 false 不包含
	 */
	public static boolean arrayContains(Object[] array, Object value) {
		// Linear scan that stops at the first match. The element's equals is called, so the array
		// and its elements must be non-null, while a null value simply never matches. An empty
		// array returns false.
		boolean bool = false;
		for (Object o : array) {
			if (o.equals(value)) {
				bool = true;
				break;
			}
		}
		return bool;
	}
	
	/**
	 * 将一个数组中的元素组合成一个字符串
	 * @param list 数组
	 * @param separator 分隔符
	 * @return 字符串
	 */
	public static String combine(Object[] list,char separator){
		// A null array yields null rather than an empty string. An empty array yields "".
		if(list!=null){
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<list.length;i++){
				sb.append(list[i].toString());
				// The separator goes only between elements, so {"a","b","c"} with ',' gives
				// "a,b,c" with no trailing separator. Each element's toString is called, so
				// elements must be non-null.
				if(i<list.length-1){
					sb.append(separator);
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * 描述：拷贝assets中的文件到应用数据库目录
	 * @param context Activity上下文
	 * @param assetsDBName assets中的文件名
	 * @param destDBName 拷贝目标数据库名
	 * @return 目标数据库文件路径，失败返回null
	 */
	public static String copyAssetFileToDatabase(Context context,
			String assetsDBName, String destDBName) {
		// Stays null until the copy finishes. Any failure path therefore returns null, and a
		// non-null result means the whole asset was written.
		String backDbPath = null;
		// 获取 assets 资源目录下的数据库文件
		InputStream is = null;
		try {
			is = context.getAssets().open(assetsDBName);
		} catch (IOException e) {
			e.printStackTrace();
			// If the asset cannot be opened there is nothing to copy, so the method returns before
			// touching the database directory.
			return backDbPath;
		}
		
		// getDatabasePath resolves the name inside the app's private database directory, which may
		// not exist yet, hence the directory check below.
		File f = context.getDatabasePath(destDBName);
		// 判断文件所在的目录是否存在
		File fileDir = new File(f.getParent());
		// mkdir creates only the last path level, so this relies on the parent of the database
		// directory already existing.
		if (!fileDir.exists()) {
			// 如果目录不存在，则创建一个目录
			fileDir.mkdir();
		}
		
		// 目标文件不存在时先创建空文件
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos;
			// Opening the output stream truncates any existing file, so an older database with the
			// same name is fully replaced by the asset's bytes.
			fos = new FileOutputStream(f);
			// copyStream closes both the asset stream and fos, even when the copy throws.
			copyStream(is, fos);		
			backDbPath = f.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return backDbPath;
	}
	
	/**
	 * 此方法把输入流内容拷到输出流，完成后关闭两个流
	 * @param in 输入流
	 * @param out 输出流
	 * @throws IOException 写文件异常
	 */
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1024-byte chunks until read returns -1. Only the nLen bytes actually read are
		// written, so a short final chunk is not padded.
		int nLen = 0;
		byte[] bDatas = new byte[1024];
		try {
			while ((nLen = in.read(bDatas)) != -1) {
				out.write(bDatas, 0, nLen);
			}
		} finally {
			// The finally block closes both streams after success or failure, so callers must not
			// reuse either stream afterwards.
			in.close();
			out.close();
		}
	}
	
	/**
	 * 描述：拷贝输入流写入到应用数据库目录中的目标文件
	 * @param context Activity上下文
	 * @param is 输入流
	 * @param destDBName 拷贝目标数据库名
	 */
	public static void copyStreamToDatabase(Context context, InputStream is
			, String destDBName) {
		
		// Same target preparation as copyAssetFileToDatabase, but the caller supplies the stream
		// and gets no result. Failures are only printed, so the caller cannot tell whether the
		// copy completed.
		File f = context.getDatabasePath(destDBName);
		// 判断文件所在的目录是否存在
		File fileDir = new File(f.getParent());
		if (!fileDir.exists()) {
			// 如果目录不存在，则创建一个目录
			fileDir.mkdir();
		}
		
		// 目标文件不存在时先创建空文件
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(f);
			copyStream(is, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Generate a unique file name in the given directory.
	 * Returns null if no free name could be found.
	 * 
	 * @param parentDir directory to write file into
	 * @param prefix desired file name
	 * @return a File that does not exist, or null
	 */
	public static File createUniqueFile(File parentDir, String prefix) {
		// A free name is returned unchanged, so the prefix itself is always the first choice.
		File file = new File(parentDir, prefix);
		if (!file.exists())
			return file;
		// Get the extension of the file, if any.
		int index = prefix.lastIndexOf('.');
		String format;
		// The extension starts at the last dot, so the counter goes before it: "photo.jpg" becomes
		// "photo-%d.jpg" and "archive.tar.gz" becomes "archive.tar-%d.gz".
		if (index != -1) {
			String name = prefix.substring(0, index);
			String extension = prefix.substring(index);
			format = name + "-%d" + extension;
		} else {
			// Without a dot the counter is appended, e.g. "notes" gives "notes-2", then "notes-3".
			format = prefix + "-%d";
		}
		// Numbering starts at 2, treating the unnumbered name as the first copy. The returned file
		// is only known to be absent at the moment of the check; it is not created here.
		for (int i = 2; i < Integer.MAX_VALUE; i++) {
			file = new File(parentDir, String.format(format, i));
			if (!file.exists())
				return file;
		}
		return null;
	}

	/**
	 * 判断输入内容是否为合法的域名、IPv4地址或localhost
	 * @param resourcesContent 输入框
	 * @return true 符合 false 不符合
	 */
	public static boolean domainFieldValid(EditText resourcesContent) {
		boolean bool = false; 
		// Null text counts as invalid.
		if (resourcesContent.getText() == null) {
			return false;
		}
		String str = resourcesContent.getText().toString();
		if (str.matches("^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$")
				|| str.matches("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")
				|| str.equalsIgnoreCase("localhost")
				|| str.equalsIgnoreCase("localhost.localdomain") ) {
			bool = true;
		}
		return bool;
	}
	
	/**
	 * 将输入流下载文件到SD卡路径并返回文件
	 * @param fileName 文件名称
	 * @param inputStream 输入流
	 * @return 文件
	 */
	public static File downLoadFileToSDCard( String fileName,
			InputStream inputStream  ){
		// The file name is joined to the storage root with "/", so it may contain subfolders. Only
		// the last missing folder level is created by mkdir below.
		String filePath = getExternalStoragePath()+"/"+fileName;
		File file = new File(filePath);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdir();
		}
		if (!file.exists()) {// 文件不存在时先创建空文件
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			// copyStream closes both inputStream and fos.
			copyStream(inputStream, fos);			 
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The File is returned even when creating or writing it failed, so its presence does not
		// prove the download completed.
		return file;
	}
	
	/**
	 * 此方法解码URL地址：将%后的16进制数字(数字+大写A-F)转成字节，'+'转成空格，其他按原字节保留，结果按UTF-8转成字符串
	 * @param inStr 要解码源字符串
	 * @return 目标字符串
	 */
	public static String fastUrlDecode(String inStr) {
		// outStr stays null only if UTF-8 were unsupported, which every Java platform must
		// support, so non-null input gives a non-null result.
		String outStr = null;
		
		try {
			byte[] bytesIn = inStr.getBytes("UTF-8");
			// Decoding writes back into the same array. The write index o never passes the read
			// index i, because each %XX triple shrinks to one byte, so no unread byte is
			// overwritten.
			byte[] bytesOut = bytesIn;
			int o = 0;
			int n = bytesIn.length;
			for (int i = 0; i < n; ++i, ++o) {
				// A '%' is decoded only when two more bytes follow it. A '%' among the last two
				// bytes is copied literally, so "50%" stays "50%".
				if (bytesIn[i] == '%' && i + 2 < n) {
					int h = bytesIn[i + 1] - '0';
					int l = bytesIn[i + 2] - '0';
					if (h > 9) {
						// Subtracting 7 ('A' - '0' - 10) maps 'A' to 'F' onto 10 to 15. For "%4F",
						// h = 4 and l = 'F' - '0' = 22, minus 7 = 15.
						h -= 'A' - '0' - 10;
					}
					if (l > 9) {
						l -= 'A' - '0' - 10;
					}
					// The high digit is shifted four bits and joined with the low one, so "%4F"
					// gives 0x4F. "%C3%A9" gives the two bytes 0xC3 and 0xA9, which the UTF-8
					// decoding below turns into a single character.
					int c = ((h << 4) | l);
					bytesOut[o] = (byte) c;
					// Skips the two hex digits; the loop's ++i then moves past the last of them.
					i += 2;
				} else if (bytesIn[i] == '+') {
					bytesOut[o] = (byte) ' ';
				} else {
					bytesOut[o] = bytesIn[i];
				}
			}
		
			// Only the first o bytes are decoded, because the rest of the array still holds
			// leftover input bytes.
			outStr = new String(bytesOut, 0, o, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return outStr;
	}
	
	
	/**
	 * 获取文件储存路径的可用磁盘空间大小
	 * @param fileSystemPath 路径
	 * @return 可用空间字节数
	 */
	public static long getAvailableStore(String fileSystemPath) {
		// StatFs reports on the file system that holds the given path, so the path must exist.
		StatFs statFs = new StatFs(fileSystemPath);
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		// Both factors are longs, so the product cannot overflow int. For example, 1,000,000 free
		// blocks of 4096 bytes gives 4,096,000,000 bytes, which is beyond int range.
		return availableBlocks * blockSize;
	}
	
	/**
	 * 获得SD卡路径
	 * @return SD路径，不可用时返回null
	 */
	public static String getExternalStoragePath() {
		// Only MEDIA_MOUNTED counts as usable. Read-only, removed or shared storage makes this
		// return null.
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) { // 检测sd是否可用
			return null;
		} else {
			return Environment.getExternalStorageDirectory().getPath();
		}
	}
	
	/**
	 * 判断SD卡路径是否可用
	 * @return true是 false不是
	 */
	public static boolean getExternalStorageUseable() {
		// Same state check as getExternalStoragePath, returning a flag instead of the path.
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) { // 检测sd是否可用
			return false;
		} 
		return true;
	}
	
	/**
	 * 根据类加载器的方式获取流
	 * @param path 资源路径
	 * @return 输入流对象
	 */
	public static InputStream getFileInputStreamByClassLoader(String path){
		
		// Looks the path up through the loader that loaded this class. A missing resource yields
		// null, and the caller owns and must close any returned stream.
		ClassLoader loader = Utility.class.getClassLoader();
	    InputStream inputStream = loader.getResourceAsStream(path); 
	    return inputStream;
	}
	
	/**
	 * 返回数组中某一对象的所在下标，没找到返回-1
	 * @param obj 对象
	 * @param arr 数组
	 * @return 所在下标
	 */
	public static int getIndexOfArray(Object obj, Object[] arr) {
		int i = -1;
		// A null obj returns -1 without scanning. obj.equals is called rather than the element's
		// equals, so null entries in arr are tolerated, though arr itself must be non-null.
		if ( obj != null ) {
			int len = arr.length;
			for (int j=0; j<len; ++j) {
				if ( obj.equals(arr[j]) ) {
					return j;
				}
			}
		}
		return i;
	}
	
	/**
	 * 获取当前时间的年月日时分
	 */
	public static String getNowSimpleTime(){
		Date date = new Date();
		
		// A new formatter per call, using the default time zone and a 24-hour clock (HH) to minute
		// precision.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);
	}
	
	/**
	 * 获取当前时间的年月日时分秒
	 */
	public static String getNowTime(){
		Date date = new Date();
		
		// Same as getNowSimpleTime but with seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * 描述：获取当前时间
	 * @param type 1、yyyy
	 * 2、yyyy-MM
	 * 3、yyyy-MM-dd
	 * 4、yyyy-MM-dd HH
	 * 5、yyyy-MM-dd HH:mm
	 * 6、yyyy-MM-dd HH:mm:ss
	 * @return 当前时间
	 */
	public static String getNowTime(int type){
		// The default is the full pattern, so any type outside 1 to 6, such as 0 or 7, formats to
		// the second just like 6.
		String pattern = "yyyy-MM-dd HH:mm:ss";
		if(type==1){
			pattern = "yyyy";
		}else if(type==2){
			pattern = "yyyy-MM";
		}else if(type==3){
			pattern = "yyyy-MM-dd";
		}else if(type==4){
			pattern = "yyyy-MM-dd HH";
		}else if(type==5){
			pattern = "yyyy-MM-dd HH:mm";
		}else if(type==6){
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
	
	/**
	 * 根据指定日期模式获取当前时间
	 * @param pattern 日期模式
	 * @return 当前时间的字符串
	 */
	public static String getNowTime(String pattern){
		Date date = new Date();
		// The pattern goes straight to SimpleDateFormat, which throws IllegalArgumentException for
		// an invalid pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
	
	/**
	 * 描述：获取启动Activity的Intent
	 * @param context 指定上下文
	 * @param clazz 指定Activity
	 * @return intent 启动Activity的Intent
	 */
	public static <T extends Activity> Intent getStartActivityIntent(
			Context context, Class<T> clazz) {
		// Same explicit intent as StartActivity, but returned unstarted so callers can add extras
		// or flags first.
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		return intent;
	}
	
	/**
	 * 获取对应格式的时间字符串
	 * @param milliseconds 毫秒
	 * @param pattern 日期格式
	 * @return 时间字符串
	 */
	public static String getTime(long milliseconds, String pattern) {
		// Milliseconds are counted from the Unix epoch and formatted in the default time zone.
		return getTime(new Date(milliseconds), pattern);
	}
	
	/**
	 * 获取对应格式的时间字符串
	 * @param milliseconds 毫秒数的字符串
	 * @param pattern 日期格式
	 * @return 时间字符串
	 */
	public static String getTime(String milliseconds, String pattern) {
		// Long.parseLong throws NumberFormatException for text that is not a plain decimal long,
		// such as "12.5" or "".
		return getTime(new Date(Long.parseLong(milliseconds)), pattern);
	}
	
	/**
	 * 获取对应格式的时间字符串
	 * @param date Date对象
	 * @param pattern 日期格式
	 * @return 时间字符串
	 */
	public static String getTime(Date date, String pattern) {
		// SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one
		// across threads.
		return new SimpleDateFormat(pattern).format(date);
	}
	
	/**
	 * Returns true if the given html string contains references
	 * to any resource that is NOT loaded from the content provider
	 * 
	 * @param html html text
	 * @return If this html contains external images
	 */
	public static boolean hasExternalImages(String html) {
		
		// group(1) captures the letters before the first colon of an img tag's src, i.e. its
		// scheme. Any scheme other than content, such as http, counts as external and ends the
		// scan at once. An src without a scheme, like a relative path, does not match and is
		// ignored.
		Matcher m = IMG_PATTERN.matcher(html);
		while (m.find()) {
			if (!m.group(1).equals("content"))
				return true;
		}
		return false;
	}
	
	/**
	 * 判断日期是否在当前时间前后18小时之内
	 * @param date 要判断的日期
	 * @return true是 false不是
	 */
	public static boolean isDateToday(Date date) {
		
		// The window is 18 hours either side of now, 64,800,000 ms each way, which still fits in
		// int. It is not tied to calendar days: a date 17 hours ago counts even if it fell on the
		// previous day, while one 19 hours ahead does not. Both limits are inclusive.
		Date nowDate = new Date();
		if( nowDate.getTime()- 1000*60*60*18 <= date.getTime() && 
				nowDate.getTime() + 1000*60*60*18 >= date.getTime()){
			return true;
		}
		return false;
	}
	
	/**
	 * 描述：通过复制移动文件，成功后删除源文件
	 * @param src 源文件 
	 * @param dest 目标文件
	 * @return true 成功 false 失败
	 */
	public static boolean move(File src, File dest){
		// dest is deleted first so the copy starts from an empty target. Missing parent
		// directories are created below.
		boolean bool = false;
		if(dest.exists()){
			dest.delete();
		}
		
		dest.getParentFile().mkdirs();
		try{
			// try-with-resources closes both streams before src.delete runs.
			try (FileInputStream in = new FileInputStream(src);
					FileOutputStream out = new FileOutputStream(dest)) {
				byte[] buff = new byte[1024];
				int len = -1;
				// read returns -1 at end of file, and testing > 0 ends the loop then too.
				while((len = in.read(buff)) > 0){
					out.write(buff, 0, len);
				}
			}
			// true reports a completed copy; the result of deleting the source does not change it.
			src.delete();
			bool= true;
		}catch(Exception e){}
		// Any exception from opening, reading or writing leaves bool false.
		return bool;
	}
	
	/**
	 * 描述：递归移动文件或文件夹到目标位置
	 * @param src 源文件 
	 * @param dest 目标文件
	 */
	public static void moveRecursive(File src, File dest) {
		// A missing source is a no-op.
		if ( !src.exists() ) {
			return;
		}
		if ( src.isDirectory() ) {
			// A plain file at dest is replaced by a directory so children can go inside it. An
			// existing directory is kept and merged into.
			if ( !dest.exists() || !dest.isDirectory() ) {
				if ( dest.exists() ) {
					dest.delete();
				}
				dest.mkdirs();
			}
			
			File[] files = src.listFiles();
			// Children move one by one. Subdirectories recurse and then remove their emptied
			// source folder. Files try a rename first and fall back to copy-and-delete when rename
			// fails, for example across file systems.
			for ( File srcFile : files ) {
				if ( srcFile.isDirectory() ) {
					File destDir = new File(dest, srcFile.getName());
					moveRecursive(srcFile, destDir);
					srcFile.delete();
				} else {
					File destFile = new File(dest, srcFile.getName());
					if ( !srcFile.renameTo(destFile) ) {
						move(srcFile, destFile);
					}
				}
			}
			// delete fails on a non-empty directory, so any child that could not be moved keeps
			// the source folder in place.
			src.delete();
		} else {
			// The existing dest is removed first because renameTo can fail while the target
			// exists.
			if ( dest.exists() ) {
				dest.delete();
			}
			// 如果不能直接rename就move
			if ( !src.renameTo(dest) ) {
				move(src, dest);
			}
		}
	}
	
	/**
	 * 描述：权限转换
	 * @param permission 权限名称
	 * @return 权限说明
	 */
	public static String permissionTransform(String permission){
		// Exact, case-sensitive lookup, tested in order, that returns a Chinese description. Any
		// other name, including a known one in different case, gives "未知权限" (unknown permission).
		// permission must be non-null because equals is called on it. To add a name, insert one
		// more test before the final fallback.
		return ( permission.equals("android.permission.ACCESS_CHECKIN_PROPERTIES") ? "允许在checkin数据库读写访问属性表" : 
			permission.equals("android.permission.ACCESS_COARSE_LOCATION") ? "通过WiFi或移动基站的方式获取用户错略的经纬度信息":
			permission.equals("android.permission.ACCESS_FINE_LOCATION") ? "通过GPS接收精确的定位信息" :
			permission.equals("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS") ? "允许应用程序访问额外的位置提供命令" :
			permission.equals("android.permission.ACCESS_MOCK_LOCATION") ? "获取模拟定位信息" :
			permission.equals("android.permission.ACCESS_NETWORK_STATE") ? "获取网络信息状态" :
			permission.equals("android.permission.ACCESS_SURFACE_FLINGER") ? "图形显示支持" :
			permission.equals("android.permission.ACCESS_WIFI_STATE") ? "允许访问Wi-Fi网络状态信息" :
			permission.equals("android.permission.ADD_SYSTEM_SERVICE") ? "允许程序发布系统级服务" :
			permission.equals("android.permission.BATTERY_STATS") ? "允许程序更新手机电池统计信息" :
			permission.equals("android.permission.BLUETOOTH") ? "允许程序连接到已配对的蓝牙设备" :
			permission.equals("android.permission.BLUETOOTH_ADMIN") ? "允许程序发现和配对蓝牙设备" :
			permission.equals("android.permission.BRICK") ? "禁用手机，非常危险" :
			permission.equals("android.permission.BROADCAST_PACKAGE_REMOVED") ? "应用程序包移除后允许程序广播提示消息" :
			permission.equals("android.permission.BROADCAST_STICKY") ? "允许一个程序广播常用请求" :
			permission.equals("android.permission.CALL_PHONE") ? "允许一个程序初始化一个电话拨号不需通过拨号用户界面需要用户确认" :
			permission.equals("android.permission.CALL_PRIVILEGED") ? "允许程序拨打任何号码且无需通过拨号用户界面" :
			permission.equals("android.permission.CHANGE_COMPONENT_ENABLED_STATE") ? "改变组件启用状态" :
			permission.equals("android.permission.CHANGE_CONFIGURATION") ? "允许修改当前设置" :
			permission.equals("android.permission.CHANGE_NETWORK_STATE") ? "改变网络状态" :
			permission.equals("android.permission.CHANGE_WIFI_STATE") ? "允许程序改变Wi-Fi连接状态" :
			permission.equals("android.permission.CLEAR_APP_CACHE") ? "清除应用缓存" :
			permission.equals("android.permission.CLEAR_APP_USER_DATA") ? "清除应用的用户数据" :
			permission.equals("android.permission.CONTROL_LOCATION_UPDATES") ? "允许获得移动网络定位信息改变" :
			permission.equals("android.permission.DELETE_CACHE_FILES") ? "允许程序删除缓存文件" :
			permission.equals("android.permission.DELETE_PACKAGES") ? "允许程序删除应用" :
			permission.equals("android.permission.DEVICE_POWER") ? "允许访问电源管理" :
			permission.equals("android.permission.DIAGNOSTIC") ? "允许程序RW诊断资源" :
			permission.equals("android.permission.DISABLE_KEYGUARD") ? "允许程序禁用键盘锁" :
			permission.equals("android.permission.DUMP") ? "允许从系统服务返回状态并抓取信息" :
			permission.equals("android.permission.EXPAND_STATUS_BAR") ? "允许在状态栏扩展收缩" :
			permission.equals("android.permission.FACTORY_TEST") ? "工厂测试程序，运行在root用户" :
			permission.equals("android.permission.FLASHLIGHT") ? "闪光灯设置" :
			permission.equals("android.permission.FORCE_BACK") ? "允许程序强行后退操作" :
			permission.equals("android.permission.FOTA_UPDATE") ? "允许字体自动更新" :
			permission.equals("android.permission.GET_ACCOUNTS") ? "访问GMail账户列表" :
			permission.equals("android.permission.GET_PACKAGE_SIZE") ? "允许一个程序获取包占用空间容量" :
			permission.equals("android.permission.GET_TASKS") ? "获取信息有关当前或最近运行的任务，任务状态，活动等" :
			permission.equals("android.permission.HARDWARE_TEST") ? "访问硬件辅助设备，用于硬件测试" :
			permission.equals("android.permission.INJECT_EVENTS") ? "允许一个程序截获用户事件如按键、触摸、轨迹球等到一个时间流" :
			permission.equals("android.permission.INSTALL_PACKAGES") ? "允许程序安装应用" :
			permission.equals("android.permission.INTERNAL_SYSTEM_WINDOW") ? "允许程序打开内部窗口" :
			permission.equals("android.permission.INTERNET") ? "访问网络连接，可能产生GPRS流量" :
			permission.equals("android.permission.MANAGE_APP_TOKENS") ? "管理创建、摧毁、Z轴顺序，仅用于系统" :
			permission.equals("android.permission.MODIFY_AUDIO_SETTINGS") ? "修改声音设置信息" :
			permission.equals("android.permission.MODIFY_PHONE_STATE") ? "修改电话状态，如飞行模式等。" :
			permission.equals("android.permission.MOUNT_UNMOUNT_FILESYSTEMS") ? "挂载、反挂载外部文件系统" :
			permission.equals("android.permission.PERSISTENT_ACTIVITY") ? "创建一个永久的显示界面" :
			permission.equals("android.permission.PROCESS_OUTGOING_CALLS") ? "允许程序监视，修改或放弃播出电话" :
			permission.equals("android.permission.READ_CALENDAR") ? "允许程序读取用户的日程信息" :
			permission.equals("android.permission.READ_CONTACTS") ? "允许应用访问联系人通讯录信息" :
			permission.equals("android.permission.READ_FRAME_BUFFER") ? "读取帧缓存" :
			permission.equals("android.permission.READ_INPUT_STATE") ? "读取当前键的输入状态" :
			permission.equals("android.permission.READ_LOGS") ? "允许程序读取底层系统日志文件" :
			permission.equals("android.permission.READ_PHONE_STATE") ? "访问电话状态" :
			permission.equals("android.permission.READ_OWNER_DATA") ? "允许读取所有者数据" :
			permission.equals("android.permission.READ_SMS") ? "允许读取短信息" :
			permission.equals("android.permission.READ_SYNC_SETTINGS") ? "读取同步设置，读取Google在线同步设置" :
			permission.equals("android.permission.READ_SYNC_STATS") ? "读取同步状态，获得Google在线同步状态" :
			permission.equals("android.permission.REBOOT") ? "允许程序重新启动设备" :
			permission.equals("android.permission.RECEIVE_BOOT_COMPLETED") ? "允许程序开机自动运行" :
			permission.equals("android.permission.RECEIVE_MMS") ? "记录或处理" :
			permission.equals("android.permission.RECEIVE_SMS") ? "允许程序监控、记录、处理一个将收到的短信息" :
			permission.equals("android.permission.RECEIVE_WAP_PUSH") ? "接收网络推送信息" :
			permission.equals("android.permission.RECORD_AUDIO") ? "通过手机或耳机的麦克录制声音" :
			permission.equals("android.permission.REORDER_TASKS") ? "允许程序改变排列任务" :
			permission.equals("android.permission.RESTART_PACKAGES") ? "结束任务" :
			permission.equals("android.permission.SEND_SMS") ? "允许程序发送SMS短信" :
			permission.equals("android.permission.SET_ACTIVITY_WATCHER") ? "设置观察器一般用于monkey测试" :
			permission.equals("android.permission.SET_ALWAYS_FINISH") ? "设置程序在后台是否总是退出" :
			permission.equals("android.permission.SET_ANIMATION_SCALE") ? "设置全局动画缩放" :
			permission.equals("android.permission.SET_DEBUG_APP") ? "设置调试程序" :
			permission.equals("android.permission.SET_ORIENTATION") ? "设置屏幕方向为横屏或标准方式显示" :
			permission.equals("android.permission.SET_PREFERRED_APPLICATIONS") ? "设置应用的参数" :
			permission.equals("android.permission.SET_PROCESS_FOREGROUND") ? "允许当前运行程序强行到前台" :
			permission.equals("android.permission.SET_PROCESS_LIMIT") ? "允许设置最大的进程数量限制" :
			permission.equals("android.permission.SET_TIME_ZONE") ? "设置系统时区" :
			permission.equals("android.permission.SET_WALLPAPER") ? "允许设置壁纸" :
			permission.equals("android.permission.SET_WALLPAPER_HINTS") ? "允许设置壁纸hits" :
			permission.equals("android.permission.SIGNAL_PERSISTENT_PROCESSES") ? "允许请求发送信号到所有显示的进程中" :
			permission.equals("android.permission.STATUS_BAR") ? "允许打开、关闭或禁用状态栏及图标" :
			permission.equals("android.permission.SUBSCRIBED_FEEDS_READ") ? "允许一个程序访问订阅RSSFeed提供的内容" :
			permission.equals("android.permission.SUBSCRIBED_FEEDS_WRITE") ? "写入或修改订阅内容的数据库" :
			permission.equals("android.permission.SYSTEM_ALERT_WINDOW") ? "显示系统窗口" :
			permission.equals("android.permission.VIBRATE") ? "允许振动" :
			permission.equals("android.permission.WAKE_LOCK") ? "允许程序在手机屏幕关闭后后台进程仍然运行" :
			permission.equals("android.permission.WRITE_APN_SETTINGS") ? "写入网络GPRS接入点设置" :
			permission.equals("android.permission.WRITE_CALENDAR") ? "写入日程" :
			permission.equals("android.permission.WRITE_CONTACTS") ? "写入联系人" :
			permission.equals("android.permission.WRITE_GSERVICES") ? "允许程序写入GoogleMap服务数据" :
			permission.equals("android.permission.WRITE_OWNER_DATA") ? "允许写入但不读取所有者数据" :
			permission.equals("android.permission.WRITE_SETTINGS") ? "允许读取或写入系统设置" :
			permission.equals("android.permission.WRITE_SMS") ? "允许写短信" :
			permission.equals("android.permission.WRITE_SYNC_SETTINGS") ? "允许写入同步设置" :
			permission.equals("android.permission.ACCOUNT_MANAGER") ? "获取账户验证信息" :
			permission.equals("android.permission.AUTHENTICATE_ACCOUNTS") ? "允许一个程序通过账户验证方式访问账户管理的相关信息" :
			permission.equals("android.permission.BIND_APPWIDGET") ? "允许告诉appWidget服务需要访问小插件的数据库" :
			permission.equals("android.permission.BIND_DEVICE_ADMIN") ? "请求系统管理员接收者" :
			permission.equals("android.permission.BIND_INPUT_METHOD") ? "请求InputMethodService服务" :
			permission.equals("android.permission.BIND_REMOTEVIEWS") ? "必须通过RemoteViewsService服务来请求" :
			permission.equals("android.permission.BIND_WALLPAPER") ? "必须通过WallpaperService服务来请求" :
			permission.equals("android.permission.CAMERA") ? "请求访问使用照相设备" :
			permission.equals("android.permission.CHANGE_WIFI_MULTICAST_STATE") ? "改变WiFi多播状态" :
			permission.equals("android.permission.CWJ_GROUP") ? "允许CWJ账户组访问底层信息" :
			permission.equals("android.permission.CELL_PHONE_MASTER_EX") ? "手机优化大师扩展权限" :
			permission.equals("android.permission.GLOBAL_SEARCH") ? "允许程序使用全局搜索功能" :
			permission.equals("android.permission.INSTALL_LOCATION_PROVIDER") ? "安装定位提供" :
			permission.equals("android.permission.KILL_BACKGROUND_PROCESSES") ? "允许调用结束后台进程" :
			permission.equals("android.permission.MANAGE_ACCOUNTS") ? "允许管理客户管理中的账户列表" :
			permission.equals("android.permission.MTWEAK_USER") ? "允许mTweak用户访问高级系统权限" :
			permission.equals("android.permission.MTWEAK_FORUM") ? "允许使用mTweak社区权限" :
			permission.equals("android.permission.MASTER_CLEAR") ? "允许程序执行软格式化，删除系统配置信息" :
			permission.equals("android.permission.MOUNT_FORMAT_FILESYSTEMS") ? "格式化可移动文件系统，比如格式化清空SD卡" :
			permission.equals("android.permission.NFC") ? "允许程序执行NFC近距离通讯操作" :
			permission.equals("com.android.alarm.permission.SET_ALARM") ? "设置闹钟提醒" :
			permission.equals("android.permission.SET_TIME") ? "设置系统时间" :
			permission.equals("android.permission.UPDATE_DEVICE_STATS") ? "更新设备状态" :
			permission.equals("android.permission.USE_CREDENTIALS") ? "允许从客户管理中请求验证" :
			permission.equals("android.permission.USE_SIP") ? "允许程序使用SIP视频服务" :
			permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") ? "允许程序写入外部存储，如SD卡上写文件" :
			permission.equals("com.android.browser.permission.WRITE_HISTORY_BOOKMARKS") ? "写入浏览器历史记录或收藏夹" :
			permission.equals("android.permission.WRITE_SECURE_SETTINGS") ? "允许读写系统安全敏感的设置项" :
			permission.equals("com.android.browser.permission.READ_HISTORY_BOOKMARKS") ? "读取浏览器收藏夹和历史记录" :
			permission.equals("android.permission.VIBRATION") ? "振动感应器" :
			permission.equals("android.permission.WRITE_USER_DICTIONARY") ? "允许写入用户在用户词典中存储的任意私有字词、名称和短语" :
			permission.equals("android.permission.READ_USER_DICTIONARY") ? "允许读取用户在用户词典中存储的任意私有字词、名称和短语" :
			permission.equals("android.permission.RAISED_THREAD_PRIORITY") ? "允许修改线程优先级" :
			permission.equals("com.android.launcher.permission.INSTALL_SHORTCUT") ? "允许创建快捷方式" :
			permission.equals("android.permission.ACCESS_COARSE_UPDATES") ? "允许查看粗略的更新信息" :
			permission.equals("android.permission.BACKUP_DATA") ? "允许应用程序控制系统的备份和还原机制" :
			permission.equals("com.android.launcher.permission.READ_SETTINGS") ? "读取launcher.db内容的权限" :
			permission.equals("com.android.launcher.permission.WRITE_SETTINGS") ? "写入launcher.db内容的权限" :
			permission.equals("com.android.launcher.permission.UNINSTALL_SHORTCUT") ? "允许删除快捷方式" :
			permission.equals("android.permission.ACCESS_DOWNLOAD_MANAGER") ? "允许使用DownloadProvider下载" :
			permission.equals("com.android.browsercn.permission.READ_HISTORY_BOOKMARKS") ? "允许读取浏览器历史书签" :
			permission.equals("com.android.browsercn.permission.WRITE_HISTORY_BOOKMARKS") ? "允许加入浏览器历史书签" :
			permission.equals("android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS") ? "允许发送完整的下载请求" :
			permission.equals("android.permission.READ_EXTERNAL_STORAGE") ? "允许读取外部存储卡" :
			permission.equals("com.android.vending.BILLING") ? "获取售货帐单" :
			permission.equals("android.permission.WRITE_EXTERNAL_SMSG") ? "允许外部声控调用" :
			permission.equals("com.android.vending.CHECK_LICENSE") ? "检测授权状态" :
			permission.equals("android.webkit.permission.PLUGIN") ? "允许添加系统挂件" : 
			permission.equals("android.permission.CHAGNE_CONFIGURATION") ? "获取系统设置等敏感信息权限" :
			permission.equals("android.permission.ACCESS_COURSE_LOCATION") ? "获取有关错略的位置信息"
			: "未知权限");
	}
	
	/**
	 * Put double quotes around this token if it contains characters
	 * other than atom characters and whitespace.
	 * 
	 * @param s a string
	 * @return quoted string
	 */
	public static String quoteAtoms(String s) {
		// ATOM accepts letters, digits, the symbols listed in the pattern and whitespace. "John
		// Smith" is returned unchanged, while "Smith, John" (comma), "a.b" (dot) and "" (no
		// characters) are quoted.
		if (ATOM.matcher(s).matches()) {
			return s;
		} else {
			return quoteString(s);
		}
	}

	/**
	 * Put double quotes around this token.  Idempotent.
	 * 
	 * @param s a string
	 * @return quoted string
	 */
	public static String quoteString(String s) {
		// null passes through. A string already starting and ending with a double quote is
		// returned as is, so quoting twice gives the same result. "." does not match line breaks,
		// so a quoted string containing a newline is wrapped again.
		if (s == null) {
			return null;
		} else if (s.matches("^\".*\"$")) {
			// Already quoted.
			return s;
		} else {
			return "\"" + s + "\"";
		}
	}
	
	/**
	 * Read an input stream into a string.
	 * 
	 * @param stream the input stream
	 * @param charset The name of the charset the input stream uses
	 * @return string contents of the stream
	 * @throws IOException in case of error or damaged stream
	 */
	public static String readInputStream(InputStream stream, String charset) throws IOException {
		// Reads 512 chars at a time until end of stream. An unsupported charset name makes the
		// InputStreamReader constructor throw UnsupportedEncodingException. The stream is not
		// closed here, so the caller still owns it.
		StringBuffer buf = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(stream, charset);
		char[] aChb = new char[512];
		int nLen = 0;
		while ((nLen = reader.read(aChb)) != -1) {
			buf.append(aChb, 0, nLen);
		}
		return buf.toString();
	}
	
	/**
	 * 只是判断是否为空字符串
	 * @param resourcesContent 源字符串
	 * @return true 非空 false 为空
	 */
	public static boolean requiredFieldValid(Editable resourcesContent) {
		
		// Whitespace counts as content, so "  " is valid. Only null or zero length fails.
		if (resourcesContent != null &&  resourcesContent.length() > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * textView itself must be non-null. The same null-or-empty text test applies, so an EditText
	 * can be checked here too.
	 */
	public static boolean requiredFieldValid(TextView textView) {
		
		if (textView.getText() != null && textView.getText().length() > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Strip leading reply/forward prefixes such as Re:, Fwd: or Re[2]:,
	 * keeping a leading list tag e.g. [list-name].
	 * 
	 * @param subject subject text
	 * @return normalised subject
	 */
	public static String stripSubject(String subject) {
		// lastPrefix is a cursor into subject, and everything before it gets stripped. tagPrefix
		// remembers the list tag once it has been consumed, and tagPrefixed tells whether the last
		// thing consumed was that tag.
		int lastPrefix;
		String tagPrefix;
		boolean tagFound;
		boolean tagPrefixed;
		
		// Only the first list tag, which must be followed by a space, is considered. If it starts
		// the subject it is consumed at once. Otherwise only tagFound is set, so the loop can pick
		// the tag up after a prefix.
		Matcher tagMatcher = TAG_PATTERN.matcher(subject);
		if (tagMatcher.find(0)) {
			// The subject contains a list tag in brackets
			tagFound = true;
			if (tagMatcher.start() == 0) {
				tagPrefix = tagMatcher.group();
				lastPrefix = tagMatcher.end();
				tagPrefixed = true;
			} else {
				tagPrefix = null;
				lastPrefix = 0;
				tagPrefixed = false;
			}
		} else {
			tagPrefix = null;
			lastPrefix = 0;
			tagFound = false;
			tagPrefixed = false;
		}

		Matcher simpleMatcher = RESPONSE_PATTERN.matcher(subject);
		
		// Each pass consumes a run of reply or forward prefixes that starts exactly at the cursor.
		// Once a tag is known, a run is consumed only if the same tag follows it. For example,
		// "Re: Fwd: hello" has no tag, so one pass moves the cursor to 9 and the result is
		// "hello".
		while (lastPrefix < subject.length() - 1 &&
				simpleMatcher.find(lastPrefix) &&
				simpleMatcher.start() == lastPrefix &&
				(!tagFound || tagPrefix == null ||
						subject.regionMatches(simpleMatcher.end(), tagPrefix, 0, tagPrefix.length()))) {
			lastPrefix = simpleMatcher.end();
			if (tagFound) {
				if (tagPrefix == null) {
					// The tag directly follows this prefix
					if (tagMatcher.start() == lastPrefix) {
						tagPrefix = tagMatcher.group();
						lastPrefix += tagPrefix.length();
						tagPrefixed = true;
						continue;
					}
				} else if (lastPrefix < subject.length() - 1
						&& subject.startsWith(tagPrefix, lastPrefix)) {
					lastPrefix += tagPrefix.length();
					tagPrefixed = true;
					continue;
				}
				// The last thing consumed was a prefix rather than the tag, so no tag needs
				// restoring.
				tagPrefixed = false;
			}
		}

		// Keep the last stripped tag in the result
		if (tagPrefixed && tagPrefix != null) {
			// Steps back over the last consumed tag so one copy stays. "Re: [list] Re: [list] hi"
			// becomes "[list] hi". "[list] Re: hi" stays whole, because its prefix is not followed
			// by the tag again.
			lastPrefix -= tagPrefix.length();
		}

		// If stripping reaches the last character or beyond, the whole subject is returned
		// trimmed, so "Re: " gives "Re:" rather than an empty string.
		if (lastPrefix > -1 && lastPrefix < subject.length() - 1)
			return subject.substring(lastPrefix).trim();
		return subject.trim();
	}
	
	/**
	 * Update the modification date of a file.  A new empty file is
	 * created if one does not already exist.
	 * 
	 * @param mailDir parent directory
	 * @param file filename
	 */
	public static void touchFile(File mailDir, String file) {
		// Exceptions from either branch, such as a missing mailDir, are discarded, so the call
		// never reports failure.
		File blobFile = new File(mailDir, file);
		try {
			// A newly created file already carries the current time, so only an existing file
			// needs setLastModified.
			if (!blobFile.exists()) {
				blobFile.createNewFile();
			} else {
				blobFile.setLastModified(System.currentTimeMillis());
			}
		} catch (Exception bonk) {}    	 
	}
	
	/**
	 * Splits <code>lines</code> at line breaks and wraps each line at
	 * <code>length</code> columns without cutting words.
	 * 
	 * @param lines text, split at \n (or \r\n)
	 * @param length maximum line length
	 * @return wrapped string
	 */
	public static String wrap(String lines, int length) {
		// Each line is wrapped on its own, and every line, the last included, gets a trailing
		// "\n". split drops trailing empty lines, so "a\n\n" yields "a\n".
		StringBuilder builder = new StringBuilder();
		for(String line:lines.split(NEWLINE_REGEX)) {
			builder.append(wrap(line, length, null, false));
			builder.append("\n");
		}
		return builder.toString();
	}
	
	/** Wrap long lines at spaces; words longer than len are cut only if cutLongWords is set. */
	public static String wrap(String text, int len, String newLine, boolean cutLongWords) {
		// len is raised to at least 1 so every step of the loop below advances the position.
		if (null == text)
			return null;
		
		if (null == newLine)
			newLine = "\n";
		
		if (len < 1)
			len = 1;
		
		// return text if less than length
		int textLen = text.length();
		// Text no longer than len is returned unchanged, even if it contains spaces.
		if( textLen <= len) {
			return text;
		}
		
		StringBuilder out = new StringBuilder(textLen+32);
		// Current pos
		int c = 0;
		
		// The loop runs while more than len characters remain. The last len or fewer characters
		// are appended after it.
		while(textLen-c > len) {
			
			char ch = text.charAt(c);
			
			// Skip spaces
			if (' ' == ch) {
				++c;
				continue;
			}
			
			// The search goes back from c+len inclusive, so a space exactly len characters ahead
			// still allows a full line of len characters. For "aaa bbb ccc" with len 5, the space
			// at 3 gives "aaa". From position 4 the space at 7 gives "bbb", and "ccc" is left for
			// the final append.
			int lastSpace = text.lastIndexOf(' ', c+len); 
			
			if (lastSpace >= c) {
				// break on last space
				
				out.append(text.substring(c, lastSpace));
				out.append(newLine);
				c = lastSpace + 1;
				continue;
			}
			
			// lastSpace is invalid (< c)
			if (cutLongWords) {
				// A word is cut hard every len characters, so "abcdefgh" with len 3 gives "abc"
				// and "def", then "gh" at the end.
				out.append(text.substring(c, c+len));
				out.append(newLine);
				c += len;
				continue;
			}
			
			// can't split mid-word, so break on the first space after the limit
			int wordEnd = text.indexOf(' ', c+len);
			if (wordEnd >= 0) {
				out.append(text.substring(c, wordEnd));
				out.append(newLine);
				c = wordEnd + 1;
				continue;
			}
			
			// no more spaces: append the rest
			out.append(text.substring(c));
			// No space remains, so the rest goes on one line. Setting c to textLen leaves nothing
			// for the final append.
			c = textLen;
		}
		return out.append(text.substring(c)).toString();
	}
}
