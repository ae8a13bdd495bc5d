package com.quataza.websecurity.logdogui.monitors;

import android.os.Bundle;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.alerthandlers.ActionHandler;
import com.quataza.websecurity.logdogui.alerthandlers.AlertHandler;
import com.quataza.websecurity.logdogui.alerthandlers.MonitorActionHandler;
import com.quataza.websecurity.logdogui.session.SessionStateSource;

import java.util.Map;

/**
 * UI lookups keyed by monitor name, with the alert, action and navigation callbacks combined into
 * one type.
 */
public interface MonitorViewProvider extends ActionHandler, MonitorActionHandler, AlertHandler, MonitorNavigator {
    String getTitle(String monitorName);

    String getWhyToProtect(String monitorName);

    String getDetailOne(String monitorName);

    String getDetailTwo(String monitorName);

    String getDetailThree(String monitorName);

    String getSubtitle(String monitorName);

    /**
     * Each name-keyed getter returns the value for the monitor registered under that name.
     */
    int getSummaryColor(String monitorName);

    int getNotificationId(String monitorName);

    int getExtra(String monitorName);

    int getColor(String monitorName);

    String getMonitorGlyph(String monitorName);

    int getDetailColor(String monitorName);

    void applyAddableStyle(String monitorName, TextView textView);

    void applySummaryStyle(String monitorName, TextView textView);

    void applyMonitorStyle(String monitorName, TextView textView);

    /**
     * Maps each monitor key to its package names; monitors without packages map to an empty array.
     */
    Map<String, String[]> getMonitorTypes();

    boolean isEnabled(String monitorName);

    /*
     * The names the screens call, each handing over to the member (here or in the handler
     * interfaces) that does the same job.
     */
    default String getMonitorDisplayName(String monitorName) { return getTitle(monitorName); }
    default String getDisplayName(String monitorName) { return getTitle(monitorName); }
    default String getServiceDisplayName(String monitorName) { return getTitle(monitorName); }
    default String getMonitorInUserLanguage(String monitorName) { return getTitle(monitorName); }
    default String getMonitorTitle(String monitorName) { return getTitle(monitorName); }
    default String getProviderTitle(String monitorName) { return getTitle(monitorName); }
    default String getLocalizedString(String monitorName) { return getTitle(monitorName); }
    default String getName(String monitorName) { return getTitle(monitorName); }
    default String getScreenName(String monitorName) { return getTitle(monitorName); }
    default String getAnalyticsMonitorName(String monitorName) { return getTitle(monitorName); }
    default String getDescription(String monitorName) { return getWhyToProtect(monitorName); }
    default String getConfidenceSecondText(String monitorName) { return getSubtitle(monitorName); }
    default String getLogo(String monitorName) { return getMonitorGlyph(monitorName); }

    default int getMonitorIcon(String monitorName) { return getNotificationId(monitorName); }
    default int getInsideIconResource(String monitorName) { return getNotificationId(monitorName); }
    default int getMonitorBackground(String monitorName) { return getDetailColor(monitorName); }
    default int getIconResource(String monitorName) { return getDetailColor(monitorName); }
    default int getNotificationIcon(String monitorName) { return getExtra(monitorName); }
    default int getLogoResource(String monitorName) { return getColor(monitorName); }
    default int getAddLogoResource(String monitorName) { return getSummaryColor(monitorName); }
    default void setMonitorIcon(String monitorName, TextView textView) { applySummaryStyle(monitorName, textView); }
    default void setMonitorLogo(String monitorName, TextView textView) { applyAddableStyle(monitorName, textView); }

    default Class getMainActivityClass() { return getFirstScreenClass(); }
    default Class getReceiverClass() { return getSecondScreenClass(); }
    default SessionStateSource getSessionStateSource() { return getMonitorPresenter(); }
    default FragmentNavigator createPopupFragment(Bundle savedInstanceState) { return restoreMonitor(savedInstanceState); }
    default Map<String, String[]> getMonitorAppPackages() { return getMonitorTypes(); }
    default boolean isThirdPartyPopupEnabled(String monitorName) { return isEnabled(monitorName); }
    default boolean shouldShowThirdPartyPopup(String monitorName) { return isEnabled(monitorName); }

