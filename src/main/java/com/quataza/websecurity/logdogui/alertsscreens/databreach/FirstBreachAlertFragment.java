/*
 * Shows the first details screen for a data-breach alert and, on continue, hands off to
 * SecondBreachAlertFragment. The account key, alert data and blur flag are stored in the arguments
 * Bundle by newInstance and read back into fields in onCreateView. onContinueClicked and canPop
 * then use those fields. Continue reports analytics, marks the alert REVIEWED through
 * MonitorStateManager and switches screens. Back reports analytics and asks the UiContext
 * resources to show the alert data. With the blur flag set, the explanation is blurred, continue
 * is disabled, and a tappable overlay that opens the monitor summary is attached below the scroll
 * view.
 */
package com.quataza.websecurity.logdogui.alertsscreens.databreach;

import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.DataBreachMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.DataBreachAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.ViewAnimations;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;

public class FirstBreachAlertFragment extends BaseFragment {
    /**
     * Bundle key for the blur flag; its value matches the key used by SecondBreachAlertFragment
     * and OspAlertDetailsFragment.
     */
    public static String blurTextArgKey = "blur_text_arg";

    private static String accountIdArgKey = "account_id_arg";
    private static String alertDataArgKey = "alert_data_arg";

    /**
     * These three fields are filled only in onCreateView, so onContinueClicked and canPop depend
     * on the view having been created first.
     */
    private MonitorKey accountId;
    private DataBreachAlertData alertData;
    private boolean blurText;

    /**
     * Packs the arguments into a Bundle so the fragment can be recreated from them. As a side
     * effect it cancels the account's "warning" notification when the fragment is built, before it
     * is ever shown.
     */
    public static FirstBreachAlertFragment newInstance(MonitorKey accountId, DataBreachAlertData alertData, boolean blurText) {
        FirstBreachAlertFragment fragment = new FirstBreachAlertFragment();

        Bundle args = new Bundle();
        args.putSerializable(accountIdArgKey, accountId);
        args.putSerializable(alertDataArgKey, alertData);
        args.putBoolean(blurTextArgKey, blurText);
        fragment.setArguments(args);

        AlertNotifications.cancelNotification(accountId, "warning");

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.data_breach_first_alert_details_screen, container, false);

        // Fields are reloaded from the arguments on every view creation rather than kept across
        // recreation.
        accountId = (MonitorKey)getArguments().getSerializable(accountIdArgKey);
        alertData = (DataBreachAlertData)getArguments().getSerializable(alertDataArgKey);
        blurText = getArguments().getBoolean(blurTextArgKey);

        // The state is cast to DataBreachMonitorState further down, so accountId must refer to a
        // data-breach monitor or the cast throws ClassCastException.
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);
        String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());

        // do initial report
        UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, "breach", true, "alert", "details", "open", blurText);

        TextView headerTextView = (TextView) view.findViewById(AppResources.Id.header_title);
        headerTextView.setText(getResources().getString(AppResources.StringIds.data_breach_alert_details));

        TextView titleTextView = (TextView) view.findViewById(AppResources.Id.data_breach_alert_title);
        titleTextView.setText(alertData.alertDataMessage.alertScreenTitle);

        TextView explanationTextView = (TextView) view.findViewById(AppResources.Id.data_breach_alert_explanation);
        // LinkMovementMethod makes links in the HTML explanation clickable.
        explanationTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Defaulting to "" keeps the replace call below from receiving null, which String.replace
        // rejects with a NullPointerException.
        String monitorEmail = "";
        if(((DataBreachMonitorState)monitorState).getMonitorEmail() != null)
            monitorEmail = ((DataBreachMonitorState)monitorState).getMonitorEmail();
        // Every "$$user_name$$" token is replaced before the HTML is parsed; with no monitor email
        // the token is simply removed, e.g. "Account $$user_name$$ leaked" becomes "Account
        // leaked".
        explanationTextView.setText(HtmlHelper.fromHtml(alertData.alertDataMessage.alertScreenDetailsText.replace("$$user_name$$", monitorEmail)));

        Button continueButton = (Button) view.findViewById(AppResources.Id.data_breach_button);
        continueButton.setText(alertData.alertDataMessage.alertScreenButtonText);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        view.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header arrow goes through canPop so it reports and navigates the same way as
                // a back press.
                FirstBreachAlertFragment.this.canPop();
            }
        });

        // in case we need to blur the text
        if (getArguments().getBoolean(blurTextArgKey)) {
            // In blur mode continue is disabled, so the alert cannot be marked REVIEWED from this
            // screen.
            ViewAnimations.disable(continueButton);
            ViewUtils.applyBlurToText(explanationTextView, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);

            // Find the root_relative_layout
            RelativeLayout rootLayout = (RelativeLayout) view.findViewById(AppResources.Id.data_breach_alert_details_1_root_relative_layout);
            LayoutInflater inflater2 = this.getLayoutInflater(savedInstanceState);
            // The overlay is inflated without a parent and then placed under the scroll view
            // inside the root layout by attachBelow.
            LinearLayout tabOverlayMessage = (LinearLayout) inflater2.inflate(AppResources.Layout.authorization_ended_upgrade_now_summary_and_alert, null);
            ScrollView scrollView = (ScrollView) view.findViewById(AppResources.Id.data_breach_alert_1_scroll_view);
            tabOverlayMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the overlay opens the summary for this monitor state's name and
                    // account id.
                    UiContext.getInstance().getResources().showSummary(FirstBreachAlertFragment.this, monitorState.getMonitorStateName(), monitorState.getMonitorStateAccountId());
                }
            });
            ViewUtils.attachBelow(rootLayout, scrollView, tabOverlayMessage);
        }

        return view;
    }

    /**
     * Order: report the "continue" event, record the alert as REVIEWED at the current time with no
     * extra data or callback, then move to the second screen with the same account, alert and blur
     * flag.
     */
    private void onContinueClicked() {
        String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(accountId.getMonitorName());
        UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, "breach", true, "alert", "details", "continue", blurText);
        MonitorStateManager.getInstance().handleAlert(accountId, alertData.alertId, MonitorStateManager.AlertHandleReason.REVIEWED, System.currentTimeMillis(), null,null);
        switchToFragment(SecondBreachAlertFragment.newInstance(accountId, alertData, blurText), false);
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
     * Reports a "back" event, then shows the alert data with false as the fourth argument, where
     * the second screen passes true. It returns true once navigation has been requested.
     */
    @Override
    public boolean canPop() {
        String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(accountId.getMonitorName());
        UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, "breach", true, "alert", "details", "back", blurText);
        UiContext.getInstance().getResources().showAlertData(this, accountId.getMonitorName(), accountId.getAccountId(),false, alertData);
        return true;
    }
}
