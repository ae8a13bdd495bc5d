/*
 * Adds navigation keyed by a MonitorKey instead of separate name and account strings: showing one
 * alert, the monitor screen for its current state, and an alert browser.
 */
package com.quataza.websecurity.logdogui.alerthandlers;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogui.FragmentNavigator;

public interface MonitorActionHandler extends ActionHandler {
    void showAlertForMonitor(FragmentNavigator fragmentNavigator, MonitorKey monitorKey, String alertId);

    void showMonitorForState(FragmentNavigator fragmentNavigator, MonitorKey monitorKey, boolean addToStack);

    void showAlertBrowser(FragmentNavigator fragmentNavigator, MonitorKey monitorKey, String alertId);
}
