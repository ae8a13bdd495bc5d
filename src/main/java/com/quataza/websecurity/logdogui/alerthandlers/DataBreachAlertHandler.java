/*
 * Routes data-breach monitor navigation onto screens, with subclasses supplying the monitor and
 * summary screens through the two abstract hooks. Whether the calling navigator is a
 * ProfileInsightsFirstScreenFragment, SecondBreachAlertFragment or AccountSummaryFragment changes
 * which flag reaches the monitor screen and how far the stack is popped. showAlertData marks an
 * unopened alert as opened through the MonitorStateManager singleton. showAlertById looks the
 * alert up in the stored monitor state and opens the first breach details screen.
 */
package com.quataza.websecurity.logdogui.alerthandlers;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.DataBreachAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.accountsummaryscreens.AccountSummaryFragment;
import com.quataza.websecurity.logdogui.alertsscreens.databreach.FirstBreachAlertFragment;
import com.quataza.websecurity.logdogui.alertsscreens.databreach.SecondBreachAlertFragment;
import com.quataza.websecurity.logdogui.databreach.AddDataBreachMonitorFragment;
import com.quataza.websecurity.logdogui.monitors.MonitorManager;
import com.quataza.websecurity.logdogui.profileinsights.ProfileInsightsFirstScreenFragment;

public abstract class DataBreachAlertHandler implements ActionHandler {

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
        // The fifth argument is true only when the request comes from a
        // ProfileInsightsFirstScreenFragment.
        showMonitorScreenImpl(fragmentManager, monitorName, accountId, false, fragmentManager instanceof ProfileInsightsFirstScreenFragment);
    }

    @Override
    public void showAlertData(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean addToStack, IMonitorAlertData accountBreachData) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        Authorization auth = UiContext.getInstance().getStorage();
        boolean isPaidAndActive = auth.isPaidProgram() && auth.isSubscriptionActive();
        // Read before handleAlert, so an alert opened by this very call still counts as unopened
        // when choosing the summary screen.
        boolean isOpened = accountBreachData != null && accountBreachData.isOpened();
        if (accountBreachData != null && !isOpened) {
            MonitorStateManager.getInstance().handleAlert(monitorKey, accountBreachData.getId(), MonitorStateManager.AlertHandleReason.OPENED, System.currentTimeMillis(), null, null);
        }
        // From a SecondBreachAlertFragment popToIndex gets 2, from any other navigator 1, and this
        // trim precedes the rate check.
        if (fragmentManager instanceof SecondBreachAlertFragment) {
            fragmentManager.popToIndex(2, null);
        } else {
            fragmentManager.popToIndex(1, null);
        }
        // Example: a free user, an unopened alert and shouldRateApp returning false give the
        // summary screen. A null alert skips handleAlert but can still reach the summary, since
        // isOpened is then false.
        if (!MonitorManager.shouldRateApp(fragmentManager, false) && !isPaidAndActive && !isOpened) {
            showSummaryScreenImpl(fragmentManager, monitorName, accountId, false);
        }
    }

    @Override
    public void showAlertById(FragmentNavigator fragmentManager, String monitorName, String accountId, String alertId) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(monitorKey);
        IMonitorAlertData alert = monitorState.getAccountSummary().getAlert(alertId);
        // Example: from a ProfileInsightsFirstScreenFragment that is not an
        // AccountSummaryFragment, the monitor screen gets true and the details screen is then
        // switched with false; only a navigator passing both checks keeps true for the details
        // screen.
        boolean addToStack = fragmentManager instanceof ProfileInsightsFirstScreenFragment;
        if (!(fragmentManager instanceof AccountSummaryFragment)) {
            showMonitorScreenImpl(fragmentManager, monitorName, accountId, false, addToStack);
            addToStack = false;
        }
        if (alert != null) {
            // Set only for NOT_AUTHORIZE. The cast below needs a DataBreachAlertData stored under
            // this id; any other alert type throws ClassCastException.
            boolean remediationDisabled = monitorState.getMonitorViewStatus() == MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
            fragmentManager.switchToFragment(FirstBreachAlertFragment.newInstance(monitorKey, (DataBreachAlertData) alert, remediationDisabled), addToStack);
        }
    }

    @Override
    public void showDismissed(FragmentNavigator fragmentManager, String monitorName, String accountId, Authorization.ProgramType requiredProgramType) {
        // The program type is ignored; one fragment is popped.
        fragmentManager.popFragment();
    }

    @Override
    public void showHome(FragmentNavigator fragmentManager, String monitorName) {
        fragmentManager.switchToFragment(AddDataBreachMonitorFragment.newInstance(), false);
    }

    @Override
    public void showSummaryScreen(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean scanNotification) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        fragmentManager.switchToFragment(AddDataBreachMonitorFragment.newInstance(), false);
    }

    protected abstract void showMonitorScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean remediationDisabled);

    protected abstract void showSummaryScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction);
}
