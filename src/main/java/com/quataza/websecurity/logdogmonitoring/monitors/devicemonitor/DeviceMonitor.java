package com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitoring;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaList;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa.PHADaaStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.daa.WifiDaaStatus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the base class of the device monitors (JailBreak, Wifi, PHA and Passcode). The
 * <code>execute</code> method in this class runs the monitor's DAAs when it decides it is time to execute the monitor.
 */
public abstract class DeviceMonitor implements IMonitoring {
    @SerializedName("name")
    @Expose
    private String mMonitorName; // The Name of the monitor. Note: this name is part of the key under which the monitor is saved
    @SerializedName("status")
    @Expose
    protected DeviceMonitorStatus mStatus; // Information regarding the current status of this monitor (execution status, and status info)

    @SerializedName("account_id")
    @Expose
    protected String mMonitorAccountId; // The account id under which the DAAs of this monitor acquire their data
    protected IDaaContainer mDaaContainer; // List of DAAs managed by this monitor

    @SerializedName("is_primary")
    @Expose
    private boolean mIsPrimary; // Whether this monitor is marked as primary

    /**
     * Constructs a monitor with no initialized fields (as is required for serialization)
     */
    public DeviceMonitor() {
        // Subclasses fill the list here, so their initDaaList must not read subclass fields, which
        // are not yet initialized at this point.
        mDaaContainer = new DaaList();
        initDaaList(mDaaContainer);
    }

    /**
     * Constructs a monitor matching <code>key</code>
     * @param key contains the name of the monitor, and the account ID it belongs to.
     */
    public DeviceMonitor(MonitorKey key) {
        // Name and account ID together form the storage key used by serializeMonitor.
        this.mMonitorName = key.getMonitorName();
        mStatus = new DeviceMonitorStatus(key.getMonitorName(), key.getAccountId());
        mMonitorAccountId = key.getAccountId();
        mDaaContainer = new DaaList();
        mIsPrimary = false;
        initDaaList(mDaaContainer);
    }

    protected abstract void initDaaList(IDaaContainer daaList);

    @Override
    public String getAccountID() {
        return mMonitorAccountId;
    }

    /**
     * @return the name of this monitor. This name (along with the account ID) identifies the monitor
     */
    @Override
    public String getName() {
        return mMonitorName;
    }

    @Override
    public ArrayList<String> getDaasNames() {
        return mDaaContainer.getDaasNames();
    }

    /**
     * Runs every DAA of this monitor that is due, then derives the status of the whole monitor from
     * the DAAs' statuses, and saves the monitor.
     */
    @Override
    public synchronized void execute(boolean doNotWaitForTimeDue) {
        // With no connection, nothing runs and nothing is saved, and no DAA's time counts as used.
        if (!NetworkInfoUtils.isNetworkConnected()) {
            LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - No internet connection");
            return;
        }

        // Check if it is time to run the DAA again. A DAA will be executed only if the "time due" has elapsed
        // since its last execution, or if the caller does not want to wait for it
        boolean someDaaFailed = false;
        boolean someDaaExecuted = false;
        boolean isServiceDisabled = false;
        Iterator<IDaa> daaIter = mDaaContainer.getIterator();
        while (daaIter.hasNext()) {
            IDaa daa = daaIter.next();
            // A DAA that never acquired (time 0) falls back to the monitor's last success time,
            // which is -1 before any success.
            long lastDaaAcquireTime = daa.getStatus().getLastAcquireTime() == 0 ? mStatus.getLastAcquiringDataTime() : daa.getStatus().getLastAcquireTime();

            // With freeTime 0, a forced run needs only a last acquire time in the past.
            long freeTime = 0L;
            boolean runNow = doNotWaitForTimeDue && (lastDaaAcquireTime + freeTime < System.currentTimeMillis());

            // Unforced runs are gated by the monitor-wide success time, not the DAA's own. For
            // example, last success 1000 with interval 500 means no run before 1500. Before any
            // success the time is -1, so every DAA runs.
            if (!runNow && (daa.shouldSkipSendOn3G() || mStatus.getLastAcquiringDataTime() + daa.getMonitorInterval() > System.currentTimeMillis())) {
                LogbackLogger.getRootLogger().info(daa.getName() + " : Acquire for daa : no need to acquire data (interval)");
                continue;
            } else {
                LogbackLogger.getRootLogger().info("Start Acquire for daa : " + daa.getName());
            }

            // The account ID is set again before every acquire, so a DAA never uses a stale
            // account.
            daa.setAccountID(mMonitorAccountId);
            LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - start");

            daa.acquireData();

            LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - done");

            IDaa.IStatus status = daa.getStatus();
            if (status.hadErrorsAcquiringData()) {
                someDaaFailed = true;
            }

            // Service-disabled is checked only on the PHA and Wifi status types. Any other status
            // type never marks the monitor as not protected.
            if (status instanceof PHADaaStatus && ((PHADaaStatus) status).isServiceDisabled() ||
                    status instanceof WifiDaaStatus && ((WifiDaaStatus) status).isServiceDisabled()) {
                isServiceDisabled = true;
            }
            someDaaExecuted = true;
        }

        // Now inspect the status of each DAA, and derive the appropriate status for the entire monitor
        if (someDaaExecuted) {
            LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - status :  someDaaFailed: " + someDaaFailed + " someDaaSucceeded: " + someDaaExecuted);

            // If any DAA failed to fetch data, we consider the execute a failure
            if (isServiceDisabled) {
                mStatus.setAcquireDataStatus(IDeviceMonitorStatus.AcquireDataStatus.NOT_PROTECTED);
            } else if (someDaaFailed) {
                mStatus.setAcquireDataStatus(IDeviceMonitorStatus.AcquireDataStatus.FAIL);
                mStatus.incrementFailedAcquireDataCount();
            } else { // success
                // The success time is set twice. The second call changes it only if the clock
                // moved in between.
                mStatus.setmLastAcquireDataTimeToNow();
                mStatus.setAcquireDataStatus(IDeviceMonitorStatus.AcquireDataStatus.NO_ERROR);
                mStatus.setmLastAcquireDataTimeToNow();
                mStatus.resetFailedAcquireDataCount();
            }

            // Listeners are notified before the JSON is saved, so a listener that reads stored
            // prefs may still see the previous state.
            mStatus.commitStatusUpdates();
            serializeMonitor();
        }
    }


