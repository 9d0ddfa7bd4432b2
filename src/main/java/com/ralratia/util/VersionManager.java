/*
 * Reads the bundled localVersion.xml asset at construction to get a four-part local version, an
 * update URL and a pid. It then hands the URL and the local version string to upDesc.parse, and
 * decides whether the libEmperorUnique.so under the app's files directory needs downloading. Call
 * getupDesc before getTargetSoUrl, because that method reads the md5 and url held in upDesc.
 */
package com.ralratia.util;

import android.util.Log;

import com.misarel.av.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class VersionManager {
    /**
     * Both paths are built from the app's internal files directory, so these field initializers
     * need the Cocos2dxActivity context to exist before any VersionManager is created.
     */
    final String soPath = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() +"/lib/armeabi/libEmperorUnique.so";
    final String zipPath = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() +"/lib/armeabi/libEmperorUnique.zip";

    private static boolean deleteFile(final String sPath) {
        boolean flag = false;
        try {
            File file = new File(sPath);
            flag = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Reads the whole file one char at a time in FileReader's default charset. Any failure,
     * including a missing file, yields an empty string instead of an exception.
     */
    private static String getFileContent(String fileName) {
        StringBuilder fileContent = null;
        String fnContent = "";
        try {
            FileReader reader = new FileReader(fileName);
            fileContent = new StringBuilder();
            int data;
            while ((data = reader.read()) != -1) {
                fileContent.append((char) data);
            }
            fnContent = fileContent.toString();
            reader.close();
        } catch (Exception e) {
        }
        return fnContent;
    }

    public static void writeFileContent(final String filePath, final String content) throws Exception {
        final String strCntOld = getFileContent(filePath);
        // Unchanged text is not rewritten. An unreadable file reads as empty, so empty content
        // with a missing file also writes nothing.
        if (content.compareTo(strCntOld) != 0) {
            // The old file is removed first so that FileOutputStream creates it afresh; a write
            // failure still closes the writer and then propagates to the caller.
            deleteFile(filePath);
            try (OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(filePath))) {
                writer.write(content);
                writer.flush();
            }
        }
    }


    private static final String TAG = "VersionManager";
    private String urlUpdate;
    VersionDef verLocal = null;


    public VersionManager(){
        //加载本地版本定义文件
        verLocal = getLocalVer();

        Log.d(TAG, "UpdateView");
    }

    /**
     * Returns null when the local .so exists and its MD5 equals upDesc.soFileDesc.md5, so no
     * download is needed; otherwise returns the remote url.
     */
    public String getTargetSoUrl() throws Exception{
        File fileSo = new File(soPath);
        if(fileSo.exists()){
            if(MD5.getFileMD5(fileSo).equals(upDesc.soFileDesc.md5))
                return null;
        }
        return upDesc.soFileDesc.url;
    }

    /**
     * Takes the first ver, url and pid elements. The url is read only when ver gave four parts,
     * while pid is read regardless; any error, such as a non-numeric pid, returns null but keeps
     * fields already set.
     */
    private VersionDef getLocalVer(){
        VersionDef ver = null;
        try (InputStream ins = Cocos2dxActivity.getContext().getResources().getAssets().open("localVersion.xml")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(ins);
            Element root = doc.getDocumentElement();
            NodeList nodes = root.getElementsByTagName("ver");
            if (nodes.getLength() > 0) {
                ver = strToVer(nodes.item(0).getTextContent());
            }
            if(ver != null){
                nodes = root.getElementsByTagName("url");
                if(nodes.getLength() > 0){
                    urlUpdate = nodes.item(0).getTextContent();
                    // A marker file under the SD path swaps the release path segment of the update
                    // URL for the debug one.
                    if(new File(Device.getSDPath() + "/.emperorunique/debugMode_custom").exists()) {
                        urlUpdate = urlUpdate.replace("fj_release_version", "fj_debug_version");
                    }
                }
            }
            nodes = root.getElementsByTagName("pid");
            if (nodes.getLength() > 0 ) {
               pid = Integer.parseInt(nodes.item(0).getTextContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ver = null;
        }
        return ver;
    }

    /**
     * Splits on literal dots and needs at least four parts, else returns null; extra parts are
     * ignored, so "1.2.3.4.5" gives 1, 2, 3, 4. A non-numeric part throws NumberFormatException.
     */
    public static VersionDef strToVer(final String str){
        VersionDef ver = null;
        String[] verStrs = str.split("\\.");
        if(verStrs.length >= 4){
            ver = new VersionDef();
            ver.v0 = Integer.parseInt(verStrs[0]);
            ver.v1 = Integer.parseInt(verStrs[1]);
            ver.v2 = Integer.parseInt(verStrs[2]);
            ver.v3 = Integer.parseInt(verStrs[3]);
        }
        return ver;
    }

    public void getupDesc() throws Exception {
        // Throws NullPointerException when the local version could not be read, since verLocal is
        // then null.
        upDesc.parse(urlUpdate, verLocal.toStr());
    }

    final UpdateDesc upDesc = new UpdateDesc();
    int pid;
}
