/*
 * Shows the details screen for one alert on one monitored account and turns the user's choice into
 * an alert-handling call on MonitorStateManager. newInstance puts the account key and alert id
 * into the arguments. onCreateView reads them back, looks the alert up in the monitor's account
 * summary and wires the buttons. It then fills the texts either from the alert's message or from
 * built-in defaults, depending on the severity. Each action sends a tracking event and calls
 * handleAlert with a reason, then either redraws the alert through showAlertData or pops back and
 * switches to another fragment. onCreateView must run before any handler, since it sets every
 * field they read.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsStatus;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.DismissAlertExtraData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.FragmentSwitcher;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.SimilarAlertsDialog;
import com.quataza.websecurity.logdogui.alertsscreens.ViewAnimations;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class AlertDetailsFragment extends BaseFragment {
    /**
     * Monitor state name taken in onCreateView; canPop uses it for the tracking title and
     * populateDefaultTexts puts it into the fallback texts.
     */
    private String monitorStateName;
    private OspMonitorAlertData alert;
    /**
     * Copied from the alert; an empty or null value makes onCreateView use the fallback texts
     * instead of the alert's screen2 texts.
     */
    private String severity;
    private MonitorKey accountId;
    private String alertId;
    /**
     * The three action buttons and the progress layout are kept as fields so that the dismiss flow
     * can disable them and show progress from its callbacks.
     */
    private Button changePasswordButton;
    private Button ignoreButton;
    private Button okButton;
    private LinearLayout progressLayout;

    /**
     * The keys "alert_id" and "account_id_arg" must match the ones onCreateView reads; the account
     * key is stored as a Serializable.
     */
    public static AlertDetailsFragment newInstance(MonitorKey account, String alertId) {
        AlertDetailsFragment fragment = new AlertDetailsFragment();
        Bundle args = new Bundle();
        args.putString("alert_id", alertId);
        args.putSerializable("account_id_arg", account);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Records KILLED_SESSION at the current time, with no extra data and no callback, and redraws
     * the alert at once. It then asks the manager to kill the monitor's sessions; the redraw does
     * not wait for that result.
     */
    private void killSession() {
        MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.KILLED_SESSION, System.currentTimeMillis(), null, null);
        UiContext.getInstance().getResources().showAlertData(this, accountId.getMonitorName(), accountId.getAccountId(), true, alert);

        MonitorStateManager.getInstance().killMonitorSessions(accountId, new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception error) {
                // The cast expects the manager to report a KillSessionsStatus as the result.
                KillSessionsStatus res = (KillSessionsStatus) result;
                onKillSessionResult(res, error);
            }

            public void onKillSessionResult(KillSessionsStatus status, Exception error) {

            }
        });
    }

    /**
     * Pops the back stack to index 2 and, once the switcher reports back, opens the
     * change-password screen for the same account and alert. It makes no handleAlert call itself.
     */
    private void changePassword() {
        popToIndex(2, new FragmentSwitcher.SwitchCallback() {
            @Override
            public void onResult(boolean isMainScreen) {
                switchToFragment(OspChangePasswordFragment.newInstance(accountId, alertId), false);
            }
        });
    }

    /**
     * Unlike changePassword, this records MANAGE_APP before navigating, so the alert is marked
     * even if the switch to OspAlertFragment never completes.
     */
    private void openManageApp() {
        MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.MANAGE_APP, System.currentTimeMillis(), null, null);

        popToIndex(2, new FragmentSwitcher.SwitchCallback() {
            @Override
            public void onResult(boolean isMainScreen) {
                switchToFragment(OspAlertFragment.newInstance(accountId, alertId), false);
            }
        });
    }

    /**
     * Records IGNORED at the current time and redraws the alert with the same arguments that the
     * kill and dismiss paths use.
     */
    private void ignoreAlert() {

        MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.IGNORED, System.currentTimeMillis(), null, null);
        UiContext.getInstance().getResources().showAlertData(this, accountId.getMonitorName(), accountId.getAccountId(), true, alert);
    }

    /**
     * Asks first through SimilarAlertsDialog whether similar alerts should be dismissed too. That
     * Boolean answer is then passed to handleAlert inside DismissAlertExtraData.
     */
    private void dismissAlert() {
        SimilarAlertsDialog.show(getActivity(), new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception error) {
                Boolean dismissOther = (Boolean) result;

                onDismissResult(dismissOther, error);
            }

            public void onDismissResult(Boolean dismissOther, Exception error) {
                // All three buttons are disabled and progress is shown before handleAlert is
                // called, so no further taps can reach the handlers while the request runs.
                okButton.setEnabled(false);
                ignoreButton.setEnabled(false);
                changePasswordButton.setEnabled(false);
                progressLayout.setVisibility(View.VISIBLE);
                MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.DISMISSED, System.currentTimeMillis(), new DismissAlertExtraData(dismissOther), new CallbackTask.Callback() {
                    @Override
                    public void run(Object result, Exception e) {
                        // The manager's result is cast to Boolean.
                        Boolean res = (Boolean) result;

                        onDismissHandled(res, e);
                    }

                    public void onDismissHandled(Boolean handled, Exception error) {
                        // The handler callback may arrive off the UI thread, so view changes are
                        // posted back to it; nothing is posted if the fragment is detached by then.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the progress is hidden again; the buttons stay disabled,
                                // and showAlertData redraws the alert.
                                progressLayout.setVisibility(View.GONE);
                                UiContext.getInstance().getResources().showAlertData(AlertDetailsFragment.this, accountId.getMonitorName(), accountId.getAccountId(), true, alert);
                            }
                        });
                    }
                });
            }
        }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.Layout.alert_details_screen2, container, false);
        // getArguments is expected to be non-null, which newInstance ensures.
        alertId = getArguments().getString("alert_id");
        accountId = (MonitorKey) getArguments().getSerializable("account_id_arg");

        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);
        // The alert is looked up by id and cast to OspMonitorAlertData; its severity, type and
        // ignored or handled flags decide the layout below.
        alert = (OspMonitorAlertData) monitorState.getAccountSummary().getAlert(alertId);
        monitorStateName = monitorState.getMonitorStateName();
        severity = alert.mSeverity;

        changePasswordButton = (Button) root.findViewById(AppResources.Id.button_change_password);
        ignoreButton = (Button) root.findViewById(AppResources.Id.button_ignore);
        okButton = (Button) root.findViewById(AppResources.Id.button_ok);
        progressLayout = (LinearLayout) root.findViewById(AppResources.Id.progress);
        View killSessionButton = root.findViewById(AppResources.Id.button_kill_session);
        String alertType = alert.mType;

        root.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        // Display title for the monitor state; it is the first field of every trackEvent call on
        // this screen.
        final String sessionName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        // The kill-session button is shown and wired only when the manager reports that
        // kill-session is available for this monitor name.
        if (MonitorStateManager.getInstance().isKillSessionAvailableForMonitor(monitorState.getMonitorStateName())) {
            killSessionButton.setVisibility(View.VISIBLE);

            killSessionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    killSession();
                }
            });
        } else {
            killSessionButton.setVisibility(View.GONE);
        }
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiContext.getInstance().getListener().trackEvent(sessionName, alert.mMessage.alertType, true, "alert", "second_details", "change_password", false);

                // For the two third-party-app types, openManageApp is reached either directly or
                // through the popup, depending on whether the resources report this monitor as
                // enabled. Every other alert type goes to changePassword.
                if (TextUtils.equals(alertType, "third_party_app")
                        || TextUtils.equals(alertType, "third_party_app_connected")) {
                    if (UiContext.getInstance().getResources().isEnabled(monitorStateName)) {
                        // The listener is set right after show; the popup's buttons call it only
                        // when tapped or dismissed.
                        final ThirdPartyPopupFragment popup = ThirdPartyPopupFragment.newInstance(accountId, alertId, true);
                        popup.show(getFragmentManager(), "third_party_pop_up");
                        popup.setListener(new ThirdPartyPopupFragment.PopupListener() {
                            @Override
                            public void onAction(PopupAction action) {
                                popup.dismiss();
                                // Only OPEN_WEB_VIEW navigates; any other action just leaves the
                                // popup dismissed.
                                switch (action) {
                                    case OPEN_WEB_VIEW:
                                        openManageApp();
                                    default:
                                        break;
                                }
                            }
                        });
                    } else {
                        openManageApp();
                    }
                } else {
                    changePassword();
                }
            }
        });

        // An alert already handled by the user disables all three actions. One that was only
        // ignored disables just the ignore button, so change password and "it was me" stay usable.
        if (alert.isAlertHandledByUser()) {
            ViewAnimations.disable(ignoreButton);
            ViewAnimations.disable(okButton);
            ViewAnimations.disable(changePasswordButton);
        } else if(alert.mIgnored) {
            ViewAnimations.disable(ignoreButton);
        }

        // An "open" event is sent each time the view is created, including when it is re-created.
        UiContext.getInstance().getListener().trackEvent(sessionName, alert.mMessage.alertType, true, "alert", "second_details", "open", false);

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(sessionName, alert.mMessage.alertType, true, "alert", "second_details", "ignore", false);
                ignoreAlert();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(sessionName, alert.mMessage.alertType, true, "alert", "second_details", "it_was_me", false);
                dismissAlert();
            }
        });

        // For malicious_proxy_ip alerts, both the "it was me" button and its label are hidden,
        // which leaves only change password and ignore.
        if (TextUtils.equals(alertType, "malicious_proxy_ip")) {
            TextView lableOk = (TextView) root.findViewById(AppResources.Id.text_ok);

            lableOk.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        // An empty or null severity selects the fixed English texts; any other value uses the
        // screen2 texts carried by the alert message.
        if (TextUtils.isEmpty(severity)) {
            populateDefaultTexts(root);
        } else {
            attachLayoutListener(root);
        }


        return root;
    }

    /**
     * Called both by the system and by the header back button. It sends a "back" event, pops this
     * fragment and always returns true.
     */
    @Override
    public boolean canPop() {
        final String sessionName = UiContext.getInstance().getResources().getTitle(monitorStateName);
        UiContext.getInstance().getListener().trackEvent(sessionName, alert.mMessage.alertType, true, "alert", "second_details", "back", false);
        popFragment();
        return true;
    }

    /**
     * Sets the header, the title, the three descriptions and the three button labels from the
     * alert message's screen2 fields. The title is bold and the rest use the regular weight. The
     * header goes into header_title, whereas the fallback path writes into text_header.
     */
    private void attachLayoutListener(View root) {
        TextView headerTitle = (TextView) root.findViewById(AppResources.Id.header_title);
        headerTitle.setText(alert.mMessage.screen2header);
        headerTitle.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));

        ((TextView) root.findViewById(AppResources.Id.title)).setText(alert.mMessage.screen2title);
        ((TextView) root.findViewById(AppResources.Id.title)).setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.BOLD));

        ((TextView) root.findViewById(AppResources.Id.text_change_password)).setText(alert.mMessage.screen2Text1);
        ((TextView) root.findViewById(AppResources.Id.text_change_password)).setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        changePasswordButton.setText(alert.mMessage.screen2Button1);
        changePasswordButton.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));

        ((TextView) root.findViewById(AppResources.Id.text_ignore)).setText(alert.mMessage.screen2Text2);
        ((TextView) root.findViewById(AppResources.Id.text_ignore)).setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        ignoreButton.setText(alert.mMessage.screen2Button2);
        ignoreButton.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));

        ((TextView) root.findViewById(AppResources.Id.text_ok)).setText(alert.mMessage.screen2Text3);
        ((TextView) root.findViewById(AppResources.Id.text_ok)).setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        okButton.setText(alert.mMessage.screen2Button3);
        okButton.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
    }

    /**
     * Fallback texts: the header shows the alert description in a light font, and the other texts
     * are fixed strings. For a monitor state name "Mail", for example, the button reads "Change
     * Mail password".
     */
    private void populateDefaultTexts(View root) {
        TextView headerTitle = (TextView) root.findViewById(AppResources.Id.text_header);
        headerTitle.setText(alert.mMessage.alertDesc);
        headerTitle.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT));

        ((TextView) root.findViewById(AppResources.Id.title)).setText("What should I do?");

        ((TextView) root.findViewById(AppResources.Id.text_change_password)).setText("You can change your " + monitorStateName + " password to lock out hackers and prevent future access to your account");
        changePasswordButton.setText("Change " + monitorStateName + " password");

        ((TextView) root.findViewById(AppResources.Id.text_ignore)).setText("I'm not sure. If this happens again \u2013 send me a warning again.");
        ignoreButton.setText("Ignore for now");

        ((TextView) root.findViewById(AppResources.Id.text_ok)).setText("I recognize this activity, it's ok");
        okButton.setText("It's ok. It was me");
    }
}
