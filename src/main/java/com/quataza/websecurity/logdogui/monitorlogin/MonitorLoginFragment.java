/*
 * Drives a monitor's sign-in. On each resume, until a login succeeds, it asks TokenFetcher for a
 * token, and on success opens the monitor's OAuth URL in a Custom Tab with that token as the state
 * parameter. A missing token, an error or the lack of a Custom Tab provider falls back to
 * showDismissed through openWebLogin, and any return from the Custom Tab does the same.
 * newInstance carries the monitor key, program type and user name in the arguments, which
 * onCreateView unpacks before onResume relies on them.
 */
package com.quataza.websecurity.logdogui.monitorlogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quataza.websecurity.logdogcommon.auth.TokenFetcher;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class MonitorLoginFragment extends BaseFragment {
    private static String monitorIdArg = "monitor_id_arg";
    private static String authorizeTypeArg = "authorize_type_arg";
    private static String userNameArg = "user_name_arg";

    private MonitorKey monitor;
    private Authorization.ProgramType authorizeType;
    private String email;
    /**
     * Set once a token arrives, so later resumes, such as coming back from the Custom Tab, do not
     * fetch again.
     */
    private boolean loginDone;
    /**
     * Ties the Custom Tab launch to its result in onActivityResult.
     */
    private final int requestCode = 300;

    public MonitorLoginFragment() {
    }

    public static MonitorLoginFragment newInstance(MonitorKey monitor, Authorization.ProgramType authorizeType, String email) {
        MonitorLoginFragment monitorLoginFragment = new MonitorLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(monitorIdArg, monitor);
        bundle.putSerializable(authorizeTypeArg, authorizeType);
        bundle.putString(userNameArg, email);
        monitorLoginFragment.setArguments(bundle);
        return monitorLoginFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.frag_login_webview, container, false);

        monitor = (MonitorKey) getArguments().getSerializable(monitorIdArg);
        authorizeType = (Authorization.ProgramType) getArguments().getSerializable(authorizeTypeArg);
        String userName = getArguments().getString(userNameArg);
        // Computed once here and later substituted into the OAuth URL by openCustomTab.
        email = resolveEmail(userName, monitor.getMonitorName());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loginDone) {
            TokenFetcher.fetchToken(monitor, new CallbackTask.Callback() {
                @Override
                public void run(Object o, Exception e) {
                    handleToken((String) o, e);
                }

                public void handleToken(String token, Exception e) {
                    // An answer that comes after the user has left the screen is ignored.
                    if (!isAdded()) {
                        return;
                    }
                    // A token counts only if it is non-empty and arrived without an exception.
                    boolean success = !TextUtils.isEmpty(token) && e == null;
                    if (success) {
                        MonitorLoginFragment.this.loginDone = true;
                        openCustomTab(token);
                    } else {
                        openWebLogin();
                    }
                }
            });
        }
    }

    private String resolveEmail(String userName, String providerType) {
        String email = TextUtils.isEmpty(userName) ? "" : userName;
        // Google user names without a domain get "@gmail.com" appended
        if (TextUtils.isEmpty(email) || email.contains("@") || !TextUtils.equals(providerType, Providers.GOOGLE))
            return email;
        else
            return email + "@gmail.com";
    }

    private void openCustomTab(String s4dtoken) {
        String packageName = CustomTabUtils.findCustomTabPackage(getContext());
        // Without a Custom Tab provider, the login falls back to the dismissed web flow.
        if (packageName == null) {
            LogbackLogger.getRootLogger().info("not found custom tab");
            openWebLogin();
            return;
        }

        String loginUrl = MonitorStateManager.getInstance().getMonitorLoginConfiguration(monitor.getMonitorName()).getOauthUrl();
        // The configured URL may contain the "$$email$$" placeholder, which is replaced by the
        // resolved address.
        String resolvedArn = loginUrl.contains("$$email$$") ? loginUrl.replace("$$email$$", email) : loginUrl;
        // The token is appended with "&", so the configured URL is expected to already have a
        // query string.
        String resolvedAuthUrl = resolvedArn + "&state=" + s4dtoken;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().enableUrlBarHiding();
        builder.setToolbarColor(getResources().getColor(AppResources.color.header));
        builder.setSecondaryToolbarColor(getResources().getColor(AppResources.color.header));
        CustomTabsIntent customTabsIntent = builder.build();
        // FLAG_ACTIVITY_NO_HISTORY keeps the tab out of the back stack once the user leaves it.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Pinning the package makes the intent open in the provider found above instead of a
        // chooser.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.intent.setData(Uri.parse(resolvedAuthUrl));
        startActivityForResult(customTabsIntent.intent, requestCode);
    }

    private void openWebLogin() {
        UiContext.getInstance().getResources().showDismissed(this, monitor.getMonitorName(), monitor.getAccountId(), authorizeType);
    }

    @Override
    public void onActivityResult(int _requestCode, int resultCode, Intent data) {
        super.onActivityResult(_requestCode, resultCode, data);
        // Any result for this request code, whatever resultCode says, continues to the web login
        // screen; the parameter is compared with the field of the same name.
        if (requestCode == _requestCode) {
            openWebLogin();
        }
    }
}
