/*
 * Shows one training alert for a monitored account: the message text with its placeholders filled
 * in, plus an "its ok" action and a "protect me" action. newInstance packs the account key, alert
 * id and blur flag into the arguments and cancels the alert's notification. onCreateView reads
 * those arguments back, fetches the monitor state and the alert from the MonitorStateManager
 * singleton, and wires the buttons. The "its ok" action marks the alert DISMISSED through
 * handleAlert, and its callback switches to TrainingAlertItsOkFragment. The "protect me" action
 * switches to ProtectMeFragment, while back returns to the alert data screen. With the blur flag
 * set, the buttons are hidden and the text is blurred behind an authorization notice.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.DismissAlertExtraData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.ViewAnimations;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;
import com.quataza.websecurity.logdogui.views.ActionCallback;
import com.quataza.websecurity.logdogui.views.AuthorizationNoticeView;

import java.text.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingAlertDetailsFragment extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores the arguments and onCreateView reads them back.
     */
    private static String ARG_ACCOUNT_ID = "account_id_arg";
    private static String ARG_ALERT_ID = "alert_id_arg";
    /**
     * Key for the blur flag. When the flag is true, the message is blurred, the bottom button pane
     * is hidden, and every tracked event carries true as its last argument.
     */
    public static String ARG_BLUR_TEXT = "blur_text_arg";

    /**
     * These fields are filled in onCreateView; the click handlers, dismissAlert and canPop all
     * rely on them being set by then.
     */
    private IMonitorState monitorState;
    private MonitorKey accountKey;
    private String alertId;
    private String alertType;
    private OspMonitorAlertData alertData;

    private TextView itsOkButton;
    private TextView protectMeButton;
    private AuthorizationNoticeView authorizationNoticeView;

    /**
     * Besides building the arguments, this cancels the alert's notification at creation time,
     * using the alert's severity. Summary data must exist for key, because getAlert is chained
     * directly onto the lookup.
     */
    public static TrainingAlertDetailsFragment newInstance(MonitorKey key, String alertId, boolean blurText) {
        TrainingAlertDetailsFragment fragment = new TrainingAlertDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ACCOUNT_ID, key);
        args.putString(ARG_ALERT_ID, alertId);
        args.putBoolean(ARG_BLUR_TEXT, blurText);

        // Cancel the alert's notification
        OspMonitorAlertData alertToShow = (OspMonitorAlertData) MonitorStateManager.getInstance()
                .getMonitorAccountSummaryData(key).getAlert(alertId);
        // An unknown alert id only skips cancelling the notification; the fragment is still built
        // and returned.
        if (alertToShow != null) {
            AlertNotifications.cancelNotification(key, alertToShow.mSeverity);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.training_alert_details_screen, container, false);

        // The arguments must come from newInstance; the key is stored as a Serializable and cast
        // back to MonitorKey here.
        accountKey = (MonitorKey)getArguments().getSerializable(ARG_ACCOUNT_ID);
        alertId = getArguments().getString(ARG_ALERT_ID);
        monitorState = MonitorStateManager.getInstance().getMonitorState(accountKey);

        authorizationNoticeView = (AuthorizationNoticeView) view.findViewById(AppResources.Id.authorization_notice);

        // The alert must still be present in the account summary, and it must be an
        // OspMonitorAlertData, because mType is read from it on the next line.
        alertData = (OspMonitorAlertData) MonitorStateManager.getInstance().getMonitorAccountSummaryData(accountKey)
                .getAlert(alertId);
        alertType = alertData.mType;

        // This must run after monitorState is set above, because it reads the monitor's title for
        // the header.
        attachLayoutListener(view);
        final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());

        // Reports that the details screen was opened, tagged with the monitor title and the alert
        // type.
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                alertData.mType,
                true,
                "alert",
                "details",
                "open",
                getArguments().getBoolean(ARG_BLUR_TEXT)
        );

        itsOkButton = (TextView)view.findViewById(AppResources.Id.training_alert_details_its_ok_button);
        itsOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        alertData.mType,
                        true,
                        "alert",
                        "details",
                        "it_was_me",
                        getArguments().getBoolean(ARG_BLUR_TEXT)
                );

                // This event is tracked before the asynchronous dismiss starts, so it is recorded
                // even if handling the alert later fails.
                dismissAlert();
            }
        });

        protectMeButton = (TextView) view.findViewById(AppResources.Id.training_alert_details_protect_me_button);
        protectMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        alertData.mType,
                        true,
                        "alert",
                        "details",
                        "protect",
                        getArguments().getBoolean(ARG_BLUR_TEXT)
                );

                // Navigates to the protect flow for the same account and alert; the alert's state
                // is not changed here.
                switchToFragment(ProtectMeFragment.newInstance(accountKey, alertId), false);
            }
        });
        // An alert the user has already handled still shows both buttons, but each is passed to
        // ViewAnimations.disable.
        if (alertData.isAlertHandledByUser()) {
            ViewAnimations.disable(protectMeButton);
            ViewAnimations.disable(itsOkButton);
        }

        populateAlertText(view, alertData, savedInstanceState);

        // special handling for malicious ip alert type
        if (TextUtils.equals(alertType, "malicious_proxy_ip") ||  alertData.isContentAlertType()) {
            itsOkButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Fills the main text and the title, then switches between the blurred layout and the normal
     * layout according to the blur argument. data.mTrainingAlertMessage must be non-null here;
     * savedInstanceState is not read.
     */
    private void populateAlertText(View view, final OspMonitorAlertData data, Bundle savedInstanceState) {

        final TextView mainTextView = (TextView)view.findViewById(AppResources.Id.training_alert_details_dynamic_text);
        String message = buildAlertMessage(
                data.mTimeString,
                data.mTrainingAlertMessage.mainAlertScreenDynamicText,
                data.mTrainingAlertMessage.concurrentAccountIdsArr);

        // The message is treated as HTML after its placeholders have been replaced, so any
        // substituted user names are parsed as HTML too.
        mainTextView.setText(HtmlHelper.fromHtml(message));

        TextView alertScreenTitle = (TextView)view.findViewById(AppResources.Id.alert_screen_1_title);
        // The title uses the service taken from accountKey, upper-cased and inserted into the
        // osp_alert_screen_1_title format string.
        final String serviceName = UiContext.getInstance().getResources().getTitle(accountKey.getMonitorName());
        alertScreenTitle.setText(
                String.format(
                        getContext().getResources().getString(
                                AppResources.StringIds.osp_alert_screen_1_title),
                        serviceName.toUpperCase()
                )
        );

        if (getArguments().getBoolean(ARG_BLUR_TEXT)) {

            // Hide screen buttons
            view.findViewById(AppResources.Id.training_alert_details_bottom_pane).setVisibility(View.GONE);

            // Show the authorization notice and blur the text
            authorizationNoticeView.setVisibility(View.VISIBLE);
            ViewUtils.applyBlurToText(mainTextView, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);

            // Tapping the notice tracks an "upgrade" event, then opens the summary screen for this
            // account.
            authorizationNoticeView.setListener(new ActionCallback() {

                @Override
                public void perform() {
                    UiContext.getInstance().getListener().trackEvent(
                            serviceName,
                            data.mType,
                            true,
                            "alert",
                            "details",
                            "upgrade",
                            getArguments().getBoolean(ARG_BLUR_TEXT)
                    );

                    // Show plans screen
                    UiContext.getInstance().getResources().showSummary(
                            TrainingAlertDetailsFragment.this,
                            accountKey.getMonitorName(),
                            accountKey.getAccountId()
                    );
                }
            });

        } else {

            // Each branch sets both the notice's and the pane's visibility, so what is shown
            // depends only on the blur argument.
            authorizationNoticeView.setVisibility(View.GONE);

            // Show screen buttons
            view.findViewById(AppResources.Id.training_alert_details_bottom_pane).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces $$...$$ placeholders in text. For concurrent alert types with two or more entries,
     * $$user_name1$$ and $$user_name2$$ get the names of the first two accounts. Then
     * $$user_name$$ gets this account's user name and $$time$$ the formatted time. Example: "Login
     * by $$user_name$$ at $$time$$" with user name "u1" and an empty timeString gives "Login by u1
     * at ". text must be non-null.
     */
    private String buildAlertMessage(String timeString, String text, JSONArray concurrentAccountIdsArr) {
        String retText = text;
        if (OspMonitorAlertData.isConcurrentAlertType(this.alertType)) {
            // At least two entries are required; only the first two are read and any further
            // entries are ignored. Otherwise the numbered placeholders stay in the text as they
            // are.
            if (concurrentAccountIdsArr != null && concurrentAccountIdsArr.length() > 1) {
                String firstUserName;
                String secondUserName;
                try {
                    firstUserName = getUserNameFromJson(concurrentAccountIdsArr.getJSONObject(0));
                    secondUserName = getUserNameFromJson(concurrentAccountIdsArr.getJSONObject(1));
                } catch (JSONException e) {
                    // If either entry is not a JSON object, both names become empty, even a first
                    // name that was already read.
                    firstUserName = "";
                    secondUserName = "";
                    e.printStackTrace();
                }

                retText = retText.replace("$$user_name1$$", firstUserName);
                retText = retText.replace("$$user_name2$$", secondUserName);
            }
        }

        // The cast requires this account's monitor state to implement IOspMonitorStateManager.
        retText = retText.replace(
                "$$user_name$$",
                ((IOspMonitorStateManager) monitorState).getUserName()
        );

        // The time is formatted as a medium date plus a short time in the app's current locale. A
        // null or empty timeString becomes an empty string.
        retText = retText.replace(
                "$$time$$",
                !TextUtils.isEmpty(timeString) ?
                        DateFormat.getDateTimeInstance(
                                DateFormat.MEDIUM,
                                DateFormat.SHORT,
                                AppLocale.getInstance().getCurrentLocale()).format(TimeConverter.parseDate(timeString)) :
                        ""
        );

        return retText;
    }

    /**
     * Looks up the named account's own monitor state and returns its user name. It returns "" when
     * a key is missing (getString throws and the exception is caught), when either value is empty,
     * or when the state is not an OspMonitorState, which includes a null state.
     */
    private String getUserNameFromJson(JSONObject jsonObject) {
        String retName = "";
        try {
            String accountId = jsonObject.getString("account_id");
            String accountService = jsonObject.getString("monitor_name");
            if (!TextUtils.isEmpty(accountService) && !TextUtils.isEmpty(accountId)) {
                MonitorKey key = new MonitorKey(accountService, accountId);
                IMonitorState accountState = MonitorStateManager.getInstance().getMonitorState(key);
                if (accountState instanceof OspMonitorState) {
                    retName = ((OspMonitorState) accountState).getUserName();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retName;
    }

    /**
     * Sets the header from the monitor's display title and sends the back arrow through canPop, so
     * the arrow tracks the same "back" event and navigates the same way.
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
     * current time in milliseconds. Navigation waits for the callback.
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
                        // The cast expects the result to be a Boolean or null.
                        handleResult((Boolean) result, exception);
                    }

                    public void handleResult(Boolean result, Exception exception) {
                        // The callback may run off the main thread, so UI changes are posted;
                        // nothing is posted if the fragment has been detached by then.
                        final Activity activity = getActivity();
                        // If the fragment has detached by the time the callback runs, nothing is
                        // done, and the dialog stays as it is.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dialog.hide();

                                switchToFragment(TrainingAlertItsOkFragment.newInstance(accountKey, alertId), true);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Tracks "back", then opens the alert data screen for this account instead of popping the
     * stack; it returns true in every case.
     */
    @Override
    public boolean canPop() {
        final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                alertType,
                true,
                "alert",
                "details",
                "back",
                getArguments().getBoolean(ARG_BLUR_TEXT)
        );

        UiContext.getInstance().getResources().showAlertData(
                this,
                accountKey.getMonitorName(),
                accountKey.getAccountId(),
                false,
                alertData
        );

        return true;
    }
}
