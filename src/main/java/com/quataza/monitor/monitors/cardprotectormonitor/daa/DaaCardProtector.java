/*
 * Acts as a data acquisition agent that sends an account's card protector data to the server, and
 * reports a one-day interval through getMonitorInterval. The constructor creates the status
 * object, which the callback variant of acquireData updates on each run. setCredentials and
 * setAccountID should be called before acquireData, because the request is built from both fields.
 * The no-argument acquireData hands off to DaaAsyncToSync, and the callback variant records the
 * error flag in the status before it reports to the callback.
 */
package com.quataza.monitor.monitors.cardprotectormonitor.daa;

import android.content.Context;
import android.text.format.DateUtils;

import com.quataza.App;
import com.quataza.network.requests.CardProtectorRequest;
import com.quataza.utils.ResultCallback;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.monitor.monitors.daa.BasicDaaStatus;
import com.quataza.monitor.monitors.daa.DaaAsyncToSync;
import com.quataza.monitor.monitors.daa.IDaa$IStatus;
import com.quataza.monitor.monitors.daa.IDaaAsync;
import com.quataza.monitor.monitors.ospmonitor.daa.IDaaHttp;

import javax.net.ssl.HttpsURLConnection;

/**
 * DAA that sends the card protector data of an account to the server once a day.
 */
public class DaaCardProtector implements IDaaAsync, IDaaHttp {

	private String accountId;
	private BasicDaaStatus status;
	private CardProtectorData cardProtectorData;
	private Context context;
	/**
	 * Returned by getName as this agent's identifier.
	 */
	private static String NAME_FOR_ALARM = "CardGuardDaa";
    /**
     * Public and non-final, so other code can change the value that getMonitorInterval reports.
     */
    public static long DAA_CARD_GUARD_INTERVAL = DateUtils.DAY_IN_MILLIS;

	public DaaCardProtector(Context _contetxt) {
        context = _contetxt;
		status = new BasicDaaStatus();
	}

	@Override
	public boolean shouldSkipSendOn3G() {
		return false;
	}

	@Override
	public String getName() {
		return NAME_FOR_ALARM;
	}

	@Override
	public long getMonitorInterval() {
        return DAA_CARD_GUARD_INTERVAL;
	}

	@Override
	public IDaa$IStatus getStatus() {
		return status;
	}

	@Override
	public void setCredentials(ICredentials _cardProtectorData) {
		// The cast throws ClassCastException if any other ICredentials implementation is passed.
		cardProtectorData = (CardProtectorData)_cardProtectorData;
	}

	@Override
	public void setAccountID(String _accountId) {
		accountId = _accountId;
	}

	@Override 
	public void acquireData() {
		DaaAsyncToSync.acquireData(this);
	}

	@Override
    public void acquireData(ResultCallback<Void> callback) {
        // Uses the application context from App, not the context field set in the constructor.
        CardProtectorRequest request = new CardProtectorRequest(App.getContext(), cardProtectorData, accountId);
        request.execute();

        // Only a "forbidden" response counts as a failure.
        boolean hadErrors = (request.getStatusCode() == HttpsURLConnection.HTTP_FORBIDDEN);

        // The flag is stored before the callback runs, so a caller that reads getStatus() inside
        // the callback sees this attempt's result.
        status.setHadErrorsAcquiringData(hadErrors);
        if (hadErrors) {
            // The error is a bare Exception with no message or cause, and the first argument is
            // null because the result type is Void.
            callback.run(null, new Exception());
        } else {
            callback.run(null, null);
        }
    }
}
