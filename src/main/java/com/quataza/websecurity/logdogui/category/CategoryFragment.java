/*
 * Shows the monitors of one MonitorCategory as sections in a RecyclerView backed by a
 * SectionedRecyclerViewAdapter. newInstance stores the category's ordinal in the arguments, and
 * onCreateView turns it back into the enum to pick the header title and event name. onResume
 * refreshes the authorization notices, rebuilds the sections and fetches profile-insight
 * notifications to drive the companion snackbar. It then registers this fragment with
 * MonitorStateManager, storage and preferences, and onPause removes those same registrations.
 * Change callbacks ignore monitors outside this category and post loadSections to the UI thread,
 * so the list is always rebuilt whole.
 */
package com.quataza.websecurity.logdogui.category;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.quataza.websecurity.logdogcommon.authorization.AuthorizationObserver;
import com.quataza.websecurity.logdogcommon.trainingperiod.TrainingPeriodListener;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor.MonitorCategory;
import com.quataza.websecurity.logdogmonitorstate.IAccountDataChangedListener;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorStateStatusChangedListener;
import com.quataza.websecurity.logdogmonitorstate.ISessionExpiredListener;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.CompanionNotificationManager;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.IProfileInsightNotificationData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.monitorselection.MultipleMonitorSelectionDialog;
import com.quataza.websecurity.logdogui.profileinsights.ProfileInsightsFirstScreenFragment;
import com.quataza.websecurity.logdogui.snackbar.QuataZaSnackBarView;
import com.quataza.websecurity.logdogui.views.ActionCallback;
import com.quataza.websecurity.logdogui.views.AuthorizationNoticeForFreeFeaturesView;
import com.quataza.websecurity.logdogui.views.AuthorizationNoticeView;

import java.util.ArrayList;
import java.util.Map;

