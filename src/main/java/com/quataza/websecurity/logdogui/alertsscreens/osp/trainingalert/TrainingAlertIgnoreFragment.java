/*
 * Handles the screen where the user chose to ignore a training alert, with its texts taken from
 * the alert's training message. onCreateView loads the account, alert and monitor state from the
 * arguments, then wires two actions. The main button dismisses the alert with a callback; on
 * success it pops to index 2 and then opens TrainingAlertItsOkFragment. The secondary button marks
 * the alert IGNORED without waiting, then shows the alert data screen. Back tracks an event and
 * pops this fragment; every event is sent with the ignore_screen name and false as the blur flag.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.DismissAlertExtraData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.FragmentSwitcher;
import com.quataza.websecurity.logdogui.UiContext;

public class TrainingAlertIgnoreFragment extends BaseFragment {

    /**
     * Whoever creates this fragment must put the MonitorKey under account_id_arg and the alert id
     * under alert_id_arg, because onCreateView reads both back.
     */
    private static String ARG_ACCOUNT_ID = "account_id_arg";
    private static String ARG_ALERT_ID = "alert_id_arg";

    private MonitorKey accountKey;
    private String alertId;
    private String alertType;
    private OspMonitorAlertData alertData;
    private IMonitorState monitorState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.training_alert_ignore, container, false);

        accountKey = (MonitorKey)getArguments().getSerializable(ARG_ACCOUNT_ID);
        alertId = getArguments().getString(ARG_ALERT_ID);
        // monitorState must be set before attachLayoutListener, which reads the monitor title from
        // it.
        monitorState = MonitorStateManager.getInstance().getMonitorState(accountKey);
        alertData = (OspMonitorAlertData) MonitorStateManager.getInstance().getMonitorAccountSummaryData(accountKey)
                .getAlert(alertId);
        // The alert must exist in the account summary, because mType is dereferenced immediately.
        alertType = alertData.mType;

        attachLayoutListener(view);
        final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                alertType,
                true,
                "alert",
                "ignore_screen",
                "open",
                false
        );

        view.findViewById(AppResources.Id.training_alert_ignore_main_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        alertType,
                        true,
                        "alert",
                        "ignore_screen",
                        "it_was_me",
                        false
                );

                dismissAlert();
            }
        });

        view.findViewById(AppResources.Id.training_alert_ignore_secondary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        alertType,
                        true,
                        "alert",
                        "ignore_screen",
                        "got_it",
                        false
                );

                // Passing null extra data and a null callback makes this call fire-and-forget: the
                // alert data screen opens next without waiting for the result.
                MonitorStateManager.getInstance().handleAlert(accountKey, alertId,
                        MonitorStateManager.AlertHandleReason.IGNORED, System.currentTimeMillis(),
                        null, null);

                UiContext.getInstance().getResources().showAlertData(
                        TrainingAlertIgnoreFragment.this,
                        accountKey.getMonitorName(),
                        accountKey.getAccountId(),
                        true,
                        alertData
                );
            }
        });

        // The texts are bound last; if the training message is missing, the layout's own texts
        // stay in place.
        bindIgnoreTexts(view, alertData);

        return view;
    }

    private void bindIgnoreTexts(View view, OspMonitorAlertData alertData) {

        // Returns early when there is no training message, leaving every text view as the layout
        // defines it.
        if (alertData == null || alertData.mTrainingAlertMessage == null) {
            return;
        }

        // Main screen text
        final TextView headlineTextView = (TextView)view.findViewById(AppResources.Id.training_alert_ignore_static_text);
        headlineTextView.setText(alertData.mTrainingAlertMessage.ignoreAlertScreenStaticText);

        // Main button text
        final TextView authoriseButtonTextView = (TextView)view.findViewById(AppResources.Id.training_alert_ignore_main_button_text);
        authoriseButtonTextView.setText(alertData.mTrainingAlertMessage.ignoreAlertScreenMainButtonText);

        // Secondary button text
        final TextView secondaryButtonTextView = (TextView)view.findViewById(AppResources.Id.training_alert_ignore_secondary_button);
        secondaryButtonTextView.setText(alertData.mTrainingAlertMessage.ignoreAlertScreenSecondaryButtonText);

        // Header text
        final TextView headerTextView = (TextView) view.findViewById(AppResources.Id.training_alert_ignore_title);
        headerTextView.setText(alertData.mTrainingAlertMessage.ignoreAlertScreenTitle);

    }

    /**
     * Sets the header from the monitor title and routes the back arrow through canPop, so the
     * arrow also tracks "back" before popping.
     */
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
     * Shows a cancelable spinner, then asks MonitorStateManager to mark the alert DISMISSED at the
     * current time, with a callback that decides where to navigate.
     */
    private void dismissAlert() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setMessage(getActivity().getResources().getString(AppResources.StringIds.progress_dialog_loading));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();

        MonitorStateManager.getInstance().handleAlert(accountKey, alertId,
                MonitorStateManager.AlertHandleReason.DISMISSED, System.currentTimeMillis(),
                new DismissAlertExtraData(false), new CallbackTask.Callback() {
                    @Override
                    public void run(Object result, Exception exception) {
                        handleResult((Boolean) result, exception);
                    }

                    public void handleResult(final Boolean result, final Exception exception) {
                        // If the fragment has already detached, nothing is posted to the UI
                        // thread.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dialog.hide();

                                // On an exception or an explicit false result, the spinner is
                                // hidden and the user stays on this screen. A null result without
                                // an exception counts as success.
                                if (exception != null || Boolean.FALSE.equals(result)) {
                                    return;
                                }

                                // The its-ok screen is pushed only inside the pop callback, so it
                                // lands after the stack has been cut back to index 2; the success
                                // flag passed to the callback is not checked.
                                popToIndex(2,
                                        new FragmentSwitcher.SwitchCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                switchToFragment(
                                                        TrainingAlertItsOkFragment.newInstance(accountKey, alertId),
                                                        false);
                                            }
                                        }
                                );
                            }
                        });
                    }
                }
        );
    }

    @Override
    public boolean canPop() {
        final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());

        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                alertType,
                true,
                "alert",
                "ignore_screen",
                "back",
                false
        );

        // Unlike the details screen, back here actually pops this fragment; it returns true in
        // every case.
        popFragment();
        return true;
    }
}
