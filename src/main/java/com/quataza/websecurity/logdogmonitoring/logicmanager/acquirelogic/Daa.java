package com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.DestroyController;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.logicmanager.LDDelegate;
import com.quataza.websecurity.logdogmonitoring.logicmanager.ServerDataSender;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendActivityData;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.BasicDaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaAsyncToSync;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaAsync;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspConnection;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.DaaSendDataHelper;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.IOspCookieManager;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.okhttpcookiesjar.IOKHttpCookieJar;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.httpclients.IDaaHttpClientHandler;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.httpclients.OkHttpClientForDaa;

import java.util.ArrayList;

import okhttp3.Cookie;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

public class Daa implements IDaa, IDaaAsync {

    private AcquireLogicConfig acquireConfigurationData;
    private String accountId = "";
    private BasicDaaStatus status;
    private ICredentials credentials;
    private IOspCookieManager iOspCookieManager;
    private IDaaHttpClientHandler httpClient;


    private QuataZaActivitiesTracker activitiesTracker;

    public Daa(AcquireLogicConfig acquireConfigurationData, IOspConnection ospConnection) {
        this.iOspCookieManager = (IOspCookieManager) ospConnection;

        status = new BasicDaaStatus();
        this.acquireConfigurationData = acquireConfigurationData;

        IOKHttpCookieJar okHttpCookieJar = ospConnection == null ? null : iOspCookieManager.getCookieStore();
        httpClient = new OkHttpClientForDaa(okHttpCookieJar,acquireConfigurationData.getUserAgent());
    }

    public Daa(AcquireLogicConfig acquireConfigurationData) {
        this(acquireConfigurationData, null);
    }


    public String getMonitorName() {
        return acquireConfigurationData.getMonitorName();
    }

    @Override
    public String getName() {
        return acquireConfigurationData.getName();
    }

    @Override
    public IDaa.IStatus getStatus() {
        return status;
    }

    @Override
    public void acquireData() {
        DaaAsyncToSync.acquireData(this);
    }

    @Override
    public long getMonitorInterval() {
        return acquireConfigurationData.getMonitorInterval();
    }

    @Override
    public void setAccountID(String accountID) {
        accountId = accountID;
    }

    @Override
    public boolean shouldSkipSendOn3G() {
        return DaaSendDataHelper.shouldSkipSendOn3GHelper(this.acquireConfigurationData.getName() + "_Timestamp" + accountId, get3GSkipIntervalInMinutes());
    }

    private int get3GSkipIntervalInMinutes() {
        return 30;
    }

    @Override
    public void setCredentials(ICredentials credentials) {
        this.credentials = credentials;
    }

    public void updateAcquireLogicConfiguration(AcquireLogicConfig acquireConfigurationData) {
        this.acquireConfigurationData = acquireConfigurationData;
    }

    @Override
    public void acquireData(final CallbackTask.Callback<Object> callback) {

        if (TextUtils.equals(acquireConfigurationData.getConnectType(), "webview")) {
            acquireWithWebView(callback);
        } else {
            acquireWithRhino(callback);
        }
    }

    protected String getAccountId() {
        return accountId;
    }

    protected ServerDataSender serverDataSender() {

        return new ServerDataSender() {
            @Override
            public void send(String data) {
                new SendActivityData(Providers.normalizeProvider(getMonitorName()), getName(), accountId, data, "",
                        true, activitiesTracker.getActivitiesAsJson()).call();

            }
        };
    }


    private void acquireWithWebView(final CallbackTask.Callback<Object> callback) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (DestroyController.getInstance().isEnabled()) {
                    LogbackLogger.getRootLogger().info(getName() + " Acquire not started ui opened");
                    callback.run(null, null);
                    return;
                }

                WebView webView = new WebView(QuataZaCommon.getInstance().getConfig().getContext());
                CookieManager cookieManager = CookieManager.getInstance();

                //remove all cookies
                if (Build.VERSION.SDK_INT < 21) {
                    cookieManager.removeAllCookie();
                } else {
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                }

                final SilentLoginWebViewClient webViewClient = new SilentLoginWebViewClient(acquireConfigurationData, new SilentLoginWebViewClient.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        LogbackLogger.getRootLogger().error(getName() + " Acquire webview timer finish");

                        status.setHadErrorsAcquiringData(true);
                        DestroyController.getInstance().setHandler(null);
                        callback.run(null, null);
                    }
                });

                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        if (DestroyController.HandlerEvent.DESTROY == msg.obj) {
                            LogbackLogger.getRootLogger().info(getName() + " Acquire stopped by ui opened");
                            webViewClient.cancelTimer();
                            callback.run(null, null);
                        }
                    }
                };

                DestroyController.getInstance().setHandler(handler);

                final LDDelegate coreLDDelegate = new LDDelegate(null,
                        accountId,
                        getMonitorName(),
                        getName(),
                        status,
                        iOspCookieManager,
                        credentials != null ? credentials.toJsonObject() : null,
                        httpClient,
                        serverDataSender(),
                        new CallbackTask.Callback<Object>() {
                            @Override
                            public void run(Object aVoid, Exception error) {

                                webViewClient.cancelTimer();
                                DestroyController.getInstance().setHandler(null);

                                ArrayList<Cookie> cookies = iOspCookieManager.getWebViewTempCookies();
                                iOspCookieManager.setCookiesByWebview(cookies);
                                cookies.clear();
                                callback.run(null, null);
                            }
                        });

                iOspCookieManager.setCookiesForWebview(QuataZaCommon.getInstance().getConfig().getContext());
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(coreLDDelegate, "HTMLOUT");

                settings.setUserAgentString(acquireConfigurationData.getUserAgent());
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(acquireConfigurationData.getUrl());
            }
        });
    }

    private void acquireWithRhino(CallbackTask.Callback<Object> callback) {
        LogbackLogger.getRootLogger().info(acquireConfigurationData.getMonitorName() + " : acquiring with rhino");
        try {
            Context rhino = Context.enter();
            rhino.setOptimizationLevel(-1);
            ScriptableObject scope = rhino.initStandardObjects();
            LDDelegate coreLDDelegate = new LDDelegate(scope,
                    accountId,
                    getMonitorName(),
                    getName(),
                    status,
                    iOspCookieManager,
                    credentials != null ? credentials.toJsonObject() : null,
                    httpClient,
                    serverDataSender(),                    
                    callback);
            
            Object wrappedCoreLDDelegate = Context.javaToJS(coreLDDelegate, scope);
            ScriptableObject.putProperty(scope, "finalCallback", Context.javaToJS(callback, scope));
            ScriptableObject.putProperty(scope, "LDDelegate", wrappedCoreLDDelegate);
            rhino.evaluateString(scope, acquireConfigurationData.getJavascriptConfig(), "ScriptAPI", 1, null);
        } catch (RhinoException e) {
            LogbackLogger.getRootLogger().error(acquireConfigurationData.getMonitorName() + " : " + e.getMessage());
            callback.run(null, new Exception());
        } finally {
            Context.exit();
        }
    }

    @Override
    public void setActivitiesTracker(QuataZaActivitiesTracker activitiesTracker) {
        this.activitiesTracker = activitiesTracker;
    }
}
