/*
 * Runs one card-protection monitor: it owns a status object and an agent container holding a
 * single acquisition agent, and each execute call decides whether that agent should fetch data.
 * Start, stop and the authorization callbacks turn the status on or off and then commit, which
 * notifies registered status listeners. After any acquisition, errors turn the monitor off and
 * request a sync through MonitoringManager, while success marks it authorized with a fresh acquire
 * time. Either way the monitor is then stored as JSON in MonitoringPrefs, holding only its @Expose
 * fields.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.daa.DaaCardProtector;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaList;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;

import java.util.ArrayList;
import java.util.Iterator;

public class CardProtectorMonitor implements ICardProtectorMonitor {

    /**
     * Card Protector monitor service name
     */
    @Expose
    @SerializedName("name")
    private String mServiceName;

    /**
     * Persisted with the monitor; its listener list is not, so listeners must register again after
     * the monitor is restored.
     */
    @Expose
    @SerializedName("status")
    private CardProtectorMonitorStatus mStatus;

    @Expose
    @SerializedName("account_id")
    private String mCardGuardMonitorAccountId;

    @Expose
    @SerializedName("card_data")
    private CardProtectorData mCardProtectorData;

    /**
     * Changed only by setPrimary and stored only on the next serializeMonitor call.
     */
    @Expose
    @SerializedName("is_primary")
    private boolean mIsPrimary;

    /**
     * Not exposed, so it is never written to JSON; both constructors rebuild it with the single
     * agent.
     */
    protected IDaaContainer mDaaContainer;

    /**
     * Builds only the agent list; the exposed fields stay null or false until something fills
     * them, for example Gson, which uses a no-arg constructor when one exists.
     */
    public CardProtectorMonitor() {

        mDaaContainer = new DaaList();
        initDaaList(mDaaContainer);
    }

    /**
     * The new status starts off and not authorized with a zero last-acquire time, so the first
     * execute call is not held back by the interval check.
     */
    public CardProtectorMonitor(MonitorKey monitorKey, CardProtectorData cardProtectorData) {
        mServiceName = monitorKey.getMonitorName();
        mStatus = new CardProtectorMonitorStatus(monitorKey.getAccountId(),monitorKey.getMonitorName());
        mCardGuardMonitorAccountId = monitorKey.getAccountId();
        mDaaContainer = new DaaList();
        mCardProtectorData =  cardProtectorData;
        mIsPrimary = false;

        initDaaList(mDaaContainer);
    }

    @Override
    public String getAccountID() {
        return mCardGuardMonitorAccountId;
    }

    @Override
    public String getName() {
        return mServiceName;
    }

    @Override
    public ArrayList<String> getDaasNames() {
        return mDaaContainer.getDaasNames();
    }

    @Override
    public synchronized void execute(boolean forceAcquire) {
        // While offline the whole call does nothing: no status change, no commit and no
        // persistence.
        if (NetworkInfoUtils.isNetworkConnected() ) {
            Iterator<IDaa> iter = mDaaContainer.getIterator();

            boolean requireUserTriggering = false;
            boolean acquiredData = false;

            while (iter.hasNext() ) {
                final IDaa daa = iter.next();
                // An agent time of 0 means that agent has never acquired, so the monitor-wide last
                // acquisition time is used instead.
                final long lastAcquiredTime =daa.getStatus().getLastAcquireTime()==0 ? mStatus.getLastAcquiringDataTime():daa.getStatus().getLastAcquireTime();
                final long OF_60_SECONDS =60*1000;

                // A forced acquire is honoured only if at least 60 s have passed; with last =
                // 1,000,000 ms and now = 1,045,000 ms, 1,060,000 is not below now, so the request
                // counts as not forced.
                boolean isUserRequesteAcquire = forceAcquire && lastAcquiredTime+OF_60_SECONDS < System.currentTimeMillis();
                // Unless forced, the agent is skipped if it opts out on 3G or if the monitor-wide
                // interval has not elapsed; with last = 1,000,000, interval = 3,600,000 and now =
                // 2,000,000, 4,600,000 > now, so it skips.
                if(!isUserRequesteAcquire && (daa.shouldSkipSendOn3G()
                 || (mStatus.getLastAcquiringDataTime()+ daa.getMonitorInterval() >System.currentTimeMillis()))){
                    LogbackLogger.getRootLogger().info(daa.getName() + " : Acquire for daa : no need to acquire data (interval)");
                    continue;
                }
                //update data before acquire
                daa.setAccountID(mCardGuardMonitorAccountId);
                // Credentials are set again before every fetch, so card data replaced through
                // resetMonitor reaches the agent on the next run.
                daa.setCredentials(mCardProtectorData) ;
                daa.acquireData();
                // Errors are OR-ed across agents, so one failing agent sends the whole monitor
                // down the error path.
                requireUserTriggering = (daa.getStatus().hadErrorsAcquiringData() || requireUserTriggering);
                acquiredData = true;
            }

            // If every agent was skipped, nothing is committed or persisted.
            if ( acquiredData) {
                // set last acquire data time

                if ( requireUserTriggering) {
                    // Turns the monitor off, notifying listeners, and then starts a sync whose
                    // completion callback ignores both result and error.
                    authorizationEnded();
                    MonitoringManager.getInstance().getMonitoringSyncData().sync(new CallbackTask.Callback<Void>() {
                        @Override
                        public void run(Void aVoid, Exception e) {
                        }
                    });
                }
                else  {
                    // The last-acquire time moves forward only on success, and it is the time the
                    // interval check in the loop reads.
                    mStatus.setAuthorizationStatus(ICardProtectorMonitorStatus.AuthorizationStatus.MONITOR_AUTHORIZE);
                    mStatus.setLastAcquireDataTimeToNow();
                }
                // Notifies listeners with no before-update snapshot and then writes the updated
                // monitor to preferences.
                mStatus.commitStatusUpdates();
                serializeMonitor();
            }
        }
    }

    @Override
    public void authorizationEnded() {
        mStatus.setOn(false);
        mStatus.commitStatusUpdates();
    }

    @Override
    public void authorizationValid() {
        mStatus.setOn(true);
        mStatus.commitStatusUpdates();
    }

    @Override
    public void startMonitor(long timeMilli) {
        setOspAccountIdsToDaas();
        mStatus.setAuthorizationStatus(ICardProtectorMonitorStatus.AuthorizationStatus.MONITOR_AUTHORIZE);
        setStartTimeMilli(System.currentTimeMillis());
        mStatus.setOn(true);
        mStatus.commitStatusUpdates();
    }

    @Override
    public void stopMonitor() {
        mStatus.setOn(false);
        mStatus.commitStatusUpdates();
    }

    /**
     * Stopping notifies listeners before the data is swapped; a credentials object of another type
     * throws ClassCastException, and the new data is not persisted here.
     */
    @Override
    public void resetMonitor(ICredentials credentials) {
        stopMonitor();
        setCardGuardData((CardProtectorData) credentials);
    }

    @Override
    public ICredentials getMonitorCredentials() {
        return getCardGuardData();
    }
    @Override
    public CardProtectorData getCardGuardData() {
        return mCardProtectorData;
    }
    @Override
    public void setCardGuardData(CardProtectorData cardProtectorData) {
        mCardProtectorData = cardProtectorData;
    }

    @Override
    public void registerMonitorStatusListener(IMonitorStatusListener listener) {
        // A listener that does not implement ICardProtectorMonitorStatusListener throws
        // ClassCastException.
        mStatus.registerCardProtectorMonitorStatusListener((ICardProtectorMonitorStatusListener) listener);
    }

    @Override
    public void unregisterMonitorStatusListener(IMonitorStatusListener listener) {
        mStatus.unregisterCardProtectorMonitorStatusListener((ICardProtectorMonitorStatusListener) listener);
    }

    @Override
    public void clearMonitorStatusListeners() {
        mStatus.clearCardProtectorMonitorStatusListeners();
    }

    public synchronized void setStartTimeMilli(long timeMilli){
        mStatus.setStartTimeMilli(timeMilli);
        mStatus.commitStatusUpdates();
    }

    private void setOspAccountIdsToDaas() {
        Iterator<IDaa> iter = mDaaContainer.getIterator();
        while (iter.hasNext() ) {
            final IDaa daa = iter.next();

            daa.setAccountID(mCardGuardMonitorAccountId);
        }
    }

    @Override
    public void setDataAfterActivation(ExtraParams params) {

    }

    @Override
    public IMonitorStatus getMonitorStatus() {
        return mStatus;
    }

    private void initDaaList(IDaaContainer daaContainer) {

        daaContainer.add(new DaaCardProtector());
    }
    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();

        String serializedMonitor = gson.toJson(this);
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_" + mServiceName + mCardGuardMonitorAccountId, serializedMonitor);
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        this.mIsPrimary = isPrimary;
    }


}
