/*
 * Declares the navigation calls a handler must answer for a monitor identified by name and account
 * id: opening an alert, an alert by id, the monitor screen, stored alert data and the summary.
 * Each call receives the FragmentNavigator it should drive.
 */
package com.quataza.websecurity.logdogui.alerthandlers;

import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.FragmentNavigator;

public interface AlertHandler {
    void showAlert(FragmentNavigator fragmentManager, String monitorName, String accountId);

    void showAlertById(FragmentNavigator fragmentManager, String monitorName, String accountId, String alertId);

    void showMonitor(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean addToStack);

    void showAlertData(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean addToStack, IMonitorAlertData accountBreachData);

    void showSummary(FragmentNavigator fragmentManager, String monitorName, String accountId);
}