    default void openMonitor(FragmentNavigator navigator, String monitorName, String accountId) { showMonitor(navigator, monitorName, accountId, false); }
    default void openMonitorAccount(FragmentNavigator navigator, String monitorName, String accountId) { showMonitor(navigator, monitorName, accountId, false); }
    default void openAccountDetails(FragmentNavigator navigator, String monitorName, String accountId) { showMonitor(navigator, monitorName, accountId, false); }
    default void openAccountSummary(FragmentNavigator navigator, String monitorName, String accountId, boolean addToStack) { showMonitor(navigator, monitorName, accountId, addToStack); }
    default void openMonitorScreen(FragmentNavigator navigator, String monitorName, String accountId) { showAlert(navigator, monitorName, accountId); }
    default void openAlert(FragmentNavigator navigator, String monitorName, String accountId, String alertId) { showAlertById(navigator, monitorName, accountId, alertId); }
    default void openAlertScreen(FragmentNavigator navigator, String monitorName, String accountId, String alertId) { showAlertById(navigator, monitorName, accountId, alertId); }
    default void showAlert(FragmentNavigator navigator, String monitorName, String accountId, String alertId) { showAlertById(navigator, monitorName, accountId, alertId); }
    default void openTrainingAlert(FragmentNavigator navigator, MonitorKey monitorKey, String alertId) { showAlertForMonitor(navigator, monitorKey, alertId); }
    default void openThirdPartyAppsScreen(FragmentNavigator navigator, MonitorKey monitorKey, String alertId) { showAlertBrowser(navigator, monitorKey, alertId); }
    default void showThirdPartyApps(FragmentNavigator navigator, MonitorKey monitorKey, String alertId) { showAlertBrowser(navigator, monitorKey, alertId); }
    default void closeAlertDetails(FragmentNavigator navigator, String monitorName, String accountId, boolean addToStack, IMonitorAlertData alertData) { showAlertData(navigator, monitorName, accountId, addToStack, alertData); }
    default void showAccountScreen(FragmentNavigator navigator, String monitorName, String accountId, boolean addToStack, IMonitorAlertData alertData) { showAlertData(navigator, monitorName, accountId, addToStack, alertData); }
    default void openAccountScreen(FragmentNavigator navigator, String monitorName, String accountId, boolean addToStack, IMonitorAlertData alertData) { showAlertData(navigator, monitorName, accountId, addToStack, alertData); }
    default void handleKillSessions(FragmentNavigator navigator, String monitorName, String accountId, boolean addToStack, IMonitorAlertData alertData) { showAlertData(navigator, monitorName, accountId, addToStack, alertData); }

    default void openLogin(FragmentNavigator navigator, MonitorKey monitorKey, boolean addToStack) { showMonitorForState(navigator, monitorKey, addToStack); }
    default void openMonitor(FragmentNavigator navigator, String monitorName) { showHome(navigator, monitorName); }
    default void openLoginFragment(FragmentNavigator navigator, String monitorName) { showHome(navigator, monitorName); }
    default void activateMonitor(FragmentNavigator navigator, String monitorName) { showHome(navigator, monitorName); }
    default void openAddAccount(FragmentNavigator navigator, AvailableMonitor.MonitorCategory category) { openCategory(navigator, category); }
    default void handleAccountAdded(FragmentNavigator navigator, String monitorName, String accountId, Authorization.ProgramType programType) { showDismissed(navigator, monitorName, accountId, programType); }
    default void openMonitorLogin(FragmentNavigator navigator, String monitorName, String accountId, Authorization.ProgramType programType) { showDismissed(navigator, monitorName, accountId, programType); }
    default void onMonitorsChanged(FragmentNavigator navigator, String monitorName, String accountId, Authorization.ProgramType programType) { showDismissed(navigator, monitorName, accountId, programType); }

    default void openUpgradeScreen(FragmentNavigator navigator) { showAddMonitor(navigator); }
    default void showUpgradeScreen(FragmentNavigator navigator) { showAddMonitor(navigator); }
    default void showUpgrade(FragmentNavigator navigator) { showAddMonitor(navigator); }
    default void openUpgrade(FragmentNavigator navigator) { showAddMonitor(navigator); }
    default void openAuthorization(FragmentNavigator navigator) { showAddMonitor(navigator); }
    default void openUpgradeScreen(FragmentNavigator navigator, String monitorName, String accountId) { showSummary(navigator, monitorName, accountId); }
    default void showPlansScreen(FragmentNavigator navigator, String monitorName, String accountId) { showSummary(navigator, monitorName, accountId); }

    default void openMonitorSettings(FragmentNavigator navigator, String monitorName) { showSummaryScreen(navigator, monitorName, null, false, false); }
    default void showMonitorSettings(FragmentNavigator navigator, String monitorName, String accountId, boolean notificationAction, boolean addManualMonitor) { showSummaryScreen(navigator, monitorName, accountId, notificationAction, addManualMonitor); }
    default void openSideMenuSettings(FragmentNavigator navigator) { showMonitorDetail(navigator); }
    default void close(FragmentNavigator navigator) { openMonitor(navigator); }
    default void closeFragment(FragmentNavigator navigator) { showMonitorSettings(navigator); }
}
