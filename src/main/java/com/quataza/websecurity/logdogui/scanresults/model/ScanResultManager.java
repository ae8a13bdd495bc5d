/*
 * Builds the scan results list from monitor state. For each category, every available monitor
 * yields entries for its instances, and monitors without instances can get a "needs activation"
 * entry. loadResults joins three categories and sorts them. loadResultsForCategory also works
 * alone. Text and state come from the UserSession, MonitorStateManager and UiContext singletons.
 * The last scan time is kept in encrypted preferences through the view model.
 */
package com.quataza.websecurity.logdogui.scanresults.model;

import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager.MonitorViewStatus;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanResultManager {

    /**
     * Created on the first getInstance call.
     */
    private static ScanResultManager instance;

    /**
     * Preference storage that holds only the last scan time here.
     */
    private ScanResultViewModel viewModel;

    private ScanResultManager() {
        viewModel = new ScanResultViewModel();
    }

    public static ScanResultManager getInstance() {
        if (instance == null) {
            instance = new ScanResultManager();
        }

        return instance;
    }

    /**
     * Each category list is sorted already, but the merged list is sorted again. Collections.sort
     * is stable, so ties keep this category order.
     */
    public ArrayList<MonitorResult> loadResults(boolean showProtected) {
        ArrayList<MonitorResult> results = new ArrayList<>();
        results.addAll(loadResultsForCategory(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, showProtected));
        results.addAll(loadResultsForCategory(AvailableMonitor.MonitorCategory.EXPOSED_INFO, showProtected));
        results.addAll(loadResultsForCategory(AvailableMonitor.MonitorCategory.DEVICE, showProtected));
        sortResults(results);
        return results;
    }

    public ArrayList<MonitorResult> loadResultsForCategory(AvailableMonitor.MonitorCategory category, boolean showProtected) {
        ArrayList<MonitorResult> results = new ArrayList<>();

        // Used only to decide whether an ONLINE_ACCOUNTS monitor without instances still gets a
        // not-activated entry.
        ArrayList<String> authorizedAccounts = UserSession.getInstance().getOnlineMonitors();
        ArrayList<String> nonActivatedMonitors = new ArrayList<>();

        for (String monitorName : MonitorStateManager.getInstance().getAvailableMonitorsForCategory(category)) {
            ArrayList<IMonitorState> monitorInstances = MonitorStateManager.getInstance().getMonitorInstancesByName(monitorName);

            if (TextUtils.equals(Providers.DATA_BREACHES, monitorName) && monitorInstances.size() > 0) {
                //only one monitor item for all instances of this type, with the type-wide status and alert count
                MonitorViewStatus monitorViewStatus
                        = MonitorStateManager.getInstance().getMonitorViewStatusForType(Providers.DATA_BREACHES);

                // The account id is null, so this entry is identified by monitor name alone.
                MonitorResult item = buildItem(
                        monitorViewStatus,
                        monitorName,
                        null,
                        category,
                        MonitorStateManager.getInstance().getMonitorTypeActiveAlerts(monitorName),
                        showProtected);
                if (item != null) {
                    results.add(item);
                }
            } else {
                // One entry per instance. When a monitor has no instances, this loop adds nothing.
                for (IMonitorState monitorInstance : monitorInstances) {
                    int activeAlerts = monitorInstance.getAccountSummary().getMonitorActiveAlerts();
                    MonitorResult item = buildItem(
                            monitorInstance.getMonitorViewStatus(),
                            monitorName,
                            monitorInstance.getMonitorStateAccountId(),
                            category,
                            activeAlerts,
                            showProtected);
                    // buildItem returns null for a protected monitor when showProtected is false.
                    if (item != null) {
                        results.add(item);
                    }
                }
            }

            // A monitor with no instances gets an entry if it is outside ONLINE_ACCOUNTS, or if
            // the session lists it. For example, an EXPOSED_INFO monitor with no instances always
            // gets one, but an ONLINE_ACCOUNTS monitor not in authorizedAccounts gets none.
            if ((monitorInstances.size() == 0)
                    && ((category != AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS)
                    || authorizedAccounts.contains(monitorName))) {
                nonActivatedMonitors.add(monitorName);
            }
        }
        // Appended after the instance entries, then reordered by the sort below.
        for (String monitorName : nonActivatedMonitors) {
            results.add(buildNotActivatedItem(monitorName, category));
        }
        sortResults(results);
        return results;
    }

    /**
     * Sorts ascending by Priority ordinal, then by Category ordinal, and treats equal pairs as 0
     * so the stable sort keeps their order. For example, two items with equal priority and
     * category ordinals 0 and 2 compare as -1, so the ordinal-0 item comes first.
     */
    private void sortResults(ArrayList<MonitorResult> results) {
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareResults((MonitorResult) o1, (MonitorResult) o2);
            }

            public int compareResults(MonitorResult item1, MonitorResult item2) {
                int result = -1;
                int priority1 = item1.getPriority().ordinal();
                int priority2 = item2.getPriority().ordinal();
                if (priority1 < priority2) {
                    result = -1;
                } else {
                    if (priority1 > priority2) {
                        result = 1;
                    } else {
                        int category1 = item1.getCategory().ordinal();
                        int category2 = item2.getCategory().ordinal();
                        if (category1 < category2) {
                            result = -1;
                        } else {
                            if (category1 > category2) {
                                result = 1;
                            } else {
                                result = 0;
                            }
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * DEVICE gets SECOND priority and every other category gets FIRST. A PROTECTED status returns
     * null unless showProtected is set, and then yields NO_RISK. Any other status yields ALERT,
     * with title and details chosen by status. A status not matched below still yields an ALERT
     * entry with empty title and details.
     */
    private MonitorResult buildItem(MonitorViewStatus viewStatus, String monitorName,
                                    String activatedAccountId, AvailableMonitor.MonitorCategory category,
                                    int activeAlerts, boolean showProtected) {
        MonitorResult monitorResult = null;
        MonitorResult.Priority priority = (category == AvailableMonitor.MonitorCategory.DEVICE)
                ? MonitorResult.Priority.SECOND : MonitorResult.Priority.FIRST;
        MonitorResult.RiskLevel riskLevel;
        String title = "";
        String details = "";

        String monitorDisplayedName = UiContext.getInstance().getResources().getTitle(monitorName);

        if (viewStatus == MonitorViewStatus.PROTECTED) {
            if (showProtected) {
                riskLevel = MonitorResult.RiskLevel.NO_RISK;
                // Only ONLINE_ACCOUNTS uses the formatted no-risk title. Other categories show the
                // bare display name, and details stay empty.
                title = category.equals(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS)
                        ? String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_no_risk_title), monitorDisplayedName)
                        : monitorDisplayedName;
                monitorResult = new MonitorResult(
                        priority,
                        riskLevel,
                        category,
                        title,
                        details,
                        monitorName,
                        activatedAccountId);
            }
        } else {
            riskLevel = MonitorResult.RiskLevel.ALERT;

            if (viewStatus == MonitorViewStatus.FIX_NOW
                    || viewStatus == MonitorViewStatus.CHECK_NOW) {
                title = String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_alert_risk_title), monitorDisplayedName);

                // activeAlerts both picks the plural form and fills the format argument. For
                // example, 3 selects the "other" form in English and shows 3.
                details = UiContext.getInstance().getContext().getResources().getQuantityString(
                        AppResources.Plurals.scan_result_alert_risk_description,
                        activeAlerts,
                        activeAlerts);
            } else if (viewStatus == MonitorViewStatus.PAUSED) {
                title = String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_pause_risk_title), monitorDisplayedName);
                details = UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_pause_risk_description);
            } else if (viewStatus == MonitorViewStatus.NOT_AUTHORIZE) {
                title = String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_not_authorized_risk_title), monitorDisplayedName);
                details = UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_not_authorized_risk_description);
            } else if (viewStatus == MonitorViewStatus.SERVICE_DISABLED) {
                // Reuses the pause title, but with the protection-disabled details text.
                title = String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_pause_risk_title), monitorDisplayedName);
                details = UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.monitor_protection_disabled);
            }

            monitorResult = new MonitorResult(
                    priority,
                    riskLevel,
                    category,
                    title,
                    details,
                    monitorName,
                    activatedAccountId);
        }
        return monitorResult;
    }

    /**
     * Priority differs from buildItem: here only ONLINE_ACCOUNTS gets FIRST, so an EXPOSED_INFO
     * monitor that is not activated sorts as SECOND. EXPOSED_INFO uses its own title, and both
     * other categories use the online-accounts title. Details come from the monitor's
     * why-to-protect text, and the account id is null.
     */
    private MonitorResult buildNotActivatedItem(String monitorName, AvailableMonitor.MonitorCategory category) {

        MonitorResult monitorResult;
        MonitorResult.Priority priority = (category == AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS) ? MonitorResult.Priority.FIRST : MonitorResult.Priority.SECOND;
        MonitorResult.RiskLevel riskLevel = MonitorResult.RiskLevel.NEED_ACTIVATE;
        String monitorDisplayedName = UiContext.getInstance().getResources().getTitle(monitorName);
        String details = UiContext.getInstance().getResources().getWhyToProtect(monitorName);
        String title = (category == AvailableMonitor.MonitorCategory.EXPOSED_INFO)
                ? String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_not_activate_exposed_info_title), monitorDisplayedName)
                : String.format(UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scan_result_not_activate_online_accounts_title), monitorDisplayedName);
        monitorResult = new MonitorResult(
                priority,
                riskLevel,
                category,
                title,
                details,
                monitorName,
                null);

        return monitorResult;
    }

    public void markScanTime() {
        // Stores the current wall-clock time in milliseconds.
        viewModel.setPrefLong("last_scan_time", System.currentTimeMillis());
    }

    public boolean hasScanned() {
        // A stored value of 0 counts as never scanned.
        return getLastScanTime() != 0L;
    }

    public long getLastScanTime() {
        return viewModel.getPrefLong("last_scan_time");
    }
}
