/*
 * Runs a login in a WebView without showing it to the user. Page script calls a bridge that reads
 * the stored credentials, sets the two-factor and missing-password flags, counts submit attempts
 * and hands over cookie headers, all kept in this session's fields. The page client starts a
 * 90-second timer when each page starts and loads the configured login URL after each page
 * finishes. Success, error and the timer each check the listener, report to it and then set it to
 * null, so a later report finds it null and is dropped. setListener must be called before the run,
 * or no outcome is delivered.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.CookieUtils;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import java.util.ArrayList;

import okhttp3.Cookie;

public class SilentLoginSession implements SilentLoginController{
    private WebViewClient webViewClient;
    private Object jsBridge;
    private ArrayList<Cookie> cookies;
    /**
     * Set by twoFa and never reset during the session. Its value is passed to both the success and
     * the error outcomes.
     */
    private boolean twoFaDetected;
    private boolean noPasswordDetected;
    private CookieUtils cookieExtractor;
    private SilentLoginConfig config;
    private SilentLoginListener listener;
    private ICredentials credentials;
    // detect how many times the Silent login submits the password.
    private int submitButtonCount;
    private String username;
    /**
     * The timer for the most recent page start. startTimeout replaces it, and the bridge's finish
     * methods cancel it once they deliver a result.
     */
    private CountDownTimer timer;

    /**
     * The listener, timer and username are not set here and start as null.
     */
    public SilentLoginSession(SilentLoginConfig config) {
        this.webViewClient = new SilentLoginPageClient(this);
        this.jsBridge = new SilentLoginJsBridge(this);
        this.twoFaDetected = false;
        this.noPasswordDetected = false;
        this.cookies = new ArrayList<>();
        this.cookieExtractor = new CookieUtils();
        this.config = config;
        this.credentials = null;
        this.submitButtonCount = 0;
    }

    @Override
    public SilentLoginConfig getConfig() {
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
    public void setCredentials(ICredentials credentials) {
        this.credentials = credentials;
    }


    private class SilentLoginJsBridge {
        private SilentLoginController controller;

        public SilentLoginJsBridge(SilentLoginController controller) {
            this.controller = controller;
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
        public void extractCookies(String url, String cookieHeader) {
            controller.addCookies(url, cookieHeader);
        }

        @JavascriptInterface
        public boolean isCookieExists(String cookieName, String url) {
            String cookies = CookieManager.getInstance().getCookie(url);
            // Logs only whether cookies exist, never their values.
            LogHelper.log("Cookie: " + (TextUtils.isEmpty(cookies) ? "none" : "present"));
            if (TextUtils.isEmpty(cookies)) {
                return false;
            }

            String[] pairNameValue = cookies.split(";");
            for (int i = 0; i < pairNameValue.length; i++) {
                String[] nameValue = pairNameValue[i].split("=");
                if (nameValue.length > 1){
                    if (TextUtils.equals(nameValue[0].trim(), cookieName) && !TextUtils.isEmpty(nameValue[1].trim())) {
                        return true;
                    }
                }
            }

            return false;
        }

        @JavascriptInterface
        public String getMonitorCredentials() {
            // Returns "{}" when no credentials are set, so the script always gets valid JSON to
            // parse.
            return credentials == null ? "{}" : credentials.toJsonObject().toString();
        }

        @JavascriptInterface
        public void submitButtonCounter() {
            submitButtonCount++;
        }

        @JavascriptInterface
        public int getSubmitButtonCounter() {
            return submitButtonCount;
        }

        @JavascriptInterface
        public synchronized void finishedWithSuccess() {
            if (listener != null) {
                ExtraParams result;
                result = new LoginResult(twoFaDetected, cookies, null, username);

                listener.onWebViewSilentLoginDone(result);
                // Setting the listener to null makes the report one-shot. Later finish calls and
                // the timer find null and do nothing.
                listener = null;
                if (timer != null) {
                    // Cancelling the timer keeps it from also reporting an error after this
                    // success.
                    timer.cancel();
                }
            }
        }

        @JavascriptInterface
        public synchronized void finishedWithError() {
            if (listener != null) {
                listener.onWebViewSilentLoginDoneWithError(twoFaDetected, noPasswordDetected);
                listener = null;
                if (timer != null) {
                    timer.cancel();
                }
            }
        }

        @JavascriptInterface
        public void logInfo(String info) {
            LogbackLogger.getRootLogger().info(info);
        }

        @JavascriptInterface
        public void logError(String error) {LogbackLogger.getRootLogger().error(error);
        }

        @JavascriptInterface
        public void logDebug(String debug) {
            LogbackLogger.getRootLogger().debug(debug);
        }
    }

    private class SilentLoginPageClient extends WebViewClient {
        private SilentLoginController controller;

        public SilentLoginPageClient(SilentLoginController controller) {
            this.controller = controller;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.log("silent login - onPageStarted: " + url);
            // Called for every page start, including redirects, so the timeout window restarts on
            // each navigation.
            startTimeout();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogHelper.log("silent login - onPageFinished: " + url);
            // Loads the configured login URL after every finished page, whatever url has just
            // finished.
            loadLoginUrl(view, url);
        }

        // reports an error if the silent login has not finished within 90 seconds
        private void startTimeout() {
            // Cancelling the old timer means only one timer runs and the deadline counts from the
            // latest page start. If pages start at 0 s and 60 s, the error fires at 150 s unless a
            // finish call comes first.
            if (timer != null) {
                timer.cancel();
            }

            // 90000 ms total with a tick every 30000 ms. onTick does nothing, so only onFinish
            // matters.
            timer = new CountDownTimer(90000, 30000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    LogbackLogger.getRootLogger().info("Silent login timer finish");
                    // Uses the same null check as the bridge, so the timeout is dropped if a
                    // result was already delivered.
                    if (listener != null) {
                        listener.onWebViewSilentLoginDoneWithError(twoFaDetected, noPasswordDetected);
                        listener = null;
                    }
                }
            };
            timer.start();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs the error. The session keeps running, and the timer or script still
            // decides the outcome.
            LogbackLogger.getRootLogger().error("Login : web view received error - " + errorCode);
        }

        private void loadLoginUrl(WebView view, String url) {
            view.loadUrl(controller.getConfig().getLoginUrl());
        }
    }

    @Override
    public void addCookies(String url, String cookieHeader) {
        // Parses the header with CookieUtils and appends the result. finishedWithSuccess passes
        // this list to LoginResult.
        this.cookies.addAll(cookieExtractor.buildCookies(url, cookieHeader));
    }

    @Override
    public void setListener(SilentLoginListener listener) {
        // Must be set before the run. Once an outcome is delivered, the field is set back to null.
        this.listener = listener;
    }
}
