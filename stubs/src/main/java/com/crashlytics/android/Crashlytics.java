/*
 * A stand-in for Crashlytics, a crash-reporting service, which no registry here serves (see README.md, "Stand-ins"): it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }
}
