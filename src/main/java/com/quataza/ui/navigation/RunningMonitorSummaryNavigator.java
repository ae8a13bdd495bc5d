/*
 * Routes generic alerts to the PHAMonitorSummaryFragment for a monitor key, with payment as the
 * summary screen. showAlert checks the monitor's running state first. A monitor that is not
 * running goes to the verify-apps setup screen, and a running one goes to its summary. Neither is
 * added to the back stack.
 */
package com.quataza.ui.navigation;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.accountsummaryscreens.phamonitor.PHAMonitorSummaryFragment;
import com.quataza.websecurity.logdogui.alerthandlers.GenericAlertHandler;
import com.quataza.websecurity.logdogui.monitorsetup.VerifyAppsFragment;
import com.quataza.ui.payment.PaymentFragment;

public class RunningMonitorSummaryNavigator extends GenericAlertHandler {

    @Override
    protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean isFromDeepLink, boolean addToBackStack) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        // isFromDeepLink is not passed to this fragment; only the monitor key is.
        navigator.switchToFragment(PHAMonitorSummaryFragment.newInstance(monitor), addToBackStack);
    }

    @Override
    protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean addToBackStack) {
        navigator.switchToFragment(PaymentFragment.newInstance(), addToBackStack);
    }

    @Override
    public void showAlert(FragmentNavigator navigator, String monitorName, String monitorAccountId) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        if (!MonitorStateManager.getInstance().getMonitorState(monitor).isMonitorStateRunning()) {
            navigator.switchToFragment(VerifyAppsFragment.newInstance(monitor), false);
        } else {
            // Delegating here means a running monitor's alert opens the same summary screen as a
            // normal monitor open, with both flags false.
            showMonitorScreenImpl(navigator, monitorName, monitorAccountId, false, false);
        }
    }
}
