package com.quataza.websecurity.logdogui.scanresults.model;

import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogui.UiContext;

/**
 * One row of the scan results: a monitor (or a whole monitor type, with a null account id), how
 * urgent it is and what it risks, with the texts shown for it.
 */
public class MonitorResult {

    public enum Priority {FIRST, SECOND}

    public enum RiskLevel {ALERT, NO_RISK, NEED_ACTIVATE}

    private Priority priority;
    private RiskLevel riskLevel;
    private AvailableMonitor.MonitorCategory category;
    private String title;
    private String details;
    private String monitorName;
    private String accountId;

    public MonitorResult(Priority priority, RiskLevel riskLevel, AvailableMonitor.MonitorCategory category,
                         String title, String details, String monitorName, String accountId) {
        this.priority = priority;
        this.riskLevel = riskLevel;
        this.category = category;
        this.title = title;
        this.details = details;
        this.monitorName = monitorName;
        this.accountId = accountId;
    }

    public Priority getPriority() {
        return priority;
    }

    public RiskLevel getRiskLevel() {
        return riskLevel;
    }

    /**
     * The status a row is acted on by is its risk level.
     */
    public RiskLevel getStatus() {
        return riskLevel;
    }

    public AvailableMonitor.MonitorCategory getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * The monitor's display name.
     */
    public String getName() {
        return UiContext.getInstance().getResources().getTitle(monitorName);
    }
}
