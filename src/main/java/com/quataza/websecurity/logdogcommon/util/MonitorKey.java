/*
 * Value type pairing a lowercased monitor name with an account id. Equality, hashing and the
 * string key all derive from those two fields.
 */
package com.quataza.websecurity.logdogcommon.util;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * User monitor key: monitorName + user accountId
 */
public class MonitorKey implements Serializable {

    private String monitorName;
    private String accountID;


    public MonitorKey(String monitorName, String accountID) {
        // Lowercasing makes "Google" and "google" the same key. A null name throws
        // NullPointerException here.
        this.monitorName = monitorName.toLowerCase(); // One name for key
        this.accountID = accountID;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getAccountId() {
        return accountID;
    }

    public String getKey() {
        // A null account id shows up as the text "null", e.g. ("google", null) gives
        // "google_null".
        return monitorName + "_" + accountID;
    }

    @Override
    public int hashCode() {
        // Equal keys always share this hash. Unequal ones such as ("a_b","c") and ("a","b_c") can
        // share it too, which only causes a hash collision.
        return getKey().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitorKey that = (MonitorKey) o;

        if (!TextUtils.equals(monitorName, that.monitorName)) return false;
        if (!TextUtils.equals(accountID, that.accountID)) return false;

        return true;
    }
}
