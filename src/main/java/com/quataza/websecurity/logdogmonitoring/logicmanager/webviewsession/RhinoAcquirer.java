package com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession;

import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitoring.logicmanager.LDDelegate;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.BasicDaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspConnection;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.IOspCookieManager;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.httpclients.IDaaHttpClientHandler;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.httpclients.OkHttpClientForDaa;

import java.util.concurrent.CountDownLatch;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

public class RhinoAcquirer {

    private WebViewConfig config;

    private String accountId = "";
    private BasicDaaStatus status;
    private ICredentials credentials;
    private IOspCookieManager cookieManager;
    private IDaaHttpClientHandler httpClient;

    public RhinoAcquirer(WebViewConfig config, IOspConnection ospConnection) {
        this.cookieManager = (IOspCookieManager) ospConnection;
        status = new BasicDaaStatus();
        this.config = config;

        httpClient = new OkHttpClientForDaa(cookieManager.getCookieStore(), config.getUserAgent());
    }

    public String getServiceName() {
        return config.getServiceName();
    }

    public String getName() {
        return this.config.getName();
    }

    public IDaa.IStatus getStatus() {
        return status;
    }

    // Runs the script on a worker thread and waits until it reports completion.
    public void acquireDataBlocking() {

        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {

                acquire(new CallbackTask.Callback<Object>() {
                    @Override
                    public void run(Object o, Exception error) {

                        latch.countDown();
                    }
                });
            }
        }).start();

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setCredentials(ICredentials credentials) {
        this.credentials = credentials;
    }

    private void acquire(final CallbackTask.Callback<Object> callback) {

        evaluateScript(callback);
    }

    private void evaluateScript(CallbackTask.Callback<Object> callback) {

        try {
            Context rhino = Context.enter();
            rhino.setOptimizationLevel(-1);
            ScriptableObject scope = rhino.initStandardObjects();
            LDDelegate coreLDDelegate = new LDDelegate(scope,
                    accountId,
                    getServiceName(),
                    getName(),
                    status,
                    cookieManager,
                    credentials.toJsonObject(),
                    httpClient,
                    null,
                    callback);

            Object wrappedCoreLDDelegate = Context.javaToJS(coreLDDelegate, scope);
            Object wrappedCallback = Context.javaToJS(callback, scope);
            ScriptableObject.putProperty(scope, "LDDelegate", wrappedCoreLDDelegate);
            rhino.evaluateString(scope, config.getJavascriptConfig(), "ScriptAPI", 1, null);
        } catch (RhinoException e) {
            LogbackLogger.getRootLogger().error(config.getServiceName() + " : " + e.getMessage());
            status.setHadErrorsAcquiringData(true);
            callback.run(null, new Exception());
        } catch (RuntimeException e) {
            LogbackLogger.getRootLogger().error(config.getServiceName() + " : " + e.getMessage());
            status.setHadErrorsAcquiringData(true);
            callback.run(null, e);
        } finally {
            Context.exit();
        }
    }
}
