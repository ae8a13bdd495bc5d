/*
 * Runs the app-start setup chain and reports one success or error through a caller-supplied
 * callback. performSetup branches on whether a user id is stored. A registered user goes through
 * activateBackgroundMonitors and, if needed, loadConfiguration. A new user goes through a Play
 * services check, GCM registration, the SetupRequest on a background task, analytics and heartbeat
 * calls, monitor activation and then loadConfiguration. loadConfiguration chains the logic
 * configuration fetch, device info sync and fetchServerData. Every step is asynchronous, so order
 * is kept by starting each step inside the previous step's callback.
 */
package com.quataza.setup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quataza.App;
import com.quataza.RemoteConfig;
import com.quataza.analytics.Analytics;
import com.quataza.network.request.HeartbeatRequest;
import com.quataza.network.request.SetupRequest;
import com.quataza.network.request.UiConfigRequest;
import com.quataza.notifications.pushnotifications.MixpanelPushNotifier;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.AppUtils;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.CallbackTask.Callback;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogui.BaseActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStartSetup {
    public static void activateBackgroundMonitors(final Callback<Void> callback) {
        // Activation results arrive as (result code, monitor key) pairs. Any code outside the
        // accepted ones becomes a bare Exception for the caller. Monitor counts go to analytics
        // whatever the outcome.
        App.getMonitorStateManager().activateBackgroundMonitorsIfNeeded(new Callback<ArrayList<Pair<Integer, MonitorKey>>>() {
            @Override
            public void run(ArrayList<Pair<Integer, MonitorKey>> value, Exception exception) {
                boolean error = hasMonitorError(value);
                Analytics.getInstance().sendMonitorCounts();

                LogbackLogger.getRootLogger().info("On app start : Finished activate background monitors with error: " + error);
                callback.run(null, (error ? new Exception() : null));
            }
        });
    }

    /**
     * For a registered user activates background monitors and reloads the configuration when needed;
     * otherwise checks Play services, GCM registration and performs the back-end setup call.
     * Errors are reported through the callback.
     */
    public static void performSetup(final BaseActivity activity, final Callback<Void> callback) {
        // A non-empty stored user id means registration already happened, so GCM registration and
        // the server setup call are skipped.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            activateBackgroundMonitors(new Callback<Void>() {
                @Override
                public void run(Void value, Exception exception) {
                    if (exception != null) {
                        LogbackLogger.getRootLogger().error("On app start : setup error: background monitors activation failed");
                        // The caller gets the generic register-failed text, not the underlying
                        // cause.
                        String errorStr = App.getAppContext().getResources().getString(R.string.setup_register_failed_message);
                        callback.run(null, new Exception(errorStr));
                    } else if (!TextUtils.isEmpty(MonitoringManager.getInstance().getLogicConfigurationRevision()) && !App.getAppSettings().needsForceUpdateFromServer()) {
                        callback.run(null, null);
                    } else {
                        // Any failure inside the loadConfiguration chain is replaced with the
                        // generic register-failed message.
                        loadConfiguration(true, activity.getApplicationContext(), new Callback<Void>() {
                            @Override
                            public void run(Void result, Exception e) {
                                String errorStr = App.getAppContext().getResources().getString(R.string.setup_register_failed_message);
                                callback.run(null, (e != null ? new Exception(errorStr) : null));
                            }
                        });
                    }
                }
            });
        } else {
            // Cast to App because the GCM client is reached through the application object.
            final App applicationContext = (App) App.getAppContext().getApplicationContext();

            // A one-element array serves as an out-parameter, so checkPlayServices can return both
            // a boolean and an error message.
            final String[] errorStr = new String[1];
            // If Play services are unavailable, nothing else in the new-user path runs.
            if (!checkPlayServices(errorStr, activity)) {
                LogbackLogger.getRootLogger().error("On app start : setup error: play services check failed");
                callback.run(null, new Exception(errorStr[0]));
                return;
            }

            // Runs after the SetupRequest task. On success it logs the user id now in the session
            // as a first registration, links the push identity, and logs an empty heartbeat. It
            // fires a heartbeat request on its own thread and reports the installed monitor lists.
            // Only then does it activate background monitors and load the configuration.
            final Callback setupCallback = new Callback<Void>() {
                @Override
                public void run(Void value, Exception exception) {
                    if (exception == null) {
                        Analytics.getInstance().logFirstRegistration(UserSession.getInstance().getUserId());

                        MixpanelPushNotifier.identifyAnalyticsUser();

                        Analytics.getInstance().logHeartbeat(new JSONArray(), 0, 0, new JSONArray(),
                                new HashMap(), null, 0, 0, 0);

                        runBackgroundTask();

                        // Reports installed apps among unprotected monitors and among coming-soon
                        // monitors; these go to analytics only and do not affect the result.
                        Analytics.getInstance().onItemsLoaded(AppUtils.findInstalledMonitors(App.getMonitorStateManager().monitorsNotProtected(), App.getModuleRegistry().getMonitorTypes()));

                        Analytics.getInstance().sendAppsNotSupported(AppUtils.findInstalledMonitorsForPackages(App.getMonitorStateManager().getComingSoonMonitors(), App.getModuleRegistry().getMonitorTypes()));

                        activateBackgroundMonitors(new Callback<Void>() {
                            @Override
                            public void run(Void value, Exception exception) {
                                String errorStr = App.getAppContext().getResources().getString(R.string.setup_register_failed_message);

                                if (exception != null) {
                                    LogbackLogger.getRootLogger().error("On app start : setup error: background monitors activation failed");
                                    callback.run(null, new Exception(errorStr));
                                } else {
                                    // Unlike the registered-user branch, the configuration is
                                    // always loaded after first setup.
                                    loadConfiguration(true, activity.getApplicationContext(), new Callback<Void>() {
                                        @Override
                                        public void run(Void result, Exception e) {
                                            callback.run(null, (e != null ? new Exception(errorStr) : null));
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        LogbackLogger.getRootLogger().error("On app start : setup error: server setup call had error");
                        // return the same error
                        callback.run(null, exception);
                    }
                }
            };

            // Invoked when GCM registration finishes. Success is judged only by whether a
            // registration id is now stored; the exception argument is not checked.
            final Callback gcmCallback = new Callback<Void>() {
                @Override
                public void run(Void value, Exception exception) {
                    if (TextUtils.isEmpty(applicationContext.getGcmClient().getRegistrationId())) {
                        LogbackLogger.getRootLogger().error("On app start : setup error: gcm register failed");
                        String errorStr = App.getAppContext().getResources().getString(R.string.gcm_register_failed_message);
                        callback.run(null, new Exception(errorStr));
                    } else {
                        // success
                        new CallbackTask<Void>(setupCallback) {
                            @Override
                            protected Pair<Void, Exception> doInBackground(Void... params) {
                                Pair<Void, Exception> response = null;

                                // The network call runs inside doInBackground, so it stays off the
                                // calling thread.
                                SetupRequest request = new SetupRequest(App.getAppContext());
                                request.call();

                                // non-success HTTP code or failed response - return generic error
                                if (request.getResultCode() != HttpURLConnection.HTTP_OK || request.isSetupFailed()) {
                                    String errorStr = App.getAppContext().getResources().getString(R.string.setup_register_failed_message);
                                    response = new Pair<Void, Exception>(null, new Exception(errorStr));
                                }

                                return response;
                            }
                        }.execute();

                    }
                }
            };

            // Starts the new-user chain; everything after this happens in gcmCallback and then
            // setupCallback.
            applicationContext.getGcmClient().register(gcmCallback);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. For a user-recoverable status it shows
     * the platform's resolution dialog over the activity with request code 1001. In that case
     * errorStr is left unset, so the caller's exception has no message. For any other status it
     * stores the device-not-supported text.
     */
    private static boolean checkPlayServices(String[] errorStr, BaseActivity activity) {
        boolean result = false;

        int response = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getAppContext());
        if (response != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(response)) {
                GooglePlayServicesUtil.getErrorDialog(response, activity, 1001).show();
            } else {
                errorStr[0] = App.getAppContext().getResources().getString(R.string.device_not_supported);
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Runs three steps in sequence: logic configuration, device info sync, then fetchServerData.
     * Each starts only from the previous step's success callback. The first error is logged and
     * passed on unchanged, and later steps are skipped. Only full success clears the force-update
     * flag, so after a failed run performSetup reloads again on the next start.
     */
    public static void loadConfiguration(final boolean checkForChanges, final Context context, final Callback<Void> callback) {
        MonitoringManager.getInstance().getLogicConfiguration(checkForChanges, new Callback<Void>() {
            @Override
            public void run(Void result, Exception e) {
                if (e != null) {
                    LogbackLogger.getRootLogger().error("On app start : setup error: get logic configuration failed: " + e);
                    callback.run(null, e);
                } else {
                    App.getDeviceInfo().sync(new Callback<Void>() {
                        @Override
                        public void run(Void result, Exception e) {
                            if (e != null) {
                                LogbackLogger.getRootLogger().error("On app start : setup error: update sync data failed: " + e);
                                callback.run(null, e);
                            } else {
                                fetchServerData(context, new Callback<Void>() {
                                    @Override
                                    public void run(Void result, Exception e) {
                                        if (e != null) {
                                            LogbackLogger.getRootLogger().error("On app start : setup error: get ui config failed: " + e);
                                            callback.run(null, e);
                                        } else {
                                            App.getAppSettings().setForceUpdateFromServer(false);
                                            callback.run(null, null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetch data config from server.
     *
     * @param context current context.
     * @param callback the callback
     */
    public static void fetchServerData(final Context context, final Callback<Void> callback) {
        // Applies the fetched JSON to RemoteConfig when present; a null body with no error still
        // counts as success.
        CallbackTask.Callback<JSONObject> configCallback = new CallbackTask.Callback<JSONObject>() {
            @Override
            public void run(JSONObject result, Exception e) {
                RemoteConfig remoteConfig = RemoteConfig.getInstance();
                if (e != null) {
                    callback.run(null, e);
                } else {
                    if (result != null) {
                        remoteConfig.applyConfig(result);
                    }
                    callback.run(null, null);
                }
            }
        };

        // The response body is returned even with a non-200 status, but configCallback ignores it
        // once the error is set. For example, status 404 gives the message "error code : 404".
        new CallbackTask<JSONObject>(configCallback) {
            @Override
            protected Pair<JSONObject, Exception> doInBackground(Void... voids) {
                Exception e = null;
                JSONObject result = null;

                UiConfigRequest request = new UiConfigRequest(context);
                request.call();
                result = request.getResponse();
                if (request.getResultCode() != HttpURLConnection.HTTP_OK) {
                    e = new Exception("error code : " + Integer.toString(request.getResultCode()));
                }

                return new Pair<JSONObject, Exception>(result, e);
            }
        }.execute();
    }

    /**
     * Fires a HeartbeatRequest on a new plain thread and does not wait for it. Exceptions from the
     * request or from starting the thread are swallowed, so setup continues either way.
     */
    private static void runBackgroundTask() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HeartbeatRequest heartbeatRequest = new HeartbeatRequest(App.getAppContext());
                    heartbeatRequest.call();
                } catch (Exception ignore) {
                }
            }
        });

        try {
            t.start();
        } catch (Exception ignore) {
        }
    }

    // result codes 0 and 2 are not treated as errors
    private static boolean hasMonitorError(ArrayList<Pair<Integer, MonitorKey>> resultList) {
        // Stops at the first pair whose code is outside the accepted set; an empty list counts as
        // no error. For example, codes [0, 2, 0] give false and [0, 1] give true.
        for (Pair<Integer, MonitorKey> result : resultList) {
            if (result.first.intValue() != 0 &&
                    result.first.intValue() != 2) {
                return true;
            }
        }
        return false;
    }
}
