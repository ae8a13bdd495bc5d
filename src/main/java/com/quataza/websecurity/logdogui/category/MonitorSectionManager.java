/*
 * Builds, for one monitor category, the grouping of list items that MonitorSectionAdapter
 * displays. buildSections walks each available monitor of the category and turns each instance, or
 * for the data-breach provider all instances together, into a MonitorListItem whose section and
 * status text come from applyViewStatus. It adds a not-activated item when the monitor can still
 * be added and finally sorts the not-activated list. All items sit in one TreeMap owned by a
 * lazily created single instance; it is cleared and refilled on every call and returned itself,
 * not copied.
 */
package com.quataza.websecurity.logdogui.category;

import android.content.Context;
import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class MonitorSectionManager {

    /**
     * Enum keys sort by ordinal, so iteration runs not authorized, not protected, protected, then
     * not activated. A list exists only for a section that received at least one item.
     */
    private TreeMap<Section, ArrayList<MonitorListItem>> sections; // map: key is a section, value is a list of monitors
    private static MonitorSectionManager instance = null;

    /**
     * Created on the first call; every later call returns that same instance and so shares the
     * same sections map.
     */
    public static MonitorSectionManager getInstance() {
        if (instance == null) {
            instance = new MonitorSectionManager();
        }

        return instance;
    }
    
    private MonitorSectionManager() {
        sections = new TreeMap<>();
    }

    /**
     * Returns the manager's own map, so a map obtained from an earlier call is emptied and
     * refilled by this one. A monitor with one protected and one paused instance yields one
     * protected item and one not-protected item, and may also yield a not-activated item.
     */
    public Map<Section, ArrayList<MonitorListItem>> buildSections(AvailableMonitor.MonitorCategory category) {
        sections.clear();

        // Get all available monitors for specified category
        ArrayList<String> monitors = MonitorStateManager.getInstance().getAvailableMonitorsForCategory(category);

        // Collecting info about monitor instances (protected/not protected/not activated)
        for (String monitorName: monitors) {
            ArrayList<IMonitorState> instances = MonitorStateManager.getInstance().getMonitorInstancesByName(monitorName);
            // For the data-breach provider with at least one instance, one aggregated item
            // replaces per-instance items and continue skips the not-activated check; with zero
            // instances it falls through to that check like any other monitor.
            if (TextUtils.equals(Providers.DATA_BREACHES, monitorName)) {
                if (instances.size() > 0) {
                    // all instances of this monitor type are shown as a single item
                    addItem(createMonitorTypeItem());
                    continue;
                }
            } else {
                for (IMonitorState monitorState : instances) {
                    addItem(createItem(monitorState));
                }
            }

            // check for not activated sections
            boolean isBackground = MonitorStateManager.getInstance().isBackgroundMonitor(monitorName);
            // A not-activated item is added only for foreground monitors whose add authorization
            // has not reached the account limit, so a monitor that already has instances can
            // appear both in an active section and in the not-activated one.
            boolean showAddDialog = UiContext.getInstance().getStorage().checkAuthorizeToAdd(monitorName) != Authorization.AuthorizeResult.REACHED_MAX_ACCOUNTS;
            if (!isBackground && showAddDialog) {
                addItem(createInactiveItem(monitorName));
            }
        }

        // Runs once after every item is added, so order within the not-activated list is settled
        // only here.
        sortNotActivatedSection();
        return sections;
    }

    private void sortNotActivatedSection() {
        // Nothing to sort when the section has no list or an empty one.
        if (sections.get(Section.NOT_ACTIVATED_SECTION) == null || sections.get(Section.NOT_ACTIVATED_SECTION).size() == 0) {
            return;
        }

        // Collections.sort is stable, so moving selected items first keeps the relative order
        // inside each group: unselected A, selected B, unselected C, selected D become B, D, A, C.
        Collections.sort(sections.get(Section.NOT_ACTIVATED_SECTION), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSelected((MonitorListItem) lhs, (MonitorListItem) rhs);
            }

            // Selected items keep their order among themselves, as the others do.
            public int compareSelected(MonitorListItem s1, MonitorListItem s2) {

                if (s1.isSelected() == s2.isSelected()) {
                    return 0;
                }
                if (s1.isSelected()) {
                    return -1;
                }

                return 1;
            }
        });
    }

    /**
     * Appends to the list of the item's own section, creating that list on its first item, so each
     * list keeps insertion order.
     */
    private void addItem(MonitorListItem item) {
        if (sections.containsKey(item.getSection())) {
            sections.get(item.getSection()).add(item);
        } else {
            ArrayList<MonitorListItem> list = new ArrayList<>();
            list.add(item);
            sections.put(item.getSection(), list);
        }
    }

    /**
     * Builds the row offering to activate a monitor. Selected means the monitor is among the
     * session's online monitors. Selected with no instances gets the special status text that the
     * adapter colours as an alert; otherwise the status is the generic activate text. The extra
     * details line appears only when at least one instance already exists.
     */
    private MonitorListItem createInactiveItem(String monitorName) {
        MonitorListItem.Builder builder = new MonitorListItem.Builder();
        builder.setMonitorName(monitorName);
        builder.setDisplayName(UiContext.getInstance().getResources().getTitle(monitorName));
        builder.setSection(Section.NOT_ACTIVATED_SECTION);

        boolean selectedForOnboarding = UserSession.getInstance().getOnlineMonitors().contains(monitorName);
        int instanceCount = MonitorStateManager.getInstance().countMonitorInstances(monitorName);

        String statusText = instanceCount == 0 && selectedForOnboarding ?
                UiContext.getInstance().getContext().getString(AppResources.StringIds.category_screen_need_activate_no_instances_and_selected_by_user) :
                UiContext.getInstance().getContext().getString(AppResources.StringIds.activate);

        builder.setStatusText(statusText);

        String details = instanceCount > 0 ? UiContext.getInstance().getContext().getString(AppResources.StringIds.category_screen_need_activate_extra_details) : "";
        builder.setDetails(details);
        builder.setInstanceCount(instanceCount);
        builder.setSelected(Boolean.valueOf(selectedForOnboarding));

        return builder.build();
    }

    /**
     * Builds the row for one monitor instance. OspMonitorState instances show their user name,
     * others the monitor's resource title. Details come from the pause reason or the last-scan
     * time, and applyViewStatus sets the section and status text from the view status.
     */
    private MonitorListItem createItem(IMonitorState monitorState) {
        int alertCount = monitorState.getAccountSummary().getMonitorActiveAlerts();

        MonitorListItem.Builder builder = new MonitorListItem.Builder();

        builder.setMonitorName(monitorState.getMonitorStateName());
        builder.setAccountId(monitorState.getMonitorStateAccountId());

        if (monitorState instanceof OspMonitorState) {
            builder.setDisplayName(((OspMonitorState) monitorState).getMonitorUserName());
        } else {
            builder.setDisplayName(UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName()));
        }

        builder.setDetails(buildStatusText(monitorState.getMonitorViewStatusReason(), monitorState.getLastScanMilli()));

        builder.setAlertCount(alertCount);

        applyViewStatus(builder, monitorState.getMonitorViewStatus(), alertCount);

        return builder.build();
    }

    /**
     * Builds one row for all data-breach instances from the type-level alert count, latest scan
     * time and view status kept by MonitorStateManager. No account id is set on it.
     */
    private MonitorListItem createMonitorTypeItem() {
        MonitorListItem.Builder builder = new MonitorListItem.Builder();

        int alertCount = MonitorStateManager.getInstance().getMonitorTypeActiveAlerts(Providers.DATA_BREACHES);
        long latestScan = MonitorStateManager.getInstance().getMonitorTypeLatestScan(Providers.DATA_BREACHES);
        MonitorStateManager.MonitorViewStatus viewStatus = MonitorStateManager.getInstance().getMonitorViewStatusForType(Providers.DATA_BREACHES);

        builder.setMonitorName(Providers.DATA_BREACHES);
        builder.setDisplayName(UiContext.getInstance().getResources().getTitle(Providers.DATA_BREACHES));

        builder.setAlertCount(alertCount);

        builder.setDetails(formatLastScan(latestScan));

        applyViewStatus(builder, viewStatus, alertCount);

        return builder.build();
    }

    /**
     * A null reason and EMPTY both show the last-scan line, and each other listed reason maps to
     * its own message. A reason outside the switch leaves the empty string.
     */
    private String buildStatusText(IMonitorState.MonitorStatePauseReason pauseReason, long lastScanDate) {
        Context context = UiContext.getInstance().getContext();
        String statusText = "";

        if (pauseReason == null) {
            statusText = formatLastScan(lastScanDate);
        } else {
            switch (pauseReason) {
                case EMPTY: {
                    statusText = formatLastScan(lastScanDate);
                    break;
                }

                case ERRORS: {
                    statusText = context.getResources().getString(AppResources.StringIds.scan_error);
                    break;
                }

                case AUTHORIZATION_PENDING: {
                    statusText = context.getResources().getString(AppResources.StringIds.authorization_pending);
                    break;
                }

                case NOT_AUTHORIZE: {
                    statusText = context.getResources().getString(AppResources.StringIds.monitor_not_authorized);
                    break;
                }

                case SERVICE_DISABLED: {
                    statusText = context.getResources().getString(AppResources.StringIds.monitor_protection_disabled);
                    break;
                }

                case SESSION_EXPIRED: {
                    statusText = context.getResources().getString(AppResources.StringIds.session_expired);
                    break;
                }
            }
        }


        return statusText;
    }

    /**
     * Decides where an item is listed: paused, fix-now, check-now and service-disabled go to not
     * protected, not-authorized to its own section, and protected to protected. Only the
     * not-authorized case looks at alertCount, choosing the with-alerts text when it is above 0. A
     * status outside the switch sets neither section nor status text.
     */
    private void applyViewStatus(MonitorListItem.Builder builder, MonitorStateManager.MonitorViewStatus viewStatus, int alertCount) {
        Context context = UiContext.getInstance().getContext();

        switch (viewStatus) {
            case PAUSED: {
                builder.setSection(Section.NOT_PROTECTED_SECTION);
                String statusText = context.getResources().getString(AppResources.StringIds.re_login);
                builder.setStatusText(statusText);
                break;
            }

            case FIX_NOW: {
                builder.setSection(Section.NOT_PROTECTED_SECTION);
                String statusText = context.getResources().getString(AppResources.StringIds.fix_now_main_screen);
                builder.setStatusText(statusText);
                break;
            }

            case CHECK_NOW: {
                builder.setSection(Section.NOT_PROTECTED_SECTION);
                String statusText = context.getResources().getString(AppResources.StringIds.card_guard_account_summary_status_check_now);
                builder.setStatusText(statusText);
                break;
            }

            case NOT_AUTHORIZE: {
                builder.setSection(Section.NOT_AUTHORIZED_SECTION);
                if (alertCount > 0) {
                    String statusText = context.getResources().getString(AppResources.StringIds.main_screen_monitor_not_authorized_with_alerts);
                    builder.setStatusText(statusText);
                } else {
                    String statusText = context.getResources().getString(AppResources.StringIds.main_screen_monitor_not_authorized);
                    builder.setStatusText(statusText);
                }
                break;
            }

            case SERVICE_DISABLED: {
                builder.setSection(Section.NOT_PROTECTED_SECTION);
                String statusText = context.getResources().getString(AppResources.StringIds.disabled);
                builder.setStatusText(statusText);
                break;
            }

            case PROTECTED: {
                builder.setSection(Section.PROTECTED_SECTION);
                String statusText = context.getResources().getString(AppResources.StringIds.safe);
                builder.setStatusText(statusText);
                break;
            }
        }
    }

    /**
     * A value of -1 yields an empty string, so no prefix is shown. Any other value is read as
     * epoch milliseconds, formatted with a long date and a short time in the app's current locale,
     * and prefixed by the scanned-on text and a space.
     */
    private String formatLastScan(long scanDate) {
        Date date = null;
        String result = "";
        if (scanDate != -1) {
            date = new Date(scanDate);
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale());
            result = df.format(date);
        }
        return !TextUtils.isEmpty(result) ? UiContext.getInstance().getContext().getResources().getString(AppResources.StringIds.scanned_on) + " " + result : "";
    }

    /**
     * Declaration order sets the display order of sections, through the TreeMap's key ordering.
     */
    public enum Section {
        NOT_AUTHORIZED_SECTION,
        NOT_PROTECTED_SECTION,
        PROTECTED_SECTION,
        NOT_ACTIVATED_SECTION;
    }
}
