/*
 * Reacts to a package-installed broadcast by starting a fresh acquisition of monitor data. The
 * acquisition runs on a new background thread so that onReceive returns quickly. Any other action
 * that reaches this receiver is ignored apart from the locale wrapping step.
 */
package com.quataza.websecurity.logdogmonitoring.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;

/**
 * Broadcast Receiver used to acquire the monitors data when a package is added
 */
public class MonitoringBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The locale wrapping runs on every broadcast, before the action is checked.
		AppLocale.getInstance().wrapContext(context);

		// TextUtils.equals tolerates a null action and returns false, so intents without an action
		// do nothing.
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
			LogbackLogger.getRootLogger().info("Acquire monitors from package added broadcast receiver");
			Thread backgroundThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The true flag is passed to the manager's acquisition; the work runs off the
					// main thread.
					MonitoringManager.getInstance().acquireMonitorsData(true);
				}
			});
			// An exception thrown while starting the thread is swallowed, so the broadcast
			// finishes without acquiring data.
			try {
				backgroundThread.start();
			} catch (Exception ex) {
			}
		}

	}
}
