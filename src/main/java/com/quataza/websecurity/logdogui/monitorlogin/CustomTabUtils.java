package com.quataza.websecurity.logdogui.monitorlogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

/**
 * Finds a browser that can show Custom Tabs.
 */
public class CustomTabUtils {

    /**
     * Returns the default browser if it supports Custom Tabs, else the first browser that does, or
     * null when none is installed.
     */
    public static String findCustomTabPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultBrowser = packageManager.resolveActivity(viewIntent, 0);
        String found = null;
        for (ResolveInfo browser : packageManager.queryIntentActivities(viewIntent, 0)) {
            String packageName = browser.activityInfo.packageName;
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                if (defaultBrowser != null && packageName.equals(defaultBrowser.activityInfo.packageName)) {
                    return packageName;
                }
                if (found == null) {
                    found = packageName;
                }
            }
        }
        return found;
    }
}
