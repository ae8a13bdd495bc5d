/*
 * Runs a visible login for one service in a WebView. A page client hides the view behind a
 * progress bar while each page loads. A script bridge lets page script read credentials, report
 * cookies, count filled passwords, flag a password change and ask for the view to be shown, and
 * all of these share this session's fields. If the service config has a JavaScript config, it is
 * loaded after each finished page and the view stays hidden until script calls readyToShowWebview.
 * Without one, the page is shown when it finishes and login counts as complete.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.CookieUtils;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import java.util.ArrayList;

import okhttp3.Cookie;

public class WebLoginSessionImpl implements WebLoginSession{
    private WebViewClient webViewClient;
    private Object jsBridge;
    private ArrayList<Cookie> cookies;
    private CookieUtils cookieExtractor;
    private Context context;
    private ServiceConfig config;
    private ICredentials credentials;
    /**
     * Posts onto the looper of the thread that ran the constructor. readyToShowWebview needs it
     * because bridge calls run off the UI thread, and views must be changed on it.
     */
    private Handler handler;
    private boolean passwordChangeDetected;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Raised by setFilledPassword and read by getCountFilledPassword. It lasts across page loads,
     * unlike page script state.
     */
    private int filledPasswordCount;

    public WebLoginSessionImpl(final Context context, final ServiceConfig config, WebView webview, ProgressBar progressBar) {
        this.context = context;
        this.webViewClient = new WebLoginPageClient(this);
        this.jsBridge = new WebLoginJsBridge(this);
        this.cookies = new ArrayList<>();
        this.cookieExtractor = new CookieUtils();
        this.config = config;
        this.handler = new Handler();
        this.filledPasswordCount = 0;
        this.webView = webview;
        this.progressBar = progressBar;
        this.passwordChangeDetected = false;
    }

    @Override
    public ServiceConfig getServiceConfig() {
        return config;
    }

    @Override
    public void setCredentials(ICredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public void addCookies(String url, String cookieHeader) {
        this.cookies.addAll(cookieExtractor.buildCookies(url, cookieHeader));
    }

    @Override
    public boolean isLoginComplete() {
        // With no JavaScript config, login counts as complete at once; for example, "" gives true.
        // Otherwise it becomes true only after script calls updatePasswordChangeDetection.
        if (TextUtils.isEmpty(config.getJavascriptConfig())) {
            return true;
        }
        return passwordChangeDetected;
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
        // The same literal as SilentLoginController.JS_INTERFACE_NAME, written out here because
        // WebLoginSession has no such constant.
        return "HTMLOUT";
    }

    @Override
    public ExtraParams getLoginResult() {
        // Builds a new LoginResult from the collected cookie list on each call, with only the
        // cookies gathered so far.
        return new LoginResult(cookies);
    }

    @Override
    public boolean isUseCleanSession() {
        return config.isUseCleanSession();
    }

    private class WebLoginJsBridge {
        private WebLoginSession session;

        public WebLoginJsBridge(WebLoginSession session) {
            this.session = session;
        }

        @JavascriptInterface
        public void readyToShowWebview() {
            // Moves the view changes onto the handler's thread, because this method runs on
            // WebView's background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void extractCookies(String url, String cookieHeader) {
            session.addCookies(url, cookieHeader);
        }

        @JavascriptInterface
        public String getMonitorCredentials() {
            return credentials == null ? "{}" : credentials.toJsonObject().toString();
        }

        @JavascriptInterface
        public void updatePasswordChangeDetection() {
            // A one-way flag. Nothing here resets it, and once set, isLoginComplete returns true.
            passwordChangeDetected = true;
        }

        @JavascriptInterface
        public boolean isChangePasswordDetected() {
            return passwordChangeDetected;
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

    private class WebLoginPageClient extends WebViewClient {
        private WebLoginSession session;

        public WebLoginPageClient(WebLoginSession s) {
            this.session = s;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returns the default decision, so WebView loads every navigation itself.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.log("onPageStarted: " + url);
            // Hides each page while it loads. Whether it is shown again depends on the JavaScript
            // config, as handled in onPageFinished.
            view.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogHelper.log("onPageFinished: " + url);
            // The JavaScript config is loaded before the visibility check, so the script can start
            // on the finished page.
            loadInitialPage(view, url);
            // Shows the page here only when there is no JavaScript config. Otherwise the view
            // stays hidden until script calls readyToShowWebview.
            if (TextUtils.isEmpty(session.getServiceConfig().getJavascriptConfig())) {
                view.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogbackLogger.getRootLogger().error("Login : web view received error - " + errorCode);
            // Makes the view visible even where a JavaScript config would keep it hidden. The
            // progress bar is not changed here.
            view.setVisibility(View.VISIBLE);
        }

        private void loadInitialPage(WebView view, String url) {
            if (!TextUtils.isEmpty(session.getServiceConfig().getJavascriptConfig())) {
                // The config string is passed to loadUrl as it is, so it runs as script in the
                // current page only when it is a javascript: URL.
                view.loadUrl(session.getServiceConfig().getJavascriptConfig());
            }
        }
    }
}