    /**
     * Turns the monitor off.
     */
    @Override
    public void authorizationEnded() {
        // Only the on flag changes; the failure count and times are kept.
        mStatus.setOn(false);
        mStatus.commitStatusUpdates();
    }

    @Override
    public void authorizationValid() {
        mStatus.setOn(true);
        mStatus.commitStatusUpdates();
    }


    /**
     *
     * @param dueTimeMilli Currently ignored
     */
    @Override
    public void startMonitor(long dueTimeMilli) {
        setAccountIdsToDaas();
        mStatus.resetFailedAcquireDataCount();
        mStatus.setStartTimeMilli(System.currentTimeMillis());
        mStatus.setOn(true);
        mStatus.commitStatusUpdates();
    }

    @Override
    public void stopMonitor() {
        mStatus.setOn(false);
        mStatus.commitStatusUpdates();
    }

    @Override
    public void resetMonitor(ICredentials credentials) {
        stopMonitor();
    }

    @Override
    public void setDataAfterActivation(ExtraParams extraParams) {
    }

    @Override
    public ICredentials getMonitorCredentials() {
        return null;
    }

    @Override
    public void registerMonitorStatusListener(IMonitorStatusListener listener) {
        // The cast fails if the listener is not an IDeviceMonitorStatusListener.
        mStatus.registerMonitorStatusListener((IDeviceMonitorStatusListener) listener);
    }

    @Override
    public void unregisterMonitorStatusListener(IMonitorStatusListener listener) {
        mStatus.unregisterMonitorStatusListener((IDeviceMonitorStatusListener) listener);
    }

    @Override
    public void clearMonitorStatusListeners() {
        mStatus.clearMonitorStatusListeners();
    }

    public synchronized void setStartTimeMilli(long time) {
        this.mStatus.setStartTimeMilli(time);
        mStatus.commitStatusUpdates();
    }

    private void setAccountIdsToDaas() {
        Iterator<IDaa> daaIter = mDaaContainer.getIterator();
        while (daaIter.hasNext()) {
            IDaa daa = daaIter.next();
            daa.setAccountID(mMonitorAccountId);
        }

    }


    @Override
    public IMonitorStatus getMonitorStatus() {
        return mStatus;
    }

    @Override
    public void serializeMonitor() {//Serialize the DeviceMonitor Object, by converting it to JSON and saving it into the preferences
        // Only @Expose fields are written, so mDaaContainer is never stored and is rebuilt by the
        // no-arg constructor.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation(); // Only the @Expose fields are serialized
        Gson gson = gsonBuilder.create();

        //Construct the JSON for the monitor from his members
        String monitorJSON = gson.toJson(this);

        //Get SharedPrefs singleton to read and write to the SharedPreferences
        MonitoringPrefs mSharedPrefs = MonitoringPrefs.getInstance();

        // The key is the name and account ID joined with no separator. Changing this format
        // orphans stored monitors.
        mSharedPrefs.setPrefString("active_monitoring_" + mMonitorName + mMonitorAccountId, monitorJSON);//Used to Save every single monitor
    }

    @Override
    public void setPrimary(boolean primary) {
        mIsPrimary = primary;
    }
}
