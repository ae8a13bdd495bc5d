/*
 * Opens a web page, inside a WebView, for one settings area of a monitored account. The settings
 * type picks the area: "recovery" selects the recovery page and any other value selects the
 * filters page. onCreateView reads the account key and type from the arguments, fetches the
 * matching WebSettingsConfig, and leaves at once through canPop when the state or configuration is
 * missing. Otherwise a WebSettingsLogic built from the configuration and stored credentials
 * supplies the URL, user agent, WebViewClient and JavaScript interface. Cookies are wiped and,
 * unless the configuration asks for a clean session, replaced with the account's cookies; leaving
 * only pops the fragment.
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

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.settings.WebSettingsLogicImpl;
import com.quataza.websecurity.logdogmonitoring.logicmanager.settings.WebSettingsConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.settings.WebSettingsLogic;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.ScreenFragment;

/**
 * Manages OSP account settings (recovery or filters) in a web view.
 *
 */
public class OspSettingsFragment extends ScreenFragment {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Set in onCreateView and read by setupHeader to pick the title, so onCreateView must assign
     * it before setupHeader runs.
     */
    private String settingsType; // "recovery" or the filters settings

    /**
     * The type is stored with putSerializable and read back with getString; a String value works
     * with both.
     */
    public static OspSettingsFragment newInstance(MonitorKey accountId, String settingsType) {
        OspSettingsFragment frag = new OspSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("monitorId", accountId);
        args.putSerializable("settings_type", settingsType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.Layout.frag_manage_osp_settings, container, false);

        MonitorKey accountId = (MonitorKey) getArguments().getSerializable("monitorId");
        settingsType = getArguments().getString("settings_type");

        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);

        progressBar = ((ProgressBar)v.findViewById(AppResources.Id.progress));
        webView = (WebView)v.findViewById(AppResources.Id.webview);

        // A null monitor state skips the lookup, which leaves config null and takes the early exit
        // below.
        WebSettingsConfig config = null;
        if (monitorState != null) {
            config = MonitorStateManager.getInstance().getMonitorManageSettingsConfiguration(
                    monitorState.getMonitorStateName(), settingsType);
        }

        // canPop pops this fragment, and the view is still returned, unconfigured, to the caller.
        if (config == null) {
            canPop();
            return v;
        }

        final WebSettingsLogic monitorLogic =
                new WebSettingsLogicImpl(getContext(), config, webView, progressBar);

        ICredentials credentails = MonitorStateManager.getInstance().getMonitorCredentials(accountId);
        monitorLogic.setCredentials(credentails);
        String url = monitorLogic.getUrl();

        setupHeader(monitorState, v);

        // Wipe first, then install. Reversing the two would drop the account cookies, and a
        // clean-session configuration keeps the store empty.
        clearCookies();

        final boolean needClearSession = config.isUseCleanSession();
        if (!needClearSession) {
            setCookies(accountId);
        }

        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setSaveFormData(false);
        webViewSettings.setSavePassword(false);
        webViewSettings.setJavaScriptEnabled(true);

        // The interface object is registered under the name the logic supplies, so the page's
        // scripts can call into it.
        final Object jsInterfaceObject = monitorLogic.getJsInterface();
        webView.addJavascriptInterface(jsInterfaceObject, monitorLogic.getJsInterfaceName());

        webView.requestFocus(View.FOCUS_DOWN);
        // A 50 percent initial zoom with pinch zoom and a wide viewport lets a desktop-width page
        // fit the screen.
        webView.setInitialScale(50);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setUserAgentString(monitorLogic.getUserAgent());
        WebViewClient webViewClient = monitorLogic.getWebViewClient();
        webView.setWebViewClient(webViewClient);

        // Request focus on touch so that input fields in the page can be focused.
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
        return v;
    }

    /* Sets the header title and the back button. */
    private void setupHeader(IMonitorState monitorState, View rootView) {
        String title;
        // TextUtils.equals treats a null type as not equal, so a missing type shows the filters
        // title.
        if (TextUtils.equals(settingsType, "recovery")) {
            title = getContext().getResources().getString(AppResources.StringIds.manage_osp_settings_details_recovery);
        } else {
            title = getContext().getResources().getString(AppResources.StringIds.manage_osp_settings_details_filters);
        }

        ((TextView)rootView.findViewById(AppResources.Id.title)).setText(title);
        rootView.findViewById(AppResources.Id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });
    }

    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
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
     * Leaving records nothing here. It only pops the fragment and returns true to report the back
     * press as handled.
     */
    @Override
    public boolean canPop() {
        popFragment();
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
