/*
 * Shows the first details screen for an exposed-credit-card alert and handles the user's choice.
 * newInstance packs the monitor key, alert id and a blur flag into the arguments and cancels the
 * alert's notification. onCreateView reads them back, resolves the monitor state and alert, logs
 * an open event and binds the alert's fields into labelled rows. "Not mine" dismisses the alert
 * through MonitorStateManager and then shows the alert data; continue moves to the second details
 * fragment; back shows the alert data without popping. With the blur flag set, the buttons are
 * hidden, sensitive fields are blurred and an upgrade prompt is attached below the content.
 */
package com.quataza.websecurity.logdogui.alertsscreens.cardprotector;

import android.app.Activity;
import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.CardProtectorMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.CardProtectorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.AppResources.Id;
import com.quataza.websecurity.logdogui.AppResources.Layout;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.CountryList;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;

public class CardProtectorFirstDetailsFragment extends BaseFragment {
    /**
     * Argument key for the blur flag, whose value is also passed as the last argument of every
     * tracked event from this screen.
     */
    public static String blurTextArg = "blur_text_arg";
    private static String accountIdArg = "account_id_arg";
    private static String alertIdArg = "alert_id_arg";

    private TextView buttonOk, buttonContinue;
    private LinearLayout progressLayout;

    private CardProtectorAlertData alertData;
    private MonitorKey accountId;
    private String alertId;
    /**
     * Resolved in onCreateView and reused by every tracking call and by the owner-name fallback.
     */
    IMonitorState monitorState;


    public CardProtectorFirstDetailsFragment() {
    }

