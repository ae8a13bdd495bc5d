/*
 * Loads one profile-insight notification by its id and shows it as a first screen with one of two
 * layouts, then sends each button press to a further screen. The id travels from newInstance
 * through the arguments to onCreateView. onResume then hides the content and starts an
 * asynchronous load, and the load callback fills the layout that matches the data's runtime type.
 * It also marks the notification opened, tracks an "open" event and reveals the content. The
 * rootView, progressBarLayout and notificationData fields are shared by the callbacks. A device
 * confirmation takes a second asynchronous round trip, through repsonsedToDeviceNotification and
 * onDeviceNotificationResponded.
 */
package com.quataza.websecurity.logdogui.profileinsights;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitorstate.DataBreachMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.CompanionNotificationManager;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.IProfileInsightNotificationData;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.ProfileInsightsGenericNotificationData;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.ProfileInsightsLocationAndDeviceNotificationData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.osp.ManageOspContentFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspSettingsFragment;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

import java.util.ArrayList;

public class ProfileInsightsFirstScreenFragment extends BaseFragment {
    private View rootView;
    private RelativeLayout progressBarLayout;

    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Typeface lightTypeface;

    /**
     * Read from the "notification_id" argument in onCreateView. It is used both to load the
     * notification and to answer a device notification.
     */
    private String notificationId;

    /**
     * Stays null until a load succeeds, so canPop must check it before tracking the back event.
     */
    private IProfileInsightNotificationData notificationData;

