/*
 * Keeps one monitored account's state and drives its data collection. acquireData runs one named
 * data acquirer from mDaaContainer, then reads every acquirer's status to set the combined result
 * in mStatus. When a session has expired, it runs a blocking silent login through mOspConnection
 * before persisting itself. startMonitor, stopMonitor and sessionExpired move mStatus between
 * logged-in, not-logged-in and session-expired states, and listeners registered on mStatus see
 * each change. Exposed fields are filled by Gson, while the acquirer container, the connection and
 * the grace counter live only in memory.
 */
package com.quataza.monitor.monitors.ospmonitor;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.App;
import com.quataza.utils.ResultCallback;
import com.quataza.utils.ResultHolder;
import com.quataza.utils.network.ConnectivityChecker;
import com.quataza.monitor.activation.data.ActivationData;
import com.quataza.monitor.activation.data.WebviewLoginResult;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.IMonitorStatus;
import com.quataza.monitor.monitors.IMonitorStatusListener;
import com.quataza.monitor.monitors.daa.DaaList;
import com.quataza.monitor.monitors.daa.IDaa;
import com.quataza.monitor.monitors.daa.IDaaContainer;
import com.quataza.monitor.monitors.devicedatadaa.DeviceDataService;
import com.quataza.monitorstate.MonitorId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * This class represents an OSP monitor <br>
 * It is responsible for collecting data from OSP website <br>
 * and could register for monitor status updates.
 */
public abstract class OspMonitor implements IOspMonitor {

    /**
     * Not exposed to Gson, so both constructors rebuild it as a new DaaList. acquireData looks
     * acquirers up here by name and also scans all of them for the combined status.
     */
    protected IDaaContainer mDaaContainer;
    @Expose
    @SerializedName("two_fa")
    private boolean mTwoFaDetected; // whether or not a using 2FA is detected.
                                    // in case it is detected, we try to avoid auto silent login while user not using the APP.
    @Expose
    @SerializedName("name")
    protected String mName;
    @Expose
    @SerializedName("account_id")
    protected String mOspAccountId;
    @Expose
    @SerializedName("status")
    private OspMonitorStatus mStatus;
    @Expose
    @SerializedName("creds")
    private OspCredentials ospCredentials;
    @Expose
    @SerializedName("is_primary")
    private boolean mIsPrimary;
    /**
     * Never assigned in this class. silentLoginSync and setDataAfterActivation cast it to
     * IOspHttpConnection, so a subclass must set it to such an object before either runs.
     */
    protected IOspConnection mOspConnection;
    /**
     * Counts unauthorized acquisitions allowed for a non-primary monitor. It is not serialized, so
     * it returns to zero whenever the object is constructed again, including on deserialization.
     */
    private int countAuthorizationGrace;
    public final static String TWO_FA_DETECTED_PREFIX = "two_fa_detected:";

    /**
     * Constructor used on deserialization <br>
     * Serialized member values will be assigned later by gson.
     */
    public OspMonitor() {
        // Only non-exposed members are set here; Gson fills the annotated fields afterwards.
        mDaaContainer = new DaaList();
        countAuthorizationGrace = 0;
    }

    /**
     * Constructor for newly create monitor
     */
    public OspMonitor(Context context, MonitorId id, OspCredentials ospCredentials) {
        mName = id.getMonitorName();
        mOspAccountId = id.getAccountID();
        this.ospCredentials = ospCredentials;
        // The status gets the same account id and name, which OspMonitorStatus uses to build the
        // MonitorId passed to its listeners.
        mStatus = new OspMonitorStatus(id.getAccountID(), id.getMonitorName());
        mDaaContainer = new DaaList();
        mTwoFaDetected = false;
        mIsPrimary = false;
        countAuthorizationGrace = 0;
    }

