/*
 * Runs data breach acquisition in cycles. Each execute rebuilds the DAA list from the
 * configuration stored under Providers.DATA_BREACHES and decides, from each DAA's last acquire
 * time, whether it is due. A due DAA gets the email credentials and account ID and is then run.
 * The per-DAA outcomes are folded into one result on a DataBreachMonitorStatus. Listeners hear of
 * it through commitStatusUpdates, and the exposed fields are saved as JSON in MonitoringPrefs.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.AcquireLogicConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.Daa;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatusListener;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitoring;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.DaaList;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaa;
import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.daa.DaaDataBreach;

import java.util.ArrayList;
import java.util.Iterator;

public class DataBreachMonitor implements IMonitoring {
    /**
     * This field is not exposed to Gson, so it is never saved; both constructors build it from
     * configuration instead.
     */
    private IDaaContainer mDaaContainer;

    @Expose
    @SerializedName("data_breach_data")
    private DataBreachData mDataBreachData;
    @Expose
    @SerializedName("account_id")
    private String mDataBreachMonitorAccountId;
    @Expose
    @SerializedName("status")
    private DataBreachMonitorStatus mStatus;
    @Expose
    @SerializedName("is_primary")
    private boolean mIsPrimary;

    /**
     * empty constructor: for serialize
     */
    public DataBreachMonitor() {
        // Gson uses this no-arg constructor when loading, so the DAA list is rebuilt from
        // configuration, while mStatus and the other exposed fields stay null until Gson fills
        // them.
        mDaaContainer = new DaaList();
        initDaaList();
    }

    /**
     * constructor: for creating a new DataBreachMonitor
     *
     * @param monitorKey     - used to create the data breach monitor account ID
     * @param dataBreachData - the details of the data breach monitor
     */
    public DataBreachMonitor(MonitorKey monitorKey, DataBreachData dataBreachData) {
        mDaaContainer = new DaaList();
        mDataBreachData = dataBreachData;
        // The same account ID keys the status, the prefs entry and every DAA.
        mDataBreachMonitorAccountId = monitorKey.getAccountId();
        mStatus = new DataBreachMonitorStatus(monitorKey.getAccountId());
        initDaaList();
    }

    @Override
    public void execute(boolean forced) {
        // An offline run returns before any DAA is touched, so neither the status nor the prefs
        // change.
        if (!NetworkInfoUtils.isNetworkConnected()) {
            LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - No internet connection");
            return;
        }

        boolean tryAcquire;
        long lastTime;

        // Rebuilding on every run picks up DAAs added to or removed from the configuration, while
        // the DAAs that remain keep their status.
        updateDaaConfig();

        boolean haveErrorInExecute = false;
        boolean haveSuccessInExecute = false;

        boolean acquiredData = false;
        Iterator<IDaa> daaList = mDaaContainer.getIterator();

        while (daaList.hasNext()) {
            IDaa daa = daaList.next();

            // get last acquire time
            lastTime = (daa.getStatus().getLastAcquireTime() == 0 ? mStatus.getLastAcquiringDataTime() : daa.getStatus().getLastAcquireTime());
            // a forced acquire is allowed once 10 minutes passed since the last acquire
            tryAcquire = forced && ((10 * 60) * 1000) + lastTime < System.currentTimeMillis();

            // A forced run skips both the interval and the 3G check once ten minutes have passed
            // since lastTime; otherwise the DAA must not skip on 3G and its full interval must
            // have passed. Example with a 24-hour interval and last time T: at T+5 min a forced
            // run is refused and the DAA waits for T+24 h, while at T+15 min a forced run
            // proceeds. A lastTime of -1 makes any interval shorter than the clock count as
            // already passed.
            if (tryAcquire || (!daa.shouldSkipSendOn3G() && daa.getMonitorInterval() + lastTime <= System.currentTimeMillis())) {

                LogbackLogger.getRootLogger().info("Start Acquire for daa : " + daa.getName());
                // Credentials and account ID are applied again before every acquire, because
                // initDaaList may have created fresh DAA instances during this run.
                daa.setCredentials(mDataBreachData);
                daa.setAccountID(getAccountID());

                LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - start");
                boolean acquireThrew = false;
                try {
                    // An exception is counted as an error and the DAA is not counted as a success
                    // in the status check below.
                    daa.acquireData();

                } catch (Exception e) {
                    LogbackLogger.getRootLogger().error("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - error :" + e);
                    haveErrorInExecute = true;
                    acquireThrew = true;
                }
                LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " daa: " + daa.getName() + " - done");

                // The DAA's own error flag is checked as well, so a DAA that reports failure
                // without throwing still counts as an error; only a clean run stamps its last
                // acquire time.
                IDaa.IStatus daaStatus = daa.getStatus();
                if (acquireThrew || daaStatus.hadErrorsAcquiringData())
                    haveErrorInExecute = true;
                else {
                    daaStatus.setLastAcquireTimeToNow();
                    haveSuccessInExecute = true;
                }
                // This is set even on failure, so any attempted DAA leads to a status update and a
                // save.
                acquiredData = true;
            } else {
                LogbackLogger.getRootLogger().info(daa.getName() + " : Acquire for daa : no need to acquire data (interval)");
            }
        }

        if (acquiredData) {
            LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - status :  someDaaFailed: " + haveErrorInExecute + " someDaaSucceeded: " + haveSuccessInExecute);
            // Mixed results count as partial success: the monitor time advances and the failure
            // count resets. Only when every attempted DAA failed does the count grow, and the
            // monitor time is then left unchanged.
            if (haveErrorInExecute && haveSuccessInExecute) {
                LogbackLogger.getRootLogger().info("Acquire: monitor: " + getName() + " - evaluating daa statuses");
                mStatus.setAcquireDataStatus(IDataBreachMonitorStatus.AcquireDataStatus.PARTIAL_SUCCESS);
                mStatus.setmLastAcquireDataTimeToNow();
                mStatus.resetFailedAcquireDataCount();
            } else if (haveErrorInExecute) {
                mStatus.setAcquireDataStatus(IDataBreachMonitorStatus.AcquireDataStatus.FAIL);
                mStatus.incrementFailedAcquireDataCount();

            } else {
                mStatus.setAcquireDataStatus(IDataBreachMonitorStatus.AcquireDataStatus.NO_ERROR);
                mStatus.setmLastAcquireDataTimeToNow();
                mStatus.resetFailedAcquireDataCount();
            }
            // Listeners are notified once here, after all setters have run, and the state is saved
            // afterwards.
            mStatus.commitStatusUpdates();

            serializeMonitor();

        }
    }

    private void updateDaaConfig() {
        initDaaList();
    }

    /**
     * update the daa container from the AcquireLogicConfig list
     */
    protected void initDaaList() {
        IDaaContainer data = new DaaList();

        for (AcquireLogicConfig acquireLogicConfig : MonitoringManager.getInstance().getMonitorDaaConfig(this.getName())) {
            // Throws ClassCastException if a stored DAA with a configured name is not a Daa. When
            // called from the no-arg constructor the container is still empty, so every entry
            // becomes a new DaaDataBreach.
            Daa daa = (Daa) mDaaContainer.getDaa(acquireLogicConfig.getName());
            if (daa == null) { // new daa
                data.add(new DaaDataBreach(acquireLogicConfig));
            } else {
                daa.updateAcquireLogicConfiguration(acquireLogicConfig);
                data.add(daa);
            }
        }
        // The old container is replaced, which drops any DAA whose name has left the
        // configuration; the new order follows the configuration list.
        mDaaContainer = data;
    }

    @Override
    public String getName() {
        return Providers.DATA_BREACHES;
    }

    @Override
    public String getAccountID() {
        return mDataBreachMonitorAccountId;
    }

    @Override
    public ArrayList<String> getDaasNames() {
        return mDaaContainer.getDaasNames();
    }

    @Override
    public IMonitorStatus getMonitorStatus() {
        return mStatus;
    }

    @Override
    public ICredentials getMonitorCredentials() {
        return mDataBreachData;
    }

    @Override
    public void startMonitor(long time) {
        // Status setters only record values, so the single commit below notifies listeners of the
        // whole start at once.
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
    public void resetMonitor(ICredentials monitorCredentials) {
        stopMonitor();
        mStatus.setAcquireDataStatus(IDataBreachMonitorStatus.AcquireDataStatus.NO_ERROR);
        // -1 marks that the monitor has no acquire yet.
        mStatus.resetLastAcquireDataTime();
        mStatus.resetFailedAcquireDataCount();
        mStatus.commitStatusUpdates();
        resetDaasStatus();
        // Credentials are swapped last, and nothing is saved here, so a later serializeMonitor
        // call must persist them. Throws ClassCastException for any other credential type.
        mDataBreachData = (DataBreachData) monitorCredentials;
    }

    @Override
    public void registerMonitorStatusListener(IMonitorStatusListener monitorStatusListener) {
        // Throws ClassCastException unless the listener implements
        // IDataBreachMonitorStatusListener.
        mStatus.registerMonitorStatusListener((IDataBreachMonitorStatusListener) monitorStatusListener);
    }

    @Override
    public void unregisterMonitorStatusListener(IMonitorStatusListener dataBreachStatusListener) {
        mStatus.unregisterMonitorStatusListener((IDataBreachMonitorStatusListener) dataBreachStatusListener);
    }

    @Override
    public void clearMonitorStatusListeners() {
        mStatus.clearMonitorStatusListeners();
    }

    @Override
    public void serializeMonitor() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only @Expose fields are written: the credentials, account ID, status and primary flag;
        // the DAA container and the status listeners are left out.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        String serialized = gsonBuilder.create().toJson(this);
        // The key joins the name and the account ID with no separator, so each account gets its
        // own entry.
        MonitoringPrefs.getInstance().setPrefString("active_monitoring_" + getName() + mDataBreachMonitorAccountId, serialized);
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        mIsPrimary = isPrimary;
    }

    @Override
    public void setDataAfterActivation(ExtraParams extraParams) {
        // no need in data breach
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

    private void setAccountIdsToDaas() {
        Iterator<IDaa> daaList = mDaaContainer.getIterator();
        IDaa daa;
        while (daaList.hasNext()) {
            daa = daaList.next();
            daa.setAccountID(mDataBreachMonitorAccountId);
        }
    }

    private void resetDaasStatus() {
        Iterator<IDaa> daaList = mDaaContainer.getIterator();
        IDaa daa;
        while (daaList.hasNext()) {
            daa = daaList.next();
            daa.getStatus().resetStatus();
        }
    }

}
