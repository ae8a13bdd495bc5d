/*
 * Checks the device for running services and installed apps. isServiceRunning scans the
 * running-service list. Both find methods share one helper that maps installed package names back
 * to monitor names through a table the caller supplies.
 */
package com.quataza.websecurity.logdogcommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppUtils {

	/**
	 * Is service running.
	 * @return true if service is running
     */
	public static boolean isServiceRunning(Context context, String fullServiceName, String packageName) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // Both the package and the full class name must match, so a service of the same class
	        // in another package does not count.
	        if (packageName.equals(service.service.getPackageName()) && fullServiceName.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}


	public static ArrayList<String> findInstalledMonitors(ArrayList<String> names, Map<String, String[]> availablePackages) {
		return collectInstalledMonitors(names, availablePackages);
	}


	public static ArrayList<String> findInstalledMonitorsForPackages(ArrayList<String> names, Map<String, String[]> availablePackages) {
		return collectInstalledMonitors(names, availablePackages);
	}

	/**
	 * Every entry in names needs a mapping in availablePackages, or the inner loop throws
	 * NullPointerException. For example, names [google] with {google: [pkg.a, pkg.b]} returns
	 * [google] if pkg.a or pkg.b is installed, else an empty list.
	 */
	private static ArrayList<String> collectInstalledMonitors(ArrayList<String> names, Map<String, String[]> availablePackages) {
		ArrayList<String> monitors = new ArrayList<>();
		List<PackageInfo> packs = QuataZaCommon.getInstance().getConfig().getContext().getPackageManager().getInstalledPackages(0);
		for(int i=0;i < packs.size();i++) {
			PackageInfo pack = packs.get(i);
			// Installed packages with no version name are skipped entirely.
			if(pack.versionName == null)
				continue;
			String packagename = pack.packageName;
			for (String name : names) {

				String[] packages = availablePackages.get(name);
				for(String aPackage : packages) {
					if (TextUtils.equals(packagename, aPackage)) {
						// Each name is added at most once, in the order its first matching
						// installed package is found.
						if(!monitors.contains(name)) {
							monitors.add(name);
							break;
						}
					}
				}
			}
		}
		return monitors;
	}
}
