/*
 * Opens an APK as a zip archive and hands out one named entry as a stream whose close() also
 * closes the archive. The three-argument overload copies that entry into a file through 1024-byte
 * buffers. main() prints the info ApkUtil returns for the given path and extracts the entry named
 * by getApplicationIcon() to icon.png.
 */
package com.torvarel.msdxblog.apkUtil.utils;

import com.torvarel.msdxblog.apkUtil.entity.ApkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IconUtil {
	 
	 
	 /**
	  *  read file from apk ：fileName  --> InputStream
	  */
	 public static InputStream extractFileFromApk(String apkPath,String fileName)
	 {
	   InputStream inputStream = null;
	   try
	   {
	     // Declared final so the anonymous stream below can close it.
	     final ZipFile file = new ZipFile(apkPath);
	     ZipEntry zipEntry = file.getEntry(fileName);
	     // Closing the stream closes the apk too.
	     inputStream = new FilterInputStream(file.getInputStream(zipEntry)) {
	       // Closes the entry stream first, then the archive it was read from.
	       public void close() throws IOException { super.close(); file.close(); }
	     };
	   }
	   catch(IOException e)
	   {
	     // On an IOException the trace is printed and null is returned instead of a stream.
	     e.printStackTrace();
	   }
	   
	   
	   return inputStream;
	 }
	 


	/** 
	 * 解压apk文件中的某一文件
	 */
	public static void extractFileFromApk(String apkPath,String fileName,String outPath) throws Exception{
	 
	  InputStream inputStream = extractFileFromApk(apkPath,fileName);
	  
	  BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(new File(outPath)), 1024);
	         
	  //用输出流写文件  
	  byte buffer[] = new byte[1024];
	  BufferedInputStream is = new BufferedInputStream(inputStream, 1024);
	  int len;
	  // Copies up to 1024 bytes per pass until read reports end of stream.
	  while ((len = is.read(buffer)) != -1) {  
	      outputStream.write(buffer, 0, len);  
	  }  
	  //关闭输入流  
	  outputStream.flush();
	  // Closing this wrapper also closes the zip archive opened for it.
	  inputStream.close();  
	  is.close();  
	  //关闭输出流  
	  outputStream.close();  
	}
 
	public static void main(String[] args) {
		String apkPath = "";
		try{
			if(args.length > 0){
				apkPath = args[0];
			}
			ApkUtil util = new ApkUtil();
			ApkInfo apkInfo = util.getApkInfo(apkPath);
			System.out.println(apkInfo);
			// icon.png is resolved against the process's working directory.
			extractFileFromApk(apkPath, apkInfo.getApplicationIcon(), "icon.png");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
 
 }
