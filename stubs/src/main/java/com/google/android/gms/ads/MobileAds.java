/*
 * A stand-in for AdMob (Play services), an ad service, which no registry here serves (see README.md, "Stand-ins").
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
