/*
 * Routes data-breach alert screens. The monitor screen is the account summary, which takes only
 * the deep-link flag. The summary screen is payment. Dismissal pops back for a paid program;
 * otherwise it pushes payment for the given monitor onto the back stack.
 */
package com.quataza.ui.navigation;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.accountsummaryscreens.AccountSummaryFragment;
import com.quataza.websecurity.logdogui.alerthandlers.DataBreachAlertHandler;
import com.quataza.ui.payment.PaymentFragment;

public class AccountSummaryNavigator extends DataBreachAlertHandler {

    @Override
    protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean isFromDeepLink, boolean addToBackStack) {
        // Monitor name and account id are not passed on; only isFromDeepLink reaches the fragment.
        navigator.switchToFragment(AccountSummaryFragment.newInstance(isFromDeepLink), addToBackStack);
    }

    @Override
    protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String monitorAccountId, boolean addToBackStack) {
        navigator.switchToFragment(PaymentFragment.newInstance(), addToBackStack);
    }

    @Override
    public void showDismissed(FragmentNavigator navigator, String monitorName, String monitorAccountId, Authorization.ProgramType programType) {
        // The key is used only on the unpaid path. programType is not consulted; the branch
        // depends only on the authorization manager's paid state.
        MonitorKey monitor = new MonitorKey(monitorName, monitorAccountId);
        if (AuthorizationManager.getInstance().isPaidProgram()) {
            navigator.popFragment();
        } else {
            navigator.switchToFragment(PaymentFragment.newInstance(monitor), true);
        }
    }
}
