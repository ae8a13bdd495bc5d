/*
 * Shows a details screen for a location or device insight, built from the choosedOption texts in
 * the notification data. As in the label chooser, newInstance stores the data in the arguments,
 * and onCreateView restores it, sets the header, image, details and explanation texts, and logs an
 * "open" event. The positive button logs "got_it" and hands this fragment to showMonitorSettings.
 * The more-info link opens the more-info screen with this class, and back logs "back" and pops.
 * Every event uses the "companion" category and the "not_trusted" screen name.
 */
package com.quataza.websecurity.logdogui.profileinsights;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.IProfileInsightNotificationData;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.ProfileInsightsLocationAndDeviceNotificationData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class ProfileInsightsNotUserFragment extends BaseFragment {

    /**
     * Uses the same "notification_data" key that onCreateView reads. The caller must pass the
     * concrete location-and-device type, because onCreateView casts to it.
     */
    public static ProfileInsightsNotUserFragment newInstance(IProfileInsightNotificationData notificationData) {
        Bundle args = new Bundle();
        args.putSerializable("notification_data", notificationData);
        ProfileInsightsNotUserFragment fragment = new ProfileInsightsNotUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    /**
     * Assigned in onCreateView and read by canPop, which therefore depends on the view having been
     * created.
     */
    private ProfileInsightsLocationAndDeviceNotificationData notificationData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.frag_profile_insights_not_user_screen, container, false);

        notificationData = (ProfileInsightsLocationAndDeviceNotificationData) this.getArguments().getSerializable("notification_data");
        // Final so the got-it and more-info listeners can log with the same title; canPop computes
        // it again.
        final String monitorName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                notificationData.getNotificationType(),
                notificationData.isSuspicious(),
                "companion",
                "not_trusted",
                "open",
                false);

        TextView headerTitle = (TextView) rootView.findViewById(AppResources.Id.header_title);
        headerTitle.setText(getContext().getResources().getString(AppResources.StringIds.profile_insights_title_protective_action));

        View headerBackButton = rootView.findViewById(AppResources.Id.header_back);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        ImageView imageView = (ImageView)rootView.findViewById(AppResources.Id.profile_insights_not_user_screen_image);
        ProfileInsightsImages.setInsightImage(notificationData.foundSuspicious, notificationData.notificationType, notificationData.notificationSubType, imageView);

        // The details text goes through HtmlHelper.fromHtml and is set as a Spanned, while the
        // button and explanation texts below are set as plain strings.
        Spanned detailsText = HtmlHelper.fromHtml(notificationData.choosedOptionScreenDetailsText);
        TextView text = (TextView) rootView.findViewById(AppResources.Id.profile_insights_not_user_screen_text);
        text.setText(detailsText);

        Button gotItButton = (Button) rootView.findViewById(AppResources.Id.profile_insights_not_user_screen_positive_button);
        gotItButton.setText(notificationData.choosedOptionScreenButtonText);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        notificationData.getNotificationType(),
                        notificationData.isSuspicious(),
                        "companion",
                        "not_trusted",
                        "got_it",
                        false);
                // Passes this fragment itself as the argument; the "got_it" event is logged before
                // this call.
                UiContext.getInstance().getResources().showMonitorSettings(ProfileInsightsNotUserFragment.this);
            }
        });

        TextView explanationText = (TextView) rootView.findViewById(AppResources.Id.profile_insights_not_user_screen_explanation_text);
        explanationText.setText(notificationData.choosedOptionScreenExplanationText);

        TextView moreInfoButton = (TextView) rootView.findViewById(AppResources.Id.profile_insights_not_user_screen_more_info_button);
        // Underlines the link text by adding the flag to the current paint flags rather than
        // replacing them.
        moreInfoButton.setPaintFlags(moreInfoButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(
                        monitorName,
                        notificationData.getNotificationType(),
                        notificationData.isSuspicious(),
                        "companion",
                        "not_trusted",
                        "more_info",
                        false);
                // The more-info screen receives this class with the data, the same call the label
                // chooser makes with its own class.
                switchToFragment(ProfileInsightsMoreInfoFragment.newInstance(notificationData, ProfileInsightsNotUserFragment.class), false);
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
     * Reached from the header back arrow. It logs "back" under "not_trusted", pops, and always
     * returns true.
     */
    @Override
    public boolean canPop() {
        final String monitorName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(
                monitorName,
                notificationData.getNotificationType(),
                notificationData.isSuspicious(),
                "companion",
                "not_trusted",
                "back",
                false);
        popFragment();
        return true;
    }
}