public class CategoryFragment extends BaseFragment implements AuthorizationObserver, TrainingPeriodListener,
        IAccountDataChangedListener, IMonitorStateStatusChangedListener, ISessionExpiredListener, MultipleMonitorSelectionDialog.MultiSelectionListener {

    /**
     * Argument key under which newInstance stores the category ordinal; onCreateView reads it
     * back.
     */
    private static final String CATEGORY_KEY_BUNDLE = "category_arg";

    /**
     * Only the ordinal goes into the Bundle; onCreateView indexes MonitorCategory.values() with
     * it, so ordinal 2 comes back as values()[2].
     */
    public static CategoryFragment newInstance(MonitorCategory category) {
        Bundle args = new Bundle();
        args.putInt(CATEGORY_KEY_BUNDLE, category.ordinal());
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    private View rootView;
    /**
     * Event name passed as the first value of every onTripleReceived call here; it is set by the
     * switch in onCreateView and stays null for a category none of its cases match.
     */
    private String categoryAnalyticsName;
    private MonitorCategory category;
    private RecyclerView monitorsList;
    private SectionedRecyclerViewAdapter adapter;
    private AuthorizationNoticeView authorizationNotice;
    private AuthorizationNoticeForFreeFeaturesView freeFeaturesNotice;

    private QuataZaSnackBarView companionSnackBar;
    /**
     * Dialog most recently opened from the not-activated section header; kept so
     * onMonitorsSelected can dismiss it.
     */
    private MultipleMonitorSelectionDialog notActivatedDialog;
    /**
     * Loaded once per view and reused each time updateCompanionSnackBar shows the snackbar.
     */
    private Animation slideDownAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(AppResources.Layout.total_protection_category_screen_layout, container, false);

        // Bundle.getInt returns 0 for a missing key, which would select values()[0]; the Bundle
        // itself comes from newInstance.
        int categoryIndex = getArguments().getInt(CATEGORY_KEY_BUNDLE);
        category = MonitorCategory.values()[categoryIndex];

        authorizationNotice = (AuthorizationNoticeView) rootView.findViewById(AppResources.Id.authorization_notice);
        freeFeaturesNotice = (AuthorizationNoticeForFreeFeaturesView) rootView.findViewById(AppResources.Id.authorization_notice_free_features);

        monitorsList = (RecyclerView) rootView.findViewById(AppResources.Id.category_monitors_list);
        monitorsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new SectionedRecyclerViewAdapter();

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
        // Auto-measure makes the list size itself to its content, and nested scrolling is turned
        // off so it does not pass scroll events to a scrolling parent.
        manager.setAutoMeasureEnabled(true);
        monitorsList.setLayoutManager(manager);
        monitorsList.setNestedScrollingEnabled(false);
        // The adapter starts with no sections; loadSections fills it from onResume and
        // onResumeFromBackStack.
        monitorsList.setAdapter(adapter);

        companionSnackBar = (QuataZaSnackBarView) rootView.findViewById(AppResources.Id.companion_snack_bar);
        // Stays hidden until updateCompanionSnackBar finds a notification for this category.
        companionSnackBar.setVisibility(View.GONE);
        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.Anim.slide_down_from_top);

        rootView.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through canPop so the back event is reported before the fragment pops.
                canPop();
            }
        });
        TextView headerTitle = (TextView) rootView.findViewById(AppResources.Id.header_title);
        String title = "";
        // One switch sets both the event name and the header title; for example, EXPOSED_INFO
        // yields "stolenDataCategory" and the exposed-info header string.
        switch (category) {
            case DEVICE:
                categoryAnalyticsName = "myIphoneCategory";
                title = getContext().getResources().getString(AppResources.StringIds.monitor_category_device_header);
                break;
            case EXPOSED_INFO:
                categoryAnalyticsName = "stolenDataCategory";
                title = getContext().getResources().getString(AppResources.StringIds.monitor_category_exposed_info_header);
                break;
            case ONLINE_ACCOUNTS:
                categoryAnalyticsName = "myAccountsCategory";
                title = getContext().getResources().getString(AppResources.StringIds.monitor_category_online_accounts_header);
                break;
        }
        headerTitle.setText(title);

        // Uses whatever notification the manager returns right now; onResume runs this again after
        // fetching all notifications.
        updateCompanionSnackBar();

        return rootView;
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();

        UiContext.getInstance().getListener().onTripleReceived(categoryAnalyticsName, "open", "");

        loadSections();
    }

    @Override
    public void onResume() {
        super.onResume();

        UiContext.getInstance().getListener().onTripleReceived(categoryAnalyticsName, "open", "");

        updateAuthorizationNotices();

        loadSections();

        // The callback ignores both result and error, so every completion, including a failed
        // fetch, re-evaluates the snackbar.
        CompanionNotificationManager.getInstance().getAllProfileInsightsNotifications(new CallbackTask.Callback<Void>() {
            @Override
            public void run(Void result, Exception error) {
                updateCompanionSnackBar();
            }
        });

        // Each registration here is removed in onPause, so the change callbacks below reach this
        // fragment only while it is resumed.
        MonitorStateManager.getInstance().registerAccountSummaryDataListener(this);
        MonitorStateManager.getInstance().registerMonitorStateStatusListener(this);
        MonitorStateManager.getInstance().registerSessionExpiredListener(this);
        UiContext.getInstance().getStorage().addListener(this);

        // Preferences may be null, so the add here and the remove in onPause share the same guard.
        if (UiContext.getInstance().getPreferences() != null) {
            UiContext.getInstance().getPreferences().addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MonitorStateManager.getInstance().removeAccountSummaryDataListener(this);
        MonitorStateManager.getInstance().removeMonitorStateStatusListener(this);
        MonitorStateManager.getInstance().removeSessionExpiredListener(this);
        UiContext.getInstance().getStorage().removeListener(this);

        if (UiContext.getInstance().getPreferences() != null) {
            UiContext.getInstance().getPreferences().removeListener(this);
        }
    }

    @Override
    public boolean canPop() {
        UiContext.getInstance().getListener().onTripleReceived(categoryAnalyticsName, "back", "");
        popFragment();

        return true;
    }

    /**
     * Rebuilds the whole list from scratch on every call: it clears all sections, asks
     * MonitorSectionManager for a fresh section-to-items map for this category, and adds one
     * MonitorSectionAdapter per map entry in the map's iteration order, which sets the order on
     * screen. Every section shares the two listeners created below.
     */
    private void loadSections() {
        adapter.removeAllSections();

        MonitorSectionAdapter.SectionHeaderListener headerListener = new MonitorSectionAdapter.SectionHeaderListener() {
            @Override
            public void onSectionHeaderClick(MonitorSectionAdapter sectionAdapter) {
                // Only the not-activated header reacts to clicks; headers of other sections fall
                // through the switch and do nothing.
                switch (sectionAdapter.getSection()) {

                    case NOT_ACTIVATED_SECTION:
                        notActivatedDialog = MultipleMonitorSelectionDialog.newInstance();
                        // The target fragment gives the dialog a way to reach this fragment, which
                        // implements MultiSelectionListener and receives the selection in
                        // onMonitorsSelected.
                        notActivatedDialog.setTargetFragment(CategoryFragment.this, 0);
                        switchToFragment(notActivatedDialog, false);
                        break;
                }
            }
        };

        MonitorSectionAdapter.ItemClickListener itemListener = new MonitorSectionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MonitorSectionAdapter sectionAdapter, int position) {
                // position counts across the whole sectioned adapter, headers included, and
                // getPositionInSection converts it to an index within this section's items. For
                // example, with a header at 0, three items at 1 to 3 and the next header at 4,
                // position 5 maps to index 0 of the second section.
                int sectionIndex = adapter.getPositionInSection(position);
                MonitorListItem item = sectionAdapter.getItems().get(sectionIndex);

                // The action name carries the section, for example "pressed_PROTECTED_SECTION",
                // and the detail carries the monitor name.
                UiContext.getInstance().getListener().onTripleReceived(categoryAnalyticsName, "pressed_" + item.getSection().name(), item.getMonitorName());

                // Protected, not-protected and not-authorized items open the alert screen for the
                // monitor and its account id; not-activated items open the home screen for that
                // monitor.
                switch (item.getSection()) {
                    case PROTECTED_SECTION:
                    case NOT_PROTECTED_SECTION:
                    case NOT_AUTHORIZED_SECTION:
                        UiContext.getInstance().getResources().showAlert(CategoryFragment.this, item.getMonitorName(), item.getAccountId());
                        break;

                    case NOT_ACTIVATED_SECTION:
                        UiContext.getInstance().getResources().showHome(CategoryFragment.this, item.getMonitorName());
                        break;
                }
            }
        };

        Map<MonitorSectionManager.Section, ArrayList<MonitorListItem>> sections = MonitorSectionManager.getInstance().buildSections(category);

        for (Map.Entry<MonitorSectionManager.Section, ArrayList<MonitorListItem>> entry : sections.entrySet()) {
            MonitorSectionAdapter sectionAdapter = new MonitorSectionAdapter(getContext(), category, entry.getKey(), entry.getValue());
            sectionAdapter.setItemClickListener(itemListener);
            sectionAdapter.setHeaderClickListener(headerListener);
            adapter.addSection(sectionAdapter);
        }

        adapter.notifyDataSetChanged();
    }

    private void updateCompanionSnackBar() {
        // final so both click listeners below act on this same notification object.
        final IProfileInsightNotificationData notification = CompanionNotificationManager.getInstance().getLatestProfileInsightsNotification(category);
        // isAdded guards the call that arrives from the asynchronous fetch started in onResume,
        // which can complete after the fragment is detached.
        if (notification != null && isAdded()) {
            companionSnackBar.setDetailsText(notification.getNotificationBarText());
            companionSnackBar.setInAnimation(slideDownAnimation);
            companionSnackBar.setVisibility(View.VISIBLE);

            companionSnackBar.setOnPostivieButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiContext.getInstance().getListener().onTripleReceived(categoryAnalyticsName, "companion_snack_bar_open", "");
                    // The snackbar is hidden before switching, so it is already gone when the user
                    // comes back.
                    companionSnackBar.setVisibility(View.GONE);
                    switchToFragment(ProfileInsightsFirstScreenFragment.newInstance(notification.getId()), false);
                }
            });
            companionSnackBar.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    companionSnackBar.setVisibility(View.GONE);
                    UiContext.getInstance().getListener().onTripleReceived(categoryAnalyticsName, "companion_snack_bar_dismiss", "");
                    // Only dismissing marks the notification as opened here; the positive button
                    // hands the id to ProfileInsightsFirstScreenFragment instead.
                    CompanionNotificationManager.getInstance().setNotificationOpened(notification.getId());
                }
            });
        } else {
            companionSnackBar.setVisibility(View.GONE);
        }
    }

    private void updateAuthorizationNotices() {
        // Counts as authorized only when storage reports both authorization and a paid program;
        // either one false shows a notice.
        boolean isAuthorized = UiContext.getInstance().getStorage().isAuthorized() && UiContext.getInstance().getStorage().isPaidProgram();
        ActionCallback upgradeCallback = new ActionCallback() {
            @Override
            public void perform() {
                UiContext.getInstance().getListener().onTripleReceived(categoryAnalyticsName, "upgrade", "");
                UiContext.getInstance().getResources().showAddMonitor(CategoryFragment.this);
            }
        };
        // Both notices share one callback, which reports "upgrade" and opens the add-monitor
        // screen.
        authorizationNotice.setListener(upgradeCallback);
        freeFeaturesNotice.setListener(upgradeCallback);

        // At most one notice is visible: none when authorized, otherwise the free-features notice
        // for DEVICE and the authorization notice for any other category. Each is refreshed after
        // it is made visible.
        if (isAuthorized) {
            authorizationNotice.setVisibility(View.GONE);
            freeFeaturesNotice.setVisibility(View.GONE);
        } else {
            if (category == AvailableMonitor.MonitorCategory.DEVICE) {
                authorizationNotice.setVisibility(View.GONE);
                freeFeaturesNotice.setVisibility(View.VISIBLE);
                freeFeaturesNotice.refresh();
            } else {
                authorizationNotice.setVisibility(View.VISIBLE);
                authorizationNotice.refresh();
                freeFeaturesNotice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void accountDataChanged(IMonitorState iMonitorState, IAccountDataChangedListener.AccountDataChangeType accountDataChangeType) {
        // Returns early when isUnavailable() reports true; otherwise the rebuild is posted with
        // runOnUiThread because loadSections touches the adapter.
        if (isUnavailable()) {
            return;
        }
        ArrayList<String> availableMonitors = MonitorStateManager.getInstance().getAvailableMonitorsForCategory(category);
        // Changes to monitors that are not available for this category do not trigger a rebuild.
        if (!availableMonitors.contains(iMonitorState.getMonitorStateName())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSections();
            }
        });
    }

    @Override
    public void sessionChanged(IMonitorState iMonitorState, boolean isChange) {
        if (isUnavailable()) {
            return;
        }
        ArrayList<String> availableMonitors = MonitorStateManager.getInstance().getAvailableMonitorsForCategory(category);
        if (!availableMonitors.contains(iMonitorState.getMonitorStateName())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSections();
            }
        });
    }

    @Override
    public void monitorStateStatusChanged(IMonitorState iMonitorState) {
        if (isUnavailable()) {
            return;
        }

        ArrayList<String> availableMonitors = MonitorStateManager.getInstance().getAvailableMonitorsForCategory(category);
        // a null state means any monitor may have changed
        if (iMonitorState != null && !availableMonitors.contains(iMonitorState.getMonitorStateName())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSections();
            }
        });
    }

    @Override
    public void onChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSections();
                updateAuthorizationNotices();
            }
        });
    }

    @Override
    public void onTrainingPeriodChanged() {
        // ignore
    }

    @Override
    public void onMonitorsSelected(ArrayList<String> selectedMonitors) {
        UserSession.getInstance().setOnlineMonitors(selectedMonitors);

        loadSections();

        if (notActivatedDialog != null) {
            notActivatedDialog.dismiss();
        }
    }
}
