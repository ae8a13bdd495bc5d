/*
 * A stand-in for AppsFlyer 4.x, an install-attribution service, which no registry here serves (see README.md, "Stand-ins"): it keeps no referrer.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
