/*
 * A stand-in for Google Analytics (Play services), an analytics service, which no registry here serves (see README.md, "Stand-ins"): it sends no hit.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void set(String key, String value) {
    }

    public void setScreenName(String screenName) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void send(Map<String, String> params) {
    }
}
