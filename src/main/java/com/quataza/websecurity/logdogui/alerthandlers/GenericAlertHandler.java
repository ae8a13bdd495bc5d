/*
 * Handles alert navigation for monitors that implement only the base AlertHandler contract, with
 * subclasses drawing the monitor and summary screens through the two abstract hooks. Every
 * alert-by-id request lands on the monitor screen, and alert data either leads to the summary
 * screen or pops the current fragment.
 */
package com.quataza.websecurity.logdogui.alerthandlers;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.UiContext;

public abstract class GenericAlertHandler implements AlertHandler {

    @Override
    public void showMonitor(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean addToStack) {
        showMonitorScreenImpl(fragmentManager, monitorName, accountId, addToStack, false);
    }

    @Override
    public void showSummary(FragmentNavigator fragmentManager, String monitorName, String accountId) {
        showSummaryScreenImpl(fragmentManager, monitorName, accountId, false);
    }

    @Override
    public void showAlert(FragmentNavigator fragmentManager, String monitorName, String accountId) {
        // Same as showMonitor, without adding to the stack.
        showMonitor(fragmentManager, monitorName, accountId, false);
    }

    @Override
    public void showAlertData(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean addToStack, IMonitorAlertData accountBreachData) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        Authorization auth = UiContext.getInstance().getStorage();
        boolean isPaidAndActive = auth.isPaidProgram() && auth.isSubscriptionActive();
        // Only a non-null, unopened alert is marked opened through MonitorStateManager and can
        // lead to the summary screen; a null or already opened alert just pops. Example: an
        // unopened alert with an active paid program gives handleAlert then a pop; without one,
        // the summary screen with notificationAction true.
        if (accountBreachData != null && !accountBreachData.isOpened()) {
            MonitorStateManager.getInstance().handleAlert(monitorKey, accountBreachData.getId(), MonitorStateManager.AlertHandleReason.OPENED, System.currentTimeMillis(), null, null);
            if (!isPaidAndActive) {
                showSummaryScreenImpl(fragmentManager, monitorName, accountId, true);
            } else {
                fragmentManager.popFragment();
            }
        } else {
            fragmentManager.popFragment();
        }
    }

    @Override
    public void showAlertById(FragmentNavigator fragmentManager, String monitorName, String accountId, String alertId) {
        // alertId is not used; the monitor screen opens without adding to the stack.
        showMonitorScreenImpl(fragmentManager, monitorName, accountId, false, false);
    }

    protected abstract void showMonitorScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean remediationDisabled);

    protected abstract void showSummaryScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction);
}
