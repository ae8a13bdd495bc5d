/*
 * Routes navigation for this handler's monitors, covering the MonitorKey-based calls as well as
 * the name and account calls, with subclasses supplying the monitor and summary screens through
 * the two abstract hooks. Alert requests check the monitor's live state in the MonitorStateManager
 * singleton: an expired session on a stopped monitor leads to the web login screen. Alert ids are
 * resolved against the stored account summary to choose a training or regular details screen.
 * showAlertForMonitor and showAlertById share one private lookup, and showAlertData marks alerts
 * opened before trimming the stack.
 */
package com.quataza.websecurity.logdogui.alerthandlers;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.GenericAccountSummaryFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.AlertDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspAlertDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspAlertFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert.TrainingAlertDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert.TrainingAlertIgnoreFragment;
import com.quataza.websecurity.logdogui.fragments.LoginWebViewFragment;
import com.quataza.websecurity.logdogui.fragments.ServiceSettingsFragment;
import com.quataza.websecurity.logdogui.fragments.WebLoginFragment;
import com.quataza.websecurity.logdogui.monitors.MonitorManager;
import com.quataza.websecurity.logdogui.profileinsights.ProfileInsightsFirstScreenFragment;

public abstract class OspAlertHandler implements MonitorActionHandler {

    @Override
    public void showMonitorForState(FragmentNavigator fragmentNavigator, MonitorKey monitorKey, boolean addToStack) {
        // addToStack is handed to the WebLoginFragment itself; the switch is always made with
        // false.
        fragmentNavigator.switchToFragment(WebLoginFragment.newInstance(monitorKey, addToStack), false);
    }

    @Override
    public void showAlertForMonitor(FragmentNavigator fragmentNavigator, MonitorKey monitorKey, String alertId) {
        // Unpacks the key so the MonitorKey route and showAlertById share one lookup.
        showOspAlertById(fragmentNavigator, monitorKey.getMonitorName(), monitorKey.getAccountId(), alertId);
    }

    @Override
    public void showAlertBrowser(FragmentNavigator fragmentNavigator, MonitorKey monitorKey, String alertId) {
        // From a ProfileInsightsFirstScreenFragment the summary screen is opened first, with
        // notificationAction true, and the alert browser is switched to after it.
        if (fragmentNavigator instanceof ProfileInsightsFirstScreenFragment) {
            showSummaryScreenImpl(fragmentNavigator, monitorKey.getMonitorName(), monitorKey.getAccountId(), true );
        }
        fragmentNavigator.switchToFragment(OspAlertFragment.newInstance(monitorKey, alertId), false);
    }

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
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        // Both conditions are needed. A running monitor, or a stopped one paused for any reason
        // other than SESSION_EXPIRED, goes to the monitor screen. Example: stopped plus
        // SESSION_EXPIRED opens WebLoginFragment with addToStack true.
        if (!MonitorStateManager.getInstance().isMonitorRunning(monitorKey) && MonitorStateManager.getInstance().getMonitorViewStatusReason(monitorKey) == IMonitorState.MonitorStatePauseReason.SESSION_EXPIRED) {
            showMonitorForState(fragmentManager, monitorKey, true);
        } else {
            showMonitorScreenImpl(fragmentManager, monitorName, accountId, false, false);
        }

    }

    @Override
    public void showAlertData(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean addToStack, IMonitorAlertData accountBreachData) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        Authorization auth = UiContext.getInstance().getStorage();
        boolean isPaidAndActive = auth.isPaidProgram() && auth.isSubscriptionActive();
        // Taken before handleAlert, so an alert opened by this call still counts as unopened for
        // the summary decision.
        boolean isOpened = accountBreachData != null && accountBreachData.isOpened();
        if (accountBreachData != null && !isOpened) {
            MonitorStateManager.getInstance().handleAlert(monitorKey, accountBreachData.getId(), MonitorStateManager.AlertHandleReason.OPENED, System.currentTimeMillis(), null, null);
        }
        // Details and training-ignore screens pass 2 to popToIndex and every other navigator
        // passes 1; the trim comes before shouldRateApp, which is evaluated on every call.
        if (fragmentManager instanceof AlertDetailsFragment || fragmentManager instanceof TrainingAlertIgnoreFragment) {
            fragmentManager.popToIndex(2, null);
        } else {
            fragmentManager.popToIndex(1, null);
        }
        // Example: a free user, an unopened alert and no rating prompt give handleAlert, the pop
        // and then the summary screen; with an active paid program only the pop happens.
        if (!MonitorManager.shouldRateApp(fragmentManager, false) && !isPaidAndActive && !isOpened) {
            showSummaryScreenImpl(fragmentManager, monitorName, accountId, false);
        }
    }

    @Override
    public void showAlertById(FragmentNavigator fragmentManager, String monitorName, String accountId, String alertId) {
        showOspAlertById(fragmentManager, monitorName, accountId, alertId);
    }

    private void showOspAlertById(FragmentNavigator fragmentManager, String monitorName, String accountId, String alertId) {
        MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(monitorKey);
        // True only for NOT_AUTHORIZE and passed to whichever details screen opens; the monitor
        // screen gets false.
        boolean remediationDisabled = monitorState.getMonitorViewStatus() == MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
        IMonitorAlertData alert = monitorState.getAccountSummary().getAlert(alertId);
        // False for a null alert or for any type other than OspMonitorAlertData, so a non-null
        // alert of another type falls to the regular details screen.
        boolean isTraining = alert instanceof OspMonitorAlertData && ((OspMonitorAlertData)alert).isTrainingAlert();
        // An existing GenericAccountSummaryFragment is not covered by a new monitor screen;
        // elsewhere the monitor screen opens even when alertId matches nothing.
        if (!(fragmentManager instanceof GenericAccountSummaryFragment)) {
            showMonitorScreenImpl(fragmentManager, monitorName, accountId, false, false);
        }
        if (alert != null) {
            if (isTraining) {
                fragmentManager.switchToFragment(TrainingAlertDetailsFragment.newInstance(monitorKey, alertId, remediationDisabled), false);
            } else {
                fragmentManager.switchToFragment(OspAlertDetailsFragment.newInstance(monitorKey, alertId, remediationDisabled), false);
            }
        }
    }

    @Override
    public void showDismissed(FragmentNavigator fragmentManager, String monitorName, String accountId, Authorization.ProgramType requiredProgramType) {
        // The program type is ignored; one fragment is popped.
        fragmentManager.popFragment();
    }

    @Override
    public void showHome(FragmentNavigator fragmentManager, String monitorName) {
        // Only the monitor name is needed for the login web view.
        fragmentManager.switchToFragment(LoginWebViewFragment.newInstance(monitorName), false);
    }

    @Override
    public void showSummaryScreen(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean scanNotification) {
        // Both flags are forwarded to the settings fragment in the order given.
        fragmentManager.switchToFragment(ServiceSettingsFragment.newInstance(new MonitorKey(monitorName, accountId), notificationAction, scanNotification), false );
    }
    protected abstract void showMonitorScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction, boolean remediationDisabled);

    protected abstract void showSummaryScreenImpl(FragmentNavigator fragmentManager, String monitorName, String accountId, boolean notificationAction);
}
