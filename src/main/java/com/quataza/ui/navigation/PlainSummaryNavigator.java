/*
 * Routes generic alerts for a device monitor. The monitor screen is the device summary for the key
 * built from name and account id, and the summary screen is payment. The deep-link and monitor
 * details reach only the key. Dismissal and alert handling are inherited from GenericAlertHandler.
 */
package com.quataza.ui.navigation;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.accountsummaryscreens.DeviceMonitorSummaryFragment;
import com.quataza.websecurity.logdogui.alerthandlers.GenericAlertHandler;
import com.quataza.ui.payment.PaymentFragment;

public class PlainSummaryNavigator extends GenericAlertHandler {

    @Override
    protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean isFromDeepLink, boolean addToBackStack) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        navigator.switchToFragment(DeviceMonitorSummaryFragment.newInstance(monitor), addToBackStack);
    }

    @Override
    protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean addToBackStack) {
        navigator.switchToFragment(PaymentFragment.newInstance(), addToBackStack);
    }
}
