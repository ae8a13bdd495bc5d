/*
 * Enables a location monitor by sending the user to the system location settings and checking the
 * setting when they return. If location is now on, it asks MonitorStateManager to execute the
 * monitor and closes the screen when that finishes. If not, it logs and shows the form again so
 * the user can retry.
 */
package com.quataza.websecurity.logdogui.monitorsetup;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.LocationUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;

public class LocationFragment extends EnableMonitorFragment {
    public LocationFragment() {}

    /**
     * Stores the key under the argument name that EnableMonitorFragment reads in onCreateView.
     */
    public static EnableMonitorFragment newInstance(MonitorKey monitorKey) {
        EnableMonitorFragment enableMonitorFragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putSerializable("monitor_id_arg", monitorKey);

        enableMonitorFragment.setArguments(args);
        return enableMonitorFragment;
    }

    @Override
    protected void onSubmit() {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The settings screen is opened for a result so onActivityResult fires with request code 400.
        startActivityForResult(intent, 400);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; only the current location setting decides the branch. The
        // progress view covers both the check and the monitor run.
        if (400 == requestCode) {
            showProgress();
            if (!LocationUtils.isLocationEnabled()) {
                LogbackLogger.getRootLogger().error("The user didn't enable location." );
                showContent();
            } else {
                LogbackLogger.getRootLogger().info("The user enabled location." );
                MonitorStateManager.getInstance().executeMonitor(monitorId, true, new CallbackTask.Callback<Void>() {
                    @Override
                    public void run(final Void aVoid, Exception e) {
                        handleResult(aVoid, e);
                    }

                    public void handleResult(final Void aVoid, final Exception e) {
                        // The callback may arrive after the fragment is detached, so the UI work
                        // is skipped in that case. Otherwise it runs on the UI thread. It restores
                        // the content and pops whether or not the callback carries an exception.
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
    }
}