    /**
     * Expects a key and id whose alert is present in the account summary as
     * CardProtectorAlertData, because its severity is read at once to cancel the matching
     * notification.
     */
    public static CardProtectorFirstDetailsFragment newInstance(MonitorKey monitorKey, String alertId, boolean blurText) {
        CardProtectorFirstDetailsFragment fragment = new CardProtectorFirstDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(accountIdArg, monitorKey);
        args.putString(alertIdArg, alertId);
        args.putBoolean(blurTextArg, blurText);
        fragment.setArguments(args);

        CardProtectorAlertData alert = (CardProtectorAlertData)MonitorStateManager.getInstance().getMonitorAccountSummaryData(monitorKey).getAlert(alertId);
        AlertNotifications.cancelNotification(monitorKey, alert.mSeverity);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.card_guard_first_alert_details_screen, container, false);
        // All state is rebuilt from the arguments bundle here, so a recreated fragment finds the
        // same monitor and alert.
        accountId = (MonitorKey)getArguments().getSerializable(accountIdArg);
        alertId = getArguments().getString(alertIdArg);
        monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);
        // Can be null when the summary no longer holds this id; bindAlertDetails then binds
        // nothing.
        alertData = (CardProtectorAlertData)monitorState.getAccountSummary().getAlert(alertId);

        final String screenName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(screenName, "credit_card_exposed", true, "alert", "card_protector_first_details", "open", getArguments().getBoolean(blurTextArg));

        buttonOk = (TextView)view.findViewById(Id.button_ok);
        buttonContinue = (TextView)view.findViewById(Id.button_continue);

        progressLayout = (LinearLayout)view.findViewById(Id.progress);

        // Dismissing is wired only for an alert that exists and is not already dismissed;
        // otherwise tapping the button does nothing.
        if (alertData != null && !alertData.mDismissed) {
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNotMineClicked();
                }
            });
        }

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClicked();
            }
        });

        // The header back arrow reuses canPop, so it logs the back event and shows the alert data.
        view.findViewById(Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        bindAlertDetails(view, alertData, savedInstanceState);

        return view;
    }

    /**
     * Fills the detail rows from the alert; with a null alert every view keeps its state from the
     * layout.
     */
    private void bindAlertDetails(View view, final CardProtectorAlertData alertData, Bundle savedInstanceState) {
        if (alertData != null) {
            TextView header = (TextView)view.findViewById(Id.header_title);
            TextView alertTitleTV = (TextView)view.findViewById(Id.cg_alert_title);
            TextView alertExplanationTV = (TextView)view.findViewById(Id.cg_alert_explanation);
            TextView ownerNameTV = (TextView)view.findViewById(Id.cg_owner_name);
            TextView addressTV = (TextView)view.findViewById(Id.cg_address);
            TextView zipCodeTV = (TextView)view.findViewById(Id.cg_alert_zip_code);
            TextView cardDataTV = (TextView)view.findViewById(Id.cg_card_data);
            TextView priceTV = (TextView)view.findViewById(Id.cg_price);
            TextView expirationDateTV = (TextView)view.findViewById(Id.cg_expiration_date);

            LinearLayout nameLayout = (LinearLayout)view.findViewById(Id.cg_name_linear);
            LinearLayout addressLayout = (LinearLayout)view.findViewById(Id.cg_country_linear);
            LinearLayout zipCodeLayout = (LinearLayout)view.findViewById(Id.cg_zip_linear);
            LinearLayout cardDataLayout = (LinearLayout)view.findViewById(Id.cg_bin_linear);
            LinearLayout expirationDateLayout = (LinearLayout)view.findViewById(Id.cg_expiration_linear);
            LinearLayout priceLinear = (LinearLayout)view.findViewById(Id.cg_price_linear);

            header.setText(alertData.mScreen1Header);
            header.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT));

            alertTitleTV.setText(alertData.mMessageTitle);
            alertExplanationTV.setText(Html.fromHtml(alertData.mMessageText));

            // The name row is always shown, with the alert's owner name when present and otherwise
            // the card name from the monitor state, which is cast to CardProtectorMonitorState.
            if (!TextUtils.isEmpty(alertData.mOwnerName)) {
                ownerNameTV.setText(alertData.mOwnerName);
                nameLayout.setVisibility(View.VISIBLE);
            } else {
                ownerNameTV.setText(((CardProtectorMonitorState)monitorState).getCreditCardName());
                nameLayout.setVisibility(View.VISIBLE);
            }

            // mAddress holds a country code, and the row shows the name of the country that
            // CountryList.findByCode returns for it.
            if (!TextUtils.isEmpty(alertData.mAddress)) {
                addressTV.setText(CountryList.findByCode(alertData.mAddress).getName());
                addressLayout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(alertData.mZipCode)) {
                zipCodeTV.setText(alertData.mZipCode);
                zipCodeLayout.setVisibility(View.VISIBLE);
            }

            // Six asterisks are appended after the BIN, so "411111" displays as "411111******".
            if (!TextUtils.isEmpty(alertData.mCardBin)) {
                cardDataTV.setText(alertData.mCardBin + "******");
                cardDataLayout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(alertData.mCardExpiration)) {
                expirationDateTV.setText(alertData.mCardExpiration);
                expirationDateLayout.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(alertData.mCardPrice)) {
                priceTV.setText(alertData.mCardPrice);
                priceLinear.setVisibility(View.VISIBLE);
            }

            // Button 1 text goes on continue and is parsed as HTML; button 2 text goes on the "not
            // mine" button as plain text.
            buttonContinue.setText(Html.fromHtml(alertData.mScreen1Button1));
            buttonOk.setText(alertData.mScreen1Button2);
            TypefaceManager.applyToViews((ViewGroup) view.findViewById(Id.buttons), TypefaceManager.FontWeight.REGULAR);
            // Blurred mode hides both buttons and blurs the card, expiration, price, country and
            // zip rows, leaving the title, explanation and owner name readable. It then attaches
            // an upgrade prompt below the scroll view that opens the add-monitor screen.
            if(getArguments().getBoolean(blurTextArg)) {
                view.findViewById(Id.buttons).setVisibility(View.GONE);
                ViewUtils.applyBlurToText(cardDataTV, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(expirationDateTV, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(priceTV, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(addressTV, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(zipCodeTV, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);

                RelativeLayout root = (RelativeLayout)view.findViewById(AppResources.Id.card_protector_alert_details_1_root_relative_layout);
                LinearLayout upgradeNowBtn = (LinearLayout) getLayoutInflater(savedInstanceState).inflate(Layout.authorization_ended_upgrade_now_summary_and_alert, null);
                ScrollView scrollView = (ScrollView)view.findViewById(AppResources.Id.card_protector_alert_details_1_scroll_view);
                upgradeNowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiContext.getInstance().getResources().showAddMonitor(CardProtectorFirstDetailsFragment.this);
                    }
                });
                ViewUtils.attachBelow(root, scrollView, upgradeNowBtn);
            }
        }
    }

    private void onNotMineClicked() {
        String screenName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(screenName, "credit_card_exposed", true, "alert", "card_protector_first_details", "not_mine", getArguments().getBoolean(blurTextArg));

        // Both buttons are disabled and the progress is shown so the dismissal cannot be sent
        // twice while handleAlert runs.
        buttonOk.setEnabled(false);
        buttonContinue.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);

        // Marks the alert as dismissed at the current time; the callback ignores both the success
        // value and any exception.
        MonitorStateManager.getInstance().handleAlert(accountId, alertId,
                MonitorStateManager.AlertHandleReason.DISMISSED,
                System.currentTimeMillis(),
                null,
                new CallbackTask.Callback<Boolean>() {
                    @Override
                    public void run(Boolean success, Exception e) {
                        //Leaving this fragment, no need to re-enable buttons, etc.
                        Activity activity = getActivity();
                        // The fragment may be detached by the time the callback arrives, and with
                        // no activity there is no UI to update.
                        if (activity == null) {
                            return;
                        }
                        // Posted to the UI thread because it touches views. The next screen is the
                        // alert data with true as the fourth argument, whereas canPop passes
                        // false.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);

                                UiContext.getInstance().getResources().showAlertData(
                                        CardProtectorFirstDetailsFragment.this,
                                        accountId.getMonitorName(),
                                        accountId.getAccountId(),
                                        true,
                                        alertData);
                            }
                        });
                    }
                }
        );
    }

    private void onContinueClicked() {
        String screenName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(screenName, "credit_card_exposed", true, "alert", "card_protector_first_details", "continue", getArguments().getBoolean(blurTextArg));
        // Passes the same key and alert id on, so the second screen looks up the same alert.
        switchToFragment(CardProtectorSecondDetailsFragment.newInstance(accountId, alertId), false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean canPop() {
        // Logs the back event, then shows the alert data instead of popping; returning true
        // reports the back as handled.
        final String screenName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(screenName, "credit_card_exposed", true, "alert", "card_protector_first_details", "back", getArguments().getBoolean(blurTextArg));

        UiContext.getInstance().getResources().showAlertData(
                this,
                accountId.getMonitorName(),
                accountId.getAccountId(),
                false,
                alertData);

        return true;
    }
}
