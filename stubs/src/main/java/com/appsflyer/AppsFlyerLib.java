/*
 * A stand-in for AppsFlyer 4.x, an install-attribution service, which no registry here serves (see README.md, "Stand-ins"): it sends nothing.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void trackAppLaunch(Context context, String devKey) {
    }

    public void setCustomerUserId(String id) {
    }

    public void sendDeepLinkData(Activity activity) {
    }
}
