/*
 * Keeps the user's session id fresh by renewing it once the renew interval has passed and, on
 * request, upgrading it to obtain new credentials. Each operation runs its network calls in a
 * CallbackTask background step, then applies the results to UserSession in the callback. The
 * shared static flag renewing allows at most one renew or upgrade to be started at a time: the
 * public entry points set it under the instance lock, and each callback clears it whatever the
 * outcome. lastRenewTime only advances on a successful renew, so a failed renew is retried on the
 * next renewIfExpired call.
 */
package com.quataza.websecurity.logdogcommon.session2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.session.api.RenewSessionRequest;
import com.quataza.websecurity.logdogcommon.session.api.TimeRequest;
import com.quataza.websecurity.logdogcommon.session.api.UpgradeSessionRequest;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;

public class SessionManager {
    private static SessionManager instance = null;

    private Context context;

    /**
     * Three minutes.
     */
    private long renewIntervalMs = 3 * 60 * 1000;
    private static long lastRenewTime;
    // Guards against starting a second renew/upgrade while one is running
    private static boolean renewing;

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    private SessionManager(Context context) {
        // Backdating by one interval makes isExpired true at once, so the first renewIfExpired
        // call renews immediately.
        lastRenewTime = System.currentTimeMillis() - renewIntervalMs;
        renewing = false;
        this.context = context;
    }

    public synchronized void renewIfExpired() {
        // A call made while a renew or upgrade is in flight is dropped, not queued.
        if (!renewing && isExpired()) {
            renewing = true;
            renewSession();
        }
    }

    private void renewSession() {
        CallbackTask.Callback callback = new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception exception) {
                onRenewed((RenewSessionRequest) result, exception);
            }

            public void onRenewed(RenewSessionRequest renewSessionRequest, Exception exception) {
                // A null request or an empty id leaves the old sid and lastRenewTime untouched, so
                // the session stays expired and the next renewIfExpired retries.
                if (renewSessionRequest != null && !TextUtils.isEmpty(renewSessionRequest.getNewSid())) {
                    LogbackLogger.getRootLogger().info("Session renewed before saving");
                    UserSession.getInstance().setSid(renewSessionRequest.getNewSid());
                    LogbackLogger.getRootLogger().info("Session renewed after saving");
                    lastRenewTime = System.currentTimeMillis();
                }
                // Cleared on every outcome so later renew or upgrade calls are not blocked.
                renewing = false;
            }
        };

        new CallbackTask(callback) {
            @Override
            protected Pair<RenewSessionRequest, Exception> doInBackground(Object... params) {
                // Server time must be fetched first because RenewSessionRequest computes its code
                // from it; if this fails the task hands back a null request, which the callback
                // treats as a failed renew.
                TimeRequest timeRequest = new TimeRequest();
                timeRequest.call();
                if (!timeRequest.isResultCodeOk()) {
                    LogbackLogger.getRootLogger().info("Session renewed failed becaused failed to get server time");
                    return new Pair<RenewSessionRequest, Exception>(null, null);
                }

                long serverTime = timeRequest.getServerTimeMs();

                RenewSessionRequest request = new RenewSessionRequest(serverTime, context);
                request.call();

                // The request is returned even if its call failed; the callback's empty-sid check
                // decides whether it counts.
                return new Pair<RenewSessionRequest, Exception>(request, null);
            }
        }.execute(new Void[0]);
    }

    public synchronized void upgrade() {
        // No expiry check here: an upgrade starts whenever no renew or upgrade is running.
        if (!renewing) {
            renewing = true;
            upgradeSession();
        }
    }

    private void upgradeSession() {
        CallbackTask.Callback callback = new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception exception) {
                onUpgraded((UpgradeSessionRequest) result, exception);
            }

            public void onUpgraded(UpgradeSessionRequest upgradeSessionRequest, Exception exception) {
                if (isValidUpgrade(upgradeSessionRequest)) {
                    UserSession.getInstance().setSid(upgradeSessionRequest.getNewSid());
                    UserSession.getInstance().setOtpCounter(upgradeSessionRequest.getCounter());
                    UserSession.getInstance().setSecretKey(upgradeSessionRequest.getSecretKey());
                }
                renewing = false;
            }
        };

        new CallbackTask(callback) {
            @Override
            protected Pair<UpgradeSessionRequest, Exception> doInBackground(Object... params) {
                UpgradeSessionRequest request = new UpgradeSessionRequest(context);
                request.call();
                return new Pair<UpgradeSessionRequest, Exception>(request, null);
            }
        }.execute(new Void[0]);
    }

    private boolean isExpired() {
        // Example: with the 180000 ms interval and a renew at t=1000000, this turns true from
        // t=1180000 onward.
        return System.currentTimeMillis() - lastRenewTime >= renewIntervalMs;
    }

    /**
     * Requires a non-empty sid and key and a counter above zero; otherwise the callback leaves the
     * session unchanged.
     */
    private boolean isValidUpgrade(UpgradeSessionRequest upgradeSessionRequest) {
        return !TextUtils.isEmpty(upgradeSessionRequest.getNewSid())
                && !TextUtils.isEmpty(upgradeSessionRequest.getSecretKey())
                && upgradeSessionRequest.getCounter() > 0;
    }
}
