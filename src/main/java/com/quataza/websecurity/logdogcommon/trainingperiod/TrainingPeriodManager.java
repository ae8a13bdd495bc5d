/*
 * Keeps the assisted training period's duration, end date and active monitor in encrypted prefs,
 * updated from the "training_period_manager" section of each data sync. After each update it tells
 * its own listeners. The constructor registers with the sync manager, so every later successful
 * sync reaches dataChanged on the UI thread. That method stores the values and then notifies.
 */
package com.quataza.websecurity.logdogcommon.trainingperiod;

import com.quataza.websecurity.logdogcommon.datasync.DataChangeListener;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Training period manager component
 */
public class TrainingPeriodManager implements DataChangeListener, TrainingPeriodObservable {
    /**
     * Stored, widened to -1L, when the duration or end date is missing or JSON null.
     */
    private static int unsetValue = -1;

    private ArrayList<TrainingPeriodListener> listeners;

    private TrainingPeriodPrefs prefs;

    public TrainingPeriodManager(DataSyncManager dataSyncManager) {
        dataSyncManager.addListener(this, "training_period_manager");
        listeners = new ArrayList<>();
        prefs = new TrainingPeriodPrefs();
    }

    /*
     * TrainingPeriodObservable methods
     */

    @Override
    public void addListener(TrainingPeriodListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(TrainingPeriodListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterating over a copy lets a listener add or remove listeners from inside its callback
        // without breaking the loop.
        for (TrainingPeriodListener listener : (ArrayList<TrainingPeriodListener>) listeners.clone()) {
            listener.onTrainingPeriodChanged();
        }
    }

    /*
     * DataChangeListener methods
     */
    @Override
    public void dataChanged(JSONObject json) {
        try {
            // All four fields are read before anything is saved. One malformed value, such as a
            // non-numeric end_date_milli, therefore throws before any write, and listeners are not
            // notified.
            Long endDate = JsonUtils.getLongOrNull(json, "end_date_milli");
            Long duration = JsonUtils.getLongOrNull(json, "assisted_duration");
            String monitorId = JsonUtils.getStringOrNull(json, "account_id");
            String monitorName = JsonUtils.getStringOrNull(json, "monitor_name");

            // A missing monitor_name leaves the stored active monitor unchanged.
            MonitorKey monitorKey = monitorName == null ? null : new MonitorKey(monitorName, monitorId);

            // Duration and end date are always overwritten. A section without them resets both to
            // -1 instead of keeping the old values.
            saveAssistedDuration(duration == null ? unsetValue : duration);
            if (monitorKey != null) {
                saveActiveMonitor(monitorKey);
            }
            saveEndDate(endDate == null ? unsetValue : endDate);

            notifyListeners();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveAssistedDuration(long duration) {
        prefs.setPrefLong(TrainingPeriodPrefs.TRAINING_PERIOD_ASSISTED_DURATION, duration);
    }

    private void saveEndDate(long date) {
        prefs.setPrefLong(TrainingPeriodPrefs.TRAINING_PERIOD_END_DATE_MILLI, date);
    }

    private void saveActiveMonitor(MonitorKey key) {
        // The id is stored as the combined key and the name in lowercase. For example, monitor
        // name "Google" with account "42" is saved as "google_42" and "google".
        prefs.setPrefString(TrainingPeriodPrefs.TRAINING_PERIOD_ACTIVE_MONITOR_ID, key.getKey());
        saveActiveMonitorName(key);
    }

    private void saveActiveMonitorName(MonitorKey key) {
        prefs.setPrefString(TrainingPeriodPrefs.TRAINING_PERIOD_ACTIVE_MONITOR_NAME, key.getMonitorName());
    }
}
