/*
 * Holds a monitor's name, one of three categories and an auto-add flag, all as public mutable
 * fields set by the constructor.
 */
package com.quataza.websecurity.logdogmonitorstate;

public class AvailableMonitor {


    public enum MonitorCategory {
        ONLINE_ACCOUNTS,
        EXPOSED_INFO,
        DEVICE

    }

    public AvailableMonitor(String name, MonitorCategory category, boolean autoAdd) {
        monitorName = name;
        monitorCategory = category;
        this.autoAdd = autoAdd;
    }

    public String monitorName;
    public MonitorCategory monitorCategory;
    public boolean autoAdd;
}
