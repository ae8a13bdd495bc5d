/*
 * Shows the latest status of one device monitor and lets the user act on it. newInstance stores
 * the monitor key in the arguments, and onCreateView reads it back to find the monitor state and
 * start a summary refresh. updateSummary asks MonitorStateManager for fresh account data, then
 * picks an error message or the latest status on the UI thread. While the fragment is resumed it
 * is registered as an account-data listener, so matching changes redraw the status. The action
 * button either returns to the previous screen or opens the system password settings, and coming
 * back from there re-runs the monitor.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitorstate.IAccountDataChangedListener;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.GenericDeviceMonitorStatusData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.device.GenericDeviceMonitorSummaryData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

public class DeviceMonitorSummaryFragment extends BaseFragment implements IAccountDataChangedListener {

    private View rootView;
    private TextView headerTitle;
    private View headerBack;

    private TextView statusTitle;
    private TextView statusText;
    private TextView submitButton;
    private CustomFontTextView statusIcon;
    private View mainContent;
    private TextView errorText;

    private RelativeLayout progressBarLayout;

    private IMonitorState monitorState;
    private MonitorKey monitorId;

    /**
     * The key is stored under "monitor_id_arg", which onCreateView reads back, so it is kept in
     * the fragment arguments rather than a field.
     */
    public static DeviceMonitorSummaryFragment newInstance(MonitorKey monitorId) {
        DeviceMonitorSummaryFragment fragment = new DeviceMonitorSummaryFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("monitor_id_arg", monitorId);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.Layout.device_monitors_status_summary_layout, container, false);

        progressBarLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.progress_bar_layout);
        ((TextView)progressBarLayout.findViewById(AppResources.Id.progress_bar_text)).setText(getContext().getResources().getString(AppResources.StringIds.loading));
        // The progress layout starts hidden, and main content and error text are hidden further
        // down, so nothing shows until loadSummary switches to the loading state.
        progressBarLayout.setVisibility(View.GONE);

        headerTitle = (TextView) rootView.findViewById(AppResources.Id.header_title);
        headerBack = rootView.findViewById(AppResources.Id.header_back);

        statusIcon = (CustomFontTextView) rootView.findViewById(AppResources.Id.device_monitors_status_summary_icon);
        statusTitle = (TextView) rootView.findViewById(AppResources.Id.device_monitors_status_summary_title);
        statusText = (TextView) rootView.findViewById(AppResources.Id.device_monitors_status_summary_text);
        submitButton = (TextView) rootView.findViewById(AppResources.Id.device_monitors_status_summary_submit_button);
        mainContent = rootView.findViewById(AppResources.Id.device_monitors_status_summary_main_content);
        errorText = (TextView) rootView.findViewById(AppResources.Id.device_monitors_status_summary_error);

        monitorId = (MonitorKey)getArguments().getSerializable("monitor_id_arg");
        // The key comes back from the arguments, so monitorState must be resolved here before
        // anything below reads the monitor state name.
        monitorState = MonitorStateManager.getInstance().getMonitorState(monitorId);

        headerTitle.setText(UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName()));
        UiContext.getInstance().getResources().applySummaryStyle(monitorState.getMonitorStateName(), statusIcon);

        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "back" event is logged here rather than in canPop, so other callers of
                // canPop pop the screen without logging it.
                UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName()+"_statusScreen", "back", "");
                canPop();
            }
        });

        mainContent.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        // Started at the end of onCreateView so every view field it and its callbacks use is
        // already bound.
        loadSummary();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here and removal in onPause mean accountDataChanged only reaches this
        // screen while it is resumed.
        MonitorStateManager.getInstance().registerAccountSummaryDataListener(this);

        UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName()+"_statusScreen", "open", "");
    }

    private void loadSummary() {
        showLoading();
        updateSummary(null);
    }

    /**
     * The optional callback runs with nulls before the lifecycle check, so a caller hears back
     * even if the fragment has gone; loadSummary passes null.
     */
    private void updateSummary(final CallbackTask.Callback<Void> callback) {
        MonitorStateManager.getInstance().updateMonitorAccountSummaryData(monitorId, new CallbackTask.Callback<Integer>() {
            @Override
            public void run(final Integer result, Exception error) {

                if(callback != null) {
                    callback.run(null, null);
                }

                // A fragment that is detached or has no activity stops here, so no view or
                // runOnUiThread call is made on a dead screen.
                if(getActivity() == null || !isAdded()) {
                    return; // no longer needed
                }

                // After each summary fetch the monitor is also run, with an empty callback, so its
                // result is not waited for here.
                MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>(){
                    @Override
                    public void run(Void result, Exception error) {
                    }
                });

                // The views may only be changed on the UI thread, and runOnUiThread runs the block
                // at once when already on it; 200 shows the status, any other code goes to
                // showError.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != 200) {
                            showError(result);
                        } else {
                            showLatestStatus();
                        }
                    }
                });
            }
        });
    }

    /**
     * A status of 0 is split by current connectivity into no-internet and connection-error
     * messages; any other code, for example 500, gets the general error. In every case the content
     * area is shown with the error text in it.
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

    private void showLatestStatus() {
        // The cast assumes this screen is only opened for monitors whose summary is a
        // GenericDeviceMonitorSummaryData.
        GenericDeviceMonitorSummaryData data = (GenericDeviceMonitorSummaryData)monitorState.getAccountSummary();
        final GenericDeviceMonitorStatusData status = data.getLatestStatus();

        // With no latest status the screen shows the no-new-activities text in the error slot
        // instead of a title and button.
        if(status == null) {
            errorText.setText(AppResources.StringIds.summary_no_new_activities);
            errorText.setVisibility(View.VISIBLE);

            showContent();
        } else {
            errorText.setVisibility(View.GONE);
            statusTitle.setText(status.alertDataMessage.alertScreenTitle);

            // The details text is HTML and goes through HtmlHelper before display, while the title
            // and button text are set as given.
            CharSequence text = HtmlHelper.fromHtml(status.alertDataMessage.alertScreenDetailsText);

            statusText.setText(text);
            submitButton.setText(status.alertDataMessage.alertScreenButtonText);

            // Copied into a final local so the click listener below keeps the value from this
            // redraw.
            final boolean atRisk = status.isAtRisk;
            if(atRisk) {
                statusTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.device_monitors_status_summary_not_protected_color));
                submitButton.setBackground(getContext().getResources().getDrawable(AppResources.Drawable.shape_rounded_red));

            } else {
                statusTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.device_monitors_status_summary_protected_color));
                submitButton.setBackground(getContext().getResources().getDrawable(AppResources.Drawable.shape_rounded_green));
            }
            // A new listener is set on each redraw and replaces the last one. When at risk, the
            // device-lock monitor opens the system new-password screen with request 100 and the
            // jailbreak monitor logs "gotIt" and pops; any other monitor name does nothing. When
            // not at risk, the tap logs "gotIt" and pops.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (atRisk) {
                        if (TextUtils.equals(monitorState.getMonitorStateName(), Providers.DEVICE_LOCK)) {
                            UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName() + "_statusScreen", "open_device_settings", "");
                            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                            startActivityForResult(intent, 100);

                        } else if (TextUtils.equals(monitorState.getMonitorStateName(), Providers.JAILBREAK_MONITOR)) {
                            UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName() + "_statusScreen", "gotIt", "");
                            canPop();
                        }
                    } else {
                        UiContext.getInstance().getListener().onTripleReceived(monitorState.getMonitorStateName() + "_statusScreen", "gotIt", "");
                        canPop();
                    }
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
     * Always pops and returns true, so the back action is always treated as handled here.
     */
    @Override
    public boolean canPop() {
        popFragment();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        MonitorStateManager.getInstance().removeAccountSummaryDataListener(this);
    }

    @Override
    public void accountDataChanged(final IMonitorState changedMonitorState, AccountDataChangeType type) {
        // Only a change for the same monitor name and the same account id redraws this screen, and
        // only while isUnavailable is false.
        if(!isUnavailable()
                && TextUtils.equals(monitorState.getMonitorStateName(), changedMonitorState.getMonitorStateName())
                && TextUtils.equals(monitorState.getMonitorStateAccountId(), changedMonitorState.getMonitorStateAccountId())) {

            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLatestStatus();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is the new-password screen opened by the button. The monitor is run again,
        // and the spinner is hidden after a fixed 5000 ms whether or not that run has finished;
        // the status itself is redrawn only through accountDataChanged.
        if(100 == requestCode) {
            showLoading();
            MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>(){
                @Override
                public void run(Void result, Exception error) {
                }
            });
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check stops the delayed task from touching views once the screen is no
                    // longer available.
                    if(!isUnavailable()) {
                        showContent();
                    }
                }
            }, 5000);

        }
    }
}
