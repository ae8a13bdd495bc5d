/*
 * A stand-in for Google Play services, which the device lacks (see README.md, "Stand-ins").
 */
package com.google.android.gms.safetynet;

public class HarmfulAppsData {
    public String apkPackageName;
    public int apkCategory;
}
