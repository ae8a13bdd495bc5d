/*
 * Holds one monitored account's summary: alerts, third-party apps, frequent locations and devices,
 * last activity, session count and recovery data. setAccountSummaryData reads a JSONObject section
 * by section. Alerts are merged into the existing list by id, while apps, locations and devices
 * are replaced whenever their array is present. setAlertHandle is the entry point for user actions
 * on an alert, and depending on the reason it changes local flags, sends a SendHandledAlert or
 * SendDismissImapAlert request, or does both. Every change to the handled, dismissed or ignored
 * state is followed by a re-sort with OspAlertComparator.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager.AlertHandleReason;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.DismissAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.api.SendDismissImapAlert;
import com.quataza.websecurity.logdogmonitorstate.api.SendHandledAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class used for saving all the account related information
 */
public class OspMonitorAccountSummaryData implements IAccountSummary {
    /**
     * This object is created once in the constructor and filled in place on each update, so
     * getLastActivityData returns the same instance across updates.
     */
    @SerializedName("last_activity")
    private OspMonitorLastActivityData ospMonitorLastActivityData;

    /**
     * Alerts are merged by id rather than replaced, and they are re-sorted after every state
     * change, so list order is active alerts first, newest first.
     */
    @SerializedName("alerts")
    private List<OspMonitorAlertData> alerts;

    @SerializedName("third_party_apps")
    private List<OspMonitorThirdPartyAppsData> thirdPartyApps;

    @SerializedName("locations")
    private List<OspMonitorLocationData> locations;

    @SerializedName("devices")
    private List<OspMonitorDeviceData> devices;

    /**
     * Set to 0 whenever the payload lacks session_count_total. The lists behave differently and
     * keep their old contents when their key is missing.
     */
    @SerializedName("sessions_count")
    private int mSessionsCount;

    /**
     * Stays null until a payload carries a recovery object. A later payload without one leaves the
     * previous value in place, so getRecoveryData can return null.
     */
    @SerializedName("recovery")
    private OspMonitorRecoveryData recoveryData;

    /**
     * Every list starts empty and wrapped by Collections.synchronizedList, and last activity
     * starts non-null, so the getters and counting loops on a fresh instance never meet null.
     * recoveryData is left null.
     */
    public OspMonitorAccountSummaryData() {
        alerts = Collections.synchronizedList(new ArrayList<OspMonitorAlertData>());
        thirdPartyApps = Collections.synchronizedList(new ArrayList<OspMonitorThirdPartyAppsData>());
        locations = Collections.synchronizedList(new ArrayList<OspMonitorLocationData>());
        devices = Collections.synchronizedList(new ArrayList<OspMonitorDeviceData>());
        ospMonitorLastActivityData = new OspMonitorLastActivityData();
        mSessionsCount = 0;
    }

