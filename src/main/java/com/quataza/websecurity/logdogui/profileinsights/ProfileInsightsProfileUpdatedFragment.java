/*
 * Confirms a successful device response by showing the updated-profile texts and image carried in
 * the location/device notification data. The data comes from the arguments set by newInstance and
 * is read in onCreateView, which also tracks the "open" event. The OK button and the back action
 * share canPop, which tracks one event and opens monitor settings.
 */
package com.quataza.websecurity.logdogui.profileinsights;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.ProfileInsightsLocationAndDeviceNotificationData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class ProfileInsightsProfileUpdatedFragment extends BaseFragment {
    private View rootView;
    private ProfileInsightsLocationAndDeviceNotificationData notificationData;

    /**
     * Stored as Serializable under "notification_data", the key onCreateView reads back.
     */
    public static ProfileInsightsProfileUpdatedFragment newInstance(ProfileInsightsLocationAndDeviceNotificationData notificationData) {
        ProfileInsightsProfileUpdatedFragment fragment = new ProfileInsightsProfileUpdatedFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("notification_data", notificationData);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.frag_profile_insights_profile_updated_screen, container, false);

        // The cast requires location/device data, which newInstance's parameter type guarantees.
        this.notificationData = (ProfileInsightsLocationAndDeviceNotificationData)getArguments().getSerializable("notification_data");

        String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                "companion", "profile_updated", "open", false);

        ImageView image = (ImageView)rootView.findViewById(AppResources.Id.profile_insights_profile_updated_screen_image);
        // Uses the same image choice as the first screen, from the suspicious flag, type and
        // subtype.
        ProfileInsightsImages.setInsightImage(notificationData.foundSuspicious, notificationData.notificationType, notificationData.notificationSubType, image);

        TextView title = (TextView)rootView.findViewById(AppResources.Id.profile_insights_profile_updated_screen_title);
        title.setText(notificationData.updatedProfileScreenTitleText);

        // The details text is parsed as HTML; the title and button label stay plain text.
        Spanned details = HtmlHelper.fromHtml(notificationData.updatedProfileScreenDetailsText);
        TextView text = (TextView)rootView.findViewById(AppResources.Id.profile_insights_profile_updated_screen_text);
        text.setText(details);

        Button okButton = (Button)rootView.findViewById(AppResources.Id.profile_insights_profile_updated_button);
        okButton.setText(notificationData.updatedProfileScreenButtonText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reuses canPop, so it tracks the same event and leads to the same place as
                // back.
                canPop();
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

    @Override
    public boolean canPop() {
        String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                "companion", "profile_updated", "profile_updated", false);
        // Opens monitor settings instead of popping, so back does not return to the first screen,
        // whose device question has already been answered.
        UiContext.getInstance().getResources().showMonitorSettings(this);
        return true;
    }
}
