/*
 * A stand-in for Google Play services, which the device lacks (see README.md, "Stand-ins"): they are there.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
