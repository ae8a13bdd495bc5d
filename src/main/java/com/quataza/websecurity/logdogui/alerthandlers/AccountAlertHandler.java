/*
 * Maps alert and monitor navigation requests for account monitors onto screens, with the concrete
 * monitor and summary screens supplied by subclasses through the two abstract hooks. Most entry
 * points either call a hook or switch the navigator to one fixed fragment. showAlertData also
 * marks the alert opened in the MonitorStateManager singleton before trimming the back stack.
 * showAlertById reads the alert from the monitor state stored under the key built from monitor
 * name and account id.
 */
package com.quataza.websecurity.logdogui.alerthandlers;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.GenericAccountSummaryFragment;
import com.quataza.websecurity.logdogui.alertsscreens.cardprotector.CardProtectorFirstDetailsFragment;
import com.quataza.websecurity.logdogui.fragments.AddMonitorFragment;
import com.quataza.websecurity.logdogui.fragments.ServiceSettingsFragment;
import com.quataza.websecurity.logdogui.monitors.MonitorManager;

public abstract class AccountAlertHandler implements ActionHandler {

    /**
     * addToStack travels as the fourth argument of the hook; the fifth is always false.
     */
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
        showMonitor(fragmentManager, monitorName, accountId, false);
    }

    @Override
    public void showAlertData(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean addToStack, IMonitorAlertData accountBreachData) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        Authorization auth = UiContext.getInstance().getStorage();
        boolean isPaidAndActive = auth.isPaidProgram() && auth.isSubscriptionActive();
        // Captured before handleAlert runs, so an alert first opened by this very call still
        // counts as unopened for the summary decision below.
        boolean isOpened = accountBreachData != null && accountBreachData.isOpened();
        if (accountBreachData != null && !isOpened) {
            MonitorStateManager.getInstance().handleAlert(monitorKey, accountBreachData.getId(), MonitorStateManager.AlertHandleReason.OPENED, System.currentTimeMillis(), null, null);
        }
        fragmentManager.popToIndex(1, null);
        // shouldRateApp runs on every call because it is tested first. Example: a free user, an
        // unopened alert and no rating prompt give handleAlert, the pop, then the summary screen;
        // an active paid user gets only the pop.
        if (!MonitorManager.shouldRateApp(fragmentManager, false) && !isPaidAndActive && !isOpened) {
            showSummaryScreenImpl(fragmentManager, monitorName, accountId, false);
        }
    }

    @Override
    public void showAlertById(FragmentNavigator fragmentManager, String monitorName, String accountId, String alertId) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(monitorKey);
        // True only for NOT_AUTHORIZE; it reaches the details fragment, while the monitor screen
        // always gets false here.
        boolean remediationDisabled = monitorState.getMonitorViewStatus() == MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
        IMonitorAlertData alert = monitorState.getAccountSummary().getAlert(alertId);
        // Skipped when the navigator is already a GenericAccountSummaryFragment; on any other
        // navigator an unknown alertId leaves just the monitor screen.
        if (!(fragmentManager instanceof GenericAccountSummaryFragment)) {
            showMonitorScreenImpl(fragmentManager, monitorName, accountId, false,false);
        }
        if (alert != null) {
            fragmentManager.switchToFragment(CardProtectorFirstDetailsFragment.newInstance(monitorKey, alertId, remediationDisabled), false);
        }
    }

    /**
     * The program type is ignored; dismissing always pops one fragment.
     */
    @Override
    public void showDismissed(FragmentNavigator fragmentManager, String monitorName, String accountId, Authorization.ProgramType requiredProgramType) {
        fragmentManager.popFragment();
    }

    @Override
    public void showHome(FragmentNavigator fragmentManager, String monitorName) {
        fragmentManager.switchToFragment(AddMonitorFragment.newInstance(), false);
    }

    /**
     * notificationAction is not passed on; the settings fragment receives false in that position
     * and scanNotification after it.
     */
    @Override
    public void showSummaryScreen(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean scanNotification) {
        fragmentManager.switchToFragment(ServiceSettingsFragment.newInstance(new MonitorKey(monitorName, accountId), false, scanNotification), false);
    }

    protected abstract void showMonitorScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean remediationDisabled);

    protected abstract void showSummaryScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction);
}
