/*
 * Supplies the main-screen navigation hooks: the classes and presenter behind the main flow, and
 * the destination of each menu action. Most actions switch fragments directly. openMonitor and
 * showMonitorSettings first let MonitorManager.shouldRateApp handle navigation, and route by
 * subscription state only when it returns false. In both, a paid program with an active
 * subscription skips the payment screen.
 */
package com.quataza.ui.navigation;

import android.os.Bundle;

import com.quataza.App;
import com.quataza.notifications.localnotifications.InfoNotificationBroadcastReceiver;
import com.quataza.ui.menu.LeftMenuView;
import com.quataza.ui.mainscreen.MainActivity;
import com.quataza.ui.payment.PaymentFragment;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.FragmentSwitcher;
import com.quataza.websecurity.logdogui.category.CategoryFragment;
import com.quataza.websecurity.logdogui.session.SessionStateSource;
import com.quataza.websecurity.logdogui.profileinsights.ProfileInsightsFirstScreenFragment;
import com.quataza.websecurity.logdogui.settings.SettingsDialogFragment;
import com.quataza.websecurity.logdogui.totalprotectionmainscreen.TotalProtectionMainFragment;
import com.quataza.websecurity.logdogui.monitors.MonitorManager;
import com.quataza.websecurity.logdogui.monitors.MonitorNavigator;

public class MainScreenRouter implements MonitorNavigator {

    @Override
    public SessionStateSource getMonitorPresenter() {
        // A new presenter is built with the application context on every call.
        return new LeftMenuView(App.getAppContext());
    }

    @Override
    public Class getFirstScreenClass() {
        return MainActivity.class;
    }

    @Override
    public Class getSecondScreenClass() {
        return InfoNotificationBroadcastReceiver.class;
    }

    @Override
    public FragmentNavigator restoreMonitor(Bundle savedInstanceState) {
        // The saved state is not read; a fresh main fragment is returned each time.
        return TotalProtectionMainFragment.newInstance();
    }

    @Override
    public void openMonitor(final FragmentNavigator navigator) {
        // When shouldRateApp returns true, nothing else happens here. Otherwise a paid, active
        // user pops back, and anyone else gets payment added to the back stack.
        if (!MonitorManager.shouldRateApp(navigator, true)) {
            boolean isPaidAndActive = AuthorizationManager.getInstance().isPaidProgram() && AuthorizationManager.getInstance().isSubscriptionActive();
            if (isPaidAndActive) {
                navigator.popFragment();
            } else {
                navigator.switchToFragment(PaymentFragment.newInstance(), true);
            }
        }
    }

    @Override
    public void showAddMonitor(FragmentNavigator navigator) {
        navigator.switchToFragment(PaymentFragment.newInstance(), false);
    }

    @Override
    public void openCategory(FragmentNavigator navigator, AvailableMonitor.MonitorCategory category) {
        navigator.switchToFragment(CategoryFragment.newInstance(category), false);
    }

    @Override
    public void showMonitorDetail(FragmentNavigator navigator) {
        navigator.switchToFragment(SettingsDialogFragment.newInstance(), false);
    }

    @Override
    public void showMonitorSettings(final FragmentNavigator navigator) {
        // Captured before the pop so the callback uses the subscription state from the moment of
        // the call.
        final boolean paidAndActive = AuthorizationManager.getInstance().isPaidProgram() && AuthorizationManager.getInstance().isSubscriptionActive();
        // The callback ignores the success flag and runs the same check whichever way the pop
        // went.
        navigator.popUpTo(ProfileInsightsFirstScreenFragment.class.getName(), true, new FragmentSwitcher.SwitchCallback() {
            @Override
            public void onResult(boolean success) {
                if (!MonitorManager.shouldRateApp(navigator, false) && !(paidAndActive)) {
                    // Passes false for addToBackStack, unlike the payment switch in openMonitor.
                    navigator.switchToFragment(PaymentFragment.newInstance(), false);
                }
            }
        });
    }
}
