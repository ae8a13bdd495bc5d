/*
 * Drives the data-breach summary screen, which shows an overall status line, last-scan details, a
 * credentials-on-record count and one alert section per monitor account. onResume registers this
 * fragment with MonitorStateManager, shows the loader and requests fresh summaries. The fetch
 * callback either shows an error or calls updateContent, which re-reads and sorts the monitor
 * states and rebuilds every alert section. Change notifications from the manager also run
 * updateContent, posted to the UI thread. Because onPause unregisters the listeners, these updates
 * arrive only between onResume and onPause.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitorstate.IAccountDataChangedListener;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorStateStatusChangedListener;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.DataBreachMonitorSummaryData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.SummaryItemLayout;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.views.ActionCallback;
import com.quataza.websecurity.logdogui.views.AuthorizationNoticeView;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment for OSP monitor summary screen.
 */
public class AccountSummaryFragment extends BaseFragment implements
        IAccountDataChangedListener,
        IMonitorStateStatusChangedListener
{

    /**
     * Page Root view.
     */
    protected View rootView;

    /**
     * Additional typeface implementations.
     */
    protected Typeface regularFont, boldFont, lightFont;

    /**
     * Progress bar layout.
     */
    protected RelativeLayout progressLayout;

    /**
     * Main element layout.
     */
    protected LinearLayout mainLayout;

    /**
     * View with standard scrolling capabilities.
     */
    protected NestedScrollView summaryScroll;

    /**
     * Text for error output.
     */
    protected TextView errorText;

    /**
     * User accounts list.
     */
    private RecyclerView alertsList;

    /**
     * User accounts list adapter.
     */
    private SectionedRecyclerViewAdapter alertsAdapter;

    /**
     * Status Text.
     */
    private TextView statusText;

    /**
     * Details text.
     */
    private TextView detailsText;

    /**
     * Credentials summary layout.
     */
    private SummaryItemLayout credentialsSummary;

    /**
     * Shown when storage reports the app as not activated or not authorized; its action opens the
     * add-monitor screen.
     */
    private AuthorizationNoticeView authorizationNotice;


    /**
     * Create an instance of {@link AccountSummaryFragment}.
     *
     * @param showAlertDialogLocal Should show alert dialog?
     *
     * @return Created fragment.
     */
    public static AccountSummaryFragment newInstance(boolean showAlertDialogLocal)
    {
        AccountSummaryFragment fragment = new AccountSummaryFragment();

        Bundle args = new Bundle();
        // Stored under "showDialog" and read back in onResume, so the value survives fragment
        // recreation.
        args.putBoolean("showDialog", showAlertDialogLocal);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Fires once on fragment view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(AppResources.Layout.frag_data_breach_summary, container, false);

        regularFont =  TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR);
        boldFont = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.BOLD);
        lightFont = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT);

        // setup loading display
        progressLayout = (RelativeLayout)rootView.findViewById(AppResources.Id.progress_bar_layout);
        // The loading text is set once here; the loader stays hidden until loadSummary shows it.
        TextView progressText = (TextView)progressLayout.findViewById(AppResources.Id.progress_bar_text);
        progressText.setText(getContext().getResources().getString(AppResources.StringIds.loading));
        progressLayout.setVisibility(View.GONE);


        // setup common UI elements.
        TextView title = (TextView) rootView.findViewById(AppResources.Id.title);
        title.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        String titleText = getResources().getString(AppResources.StringIds.summary_title);
        // The summary title string is a format pattern whose argument is the data-breach
        // provider's display title.
        title.setText(String.format(titleText,
                UiContext.getInstance().getResources().getTitle(Providers.DATA_BREACHES)));

        // set monitor name
        TextView monitorName = rootView.findViewById(AppResources.Id.osp_monitor_summary_name);
        monitorName.setText(UiContext.getInstance().getResources().getTitle(Providers.DATA_BREACHES));


        // setup main UI elements.
        mainLayout = (LinearLayout)rootView.findViewById(AppResources.Id.osp_account_summary_main_linear);
        summaryScroll = (NestedScrollView)rootView.findViewById(AppResources.Id.summary_contents);
        errorText = (TextView)rootView.findViewById(AppResources.Id.error);

        // These views are cached in fields because updateContent rewrites them on every refresh.
        alertsList = (RecyclerView) rootView.findViewById(AppResources.Id.osp_monitor_summary_alerts_list);
        statusText = (TextView)rootView.findViewById(AppResources.Id.osp_monitor_summary_status);
        detailsText = (TextView)rootView.findViewById(AppResources.Id.osp_monitor_summary_details);
        credentialsSummary = (SummaryItemLayout) rootView.findViewById(AppResources.Id.summary_credentials_on_record);

        authorizationNotice = rootView.findViewById(AppResources.Id.authorization_notice);

        // set monitor icon
        CustomFontTextView monitorIcon = rootView.findViewById(AppResources.Id.osp_monitor_summary_icon);
        UiContext.getInstance().getResources().applySummaryStyle(Providers.DATA_BREACHES, monitorIcon);

        // setup alerts list.
        alertsAdapter = new SectionedRecyclerViewAdapter();
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The list sits inside a NestedScrollView. Auto-measure lets it take its full content
        // height, and disabling nested scrolling below lets the outer view do all the scrolling.
        linearLayoutManager.setAutoMeasureEnabled(true);
        alertsList.setLayoutManager(linearLayoutManager);
        alertsList.setNestedScrollingEnabled(false);
        alertsList.setAdapter(alertsAdapter);

        // bind 'back' button
        rootView.findViewById(AppResources.Id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses canPop, so the back button and canPop leave the screen the same way.
                canPop();
            }
        });

        // bind 'settings' button
        rootView.findViewById(AppResources.Id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getResources().showSummaryScreen(AccountSummaryFragment.this, Providers.DATA_BREACHES, null, false, false);
            }
        });


        // Both flags must be true for the notice to be hidden. The check runs only when the view
        // is created, so the notice updates only when the view is recreated.
        boolean authorized =
                UiContext.getInstance().getStorage().isActivated() && UiContext.getInstance().getStorage().isAuthorized();


        authorizationNotice.setListener(new ActionCallback() {
            @Override
            public void perform() {
                UiContext.getInstance().getResources().showAddMonitor(AccountSummaryFragment.this);
            }
        });

        if (authorized) {
            authorizationNotice.setVisibility(View.GONE);
        } else {
            authorizationNotice.setVisibility(View.VISIBLE);
        }

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register account summary data and monitor state status listeners for this instance
        MonitorStateManager.getInstance().registerAccountSummaryDataListener(this);
        MonitorStateManager.getInstance().registerMonitorStateStatusListener(this);

        // getArguments is non-null only when the fragment was built through newInstance.
        loadSummary(getArguments().getBoolean("showDialog"));
    }

    @Override
    public boolean canPop() {
        // Always pops and reports the back action as handled.
        popFragment();
        return true;
    }

    /**
     * Load summary.
     */
    private void loadSummary(boolean showAlertDialog)
    {
        // show progress and fetch summary.
        showLoading();
        // The loader stays visible until the fetch callback calls showError or updateContent, both
        // of which end in showContent.
        fetchSummaries();

    }

    /**
     * Fetch summaries.
     */
    private void fetchSummaries()
    {
        MonitorStateManager.getInstance().updateMonitorsTypeAccountSummariesData(Providers.DATA_BREACHES, new CallbackTask.Callback() {
            @Override
            public void run(Object result, Exception error) {
                // The result must be an Integer status code for this cast and the unboxing below
                // to succeed.
                handleResult((Integer)result, error);
            }

            public void handleResult(Integer status, Exception error)
            {
                // The callback can arrive after the fragment has been detached; touching views or
                // resources then would fail, so the result is dropped.
                if (isAdded())
                {
                    // Any status other than 200, including 0, goes to showError.
                    if (status != HttpURLConnection.HTTP_OK) {
                        showError(status);
                    } else {
                        updateContent();
                    }
                }
            }

        });
    }

    /**
     * Show error output.
     *
     * @param status Error status code.
     */
    private void showError(int status) {

        int stringId = 0;

        // Status 0 is treated as a connection failure: with no network the no-internet message
        // appears, otherwise the connection-error message. Any other non-200 status, for example
        // 500, shows the general error.
        if (status == 0) {
            stringId = !NetworkInfoUtils.isNetworkConnected() ? AppResources.StringIds.summary_no_internet_connection : AppResources.StringIds.summary_connection_error;
        } else {
            stringId = AppResources.StringIds.summary_general_error;
        }

        errorText.setText(stringId);
        errorText.setVisibility(View.VISIBLE);

        // Content from an earlier successful load stays below the error, because only the error
        // text is made visible.
        showContent();
    }


    /**
     * Update details output for the current scan status.
     *
     * @param hasAlerts Status flag that specifies whether there are alerts for the OSP account or not.
     * @param time Time of last scan for the OSP account.
     */
    private void showDetails(boolean hasAlerts, long time)
    {
        // A time of zero or less means no scan time is known, so the details line is cleared
        // rather than showing a date.
        if (time <= 0) {
            String detailsStr = "";
            detailsText.setText(detailsStr);
        } else {

            Date date = new Date(time);
            // Formats with a long date and a short time in the app's chosen locale, not the device
            // default.
            DateFormat format =
                    DateFormat.getDateTimeInstance(
                            DateFormat.LONG,
                            DateFormat.SHORT,
                            AppLocale.getInstance().getCurrentLocale());
            String timeStr = format.format(date);

            if (hasAlerts) {
                String detailsStr = getContext().getResources().getString(AppResources.StringIds.data_breach_summary_details_string_alert);
                detailsText.setText(String.format(detailsStr, timeStr));
            } else {
                String detailsStr = getContext().getResources().getString(AppResources.StringIds.data_breach_summary_details_string_ok);
                detailsText.setText(String.format(detailsStr, timeStr));
            }
        }
    }


    /**
     * Returns the manager's data-breach monitor states sorted so that accounts with alerts come
     * first.
     */
    private ArrayList<IMonitorState> getMonitorStates() {

        // get all monitor states from the monitor state manager for this monitor type
        ArrayList<IMonitorState> states = MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.DATA_BREACHES);

        // sort monitor states in order of those containing alerts as the top rows and empty
        // alerts at the bottom of the list.
        Collections.sort(states, new  AlertSortComparator());
        return states;
    }

    private void populateAlerts(ArrayList<IMonitorState> states)
    {
        // Clearing first keeps repeated updateContent calls from stacking duplicate sections.
        alertsAdapter.removeAllSections();

        // One listener is shared by all sections; the adapter argument tells it which monitor was
        // clicked.
        AccountAlertAdapter.ItemClickListener itemListener = new AccountAlertAdapter.ItemClickListener() {
            @Override
            public void onItemClick(AccountAlertAdapter adapter, int position) {

                // The click position is in the combined list. It is converted by alertsAdapter.getPositionInSection
                // into the index used for this section's alerts.
                int i = alertsAdapter.getPositionInSection(position);
                IMonitorAlertData alertData = adapter.getAlerts2().get(i);

                LogbackLogger.getRootLogger().info("alerts pressed on position: " + i);

                // get monitor state associated with this data breach alert
                IMonitorState monitorState = adapter.monitorState;
                // open the alert for the monitor account id and alert id associated with this alert

                UiContext.getInstance().getResources()
                        .showAlertById(AccountSummaryFragment.this,
                                monitorState.getMonitorStateName(),
                                monitorState.getMonitorStateAccountId(),
                                alertData.getId()
                        );
            }
        };

        for (IMonitorState state : states) {
            AccountAlertAdapter adapter = new AccountAlertAdapter(getContext(), state, state.getAccountSummary().getAlerts());
            adapter.setListener(itemListener);
            // Icons are shown when the type's view status is NOT_AUTHORIZE.
            adapter.setIconsVisible(isNotAuthorized());

            // Sections are added in sorted order, so monitors with alerts appear at the top of the
            // list.
            alertsAdapter.addSection(adapter);
        }

        // A single full refresh after all sections are added.
        alertsAdapter.notifyDataSetChanged();
    }

    private void showStatus(int totalAlerts, long latestTime)
    {
        // Uses the type-wide active-alert total, not the per-section lists.
        if (totalAlerts > 0) {
            String alert = getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_status_string_alert);
            statusText.setText(alert);
            statusText.setTextColor(getContext().getResources().getColor(AppResources.Color2.osp_monitor_summary_status_color_alert));
        } else {
            String ok = getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_status_string_ok);
            statusText.setText(ok);
            statusText.setTextColor(getContext().getResources().getColor(AppResources.Color2.osp_monitor_summary_status_color_ok));
        }

        // The details line uses the same alert test as the status colour, so both always agree.
        showDetails(totalAlerts > 0, latestTime);
    }

    private void showCredentialsCount(long totalCount) {

        credentialsSummary.setVisibility(View.VISIBLE);

        String credsString = getContext().getResources().getString(AppResources.StringIds.data_breach_summary_creds_on_record_second_title);
        // Grouping uses US formatting regardless of the app locale, for example 1234567 becomes
        // "1,234,567".
        String value = NumberFormat.getNumberInstance(Locale.US).format(totalCount);
        String updatedString = String.format(credsString, value);

        credentialsSummary.setSecondTitleText(updatedString);

        // The count is blurred when the type's view status is NOT_AUTHORIZE.
        boolean shouldBlur = isNotAuthorized();
        credentialsSummary.setShouldBlur(shouldBlur);
    }

    /**
     * Update and display fetched content.
     */
    private void updateContent()
    {
        // ordered with monitor states containing alerts first
        ArrayList<IMonitorState> states = getMonitorStates();
        // With no data-breach monitors left there is nothing to show, so the screen is popped
        // instead of being filled.
        if (states.size()==0) {
            popFragment();
            return;
        }

        // The credentials total comes from the first sorted state, whose summary must be a
        // DataBreachMonitorSummaryData for this cast.
        DataBreachMonitorSummaryData dataBreachSummary = (DataBreachMonitorSummaryData) states.get(0).getAccountSummary();
        long totalRecordsFound = dataBreachSummary.getTotalCountOfBreachedAccounts();

        // The latest scan time and active-alert count are type-wide aggregates from the manager,
        // not values from the sorted list.
        long latestTime = MonitorStateManager.getInstance().getMonitorTypeLatestScan(Providers.DATA_BREACHES);
        int totalAlerts = MonitorStateManager.getInstance().getMonitorTypeActiveAlerts(Providers.DATA_BREACHES);

        showStatus(totalAlerts, latestTime);
        populateAlerts(states);
        showCredentialsCount(totalRecordsFound);


        // Clears an error left over from an earlier failed fetch.
        errorText.setVisibility(View.GONE);
        showContent();
    }

    private boolean isNotAuthorized() {
        // True exactly when the manager's view status for data breaches equals NOT_AUTHORIZE.
        boolean isAuthorized =
                MonitorStateManager.getInstance().getMonitorViewStatusForType(Providers.DATA_BREACHES) ==
                        MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
        return isAuthorized;
    }


    /**
     * Show loading state.
     */
    private void showLoading()
    {
        progressLayout.setVisibility(View.VISIBLE);
        summaryScroll.setVisibility(View.GONE);
    }

    /**
     * Show content.
     */
    private void showContent()
    {
        progressLayout.setVisibility(View.GONE);
        summaryScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // If the fragment is paused mid-load the loader is hidden; onResume shows it again through
        // loadSummary.
        showContent();

        // remove the account summary data and monitor state status listeners
        MonitorStateManager.getInstance().removeAccountSummaryDataListener(this);
        MonitorStateManager.getInstance().removeMonitorStateStatusListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void accountDataChanged(IMonitorState monitorState, AccountDataChangeType type) {

        // A null activity means the fragment is detached. Notifications may arrive off the UI
        // thread, so the refresh is posted through runOnUiThread.
        if (getActivity() == null) {
            return;
        }

        // Changes to other monitor types are ignored.
        if (TextUtils.equals(Providers.DATA_BREACHES, monitorState.getMonitorStateName())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateContent();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void monitorStateStatusChanged(IMonitorState monitorState)
    {
        if (getActivity() == null) {
            return;
        }

        // if no specific monitor change notification then assume this is an update to all monitors for
        // this type and update the content for this monitor type.
        if (monitorState == null || TextUtils.equals(Providers.DATA_BREACHES, monitorState.getMonitorStateName()))
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateContent();
                }
            });
        }
    }


    /**
     * Orders accounts that have any alerts before those with none, and among those with alerts
     * puts accounts with active alerts first. Every other pair compares equal, and
     * Collections.sort is stable, so equal states keep the manager's order. For example, [none,
     * alerts with 0 active, alerts with 2 active] sorts to [2 active, 0 active, none].
     */
    private class AlertSortComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2) {
            return compareAlertStates((IMonitorState)o1, (IMonitorState)o2);
        }

        public int compareAlertStates(IMonitorState o1, IMonitorState o2)
        {
            int result = 1;

            boolean o1HasAlerts = o1.getAccountSummary().getAlerts().size() > 0;
            boolean o2HasAlerts = o2.getAccountSummary().getAlerts().size() > 0;

            if (o1HasAlerts && !o2HasAlerts) {
                result =  -1;
            } else if (!o1HasAlerts && o2HasAlerts) {
                result =  1;
            } else if (o1HasAlerts && o2HasAlerts) {

                // Reached only when both accounts have alerts; the active count decides between
                // them.
                boolean o1AlertsNot0 = o1.getAccountSummary().getMonitorActiveAlerts() > 0;
                boolean o2AlertsNot0 = o2.getAccountSummary().getMonitorActiveAlerts() > 0;

                if (o1AlertsNot0 && !o2AlertsNot0) {
                    result =  -1;
                } else if (!o1AlertsNot0 && o2AlertsNot0) {
                    result =  1;
                } else {
                    result =  0;
                }

            } else {

                // Both accounts have no alerts, so they are ranked equal.
                result =  0;
            }

            return result;
        }

    }
}
