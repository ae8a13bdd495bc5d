/*
 * Confirms to the user that an alert was dismissed, showing the static text from the alert's
 * training message. newInstance stores the account key and alert id; onCreateView reads them back,
 * loads the monitor state and alert, and tracks the screen opening. Both the "got it" button and
 * back go through completeAlert, which opens the alert data screen for the account. Each of those
 * actions tracks its own event first.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class TrainingAlertItsOkFragment extends BaseFragment {

    private static String ARG_ACCOUNT_ID = "account_id_arg";
    private static String ARG_ALERT_ID = "alert_id_arg";

    private MonitorKey accountKey;
    private String alertId;
    private String alertType;
    private OspMonitorAlertData alertData;
    private IMonitorState monitorState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.training_alert_its_ok, container, false);

        // The arguments must have been set by newInstance; monitorState must be loaded before
        // attachLayoutListener, which reads the monitor title from it.
        accountKey = (MonitorKey)getArguments().getSerializable(ARG_ACCOUNT_ID);
        alertId = getArguments().getString(ARG_ALERT_ID);
        monitorState = MonitorStateManager.getInstance().getMonitorState(accountKey);
        alertData = (OspMonitorAlertData) MonitorStateManager.getInstance().getMonitorAccountSummaryData(accountKey)
                .getAlert(alertId);
        // The alert must still be in the account summary, because mType is read from it directly.
        alertType = alertData.mType;

        attachLayoutListener(view);
        final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                this.alertType,
                true,
                "alert",
                "it_was_me_screen",
                "open",
                false
        );

        view.findViewById(AppResources.Id.training_alert_its_ok_got_it_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        alertType,
                        true,
                        "alert",
                        "it_was_me_screen",
                        "got_it",
                        false
                );

                completeAlert();
            }
        });

        bindItsOkText(view, alertData);

        return view;
    }

    /**
     * alertData.mTrainingAlertMessage must be non-null, because its itsOkAlertScreenStaticText is
     * read without a check.
     */
    private void bindItsOkText(View view, OspMonitorAlertData alertData) {
        final TextView screenTextView = (TextView)view.findViewById(AppResources.Id.training_alert_its_ok_text);
        screenTextView.setText(alertData.mTrainingAlertMessage.itsOkAlertScreenStaticText);
    }

    private void attachLayoutListener(View view) {
        TextView headerTextView = (TextView) view.findViewById(AppResources.Id.header_title);
        final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        headerTextView.setText(String.format(getResources().getString(AppResources.StringIds.training_alert_header), monitorName));

        View backButton = view.findViewById(AppResources.Id.header_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });
    }

    /**
     * Leaves the flow by opening the alert data screen for this account; it is used by both the
     * "got it" button and back.
     */
    private void completeAlert() {
        UiContext.getInstance().getResources().showAlertData(
                TrainingAlertItsOkFragment.this,
                accountKey.getMonitorName(),
                accountKey.getAccountId(),
                true,
                alertData
        );
    }

    /**
     * Back does not pop this screen; after tracking "back" it goes to the same alert data screen
     * as "got it", and it returns true in every case.
     */
    @Override
    public boolean canPop(){
        final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());

        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                alertType,
                true,
                "alert",
                "it_was_me_screen",
                "back",
                false
        );

        completeAlert();
        return true;
    }

    /**
     * @return new instance of TrainingAlertItsOkFragment
     */
    public static TrainingAlertItsOkFragment newInstance(MonitorKey accountId, String alertId) {
        // Stores the MonitorKey as a Serializable and the alert id as a String, under the keys
        // that onCreateView reads.
        TrainingAlertItsOkFragment fragment = new TrainingAlertItsOkFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ACCOUNT_ID, accountId);
        args.putString(ARG_ALERT_ID, alertId);
        fragment.setArguments(args);
        return fragment;
    }

}
