/*
 * Extends a monitor with list eligibility, two alert image ids and the app package names tied to
 * it.
 */
package com.quataza.websecurity.logdogui.platforms;

import com.quataza.websecurity.logdogui.monitors.Monitor;

public interface AppMonitor extends Monitor {
    public boolean isListAddable();

    public int getGeoAlertImageRes();
    public int getIpAlertImageRes();

    public String[] getPackageNames();
}
