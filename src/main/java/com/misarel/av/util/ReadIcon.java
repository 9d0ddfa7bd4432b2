/*
 * Extracts an app icon from an APK file and writes it as raw bytes to a target path.
 * getIconFromApk2Path reads the binary manifest for the icon resource id, resolves that id to a
 * resource name through resources.arsc, then looks for a matching png across several density
 * folders. getIconFromApk2Path2 takes the entry name from IconPath instead and copies the first
 * listed entry. Both open the APK as a JarFile, close it in a finally block and report success as
 * a boolean.
 */
package com.misarel.av.util;

import com.sec.util.common.IconPath;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import pxb.android.arsc.ArscParser;
import pxb.android.axml.Axml;
import pxb.android.axml.AxmlParser;
import pxb.android.axml.AxmlReader;

public class ReadIcon {
	  /**
	   * Chunk size used when draining a stream into memory.
	   */
	  final static int BUFFER_SIZE = 4096;
	  
	  /**
	   * inputStream转换byte数组
	   * @param in
	   * @return
	   * @throws IOException
	   */
	  private static byte[] InputStreamToByte(InputStream in) throws IOException {

	    // Reads until end of stream and returns everything as one array; the caller keeps
	    // ownership of the input stream and closes it.
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte[] data = new byte[BUFFER_SIZE];
	    int count = -1;
	    while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
	      bos.write(data, 0, count);

	    byte[] bulk = bos.toByteArray();
	    bos.close();

	    return bulk;

	  }
	
