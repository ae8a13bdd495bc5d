package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.KeystoreCipher;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.SlackCredentials;

import java.util.ArrayList;

import okhttp3.Cookie;

public class WebLoginController implements WebLoginHandler {

    private Context context;

    private WebViewClient webViewClient;

    private Object jsBridge;

    private boolean twoFaDetected;

    private boolean noPasswordDetected;

    private LoginCallback callback;

    private ArrayList<Cookie> cookies;

    private CookieUtils cookieHelper;

    private ICredentials credentials;

    private LoginConfig config;

    private Handler handler;

    private ICredentials monitorCredentials;

    private int filledPasswordCount;

    private WebView webView;

    private ProgressBar progressBar;

    private String oauthCode;

    public WebLoginController(Context context, LoginConfig config,
                              WebView webView, ProgressBar progressBar) {
        this.context = context;
        webViewClient = new LoginWebViewClient(this);
        jsBridge = new JsBridge(this);
        twoFaDetected = false;
        noPasswordDetected = false;
        this.cookies = new ArrayList<Cookie>();
        this.cookieHelper = new CookieUtils();
        this.config = config;
        handler = new Handler();
        monitorCredentials = null;
        filledPasswordCount = 0;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    @Override
    public LoginConfig getConfig() {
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
        return JS_INTERFACE_NAME;
    }

    @Override
    public void setMonitorCredentials(ICredentials credentials) {
        this.monitorCredentials = credentials;
    }

    @Override
    public void addCookies(String url, String customBaseUrl) {
        cookies.addAll(cookieHelper.buildCookies(url, customBaseUrl));
    }

    @Override
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    private class LoginWebViewClient extends WebViewClient {

        private WebLoginHandler handler;

        public LoginWebViewClient(WebLoginHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.log("onPageStarted: " + url);
            view.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogHelper.log("onPageFinished: " + url);
            loadLoginPage(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogbackLogger.getRootLogger().error("Login : web view received error - " + errorCode);
            view.setVisibility(View.VISIBLE);
        }

        private void loadLoginPage(WebView view, String url) {
            view.loadUrl(handler.getConfig().getJavascriptConfig());
        }
    }

    @SuppressWarnings("unused")
    private class JsBridge {
        private WebLoginHandler controller;

        public JsBridge(WebLoginHandler controller) {
            this.controller = controller;
        }

        @JavascriptInterface
        public void processCredentials(String userName, String password) {
            KeystoreCipher credentialsCrypto = MonitoringManager.getInstance().getCredentialsCrypto();
            if (credentials == null) {
                credentials = new OspCredentials(credentialsCrypto);
            }

            if (!TextUtils.isEmpty(userName)) {
                LogbackLogger.getRootLogger().info("Login : found user name");
                ((OspCredentials) credentials).setUserName(userName);
            }
            if (!TextUtils.isEmpty(password)) {
                LogbackLogger.getRootLogger().info("Login : found password");
                ((OspCredentials) credentials).setPassword(password);
            }
        }

        @JavascriptInterface
        public void processSlackCredentials(String userName, String password, String teamName) {
            KeystoreCipher credentialsCrypto = MonitoringManager.getInstance().getCredentialsCrypto();
            if (credentials == null) {
                credentials = new SlackCredentials(credentialsCrypto);
            }

            if (!TextUtils.isEmpty(userName)) {
                LogbackLogger.getRootLogger().info("Login : found user name");
                ((SlackCredentials) credentials).setUserName(userName);
            }
            if (!TextUtils.isEmpty(password)) {
                LogbackLogger.getRootLogger().info("Login : found password");
                ((SlackCredentials) credentials).setPassword(password);
            }
            if (!TextUtils.isEmpty(teamName)) {
                LogbackLogger.getRootLogger().info("Login : found teamName");
                ((SlackCredentials) credentials).setTeamName(teamName);
            }
        }

        @JavascriptInterface
        public void reportOAuthCallbackUrl(String url) {
            Uri uri = Uri.parse(url);
            oauthCode = uri.getQueryParameter("code");
        }

        @JavascriptInterface
        public void readyToShowWebview() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void twoFa() {
            twoFaDetected = true;
        }

        @JavascriptInterface
        public void setNoPasswordDetected() {
            noPasswordDetected = true;
        }

        @JavascriptInterface
        public boolean getNoPasswordDetected() {
            return noPasswordDetected;
        }

        @JavascriptInterface
        public void extractCookies(String url, String customBaseUrl) {
            controller.addCookies(url, customBaseUrl);
        }

        @JavascriptInterface
        public boolean isCookieExists(String cookieName, String url) {
            CookieManager manager = CookieManager.getInstance();
            String cookie = manager.getCookie(url);
            LogHelper.log("Cookie: " + (TextUtils.isEmpty(cookie) ? "none" : "present"));

            if (!TextUtils.isEmpty(cookie)) {
                String[] parts = cookie.split(";");
                for (int i = 0; i < parts.length; i++) {
                    String[] cookieParts = parts[i].split("=");
                    if (cookieParts.length > 1) {
                        if ((TextUtils.equals(cookieParts[0].trim(), cookieName)
                                && !TextUtils.isEmpty(cookieParts[1].trim()))) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        @JavascriptInterface
        public String getPendingCredentials() {
            return credentials == null ? "{}" : credentials.toJsonObject().toString();
        }

        @JavascriptInterface
        public String getMonitorCredentials() {
            return monitorCredentials == null ? "{}" : monitorCredentials.toJsonObject().toString();
        }

        @JavascriptInterface
        public void setFilledPassword() {
            filledPasswordCount++;
        }

        @JavascriptInterface
        public int getCountFilledPassword() {
            return filledPasswordCount;
        }

        @JavascriptInterface
        public synchronized void finishedWithSuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        LoginResult result = new LoginResult(twoFaDetected, cookies, null, oauthCode, getNoPasswordDetected());
                        callback.onLoginSuccess(credentials, result);
                        callback = null;
                    }
                }
            });
        }

        @JavascriptInterface
        public synchronized void finishedWithError() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoginError(null);
                        callback = null;
                    }
                }
            });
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
