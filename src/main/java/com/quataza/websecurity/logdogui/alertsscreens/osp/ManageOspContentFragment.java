/*
 * Shows a monitor's manage-content page in a WebView. onCreateView reads the monitor key and
 * content id, then looks up a WebContentConfig by the monitor state name. If none is found, the
 * fragment pops at once; otherwise a WebContentLogicImpl supplies the URL, credentials, JavaScript
 * bridge, user agent and WebViewClient. Cookies are cleared and, unless the config asks for a
 * clean session, set again from the manager before the page loads. Leaving through canPop records
 * the alert as REVIEWED, and onResume and onPause start and stop cookie syncing.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.content.WebContentConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.content.WebContentLogic;
import com.quataza.websecurity.logdogmonitoring.logicmanager.content.WebContentLogicImpl;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.ScreenFragment;

public class ManageOspContentFragment extends ScreenFragment {

    private String contentId;
    private ProgressBar progressBar;

    private WebView webView;

    public static ManageOspContentFragment newInstance(MonitorKey monitorId, String contentId) {
        ManageOspContentFragment fragment = new ManageOspContentFragment();
        Bundle args = new Bundle();
        args.putSerializable("monitorId", monitorId);
        // The content id is stored with putSerializable but read with getString; this works
        // because the value is a String.
        args.putSerializable("content_id", contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(AppResources.Layout.frag_manage_osp_settings, container, false);
        final MonitorKey monitorId = (MonitorKey) getArguments().getSerializable("monitorId");
        contentId = getArguments().getString("content_id");
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(monitorId);
        progressBar = (ProgressBar) root.findViewById(AppResources.Id.progress);
        webView = (WebView) root.findViewById(AppResources.Id.webview);

        // config stays null when there is no monitor state, so a missing state and a missing
        // config both lead to the same immediate pop.
        WebContentConfig config = null;
        if (monitorState != null) {
            config = MonitorStateManager.getInstance().getMonitorManageContentConfiguration(monitorState.getMonitorStateName());
        }
        if (config == null) {
            // Popping here also records REVIEWED through canPop; root is still returned to the
            // caller.
            canPop();
        } else {
            final WebContentLogic logic = new WebContentLogicImpl(getContext(), config, contentId, webView, progressBar);
            // The account credentials are handed to the logic before its URL is read and the page
            // is loaded.
            logic.setCredentials(MonitorStateManager.getInstance().getMonitorCredentials(monitorId));
            String url = logic.getUrl();

            setupTitle(monitorState, root);
            // Cookies are always cleared first. With a clean-session config none are set again, so
            // the page loads with an empty cookie store.
            clearCookies();
            if (!config.isUseCleanSession()) {
                setCookies(monitorId);
            }

            // The WebView does not store form data or passwords. JavaScript is enabled, and the
            // logic's interface is exposed to the page under the name the logic provides.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(logic.getJsInterface(), logic.getJsInterfaceName());

            webView.requestFocus(View.FOCUS_DOWN);

            // Following two lines used for allowing zoom in & out
            webView.setInitialScale(50);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.getSettings().setUserAgentString(logic.getUserAgent());

            WebViewClient webViewClient = logic.getWebViewClient();
            webView.setWebViewClient(webViewClient);

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // On a press or a release the WebView takes focus if it lacks it. Returning
                    // false lets the WebView still handle the touch itself.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!view.hasFocus()) {
                                view.requestFocus();
                            }
                            break;
                    }

                    return false;
                }
            });

            webView.loadUrl(url);
        }
        return root;
    }

    private void setupTitle(IMonitorState monitorState, View root) {
        String title = getResources().getString(AppResources.StringIds.manage_osp_content_title);
        ((TextView) root.findViewById(AppResources.Id.title)).setText(title);
        (root.findViewById(AppResources.Id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageOspContentFragment.this.canPop();
            }
        });

    }


    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();

        // Below API 21 the synchronous removeAllCookie is used. On 21 and later, removal runs
        // without a callback and flush writes the cookie store to storage.
        if (Build.VERSION.SDK_INT < 21) {
            cookieManager.removeAllCookie();
        } else {
            // a callback may be passed containing the value true if a cookie was removed,
            // or false if no cookies exist
            cookieManager.removeAllCookies(null);

            cookieManager.flush();
        }

    }

    private void setCookies(MonitorKey monitorId) {
        MonitorStateManager.getInstance().setCookiesForWebview(monitorId, getActivity().getBaseContext());
    }

    @Override
    public boolean canPop() {
        // Both lookups guard against null arguments. If no alert_id argument is present,
        // handleAlert receives an empty id with the REVIEWED reason.
        MonitorKey accountId = null;
        if (getArguments() != null) {
            accountId = (MonitorKey) getArguments().getSerializable("monitorId");
        }
        String alertId = null;
        if (getArguments() != null) {
            alertId = getArguments().getString("alert_id");
        }

        MonitorStateManager.getInstance().handleAlert(accountId, TextUtils.isEmpty(alertId) ? "" : alertId, MonitorStateManager.AlertHandleReason.REVIEWED, System.currentTimeMillis(), null, null);
        popFragment();
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cookie syncing is started on resume and stopped on pause, so it runs only while the
        // fragment is in the foreground.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }
}
