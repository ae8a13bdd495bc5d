/*
 * Shows the first details screen for an account-monitoring alert, looked up by alert id in the
 * monitor's account summary. newInstance stores only the key, id and blur flag, and cancels the
 * notification matching the alert's severity. onCreateView reloads the alert and wires three
 * actions. "OK" opens SimilarAlertsDialog, then dismisses the alert asynchronously and returns to
 * the alert data screen. "Continue" opens AlertDetailsFragment. "Back" goes through canPop.
 * populateScreen chooses a detail view by alert type and fills the header, title, bullet list and
 * button labels from the alert's message. In blur mode it hides the buttons, blurs the texts and
 * adds an overlay that opens the summary.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp;

import android.app.Activity;
import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.DismissAlertExtraData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.SimilarAlertsDialog;
import com.quataza.websecurity.logdogui.alertsscreens.ViewAnimations;
import com.quataza.websecurity.logdogui.alertsscreens.osp.alerts.ConcurrentAlertsView;
import com.quataza.websecurity.logdogui.alertsscreens.osp.alerts.IpIntelAlertView;
import com.quataza.websecurity.logdogui.alertsscreens.osp.alerts.LocationIspDeviceAlertView;
import com.quataza.websecurity.logdogui.alertsscreens.osp.alerts.MismatchAlertView;
import com.quataza.websecurity.logdogui.alertsscreens.osp.alerts.RecoveryFilterAlertView;
import com.quataza.websecurity.logdogui.alertsscreens.osp.alerts.SentMailAlertView;
import com.quataza.websecurity.logdogui.alertsscreens.osp.alerts.ThirdPartyAppAlertView;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;

import org.json.JSONArray;
import org.json.JSONException;

public class OspAlertDetailsFragment extends BaseFragment {
    /**
     * Bundle key for the blur flag, shared in value with the data-breach fragments.
     */
    public static String blurTextArgKey = "blur_text_arg";

    private static String accountIdArgKey = "account_id_arg";
    private static String alertIdArgKey = "alert_id_arg";

    private MonitorKey accountId;
    private String alertId;
    private OspMonitorAlertData alertData;
    /**
     * Package-visible and set in onCreateView; the click listeners, canPop and populateScreen all
     * read it.
     */
    IMonitorState monitorState;
    private String monitorStateName;
    private String severity;

    /**
     * Kept as fields because the asynchronous dismiss flow in onOkClicked disables them and
     * toggles the progress layout after onCreateView has returned.
     */
    private Button okButton;
    private Button continueButton;
    private LinearLayout progressLayout;

    /**
     * Only the alert id is stored, so the alert is looked up again from current state when the
     * view is created. If the alert cannot be found in the summary, no notification is cancelled.
     */
    public static OspAlertDetailsFragment newInstance(MonitorKey accountId, String alertId, boolean blurText) {
        Bundle args = new Bundle();
        args.putSerializable(accountIdArgKey, accountId);
        args.putString(alertIdArgKey, alertId);
        args.putBoolean(blurTextArgKey, blurText);
        OspAlertDetailsFragment fragment = new OspAlertDetailsFragment();
        fragment.setArguments(args);

        OspMonitorAlertData alert = (OspMonitorAlertData)MonitorStateManager.getInstance().getMonitorAccountSummaryData(accountId).getAlert(alertId);
        if (alert != null)
            AlertNotifications.cancelNotification(accountId, alert.mSeverity);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.alert_details_screen1, container, false);

        accountId = (MonitorKey)getArguments().getSerializable(accountIdArgKey);
        alertId = getArguments().getString(alertIdArgKey);
        monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);
        // The id must still resolve to an OspMonitorAlertData here; a missing alert makes the
        // mSeverity read below throw, and another alert type fails the cast.
        alertData = (OspMonitorAlertData)monitorState.getAccountSummary().getAlert(alertId);
        monitorStateName = monitorState.getMonitorStateName();
        severity = alertData.mSeverity;
        okButton = (Button)view.findViewById(AppResources.Id.button_ok);
        continueButton = (Button)view.findViewById(AppResources.Id.button_continue);
        progressLayout = (LinearLayout)view.findViewById(AppResources.Id.progress);
        // An alert the user has already handled keeps its screen but loses both actions.
        if (alertData.isAlertHandledByUser()) {
            ViewAnimations.disable(okButton);
            ViewAnimations.disable(continueButton);
        }

        String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        // do initial report
        UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, alertData.mMessage.alertType, true, "alert", "first_details", "open", getArguments().getBoolean(blurTextArgKey));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alertType = alertData.mType;
                // The "it_was_me" event is reported before the dialog opens, so it is counted even
                // if the dismissal never completes.
                UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, alertData.mMessage.alertType, true, "alert", "first_details", "it_was_me", getArguments().getBoolean(blurTextArgKey));
                onOkClicked();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, alertData.mMessage.alertType, true, "alert", "first_details", "continue", getArguments().getBoolean(blurTextArgKey));
                onContinueClicked();
            }
        });

        view.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
                UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, alertData.mMessage.alertType, true, "alert", "first_details", "back", getArguments().getBoolean(blurTextArgKey));
                OspAlertDetailsFragment.this.canPop();
            }
        });

        // Populating happens after the listeners are set; populateScreen may still hide the OK
        // button or the whole button bar.
        populateScreen(view, savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reports a "back" event and shows the alert data with false as the fourth argument, meaning
     * not dismissed from here, then returns true.
     */
    @Override
    public boolean canPop() {
        String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, alertData.mMessage.alertType, true, "alert", "first_details", "back", getArguments().getBoolean(blurTextArgKey));

        UiContext.getInstance().getResources().showAlertData(this, accountId.getMonitorName(), accountId.getAccountId(),false, alertData);
        return true;
    }

    /**
     * Chooses one detail view by the alert's mType and appends it to the details section, then
     * fills the texts and applies blur. Each view receives the same monitor state, alert and blur
     * flag.
     */
    private void populateScreen(View view, Bundle savedInstanceState) {
        boolean blurText = getArguments().getBoolean(blurTextArgKey);

        TextView explanationTitleView = (TextView)view.findViewById(AppResources.Id.explanation_title);
        LinearLayout explanationTextsView = (LinearLayout)view.findViewById(AppResources.Id.explanation_texts);

        LinearLayout detailsSectionView = (LinearLayout)view.findViewById(AppResources.Id.details_section);

        String alertType = alertData.mType;
        // The three proxy-IP types share IpIntelAlertView; only "malicious_proxy_ip" also hides
        // the OK button.
        if (TextUtils.equals(alertType, "tor_proxy_ip") ||
                TextUtils.equals(alertType, "malicious_proxy_ip") ||
                TextUtils.equals(alertType, "anonymous_proxy_ip")) {
            if (TextUtils.equals(alertType, "malicious_proxy_ip")) {
                // This local looks up the same button id as the okButton field and hides it, so
                // the user can only continue or go back.
                TextView okButton = (TextView) view.findViewById(AppResources.Id.button_ok);
                okButton.setVisibility(View.GONE);
            }

            IpIntelAlertView alertView = new IpIntelAlertView(getContext());
            alertView.showAlert(monitorState, alertData, blurText);
            detailsSectionView.addView(alertView);
        } else if (TextUtils.equals(alertType, "mismatch_precise_location") ||
                TextUtils.equals(alertType, "mismatch_ip_location")) {
            MismatchAlertView alertView = new MismatchAlertView(getContext());
            alertView.showAlert(monitorState, alertData, blurText);
            detailsSectionView.addView(alertView);
        } else if (TextUtils.equals(alertType, "concurrent_ip_location") ||
                TextUtils.equals(alertType, "concurrent_precise_location") ||
                TextUtils.equals(alertType, "concurrent_isp")) {
            ConcurrentAlertsView alertView = new ConcurrentAlertsView(getContext());
            alertView.showAlert(monitorState, alertData, blurText);
            detailsSectionView.addView(alertView);
        } else if (TextUtils.equals(alertType, "sent_mail_time")) {
            SentMailAlertView sentMailAlertView = new SentMailAlertView(getContext());
            sentMailAlertView.showAlert(monitorState, alertData, blurText);
            detailsSectionView.addView(sentMailAlertView);
        } else if (TextUtils.equals(alertType, "third_party_app_connected")) {
            ThirdPartyAppAlertView thirdPartyAppAlertView = new ThirdPartyAppAlertView(getContext());
            thirdPartyAppAlertView.showAlert(monitorState, alertData, blurText);
            detailsSectionView.addView(thirdPartyAppAlertView);
        } else if (TextUtils.equals(alertType, "filters") ||
                TextUtils.equals(alertType, "recovery")) {
            RecoveryFilterAlertView alertView = new RecoveryFilterAlertView(getContext());
            alertView.showAlert(monitorState, alertData, blurText);
            detailsSectionView.addView(alertView);
        } else {
            LocationIspDeviceAlertView alertView = new LocationIspDeviceAlertView(getContext());
            alertView.showAlert(monitorState, alertData, blurText);
            detailsSectionView.addView(alertView);
        }

        TextView headerTitle = (TextView) view.findViewById(AppResources.Id.header_title);
        headerTitle.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
        headerTitle.setText(alertData.mMessage.screen1Header);

        String title = alertData.mMessage.screen1Title2;
        explanationTitleView.setText(title);
        explanationTitleView.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.BOLD));

        // screen1Text2 holds a JSON array of HTML strings, one bullet row each; for example
        // ["<b>A</b>","B"] yields two rows, the first in bold. A null or empty value hides the
        // bullet container. A parse error is only printed, leaving any rows added before it in
        // place.
        try {
            String text2string = alertData.mMessage.screen1Text2;
            if (!TextUtils.isEmpty(text2string)) {
                JSONArray text2 = new JSONArray(text2string);

                for(int i = 0; i < text2.length(); ++i) {
                    String text = text2.getString(i);

                    LinearLayout layout = (LinearLayout)View.inflate(getActivity(), AppResources.Layout.alert_details_screen1_bullet, null);
                    ((TextView)layout.findViewById(AppResources.Id.text)).setText(Html.fromHtml(text));
                    ((TextView)layout.findViewById(AppResources.Id.text)).setMovementMethod(LinkMovementMethod.getInstance());
                    explanationTextsView.addView(layout);

                    // Regular weight is reapplied to the whole container after each row is added,
                    // so every new row picks it up.
                    TypefaceManager.applyToViews(explanationTextsView, TypefaceManager.FontWeight.REGULAR);
                }
            } else {
                explanationTextsView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Labels are set even in blur mode, where the button bar is hidden a few lines later.
        okButton.setText(alertData.mMessage.screen1Button1);
        continueButton.setText(alertData.mMessage.screen1Button2);

        TypefaceManager.applyToViews((ViewGroup)view.findViewById(AppResources.Id.buttons), TypefaceManager.FontWeight.REGULAR);

        // in case we need to blur the text
        if (blurText) {
            // In blur mode the whole button bar is hidden. The header gets text blur, and the
            // bullet container gets view-level blur.
            view.findViewById(AppResources.Id.buttons).setVisibility(View.GONE);

            ViewUtils.applyBlurToText(headerTitle, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            ViewUtils.applyBlur(explanationTextsView, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);

            // Find the root_relative_layout
            RelativeLayout rootLayout = (RelativeLayout) view.findViewById(AppResources.Id.alert_details_1_root_relative_layout);
            LayoutInflater inflater2 = this.getLayoutInflater(savedInstanceState);
            // inflate second layout
            LinearLayout tabOverlayMessage = (LinearLayout) inflater2.inflate(AppResources.Layout.authorization_ended_upgrade_now_summary_and_alert, null);
            ScrollView scrollView = (ScrollView) view.findViewById(AppResources.Id.alert_details_1_scroll_view);
            tabOverlayMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay opens the summary using the account key's monitor name and id.
                    UiContext.getInstance().getResources().showSummary(OspAlertDetailsFragment.this, accountId.getMonitorName(), accountId.getAccountId());
                }
            });
            ViewUtils.attachBelow(rootLayout, scrollView, tabOverlayMessage);
        }
    }

    /**
     * The dialog's Boolean result is wrapped in DismissAlertExtraData and sent with a DISMISSED
     * handleAlert request stamped with the current time. When that request reports back, the
     * progress is hidden and the alert data screen is shown with true as the fourth argument.
     */
    private void onOkClicked() {
        SimilarAlertsDialog.show(getActivity(), new CallbackTask.Callback<Boolean>() {
            @Override
            public void run(Boolean result, Exception e) {
                handleResult(result, e);
            }
            public void handleResult(Boolean result, Exception e) {
                // Both buttons are disabled and progress is shown before the request, so another
                // dismissal cannot be started while one is pending.
                okButton.setEnabled(false);
                continueButton.setEnabled(false);
                progressLayout.setVisibility(View.VISIBLE);

                MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.DISMISSED, System.currentTimeMillis(), new DismissAlertExtraData(result), new CallbackTask.Callback<Boolean>() {
                    @Override
                    public void run(Boolean monitorRecovered, Exception exception) {
                        handleResult(monitorRecovered, exception);
                    }
                    public void handleResult(Boolean monitorRecovered, Exception exception) {
                        // The completion can arrive after the fragment is detached; with no
                        // activity the UI update is skipped.
                        Activity activity = getActivity();
                        if (activity == null)
                            return;
                        // View changes and navigation are posted to the UI thread because the
                        // callback's thread is not under this fragment's control.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);

                                UiContext.getInstance().getResources().showAlertData(OspAlertDetailsFragment.this, accountId.getMonitorName(), accountId.getAccountId(), true, alertData);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Opens the next details screen with the same account and alert id, read back from the
     * arguments.
     */
    private void onContinueClicked() {
        switchToFragment(AlertDetailsFragment.newInstance(accountId, getArguments().getString(alertIdArgKey)), false);
    }
}
