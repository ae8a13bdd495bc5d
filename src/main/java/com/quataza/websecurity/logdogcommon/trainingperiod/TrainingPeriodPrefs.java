package com.quataza.websecurity.logdogcommon.trainingperiod;

import com.quataza.websecurity.logdogcommon.util.EncryptedPrefs;

/**
 * The data stored inside the TrainingPeriodManager
 */
public class TrainingPeriodPrefs extends EncryptedPrefs {
    /**
     * Gets the common prefix added in EncryptedPrefs, so the stored file is
     * "com.quataza.websecurity.quataza_training_period_manager_pref".
     */
    private final static String PREF_NAME = "quataza_training_period_manager_pref";

    /**
     * These key names are encrypted before use, so renaming one makes the values already stored
     * under it unreachable.
     */
    public final static String TRAINING_PERIOD_ASSISTED_DURATION = "assisted_training_period_duration";
    public final static String TRAINING_PERIOD_END_DATE_MILLI = "assisted_training_period_end_date_milli";
    public final static String TRAINING_PERIOD_ACTIVE_MONITOR_ID = "active_training_period_monitor_id";
    public final static String TRAINING_PERIOD_ACTIVE_MONITOR_NAME = "active_training_period_monitor_name";

    public TrainingPeriodPrefs() {
        super(PREF_NAME);
    }
}