    /**
     * The id is stored under "notification_id", the same key onCreateView reads back, so the two
     * strings must stay equal.
     */
    public static ProfileInsightsFirstScreenFragment newInstance(String notificationId) {
        ProfileInsightsFirstScreenFragment fragment = new ProfileInsightsFirstScreenFragment();

        Bundle bundle = new Bundle();
        bundle.putString("notification_id", notificationId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.frag_profile_insights_first_screen, container, false);

        // Assumes the fragment was built through newInstance; without arguments getArguments()
        // returns null and this line throws.
        notificationId = getArguments().getString("notification_id");

        regularTypeface = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR);
        boldTypeface = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.BOLD);
        lightTypeface = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT);

        // If we initiated another task then show a progress bar that covers the screen until the task has ended
        progressBarLayout = (RelativeLayout)rootView.findViewById(AppResources.Id.progress_bar_layout);
        TextView text = (TextView)progressBarLayout.findViewById(AppResources.Id.progress_bar_text);
        text.setText(getContext().getResources().getString(AppResources.StringIds.loading));
        // Starts hidden; loadNotification and the device response each show it while a request is
        // in flight.
        progressBarLayout.setVisibility(View.GONE);

        TextView pageTitle = (TextView)rootView.findViewById(AppResources.Id.header_title);
        pageTitle.setText(getContext().getResources().getString(AppResources.StringIds.profile_insights_title_protective_action));

        View headerBackImageView = (View)rootView.findViewById(AppResources.Id.header_back);
        headerBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header arrow reuses canPop, so the back arrow and the system back both track
                // "back" and then open monitor settings.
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
        // The load runs on every resume, including a return from a screen pushed by this one.
        // Hiding the content first keeps stale or half-filled views out of sight until
        // onNotificationLoaded shows them again.
        rootView.findViewById(AppResources.Id.main_content_layout).setVisibility(View.GONE);
        loadNotification();
    }

    private void loadNotification() {
        showProgress();

        // The callback result is cast to IProfileInsightNotificationData; any other non-null
        // result type would throw ClassCastException in the callback.
        CompanionNotificationManager.getInstance().getProfileInsightsNotification(notificationId, new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception error) {
                onNotificationLoaded((IProfileInsightNotificationData)result, error);
            }
        });
    }

    public void onNotificationLoaded(IProfileInsightNotificationData notificationData, Exception error) {

        // On an error or null data, only the error text appears, and the main content stays hidden
        // from onResume. notificationData also keeps its earlier value, which is null on a first
        // load.
        if (error != null || notificationData == null) {
            showError();
            return;
        }

        this.notificationData = notificationData;

        // Only a successful load marks the notification opened, using the id from the loaded data
        // rather than the argument.
        CompanionNotificationManager.getInstance().setNotificationOpened(this.notificationData.getId());

        // The location/device type is tested first. If the data is neither known type, both
        // layouts are hidden, yet the open event is still tracked and the empty main content is
        // shown.
        if (notificationData instanceof ProfileInsightsLocationAndDeviceNotificationData) {
            showLocationAndDeviceScreen((ProfileInsightsLocationAndDeviceNotificationData)notificationData);
        } else if (notificationData instanceof ProfileInsightsGenericNotificationData) {
            showGenericScreen((ProfileInsightsGenericNotificationData)notificationData);
        } else {
            rootView.findViewById(AppResources.Id.profile_insights_first_screen_generic).setVisibility(View.GONE);
            rootView.findViewById(AppResources.Id.profile_insights_first_screen_device_location).setVisibility(View.GONE);
        }

        // The monitor name is mapped to a display title so that analytics events carry the
        // provider's title.
        String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
        UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                "companion", "details", "open", false);

        rootView.findViewById(AppResources.Id.main_content_layout).setVisibility(View.VISIBLE);
    }

    private void showError(){
        // Chooses the no-internet text when there is no network connection, otherwise the generic
        // connection error; the progress overlay is then removed so the error can be seen.
        int errorString = !NetworkInfoUtils.isNetworkConnected() ? AppResources.StringIds.summary_no_internet_connection : AppResources.StringIds.summary_connection_error;
        TextView error = (TextView)rootView.findViewById(AppResources.Id.profile_insights_first_screen_error);
        error.setText(errorString);
        error.setVisibility(View.VISIBLE);
        hideProgress();
    }

    private void showLocationAndDeviceScreen(final ProfileInsightsLocationAndDeviceNotificationData notificationData){
        ImageView imageView = (ImageView)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_image);
        // The image is chosen from the suspicious flag, type and subtype together.
        ProfileInsightsImages.setInsightImage(notificationData.foundSuspicious, notificationData.notificationType, notificationData.notificationSubType, imageView);
        TextView firstTitle = (TextView)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_title);
        firstTitle.setText(notificationData.firstScreenFirstTitleText);

        // Only the details text is parsed as HTML; the titles and button labels are set as plain
        // text.
        Spanned dynamicText = HtmlHelper.fromHtml(notificationData.firstScreenFirstDetailsText);
        TextView explanationText = (TextView)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_text);
				explanationText.setText(dynamicText);

        TextView question = (TextView)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_second_title);
        question.setText(notificationData.firstScreenSecondTitleText);

        // Resolved once and captured as final by all three click listeners below.
        final String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());

        Button positiveButton = (Button)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_positive_button);
        positiveButton.setText(notificationData.firstScreenPositiveButtonText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                        "companion", "details", "trusted_yes", false);

                // A "location" notification goes to the label chooser with no server call. Any
                // other type is answered at once as trusted (true), with the device layout hidden
                // and progress shown until onDeviceNotificationResponded runs.
                if (TextUtils.equals(notificationData.notificationType, "location")) {
                    switchToFragment(ProfileInsightsChooseLabelFragment.newInstance(notificationData), false);
                } else {
                    rootView.findViewById(AppResources.Id.profile_insights_first_screen_device_location).setVisibility(View.GONE);
                    showProgress();
                    // Uses the notificationId argument, not notificationData.getId(), to name the
                    // notification being answered.
                    CompanionNotificationManager.getInstance().repsonsedToDeviceNotification(notificationId, true, new CallbackTask.Callback() {
                        @Override
                        public void run(Object result, Exception error) {
                            onDeviceNotificationResponded(notificationData, (Void)result, error);
                        }
                    });
                }
            }
        });

        Button negativeButton = (Button)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_negative_button);
        negativeButton.setText(notificationData.firstScreenNegativeButtonText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                        "companion", "details", "not_trusted", false);

                // The negative answer opens the not-user screen for every type, and no server
                // response is sent from here.
                switchToFragment(ProfileInsightsNotUserFragment.newInstance(notificationData), false);
            }
        });

        TextView explanation = (TextView)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_explanation_text);
        explanation.setText(notificationData.firstScreenExplanationText);

        TextView moreInfo = (TextView)rootView.findViewById(AppResources.Id.profile_insights_location_device_first_screen_more_info_button);
        moreInfo.setPaintFlags(moreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                        "companion", "details", "more_info", false);

                // Passes this class as openedFrom so the more-info screen receives the screen it
                // was opened from.
                switchToFragment(ProfileInsightsMoreInfoFragment.newInstance(notificationData, ProfileInsightsFirstScreenFragment.class), false);
            }
        });

        // The layout becomes visible only after every view has its text and listener.
        rootView.findViewById(AppResources.Id.profile_insights_first_screen_device_location).setVisibility(View.VISIBLE);
        hideProgress();
    }

    private void showGenericScreen(final ProfileInsightsGenericNotificationData notificationData){
        ImageView imageView = (ImageView)rootView.findViewById(AppResources.Id.profile_insights_generic_first_screen_image);
        ProfileInsightsImages.setInsightImage(notificationData.foundSuspicious, notificationData.notificationType, notificationData.notificationSubType, imageView);

        TextView firstTitle = (TextView)rootView.findViewById(AppResources.Id.profile_insights_generic_first_screen_title);
        firstTitle.setText(notificationData.titleText);
        // Color.parseColor throws IllegalArgumentException for a malformed color string, so each
        // color field must hold a parseable value such as "#RRGGBB".
        firstTitle.setTextColor(Color.parseColor(notificationData.titleTextColor));

        // Defaults to empty, so the placeholder is removed rather than left in place when no
        // monitor state supplies a name.
        String userName = "";
        final String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());

        // A monitor state is looked up only when both the monitor name and the account id are
        // non-empty. If a state matched both instanceof checks, the data-breach email would win
        // because it is assigned last.
        if (!TextUtils.isEmpty(notificationData.monitorName) && !TextUtils.isEmpty(notificationData.accountId)) {
            IMonitorState state = MonitorStateManager.getInstance().getMonitorState(new MonitorKey(notificationData.monitorName, notificationData.accountId));
            if (state != null) {
                if (state instanceof IOspMonitorStateManager) {
                    userName = ((IOspMonitorStateManager) state).getUserName();
                }
                if (state instanceof DataBreachMonitorState) {
                    userName = ((DataBreachMonitorState) state).getMonitorEmail();
                }
            }
        }

        // String.replace swaps every occurrence, and it runs before HTML parsing, so the inserted
        // name is parsed as part of the markup. For example, with a data-breach state whose email
        // is E, "Found for $$user_name$$" becomes "Found for E".
        String displayedText = notificationData.detailsText.replace("$$user_name$$", userName);
        Spanned dynamicText = HtmlHelper.fromHtml(displayedText);
        TextView explanationText = (TextView)rootView.findViewById(AppResources.Id.profile_insights_generic_first_screen_text);
        explanationText.setText(dynamicText);
        explanationText.setTextColor(Color.parseColor(notificationData.detailsTextColor));

        Button button = (Button)rootView.findViewById(AppResources.Id.profile_insights_generic_first_screen_positive_button);
        button.setText(notificationData.firstButtonText);
        button.setTextColor(Color.parseColor(notificationData.firstButtonTextColor));
        button.setBackgroundColor(Color.parseColor(notificationData.firstButtonBackgroundColor));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                        "companion", "details", "handle_notification", false);

                handleGenericAction(notificationData);
            }
        });

        TextView moreInfo = (TextView)rootView.findViewById(AppResources.Id.profile_insights_generic_first_screen_more_info_button);

        // The more-info link appears only when there is more-info text to show; its label comes
        // from secondButtonText.
        if (!TextUtils.isEmpty(notificationData.moreInfoScreenText)) {
            moreInfo.setPaintFlags(moreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            moreInfo.setText(notificationData.secondButtonText);
            moreInfo.setVisibility(View.VISIBLE);
            moreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                            "companion", "details", "more_info", false);

                    switchToFragment(ProfileInsightsMoreInfoFragment.newInstance(notificationData, ProfileInsightsFirstScreenFragment.class), false);
                }
            });
        } else {
            moreInfo.setVisibility(View.GONE);
        }

        rootView.findViewById(AppResources.Id.profile_insights_first_screen_generic).setVisibility(View.VISIBLE);
        hideProgress();
    }

    /**
     * The result is ignored; the updated-profile screen is shown only when the response succeeded,
     * otherwise the error text is shown.
     */
    public void onDeviceNotificationResponded(ProfileInsightsLocationAndDeviceNotificationData notificationData, Void result, Exception error) {
        hideProgress();
        if (error == null) {
            switchToFragment(ProfileInsightsProfileUpdatedFragment.newInstance(notificationData), false);
        } else {
            // On failure the main content is hidden and the error text shown instead.
            rootView.findViewById(AppResources.Id.main_content_layout).setVisibility(View.GONE);
            showError();
        }
        // The device layout that the positive click hid is restored in both branches.
        rootView.findViewById(AppResources.Id.profile_insights_first_screen_device_location).setVisibility(View.VISIBLE);
    }

    private void showProgress(){
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any overlay left by a pending request when the screen goes away; onResume starts
        // a fresh load anyway.
        hideProgress();
    }

    @Override
    public boolean canPop() {
        // While notificationData is null (load pending or failed), no event is tracked and back
        // only navigates.
        if (notificationData != null) {
            String providerName = UiContext.getInstance().getResources().getTitle(notificationData.getNotificationMonitorName());
            UiContext.getInstance().getListener().trackEvent(providerName, notificationData.getNotificationType(), notificationData.isSuspicious(),
                    "companion", "details", "back", false);
        }
        // Always returns true, so back is handled here by opening monitor settings.
        closeScreen();
        return true;
    }

    private void handleGenericAction(ProfileInsightsGenericNotificationData notificationData) {
        String notificationType = notificationData.notificationType;

        // A notification that is not suspicious just closes. For a suspicious one, a "content"
        // subtype with a link goes to content management before the type is looked at; otherwise
        // the type picks the target, and unknown types also close.
        if (!notificationData.foundSuspicious) {
            closeScreen();
        } else if (TextUtils.equals(notificationData.notificationSubType, "content")
                && !TextUtils.isEmpty(notificationData.linkToContent)) {
            switchToFragment(ManageOspContentFragment.newInstance(getMonitorKey(notificationData), notificationData.linkToContent), true);

        } else if (TextUtils.equals(notificationType, "filters")
                || TextUtils.equals(notificationType, "recovery"))
        {
            // The settings screen needs a monitor key, so a notification without a monitor name or
            // account id closes instead.
            MonitorKey monitorKey = getMonitorKey(notificationData);
            if (monitorKey == null) {
                closeScreen();
            } else {
                switchToFragment(OspSettingsFragment.newInstance(monitorKey, notificationType), true);
            }
        } else if (TextUtils.equals(notificationType, "third_party_apps")) {
            MonitorKey monitorKey = getMonitorKey(notificationData);
            if (monitorKey == null) {
                closeScreen();
            } else {
                UiContext.getInstance().getResources().showAlertBrowser(this, monitorKey, "");
            }
        } else if (TextUtils.equals(notificationType, "data_breach")) {
            // With no data-breach monitor instances there is nothing to open, so the screen
            // closes.
            ArrayList<IMonitorState> monitorInstances = MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.DATA_BREACHES);
            if (monitorInstances.size() == 0) {
                closeScreen();
            } else {
                IMonitorState singleBreachedEmailState = null;

                // Picks the first monitor instance that has at least one alert.
                for (IMonitorState state : monitorInstances) {
                    if (state.getAccountSummary().getAlerts().size() > 0) {
                        singleBreachedEmailState = state;
                        break;
                    }
                }

                // A single alert is opened directly; no instance with alerts, or more than one
                // alert, opens the data-breach alert list. For example, instances with 0 and 1
                // alerts pick the second and open its one alert, while instances with 0 and 3
                // alerts show the list.
                if (singleBreachedEmailState != null && singleBreachedEmailState.getAccountSummary().getAlerts().size() <= 1) {
                    IMonitorAlertData alertData = (IMonitorAlertData) singleBreachedEmailState.getAccountSummary().getAlerts().get(0);
                    UiContext.getInstance().getResources().showAlertById(this, singleBreachedEmailState.getMonitorStateName(), singleBreachedEmailState.getMonitorStateAccountId(), alertData.getId());
                } else {
                    UiContext.getInstance().getResources().showAlert(this, Providers.DATA_BREACHES, null);
                }
            }
        } else {
            closeScreen();
        }
    }

    /**
     * Every close path opens the monitor settings screen; none of them pops this fragment.
     */
    private void closeScreen() {
        UiContext.getInstance().getResources().showMonitorSettings(this);
    }

    /**
     * Returns null unless both the monitor name and the account id are non-empty.
     */
    private MonitorKey getMonitorKey(ProfileInsightsGenericNotificationData notificationData) {
        MonitorKey monitorKey = (!TextUtils.isEmpty(notificationData.monitorName) && !TextUtils.isEmpty(notificationData.accountId)) ? new MonitorKey(notificationData.monitorName, notificationData.accountId) : null;
        return monitorKey;
    }
}
