/*
 * Routes account-alert screens to the generic account summary for a monitor key built from name
 * and account id, with payment as the summary screen. On dismissal, a paid program reopens that
 * monitor's summary on the back stack, and an unpaid one opens payment for the same monitor.
 */
package com.quataza.ui.navigation;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.GenericAccountSummaryFragment;
import com.quataza.websecurity.logdogui.alerthandlers.AccountAlertHandler;
import com.quataza.ui.payment.PaymentFragment;

public class GenericSummaryNavigator extends AccountAlertHandler {

    @Override
    protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean isFromDeepLink, boolean addToBackStack) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        navigator.switchToFragment(GenericAccountSummaryFragment.newInstance(monitor), addToBackStack);
    }

    @Override
    protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean addToBackStack) {
        navigator.switchToFragment(PaymentFragment.newInstance(), addToBackStack);
    }

    @Override
    public void showDismissed(FragmentNavigator navigator, String monitorName, String monitorAccountId, Authorization.ProgramType programType) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        if (AuthorizationManager.getInstance().isPaidProgram()) {
            // Reuses showMonitorScreenImpl with addToBackStack true. isFromDeepLink is passed as
            // false, and this class's implementation ignores it anyway.
            showMonitorScreenImpl(navigator, monitorName, monitorAccountId, false, true);
        } else {
            navigator.switchToFragment(PaymentFragment.newInstance(monitor), true);
        }
    }
}
