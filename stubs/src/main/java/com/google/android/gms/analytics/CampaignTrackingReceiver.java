/*
 * A stand-in for Google Analytics (Play services), an analytics service, which no registry here serves (see README.md, "Stand-ins"): it keeps no campaign.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
