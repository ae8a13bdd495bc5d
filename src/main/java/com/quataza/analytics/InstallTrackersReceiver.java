/*
 * Passes the install-referrer broadcast on to the AppsFlyer, Mixpanel and Google Analytics
 * receivers, then parses the referrer extra itself and saves the four UTM values it recognises
 * into app preferences. onReceive hands the raw string to parseReferrer, which splits it into
 * key/value pairs. As a side effect, parseReferrer stores any utm_id value as the inviting user's
 * id. onReceive then keeps only utm_source, utm_medium, utm_term and utm_campaign. Values are
 * stored as given, with no URL decoding.
 */
package com.quataza.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.quataza.AppPrefs;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

import java.util.ArrayList;

public class InstallTrackersReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SingleInstallBroadcastReceiver appsFlyerReceiver = new SingleInstallBroadcastReceiver();
        appsFlyerReceiver.onReceive(context, intent); // AppsFlyer
        InstallReferrerReceiver mixPanelReceiver = new InstallReferrerReceiver();
        mixPanelReceiver.onReceive(context, intent); // mixPanel
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent); // Google Analytics
        if (intent.getExtras() != null) { // store the UTM parameters of the referrer
            Bundle extras = intent.getExtras();
            String referrerString = extras.getString("referrer");
            if (referrerString != null) {
                ArrayList<Pair> params = parseReferrer(extras.getString("referrer"));
                for ( Pair pair: params ) {
                    Object key = pair.first;
                    Object value = pair.second;

                    // A repeated key overwrites its earlier value because each match writes the
                    // pref again; keys outside these four are ignored.
                    if (TextUtils.equals( key.toString(), "utm_source" ) ) {
                        AppPrefs.getInstance().setPrefString("UTM_SOURCE", value.toString());
                    }

                    if (TextUtils.equals( key.toString(), "utm_medium" ) ) {
                        AppPrefs.getInstance().setPrefString("UTM_MEDIUM", value.toString());
                    }

                    if (TextUtils.equals( key.toString(), "utm_term" ) ) {
                        AppPrefs.getInstance().setPrefString("UTM_TERM", value.toString());
                    }

                    if (TextUtils.equals( key.toString(), "utm_campaign" ) ) {
                        AppPrefs.getInstance().setPrefString("UTM_CAMPAIGN", value.toString());
                    }
                }
            }
        }
    }

    /**
     * Example: "utm_source=ads&ref" gives (utm_source, ads) and (ref, ""). A part like "a=b=c"
     * keeps only "b" as its value, and "utm_term=" yields an empty value because split drops
     * trailing empty strings.
     */
    private ArrayList<Pair> parseReferrer(String referrerString) {
        ArrayList<Pair> arr = new ArrayList<>();
        String[] referrers = referrerString.split("&");
        for (String ref : referrers) {
            String splittedPairs[] = ref.split("=");
            if (splittedPairs.length == 1) { // no "=" in referrer string
                String emptyref = splittedPairs[0];
                arr.add(new Pair(emptyref, ""));
            } else {
                // utm_id is saved here, so it is stored even though onReceive ignores that key.
                if (TextUtils.equals(splittedPairs[0], "utm_id")) {
                    AppPrefs.getInstance().setPrefString("invited_by_user_id", splittedPairs[1]);
                }
                String key = splittedPairs[0];
                String value = splittedPairs[1];
                arr.add(new Pair(key, value));
            }
        }

        return arr;
    }
}