    @Override
    public String getAccountID() {
        return mOspAccountId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public IMonitorStatus getMonitorStatus() {
        return mStatus;
    }

    @Override
    public ICredentials getMonitorCredentials() {
        return getOspCredentials();
    }

    /**
     * Silently login on a background thread and wait for login result
     *
     * @return Silent login result
     */
    public IOspHttpConnection.SilentLoginResult silentLoginSync(final OspCredentials credentials) {

        // create a holder for the return value
        final ResultHolder<IOspHttpConnection.SilentLoginResult> resultHolder = new ResultHolder<>(null);

        // create a lock to signal silent login completion
        final CountDownLatch latch = new CountDownLatch(1);

        // start silent login
        Thread thread = new Thread(new Runnable() {
            // The cast requires mOspConnection to implement IOspHttpConnection. The latch's
            // countDown happens-before await returns, so the waiting thread sees the result
            // written to the holder.
            public void run() {
                ((IOspHttpConnection) mOspConnection).silentLogin(credentials,
                        new ResultCallback<IOspHttpConnection.SilentLoginResult>() {
                            @Override
                            public void run(IOspHttpConnection.SilentLoginResult result, Exception e) {
                                resultHolder.result = result;
                                latch.countDown();
                            }
                        });
            }
        });

        thread.start();

        // wait for login completion
        try {
            // Blocks the calling thread until the callback releases the latch. acquireData is
            // synchronized, so the monitor's lock stays held for the whole login. The callback's
            // exception is dropped, so callers only see the result value.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // If the wait is interrupted, the stack trace is printed and the holder's current value is
        // returned, which is null if the callback has not run. acquireData treats null like any
        // other failed login.
        return resultHolder.result;
    }

    /**
     * Logs out monitor when SessionExpired status is determined
     */
    private void sessionExpired() {
        // The status is set to SESSION_EXPIRED before stopMonitor, which leaves that status in
        // place instead of replacing it with NOT_LOGGED_IN. Both failure counters return to zero.
        mStatus.setLoginStatus(IOspMonitorStatus.LoginStatus.SESSION_EXPIRED);
        mStatus.resetFailedAcquireDataCount();
        mStatus.resetFailedSilentLoginCount();
        stopMonitor();
    }

    @Override
    public synchronized void acquireData(final String daaName) {

        // Each early return up to the authorization check happens before any status change or
        // serialization, so a skipped call leaves the monitor's status untouched.
        if (!ConnectivityChecker.isConnected()) {
            return;
        }

        IDaa daa = mDaaContainer.getDaa(daaName);
        if (daa == null) {
            return;
        }

        if (daa.shouldSkipSendOn3G()) {
            return;
        }

        // check if monitor interval ended
        long datTimeOutTime = mStatus.getLastAcquiringDataTime
                () + daa.getMonitorInterval();
        // Throttle: with a last acquire time of 10,000 and an interval of 60,000, calls are
        // skipped until the clock reaches 70,000. Only a full success advances the last acquire
        // time, so after a failure or partial success the next call passes. resetMonitor sets the
        // time to -1 so the first call passes too.
        if (datTimeOutTime > System.currentTimeMillis()) {
            return;
        }

        String monitorName = mName;
        String username = App.getUserManager().getUsername(monitorName);

        // a non-primary monitor without authorization gets a limited number of acquisitions
        if (!App.getUserManager().isAuthorized(username)) {
            if (!mIsPrimary) {
                // An unauthorized non-primary monitor gets two acquisitions: the count goes from 0
                // to 1, then from 1 to 2, and from the third call on it returns. The count is
                // never lowered here, so only authorization or primary status lets later calls
                // through.
                if (countAuthorizationGrace < 2) {
                    countAuthorizationGrace++;
                } else {
                    return;
                }
            }
        }

        // Credentials and account id are pushed to the acquirer right before each run, so
        // credentials replaced by resetMonitor reach it on the next call.
        daa.setCredentials(ospCredentials);
        daa.setAccountID(getAccountID());
        daa.acquireData();

        boolean foundSuccess = false, foundFailure = false, foundSessionExpired = false;

        IDaa.IStatus status;
        IOspMonitorStatus.AcquireDataStatus acquireStatus = IOspMonitorStatus.AcquireDataStatus.NO_ERROR;

        // All acquirers are scanned, not only the one just run, so the combined result reflects
        // the latest status each one reports.
        Iterator<IDaa> iterator = mDaaContainer.getIterator();
        while (iterator.hasNext()) {
            status = iterator.next().getStatus();
            if (status.hadErrorsAcquiringData()) {
                foundFailure = true;
            } else {
                foundSuccess = true;
            }

            if (status.isSessionExpired()) {
                foundSessionExpired = true;
            }
        }

        // Mixed results give PARTIAL_SUCCESS and clear the failure count. Only all-failed
        // increments the count, and only all-succeeded stamps the last acquire time, which drives
        // the throttle above.
        if (foundFailure && foundSuccess) {
            mStatus.setAcquireDataStatus(IOspMonitorStatus.AcquireDataStatus.PARTIAL_SUCCESS);
            mStatus.resetFailedAcquireDataCount();
        } else {
            if (foundFailure) {
                mStatus.setAcquireDataStatus(IOspMonitorStatus.AcquireDataStatus.FAIL);
                mStatus.incrementFailedAcquireDataCount();
            } else {
                mStatus.setAcquireDataStatus(IOspMonitorStatus.AcquireDataStatus.NO_ERROR);
                mStatus.setmLastAcquireDataTimeToNow();
                mStatus.resetFailedAcquireDataCount();
            }
        }

        // Handle SessionExpired
        if (foundSessionExpired) {

            // If we already know it's 2FA - skip.
            if (avoidAutoLoginForTwoFa() && isTwoFaDetected()) {
                // When avoidance is enabled and 2FA is already known, no silent login is
                // attempted. The session is expired at once and the state is persisted before the
                // early return.
                sessionExpired();
                serializeMonitor();
                return;
            }

            // The next line sets the 2FA flag from this result, so any outcome other than
            // FAILURE_2FA clears it.
            IOspHttpConnection.SilentLoginResult result = silentLoginSync(getOspCredentials());
            // set 2FA if found.
            setTwoFaDetected(result == IOspHttpConnection.SilentLoginResult.FAILURE_2FA);
            // handle login result
            if (result == IOspHttpConnection.SilentLoginResult.SUCCESS) {
                mStatus.resetFailedSilentLoginCount();
                onSilentLoginDone();
            } else if (result == IOspHttpConnection.SilentLoginResult.FAILURE_2FA) {
                setTwoFaDetected(true);
                sessionExpired();
            } else {
                mStatus.incrementFailedSilentLoginCount();

                // Expires only once the counter exceeds 3, so the fourth consecutive failed silent
                // login ends the session. A success, or an acquisition with no expired session,
                // resets the count.
                if (mStatus.getFailedSilentLoginCount() > 3)
                {
                    sessionExpired();
                }
            }
        } else {
            mStatus.resetFailedSilentLoginCount();
        }

        // persist current state
        serializeMonitor();
    }

    public boolean isTwoFaDetected() {
        return mTwoFaDetected;
    }

    public void setTwoFaDetected(boolean twoFaDetected) {
        this.mTwoFaDetected = twoFaDetected;
    }

    @Override
    public void setPrimary() {
        mIsPrimary = true;
    }

    /**
     * Applies the webview login result: 2FA usage and the session cookies.
     */
    @Override
    public void setDataAfterActivation(ActivationData daaResult) {
        // The cast requires a WebviewLoginResult; any other ActivationData type throws
        // ClassCastException. The cookies from the webview login are handed to the connection.
        WebviewLoginResult loginResult = (WebviewLoginResult) daaResult;
        setTwoFaDetected(loginResult.isTwoFaDetected());
        ((IOspHttpConnection) getConnection()).setCookiesByWebview(loginResult.getCookies());
    }

    @Override
    public void startMonitor(long startTimeMilli) {
        // Order: device data is sent, acquirers get the account id, and both failure counters
        // clear. Then the status becomes LOGGED_IN, which reports a login to analytics when the
        // status changes, and finally the on flag is set. Each status change notifies listeners.
        sendDeviceDataOnLoginDone();
        setOspAccountIdsToDaas();
        mStatus.resetFailedAcquireDataCount();
        mStatus.resetFailedSilentLoginCount();
        mStatus.setLoginStatus(IOspMonitorStatus.LoginStatus.LOGGED_IN);
        mStatus.setOn(true);
    }


    /**
     * Stops monitor
     */
    @Override
    public void stopMonitor() {
        // this is done this way to preserve sessionExpired behavior
        if (mStatus.getLoginStatus() != IOspMonitorStatus.LoginStatus.SESSION_EXPIRED) {
            mStatus.setLoginStatus(IOspMonitorStatus.LoginStatus.NOT_LOGGED_IN);
        }

        mStatus.setOn(false);
    }

    @Override
    public void resetMonitor(ICredentials credentials) {
        // Stops first, then clears the acquire status and failure count. Setting the last acquire
        // time to -1 lets the next acquireData pass its interval check at once. The credentials
        // must be OspCredentials or the cast throws. The silent-login count and the 2FA flag keep
        // their values.
        stopMonitor();
        mStatus.setAcquireDataStatus(IOspMonitorStatus.AcquireDataStatus.NO_ERROR);
        mStatus.resetLastAcquireDataTime();
        mStatus.resetFailedAcquireDataCount();
        setOspCredentials((OspCredentials) credentials);
    }

    @Override
    public OspCredentials getOspCredentials() {
        return ospCredentials;
    }

    public void setOspCredentials(OspCredentials ospCredentials) {
        this.ospCredentials = ospCredentials;
    }

    @Override
    public void registerMonitorStatusListener(IMonitorStatusListener listener) {
        // The listener must be an IOspMonitorStatusListener or the cast throws. mStatus ignores a
        // listener that is already registered.
        mStatus.registerOspMonitorStatusListener((IOspMonitorStatusListener) listener);
    }

    @Override
    public void unregisterMonitorStatusListener(IMonitorStatusListener listener) {
        mStatus.unregisterOspMonitorStatusListener((IOspMonitorStatusListener) listener);
    }

    @Override
    public void clearOspMonitorStatusListeners() {
        mStatus.clearOspMonitorStatusListeners();
    }

    /**
     * Updates start time in status
     */
    public synchronized void setStartTimeMilli(long startTimeMilli) {
        mStatus.setStartTimeMilli(startTimeMilli);
    }

    @Override
    public IOspConnection getConnection() {
        return mOspConnection;
    }

    /**
     * To be implemented as a reaction to silent login success callback
     */
    public void onSilentLoginDone() {
    }

    /**
     * Callback that is activated when 2FA usage is determined.
     */
    public void onTwoFaUsageDetermined(boolean twoFaDetected) {
        setTwoFaDetected(twoFaDetected);
    }

    /**
     * Set the monitor's ospAccountId to all its daas
     */
    private void setOspAccountIdsToDaas() {
        // Run by startMonitor, so every acquirer holds the account id even before acquireData sets
        // it on the one it runs.
        Iterator<IDaa> iDaaIterator = mDaaContainer.getIterator();
        while (iDaaIterator.hasNext()) {
            IDaa currentDaa = iDaaIterator.next();
            currentDaa.setAccountID(mOspAccountId);
        }
    }

    @Override
    public ArrayList<String> getDaasNames() {
        return mDaaContainer.getDaasNames();
    }

    private void sendDeviceDataOnLoginDone() {
        // Uses the application context from App. This runs on every monitor start and on each
        // post-login callback from the connection.
        DeviceDataService.serviceSendDeviceData(App.getContext());
    }

    /**
     * Runs as a callback from the connection class post login
     */
    public void onOspConnectionProtectOspLoginDone() {
        sendDeviceDataOnLoginDone();
    }

}
