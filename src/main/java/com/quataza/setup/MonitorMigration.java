/*
 * Moves monitors kept under older preference keys into the monitor state manager.
 * migrateLegacyMonitors reads a semicolon-separated app list and activates each entry. Card
 * entries are built from stored card data; other entries from stored credentials and cookies.
 * After a successful activation it updates the monitor's summary, and for account monitors it then
 * calls restoreAlerts with ignored alert ids loaded once by loadIgnoredAlerts.
 * restartMonitorAfterAuthChange is a separate entry point that restarts the card monitor.
 */
package com.quataza.setup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.quataza.App;
import com.quataza.AppPrefs;
import com.quataza.websecurity.logdogcommon.util.CallbackTask.Callback;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentialsPref;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar.OKHttpPersistentCookieJar;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle monitor migration
 */
public class MonitorMigration {
    /**
     * Returns null both when the pref is absent and when it holds malformed JSON, so callers need
     * only a null check; restoreAlerts uses only its keys, as alert ids.
     */
    public static JSONObject loadIgnoredAlerts() {
        String ignoredAlertsPref = AppPrefs.getInstance().getPrefString("ignored_alerts");
        JSONObject ignoredAlerts;
        if (ignoredAlertsPref != null) {
            ignoredAlerts = null;
            try {
                ignoredAlerts = new JSONObject(ignoredAlertsPref);
            } catch (JSONException e) {
                // malformed value: no ignored alerts
            }
        } else {
            ignoredAlerts = null;
        }
        return ignoredAlerts;
    }

    public static void migrateLegacyMonitors(Context context) {
        // Loaded once before the loop and shared, through the final reference, with every
        // summary-update callback.
        final JSONObject ignoredAlerts = loadIgnoredAlerts();
        String myApps = AppPrefs.getInstance().getPrefString("my_apps");
        if (!TextUtils.isEmpty(myApps)) {
            // For example, "card_guard;abc" yields two entries, handled by the first and second
            // branch respectively; names are compared case-sensitively.
            String[] apps = myApps.split(";");
            for (int i = 0; i < apps.length; i++) {
                String appName = apps[i];
                if (TextUtils.equals(appName, "card_guard")) {
                    String cardGuardData = AppPrefs.getInstance().getPrefString("card_guard_data");
                    if (!TextUtils.isEmpty(cardGuardData)) {
                        try {
                            JSONObject cardDataJson = new JSONObject(cardGuardData);
                            // getString throws JSONException when a key is missing, which skips
                            // this entry through the catch below.
                            String name = cardDataJson.getString("name");
                            String country = cardDataJson.getString("country");
                            String zip = cardDataJson.getString("zip");
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(zip)) {
                                CardProtectorData cardData = new CardProtectorData(name, country, zip);
                                // Only result code 0 is followed by a summary update; other codes
                                // leave the monitor as activated without further work.
                                final Pair<Integer, MonitorKey> accountPair = App.getMonitorStateManager().activateMonitorForMigration(appName.toLowerCase(), cardData, null);

                                if (accountPair.first.intValue() == 0) {
                                    App.getMonitorStateManager().updateMonitorAccountSummaryData(
                                            accountPair.second, new Callback<Integer>() {
                                                // Card monitors get no alert restore.
                                                @Override
                                                public void run(Integer value, Exception exception) {
                                                    // result not needed
                                                }
                                            });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Re-activate with the stored credentials and cookies
                    OspCredentialsPref.getInstance().convertOldStyleCredentialsToJson(appName);
                    // Credentials are read after the conversion call, so an entry stored in the
                    // older format is found; entries without a username are skipped.
                    OspCredentials credentials = OspCredentialsPref.getInstance().getCredentials(appName);
                    if (credentials != null && !TextUtils.isEmpty(credentials.getUsername())) {
                        // The cookie jar is keyed by the lower-cased name, while the two-factor
                        // pref below uses the name exactly as listed.
                        OKHttpPersistentCookieJar oKHttpPersistentCookieJar = new OKHttpPersistentCookieJar(appName.toLowerCase());
                        ArrayList<Cookie> cookies = (ArrayList<Cookie>) oKHttpPersistentCookieJar.getCookies();
                        boolean twoFaDetected = AppPrefs.getInstance().getPrefBoolean("two_fa_detected:" + appName);
                        LoginResult loginResult = new LoginResult(twoFaDetected, cookies, null);

                        final Pair<Integer, MonitorKey> accountPair = App.getMonitorStateManager().activateMonitorForMigration(appName.toLowerCase(), credentials, loginResult);
                        if (accountPair.first.intValue() == 0) {
                            App.getMonitorStateManager().updateMonitorAccountSummaryData(
                                    accountPair.second, new Callback<Integer>() {
                                        @Override
                                        public void run(Integer value, Exception exception) {
                                            // Alerts are restored only after the summary data has
                                            // been refreshed, because ignored alerts are matched
                                            // against the alerts in that summary.
                                            restoreAlerts(accountPair.second, ignoredAlerts);
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class, since several summary callbacks may call it. Pref keys use the
     * monitor name with its first letter upper-cased and the rest lower-cased, e.g. "aBC" becomes
     * "Abc". A stored time of 0 means no alert to restore; nonzero times are replayed as handled
     * alerts with their original time. Ignored alerts use the current time, and only when the
     * summary already contains that id.
     */
    public synchronized static void restoreAlerts(final MonitorKey monitorKey, final JSONObject ignoredAlerts) {
        // Restore alerts
        final String monitorName = monitorKey.getMonitorName().substring(0, 1).toUpperCase() + monitorKey.getMonitorName().substring(1).toLowerCase();
        long passwordChangeTime = AppPrefs.getInstance().getPrefLong("last_alleged_password_change_time:" + monitorName);
        long manageAppTime = AppPrefs.getInstance().getPrefLong("last_alleged_app_manage_time:" + monitorName);

        if (passwordChangeTime != 0) {
            App.getMonitorStateManager().handleAlert(monitorKey,
                    "", MonitorStateManager.AlertHandleReason.CHANGED_PASSWORD, passwordChangeTime, null, null);
        }

        if (manageAppTime != 0) {
            App.getMonitorStateManager().handleAlert(monitorKey,
                    "", MonitorStateManager.AlertHandleReason.MANAGE_APP, manageAppTime, null, null);
        }

        // Restore ignored alerts
        if (ignoredAlerts != null) {
            Iterator<String> it = ignoredAlerts.keys();
            while (it.hasNext()) {
                final String alertId = it.next();
                if (App.getMonitorStateManager().getMonitorAccountSummaryData(monitorKey).getAlert(alertId) != null) {
                    // Ignore alert
                    App.getMonitorStateManager().handleAlert(monitorKey, alertId, MonitorStateManager.AlertHandleReason.IGNORED, System.currentTimeMillis(), null, null);
                }
            }
        }
    }


    public static void restartMonitorAfterAuthChange() {
        // Only the first card monitor instance is restarted; a null or empty list means there is
        // nothing to restart.
        final ArrayList<IMonitorState> cardGuardMonitors = App.getMonitorStateManager().getMonitorInstancesByName(Providers.CARD_GUARD);
        if (cardGuardMonitors == null || cardGuardMonitors.size() == 0) {
            return;
        }

        final MonitorKey key = new MonitorKey(cardGuardMonitors.get(0).getMonitorStateName(), cardGuardMonitors.get(0).getMonitorStateAccountId());
        App.getMonitorStateManager().startMonitorAfterAuthorizationChange(key);
    }
}
