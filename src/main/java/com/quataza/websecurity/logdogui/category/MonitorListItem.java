package com.quataza.websecurity.logdogui.category;

/**
 * This class represents monitor in list of monitor sections
 */
public class MonitorListItem {
    private MonitorSectionManager.Section section; // monitor section for specified list of monitors (protected /  not protected / ...)
    private int alertCount; // number of active alerts
    private int instanceCount; // number of instances for current monitor type
    private boolean selected; // flag indicates if monitor type selected by user (only for NOT ACTIVATED section)
    private String details; // description / details for specified monitor instance
    private String statusText; // monitor status text
    private String displayName; // Monitor name to show
    private String monitorName; // Monitor key name id to get info from storage / resources
    private String accountId; // Account id

    /**
     * All fields are copied from the builder, so later changes to the builder do not affect an
     * item already built.
     */
    private MonitorListItem(Builder builder) {
        this.section = builder.section;
        this.alertCount = builder.alertCount;
        this.details = builder.details;
        this.statusText = builder.statusText;
        this.displayName = builder.displayName;
        this.monitorName = builder.monitorName;
        this.accountId = builder.accountId;
        this.selected = builder.selected;
        this.instanceCount = builder.instanceCount;
    }

    public MonitorSectionManager.Section getSection() {
        return section;
    }

    public int getAlertCount() {
        return alertCount;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDetails() {
        return details;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Any setter left uncalled keeps its default: null for strings and section, 0 for counts,
     * false for selected.
     */
    public static class Builder {
        private MonitorSectionManager.Section section;
        private int alertCount;
        private int instanceCount;
        private boolean selected;
        private String details;
        private String statusText;
        private String displayName;
        private String monitorName;
        private String accountId;

        public Builder() {
        }

        public Builder setSection(MonitorSectionManager.Section section) {
            this.section = section;
            return this;
        }

        public Builder setAlertCount(int alertCount) {
            this.alertCount = alertCount;
            return this;
        }

        public Builder setDetails(String details) {
            this.details = details;
            return this;
        }

        public Builder setStatusText(String statusText) {
            this.statusText = statusText;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setMonitorName(String monitorName) {
            this.monitorName = monitorName;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * Takes a boxed Boolean that is unboxed on assignment, so passing null throws a
         * NullPointerException.
         */
        public Builder setSelected(Boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setInstanceCount(int instanceCount) {
            this.instanceCount = instanceCount;
            return this;
        }

        /**
         * Nothing is validated, so an item can be built with a null section; addItem then files it
         * under a null key.
         */
        public MonitorListItem build() {
            return new MonitorListItem(this);
        }
    }
}
