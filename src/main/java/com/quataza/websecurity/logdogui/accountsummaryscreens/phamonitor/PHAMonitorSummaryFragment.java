/*
 * Shows one monitor's app-scan summary: either a harmful-apps section or a no-harmful-apps panel
 * with the last scan date, followed by a safe-apps section. On view creation it reads the
 * MonitorKey argument, resolves the monitor state and requests a fresh account summary. When that
 * request returns, it starts a monitor run and, on the UI thread, shows either an error message or
 * the summary. While resumed, it listens for account data changes and redraws the summary when
 * they match this monitor. Tapping a row opens the system uninstall screen; on return, it runs the
 * monitor again and shows the content after a fixed delay.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.phamonitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogmonitorstate.IAccountDataChangedListener;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha.PHAMonitorHarmfulAppData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha.PHAMonitorSecureAppData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.pha.PHAMonitorSummaryData;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.AppResources;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PHAMonitorSummaryFragment extends BaseFragment implements IAccountDataChangedListener
{
    /**
     * Bundle key for the serialized MonitorKey; newInstance writes it and onCreateView reads it.
     */
    private static final String MONITOR_ID_ARG = "monitor_id_arg";
    /**
     * Identifies uninstall results in onActivityResult.
     */
    private static final int UNINSTALL_REQUEST_CODE = 300;
    /**
     * In milliseconds, so 5000 is a five-second wait after an uninstall before the content
     * replaces the progress view.
     */
    private static final long MONITOR_DELAY = 5000;
    private View rootView;
    private RelativeLayout progressBarLayout;
    private TextView headerTitle;
    private View headerBack;
    private RecyclerView appsList;
    /**
     * Parent adapter whose sections are rebuilt on every showSummary call.
     */
    private SectionedRecyclerViewAdapter appsAdapter;
    private TextView dateText;

    private MonitorKey monitorId;
    private IMonitorState monitorState;
    private View mainContent;
    private TextView errorText;
    private View noHarmfulAppsView;

    /**
     * Use this factory so the argument bundle holds the monitor key that onCreateView reads
     * without a null check.
     */
    public static PHAMonitorSummaryFragment newInstance(MonitorKey mId)
    {
        PHAMonitorSummaryFragment fragment = new PHAMonitorSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(MONITOR_ID_ARG, mId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(AppResources.Layout.pha_monitor_summary_layout, container, false);
        progressBarLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.progress_bar_layout);
        TextView loaderText = (TextView)progressBarLayout.findViewById(AppResources.Id.progress_bar_text);
        loaderText.setText(getContext().getResources().getString(AppResources.StringIds.loading));
        // Hidden at first; showProgress makes it visible before the summary request starts.
        progressBarLayout.setVisibility(View.GONE);

        headerTitle = (TextView)rootView.findViewById(AppResources.Id.header_title);
        headerBack = rootView.findViewById(AppResources.Id.header_back);
        noHarmfulAppsView = rootView.findViewById(AppResources.Id.pha_monitor_summary_no_harmful_apps);
        dateText = (TextView)rootView.findViewById(AppResources.Id.pha_monitor_summary_date);
        mainContent = rootView.findViewById(AppResources.Id.pha_monitor_summary_main_content);
        errorText = (TextView)rootView.findViewById(AppResources.Id.pha_monitor_summary_error);
        appsList = (RecyclerView)rootView.findViewById(AppResources.Id.pha_monitor_summary_apps_list);
        appsList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // Auto-measure together with disabled nested scrolling lets the list measure itself to its
        // content and not handle nested scrolls itself.
        mLayoutManager.setAutoMeasureEnabled(true);
        appsList.setLayoutManager(mLayoutManager);
        appsList.setNestedScrollingEnabled(false);

        // Starts empty; sections are added only when a summary is shown.
        appsAdapter = new SectionedRecyclerViewAdapter();
        appsList.setAdapter(appsAdapter);

        monitorId = (MonitorKey) getArguments().getSerializable(MONITOR_ID_ARG);
        // This state supplies the header title, the analytics event names and the filter in
        // accountDataChanged.
        monitorState = MonitorStateManager.getInstance().getMonitorState(monitorId);
        headerTitle.setText(UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName()));
        headerBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canPop();
            }
        });

        showProgress();
        errorText.setVisibility(View.GONE);
        // Sends the request; the view is returned at once while the result arrives later through
        // the callback.
        refreshSummary();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MonitorStateManager.getInstance().registerAccountSummaryDataListener(this);
        // The event key is the state name with _statusScreen appended; the back and uninstall
        // events use the same key.
        UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName() + "_statusScreen", "open", "");
    }

    /**
     * Passes no callback, so only the shared completion path runs.
     */
    private void refreshSummary()
    {
        showProgress();
        updateAccountSummary(null);
    }

    private void updateAccountSummary(final CallbackTask.Callback<Void> callback)
    {
        // UI changes made in this callback are posted through runOnUiThread rather than applied
        // directly.
        MonitorStateManager.getInstance().updateMonitorAccountSummaryData(monitorId, new CallbackTask.Callback<Integer>()
        {
            @Override
            public void run(Integer statusCode, Exception e)
            {
                // The caller's optional callback runs first, with null values, before any check
                // that the fragment is still attached.
                if (callback != null)
                {
                    callback.run(null, null);
                }
                didUpdateAccountSummary(statusCode, e);
            }

            public void didUpdateAccountSummary(final Integer statusCode, Exception e)
            {
                // Returns early once the fragment is detached, so neither the monitor run nor the
                // UI update happens.
                if (getActivity() == null || !isAdded())
                    return;

                // Starts a monitor run after every update that gets this far, whatever the status;
                // its completion does nothing here.
                MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>()
                {
                    @Override
                    public void run(Void aVoid, Exception e)
                    {
                        didExecuteMonitor(aVoid, e);
                    }

                    public void didExecuteMonitor(Void aVoid, Exception e)
                    {
                    }
                });
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only 200 counts as success; any other code, including 0, goes to
                        // showError.
                        if (statusCode != 200)
                        {
                            showError(statusCode);
                        }
                        else
                        {
                            showSummary();
                        }
                    }
                });
            }
        });
    }

    private void showError(int statusCode)
    {
        // A status of 0 is split by network state: the no-internet text when offline, otherwise
        // the connection error. Any other non-200 code, for example 500, gets the general error
        // text.
        int errorMessage = statusCode == 0 ?
                (!NetworkInfoUtils.isNetworkConnected() ? AppResources.StringIds.summary_no_internet_connection : AppResources.StringIds.summary_connection_error) :
                AppResources.StringIds.summary_general_error;
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
        showContent();
    }

    private void showSummary()
    {
        // The cast has no check, so this screen relies on the state holding a PHA summary.
        PHAMonitorSummaryData data = (PHAMonitorSummaryData) monitorState.getAccountSummary();
        ArrayList<PHAMonitorHarmfulAppData> harmfulApps = data.getHarmfulAppDataArrayList();
        ArrayList<PHAMonitorSecureAppData> safeApps = data.getSecureAppDataArrayList();
        // Latest PHA scan time; it is shown only when there are no harmful apps.
        long latestPhaScanDate = MonitorStateManager.getInstance().getMonitorTypeLatestScan(Providers.PHA);

        // Clears the old sections so repeated calls, such as those from accountDataChanged, don't
        // add duplicates.
        appsAdapter.removeAllSections();

        AppSummaryAdapter.OnAppClickListener onUninstallListener = new AppSummaryAdapter.OnAppClickListener()
        {
            @Override
            public void onItemClick(AppSummaryAdapter adapter, int position)
            {
                // With three harmful rows, the harmful header sits at 0, the rows at 1 to 3, the
                // safe header at 4 and the first safe row at 5; getPositionInSection turns 5 into
                // index 0 of the safe items.
                int appsPosition = appsAdapter.getPositionInSection(position);
                Uri packageUri = Uri.parse("package:" + adapter.getItems().get(appsPosition).getAppPackageName());
                UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName() + "_statusScreen", "uninstall_app", "");
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                // The result comes back through onActivityResult with UNINSTALL_REQUEST_CODE.
                startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);
            }
        };

        // When harmful apps exist, their section comes first and the empty-state panel is hidden;
        // otherwise the panel shows the last scan date.
        if (harmfulApps.size() > 0)
        {
            noHarmfulAppsView.setVisibility(View.GONE);
            AppSummaryAdapter harmfulAdapter = new AppSummaryAdapter(getContext(),
                    AppSummaryAdapter.AppSection.HARMFUL, harmfulApps);
            harmfulAdapter.setListener(onUninstallListener);
            appsAdapter.addSection(harmfulAdapter);
        }
        else
        {
            noHarmfulAppsView.setVisibility(View.VISIBLE);
            String appsSafeDate = "";
            // A scan time of zero or below leaves the date text empty.
            if (latestPhaScanDate > 0)
            {
                Date date = new Date(latestPhaScanDate);
                appsSafeDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(date);
            }
            dateText.setText(appsSafeDate);
        }

        // The safe section is added every time, even when it is empty, and shares the same click
        // listener.
        AppSummaryAdapter safeAdapter = new AppSummaryAdapter(getContext(),
                AppSummaryAdapter.AppSection.SAFE, safeApps);
        safeAdapter.setListener(onUninstallListener);
        appsAdapter.addSection(safeAdapter);
        // Full refresh, because the whole set of sections was replaced.
        appsAdapter.notifyDataSetChanged();

        errorText.setVisibility(View.GONE);
        showContent();
    }

    /**
     * Together with showContent, this swaps which one of the progress layout and the main content
     * is visible.
     */
    private void showProgress()
    {
        mainContent.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    private void showContent()
    {
        mainContent.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean canPop()
    {
        // Logs the back event before popping and always reports the back press as handled.
        UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName() + "_statusScreen", "back", "");
        popFragment();
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so change events arrive only while the screen
        // is resumed.
        MonitorStateManager.getInstance().removeAccountSummaryDataListener(this);
    }

    @Override
    public void accountDataChanged(IMonitorState monitorState, AccountDataChangeType accountType)
    {
        // Ignores changes for other monitors: both the state name and the account id must equal
        // this screen's, compared through TextUtils.equals, which accepts nulls. It also returns
        // early when isUnavailable is true.
        if (isUnavailable()
                || !TextUtils.equals(this.monitorState.getMonitorStateName(), monitorState.getMonitorStateName())
                || !TextUtils.equals(this.monitorState.getMonitorStateAccountId(), monitorState.getMonitorStateAccountId()))
            return;

        // Redraws from the stored summary without sending a new request.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showSummary();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts whatever the resultCode, so a cancelled uninstall also reruns the monitor.
        if (UNINSTALL_REQUEST_CODE == requestCode)
        {
            showProgress();
            // The monitor run's completion does nothing here; the screen is restored only by the
            // delayed runnable below.
            MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>()
            {
                @Override
                public void run(Void aVoid, Exception e)
                {
                    didExecuteMonitor(aVoid, e);
                }

                public void didExecuteMonitor(Void aVoid, Exception e)
                {
                }
            });
            // Show the content again after a fixed delay
            final Handler handler = new Handler(Looper.getMainLooper());
            // The runnable does not wait for the monitor run to finish; the isUnavailable check
            // skips the UI change if the fragment can no longer be updated when the delay ends.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isUnavailable())
                        return;
                    showContent();
                }
            }, MONITOR_DELAY);
        }
    }
}
