/*
 * Detects cheating apps on an Android device and reports them. A scan matches package names
 * against a cheat library parsed from the pk2svd file into valueMap. If nothing matches, it runs
 * an APK signature engine, then a similarity engine fed with hashes from the same library; each
 * stage runs only when the earlier ones found nothing. Hits are reported through
 * VersionHelper.updateVirus and to listeners. An install receiver and ProcessMonitorService send
 * single packages through checkCheat, and all calls share static state: the library map, hash sets
 * and an encrypted, file-backed MD5 whitelist that the THIRD/THIRDRUNNING similarity pass extends.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.misarel.av.engine.ScanItem;
import com.misarel.av.engine.impl.apkscan.ApkSignScanEngine;
import com.misarel.av.util.Base64;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.av.util.MD5;
import com.misarel.av.util.UpdateVersionListen;
import com.misarel.av.util.VersionHelper;
import com.misarel.safekeyboard.Crypter;
import com.misarel.similar.engine.AppInfo;
import com.misarel.similar.engine.SimilarEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcUtil {
    /**
     * Listener set by startInstallMonitor; AddApkReceiver passes it to checkCheat for each newly
     * added package.
     */
    private static AcCheatingListener mInstallListener = null;
    /**
     * Set by startProcessListener and read when the callback fires, so a later call replaces the
     * listener the already installed caller reports to.
     */
    private static AcCheatingListener mProcessListener = null;
    /**
     * The one receiver this class registered, kept so it can be unregistered before a new one is
     * registered and by stopInstallMonitor.
     */
    private static AddApkReceiver mApkReceiver = null;
    /**
     * Cheat library keyed by package name; each value is a JSONArray of objects holding
     * "apk_name", "simhash_res_new" and "simhash_icon". It is filled once, because
     * loadCheatLibrary reads the file only while this map is empty.
     */
    private static Map<String, Object> valueMap = new HashMap<String, Object>();
    /**
     * Filled by getSimHashs from every library entry and rebuilt only while either set is empty.
     */
    private static Set<String> simHashList = new HashSet<String>();
    private static Set<String> pHashList = new HashSet<String>();
    private static Map<String,String> whiteApp = new HashMap<>();
    /**
     * Maps an APK file's MD5 to a string recorded by the similarity pass. It stays null until
     * readWhiteList runs, which only handleApps calls.
     */
    private static Map<String,String> inFileWhiteApp =null;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit for checkCheat and the THIRD range.
     */
    private final static long MAXAPPSIZE = 1024 * 1024 * 10;


    /**
     * Checks one package. A library name hit is reported at once. Otherwise the APK must pass a
     * size and whitelist gate, and then the similarity engine decides. Returns true only after
     * reporting to updateVirus and to the listener, if one is given. Returns false for oversized,
     * whitelisted or dissimilar apps, and when the similarity path throws.
     */
    private static Boolean checkCheat(Context ctx, String pkgName, AcCheatingListener scanIdListener) {
        loadCheatLibrary(ctx);
        LogS.d("MyTag", "==Find Install package == "+pkgName);
        if(valueMap.containsKey(pkgName)) {
            CheatingItem info = new CheatingItem();
            try {
                // The first array entry supplies the label; both apkName and details are read from
                // "apk_name". A JSON error still counts as a hit, labelled "Empty".
                JSONArray jsonArr = (JSONArray)valueMap.get(pkgName);
                JSONObject obj = (JSONObject)jsonArr.get(0);
                info.apkName = obj.getString("apk_name");
                info.details = obj.getString("apk_name");
            } catch (JSONException e) {
                info.apkName ="Empty";
                info.details = "Empty";
                e.printStackTrace();
            }
            info.pkgName = pkgName;
            // No path is filled because the match was made on the package name alone.
            info.filePath = "";
            List<CheatingItem> virusItems = new ArrayList<CheatingItem>();
            virusItems.add(info);
            // Report type 1 with a one-item list, the same form handleApps and isVirus use for
            // detections.
            VersionHelper.updateVirus(ctx, null,1, virusItems);
            if(scanIdListener!=null){
                scanIdListener.findOne(info);
            }
            return true;
        }else {//安装包不是已知作弊应用
            try {
                // If the package is unknown, this gate is skipped, and the lookup in the next
                // block throws too; that exception is caught there and false is returned.
                ApplicationInfo tempAppInfo = ctx.getPackageManager().getApplicationInfo(pkgName, 0);
                // An APK of, say, 12 MB (12,582,912 bytes) exceeds 10,485,760 and returns false
                // without hashing or scanning.
                if(getFileSize(tempAppInfo.sourceDir)>MAXAPPSIZE){
                    LogS.d("test","大小限制 无需扫描！！！！！");
                    return false;
                }
                String fmd5 = MD5.getFileMD5(new File(tempAppInfo.sourceDir));
                // Until a handleApps scan has loaded the whitelist this map is null, so the MD5
                // check is skipped and the app goes on to the similarity test.
                if(inFileWhiteApp != null && inFileWhiteApp.containsKey(fmd5)){
                    LogS.d("test","白名单规则，无需扫描!!!!!!!");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                ApplicationInfo tempAppInfo = ctx.getPackageManager().getApplicationInfo(pkgName, 0);

                // The hash sets must be built from the library before isSimilar compares against
                // them; initShashCmd runs before getAppInfo, the same order handleApps uses.
                getSimHashs(valueMap);
                SimilarEngine.initShashCmd(ctx);
                AppInfo appInfo = SimilarEngine.getAppInfo(ctx, tempAppInfo, ctx.getPackageManager());
                Boolean simlar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                if (simlar) {
                    CheatingItem item = new CheatingItem();

                    item.apkName = appInfo.getAppLabel();
                    item.pkgName = appInfo.getPkgName();
                    item.filePath = appInfo.getApkFile();
                    item.details = item.apkName;
                    List<CheatingItem> virusItems = new ArrayList<CheatingItem>();
                    virusItems.add(item);
                    VersionHelper.updateVirus(ctx, null, 1, virusItems);
                    if (scanIdListener != null) {
                        scanIdListener.findOne(item);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Loads the library at most once, while valueMap is empty. If the local pk2svd is missing, it
     * is first copied from the bundled asset. Any failure deletes the local copy, so the next call
     * copies it from the asset again.
     */
    private static void loadCheatLibrary(Context ctx) {
        if(valueMap.isEmpty()) {
            try {
                if(!FileUtil.exists("/data/data/"+ctx.getPackageName()+"/files/pk2svd")){
                    VersionHelper.updateVirusData(ctx, ctx.getAssets().open("pk2svd"), "pk2svd");
                }
                String pk2SvdValue = convertStreamToString(ctx.openFileInput("pk2svd"));
                // getMap returns null on invalid JSON; throwing sends control to the catch block,
                // which removes the bad file.
                if (getMap(pk2SvdValue) == null) throw new JSONException("pk2svd is not a JSON object");
            } catch (Exception e) {
                ctx.deleteFile("pk2svd");
                LogS.d("MyTag", "Read pk2svd error." + e.getMessage());
            }
        }
    }

    /**
     * Reads a UTF-8 stream into one string. readLine drops line terminators, so lines are joined
     * with nothing between them, which keeps JSON and Base64 content intact. A null stream gives
     * "", and the stream is closed even when reading fails.
     */
    private static String convertStreamToString(InputStream inStream) throws IOException {
        String result = "";
        if(inStream != null)
        {
            StringBuilder sb = new StringBuilder();
            try
            {
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
            }
            finally
            {
                inStream.close();
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * 获取指定文件大小
     */
    public static long getFileSize( String file) {
        long size = 0;
        File f=new File(file);
        try {
            if (f.exists()) {
                try (FileInputStream fis = new FileInputStream(f)) {
                    size = fis.available();
                }
            } else {
                f.createNewFile();
                Log.e("获取文件大小","文件不存在!");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Copies every key of the JSON object into the shared valueMap, overwriting equal keys, and
     * returns valueMap itself rather than a new map. Invalid JSON fails in the constructor before
     * anything is added and returns null.
     */
    private static synchronized Map<String, Object> getMap(String pk2SvdValue){
        try {
            JSONObject appObj = new JSONObject(pk2SvdValue);
            Iterator<String> appKeys = appObj.keys();
            while(appKeys.hasNext()) {
                String key = appKeys.next();
                Object value = appObj.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the package names of running processes that belong to installed non-system apps. A
     * package listed by several processes is added once per process, so the list can hold
     * duplicates.
     */
    private static List<String> getRunningProcess(Context ctx){
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        List<String> runningApps = new ArrayList<>();

        List<PackageInfo> packages = ctx.getPackageManager().getInstalledPackages(0);
        List<String> packnames=new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);

            // The masked value is either 0 or FLAG_SYSTEM, so this test only keeps packages whose
            // FLAG_SYSTEM bit is clear.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)//第三方应用
                packnames.add(packageInfo.packageName);

        }

        for (ActivityManager.RunningAppProcessInfo appProcess: infos)
        {
            String[] pkgList = appProcess.pkgList;

            for (String pkgs : pkgList) {
                if (packnames.contains(pkgs)){
                    runningApps.add(pkgs);
                }
            }
        }
        return runningApps;
    }

    /**
     * Builds simHashList and pHashList from every library entry, so there is one candidate per
     * cheating app variant, not just per package. Each value is cast to JSONArray. If an entry
     * lacks "simhash_icon", its "simhash_res_new" value is still kept, because that value is added
     * before the second lookup throws.
     */
    private static void getSimHashs(Map<String, Object> map){
        if(simHashList.isEmpty() || pHashList.isEmpty()) {
            Collection<Object> sarArr = map.values();
            for(Object s : sarArr) {
                JSONArray associatedArr = (JSONArray) s;
                for (int i = 0; i < associatedArr.length(); i++) {
                    JSONObject svdCheatingApp;
                    try {
                        svdCheatingApp = (JSONObject) associatedArr.get(i);
                        String sHash = svdCheatingApp.getString("simhash_res_new");
                        simHashList.add(sHash);
                        String pHash = svdCheatingApp.getString("simhash_icon");
                        pHashList.add(pHash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogS.d("MyTag", "getMap size = "+map.size());
            LogS.d("MyTag", "getSHash size = "+simHashList.size());
            LogS.d("MyTag", "getPHash size = "+pHashList.size());
        }
    }

    /**
     * Parses the decrypted whitelist JSON into a String map, storing each value's toString().
     * Returns null on invalid JSON, which readWhiteList replaces with an empty map.
     */
    private static Map<String,String> getWhiteMap(String pkgsValue) {
        Map<String,String> whiteMap = new HashMap();
        try {
            JSONObject pkgsObj = new JSONObject(pkgsValue);
            Iterator<String> pks = pkgsObj.keys();
            while (pks.hasNext()) {
                String key = pks.next();
                Object value = pkgsObj.get(key);
                whiteMap.put(key, value.toString());
            }
            return whiteMap;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs one scan over the chosen range in up to three stages: library name match, signature
     * engine, then similarity engine. Each later stage runs only while the result is empty and
     * scanType allows it (VSCAN for signature, SIMSCAN for similarity, ALL for both). Engine
     * stages stop at their first hit. Name matching collects every hit. A non-empty result is
     * reported, and with killProc the process exits after the report callback.
     */
    private static List<CheatingItem> handleApps(final Context ctx,ScanRange range, ScanType scanType, Boolean killProc) {
        List<CheatingItem> result = new ArrayList<>();
        // Two lists come from the same query: packages feeds the size test and the THIRD branches,
        // tempApps the ALL branch.
        List<ApplicationInfo> packages = ctx.getPackageManager().getInstalledApplications(0);

        List<ApplicationInfo> tempApps = ctx.getPackageManager().getInstalledApplications(0);
        // This must run before the THIRD branch, which reads inFileWhiteApp without a null check.
        readWhiteList(ctx);

        // A list of one or zero apps is reported as a single "Unknown" item, and no scan stage
        // runs.
        if(packages.size() <= 1){
            CheatingItem item = new CheatingItem();

            item.apkName = "Unknown";
            item.pkgName = "Unknown";
            item.filePath = "Unknown";
            item.details = "The App permissions are disabled by 3rd-party application!";
            result.add(item);
            VersionHelper.updateVirus(ctx, null, 1, result);
        }else {
            loadCheatLibrary(ctx);
            //全扫描
            if (ScanRange.ALL == range) {
                //先只扫描已记录病毒包名
                for (int i = 0; i < tempApps.size(); i++) {
                    ApplicationInfo pkg = tempApps.get(i);
                    if(pkg.packageName.equals(ctx.getPackageName()))//跳过自身
                        continue;
                    // Every installed app whose name is in the library is collected, with no break
                    // after a match.
                    if (valueMap.containsKey(pkg.packageName)) {
                        CheatingItem item = new CheatingItem();
                        try {
                            JSONArray jsonArr = (JSONArray)valueMap.get(pkg.packageName);
                            JSONObject obj = (JSONObject)jsonArr.get(0);
                            item.apkName = obj.getString("apk_name");
                            item.details = item.apkName;
                        } catch (JSONException e) {
                            item.apkName ="Empty";
                            item.details = "Empty";
                            e.printStackTrace();
                        }
                        item.pkgName = pkg.packageName;
                        item.filePath = pkg.sourceDir;
                        result.add(item);
                    }
                }
                //包名未发现，再执行病毒库特征码扫描
                if (result.size() == 0 && (scanType == ScanType.VSCAN || scanType == ScanType.ALL)) {
                    for (int i = 0; i < tempApps.size(); i++) {
                        ApplicationInfo pkg = tempApps.get(i);
                        if(pkg.packageName.equals(ctx.getPackageName()))
                            continue;
                        ScanItem scanObj = new ScanItem(ctx, pkg);
                        ApkSignScanEngine apkScan = ApkSignScanEngine.getInstance(ctx);
                        // The engine returns 1 for a detection; the break keeps at most one engine
                        // result.
                        int res = apkScan.executeScan(ctx, scanObj);
                        if (res == 1) {
                            CheatingItem item = new CheatingItem();
                            item.apkName = scanObj.getApkName();
                            item.pkgName = scanObj.getPkgName();
                            item.filePath = scanObj.getFilePath();
                            item.details = scanObj.getVirusName();
                            result.add(item);
                            break;
                        }
                    }
                }

                //病毒库特征码未发现，执行相似度扫描
                if (result.size() == 0 && (scanType == ScanType.SIMSCAN || scanType == ScanType.ALL)) {
                    getSimHashs(valueMap);
                    SimilarEngine.initShashCmd(ctx);
                    // queryAppInfo fills the static SimilarEngine.mlistAppInfo, which the loop
                    // below then reads.
                    SimilarEngine.queryAppInfo(ctx, tempApps);
                    for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++) {
                        AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
                        Boolean simlar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                        if (simlar) {
                            CheatingItem item = new CheatingItem();
                            item.apkName = appInfo.getAppLabel();
                            item.pkgName = appInfo.getPkgName();
                            item.filePath = appInfo.getApkFile();
                            item.details = appInfo.getAppLabel();
                            result.add(item);
                            break;
                        }
                    }
                }
            }
            else if(ScanRange.THIRD == range || ScanRange.THIRDRUNNING == range){//扫描当前运行的进程
                // scanApps feeds the name and signature stages. simScanApps is the subset whose
                // APK MD5 is not whitelisted and feeds only the similarity stage.
                List<ApplicationInfo> scanApps = new ArrayList<>();
                List<ApplicationInfo> simScanApps = new ArrayList<>();
                List<String> runningPkgs = getRunningProcess(ctx);

                for (int i = 0;i < packages.size();i++){
                    ApplicationInfo ai = packages.get(i);
                    try{
                        // For THIRD the size check comes first, so apps of MAXAPPSIZE bytes or
                        // more are never scanned, even if they are running. THIRDRUNNING takes
                        // every running third-party app.
                        if(ScanRange.THIRDRUNNING == range || getFileSize(ai.sourceDir) < MAXAPPSIZE){
                            if(runningPkgs.contains(ai.packageName)) {
                                LogS.d("running app !!!!", ai.packageName);
                                scanApps.add(ai);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


                int scanSize = scanApps.size();

                for(int i = 0 ; i < scanSize;i++){

                    ApplicationInfo pkg = scanApps.get(i);
                    // scanApps comes from getRunningProcess, which already drops system apps, so
                    // this test mainly guards the self-skip and the MD5 step.
                    if((pkg.flags & ApplicationInfo.FLAG_SYSTEM)==0) {//第三方应用
                        if(pkg.packageName.equals(ctx.getPackageName()))//跳过自身
                            continue;
                        // The MD5 is computed for every selected app, including ones the name
                        // check below will match.
                        String fileMd5 = MD5.getFileMD5(new File(pkg.sourceDir));
                        if(!inFileWhiteApp.containsKey(fileMd5)) {
                            simScanApps.add(pkg);
                        }
                        if (valueMap.containsKey(pkg.packageName)) {
                            CheatingItem item = new CheatingItem();
                            try {
                                JSONArray jsonArr = (JSONArray)valueMap.get(pkg.packageName);
                                JSONObject obj = (JSONObject)jsonArr.get(0);
                                item.apkName = obj.getString("apk_name");
                                item.details = item.apkName;
                            } catch (JSONException e) {
                                item.apkName ="Empty";
                                item.details = "Empty";
                                e.printStackTrace();
                            }
                            item.pkgName = pkg.packageName;
                            item.filePath = pkg.sourceDir;
                            result.add(item);
                        }
                    }
                }
                // The signature stage scans all of scanApps, whitelisted or not.
                if (result.size() == 0 && (scanType == ScanType.VSCAN || scanType == ScanType.ALL)) {
                    for (int i = 0; i < scanApps.size(); i++) {
                        ApplicationInfo pkg = scanApps.get(i);
                        if(pkg.packageName.equals(ctx.getPackageName()))
                            continue;
                        ScanItem scanObj = new ScanItem(ctx, pkg);
                        ApkSignScanEngine apkScan = ApkSignScanEngine.getInstance(ctx);
                        int res = apkScan.executeScan(ctx, scanObj);
                        if (res == 1) {
                            CheatingItem item = new CheatingItem();
                            item.apkName = scanObj.getApkName();
                            item.pkgName = scanObj.getPkgName();
                            item.filePath = scanObj.getFilePath();
                            item.details = scanObj.getVirusName();
                            result.add(item);
                            break;
                        }
                    }
                }
                if (result.size() == 0 && (scanType == ScanType.SIMSCAN || scanType == ScanType.ALL)) {
                    getSimHashs(valueMap);
                    SimilarEngine.initShashCmd(ctx);
                    // Only APKs not yet whitelisted are hashed and compared, so files that passed
                    // before are not rescanned.
                    SimilarEngine.queryAppInfo(ctx, simScanApps);
                    for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++) {
                        AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
                        Boolean simlar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                        if (simlar) {
                            CheatingItem item = new CheatingItem();
                            item.apkName = appInfo.getAppLabel();
                            item.pkgName = appInfo.getPkgName();
                            item.filePath = appInfo.getApkFile();
                            item.details = appInfo.getAppLabel();
                            result.add(item);
                            break;
                        }else{
                            // Each app found not similar before the first hit is whitelisted by
                            // its file MD5, storing its PHashRes. With apps A, B and C, where B is
                            // similar: A is recorded, B is reported, and C is neither checked nor
                            // recorded.
                            String fileMd5 = MD5.getFileMD5(new File(appInfo.getApkFile()));
                            inFileWhiteApp.put(fileMd5,""+appInfo.getPHashRes());//把没扫出结果的白名单记录
                        }

                    }
                    // Persists the whitelist even when a hit was found; later scans and checkCheat
                    // then skip those files.
                    writeMapToFile(ctx);
                }

            }else if(range == ScanRange.RUNNING){
                ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
                List<ApplicationInfo> runningApps = new ArrayList<>();
                List<String> pkgString = new ArrayList<>();

                for (int i = 0; i < infos.size(); i++) {
                    ActivityManager.RunningAppProcessInfo pkg = infos.get(i);
                    for (int j = 0; j < pkg.pkgList.length; j++) {
                        if(pkg.pkgList[j].equals(ctx.getPackageName()))//跳过自身
                            continue;
                        if (valueMap.containsKey(pkg.pkgList[j])) {
                            CheatingItem item = new CheatingItem();
                            try {
                                JSONArray jsonArr = (JSONArray) valueMap.get(pkg.pkgList[j]);
                                JSONObject obj = (JSONObject) jsonArr.get(0);
                                item.apkName = obj.getString("apk_name");
                                item.details = item.apkName;
                            } catch (JSONException e) {
                                item.apkName = "Empty";
                                item.details = "Empty";
                                e.printStackTrace();
                            }
                            item.pkgName = pkg.pkgList[j];
                            // The path is left empty because the match used only the package name.
                            item.filePath = "";
                            result.add(item);
                        }else {
                            try {
                                String appPkg = pkg.pkgList[j];
                                // pkgString keeps a package shared by several processes from being
                                // queued twice; name hits are not deduplicated this way.
                                if(!pkgString.contains(appPkg)){
                                    pkgString.add(appPkg);
                                    ApplicationInfo appInfo =  ctx.getPackageManager().getApplicationInfo(appPkg,0);
                                    runningApps.add(appInfo);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The app itself was already skipped while building runningApps, so this loop
                // needs no self check.
                if (result.size() == 0 && (scanType == ScanType.VSCAN || scanType == ScanType.ALL)) {
                    for (int i = 0; i < runningApps.size(); i++) {
                        ApplicationInfo pkg = runningApps.get(i);
                        ScanItem scanObj = new ScanItem(ctx, pkg);
                        ApkSignScanEngine apkScan = ApkSignScanEngine.getInstance(ctx);
                        int res = apkScan.executeScan(ctx, scanObj);
                        if (res == 1) {
                            CheatingItem item = new CheatingItem();
                            item.apkName = scanObj.getApkName();
                            item.pkgName = scanObj.getPkgName();
                            item.filePath = scanObj.getFilePath();
                            item.details  = scanObj.getVirusName();
                            result.add(item);
                            break;
                        }
                    }
                }

                //病毒库特征码未发现，执行相似度扫描
                if (result.size() == 0 && (scanType == ScanType.SIMSCAN || scanType == ScanType.ALL)) {
                    getSimHashs(valueMap);
                    SimilarEngine.initShashCmd(ctx);
                    SimilarEngine.queryAppInfo(ctx, runningApps);
                    for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++) {
                        AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
                        Boolean simlar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                        if (simlar) {
                            CheatingItem item = new CheatingItem();
                            item.apkName = appInfo.getAppLabel();
                            item.pkgName = appInfo.getPkgName();
                            item.filePath = appInfo.getApkFile();
                            item.details = appInfo.getAppLabel();
                            result.add(item);
                            break;
                        }
                    }
                }
            }
            // Report type 1. The callback logs the outcome and, when killProc is true, ends the
            // whole process with System.exit(0) once updateVirus invokes it; only the public
            // handleApps passes true.
            if (result.size() > 0) {
                VersionHelper.updateVirus(ctx, new UpdateVersionListen() {
                    public void updateComplete(int status, String statusreport) {
                        LogS.d("MyTag", "Report updateComplete : " + status + ", " + statusreport);
                        if(killProc){
                            System.exit(0);
                        }
                    }
                }, 1, result);
            }
        }
        return result;
    }

    /**
     * Runs the scan on a new thread with killProc true and hands the list to mListener on that
     * thread. mListener must not be null. scanApps is the same call without the exit.
     */
    public static void handleApps(final Context ctx,final ScanRange range,final ScanType scanType,final AcScanAppsListener mListener){
         new Thread(new Runnable() {
             @Override
             public void run() {
                 List<CheatingItem> result = handleApps(ctx,range,scanType,true);
                 mListener.ScanAppComplete(result);
             }
         }).start();

    }

    /**
     * Reverses writeMapToFile: reads the file text, Base64-decodes it and DES-decrypts it with
     * Crypter. Returns null if the file cannot be read.
     */
    private static String readBufferFromFile(String filePath){
        try {
            String content = AcUtil.convertStreamToString(new FileInputStream(new File(filePath)));
            byte[] tempcontent = Base64.decode(content);
            return Crypter.getInstance().decryptDes(tempcontent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always replaces inFileWhiteApp with a fresh map on every scan: the file contents, or an
     * empty map when the file is missing or does not parse.
     */
    private static void readWhiteList(Context ctx){
        String tempStr = null;
        String whiteFile = "/data/data/" + ctx.getPackageName()+"/files/white";
        if(!FileUtil.exists(whiteFile)){
            inFileWhiteApp = new HashMap<>();
        }else {
            tempStr = readBufferFromFile(whiteFile);
            inFileWhiteApp = getWhiteMap(tempStr);
            if (inFileWhiteApp == null) {
                inFileWhiteApp = new HashMap<>();
            }
        }
    }

    /**
     * Same as the public handleApps, but killProc is false, so the process keeps running after the
     * report.
     */
    public static void scanApps(final Context ctx,final ScanRange range,final ScanType scanType,final AcScanAppsListener mListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CheatingItem> result = handleApps(ctx,range,scanType,false);
                mListener.ScanAppComplete(result);
            }
        }).start();


    }

    /**
     * Replaces the install listener and receiver. Failing to unregister the old receiver, for
     * example when it was registered on another context, is only logged, and a new receiver is
     * still registered.
     */
    public static void startInstallMonitor(Context ctx, AcCheatingListener installListener) {
        mInstallListener = installListener;
        try {
            if(mApkReceiver != null){
                ctx.unregisterReceiver(mApkReceiver);
            }
        } catch (Exception e) {
            LogS.d("MyTag", "unregisterReceiver Exception: " + e.getMessage());
        }

        IntentFilter f= new IntentFilter();
        f.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED intents carry a package: data URI, so the filter needs this scheme
        // to match them.
        f.addDataScheme("package");
        mApkReceiver = new AddApkReceiver();
        ctx.registerReceiver(mApkReceiver, f);
    }

    /**
     * Installs a caller on ProcessMonitorService and then starts the service. findNewProcess sends
     * each new package through checkCheat. isVirus reports a package the service itself flags.
     */
    public static void startProcessListener(final Context ctx, AcCheatingListener processListener) {
        mProcessListener = processListener;
        ProcessMonitorService.setProcessCaller(new NewProcessCaller() {
            @Override
            public Boolean findNewProcess(String newPkg) {
                return checkCheat(ctx, newPkg, mProcessListener);
            }

            @Override
            public void isVirus(String processName) {
                try {
                    // The process name is used as a package name; if no package has that name,
                    // nothing is reported.
                    ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(processName,0);
                    PackageManager pm=ctx. getPackageManager();
                    CheatingItem item = new CheatingItem();
                    item.apkName = info.loadLabel(pm).toString();
                    item.pkgName = info.packageName;
                    item.filePath = info.sourceDir;
                    item.details  = item.apkName;
                    List<CheatingItem> virusItems = new ArrayList<CheatingItem>();
                    virusItems.add(item);
                    VersionHelper.updateVirus(ctx, null, 1, virusItems);
                    if(mProcessListener != null){
                        mProcessListener.findOne(item);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The caller is set before the service starts, so it is available from the service's first
        // callback.
        ctx.startService(new Intent(ctx, ProcessMonitorService.class));
    }

    /**
     * The listener and receiver are cleared only when a receiver was registered and unregistering
     * did not throw.
     */
    public static void stopInstallMonitor(Context ctx) {
        try {
            if(mApkReceiver != null){
                ctx.unregisterReceiver(mApkReceiver);
                mApkReceiver = null;
                mInstallListener = null;
            }
        } catch (Exception e) {
            LogS.d("MyTag", "stopInstallMonitor:unregisterReceiver Exception: " + e.getMessage());
        }
    }

    /**
     * The caller is cleared first, so no callback reaches checkCheat while the service shuts down.
     */
    public static void stopProcessListener(Context ctx) {
        ProcessMonitorService.setProcessCaller(null);
        ctx.stopService(new Intent(ctx, ProcessMonitorService.class));
    }

    /**
     * Runs the update on a new thread; updateInthread does the same work on the caller's thread.
     */
    public static void update(final Context context, final AcUpdateListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateCommon(context,listener);
            }
        }).start();

    }

    /**
     * Calls updateVirus with type 0 and a null list, as opposed to type 1 for reporting
     * detections, and forwards the status to the listener. That listener must not be null.
     */
    private static void updateCommon(final Context context, final AcUpdateListener listener){
        VersionHelper.updateVirus(context, new UpdateVersionListen() {
            @Override
            public void updateComplete(int status, String statusreport) {
                listener.updateComplete(status, statusreport);
            }
        }, 0, null);
    }

    public static void updateInthread(final Context context, final AcUpdateListener listener){

       updateCommon(context,listener);

    }
    /**
     * Serializes the whitelist as JSON, DES-encrypts its platform-default bytes, Base64-encodes
     * the result and overwrites the white file. readBufferFromFile reads it back. Write errors are
     * only printed, and the in-memory map keeps its entries.
     */
    private static void writeMapToFile(Context ctx){
        String whiteFile = "/data/data/" + ctx.getPackageName()+"/files/white";
        LogS.d("size",inFileWhiteApp.size()+"");
        JSONObject pkgobj = new JSONObject(inFileWhiteApp);
        FileWriter fw = null;
        try {
            fw = new FileWriter(whiteFile);
            PrintWriter pw = new PrintWriter(fw);
            byte[] tempData = Crypter.getInstance().encryptDes(pkgobj.toString().getBytes());
            String encodeStr = Base64.encode(tempData);
            pw.print(encodeStr);
            fw.flush();
            fw.close();
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Takes the package name from the intent data. For example, "package:com.example.app" splits
     * on ':' into ["package", "com.example.app"], and the last element is checked.
     */
    static private class AddApkReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String datas = intent.getData().toString();
                String[] all = datas.split(":");
                int len = all.length;
                checkCheat(context, all[len-1], mInstallListener);
            }
        }
    }

    /**
     * Listener that only logs update results.
     */
    static private AcUpdateListener mListener = new AcUpdateListener() {

        @Override
        public void updateComplete(int status, String statusreport) {
            Log.d("MyTag", "=== updateComplete, status = " + status + "   info = " + statusreport);
        }
    };

}
