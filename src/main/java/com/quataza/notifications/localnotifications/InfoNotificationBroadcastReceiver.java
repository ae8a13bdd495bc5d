package com.quataza.notifications.localnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;

/**
 * Receives local info broadcasts; every recognised action currently falls through to an empty
 * branch, so only the locale wrapping has an effect.
 */
public class InfoNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLocale.getInstance().wrapContext(context);

        // A broadcast with no action gives null here and the equals calls below then throw.
        String action = intent.getAction();

        // A package was installed
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

        }
        // Missing OSP notifications
        else if (action.equals("com.quataza.operation.MISSING_OSP_NOTIFICATION")) {

        }
        // Activation check
        else if (action.equals("com.quataza.operation.ACTIVATION_CHECK")) {

        }
        else if (action.equals("com.quataza.operation.STATUS_INFO")) {

        }
    }
}
