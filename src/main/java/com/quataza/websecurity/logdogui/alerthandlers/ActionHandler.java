/*
 * Extends the alert navigation contract with entry points for the home screen, a dismissed alert
 * and the summary screen, each taking the navigator it should act on.
 */
package com.quataza.websecurity.logdogui.alerthandlers;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogui.FragmentNavigator;

public interface ActionHandler extends AlertHandler {
    void showHome(FragmentNavigator fragmentManager, String monitorName);

    void showDismissed(FragmentNavigator fragmentManager, String monitorName, String accountId, Authorization.ProgramType programType);

    void showSummaryScreen(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean addManualMonitor);
}
