/*
 * Routes generic alerts for a Wi-Fi monitor: the monitor screen is its summary and the summary
 * screen is payment. showAlert checks the monitor's running state first. A monitor that is not
 * running goes to the location setup screen, and a running one goes to its summary. Neither is
 * added to the back stack.
 */
package com.quataza.ui.navigation;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.accountsummaryscreens.WifiMonitorSummaryFragment;
import com.quataza.websecurity.logdogui.alerthandlers.GenericAlertHandler;
import com.quataza.websecurity.logdogui.monitorsetup.LocationFragment;
import com.quataza.ui.payment.PaymentFragment;

public class RunningMonitorGenericNavigator extends GenericAlertHandler {

    @Override
    protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean isFromDeepLink, boolean addToBackStack) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        // isFromDeepLink is not passed to this fragment; only the monitor key is.
        navigator.switchToFragment(WifiMonitorSummaryFragment.newInstance(monitor), addToBackStack);
    }

    @Override
    protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean addToBackStack) {
        navigator.switchToFragment(PaymentFragment.newInstance(), addToBackStack);
    }

    @Override
    public void showAlert(FragmentNavigator navigator, String monitorName, String monitorAccountId) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        if (!MonitorStateManager.getInstance().getMonitorState(monitor).isMonitorStateRunning()) {
            navigator.switchToFragment(LocationFragment.newInstance(monitor), false);
        } else {
            // Delegating here means a running monitor's alert opens the same summary screen as a
            // normal monitor open, with both flags false.
            showMonitorScreenImpl(navigator, monitorName, monitorAccountId, false, false);
        }
    }
}
