/*
 * Opens a web page, inside a WebView, where the user changes the password of a monitored account,
 * and records a completed change when the user leaves. onCreateView wipes WebView cookies and
 * looks up the account's connection configuration. When that configuration is missing, it logs an
 * error and shows a blocking dialog that pops the screen. Otherwise it builds a WebLoginSession,
 * which supplies the URL, user agent, WebViewClient and a JavaScript bridge, and loads the page.
 * The session is kept in a field so canPop can ask whether login finished and, if so, save its
 * result and mark the alert handled before showing the alert data screen.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin.WebLoginSessionImpl;
import com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin.ServiceConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin.WebLoginSession;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.ScreenFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

/**
 * Lets the user change the password of an OSP account in a web view.
 *
 */
public class OspChangePasswordFragment extends ScreenFragment {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Read from the arguments in onCreateView and used again in canPop.
     */
    private MonitorKey accountId;
    /**
     * Created in onCreateView only when a configuration exists. canPop reads it to learn whether
     * the page flow completed.
     */
    WebLoginSession monitorLogic;

    /**
     * Stores the account key under "account_id_arg", a different key from the other screens in
     * this package, and the alert id under "alert_id". onCreateView and canPop read these exact
     * keys.
     */
    public static OspChangePasswordFragment newInstance(MonitorKey accountId, String monitorAlertId) {
        OspChangePasswordFragment frag = new OspChangePasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable("account_id_arg", accountId);
        args.putString("alert_id", monitorAlertId);
        frag.setArguments(args);
        return frag;
    }

    private void setupHeader(IMonitorState monitorState, View rootView) {
        TextView title = (TextView)rootView.findViewById(AppResources.Id.header_title);
        String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        // The title uses the regular app typeface and the change_password_header format string,
        // filled with the monitor's display title.
        title.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
        title.setText(String.format(getContext().getResources().getString(AppResources.StringIds.change_password_header), monitorName));

        rootView.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.Layout.change_pwd_at_osp, container, false);

        accountId = (MonitorKey) getArguments().getSerializable("account_id_arg");

        progressBar = ((ProgressBar)v.findViewById(AppResources.Id.progress));

        // Cookies are wiped before the configuration check, so even the error path leaves the
        // WebView with no cookies.
        clearCookies();

        webView = (WebView)v.findViewById(AppResources.Id.webview);
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);

        final ServiceConfig config =
                MonitorStateManager.getInstance().getMonitorProtectConnection(monitorState.getMonitorStateName());

        // Without a configuration there is no session to build. The returned view has no header or
        // page, and the dialog's OK button is the way out.
        if (config == null) {
            LogbackLogger.getRootLogger().error("No login configuration : " + accountId.getMonitorName());
            showAlreadyAddedDialog(getActivity().getResources().getString(AppResources.StringIds.account_added_general_error));
            return v; // return blank
        }

        monitorLogic =
                new WebLoginSessionImpl(getContext(), config, webView, progressBar);

        String url = monitorLogic.getUrlFormat();

        // The session holds the account's stored credentials alongside the URL it already
        // produced.
        ICredentials credentails = MonitorStateManager.getInstance().getMonitorCredentials(accountId);
        monitorLogic.setCredentials(credentails);

        if (url != null) {
            setupHeader(monitorState, v);

            // When the session asks for a clean start, the cookie store stays empty; otherwise the
            // account's saved cookies are installed.
            final boolean needClearSession = monitorLogic.isUseCleanSession();
            if (!needClearSession) {
                setCookies(accountId);
            }

            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setSaveFormData(false);
            webViewSettings.setSavePassword(false);
            webViewSettings.setJavaScriptEnabled(true);
            // The bridge object is exposed to the page's JavaScript under the name the session
            // provides, so scripts in the page can call into it.
            final Object jsInterfaceObject = monitorLogic.getJsBridge();
            webView.addJavascriptInterface(jsInterfaceObject, monitorLogic.getJsInterfaceName());


            webView.requestFocus(View.FOCUS_DOWN);
            // The same 50 percent initial zoom, pinch zoom and wide viewport as the other screens,
            // so a desktop-width page fits.
            webView.setInitialScale(50);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.getSettings().setUserAgentString(monitorLogic.getUserAgent());
            WebViewClient webViewClient = monitorLogic.getWebViewClient();
            webView.setWebViewClient(webViewClient);
            // Requests focus on touch down and up so page fields can take input. Returning false
            // leaves the touch for the WebView to handle.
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

    /**
     * Builds a dialog with the account-already-added title and the given message. The dialog
     * cannot be cancelled, so only OK closes it, and OK pops this fragment.
     */
    private void showAlreadyAddedDialog(String errorMsg) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(AppResources.StringIds.account_already_added_title));
        builder.setMessage(errorMsg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // add a button
        builder.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                popFragment();
            }
        });
        builder.setCancelable(false);

        // create and show the alert dialog
        builder.show();
    }

    /**
     * When the session reports a finished login, its result is saved as extra monitor data. The
     * alert is then marked handled with reason CHANGED_PASSWORD and the current time, and a null
     * or empty alert id is passed as an empty string. Either way the alert data screen opens,
     * carrying the alert record only when an alert id exists, and true reports the back press as
     * handled.
     */
    @Override
    public boolean canPop() {
        String alertId = getArguments() != null ? getArguments().getString("alert_id") : null;
        if (monitorLogic.isLoginComplete()) {
            MonitorStateManager.getInstance().updateMonitorExtraDaa(accountId, monitorLogic.getLoginResult());

            MonitorStateManager.getInstance().handleAlert(
                    accountId,
                    TextUtils.isEmpty(alertId) ? "" : alertId,
                    MonitorStateManager.AlertHandleReason.CHANGED_PASSWORD,
                    System.currentTimeMillis(),
                    null,
                    null);
        }

        OspMonitorAlertData monitorAlert = TextUtils.isEmpty(alertId) ? null :
                (OspMonitorAlertData) MonitorStateManager.getInstance().getMonitorState(accountId).getAccountSummary().getAlert(alertId);
        UiContext.getInstance().getResources().showAlertData(this, accountId.getMonitorName(), accountId.getAccountId(), false, monitorAlert);
        return true;
    }

    /**
     * These lifecycle hooks only call through to the superclass; unlike the other screens here,
     * this one does no cookie syncing.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