    /**
     * Each section of the payload is optional. All steps share one try block, so a JSONException
     * raised partway stops the remaining steps and leaves their data from the previous call.
     * Alerts are processed first, so they are updated even if a later section fails.
     */
    @Override
    public void setAccountSummaryData(JSONObject jsonObject) {
        JSONArray alertsArray;
        JSONArray thirdPartyAppsArray;
        JSONArray devicesArray;
        JSONArray locationsArray;
        JSONObject monitorRecoveryObject;
        JSONObject monitorLastActivityObject;
        Integer sessionsCount;
        try {
            alertsArray = JsonUtils.getJsonArrayOrNull(jsonObject, "alerts");
            setAlerts(alertsArray);

            thirdPartyAppsArray = JsonUtils.getJsonArrayOrNull(jsonObject, "third_party_apps");
            setThirdPartyApps(thirdPartyAppsArray);

            locationsArray = JsonUtils.getJsonArrayOrNull(jsonObject, "frequent_locations");
            setLocations(locationsArray);

            devicesArray = JsonUtils.getJsonArrayOrNull(jsonObject, "frequent_devices");
            setDevices(devicesArray);

            monitorLastActivityObject = JsonUtils.getJsonObjectOrNull(jsonObject, "last_activity");
            ospMonitorLastActivityData.setLastActivityData(monitorLastActivityObject);

            sessionsCount = JsonUtils.getIntOrNull(jsonObject, "session_count_total");
            monitorRecoveryObject = JsonUtils.getJsonObjectOrNull(jsonObject, "recovery");
            if (monitorRecoveryObject != null) {
                recoveryData = new OspMonitorRecoveryData(monitorRecoveryObject);
            }
            if (sessionsCount != null) {
                mSessionsCount = sessionsCount;
            } else {
                mSessionsCount = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array leaves the list unchanged, and an empty array clears it. The list is cleared
     * before parsing, so a bad element at index 2 leaves only the apps from indexes 0 and 1.
     */
    private void setThirdPartyApps(JSONArray jsonArray) {
        OspMonitorThirdPartyAppsData tmpMonitorThirdPartyAppsData;

        if (jsonArray != null) {
            thirdPartyApps.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    tmpMonitorThirdPartyAppsData = new OspMonitorThirdPartyAppsData(jsonArray.getJSONObject(i));
                    thirdPartyApps.add(tmpMonitorThirdPartyAppsData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each parsed alert is matched against the list by id. A new id is appended, and a known id
     * updates the existing object in place. Alerts missing from the array are never removed. If
     * one array holds two entries with the same id, the first is added and the second updates it.
     * A JSONException partway through keeps the alerts already merged but skips the sort.
     */
    private void setAlerts(JSONArray jsonArray) {
        OspMonitorAlertData tmpMonitorAlertData;
        IMonitorAlertData updateAlertData;

        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    tmpMonitorAlertData = new OspMonitorAlertData(jsonArray.getJSONObject(i));
                    updateAlertData = getAlert(tmpMonitorAlertData.mId);
                    if (updateAlertData == null) {
                        alerts.add(tmpMonitorAlertData);
                    } else {
                        // this alert already exists, just update it
                        updateAlertData.updateAlert(tmpMonitorAlertData);
                    }
                }
                // active alerts go before handled ones
                Collections.sort(alerts, new OspAlertComparator());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same rule as third-party apps. A null array keeps the old list, any other array
     * replaces it, and a parse failure keeps the elements read before it.
     */
    private void setLocations(JSONArray jsonArray) {
        OspMonitorLocationData tmpMonitorLocationData;

        if (jsonArray != null) {
            try {
                locations.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    tmpMonitorLocationData = new OspMonitorLocationData(jsonArray.getJSONObject(i));
                    locations.add(tmpMonitorLocationData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setDevices(JSONArray jsonArray) {
        OspMonitorDeviceData tmpMonitorDeviceData;

        if (jsonArray != null) {
            try {
                devices.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    tmpMonitorDeviceData = new OspMonitorDeviceData(jsonArray.getJSONObject(i));
                    devices.add(tmpMonitorDeviceData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSessionsCount() {
        return mSessionsCount;
    }

    @Override
    public List<OspMonitorAlertData> getAlerts() {
        return alerts;
    }

    public List<OspMonitorThirdPartyAppsData> getThirdPartyApps() {
        return thirdPartyApps;
    }

    /**
     * Returns NONE only when the list is empty. Otherwise the result is WARNING, unless some alert
     * that is not dismissed, ignored or handled has a severity of exactly alert. For example, a
     * list holding only handled alerts still yields WARNING, not NONE.
     */
    @Override
    public MonitorAlertSeverity getHighestSeverityAlert() {
        MonitorAlertSeverity severity = MonitorAlertSeverity.WARNING;

        if (alerts.size() != 0) {
            severity = MonitorAlertSeverity.WARNING;

            for (OspMonitorAlertData alert : alerts) {
                if (!alert.mDismissed && !alert.mIgnored && !alert.mHandled) {
                    if (TextUtils.equals(alert.mSeverity, "alert")) {
                        severity = MonitorAlertSeverity.ALERT;
                        break;
                    }
                }
            }
        } else {
            severity = MonitorAlertSeverity.NONE;
        }
        return severity;
    }

    /**
     * Does a linear search and returns the first alert whose id matches, or null if none does.
     * Because TextUtils.equals treats two nulls as equal, a null id matches an alert whose id is
     * null.
     */
    @Override
    public IMonitorAlertData getAlert(String alertId) {
        IMonitorAlertData returnAlert = null;

        for (OspMonitorAlertData alert : alerts) {
            if (TextUtils.equals(alertId, alert.mId)) {
                returnAlert = alert;
                break;
            }
        }

        return returnAlert;
    }

    @Override
    public int getMonitorActiveAlerts() {
        int monitorActiveAlerts = 0;

        if (alerts != null) {
            for (OspMonitorAlertData alert : alerts) {
                if (!alert.mDismissed && !alert.mIgnored && !alert.mHandled) {
                    monitorActiveAlerts++;
                }
            }
        }
        return monitorActiveAlerts;
    }

    /**
     * Counts training alerts whatever their state, so handled training alerts are included.
     */
    public int getMonitorTrainingAlerts() {
        int monitorTrainingAlerts = 0;

        if (alerts != null) {
            for (OspMonitorAlertData alert : alerts) {
                if (alert.isTrainingAlert()) {
                    monitorTrainingAlerts++;
                }
            }
        }

        return monitorTrainingAlerts;
    }

    public List<OspMonitorDeviceData> getDevices() {
        return devices;
    }

    public List<OspMonitorLocationData> getLocations() {
        return locations;
    }

    public OspMonitorLastActivityData getLastActivityData() {
        return ospMonitorLastActivityData;
    }

    /**
     * Marks every alert except those of type third_party_app as handled, whatever id is passed in.
     * The re-sort then moves them behind any alerts that are still active.
     */
    private void updateMonitorHandledAlerts(MonitorKey monitorKey, String handledAlertId) {
        for (int i = 0; i < alerts.size(); i++) {
            if (!TextUtils.equals(alerts.get(i).mType, IMonitorAlertData.ALERT_TYPE_THIRD_PARTY)) {
                alerts.get(i).setAlertHandled();
            }
        }
        // active alerts go before handled ones
        Collections.sort(alerts, new OspAlertComparator());
    }

    /**
     * Does the opposite of updateMonitorHandledAlerts: only third_party_app alerts are marked
     * handled.
     */
    private void updateMonitorThirdPartyAlerts() {
        for (int i = 0; i < alerts.size(); i++) {
            if (TextUtils.equals(alerts.get(i).mType, IMonitorAlertData.ALERT_TYPE_THIRD_PARTY)) {
                alerts.get(i).setAlertHandled();
            }
        }
        // active alerts go before handled ones
        Collections.sort(alerts, new OspAlertComparator());
    }

    /**
     * alertExtraData has to be a non-null DismissAlertExtraData, because it is cast without a
     * check and then dereferenced. Alerts of type sent_mail_time go through SendDismissImapAlert
     * and count as dismissed on result code 200. All other alerts go through SendHandledAlert with
     * the dismiss action and count as dismissed on 202. The local flag is set only on success, so
     * a failed request leaves the alert active. An unknown id sends no request and returns false.
     */
    private boolean setAlertDismissed(MonitorKey monitorKey, String alertId, IHandleAlertExtraData alertExtraData) {
        boolean alertDismissedWithSuccess = false;
        OspMonitorAlertData alertAtList = (OspMonitorAlertData) getAlert(alertId);
        if (alertAtList != null) {
            boolean shouldDismissSimilarAlerts = ((DismissAlertExtraData) alertExtraData).shouldDismissSimilarAlerts();
            if (TextUtils.equals(alertAtList.mType, IMonitorAlertData.ALERT_TYPE_SENT_MAIL_TIME)) {
                SendDismissImapAlert requestDismissThirdPartyAlerts = new SendDismissImapAlert(monitorKey.getMonitorName(), monitorKey.getAccountId(),
                        alertAtList.mType, alertId, shouldDismissSimilarAlerts);
                requestDismissThirdPartyAlerts.call();
                if (requestDismissThirdPartyAlerts.getResultCode() == 200) {
                    alertDismissedWithSuccess = true;
                }
            } else {
                SendHandledAlert requestDismissAlert = new SendHandledAlert(alertId, "dismiss", monitorKey.getMonitorName(), shouldDismissSimilarAlerts);
                requestDismissAlert.call();
                if (requestDismissAlert.getResultCode() == 202) {
                    alertDismissedWithSuccess = true;
                }
            }
            if (alertDismissedWithSuccess) {
                alertAtList.setAlertDismissed();
                Collections.sort(alerts, new OspAlertComparator());
            }
        }

        return alertDismissedWithSuccess;
    }

    /**
     * CHANGED_PASSWORD and KILLED_SESSION change local state, send a request, and return true
     * without checking the request's result. MANAGE_APP, IGNORED and REVIEWED change local state
     * only, and return true even when the id is unknown. DISMISSED returns the server outcome from
     * setAlertDismissed. OPENED returns true only if the alert exists. Any other reason, including
     * null, returns false.
     */
    @Override
    public boolean setAlertHandle(MonitorKey monitorKey, String alertId, AlertHandleReason alertHandleReason, long passwordLastResetSessionTime, IHandleAlertExtraData alertExtraData) {
        boolean alertHandled = false;
        if (alertHandleReason == AlertHandleReason.CHANGED_PASSWORD) {
            // marks every alert that is not a third party one as handled
            updateMonitorHandledAlerts(monitorKey, alertId);
            // The request names only alertId, although every alert that is not third-party has
            // already been marked handled locally.
            SendHandledAlert changePasswordHandledRequest = new SendHandledAlert(alertId, "change_password", monitorKey.getMonitorName(), false);
            changePasswordHandledRequest.call();

            alertHandled = true;
        } else if (alertHandleReason == AlertHandleReason.KILLED_SESSION) {
            // Only this one alert is marked handled, unlike in the password-change branch.
            setHandledAlert(alertId);
            SendHandledAlert killSessionsHandledRequest = new SendHandledAlert(alertId, "kill_sessions", monitorKey.getMonitorName(), false);
            killSessionsHandledRequest.call();

            alertHandled = true;
        } else if (alertHandleReason == AlertHandleReason.MANAGE_APP) {
            setPendingHandledAlert(alertId);
            alertHandled = true;
        } else if (alertHandleReason == AlertHandleReason.DISMISSED) {
            alertHandled = setAlertDismissed(monitorKey, alertId, alertExtraData);
        } else if (alertHandleReason == AlertHandleReason.IGNORED) {
            setIgnoredAlert(alertId);
            alertHandled = true;
        } else if (alertHandleReason == AlertHandleReason.REVIEWED) {
            setHandledAlert(alertId);
            alertHandled = true;
        } else if (alertHandleReason == MonitorStateManager.AlertHandleReason.OPENED) {
            // Unlike the other local state changes, this branch is not followed by a re-sort.
            OspMonitorAlertData alertAtList = (OspMonitorAlertData) getAlert(alertId);
            if (alertAtList != null) {
                alertAtList.setOpenedAlert();
                alertHandled = true;
            }
        }
        return alertHandled;
    }

    private void setPendingHandledAlert(String handledAlertId) {
        if (getAlert(handledAlertId) != null) {
            OspMonitorAlertData ospMonitorAlertData = (OspMonitorAlertData) getAlert(handledAlertId);
            ospMonitorAlertData.setPendingAlertHandled();
            // active alerts go before handled ones
            Collections.sort(alerts, new OspAlertComparator());
        }
    }

    /**
     * An unknown id changes nothing, and the caller is not told.
     */
    private void setHandledAlert(String handledAlertId) {
        if (getAlert(handledAlertId) != null) {
            OspMonitorAlertData ospMonitorAlertData = (OspMonitorAlertData) getAlert(handledAlertId);
            ospMonitorAlertData.setAlertHandled();
            // active alerts go before handled ones
            Collections.sort(alerts, new OspAlertComparator());
        }
    }

    /**
     * Only the first alert with this id is marked ignored.
     */
    private void setIgnoredAlert(String ignoredAlertId) {
        for (int i = 0; i < alerts.size(); i++) {
            if (TextUtils.equals(alerts.get(i).mId, ignoredAlertId)) {
                alerts.get(i).setAlertIgnored();
                // active alerts go before handled ones
                Collections.sort(alerts, new OspAlertComparator());
                // Leaving straight after the sort matters, because sorting reorders the list and
                // continuing the index loop would skip or revisit alerts.
                break;
            }
        }
    }

    public OspMonitorRecoveryData getRecoveryData() {
        return recoveryData;
    }

    /**
     * Alerts with none of the handled, dismissed or ignored flags set sort ahead of alerts with
     * any of them set. Among active alerts, the newer parsed time comes first, and an alert with
     * an empty time, or one that parseDate returns as null, comes last. Any two inactive alerts
     * compare as 0, and because Collections.sort is stable they keep their current relative order.
     * Example: active A at 10:00, active B at 12:00 and dismissed C sort as B, A, C.
     */
    public class OspAlertComparator implements Comparator<OspMonitorAlertData> {
        @Override
        public int compare(OspMonitorAlertData o1, OspMonitorAlertData o2) {
            Date alertData1 = null, alertData2 = null;
            int comparisonResult = 0;
            boolean onlie1HandledAlert = false, onlie2HandledAlert = false;

            onlie1HandledAlert = o1.mHandled || o1.mDismissed || o1.mIgnored;
            onlie2HandledAlert = o2.mHandled || o2.mDismissed || o2.mIgnored;

            if (!onlie1HandledAlert && onlie2HandledAlert) {
                comparisonResult = -1;
            } else if (onlie1HandledAlert && !onlie2HandledAlert) {
                comparisonResult = 1;
            } else if (!onlie1HandledAlert && !onlie2HandledAlert) {
                alertData1 = TextUtils.isEmpty(o1.mTimeString) ? null : TimeConverter.parseDate(o1.mTimeString);
                alertData2 = TextUtils.isEmpty(o2.mTimeString) ? null : TimeConverter.parseDate(o2.mTimeString);

                if (alertData1 == null) {
                    // An undated alert sorts after a dated one; two undated alerts compare as
                    // equal.
                    comparisonResult = alertData2 == null ? 0 : 1;
                } else if (alertData2 == null) {
                    comparisonResult = -1;
                } else {
                        /* Flip the result to force the list in descending order */
                    comparisonResult = Long.compare(alertData2.getTime(), alertData1.getTime());
                }
            }

            return comparisonResult;
        }
    }
}
