/*
 * Watches running third-party apps on a 15-second cycle and reports any that the registered caller
 * flags. getRunningProcess rebuilds runThirdapps and runningMap from the live process list,
 * limited to packages without the system flag. The scan thread then compares each entry with
 * cacheMap, asks the static caller about unseen keys and reminds it about cached hits. updateCache
 * carries earlier verdicts forward and copies runningMap into cacheMap, so init must seed both
 * maps before the thread's first pass.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.misarel.av.util.LogS;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessMonitorService extends Service {
	/**
	 * Status values stored in runningMap and cacheMap; every freshly listed key starts as SAFEPRO.
	 */
	private static final String SAFEPRO = "0";
	private static final String VIRUSPRO = "1";
	/**
	 * Shared by all instances. While it is null, no app is reported and new keys stay SAFEPRO in
	 * the cache, so they are not asked about again while they keep running.
	 */
	private static NewProcessCaller caller = null;
	private Context ctx;
	/**
	 * Keyed by uid followed by package name, e.g. uid 10057 with com.example.app gives
	 * "10057com.example.app".
	 */
	private final Map<String, String> runningMap = new HashMap<String, String>();
	/**
	 * Snapshot of runningMap from the end of the previous pass; a key found here is not treated as
	 * new.
	 */
	private final Map<String, String> cacheMap = new HashMap<String, String>();
	private final List<ActivityManager.RunningAppProcessInfo> runThirdapps = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	private final Set<String> simHashList = new HashSet<String>();
	private final Set<String> pHashList = new HashSet<String>();
	/**
	 * Read by the scan thread at the top of each cycle, so after onDestroy the thread can still
	 * finish its current 15-second sleep.
	 */
	private volatile Boolean threadRunning = true;
	private Thread scanThread = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		init(this);
	}

	@Override
	public void onDestroy() {
		LogS.d("ProcessMonitorService", "stop !");
		threadRunning = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A repeated start call spawns no second scan thread while the first one runs.
		if (scanThread == null || !scanThread.isAlive())
			startScanRunningApp();// 开启检测线程
	}

	/**
	 * 获取当前正在运行的进程
	 */
	private void getRunningProcess() {
		// Both collections are cleared only when the list already holds entries.
		if (runThirdapps != null && !runThirdapps.isEmpty()) {
			runThirdapps.clear();
			runningMap.clear();
		}
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(ACTIVITY_SERVICE);
		// 获取当前正在活动的进程
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am
				.getRunningAppProcesses();
		List<PackageInfo> pkgAppsList = getPackageManager()
				.getInstalledPackages(0);
		List<String> pkgList = new ArrayList<String>();
		for (int index = 0; index < pkgAppsList.size(); index++) {
			PackageInfo info = pkgAppsList.get(index);
			// Keeps packages whose FLAG_SYSTEM bit is clear; system packages never enter
			// runningMap.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				pkgList.add(info.packageName);
			}
		}
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			int processId = appProcessInfo.uid;
			String[] pkgNameList = appProcessInfo.pkgList;// 获得运行在该进程里的所有应用程序包
			for (String pkgName : pkgNameList) {
				String key = String.valueOf(processId) + pkgName;
				if (!pkgList.contains(pkgName))
					continue;
				// A process that hosts several user packages is added once, so later loops visit
				// it once.
				if (!runningMap.containsKey(key)) {
					if (!runThirdapps.contains(appProcessInfo))
						runThirdapps.add(appProcessInfo);
					runningMap.put(key, SAFEPRO);
				}
			}
		}
	}

	private void init(final Context context) {
		ctx = context;

		// 得到当前运行的进程
		getRunningProcess();
		updateCache();

	}

	public static void setProcessCaller(NewProcessCaller caller) {
		ProcessMonitorService.caller = caller;
	}

	/**
	 * 开启进程扫描线程
	 */
	private void startScanRunningApp() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					while (threadRunning) {
						LogS.d("thread", "process monitor is well running ...");
						// 得到当前运行的进程
						getRunningProcess();
						for (Map.Entry<String, String> c : cacheMap.entrySet()) {
							LogS.d("cache app ", c.getKey() + "--->"
									+ c.getValue());
						}
						for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runThirdapps) {
							int appId = runningAppProcessInfo.uid;
							String[] pkgNames = runningAppProcessInfo.pkgList;
							for (String pkgName : pkgNames) {
								String key = String.valueOf(appId) + pkgName;
								// Packages left out of runningMap, such as system ones, are not asked about.
								if (!runningMap.containsKey(key))
									continue;
								LogS.d("running app", pkgName + " size = "
										+ runThirdapps.size());
								// Verdicts in cacheMap decide whether a key is new. A cached
								// VIRUSPRO is reported again through isVirus on each pass, and a
								// cached SAFEPRO triggers nothing.
								if (cacheMap.containsKey(key)) {
									if (cacheMap.get(key).equals(VIRUSPRO)) {
										LogS.d("test", "发现外挂" + pkgName + "仍在运行");
										if (caller != null)
											caller.isVirus(pkgName);
									}
								} else {
									// new process
									LogS.d(" new ", pkgName);
									// 是否安全软件扫描为病毒进程
									if (caller != null && caller
											.findNewProcess(pkgName)) {// cache virus process
														// record
										LogS.d("test", "发现外挂" + pkgName);
										// Only runningMap is marked here; updateCache at the end
										// of the pass copies it to cacheMap, where the next pass
										// sees it as a known hit.
										runningMap.put(key, VIRUSPRO);
									} else {
										LogS.d(" new ", "安全应用");
									}
								}
							}
						}

						// If a flagged app stops, its key drops out of runningMap, so the rewrite
						// removes it from the cache and a later launch is asked about afresh
						// through findNewProcess.
						updateCache();
						Thread.sleep(15000);// 多少秒执行一次信息更新
					}
				} catch (Exception ex) {

					// Any exception, including an interrupt during sleep, ends the loop; the stack
					// trace is logged as text and the thread exits without restarting.
					StringWriter strWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(strWriter, true);
					ex.printStackTrace(printWriter);
					LogS.d("error", strWriter.toString());
				}
				LogS.d("test", "停止监听！！！！！");

			}
		};
		scanThread = t;
		t.start();
	}

	private void updateCache() {

		// getRunningProcess resets each live key to SAFEPRO, so this restores VIRUSPRO for keys
		// that were flagged before and are still running.
		for (String key : cacheMap.keySet()) {
			// 缓存app要在运行app里面检测到
			if (cacheMap.get(key).equals(VIRUSPRO)
					&& runningMap.containsKey(key)) {
				runningMap.put(key, VIRUSPRO);
			}
		}
		writeAppCache(runningMap);

	}

	private void writeAppCache(Map<String, String> map) {
		Set<String> keys = map.keySet();
		Iterator<String> iterator = keys.iterator();
		// The cache is replaced, not merged, so keys no longer running are dropped.
		cacheMap.clear();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String status = map.get(key);
			cacheMap.put(key, status);

		}
	}
}
