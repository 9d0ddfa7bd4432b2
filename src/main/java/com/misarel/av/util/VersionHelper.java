/*
 * Checks a locally stored signature library against a server and reports detected cheating apps to
 * a server. The public entry point updateVirus hands off to VirusUpdate. VirusUpdate first runs
 * loadProp, which fills the static Constants URLs that every request uses, then builds a JSON
 * description of the device. For type 0 it compares the MD5 of the stored "main.svd" with the
 * server's value and downloads replacement files. For type 1 it posts the cheat list merged with a
 * serialized "rlog" backlog. The resulting integer code goes to updateResult for the listener
 * callback; a type other than 0 or 1 leaves -1, which produces no callback.
 */
package com.misarel.av.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.misarel.acsdk.api.CheatingItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionHelper {

    /**
     * 更新病毒库
     * type 0: 更新特征库; 1: 检测到病毒后将病毒上报
     *
     * @param cheatList 为type为1时的必要参数，表示需要上报的作弊列表
     */
    static void VirusUpdate(Context context, UpdateVersionListen updateVersionListen, int type, List<CheatingItem> cheatList) {
        // Stays -1 when type is neither 0 nor 1, and updateResult's default branch ignores it.
        int result = -1;
        try {
            // The boolean returned by loadProp is ignored, so on failure Constants keep whatever
            // values they already held.
            loadProp(context);
            JSONObject param = new JSONObject();
            param.put("model", Build.MODEL); // 设备型号
            param.put("sdk", Build.VERSION.SDK); // 系统版本号
            param.put("pkgName", context.getPackageName()); // 目标pkg
            param.put("imei", getIMEI(context)); // IMEI
            param.put("androidId", getAndroidId(context)); // androidId，排除IMEI为null的情况
            if (type == 0) {
                // If this returns null, getInt throws and the outer catch turns that into result
                // 2.
                JSONObject jsonObject = HttpComm.postJsonWithContainer(context, Constants.PO, param, 5000);
                // Server result 1 means a library is offered, 0 maps to "already current" (1), and
                // any other value maps to failure (2).
                int oResult = jsonObject.getInt("result");
                if (oResult == 1) {
                    String libMD5 = jsonObject.getString("libMd5");
                    String libUrl = jsonObject.getString("libUrl");
                    String pkUrl = null;
                    // getString throws JSONException when the key is absent, so the catch falls
                    // back to Constants.PKO.
                    try {
                        pkUrl = jsonObject.getString("pk2svdUrl");
                        if (pkUrl == null) pkUrl = Constants.PKO;
                    } catch (Exception e) {
                        pkUrl = Constants.PKO;
                    }
                    // An empty server MD5 is treated as failure (result 2 below).
                    if (!libMD5.equals("")) {
                        libMD5 = libMD5.trim();
                        InputStream is_lib = null;
                        String lib_md5_APK = "";
                        try {
                            // FileNotFoundException leaves is_lib null, meaning no local library
                            // exists yet.
                            is_lib = FileUtil.getDataFile(context, "main.svd");
                        } catch (FileNotFoundException e) {
                        }
                        if (is_lib != null) {
                            lib_md5_APK = MD5.getMD5(is_lib);
                        } else {
                            lib_md5_APK = "0";
                        }
                        // Downloads when the local library is missing or its MD5 differs from the
                        // trimmed server value; a matching hash gives result 1 with no download.
                        boolean upFlag = (is_lib == null || !lib_md5_APK.equals(libMD5));
                        if (upFlag) {
                            LogS.d("MyTag", "Http getLibData >>> " + libUrl);
                            InputStream is_new_lib = HttpComm.get(libUrl);
                            if (is_new_lib == null) { // 无法访问特征库
                                result = 3;
                            } else {
                                boolean updated = updateVirusData(context, is_new_lib, "main.svd");
                                if (updated) { // 特征库更新成功
                                    result = 0;
                                } else { // 特征库更新失败
                                    result = 2;
                                }
                            }
                            // pk2svd is fetched whenever a library download was attempted, even if
                            // that download failed, and its outcome never changes result.
                            LogS.d("MyTag", "Http getPkData >>> " + pkUrl);
                            InputStream is_new_pk = HttpComm.get(pkUrl);
                            if (is_new_pk != null) {
                                updateVirusData(context, is_new_pk, "pk2svd");
                            }
                        } else { // 当前特征库已经为最新版本
                            result = 1;
                        }
                    } else {
                        result = 2;
                    }
                } else if (oResult == 0) {
                    result = 1;
                } else {
                    result = 2;
                }
            } else if (type == 1) {
                // This inner try makes any reporting failure yield 10 rather than the outer
                // catch's 2.
                try {
                    JSONArray cheatings = new JSONArray();
                    // Keyed by package name, so repeated packages collapse to the last apkName,
                    // while cheatings still holds one entry per list item.
                    Map<String, String> rlogSet = new HashMap<String, String>();
                    for (int i = 0; i < cheatList.size(); i++) {
                        JSONObject apk = new JSONObject();
                        apk.put("c_apk", cheatList.get(i).apkName);
                        apk.put("c_pkg", cheatList.get(i).pkgName);
                        apk.put("c_detail", cheatList.get(i).details);
                        cheatings.put(apk);
                        rlogSet.put(cheatList.get(i).pkgName, cheatList.get(i).apkName);
                    }
                    // rlog holds packages from an earlier failed report; they are merged in so
                    // they are sent again.
                    if (FileUtil.exists("/data/data/" + context.getPackageName() + "/files/rlog")) {
                        FileInputStream fileInputStream = context.openFileInput("rlog");
                        // resolveClass accepts only HashMap and String, so any other class in the
                        // stream throws InvalidClassException, which ends as result 10.
                        ObjectInputStream inputStream = new ObjectInputStream(fileInputStream) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                String className = desc.getName();
                                if (!HashMap.class.getName().equals(className) && !String.class.getName().equals(className)) {
                                    throw new InvalidClassException(className);
                                }
                                return super.resolveClass(desc);
                            }
                        };
                        Map<String, String> map = (Map<String, String>) inputStream.readObject();
                        inputStream.close();
                        Set<Map.Entry<String, String>> iterable = map.entrySet();
                        for (Map.Entry<String, String> entry : iterable) {
                            // Skips packages already in this round; e.g. current list p1, rlog p1
                            // and p2 adds only p2, with empty detail.
                            if (rlogSet.containsKey(entry.getKey())) continue; // 本次已上报
                            JSONObject apk = new JSONObject();
                            apk.put("c_apk", entry.getValue().toString());
                            apk.put("c_pkg", entry.getKey().toString());
                            apk.put("c_detail", "");
                            cheatings.put(apk);
                            rlogSet.put(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                    param.put("cheatings", cheatings);
                    JSONObject jsonObject = HttpComm.postJsonWithContainer(context, Constants.P1, param, 5000);
                    // On success the backlog is deleted; otherwise the merged set is written back
                    // so the next call retries every package.
                    if (jsonObject != null && jsonObject.getInt("result") == 1) {
                        context.deleteFile("rlog");
                        result = 9;
                    } else {
                        // MODE_PRIVATE replaces the file, so rlog holds only the latest merged
                        // set.
                        FileOutputStream fileOutputStream = context.openFileOutput("rlog", Context.MODE_PRIVATE);
                        ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
                        outputStream.writeObject(rlogSet);
                        outputStream.close();
                        result = 10;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 10;
                }
            }
        } catch (Exception e) {
            LogS.d("MyTag", "doInBackground Exception: " + e.getMessage());
            // For type 1, an exception here yields 2, which updateResult ignores for type 1, so no
            // callback fires.
            result = 2;
        }
        updateResult(result, updateVersionListen, type);
    }

    /**
     * Returns ANDROID_ID, falling back to the telephony device ID when it is null, and "" when
     * both are null or anything throws.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                androidId = telephonyManager.getDeviceId();
                if (androidId == null) androidId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "";
        }
        return androidId;
    }

    /**
     * Returns the telephony device ID, or "" when it is null or the call throws.
     */
    private static String getIMEI(Context context) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (imei == null) imei = "";
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        return imei;
    }

    /**
     * Copies the "prop" asset into the files directory if it is absent, reads and unmasks it, and
     * loads five keys into Constants. It then deletes the copy, so every call repeats the asset
     * copy. It returns false only on IOException.
     */
    private static boolean loadProp(Context context) {
        File prop = new File(context.getFilesDir().getAbsolutePath() + File.separator + "prop");
        try {
            if (!prop.exists()) {
                prop.createNewFile();
                InputStream inputStream = context.getAssets().open("prop");
                FileOutputStream outputStream = new FileOutputStream(prop);
                byte[] bytes = new byte[4096];
                int i = -1;
                while ((i = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, i);
                }
                outputStream.close();
                inputStream.close();
            }
            // The buffer is sized from the file length, and a single read call is relied on to
            // fill it.
            byte[] b_prop_de = new byte[(int) prop.length()];
            FileInputStream in_decode = new FileInputStream(prop);
            in_decode.read(b_prop_de);
            in_decode.close();

            // 配置文件以0x76异或存储
            for (int i = 0; i < b_prop_de.length; i++) {
                // XOR with the same constant is its own inverse, so this loop both masks and
                // unmasks.
                b_prop_de[i] = (byte) (b_prop_de[i] ^ 0x76);
            }
            Properties properties = new Properties();
            properties.load(new ByteArrayInputStream(b_prop_de));

            // getProperty returns null for a missing key, which overwrites any earlier value with
            // null.
            Constants.KEY = properties.getProperty("SET_KEY");
            Constants.IV = properties.getProperty("SET_IV");
            Constants.PO = properties.getProperty("SET_PO");
            Constants.P1 = properties.getProperty("SET_P1");
            Constants.PKO = properties.getProperty("SET_PKO");
            prop.delete();
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * 处理返回结果
     *
     * @param result               结果
     * @param updateVersionListen 结果回调
     * @param type                区别更新特征库还是上报病毒
     */
    private static void updateResult(int result, UpdateVersionListen updateVersionListen, int type) {
        // Maps internal codes to listener codes: 0→0, 1→2, 2→1 and 3→4 only for type 0; 9→5 and
        // 10→6 only for type 1. A null listener or a mismatched type gives no callback.
        switch (result) {
            case 0:// 成功更新
                if (updateVersionListen != null && type == 0)
                    updateVersionListen.updateComplete(0, "特征库更新成功");
                break;

            case 1:// 已是最新版本
                if (updateVersionListen != null && type == 0)
                    updateVersionListen.updateComplete(2, "当前特征库已经为最新版本");
                break;

            case 2:// 升级失败
                if (updateVersionListen != null && type == 0)
                    updateVersionListen.updateComplete(1, "特征库更新失败");
                break;
            case 3:// 无法连接
                if (updateVersionListen != null && type == 0)
                    updateVersionListen.updateComplete(4, "无法访问特征库");
                break;
            case 9:// 上报病毒成功
                if (updateVersionListen != null && type == 1)
                    updateVersionListen.updateComplete(5, "上报成功");
                break;
            case 10:// 上报病毒失败
                if (updateVersionListen != null && type == 1)
                    updateVersionListen.updateComplete(6, "上报失败");
                break;

            default:
                break;
        }
    }

    public static void updateVirus(Context context, UpdateVersionListen updateVersionListen, int type, List<CheatingItem> cheatList) {
        // Direct call with no added logic; all work runs on the calling thread.
        VirusUpdate(context, updateVersionListen, type, cheatList);
    }

    /**
     * 保存更新的病毒库数据
     */
    public static boolean updateVirusData(Context context, InputStream is, String name) {
        try {
            // Returns true unless the copy throws IOException; the target file name comes from the
            // caller.
            FileUtil.copyStream2DataFile(context, name, is);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
