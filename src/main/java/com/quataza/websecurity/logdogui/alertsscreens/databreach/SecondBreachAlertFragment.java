/*
 * Shows the second, "more info" screen of a data-breach alert. It is built by newInstance from the
 * same account key, alert data and blur flag as the first screen, and creating it cancels the
 * account's "warning" notification. onCreateView reports an "open" event and renders the alert's
 * more-info HTML. Its single button runs canPop, which reports "got_it" and shows the alert data
 * with true as the fourth argument. The blur flag is only forwarded to analytics here; nothing on
 * this screen is blurred.
 */
package com.quataza.websecurity.logdogui.alertsscreens.databreach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.DataBreachAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;

public class SecondBreachAlertFragment extends BaseFragment {

    /**
     * Same key value as FirstBreachAlertFragment, so both fragments read the flag under one name.
     */
    public static String blurTextArgKey = "blur_text_arg";

    private static String accountIdArgKey = "account_id_arg";
    private static String alertDataArgKey = "alert_data_arg";

    /**
     * Filled from the arguments in onCreateView; canPop reads them, so it relies on the view
     * already existing.
     */
    private boolean blurText;
    private MonitorKey accountId;
    private DataBreachAlertData alertData;

    public static SecondBreachAlertFragment newInstance(MonitorKey accountId, DataBreachAlertData alertData, boolean blurText) {
        SecondBreachAlertFragment fragment = new SecondBreachAlertFragment();
        Bundle args = new Bundle();
        args.putSerializable(accountIdArgKey, accountId);
        args.putSerializable(alertDataArgKey, alertData);
        args.putBoolean(blurTextArgKey, blurText);
        fragment.setArguments(args);

        // The notification is cancelled when the fragment is built, not when its view appears.
        AlertNotifications.cancelNotification(accountId, "warning");

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.data_breach_second_alert_details_screen, container, false);

        accountId = (MonitorKey)getArguments().getSerializable(accountIdArgKey);
        alertData = (DataBreachAlertData)getArguments().getSerializable(alertDataArgKey);
        blurText = getArguments().getBoolean(blurTextArgKey);

        // The monitor state is used only to get an analytics name for the "open" event.
        IMonitorState monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);
        String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());

        // do initial report
        UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, "breach", true, "alert", "second_details", "open", blurText);

        Button backButton = (Button) view.findViewById(AppResources.Id.data_breach_alert_2_button);

        TextView explanationTextView = (TextView) view.findViewById(AppResources.Id.data_breach_alert_2_explanation);
        // Only the more-info text is set from the alert message; any other text on this screen
        // comes from the layout.
        explanationTextView.setText(HtmlHelper.fromHtml(alertData.alertDataMessage.alertScreenMoreInfoText));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's only action is the same path as a back press.
                SecondBreachAlertFragment.this.canPop();
            }
        });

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
     * Returns true after asking the resources to show the alert data with true, unlike the first
     * screen, which passes false.
     */
    @Override
    public boolean canPop() {
        String analyticsMonitorStateName = UiContext.getInstance().getResources().getTitle(accountId.getMonitorName());
        UiContext.getInstance().getListener().trackEvent(analyticsMonitorStateName, "breach", true, "alert", "second_details", "got_it", blurText);
        UiContext.getInstance().getResources().showAlertData(this, accountId.getMonitorName(), accountId.getAccountId(), true, alertData);
        return true;
    }
}
