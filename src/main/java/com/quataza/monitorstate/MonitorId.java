/*
 * Identifies a monitor by its lowercased name and account id. equals compares both fields with the
 * null-tolerant TextUtils.equals, and hashCode hashes the joined string code, so equal ids hash
 * alike. Example: new MonitorId("Yahoo", "42") gives the code yahoo_42.
 */
package com.quataza.monitorstate;

import android.text.TextUtils;

import java.io.Serializable;

public class MonitorId implements Serializable {

    private String monitorName;
    private String accountID;

    public MonitorId(String monitorName, String accountID) {
        // A null name throws NullPointerException here; lowercasing uses the default locale.
        this.monitorName = monitorName.toLowerCase();
        this.accountID = accountID;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getStringCode() {
        return monitorName + "_" + accountID;
    }

    @Override
    public int hashCode(){
        return getStringCode().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        MonitorId other = (MonitorId) obj;

        if(!TextUtils.equals(monitorName, other.monitorName)) return false;
        if(!TextUtils.equals(accountID, other.accountID)) return false;

        return true;
    }
}
