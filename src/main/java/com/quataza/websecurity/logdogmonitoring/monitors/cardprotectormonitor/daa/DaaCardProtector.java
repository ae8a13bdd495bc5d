/*
 * Sends the card protector credentials and account ID through one SendCardGuardData call per
 * acquire, and treats only an HTTP 403 result as a failure. setCredentials and setAccountID must
 * run before acquireData, because both values go straight into the request. One status object is
 * created in the constructor and reused by every acquire.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.daa;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogmonitoring.activitiestracker.QuataZaActivitiesTracker;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.api.SendCardGuardData;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.BasicDaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaAsyncToSync;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaAsync;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.IDaaHttp;

import java.net.HttpURLConnection;

public class DaaCardProtector implements IDaaAsync, IDaaHttp {

    private String accountId;
    private BasicDaaStatus status;
    private CardProtectorData cardProtectorData;
    /**
     * getName returns this value, and containers such as DaaList look DAAs up by it.
     */
    private static String NAME_FOR_ALARM = "CardGuardDaa";
    /**
     * 86,400,000 ms, from 1000 ms × 60 × 60 × 24.
     */
    public static long DAA_CARD_GUARD_INTERVAL = ((1000 * 60) * 60) * 24; // 24 hours


    public DaaCardProtector() {
        this.status = new BasicDaaStatus();
    }

    @Override
    public String getName() {
        return NAME_FOR_ALARM;
    }

    @Override
    public IDaa.IStatus getStatus() {
        return status;
    }


    @Override
    public void acquireData(CallbackTask.Callback<Object> callback) {
        SendCardGuardData sendCardGuardData = new SendCardGuardData(cardProtectorData, accountId);
        sendCardGuardData.call();
        // Only 403 counts as a failure; any other result code, including other error codes, clears
        // the error flag and reports success.
        boolean isForbidden = sendCardGuardData.getResultCode() == HttpURLConnection.HTTP_FORBIDDEN;
        status.setHadErrorsAcquiringData(isForbidden);

        // The callback gets null data in both cases; on 403 it receives a bare Exception with no
        // message.
        if(isForbidden)
            callback.run(null, new Exception());
        else
            callback.run(null, null);
    }

    @Override
    public void acquireData() {
        DaaAsyncToSync.acquireData(this);
    }

    @Override
    public long getMonitorInterval() {
        return DAA_CARD_GUARD_INTERVAL;
    }

    @Override
    public void setAccountID(String accid) {
        this.accountId = accid;
    }

    @Override
    public boolean shouldSkipSendOn3G() {
        return false;
    }

    @Override
    public void setCredentials(ICredentials credentials) {
        // Throws ClassCastException if the credentials are of any other type.
        cardProtectorData = (CardProtectorData) credentials;
    }

    @Override
    public void setActivitiesTracker(QuataZaActivitiesTracker tracker) {}
}
