/*
 * Shows a notification's HTML "more info" text with a single back button, tracking an open event
 * when the view is built and a back event on leaving. The notification data and the opening
 * screen's class come from the arguments set by newInstance. Both the button and canPop track the
 * same event and then pop this fragment, so the user returns to the previous screen.
 */
package com.quataza.websecurity.logdogui.profileinsights;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.IProfileInsightNotificationData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class ProfileInsightsMoreInfoFragment extends BaseFragment {
    private View rootView;
    private IProfileInsightNotificationData notificationData;
    private Class openedFrom;

    /**
     * Both values go into the arguments as Serializable under "notification_data" and
     * "opened_from", the keys onCreateView reads back.
     */
    public static ProfileInsightsMoreInfoFragment newInstance(IProfileInsightNotificationData notificationData, Class openedFrom) {
        ProfileInsightsMoreInfoFragment fragment = new ProfileInsightsMoreInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("notification_data", notificationData);
        bundle.putSerializable("opened_from", openedFrom);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.frag_profile_insights_more_info_screen, container, false);

        // Fragments must be created through newInstance; missing arguments make these reads throw.
        this.notificationData = (IProfileInsightNotificationData)getArguments().getSerializable("notification_data");
        this.openedFrom = (Class)getArguments().getSerializable("opened_from");

        final String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        // Tracked in onCreateView, so the event fires each time the view is created.
        UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                "companion", "more_info", "open", false);


        // The more-info text is parsed as HTML so its markup is rendered.
        Spanned htmlText = HtmlHelper.fromHtml(notificationData.getMoreInfoText());
        TextView text = (TextView)rootView.findViewById(AppResources.Id.profile_insights_more_info_screen_text);
        text.setText(htmlText);

        Button button = (Button)rootView.findViewById(AppResources.Id.profile_insights_more_info_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
                UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                        "companion", "more_info", "back", false);
                // Pops back to the screen that pushed this one, unlike the other profile-insight
                // screens, which open monitor settings.
                goBack();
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

    private void goBack() {
        popFragment();
    }

    @Override
    public boolean canPop() {
        // Tracks the same "back" event as the button, so both exits are counted alike, then pops
        // and reports back as handled.
        String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                "companion", "more_info", "back", false);
        goBack();
        return true;
    }
}
