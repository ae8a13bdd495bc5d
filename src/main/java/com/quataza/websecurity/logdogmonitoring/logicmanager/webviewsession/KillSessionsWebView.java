package com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.CookieUtils;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import java.util.ArrayList;

import okhttp3.Cookie;

public class KillSessionsWebView implements WebViewHost {
    private WebViewClient webViewClient;
    private WebViewConfig config;
    private ICredentials credentials;
    private CountDownTimer timer;
    private Object jsBridge;
    private ArrayList<Cookie> cookies;
    private CookieUtils cookieParser;
    private KillSessionsCallback listener;

    public KillSessionsWebView(WebViewConfig config) {
        this.webViewClient = new KillSessionsWebViewClient(this);
        this.jsBridge = new JsBridge(this);
        this.cookies = new ArrayList<>();
        this.cookieParser = new CookieUtils();
        this.config = config;
        this.credentials = null;
    }

    @Override
    public WebViewConfig getConfig() {
        return config;
    }

    @Override
    public String getUrlFormat() {
        return config.getUrlFormat();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public String getUserAgent() {
        return config.getUserAgent();
    }

    @Override
    public Object getJsBridge() {
        return jsBridge;
    }

    @Override
    public String getJsInterfaceName() {
        return "HTMLOUT";
    }

    @Override
    public void setCredentials(ICredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public void addCookies(String url, String cookies) {
        this.cookies.addAll(cookieParser.buildCookies(url, cookies));
    }

    @Override
    public void setKillSessionsListener(KillSessionsCallback listener) {
        this.listener = listener;
    }

    private class KillSessionsWebViewClient extends WebViewClient {

        private WebViewHost host;

        public KillSessionsWebViewClient(WebViewHost host) {
            this.host = host;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.log("Kill sessions - onPageStarted: " + url);
            startTimeout();
        }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.log("Kill sessions - onPageFinished: " + url);
        loadKillSessionsPage(view, url);
    }

    private void startTimeout() {
        if (timer != null) {
            timer.cancel();
        }
        long millisInFuture = 30 * 1000L;
        long countDownInterval = millisInFuture;
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                LogbackLogger.getRootLogger().info("Kill sessions timer finish");
                if (listener != null) {
                    listener.onWebViewKillSessionsDoneWithError(new LoginResult(cookies));
                    listener = null;
                }
            }
        };
        timer.start();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogbackLogger.getRootLogger().error("Kill sessions : web view received error - " + errorCode);
    }

    private void loadKillSessionsPage(WebView view, String url) {
        WebViewConfig config = host.getConfig();
        String jsConfig = config.getJavascriptConfig();
        view.loadUrl(jsConfig);
    }
}

private class JsBridge {
    private WebViewHost host;

    public JsBridge(WebViewHost host) {
        this.host = host;
    }

    @JavascriptInterface
    public void extractCookies(String url, String cookies) {

        host.addCookies(url, cookies);
    }

    @JavascriptInterface
    public String getMonitorCredentials() {

        return (credentials == null ? "{}" : credentials.toJsonObject().toString());
    }

    @JavascriptInterface
    public synchronized void finishedWithSuccess() {
        if (listener != null) {
            LoginResult result = new LoginResult(cookies);
            listener.onWebViewKillSessionsDone(result);
            listener = null;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @JavascriptInterface
    public synchronized void finishedWithError() {
        if (listener != null) {
            listener.onWebViewKillSessionsDoneWithError(new LoginResult(cookies));
            listener = null;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @JavascriptInterface
    public void logInfo(String message) {
        LogbackLogger.getRootLogger().info(message);
    }

    @JavascriptInterface
    public void logError(String message) {
        LogbackLogger.getRootLogger().error(message);
    }

    @JavascriptInterface
    public void logDebug(String message) {
        LogbackLogger.getRootLogger().debug(message);
    }
}
}
