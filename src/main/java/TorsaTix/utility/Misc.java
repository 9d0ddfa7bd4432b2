package TorsaTix.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Misc 
{
	/* GMT Time format */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss 'GMT'";
	/**
	 * Created on the first getGMTTime call, then reused by every later call.
	 */
	private static SimpleDateFormat format = null;
	

	//删除指定路径的目录（文件）
	public static void deleteDir(File dir) 
	{
		// A null, missing or non-directory argument returns without deleting anything.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) 
		{
			if (file.isFile())
				file.delete();
			else if(file.isDirectory())
				deleteDir(file); //递规回调本函数
		}
		// This runs after the loop so the directory is already empty; File.delete does not remove
		// a non-empty directory.
		dir.delete();
	}
	
	//获取字节数组的md5值
	public static String getByteArrayMd5(byte[] data)
	{	
        // Null only if MD5 is unavailable; otherwise the result is 32 lowercase hex characters.
        String md5 = null; 
        
        MessageDigest digger = null;
		try {
			digger = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {}
		if(digger != null)
			md5 = toHexString(digger.digest(data));
		return md5;	
	}
	
	//获取文件的md5值
	public static String getFileMd5(String filePath)
	{
		
        // Any open or read failure returns null instead of throwing.
        String md5 = null; 
        try
        {
	        MessageDigest digger = MessageDigest.getInstance("MD5");
	        File f = new File(filePath);
	        FileInputStream in;
	        
			in = new FileInputStream(f);
			try {
				int length;
				byte[] buffer = new byte[65536];
				
				// read returns -1 only at end of stream; a count of 0 adds nothing to the digest.
				while((length = in.read(buffer, 0, 65536)) > -1)
					digger.update(buffer, 0, length);
			} finally {
				in.close();
			}
			md5 = toHexString(digger.digest());
	
        }
        catch(NoSuchAlgorithmException | IOException e){}
		return md5;
	}
	
	//从优先级高到低顺序查询wifi，2g，not connected
	public static int getRestrictNetworkState(Context context)
	{
		//network states, default not_connected = 0
		int netState = 0;
		// Returns 0 for no service or no connection, 1 for WIFI, 2 for a GPRS subtype and 3 for any
		// other connected type. Names are compared without case.
		ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conman != null)
		{
			NetworkInfo info = conman.getActiveNetworkInfo();
			if(info != null && info.isConnected())
				if(info.getTypeName().toUpperCase().equals("WIFI"))
					//wifi state
					netState = 1;
				else if ("GPRS".equalsIgnoreCase(info.getSubtypeName()))
					//2g state
					netState = 2;
				else
					//other state, such as 3g
					netState = 3;
		}
		return netState;
	}


	
	public static String getGMTTime()
	{
		if (format == null){
			format = new SimpleDateFormat(DATE_FORMAT);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		
		// The formatter prints in GMT, so the fields read as GMT whatever the default zone and its
		// daylight saving time. For example, with a +8h zone, 20:00 local prints as 12:00.
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		return format.format(date);
	}
	
	public static String toHexString(byte[] b)
	{  
        final char HEX_DIGITS[] = new char[]{'0', '1', '2', '3', '4', '5',
        		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuffer sb = new StringBuffer();  
        for(int i = 0; i < b.length; ++i)
        {  
        	// Masking before the shift stops a negative byte from sign-extending. For example,
        	// byte 0xAB gives high 10 and low 11, written "ab".
        	int high = (b[i] & 0xf0) >> 4;
        	int low = (b[i] & 0x0f);
            sb.append(HEX_DIGITS[high]);
            sb.append(HEX_DIGITS[low]);
        }  
        return sb.toString();  
	}
	
	/**
	 * Reads to end of stream but leaves the stream open for the caller. Returns null on a read
	 * failure or if MD5 is unavailable.
	 */
	public static String getInputStreamMd5(InputStream in)
	{
        try
        {
            MessageDigest digger = MessageDigest.getInstance("MD5");
			int length;
			byte[] buffer = new byte[65536];
			
			while((length = in.read(buffer, 0, 65536)) > -1)
				digger.update(buffer, 0, length);
			
			return toHexString(digger.digest());
        } catch(NoSuchAlgorithmException | IOException e){}
        
        return null;
	}
}
