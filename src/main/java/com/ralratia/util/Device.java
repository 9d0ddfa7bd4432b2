/*
 * Static helpers for a Cocos2d-x game that read device, SIM, memory, network, CPU and storage
 * details and perform file, asset, URL, install, uninstall and browser actions. Most methods go
 * through the shared static Activity field, so it must be assigned before they run.
 * getAssetsContent and hideUpdateView use Cocos2dxActivity.getContext() instead. getUpdateString
 * is implemented in native code.
 */
package com.ralratia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Device {
    private static final String Tag = "Device";
    /**
     * Shared Activity read by most methods; until it is assigned, those methods throw
     * NullPointerException.
     */
    public static Activity context;

    public static String GetDeviceMode() {
        return Build.MODEL;
    }

    /**
     * availMem is the system-wide available memory in bytes, not this process's share.
     */
    public static int GetFreeMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // Native callers take an int, so more than Integer.MAX_VALUE bytes gives Integer.MAX_VALUE.
        return (int) Math.min(mi.availMem, Integer.MAX_VALUE);
    }

    public static String GetIMEI() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String GetIMSI() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }

    public static String GetLineNumber() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    /**
     * Pixel size of the default display as "width:height", e.g. a 1080 by 1920 display gives
     * "1080:1920".
     */
    public static String GetMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = context.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return String.valueOf(screenWidth) + ":" + String.valueOf(screenHeight);
    }

    public static String GetSIM() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    }

    public static String GetSimOperatorName() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }

    public static int GetUsedMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only this process's pid is queried, so the returned array has exactly one entry;
        // getTotalPrivateDirty reports kilobytes.
        android.os.Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        return memoryInfoArray[0].getTotalPrivateDirty();
    }

    public static boolean IsNetworkAvailable() {
        // Starts true and is cleared when there is no connectivity service, no active network, or
        // the active network reports itself unavailable.
        boolean available = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                available = false;
            }
        } else {
            available = false;
        }
        return available;
    }

    public static boolean IsWifi() {
        // Unlike IsNetworkAvailable, assumes the connectivity service exists; false when there is
        // no active network or its type is not Wi-Fi.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void clearMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list means nothing is printed or killed.
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        if (pids != null) {
            for (int i = 0; i < pids.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = pids.get(i);
                String[] pkgList = info.pkgList;
                // Larger importance values mean lower priority, so only processes ranked below
                // service level are logged, and every package they host is passed to
                // killBackgroundProcesses.
                if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    System.out.println("pid            " + info.pid);
                    System.out.println("processName              " + info.processName);
                    System.out.println("importance            " + info.importance);
                    for (String procName : pkgList) {
                        am.killBackgroundProcesses(procName);
                    }
                }
            }
        }
    }

    // Free space in MB; 1024 if it cannot be read
    public static float getAppStorageFreeSize(String path) {
        float freeSize = 1024.0f;
        try {
            StatFs statfs = new StatFs(path);
            float numberBlocks = statfs.getAvailableBlocks();
            // Block size is converted to MB before multiplying, all in float, so e.g. 2000
            // available blocks of 4096 bytes give 2000 × 0.00390625 = 7.8125 MB without integer
            // overflow.
            float blockSize = statfs.getBlockSize() / 1048576.0f;
            freeSize = numberBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSize;
    }

    public static String getAssetsContent(String fileName) throws Exception {
        // The whole asset is read as UTF-8 one char at a time; failures from open or read
        // propagate to the caller.
        InputStreamReader in = new InputStreamReader(Cocos2dxActivity.getContext().getResources().getAssets().open(fileName), "UTF-8");
        StringBuilder stringBuilder = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            stringBuilder.append((char) c);
        }
        String out = stringBuilder.toString();
        in.close();
        return out;
    }

    public static String getCpuName() {
        String cpuAbiValue = "N/A";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            for (String stateLine = br.readLine(); stateLine != null; stateLine = br.readLine()) {
                // The first line whose lowercase form contains "processor" wins; for a line
                // "processor\t: 0" the text after ": " is "0". A matching line without ": " throws
                // an index exception, which the catch turns into "N/A".
                if (stateLine.toLowerCase(Locale.SIMPLIFIED_CHINESE).contains("processor")) {
                    cpuAbiValue = stateLine.split(":\\s")[1].trim();
                    br.close();
                    return cpuAbiValue;
                }
            }
            br.close();
            return cpuAbiValue;
        } catch (Exception e) {
            e.printStackTrace();
            return cpuAbiValue;
        }
    }

    public static String getCpuSerial() {
        String str;
        String cpuAddress = "0000000000000000";
        try {
            // Reads /proc/cpuinfo through a cat child process rather than a FileReader, scanning
            // until a line contains "Serial"; the default string is returned when none matches or
            // an IOException occurs.
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            do {
                str = input.readLine();
                if (str == null) {
                    return cpuAddress;
                }
            } while (!str.contains("Serial"));
            // When the line has no colon, indexOf gives -1, so the substring starts at 0 and the
            // whole trimmed line is returned.
            cpuAddress = str.substring(str.indexOf(":") + 1, str.length()).trim();
            return cpuAddress;
        } catch (IOException ex) {
            ex.printStackTrace();
            return cpuAddress;
        }
    }

    public static Bitmap getImageFromAssetsFile(String fileName) {
        InputStream is;
        Resources r = context.getResources();
        AssetManager am = r.getAssets();
        Bitmap image = null;
        try {
            is = am.open(fileName);
            // decodeStream gives null for data it cannot decode, and a missing asset ends in the
            // catch, so callers must handle a null Bitmap.
            image = BitmapFactory.decodeStream(is);
            is.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
            return image;
        }
    }

    public static String getPackName() {
        return context.getPackageName();
    }

    public static String getSDPath() {
        File sdDir = null;
        // null is returned when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir != null ? sdDir.getAbsolutePath() : null;
    }

    public static native String getUpdateString();

    public static String getUrlContent(String urlString) throws Exception {
        URL url = new URL(urlString);
        // A plain GET with default settings; the body is read fully as UTF-8 and any failure
        // propagates to the caller.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
        StringBuilder stringBuilder = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            stringBuilder.append((char) c);
        }
        String out = stringBuilder.toString();
        in.close();
        conn.disconnect();
        return out;
    }

    public static void hideUpdateView() {
        // The update view is hidden on the UI thread, since views may only be changed there; this
        // call returns before that work runs.
        Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivity.getContext().hideUpdateView();
            }
        });
    }

    public static void installAPK(String apkFilepath) {
        File file = new File(apkFilepath);
        // A missing file is only logged; no installer is started.
        if (!file.exists()) {
            Log.e(Tag, "apkFilepath not exists");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.i(Tag, "filepath=" + file.toString() + "  " + file.getPath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer is opened on a file Uri with the APK MIME type.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
        // The current process is killed right after startActivity returns, so no code after this
        // call runs and the caller never regains control.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void openBrower(String urlStr) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        context.startActivity(intent);
    }

    public static String readFileData(String filepath) throws Exception {
        FileInputStream in = new FileInputStream(new File(filepath));
        // The buffer is sized by available() and filled with a single read; an empty file reads 0
        // or -1 bytes and gives "".
        byte[] b = new byte[in.available()];
        int length = in.read(b);
        in.close();
        return length > 0 ? new String(b, "UTF-8") : "";
    }

    public static void uninstallAPK() {
        // Opens the system uninstall prompt for this app's own package.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static void writeFileData(String fileName, String message) throws Exception {
        // MODE_PRIVATE replaces any existing file of that name in the app's internal files
        // directory; getBytes uses the platform default charset, while readFileData decodes as
        // UTF-8.
        FileOutputStream fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        fileOut.write(message.getBytes());
        fileOut.close();
    }
}
