/*
 * Builds the periodic heartbeat POST: session ids, timestamp, client version data, timezone and a
 * snapshot of every monitor's state. The snapshot is taken when the request is constructed, not
 * when it is sent. The constructor calls addMonitorStates, which groups monitor states by name and
 * account, reports paused monitors through analytics, and adds risk and monitor counts plus
 * session dates. parse accepts any response, and max retries is set to 5.
 */
package com.quataza.network.request;

import android.content.Context;

import com.quataza.App;
import com.quataza.analytics.Analytics;
import com.quataza.websecurity.logdogcommon.data.devicedata.DeviceDataBuilder;
import com.quataza.websecurity.logdogcommon.net.JsonPostApiMethod;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogui.scanresults.model.ScanResultManager;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs heartbeat call
 */
public class HeartbeatRequest extends JsonPostApiMethod {

    public HeartbeatRequest(Context context) {
        super(context);
        addStringParam("msg_type", "heartbeat");
        addStringParam("user_id", UserSession.getInstance().getUserId());
        addStringParam("sid", UserSession.getInstance().getSid());
        addParam("ts", System.currentTimeMillis());
        addObjectParam("client", DeviceDataBuilder.buildVersionData());
        addStringParam("timezone_id", TimeConverter.getTimezoneId());
        addMonitorStates(context);

        setMaxRetries(5);
    }

    @Override
    protected boolean parse(JSONObject response) {
        return true;
    }

    @Override
    protected String getURL() {
        return URL_BASE + "/daa/heartbeat";
    }

    /**
     * The osps object is nested by monitor name, then account id, e.g. {"name": {"acct1": {"on":
     * true, "has_alerts": false, "has_active_alert": false}}}; OspMonitorState entries also carry
     * last_acquire_ts.
     */
    private void addMonitorStates(Context context) {
        JSONObject monitors = new JSONObject();
        JSONArray deactivatedCredits = new JSONArray();
        try {
            Map<MonitorKey, IMonitorState> monitorStates = App.getMonitorStateManager().getMonitors();
            for (Map.Entry<MonitorKey, IMonitorState> entry : monitorStates.entrySet()) {
                final IMonitorState state = entry.getValue();
                final JSONObject singleState = new JSONObject();
                final IAccountSummary summary = state.getAccountSummary();
                // A null summary counts as having no alerts rather than failing.
                boolean hasAlerts = summary != null && summary.getAlerts() != null && summary.getAlerts().size() > 0;
                boolean hasActiveAlert = summary != null && summary.getMonitorActiveAlerts() > 0;
                singleState.put("on", state.isMonitorStateRunning());
                singleState.put("has_alerts", hasAlerts);
                singleState.put("has_active_alert", hasActiveAlert);
                if (state instanceof OspMonitorState) {
                    singleState.put("last_acquire_ts", ((OspMonitorState) state).getMonitorLastScan());
                    // Only an OspMonitorState that is PAUSED in the view and not running is listed
                    // as deactivated.
                    if (state.getMonitorViewStatus() == MonitorStateManager.MonitorViewStatus.PAUSED && !(state.isMonitorStateRunning())) {
                        deactivatedCredits.put(state.getMonitorStateName());
                    }
                }
                final JSONObject acc;
                // Several accounts under one monitor name share one object: the existing one is
                // fetched and extended, so later accounts don't replace earlier ones.
                if (monitors.has(state.getMonitorStateName())) {
                    acc = monitors.getJSONObject(state.getMonitorStateName());
                } else {
                    acc = new JSONObject();
                }
                acc.put(state.getMonitorStateAccountId(), singleState);
                monitors.put(state.getMonitorStateName(), acc);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early, but whatever was built so far is still added
            // below.
            LogHelper.logException(e);
        }

        // Report the paused monitors, whose sessions expired
        Analytics.getInstance().logSessionExpiredOsps(deactivatedCredits);

        addObjectParam("osps", monitors);

        // total_risks is the size of the scan result list loaded at construction time.
        addIntParam("total_risks", ScanResultManager.getInstance().loadResults(false).size());
        addIntParam("number_of_monitors", MonitorStateManager.getInstance().countMonitors(true));
        addArrayParam("monitors_selection", new JSONArray(UserSession.getInstance().getOnlineMonitors()));


        addParam("installation_date", UserSession.getInstance().getInstallationDate());
        addParam("last_seen_on_app", UserSession.getInstance().getLastSeenOnAppDate());
    }
}
