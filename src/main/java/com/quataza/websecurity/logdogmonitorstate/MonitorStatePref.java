/*
 * Keeps monitor state data in one EncryptedPrefs store, reached through a single lazily created
 * shared instance. The constants are the preference keys. ACTIVE_MONITORS_STATE_PREFIX is joined
 * with a monitor name and account id to store each serialized monitor.
 */
package com.quataza.websecurity.logdogmonitorstate;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

public class MonitorStatePref extends EncryptedPrefs {

        public static final String ACTIVE_MONITORS_STATE_PREFIX = "active_monitors_state_";
        public static final String ACTIVE_MONITORS_ACCOUNTS_IDS = "active_monitors_accounts_ids";
        public static final String COMPANION_MANAGER_PROFILE_INSIGHTS_NOTIFICATIONS = "companion_manager_profile_insights_notifications";
        public static final String COMPANION_MANAGER_PROFILE_INSIGHTS_NOTIFICATIONS_LAST_OPEN = "companion_manager_profile_insights_notifications_last_open";
        public static final String IS_FIRST_ALERT = "is_first_alert";

        private static MonitorStatePref instance = null;
        public static MonitorStatePref getInstance() {
            if (instance == null) {
                instance = new MonitorStatePref();
            }
            return instance;
        }

        /**
         * The constructor is private, so getInstance is the only way to obtain the store.
         */
        private MonitorStatePref() {
            super("quataza_monitor_state_pref");
        }
}
