/*
 * Drives a login page shown in a WebView, with a progress bar in front while pages load. The
 * constructor builds a page client and a JavaScript bridge, and both hold this controller and call
 * back into it. Cookie headers that the bridge receives are parsed by addCookies and appended to
 * one shared list. The page client hides the WebView while a page loads and shows it again when
 * loading finishes or fails. After every finished page it loads the configured login URL.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.loginpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.CookieUtils;
import com.quataza.websecurity.logdogmonitoring.logicmanager.thirdparty.ThirdPartyAppsConfig;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import java.util.ArrayList;

import okhttp3.Cookie;

public class WebLoginControllerImpl implements WebLoginController{
    private WebViewClient webViewClient;
    private Object jsBridge;
    /**
     * Only ever grows. Each addCookies call appends the parsed cookies and does not check for
     * duplicates.
     */
    private ArrayList<Cookie> cookies;
    private CookieUtils cookieExtractor;
    private Context context;
    private ThirdPartyAppsConfig config;
    private ICredentials credentials;
    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor, so the
     * constructor must run on a thread that has a looper, such as the main thread.
     */
    private Handler handler;
    private WebView webView;
    private ProgressBar progressBar;

    public WebLoginControllerImpl(final Context context, final ThirdPartyAppsConfig config, WebView webview, ProgressBar progressBar) {
        this.context = context;
        this.webViewClient = new LoginPageClient(this);
        this.jsBridge = new LoginJsBridge(this);
        this.cookies = new ArrayList<>();
        this.cookieExtractor = new CookieUtils();
        this.config = config;
        this.handler = new Handler();
        this.webView = webview;
        this.progressBar = progressBar;
    }

    @Override
    public void setCredentials(ICredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public ThirdPartyAppsConfig getConfig() {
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

    private class LoginJsBridge {
        private WebLoginController controller;

        public LoginJsBridge(WebLoginController controller) {
            this.controller = controller;
        }

        @JavascriptInterface
        public void readyToShowWebview() {

        }


        @JavascriptInterface
        public void extractCookies(String url, String cookieHeader) {
            // Passes the raw header unchanged. Parsing happens in the controller's addCookies.
            controller.addCookies(url, cookieHeader);
        }

        @JavascriptInterface
        public synchronized void finishedWithSuccess() {

        }

        @JavascriptInterface
        public synchronized void finishedWithError() {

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

    /**
     * Page lifecycle callbacks. They toggle the WebView and the outer progress bar, so both views
     * are used from these callbacks on the UI thread.
     */
    private class LoginPageClient extends WebViewClient {
        private WebLoginController controller;

        public LoginPageClient(WebLoginController controller) {
            this.controller = controller;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.log("onPageStarted: " + url);
            // Keeps a half-loaded page out of sight. The spinner covers the gap until
            // onPageFinished or onReceivedError shows the page again.
            view.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogHelper.log("onPageFinished: " + url);
            // Loads the configured login URL whichever url has just finished, then shows the view.
            loadInitialPage(view, url);
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the numeric error code is logged, not the description or failing URL. The view
            // is then shown and the spinner removed, so the page does not stay hidden.
            LogbackLogger.getRootLogger().error("Login : web view received error - " + errorCode);
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        private void loadInitialPage(WebView view, String url) {
            // Reads the URL through the controller's config each time, so it uses the config this
            // controller was built with.
            view.loadUrl(controller.getConfig().getLoginUrl());
        }
    }

    @Override
    public void addCookies(String url, String cookieHeader) {
        // CookieUtils turns the url and header into okhttp Cookie objects, and all of them are
        // appended. Bridge calls reach this method from WebView's background thread.
        this.cookies.addAll(cookieExtractor.buildCookies(url, cookieHeader));
    }
}