	/**
	 * 获取图片根据dpi优先级mdpi、hdpi、ldpi、drawable、xhdpi获取图片
	 * 
	 */
	public static boolean getIconFromApk2Path(String apkPath, String path) throws Exception{
		boolean result = false;
		  JarFile jf = new JarFile(apkPath);
		  try {
		        JarEntry aXMLEntry = jf.getJarEntry("AndroidManifest.xml");
		        int iconIndex = 0;
		        if(aXMLEntry != null)
		        {
		            final InputStream manifestStream = jf.getInputStream(aXMLEntry);
		            if (manifestStream != null) {
		                // readAxml gives 0 when no tag carries an icon attribute, and that 0 still
		                // goes on to readarsc.
		                iconIndex = readAxml(InputStreamToByte(manifestStream));
		                // readarsc takes the whole resource id; 0x7f020003 is entry 3 of type 2.
		                manifestStream.close();
		                LogS.d("MyTag", "readAxml index = " + iconIndex);

		                JarEntry arscEntry = jf.getJarEntry("resources.arsc");
		                String iconName = null;
		                if (arscEntry != null) {
		                    // Resource tables above 2,000,000 bytes are skipped and the method
		                    // returns false; an unknown size of -1 passes the check.
		                    if (arscEntry.getSize() > 2000000) {
		                        LogS.d("MyTag", "JarEntry is too big, skiped phash. " + arscEntry.getSize());
		                    } else {
		                        final InputStream is = jf.getInputStream(arscEntry);
		                        if (is != null) {
		                            iconName = readarsc(InputStreamToByte(is), iconIndex);
		                            is.close();
		                            LogS.d("MyTag", "readarsc iconName = " + iconName);

		                            if(iconName != null){
		                                if(write_icon(jf,iconName,path)){
		                                    result = true;
		                                }
		                            }
		                        }
		                    }
		                }
		            }
		        }
		  } finally {
		      jf.close();
		  }

		return result;
	}
	/**
	 * 获取图片根据sdk自身提供的api获取
	 * 
	 */
	public static boolean getIconFromApk2Path2(String apkPath, String path, String path2){
		boolean result = false;
		try {
			// Only the first name of this list is used by write_icon; a null list yields false.
			List<String> list = IconPath.getIconPath(apkPath);
			JarFile jf = new JarFile(apkPath);
			try {
				if(ReadIcon.write_icon(jf, list, path)){
			         result = true;
				}
			} finally {
				jf.close();
			}

			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	  * Returns the value of the first attribute named "icon" on any start tag, in document order,
	  * or 0 when the file ends without one. The value is cast to Integer, so an icon attribute
	  * holding another type throws ClassCastException to the caller.
	  */
	 public static int readAxml(final byte[] data) throws IOException {
		    int res = 0;
			new AxmlReader(data).accept(new Axml());
			AxmlParser parser = new AxmlParser(data);
			while (true) {
			switch (parser.next()) {
			case AxmlParser.END_FILE:
				return res;
			case AxmlParser.START_TAG:
				for (int i = 0; i < parser.getAttrCount(); ++i) {
					if (parser.getAttrName(i).equals("icon")) {
						res = (Integer) parser.getAttrValue(i);
						return res;
					}
				}
				
			}
		}
		
	  }
	 
		/**
		 * Looks only in the first package; any failure, such as an index past the specs array or a
		 * missing type, is swallowed and gives null.
		 */
		public static String readarsc(final byte[] data, final int index)
				throws IOException {

			String res = null;

			try {
				// 取第一个包中id所指类型里对应的资源名
				res = new ArscParser(data).parse().get(0).types.get(index >> 16 & 0xFF).specs[index & 0xFFFF].name;
			} catch (Exception e) {

			}
			return res;
		}
		 public static boolean write_icon(JarFile jar_file, String zipicon,String path) {
			 boolean result = false;
		    // Folders are tried in this order: mdpi, hdpi, ldpi, plain drawable, xhdpi; the first
		    // entry that opens wins.
		    String file_name = "res/drawable-mdpi/" + zipicon + ".png";
		    JarEntry jar_entry = null;

		    jar_entry = jar_file.getJarEntry(file_name);
		    InputStream jentry_stream = null;
		    try {
		     LogS.d("MyTag", "Try to get " + file_name);
		      // Each fallback runs only when getInputStream throws, which is what happens when
		      // getJarEntry found no entry and passed null.
		      jentry_stream = jar_file.getInputStream(jar_entry);
		    } catch (Exception e) {
			    file_name = "res/drawable-hdpi/" + zipicon + ".png";
			    LogS.d("MyTag", "Try to get " + file_name);
			    jar_entry = jar_file.getJarEntry(file_name);
			    try {
			     jentry_stream = jar_file.getInputStream(jar_entry);
			    } catch (Exception e1) {
			    	file_name = "res/drawable-ldpi/" + zipicon + ".png";
				    LogS.d("MyTag", "Try to get " + file_name);
				    jar_entry = jar_file.getJarEntry(file_name);
				    try {
				     jentry_stream = jar_file.getInputStream(jar_entry);
				    } catch (Exception e2) {
				    	file_name = "res/drawable/" + zipicon + ".png";
					    LogS.d("MyTag", "Try to get " + file_name);
					    jar_entry = jar_file.getJarEntry(file_name);
					    try {
					     jentry_stream = jar_file.getInputStream(jar_entry);
					    } catch (Exception e3) {
						    file_name = "res/drawable-xhdpi/" + zipicon + ".png";
						     LogS.d("MyTag", "Try to get " + file_name);
						    jar_entry = jar_file.getJarEntry(file_name);
						    try {
						     jentry_stream = jar_file.getInputStream(jar_entry);
						    } catch (Exception e4) {
						     LogS.d("MyTag", "Try to get failed! " + e4.getMessage());
						    }

					    }

				    }

			    }
		    }

		    // Null here means all five folders failed, so nothing is written.
		    if (jentry_stream == null) {
		    	return result;
		    }

		    // Both streams are closed by try-with-resources; an existing file at path is
		    // overwritten, and a read or write error returns false.
		    try (InputStream entry_stream = jentry_stream) {
		    	 byte[] iconByte = InputStreamToByte(entry_stream);
		    	 try (FileOutputStream fos = new FileOutputStream(path)) {
		    	     fos.write(iconByte);
		    	 }
		    	 result= true;

		    } catch (IOException e) {
		     result = false;
		     e.printStackTrace();
		    }

		    return result;

		   }
		   public static boolean write_icon(JarFile jar_file, List<String> zipicon,String path) {
			   boolean result = false;
			    if(zipicon == null){
			    	return result;
			    }
			    // Only the first entry is copied; an empty list throws IndexOutOfBoundsException,
			    // which is outside the try and reaches the caller.
			    String file_name = zipicon.get(0);
			    JarEntry jar_entry = null;

			    jar_entry = jar_file.getJarEntry(file_name);
			    InputStream jentry_stream = null;
			    try {
			     LogS.d("MyTag", "Try to get " + file_name);
			      jentry_stream = jar_file.getInputStream(jar_entry);
			    } catch (Exception e) {
			    	LogS.d("MyTag", "Try to get failed! " + e.getMessage());

				    }


			    // A failed open leaves this null and returns false without creating the file.
			    if (jentry_stream == null) {
			    	return result;
			    }

			    try (InputStream entry_stream = jentry_stream) {
			    	 byte[] iconByte = InputStreamToByte(entry_stream);
			    	 try (FileOutputStream fos = new FileOutputStream(path)) {
			    	     fos.write(iconByte);
			    	 }
			    	 result= true;

			    } catch (IOException e) {
			     result = false;
			     e.printStackTrace();
			    }

			    return result;

			   }

}
