/*
 * Computes MD5 digests as 32-character lowercase hex for files, streams and byte arrays.
 * getFileMD5 opens the file and hands the stream to getMD5(InputStream), which reads it to the end
 * and closes it. The byte-array form hashes in one call and formats each digest byte directly.
 */
package com.misarel.av.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * md5计算方法集合
 */
public class MD5 {


	/**
	 * 输入文件，获取此文件的md5值
	 * @param file
	 * @return
	 */
	public static String getFileMD5(File file){
		// Directories and missing paths return null without opening anything.
		if (file.isFile()){
			FileInputStream ins;
			try {
				ins = new FileInputStream(file);
				return getMD5(ins);
			} catch (FileNotFoundException e) {
				return null;
			}
		}else{
			return null;
		}
	}
	

	public static String getMD5(InputStream ins){
		Checks.checkNull(ins, "InputStream");
		MessageDigest messagedigest;
		


		int i;
		byte[] buffer = new byte[1024];

		try {
			messagedigest = MessageDigest.getInstance("MD5");

			while ((i = ins.read(buffer, 0, 1024)) != -1) {
				messagedigest.update(buffer, 0, i);
			}

			// The stream is closed after the read, also a failed one, so callers must not reuse it.
			ins.close();
			
			// Signum 1 makes the digest read as a positive number even when its first byte is
			// above 0x7f.
			BigInteger bi = new BigInteger(1, messagedigest.digest()); // 接收16进制byte数组
			String md5 = bi.toString(16); // 转换为16进制字符串
			// toString(16) drops leading zeros; a digest starting with byte 0x0a gives 31 digits,
			// so one "0" is added back.
			while (md5.length() < 32) // 补足md5值为32位
			{
				md5 = "0" + md5;
			}

			return md5;
		} catch (Exception ex) {
			ex.printStackTrace();
			try { ins.close(); } catch (Exception e) { }
			return null;
		}

		
	}
	
	/**
	 * 逐字节转换为16进制字符串获取md5值
	 * @param bt
	 * @return
	 */
	public static String getMD5(byte[] bt){
		   char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};   
		    try {     
		        MessageDigest mdInst = MessageDigest.getInstance("MD5");     
		        mdInst.update(bt);     
		        byte[] md = mdInst.digest();      
		        char str[] = new char[2 * 16];     
		        int k = 0;     
		        for (int i = 0; i < 16; i++) {     
		            byte byte0 = md[i];     
		            // byte0 is sign-extended on promotion and the mask removes the extra bits,
		            // e.g. byte 0xA5 gives 'a' here and '5' on the next line.
		            str[k++] = hexDigits[byte0 >>> 4 & 0xf];     
		            str[k++] = hexDigits[byte0 & 0xf];         
		        }     
		        return new String(str);     
		    } catch (Exception e) {     
		        e.printStackTrace();     
		        return null;     
		    }     
	}
	
}
