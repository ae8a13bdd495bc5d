/*
 * Shows the current Wi-Fi connection, whether it is rated secure, and a history of past networks
 * for one monitor. newInstance stores the monitor key in the arguments, and onCreateView binds the
 * views, sets up the history list and starts a summary refresh. updateSummary fetches account data
 * through MonitorStateManager, then shows an error or the Wi-Fi status on the UI thread. While
 * resumed the fragment listens for account-data changes and redraws on a matching one. The
 * disconnect button opens the system Wi-Fi settings, and coming back from there re-runs the
 * monitor.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitorstate.IAccountDataChangedListener;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi.WifiMonitorCurrentStatusData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi.WifiMonitorNetworkData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.wifi.WifiMonitorSummaryData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class WifiMonitorSummaryFragment extends BaseFragment implements IAccountDataChangedListener {

    private View rootView;
    private TextView headerTitle;
    private View headerBack;

    private TextView wifiNameText;
    private TextView dateText;
    private TextView detailsText;
    private TextView disconnectButton;
    private CustomFontTextView statusIcon;

    private TextView historyTitle;
    private RecyclerView historyList;
    /**
     * Created once in onCreateView and kept, so each redraw hands it a new list instead of
     * building a new adapter.
     */
    private WifiNetworkHistoryAdapter historyAdapter;

    private View mainContent;
    private TextView errorText;

    private RelativeLayout progressBarLayout;

    private IMonitorState monitorState;
    private MonitorKey monitorId;

    /**
     * The key is saved under "monitor_id_arg", which onCreateView reads back, so it is kept with
     * the fragment arguments.
     */
    public static WifiMonitorSummaryFragment newInstance(MonitorKey monitorId) {
        WifiMonitorSummaryFragment fragment = new WifiMonitorSummaryFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("monitor_id_arg", monitorId);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.wifi_monitor_summary_layout, container, false);

        progressBarLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.progress_bar_layout);
        ((TextView)progressBarLayout.findViewById(AppResources.Id.progress_bar_text)).setText(getContext().getResources().getString(AppResources.StringIds.wifi_summary_loading));
        // Progress, main content and error text all start hidden until loadSummary sets the
        // loading state.
        progressBarLayout.setVisibility(View.GONE);

        headerTitle = (TextView) rootView.findViewById(AppResources.Id.header_title);
        headerBack = rootView.findViewById(AppResources.Id.header_back);

        statusIcon = (CustomFontTextView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_icon);
        wifiNameText = (TextView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_wifi_name);
        dateText = (TextView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_date);
        detailsText = (TextView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_details);
        disconnectButton = (TextView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_disconnect_button);
        historyList = (RecyclerView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_history_list);
        historyTitle = (TextView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_history_title);
        mainContent = rootView.findViewById(AppResources.Id.wifi_monitor_summary_main_content);
        errorText = (TextView) rootView.findViewById(AppResources.Id.wifi_monitor_summary_error);

        // Auto-measure with nested scrolling turned off lets the list take the height of all its
        // rows and not scroll by itself.
        historyList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setAutoMeasureEnabled(true);
        historyList.setLayoutManager(layoutManager);
        historyList.setNestedScrollingEnabled(false);
        historyAdapter = new WifiNetworkHistoryAdapter();
        historyList.setAdapter(historyAdapter);

        monitorId = (MonitorKey)getArguments().getSerializable("monitor_id_arg");
        // Must be resolved before the header and style calls below, which read the monitor state
        // name.
        monitorState = MonitorStateManager.getInstance().getMonitorState(monitorId);

        headerTitle.setText(UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName()));
        UiContext.getInstance().getResources().applySummaryStyle(monitorState.getMonitorStateName(), statusIcon);

        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back logging is done inside canPop, so this click and any other caller of canPop
                // both record it.
                canPop();
            }
        });

        mainContent.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        loadSummary();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so accountDataChanged is only delivered while the
        // screen is resumed.
        MonitorStateManager.getInstance().registerAccountSummaryDataListener(this);

        UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName()+"_statusScreen", "open", "");
    }

    private void loadSummary() {
        showLoading();
        updateSummary(null);
    }

    /**
     * The optional callback runs with nulls before the lifecycle check, so a caller is told even
     * if the fragment has gone; loadSummary passes null.
     */
    private void updateSummary(final CallbackTask.Callback<Void> callback) {
        MonitorStateManager.getInstance().updateMonitorAccountSummaryData(monitorId, new CallbackTask.Callback<Integer>() {
            @Override
            public void run(final Integer result, Exception error) {

                if(callback != null) {
                    callback.run(null, null);
                }

                // Stops here once the fragment is detached, so no views are touched and
                // getActivity below is not null.
                if(getActivity() == null || !isAdded()) {
                    return; // no longer needed
                }

                // The monitor is run after every summary fetch, with an empty callback, so nothing
                // waits on it.
                MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>(){
                    @Override
                    public void run(Void result, Exception error) {
                    }
                });

                // View changes must run on the UI thread; 200 leads to showWifiStatus, and any
                // other code goes to showError.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != 200) {
                            showError(result);
                        } else {
                            showWifiStatus();
                        }
                    }
                });
            }
        });
    }

    /**
     * A status of 0 is split by current connectivity into no-internet or connection-error text;
     * any other code, for example 404, gets the general error. The content area is then shown with
     * the message.
     */
    private void showError(int status) {
        int messageId;
        if(status == 0) {

            if(!NetworkInfoUtils.isNetworkConnected()) {
                messageId = AppResources.StringIds.summary_no_internet_connection;
            } else {
                messageId = AppResources.StringIds.summary_connection_error;
            }
        } else {
            messageId = AppResources.StringIds.summary_general_error;
        }
        errorText.setText(messageId);
        errorText.setVisibility(View.VISIBLE);

        showContent();
    }

    private void showWifiStatus() {
        // The cast assumes this screen is only opened for a monitor whose summary is
        // WifiMonitorSummaryData.
        WifiMonitorSummaryData data = (WifiMonitorSummaryData)monitorState.getAccountSummary();
        final WifiMonitorCurrentStatusData status = data.getLatestStatus();
        ArrayList<WifiMonitorNetworkData> networkData = data.getNetworkList();

        // With no current status the screen shows only the no-new-activities text; the history
        // list is not updated.
        if(status == null) {
            errorText.setText(AppResources.StringIds.summary_no_new_activities);
            errorText.setVisibility(View.VISIBLE);

            showContent();
        } else {
            errorText.setVisibility(View.GONE);
            // An empty history hides the title, and the adapter is only given a list when it has
            // entries.
            if (networkData.size() == 0) {
                historyTitle.setVisibility(View.GONE);
            } else {
                historyTitle.setVisibility(View.VISIBLE);
                historyAdapter.setNetworks(networkData);
            }

            // A time of -1 means no date. INVISIBLE keeps the date row's space, so the layout does
            // not shift.
            if(status.time != -1) {
                String dateTimeText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(status.time);
                dateText.setText(dateTimeText);
                dateText.setVisibility(View.VISIBLE);
            } else {
                dateText.setVisibility(View.INVISIBLE);
            }
            // The icon text is always the Wi-Fi glyph, whatever monitor name applySummaryStyle
            // used in onCreateView.
            statusIcon.setText(UiContext.getInstance().getResources().getMonitorGlyph(Providers.WIFI));

            wifiNameText.setText(status.message.title);
            // Connected to a network not rated SECURE: disconnect button shown, icon in the
            // not-safe colour. Connected and SECURE: no button, safe colour. Not connected: no
            // button, no details, not-connected colour. Details are shown only while connected.
            if(status.isConnected) {
                if (status.wifiSecurity != WifiMonitorSummaryData.WifiSecurity.SECURE) {
                    disconnectButton.setVisibility(View.VISIBLE);
                    statusIcon.setTextColor(getContext().getResources().getColor(AppResources.Color2.wifi_summary_not_safe_color));
                } else {
                    disconnectButton.setVisibility(View.GONE);
                    statusIcon.setTextColor(getContext().getResources().getColor(AppResources.Color2.wifi_summary_safe_color));
                }
                detailsText.setVisibility(View.VISIBLE);
                detailsText.setText(HtmlHelper.fromHtml(status.message.description));
            } else {
                disconnectButton.setVisibility(View.GONE);
                detailsText.setVisibility(View.GONE);
                statusIcon.setTextColor(getContext().getResources().getColor(AppResources.Color2.wifi_summary_icon_not_connected_color));
            }
            // The listener is reset on every redraw, even while the button is hidden. Request code
            // 200 is how onActivityResult knows the user is back from Wi-Fi settings.
            disconnectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName()+"_statusScreen", "open_device_settings", "");
                    // Start Wi-Fi settings.
                    Intent startIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(startIntent, 200);
                }
            });


            showContent();
        }
    }

    private void showLoading() {
        mainContent.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        mainContent.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Logs "back" and always returns true after popping, so back is always treated as handled
     * here.
     */
    @Override
    public boolean canPop() {
        UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName()+"_statusScreen", "back", "");
        popFragment();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        MonitorStateManager.getInstance().removeAccountSummaryDataListener(this);

        // Leaving the screen hides the spinner, so a loading state from before does not stay on
        // screen when it comes back.
        showContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from Wi-Fi settings the monitor runs again, and the spinner is hidden
        // after a fixed 4000 ms whether or not that run has finished. New status text arrives only
        // through accountDataChanged.
        if(200 == requestCode) {
            // we need to refresh the data here and update the information
            showLoading();
            MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>(){
                @Override
                public void run(Void result, Exception error) {
                }
            });

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Keeps the delayed task from touching views after the screen stops being
                    // available.
                    if(!isUnavailable()) {
                        showContent();
                    }
                }
            }, 4000);

        }
    }

    @Override
    public void accountDataChanged(final IMonitorState changedMonitorState, AccountDataChangeType type) {
        // Redraws only for the same monitor name and the same account id, and only while
        // isUnavailable is false.
        if(!isUnavailable()
                && TextUtils.equals(monitorState.getMonitorStateName(), changedMonitorState.getMonitorStateName())
                && TextUtils.equals(monitorState.getMonitorStateAccountId(), changedMonitorState.getMonitorStateAccountId())) {

            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWifiStatus();
                }
            });
        }
    }

    /**
     * Non-static, so rows use the fragment's getContext for strings and colours. The fragment must
     * therefore still be attached when rows are bound.
     */
    public class WifiNetworkHistoryAdapter extends RecyclerView.Adapter {

        /**
         * Starts as an empty list, so getItemCount returns 0 before any setNetworks call.
         */
        public List<WifiMonitorNetworkData> networks = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHistoryViewHolder is the only source of holders for
            // this adapter.
            bindNetwork((NetworkHistoryViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHistoryViewHolder(parent, viewType);
        }

        /**
         * Keeps the caller's list object rather than a copy, then redraws every row, since it
         * cannot tell which rows changed.
         */
        public void setNetworks(ArrayList<WifiMonitorNetworkData> networks) {
            this.networks = networks;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return networks.size();
        }

        public NetworkHistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Passing the parent with attach set to false lets the row take the parent's layout
            // params while the RecyclerView adds it itself.
            View itemLayout = inflater.inflate(AppResources.Layout.wifi_monitor_summary_history_list_item_layout, parent, false);
            NetworkHistoryViewHolder viewHolder = new NetworkHistoryViewHolder(itemLayout);
            return viewHolder;
        }

        public void bindNetwork(NetworkHistoryViewHolder holder, int position) {
            WifiMonitorNetworkData network = networks.get(position);

            holder.nameText.setText(network.ssid);

            // Medium date and short time in the app's current locale. DateFormat.format takes the
            // millisecond count as a Number, and the result fills the placeholder in the history
            // date string.
            String dateTimeText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(network.connectTimeMilli);
            String dateText = String.format(getContext().getResources().getString(AppResources.StringIds.wifi_summary_history_item_date), dateTimeText);
            holder.dateText.setText(dateText);

            // As on the main status, any rating other than SECURE, unknown ones included, is shown
            // as not safe in the not-safe colour.
            if (network.wifiSecurity != WifiMonitorSummaryData.WifiSecurity.SECURE) {
                holder.safetyText.setTextColor(getContext().getResources().getColor(AppResources.Color2.wifi_summary_not_safe_color));
                holder.safetyText.setText(getContext().getResources().getString(AppResources.StringIds.wifi_summary_history_item_not_safe));
            } else {
                holder.safetyText.setText(getContext().getResources().getString(AppResources.StringIds.wifi_summary_history_item_safe));
                holder.safetyText.setTextColor(getContext().getResources().getColor(AppResources.Color2.wifi_summary_safe_color));
            }

        }

        /**
         * Looks up the three row views once per holder, so binding a recycled row only sets text
         * and colour.
         */
        public class NetworkHistoryViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public TextView dateText;
            public TextView safetyText;

            public NetworkHistoryViewHolder(View itemLayout) {
                super(itemLayout);

                nameText = (TextView)itemLayout.findViewById(AppResources.Id.wifi_monitor_summary_history_item_name);
                dateText = (TextView)itemLayout.findViewById(AppResources.Id.wifi_monitor_summary_history_item_date);
                safetyText = (TextView)itemLayout.findViewById(AppResources.Id.wifi_monitor_summary_history_item_safety_status);
            }
        }
    }
}
