package com.quataza.websecurity.logdogmonitoring.logicmanager.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.CookieUtils;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

import java.util.ArrayList;

import okhttp3.Cookie;

/**
 * Drives one WebView for a settings page. It hides the view while a page loads, runs the
 * configured javascript after load, and exposes JsBridge to page scripts.
 */
public class WebSettingsLogicImpl implements WebSettingsLogic {
  private WebSettingsConfig config;

  private ArrayList<Cookie> cookies;
  private WebViewClient pageClient;
  private Object jsBridge;
  private ICredentials credentials;
  private CookieUtils cookieParser;
  private Context context;

  private Handler handler;
  private WebView webView;
  private ProgressBar progressBar;

  private int filledPasswordCount;

  public WebSettingsLogicImpl(
      Context context,
      WebSettingsConfig config,
      WebView webView,
      ProgressBar progressBar) {
    this.context = context;
    pageClient = new WebSettingsLogicImpl.PageClient(this);
    jsBridge = new WebSettingsLogicImpl.JsBridge(this);
    this.cookies = new ArrayList();
    cookieParser = new CookieUtils();

    this.config = config;
    // Binds to the looper of the constructing thread, so construct this on the UI thread for
    // readyToShowWebview.
    this.handler = new Handler();
    this.webView = webView;
    this.progressBar = progressBar;

    filledPasswordCount = 0;
  }

  @Override
  public void setCredentials(ICredentials credentials) {
    this.credentials = credentials;
  }

  @Override
  public WebSettingsConfig getConfig() {
    return config;
  }

  @Override
  public String getUrl() {
    // Returned exactly as configured, because no id placeholder is substituted here.
    return config.getUrl();
  }

  @Override
  public WebViewClient getWebViewClient() {
    return pageClient;
  }

  @Override
  public String getUserAgent() {
    return config.getUserAgent();
  }

  @Override
  public Object getJsInterface() {
    return jsBridge;
  }

  @Override
  public String getJsInterfaceName() {
    return "HTMLOUT";
  }

  @Override
  public void addCookies(String cookieString, String url) {
    // Appends to the list, so cookies from repeated calls are kept twice.
    this.cookies.addAll(CookieUtils.buildCookies(cookieString, url));
  }


  /**
   * Page javascript calls these methods on a WebView background thread, not the UI thread.
   */
  private class JsBridge {

    private WebSettingsLogic logic;

    public JsBridge(WebSettingsLogic logic) {
      this.logic = logic;
    }

    // JS wrapper to invoke cookies extract
    @JavascriptInterface
    public void extractCookies(String cookieString, String url) {
      logic.addCookies(cookieString, url);
    }

    // JS wrapper to invoke show webview
    @JavascriptInterface
    public void readyToShowWebview() {
      // Hands the view changes to the UI thread, since bridge calls arrive elsewhere.
      handler.post(new Runnable() {
        @Override
        public void run() {
          webView.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
        }
      });
    }

    @JavascriptInterface
    public synchronized void finishedWithSuccess() {
    }

    @JavascriptInterface
    public synchronized void finishedWithError() {
    }

    @JavascriptInterface
    public String getMonitorCredentials() {

      // Returns "{}" before setCredentials is called, so scripts can always parse the result.
      if (credentials == null) {
        return "{}";
      }

      return credentials.toJsonObject().toString();
    }

    @JavascriptInterface
    public void setFilledPassword() {
      // Counts password fills reported by page scripts, starting from 0 and never reset.
      filledPasswordCount++;
    }

    @JavascriptInterface
    public int getCountFilledPassword() {
      return filledPasswordCount;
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

  private class PageClient extends WebViewClient {
    private WebSettingsLogic logic;

    public PageClient(WebSettingsLogic logic) {
      this.logic = logic;
    }

    /**
     * When page load starts, hide webview and show progressbar.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      LogHelper.log("onPageStarted: " + url);

      // INVISIBLE keeps the layout size while the page loads.
      view.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * When page load finishes, run the configured javascript, or show the webview if there is none.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      LogHelper.log("onPageFinished: " + url);

      // With a script configured, the view stays hidden until the script calls readyToShowWebview
      // or an error arrives.
      loadPageUrl(view, url);
      // Without javascript to run, show the page right away
      if (TextUtils.isEmpty(logic.getConfig().getJavascriptConfig())) {
        view.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Reveals the view on error so the progress bar does not stay up.
      LogbackLogger.getRootLogger().error("Manage settings : web view received error - " + errorCode);
      view.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
    }

    // Loads the configured javascript into the page
    private void loadPageUrl(WebView view, String url) {
      if (!TextUtils.isEmpty(logic.getConfig().getJavascriptConfig())) {
        view.loadUrl(logic.getConfig().getJavascriptConfig());
      }
    }
  }

}
