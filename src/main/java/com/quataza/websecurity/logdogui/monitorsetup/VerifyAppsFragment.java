/*
 * Enables a monitor through the SafetyNet Verify Apps consent prompt. onSubmit acts only when the
 * monitor state name equals Providers.PHA; it then shows progress and requests enableVerifyApps. A
 * failed task or a declined prompt is logged and the form comes back. When Verify Apps is reported
 * enabled, MonitorStateManager executes the monitor and the screen pops once its callback returns.
 */
package com.quataza.websecurity.logdogui.monitorsetup;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;

public class VerifyAppsFragment extends EnableMonitorFragment {
    public VerifyAppsFragment() {}

    /**
     * Stores the key under the argument name that EnableMonitorFragment reads in onCreateView.
     */
    public static EnableMonitorFragment newInstance(MonitorKey monitorKey) {
        EnableMonitorFragment enableMonitorFragment = new VerifyAppsFragment();
        Bundle args = new Bundle();
        args.putSerializable("monitor_id_arg", monitorKey);

        enableMonitorFragment.setArguments(args);
        return enableMonitorFragment;
    }

    @Override
    protected void onSubmit() {
        // For any other state name, tapping submit does nothing and no progress is shown.
        if (TextUtils.equals(monitorState.getMonitorStateName(), Providers.PHA)) {
            showProgress();
            // The SafetyNet client is built from the context in the common config, not from this
            // fragment's activity.
            SafetyNet.getClient(QuataZaCommon.getInstance().getConfig().getContext())
                    .enableVerifyApps().addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                        @Override
                        public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {

                            // Success is checked before getResult, because getResult on a failed
                            // task throws. The three outcomes are failure, declined and enabled;
                            // only the enabled outcome runs the monitor, and the other two restore
                            // the form.
                            if (!task.isSuccessful()) {
                                LogbackLogger.getRootLogger().error("A general error occurred.");
                                showContent();
                            } else if (!task.getResult().isVerifyAppsEnabled()) {
                                LogbackLogger.getRootLogger().error("The user didn't give consent to enable the Verify Apps feature.");
                                showContent();
                            } else {
                                LogbackLogger.getRootLogger().info("The user gave consent to enable the Verify Apps feature.");
                                MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>() {
                                    @Override
                                    public void run(final Void aVoid, Exception e) {
                                        handleResult(aVoid, e);
                                    }
                                    public void handleResult(final Void aVoid, final Exception e) {
                                        // Same guard as the location flow: skipped once the
                                        // fragment is detached, otherwise run on the UI thread. It
                                        // restores content and pops regardless of the callback's
                                        // exception.
                                        if (getActivity() != null && isAdded()) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showContent();
                                                    canPop();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }
}
