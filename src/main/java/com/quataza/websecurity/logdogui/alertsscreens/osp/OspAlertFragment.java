/*
 * Shows a web page, inside a WebView, where the user manages the third-party apps approved for a
 * monitored account, and records the visit when the user leaves. onCreateView reads the account
 * key that newInstance put in the arguments. It builds a WebLoginController from the account's
 * third-party apps configuration and stored credentials, and loads a page only when the controller
 * returns a URL. Before loading, it wipes every WebView cookie and then installs the account's
 * cookies, so the page opens in that account's session. Leaving through canPop marks the alert
 * handled, reruns the monitor and opens the alert data screen, while onResume and onPause start
 * and stop cookie syncing.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.loginpage.WebLoginControllerImpl;
import com.quataza.websecurity.logdogmonitoring.logicmanager.thirdparty.ThirdPartyAppsConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.loginpage.WebLoginController;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.ScreenFragment;
import com.quataza.websecurity.logdogui.UiContext;

/**
 * Manages the third-party apps approved at an OSP account in a web view.
 *
 */
public class OspAlertFragment extends ScreenFragment {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Puts the account key under "monitorId" and the alert id under "alert_id". onCreateView and
     * canPop read back these exact keys, so renaming one means changing all three places.
     */
    public static OspAlertFragment newInstance(MonitorKey accountId, String monitorAlertId) {
        OspAlertFragment frag = new OspAlertFragment();
        Bundle args = new Bundle();
        args.putSerializable("monitorId", accountId);
        args.putString("alert_id", monitorAlertId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.Layout.manage_approved_apps_at_osp, container, false);

        MonitorKey accountId = (MonitorKey) getArguments().getSerializable("monitorId");
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);

        progressBar = (ProgressBar)v.findViewById(AppResources.Id.progress);
        webView = (WebView)v.findViewById(AppResources.Id.webview);

        // The configuration is chosen by the monitor state name, so getMonitorState must return a
        // state for this key. Credentials are set on the controller before getUrlFormat is asked
        // for the URL.
        ThirdPartyAppsConfig config =
                MonitorStateManager.getInstance().getMonitorManageThirdPartyAppsConfiguration(
                        monitorState.getMonitorStateName());
        final WebLoginController webLoginController =
                new WebLoginControllerImpl(getContext(), config, webView, progressBar);

        ICredentials credentails = MonitorStateManager.getInstance().getMonitorCredentials(accountId);
        webLoginController.setCredentials(credentails);
        String url = webLoginController.getUrlFormat();

        // With no URL the inflated view is returned as it is: no header, cookies, settings or page
        // load are set up.
        if (url != null) {
            setupHeader(monitorState, v);

            // Order matters here: clearing after setCookies would wipe the account cookies that
            // were just installed.
            clearCookies();
            setCookies(accountId);

            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setSaveFormData(false);
            webViewSettings.setSavePassword(false);
            webViewSettings.setJavaScriptEnabled(true);

            webView.requestFocus(View.FOCUS_DOWN);
            // The page opens at 50 percent zoom, with pinch zoom and a wide viewport, so a
            // desktop-width page fits the screen.
            webView.setInitialScale(50);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);

            // The user agent and WebViewClient both come from the controller, so page loading
            // follows its configuration.
            webView.getSettings().setUserAgentString(webLoginController.getUserAgent());
            WebViewClient webViewClient = webLoginController.getWebViewClient();
            webView.setWebViewClient(webViewClient);
            // Pulls focus to the WebView on touch down and up, so fields in the page can take
            // keyboard input. Returning false lets the WebView still handle the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            webView.loadUrl(url);
        }

        return v;
    }

    private void setupHeader(IMonitorState monitorState, View rootView) {
        ((TextView)rootView.findViewById(AppResources.Id.header_title))
                .setText(String.format(getResources().getString(AppResources.StringIds.manage_account),
                        UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName())));

        // The back button runs the same exit path as a system back press and ignores canPop's
        // result.
        rootView.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21 the older synchronous removeAllCookie is used. From API 21 on,
        // removeAllCookies runs without a callback, and flush writes the cookie store to disk.
        if (Build.VERSION.SDK_INT < 21) {
            cookieManager.removeAllCookie();
        }
        else {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }
    }

    private void setCookies(MonitorKey accountId) {
        MonitorStateManager.getInstance().setCookiesForWebview(accountId, getActivity().getBaseContext());
    }

    /**
     * Exits the screen in three steps. It marks the alert handled with reason MANAGE_APP and the
     * current time, then reruns the monitor with a callback that ignores the result, then shows
     * the account's alert data with the looked-up alert. Returning true tells the caller the back
     * press was handled here.
     */
    @Override
    public boolean canPop() {
        MonitorKey accountId =
                getArguments() != null ? (MonitorKey)getArguments().getSerializable("monitorId") : null;

        String alertId = getArguments() != null ? getArguments().getString("alert_id") : null;

        // The alert record is fetched only for a non-empty alert id; otherwise null is passed on
        // to showAlertData.
        OspMonitorAlertData monitorAlert = TextUtils.isEmpty(alertId) ? null :
                (OspMonitorAlertData) MonitorStateManager.getInstance().getMonitorState(accountId).getAccountSummary().getAlert(alertId);

        // Mark the alert as handled and run the monitor again
        MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.MANAGE_APP, System.currentTimeMillis(), null, null);
        MonitorStateManager.getInstance().executeMonitor(accountId, true, new CallbackTask.Callback<Void>() {
            @Override
            public void run(Void result, Exception exception) {

            }
        });
        UiContext.getInstance().getResources().showAlertData(this, accountId.getMonitorName(), accountId.getAccountId(), false, monitorAlert);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cookie syncing runs only while the fragment is resumed and is stopped again in onPause.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }
}
