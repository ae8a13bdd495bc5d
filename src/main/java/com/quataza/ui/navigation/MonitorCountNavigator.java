/*
 * Routes site alerts to a generic account summary that carries the deep-link flag, with payment as
 * the summary screen. Dismissal depends on how many monitors exist: an unpaid program that already
 * has at least one monitor goes to payment. Every other case returns to index 1 of the stack.
 */
package com.quataza.ui.navigation;

import com.quataza.App;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.GenericAccountSummaryFragment;
import com.quataza.websecurity.logdogui.alerthandlers.OspAlertHandler;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.ui.payment.PaymentFragment;

public class MonitorCountNavigator extends OspAlertHandler {

    @Override
    protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean isFromDeepLink, boolean addToBackStack) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        navigator.switchToFragment(GenericAccountSummaryFragment.newInstance(monitor, isFromDeepLink), addToBackStack);
    }

    @Override
    protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean addToBackStack) {
        navigator.switchToFragment(PaymentFragment.newInstance(), addToBackStack);
    }

    @Override
    public void showDismissed(FragmentNavigator navigator, String monitorName, String monitorAccountId, Authorization.ProgramType programType) {
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        boolean useMonitorCount = AuthorizationManager.getInstance().isPaidProgram();
        // Example: with a limit of 1, an unpaid user with 0 monitors pops to index 1, while 1 or
        // more sends them to payment. For a paid program, && short-circuits, so countMonitors is
        // never called and the dialog always pops.
        int maxFreeAccounts = 1;
        if (!useMonitorCount && App.getMonitorStateManager().countMonitors(false) >= maxFreeAccounts) {
            navigator.switchToFragment(PaymentFragment.newInstance(), true);
        } else {
            // The null callback means nothing runs after the pop.
            navigator.popToIndex(1, null);
        }
    }
}
