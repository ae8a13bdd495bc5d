/*
 * Shows a screen where the user picks one of three labels for a location or device insight, then
 * reports that choice to the companion notification manager. newInstance stores the notification
 * data in the fragment's arguments. onCreateView reads it back, fills the header, image, title,
 * three option buttons and explanation text from it, and logs an "open" event. Pressing an option
 * logs the press, shows a spinner and sends the notification id with the chosen integer; on
 * success the callback moves to the profile-updated screen. The back arrow and the more-info link
 * each log their own event before leaving.
 */
package com.quataza.websecurity.logdogui.profileinsights;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.CompanionNotificationManager;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.IProfileInsightNotificationData;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.ProfileInsightsLocationAndDeviceNotificationData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class ProfileInsightsChooseLabelFragment extends BaseFragment {

    /**
     * Stores the data under the "notification_data" key that onCreateView reads back, so the data
     * stays available when the framework recreates the fragment from its arguments.
     */
    public static ProfileInsightsChooseLabelFragment newInstance(IProfileInsightNotificationData notificationData) {
        Bundle args = new Bundle();
        args.putSerializable("notification_data", notificationData);
        ProfileInsightsChooseLabelFragment fragment = new ProfileInsightsChooseLabelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    /**
     * Assigned in onCreateView; canPop and selectOption read it, so they rely on the view having
     * been created first.
     */
    private ProfileInsightsLocationAndDeviceNotificationData notificationData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.frag_profile_insights_choose_label_screen, container, false);

        // The cast needs the concrete location-and-device class, even though newInstance accepts
        // any IProfileInsightNotificationData; any other implementation would throw
        // ClassCastException here.
        notificationData = (ProfileInsightsLocationAndDeviceNotificationData) this.getArguments().getSerializable("notification_data");
        // Final so the more-info listener below can log with the same title; canPop and
        // selectOption compute it again from the notification data.
        final String monitorName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        // Every event on this screen uses the "companion" category and the "options" screen name,
        // and differs only in the action string: open, more_info, back or pressed_option_N.
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                notificationData.getNotificationType(),
                notificationData.isSuspicious(),
                "companion",
                "options",
                "open",
                false);

        TextView headerTitle = (TextView) rootView.findViewById(AppResources.Id.header_title);
        headerTitle.setText(getContext().getResources().getString(AppResources.StringIds.profile_insights_title_protective_action));

        View headerBackButton = rootView.findViewById(AppResources.Id.header_back);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through canPop so the back arrow logs the same "back" event before popping.
                canPop();
            }
        });

        ImageView imageView = (ImageView) rootView.findViewById(AppResources.Id.profile_insights_choose_label_screen_image);
        ProfileInsightsImages.setInsightImage(notificationData.foundSuspicious, notificationData.notificationType, notificationData.notificationSubType, imageView);

        TextView titleView = (TextView) rootView.findViewById(AppResources.Id.profile_insights_choose_label_screen_title);
        titleView.setText(notificationData.labelLocationScreenTitle);

        Button firstOptionButton = (Button) rootView.findViewById(AppResources.Id.profile_insights_choose_label_option_1);
        firstOptionButton.setText(notificationData.labelLocationScreenFirstOption);
        firstOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option values arrive as strings and are parsed into the integer sent with the
                // response, so each must hold a decimal integer or parseInt throws
                // NumberFormatException inside this click.
                selectOption(Integer.parseInt(notificationData.labelLocationScreenFirstOptionValue));
            }
        });

        Button secondOptionButton = (Button) rootView.findViewById(AppResources.Id.profile_insights_choose_label_option_2);
        secondOptionButton.setText(notificationData.labelLocationScreenSecondOption);
        secondOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(Integer.parseInt(notificationData.labelLocationScreenSecondOptionValue));
            }
        });

        Button thirdOptionButton = (Button) rootView.findViewById(AppResources.Id.profile_insights_choose_label_option_3);
        thirdOptionButton.setText(notificationData.labelLocationScreenThirdOption);
        thirdOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(Integer.parseInt(notificationData.labelLocationScreenThirdOptionValue));
            }
        });

        TextView explanationText = (TextView) rootView.findViewById(AppResources.Id.profile_insights_choose_label_screen_explanation_text);
        explanationText.setText(notificationData.labelLocationScreenExplanationText);

        TextView moreInfoButton = (TextView) rootView.findViewById(AppResources.Id.profile_insights_choose_label_screen_more_info_button);
        // OR-ing in the underline flag keeps the existing paint flags and adds the link-style
        // underline.
        moreInfoButton.setPaintFlags(moreInfoButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        notificationData.getNotificationType(),
                        notificationData.isSuspicious(),
                        "companion",
                        "options",
                        "more_info",
                        false);
                // The more-info screen receives this class along with the data.
                switchToFragment(ProfileInsightsMoreInfoFragment.newInstance(notificationData, ProfileInsightsChooseLabelFragment.class), false);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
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
     * Logs a "back" event, pops this fragment and always returns true.
     */
    @Override
    public boolean canPop() {
        final String monitorName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                notificationData.getNotificationType(),
                notificationData.isSuspicious(),
                "companion",
                "options",
                "back",
                false);
        popFragment();
        return true;
    }

    /**
     * option is the parsed value of the pressed button. For example, a button whose value string
     * is "2" logs "pressed_option_2" and sends 2 to the manager.
     */
    private void selectOption(final int option) {
        final String monitorName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                notificationData.getNotificationType(),
                notificationData.isSuspicious(),
                "companion",
                "options",
                "pressed_option_" + option,
                false);

        // A new dialog is made for each press, and the callback below captures it so it dismisses
        // that same instance when the response arrives.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // The dialog can be cancelled, which hides the spinner only. The request keeps running and
        // the callback still switches screens on success.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getActivity().getResources().getString(AppResources.StringIds.progress_dialog_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // A failed request dismisses the spinner and keeps the user on this screen.
        final CallbackTask.Callback<Void> callback = new CallbackTask.Callback<Void>() {
            @Override
            public void run(Void input, Exception exception) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (exception != null) {
                    return;
                }

                // Reached only when exception is null; the next screen receives the same
                // notification data.
                switchToFragment(ProfileInsightsProfileUpdatedFragment.newInstance(notificationData),false);
            }
        };
        // Sends the notification id and the chosen option. The callback gets a Void result, so a
        // null exception is the only sign of success.
        CompanionNotificationManager.getInstance().repsonsedToLocationNotification(
                notificationData.notificationId,
                option,
                callback);
    }
}
