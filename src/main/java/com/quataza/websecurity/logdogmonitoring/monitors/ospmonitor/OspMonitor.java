/*
 * Runs one monitored online account: it keeps the account's identity, status and detection flags
 * as Gson-exposed fields, and it periodically acquires data through a list of Daa units rebuilt
 * from MonitoringManager configuration. When acquisition reports an expired session and nothing
 * succeeded, execute tries a silent login in a hidden WebView, or it gives up and marks the
 * session expired. Sessions can also be killed on demand, either over HTTP or in a WebView, as the
 * configuration selects. The WebView work is posted to the main looper while the calling thread
 * blocks on a CountDownLatch until a callback counts it down. Status changes build up in mStatus
 * and are published by commitStatusUpdates, usually followed by serializeMonitor.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.data.devicedata.DeviceDataRequest;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.DestroyController;
import com.quataza.websecurity.logdogcommon.util.Holder;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivity;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.AcquireLogicConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.Daa;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsCallback;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsStatus;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsWebView;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.RhinoAcquirer;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.WebViewConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.WebViewHost;
import com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin.SilentLoginConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin.SilentLoginController;
import com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin.SilentLoginListener;
import com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin.SilentLoginSession;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaList;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.IOspCookieManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class OspMonitor implements IOspMonitor {

    @SerializedName("account_id")
    @Expose
    protected String mOspAccountId;

    @SerializedName("name")
    @Expose
    protected String mName;

    @SerializedName("status")
    @Expose
    private OspMonitorStatus mStatus;

    @SerializedName("activities_tracker")
    @Expose
    private QuataZaActivitiesTracker mActivitiesTracker;

    @SerializedName("two_fa")
    @Expose
    private boolean mTwoFaDetected;

    @SerializedName("no_password_login_detected")
    @Expose
    private boolean mNoPasswordLoginDetected;

    @SerializedName("is_primary")
    @Expose
    private boolean mIsPrimary;

    protected IOspConnection mIOspConnection;

    protected IDaaContainer mDaaContainer;

    /**
     * Creates only the empty Daa container, leaving name, account id and status null. Code that
     * uses mStatus needs those fields filled in some other way before it runs.
     */
    public OspMonitor() {
        mDaaContainer = new DaaList();
    }

    public OspMonitor(MonitorKey monitorKey) {
        mName = monitorKey.getMonitorName();
        mOspAccountId = monitorKey.getAccountId();
        // The status is keyed by the same account id and monitor name that the monitor stores, so
        // both always describe one account.
        mStatus = new OspMonitorStatus(monitorKey.getAccountId(), monitorKey.getMonitorName());
        mDaaContainer = new DaaList();
        mTwoFaDetected = false;
        mNoPasswordLoginDetected = false;
        mIsPrimary = false;
    }

    @Override
    public String getAccountID() {
        return mOspAccountId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public IMonitorStatus getMonitorStatus() {
        return mStatus;
    }

    @Override
    public ICredentials getMonitorCredentials() {
        return getOspCredentials();
    }

    /**
     * Runs the whole kill on the calling thread through a blocking RhinoAcquirer. A thrown
     * exception returns FAILURE_GENERAL at once and skips serializeMonitor. Otherwise either
     * acquisition errors or an expired session also count as FAILURE_GENERAL.
     */
    private KillSessionsStatus killSessionsByHttp(WebViewConfig killSessionsConfigurationData) {

        RhinoAcquirer acquirer = new RhinoAcquirer(killSessionsConfigurationData, getIOspConnection());

        acquirer.setCredentials(getMonitorCredentials());

        try {
            acquirer.acquireDataBlocking();

        } catch (Exception ex) {
            LogbackLogger.getRootLogger().error(getName() + " monitor kill sessions http exception :" + ex);
            return KillSessionsStatus.FAILURE_GENERAL;
        }

        KillSessionsStatus status;
        if (acquirer.getStatus().hadErrorsAcquiringData() || acquirer.getStatus().isSessionExpired()) {
            status = KillSessionsStatus.FAILURE_GENERAL;
        } else {
            status = KillSessionsStatus.SUCCESS;
        }

        LogbackLogger.getRootLogger().info(getName() + " monitor kill sessions http result : " + status);

        serializeMonitor();

        return status;

    }

    /**
     * WebView objects must be created and driven on the UI thread, so the setup is posted to the
     * main looper while this thread waits on the latch. The caller must therefore not be on the
     * main thread, because awaiting there would stop the posted runnable from ever running. The
     * Holder carries the result out of the anonymous classes, since captured locals must be
     * effectively final.
     */
    private KillSessionsStatus killSessionsWebView(final WebViewConfig killSessionsConfigurationData) {
        final Holder<KillSessionsStatus> killSessionsResult = new Holder<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {

                final WebViewHost killSessionsConnection = new KillSessionsWebView(killSessionsConfigurationData);

                killSessionsConnection.setCredentials(getMonitorCredentials());

                WebView myWebView = new WebView(QuataZaCommon.getInstance().getConfig().getContext());

                killSessionsConnection.setKillSessionsListener(new KillSessionsCallback() {
                    @Override
                    public void onWebViewKillSessionsDone(ExtraParams extraParams) {
                        // Only the success callback clears the handler registered with
                        // DestroyController; the error callback below leaves it as it is.
                        DestroyController.getInstance().setHandler(null);
                        LogbackLogger.getRootLogger().info(getName() + " monitor kill sessions - onWebViewKillSessionsDone");
                        // Both outcomes pass the page's ExtraParams to setDataAfterActivation
                        // before releasing the latch, so flags and connection data are updated
                        // before killSessionsSync continues.
                        setDataAfterActivation(extraParams);
                        killSessionsResult.value = KillSessionsStatus.SUCCESS;
                        latch.countDown();
                    }

                    @Override
                    public void onWebViewKillSessionsDoneWithError(ExtraParams extraParams) {
                        LogbackLogger.getRootLogger().info(getName() + " monitor kill sessions - onWebViewKillSessionsDoneWithError");
                        setDataAfterActivation(extraParams);
                        killSessionsResult.value = KillSessionsStatus.FAILURE_GENERAL;
                        latch.countDown();
                    }
                });

                // Clears the shared WebView cookie store so the page does not start with cookies
                // left over from an earlier session. Before Lollipop the older removeAllCookie is
                // used; newer versions use removeAllCookies followed by flush to persist the
                // change.
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookie();
                } else {
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                }

                // Unless the configuration asks for a clean session, the connection's own cookies
                // are copied into the WebView. The cast requires mIOspConnection to implement
                // IOspCookieManager, or it throws ClassCastException.
                if (!killSessionsConfigurationData.getUseCleanSession()) {
                    ((IOspCookieManager) mIOspConnection).setCookiesForWebview(QuataZaCommon.getInstance().getConfig().getContext());
                }

                myWebView.getSettings().setJavaScriptEnabled(true);

                // The JS bridge lets script in the loaded page call back into the host object,
                // which is how the page reaches the KillSessionsCallback methods above.
                myWebView.addJavascriptInterface(killSessionsConnection.getJsBridge(), killSessionsConnection.getJsInterfaceName());

                myWebView.getSettings().setUserAgentString(killSessionsConnection.getUserAgent());

                myWebView.setWebViewClient(killSessionsConnection.getWebViewClient());

                myWebView.loadUrl(killSessionsConnection.getUrlFormat());

            }
        });
        //wait for activation result
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return killSessionsResult.value;
    }

    /**
     * Looks up the kill-sessions configuration by monitor name. A connect type of "webview" or
     * "http" picks the path; any other value gives NOT_STARTED. A missing configuration returns
     * FAILURE_GENERAL without recording an activity or serializing. This method blocks, and the
     * webview path needs the caller off the main thread.
     */
    public KillSessionsStatus killSessionsSync() {
        KillSessionsStatus status;
        WebViewConfig killSessionsConfigurationData = MonitoringManager.getInstance().getMonitorKillSessionsConfiguration(getName());

        if (killSessionsConfigurationData == null) {
            LogbackLogger.getRootLogger().error(getName() + " monitor kill sessions - No configuration!!!");
            status = KillSessionsStatus.FAILURE_GENERAL;
        } else {

            if (TextUtils.equals(killSessionsConfigurationData.getConnectType(), "webview")) {
                status = killSessionsWebView(killSessionsConfigurationData);
            } else if (TextUtils.equals(killSessionsConfigurationData.getConnectType(), "http")) {
                status = killSessionsByHttp(killSessionsConfigurationData);
            } else {
                status = KillSessionsStatus.NOT_STARTED;
            }
            // A LOGIN activity is recorded for every configured attempt, NOT_STARTED included.
            updateQuataZaActivity(new QuataZaActivity(QuataZaActivity.ActivityType.LOGIN, System.currentTimeMillis()));
            serializeMonitor();
        }

        return status;
    }

    /**
     * Everything in the runnable runs on the main thread: the DestroyController check, the
     * configuration lookup and the WebView setup. The calling thread blocks until one of three
     * events counts the latch down: the done callback, the error callback, or a DESTROY message.
     */
    public SilentLoginResult silentLoginSync() {
        final Holder<SilentLoginResult> loginResult = new Holder<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {

                // While DestroyController reports enabled, no WebView is created and NOT_STARTED
                // is returned at once.
                if (DestroyController.getInstance().isEnabled()) {
                    loginResult.value = SilentLoginResult.NOT_STARTED;
                    latch.countDown();
                } else {
                    SilentLoginConfig silentLoginConfigurationData = MonitoringManager.getInstance().getMonitorSilentLoginConfiguration(getName());
                    if (silentLoginConfigurationData == null) {
                        LogbackLogger.getRootLogger().error(getName() + " monitor silent login - No configuration!!!");
                        loginResult.value = SilentLoginResult.FAILURE_GENERAL;
                        latch.countDown();
                    } else {
                        final SilentLoginController silentLoginConnection = new SilentLoginSession(silentLoginConfigurationData);

                        silentLoginConnection.setCredentials(getMonitorCredentials());

                        WebView myWebView = new WebView(QuataZaCommon.getInstance().getConfig().getContext());

                        silentLoginConnection.setListener(new SilentLoginListener() {
                            @Override
                            public void onWebViewSilentLoginDone(ExtraParams extraParams) {
                                DestroyController.getInstance().setHandler(null);
                                LogbackLogger.getRootLogger().info(getName() + " monitor silent login - onWebViewSilentLoginDone");
                                setDataAfterActivation(extraParams);
                                loginResult.value = SilentLoginResult.SUCCESS;
                                latch.countDown();
                            }

                            @Override
                            public void onWebViewSilentLoginDoneWithError(boolean isTwoFaScreenDetected, boolean noPasswordDetected) {
                                DestroyController.getInstance().setHandler(null);
                                LogbackLogger.getRootLogger().info(getName() + " monitor silent login - onWebViewSilentLoginDoneWithError");

                                // Two-factor detection wins over no-password detection. For
                                // example, if both flags are true the result is FAILURE_2FA.
                                if(isTwoFaScreenDetected){
                                    loginResult.value = SilentLoginResult.FAILURE_2FA;
                                } else if (noPasswordDetected) {
                                    loginResult.value = SilentLoginResult.FAILURE_NO_PASSWORD_LOGIN;
                                }else {
                                    loginResult.value = SilentLoginResult.FAILURE_GENERAL;
                                }

                                latch.countDown();
                            }
                        });

                        // The no-argument Handler binds to the looper of the current thread, which
                        // here is the main thread. msg.obj is compared by identity against the
                        // DESTROY constant. A match detaches the listener and resolves the wait
                        // with STOPPED_ON_VISIBLE_UI.
                        Handler destroyHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (DestroyController.HandlerEvent.DESTROY == msg.obj) {
                                    silentLoginConnection.setListener(null);
                                    loginResult.value = SilentLoginResult.STOPPED_ON_VISIBLE_UI;
                                    latch.countDown();
                                }
                            }
                        };


                        // The handler is registered before the page loads, so a DESTROY event that
                        // arrives during loading can already end the wait.
                        DestroyController.getInstance().setHandler(destroyHandler);

                        // As in killSessionsWebView, the cookie store is emptied. This path never
                        // copies in the connection's cookies, so the login always starts from an
                        // empty jar.
                        CookieManager cookieManager = CookieManager.getInstance();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            cookieManager.removeAllCookie();
                        } else {
                            cookieManager.removeAllCookies(null);
                            cookieManager.flush();
                        }

                        myWebView.getSettings().setJavaScriptEnabled(true);

                        myWebView.addJavascriptInterface(silentLoginConnection.getJsBridge(), silentLoginConnection.getJsInterfaceName());

                        myWebView.getSettings().setUserAgentString(silentLoginConnection.getUserAgent());

                        myWebView.setWebViewClient(silentLoginConnection.getWebViewClient());

                        myWebView.loadUrl(silentLoginConnection.getUrlFormat());

                        // The LOGIN activity is recorded when loading starts, before any outcome
                        // is known.
                        updateQuataZaActivity(new QuataZaActivity(QuataZaActivity.ActivityType.LOGIN, System.currentTimeMillis()));

                    }
                }

            }
        });
        //wait for activation result
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return SilentLoginResult.NOT_STARTED;
        }

        // If the wait is interrupted, the interrupt status is restored and NOT_STARTED is
        // returned instead of a login result.
        return loginResult.value;
    }

    /**
     * Only stages the changes: it marks SESSION_EXPIRED and resets both counters. stopMonitor
     * keeps SESSION_EXPIRED because it only downgrades other login states. Nothing is committed
     * here; every caller commits afterwards.
     */
    private void sessionExpired() {
        mStatus.setLoginStatus(IOspMonitorStatus.LoginStatus.SESSION_EXPIRED);
        mStatus.resetFailedAcquireDataCount();
        mStatus.resetSilentLoginCount();
        stopMonitor();
    }

    /**
     * Turns the monitor off and publishes that change at once, whatever its login status.
     */
    @Override
    public void authorizationEnded() {
        mStatus.setOn(false);
        mStatus.commitStatusUpdates();
    }

    @Override
    public void authorizationValid() {
        // An expired session stays off even when authorization is reported valid; only
        // startMonitor sets LOGGED_IN again.
        if (mStatus.getLoginStatus() != OspMonitorStatus.LoginStatus.SESSION_EXPIRED) {
            mStatus.setOn(true);
            mStatus.commitStatusUpdates();
        }
    }

    /**
     * synchronized, so two runs on the same monitor, or a run and setStartTimeMilli, never
     * interleave. The lock is also held during the blocking silent login. With no network the
     * method only logs a line and leaves status untouched.
     */
    @Override
    public synchronized void execute(boolean ignoreTimeIntervals) {

        if (!NetworkInfoUtils.isNetworkConnected()) {
            LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - No internet connection");
           } else {
            // Rebuilds the Daa list from the current configuration on every run, so configuration
            // changes take effect at the next execute.
            updateDaaConfig();

            boolean someDaaFailed = false;
            boolean someDaaSucceeded = false;
            boolean monitorSessionExpired = false;
            boolean activityLogged = false;
            boolean atLeastOneDaaWasActivated = false;
            Iterator<IDaa> daas = mDaaContainer.getIterator();
            while (daas.hasNext()) {
                IDaa daa = daas.next();
                long lastAcquireTimeStamp;

                if (daa.getStatus().getLastAcquireTime() == 0) {
                    // in case the daa doesnt have saved acquire time we try to get it from the monitor status
                    // it may be the case for the first acquire
                    lastAcquireTimeStamp = mStatus.getLastAcquiringDataTime();
                } else {
                    lastAcquireTimeStamp = daa.getStatus().getLastAcquireTime();
                }

                // A forced run still needs more than 60 s since the last acquire; if it is too
                // early, it falls back to the normal check. That check needs shouldSkipSendOn3G to
                // be false and the interval to have elapsed. Example: last = 1,000,000 ms and
                // interval = 3,600,000 ms makes the Daa due from 4,600,000 ms, while a forced run
                // is allowed from 1,060,001 ms.
                boolean acquireDaa = false;

                long minTimeFromLaLastAcquire = 60 * 1000;
                if (ignoreTimeIntervals && (lastAcquireTimeStamp + minTimeFromLaLastAcquire) < System.currentTimeMillis()) {
                    acquireDaa = true;
                } else if ((!daa.shouldSkipSendOn3G()) && (lastAcquireTimeStamp + daa.getMonitorInterval() <= System.currentTimeMillis())) {
                    acquireDaa = true;
                }

                if (acquireDaa) {

                    // The ACQUIRE activity is recorded at most once per run, however many Daas are
                    // due. It is also recorded before the tracker is handed to any Daa, so they
                    // never receive a null tracker.
                    if (!activityLogged) {
                        updateQuataZaActivity(new QuataZaActivity(QuataZaActivity.ActivityType.ACQUIRE, System.currentTimeMillis()));
                        activityLogged = true;
                    }

                    LogbackLogger.getRootLogger().info("Start Acquire for daa : " + daa.getName());
                    // Credentials, account id and tracker are set on each acquire because
                    // initDaaList may just have created the Daa without them.
                    daa.setCredentials(getOspCredentials());
                    daa.setAccountID(getAccountID());
                    daa.setActivitiesTracker(mActivitiesTracker);
                    LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - start");
                    boolean acquireThrew = false;
                    try {
                        daa.acquireData();
                    } catch (Exception ex) {
                        someDaaFailed = true;
                        acquireThrew = true;
                        LogbackLogger.getRootLogger().error("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - error :" + ex);
                    }

                    LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - done");

                    IDaa.IStatus daaStatus = daa.getStatus();
                    // The last acquire time moves forward only on success. A failed Daa keeps its
                    // old timestamp, so it is due again on the next run.
                    if (acquireThrew || daaStatus.hadErrorsAcquiringData()) {
                        someDaaFailed = true;
                    } else {
                        daaStatus.setLastAcquireTimeToNow();
                        someDaaSucceeded = true;
                    }

                    // One Daa that reports an expired session marks the whole run as expired;
                    // later Daas cannot clear it.
                    monitorSessionExpired = daaStatus.isSessionExpired() ? true : monitorSessionExpired;

                    atLeastOneDaaWasActivated = true;
                }else {
                    LogbackLogger.getRootLogger().info(daa.getName() + " : Acquire for daa : no need to acquire data (interval)");
                }
            }

            // If no Daa was due, the status is not changed, committed or serialized.
            if(atLeastOneDaaWasActivated) {
                LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - status :  someDaaFailed: " + someDaaFailed + " someDaaSucceeded: " + someDaaSucceeded);

                // Mixed results count as a success for the timestamp and the failure counter. Only
                // a run in which every due Daa failed increments the failure count, and that case
                // leaves the last acquire time unchanged.
                if (someDaaFailed && someDaaSucceeded) {
                    LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - evaluating daa statuses");
                    mStatus.setAcquireDataStatus(IOspMonitorStatus.AcquireDataStatus.PARTIAL_SUCCESS);
                    mStatus.setmLastAcquireDataTimeToNow();
                    mStatus.resetFailedAcquireDataCount();

                } else if (someDaaFailed) {
                    mStatus.setAcquireDataStatus(IOspMonitorStatus.AcquireDataStatus.FAIL);
                    mStatus.incrementFailedAcquireDataCount();

                } else {
                    mStatus.setAcquireDataStatus(IOspMonitorStatus.AcquireDataStatus.NO_ERROR);
                    mStatus.setmLastAcquireDataTimeToNow();
                    mStatus.resetFailedAcquireDataCount();
                }

                // A silent login is considered only when some Daa reported expiry and none
                // succeeded. Any success in the run resets the silent-login counter instead.
                if (monitorSessionExpired && !someDaaSucceeded) {
                    // This evaluates as (avoidAutoLoginForTwoFa() && isTwoFaDetected()) ||
                    // isNoPasswordLoginDetected(). When it holds, the method marks the session
                    // expired, persists, commits and returns without trying a login.
                    if (avoidAutoLoginForTwoFa() && isTwoFaDetected() || isNoPasswordLoginDetected()) {
                        sessionExpired();
                        serializeMonitor();
                        mStatus.commitStatusUpdates();
                        return;
                    } else if (mStatus.getSilentLoginCount() >= 3) {
                        sessionExpired();
                        serializeMonitor();
                        mStatus.commitStatusUpdates();
                        return;
                    }

                    // Blocks this worker thread until the main-thread login resolves; execute must
                    // therefore not run on the main thread.
                    SilentLoginResult silentLoginResult = silentLoginSync();
                    LogbackLogger.getRootLogger().info(getName() + " monitor silent login result : " + silentLoginResult.name());

                    // Clears the two-factor flag for every result other than FAILURE_2FA,
                    // including STOPPED_ON_VISIBLE_UI and NOT_STARTED.
                    setTwoFaDetected(silentLoginResult == SilentLoginResult.FAILURE_2FA ? true : false);

                    if (silentLoginResult == SilentLoginResult.SUCCESS) {
                        mStatus.incrementSilentLoginCount();
                        onSilentLoginDone();
                    } else if (silentLoginResult == SilentLoginResult.FAILURE_2FA) {
                        setTwoFaDetected(true);
                        sessionExpired();
                    } else if (silentLoginResult == SilentLoginResult.FAILURE_NO_PASSWORD_LOGIN) {
                        setNoPasswordLoginDetected(true);
                        sessionExpired();
                    } else if (silentLoginResult == SilentLoginResult.STOPPED_ON_VISIBLE_UI || silentLoginResult == SilentLoginResult.NOT_STARTED) {
                        // do not do anything
                    } else { // failure general.
                        // A general failure counts toward the limit of three, while a stop on
                        // visible UI or a login that never started does not.
                        mStatus.incrementSilentLoginCount();
                    }
                } else {
                    mStatus.resetSilentLoginCount();
                }
                // Changes are committed to listeners first and the monitor is serialized after, so
                // the saved form includes this run's counters.
                mStatus.commitStatusUpdates();
                serializeMonitor();
            }
        }
    }

    /**
     * A protected hook called at the start of every execute; by default it rebuilds the list for
     * this monitor's name.
     */
    protected void updateDaaConfig() {
        initDaaList(getName());
    }

    /**
     * Builds a fresh container in configuration order. An existing Daa with the same name is
     * reused with updated configuration, which keeps its status and last acquire time; new names
     * get a new Daa on the current connection. Daas missing from the configuration are dropped,
     * and an empty configuration leaves nothing to acquire. The cast requires the old container to
     * hold Daa instances.
     */
    protected void initDaaList(String name) {
        IDaaContainer daaContainer = new DaaList();

        List<AcquireLogicConfig> daaConfig = MonitoringManager.getInstance().getMonitorDaaConfig(name);

        for (AcquireLogicConfig config : daaConfig) {
            Daa daa = (Daa) mDaaContainer.getDaa(config.getName());
            if (daa == null) { // we need to createMonitors new since its not already exists
                daaContainer.add(new Daa(config, mIOspConnection));
            } else { // we need to update configuration
                daa.updateAcquireLogicConfiguration(config);
                daaContainer.add(daa);
            }
        }
        mDaaContainer = daaContainer;
    }

    public boolean isTwoFaDetected() {
        return mTwoFaDetected;
    }

    public void setTwoFaDetected(boolean twoFaDetected) {
        mTwoFaDetected = twoFaDetected;
    }

    public void setNoPasswordLoginDetected(boolean isNoPasswordLoginDetected) {
        mNoPasswordLoginDetected = isNoPasswordLoginDetected;
    }

    public boolean isNoPasswordLoginDetected() {
        return mNoPasswordLoginDetected;
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        mIsPrimary = isPrimary;
    }

    /**
     * Starts the device-data request on its own thread, then copies the two detection flags only
     * when the result carries non-null values, so absent values keep earlier detections.
     * extraParams must be a LoginResult, or the cast throws. The connection receives the same
     * params last.
     */
    @Override
    public void setDataAfterActivation(ExtraParams extraParams) {
        sendDeviceDataOnLoginDone();

        LoginResult result = (LoginResult) extraParams;

        if (result.getTwoFa() != null) {
            setTwoFaDetected(result.getTwoFa());
        }

        if (result.getNoPasswordDetected() != null) {
            setNoPasswordLoginDetected(result.getNoPasswordDetected());
        }

        mIOspConnection.setDataAfterActivation(extraParams);

    }

    /**
     * Account ids go only to the Daas currently in the container; execute sets them again on every
     * acquire anyway. Counters are reset and the monitor is marked logged in and on before one
     * commit publishes the changes.
     */
    @Override
    public void startMonitor(long prevMonitoringEndTimestamp) {
        setOspAccountIdsToDaas();
        mStatus.resetFailedAcquireDataCount();
        mStatus.resetSilentLoginCount();
        mStatus.setLoginStatus(IOspMonitorStatus.LoginStatus.LOGGED_IN);
        mStatus.setOn(true);
        mStatus.commitStatusUpdates();

        updateQuataZaActivity(new QuataZaActivity(QuataZaActivity.ActivityType.LOGIN, System.currentTimeMillis()));

    }

    /**
     * Does not commit; callers such as resetMonitor and execute publish the change themselves.
     */
    @Override
    public void stopMonitor() {
        if (mStatus.getLoginStatus() != OspMonitorStatus.LoginStatus.SESSION_EXPIRED) {
            mStatus.setLoginStatus(IOspMonitorStatus.LoginStatus.NOT_LOGGED_IN);
        }
        mStatus.setOn(false);
    }

    /**
     * The monitor-level reset is committed before the Daa statuses are cleared and the new
     * credentials are set. The cast requires newCredentials to be OspCredentials.
     */
    @Override
    public void resetMonitor(ICredentials newCredentials) {
        stopMonitor();
        mStatus.setAcquireDataStatus(OspMonitorStatus.AcquireDataStatus.NO_ERROR);
        mStatus.resetLastAcquireDataTime();
        mStatus.resetFailedAcquireDataCount();
        mStatus.commitStatusUpdates();
        resetDaasStatus();
        setOspCredentials((OspCredentials) newCredentials);
    }

    /**
     * Clears the status of every Daa in the current container, so their stored acquire times no
     * longer govern the next run.
     */
    private void resetDaasStatus() {

        Iterator<IDaa> daas = mDaaContainer.getIterator();
        while (daas.hasNext()) {
            IDaa daa = daas.next();
            daa.getStatus().resetStatus();
        }
    }

    @Override
    public void registerMonitorStatusListener(IMonitorStatusListener monitorStatusListener) {
        // Listeners must implement IOspMonitorStatusListener; any other IMonitorStatusListener
        // makes the cast throw ClassCastException.
        mStatus.registerOspMonitorStatusListener((IOspMonitorStatusListener) monitorStatusListener);
    }

    @Override
    public void unregisterMonitorStatusListener(IMonitorStatusListener monitorStatusListener) {
        mStatus.unregisterOspMonitorStatusListener((IOspMonitorStatusListener) monitorStatusListener);
    }

    @Override
    public void clearMonitorStatusListeners() {
        mStatus.clearOspMonitorStatusListeners();
    }

    public synchronized void setStartTimeMilli(long startTimeMilli) {
        //when start time changes we want to change status timestamps accordingly
        mStatus.setStartTimeMilli(startTimeMilli);
        // Committing at once lets listeners see the adjusted timestamps without waiting for the
        // next acquire.
        mStatus.commitStatusUpdates();
    }

    @Override
    public IOspConnection getIOspConnection() {
        return mIOspConnection;
    }


    public static final String TWO_FA_DETECTED_PREFIX = "two_fa_detected:";

    /**
     * An empty hook that execute calls after a successful silent login, once the silent-login
     * count has been incremented.
     */
    public void onSilentLoginDone() {
    }

    /**
     * The flag set here feeds the two-factor check in execute that decides whether a silent login
     * is tried.
     */
    public void onTwoFaUsageDetermined(boolean twoFa) {
        setTwoFaDetected(twoFa);
    }

    private void setOspAccountIdsToDaas() {
        //set OSP account id to the relevant DAAs at the beginning of the monitor startMonitor
        Iterator<IDaa> daas = mDaaContainer.getIterator();
        while (daas.hasNext()) {
            IDaa daa = daas.next();
            daa.setAccountID(mOspAccountId);
        }
    }

    @Override
    public ArrayList<String> getDaasNames() {
        return mDaaContainer.getDaasNames();
    }

    /**
     * Keeps the request off the calling thread, which for the WebView callbacks is the main
     * thread. The thread is not joined, so callers do not wait for it.
     */
    private void sendDeviceDataOnLoginDone() {
        // Create a new thread for the network operations
        new Thread() {
            @Override
            public void run() {
                new DeviceDataRequest().call();
            }
        }.start();
    }

    /**
     * The tracker is created on first use, so after the first activity mActivitiesTracker is never
     * null.
     */
    public void updateQuataZaActivity(QuataZaActivity activity) {
        if (mActivitiesTracker == null) {
            mActivitiesTracker = new QuataZaActivitiesTracker();
        }
        mActivitiesTracker.setActivity(activity);
    }

    /**
     * Sends the same device-data request as a WebView login does, for logins that finish through
     * the connection instead.
     */
    public void onOspConnectionProtectOspLoginDone() {
        sendDeviceDataOnLoginDone();
    }

}
