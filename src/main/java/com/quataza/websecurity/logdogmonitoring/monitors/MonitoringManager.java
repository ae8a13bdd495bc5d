package com.quataza.websecurity.logdogmonitoring.monitors;

import android.content.Context;
import android.os.Build;

import com.evernote.android.job.JobManager;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncer;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.KeystoreCipher;
import com.quataza.websecurity.logdogmonitoring.job.AcquireJob;
import com.quataza.websecurity.logdogmonitoring.job.AppJobCreator;
import com.quataza.websecurity.logdogmonitoring.logicmanager.ConfigurationManager;
import com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic.AcquireLogicConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsStatus;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.WebViewConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.content.WebContentConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.settings.WebSettingsConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin.ServiceConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin.SilentLoginConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.thirdparty.ThirdPartyAppsConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginConfig;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.IOspCookieManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton holding the active monitors keyed by MonitorKey. create() must run before
 * getInstance(), which throws otherwise.
 */
public class MonitoringManager {

    private ConfigurationManager logicManager;

    private static MonitoringManager instance = null;

    /**
     * Replaced wholesale by loadActiveMonitors. Callers reading it concurrently may see the old or
     * the new map.
     */
    private ConcurrentHashMap<MonitorKey, IMonitoring> mActiveMonitoring;
    // Monitoring factory
    private MonitoringFactory monitoringFactory;
    private KeystoreCipher credentialsCrypto = null;
    private DataSyncer monitoringSyncData;
    /**
     * Static so every acquire path (scheduled, per-key, background thread) runs one monitor
     * execute at a time.
     */
    private static final Object acquireLock = new Object();

    private MonitoringManager(DataSyncer monitoringSyncData) {
        super();
        this.monitoringSyncData = monitoringSyncData;
        // initialize all bg jobs
        JobManager jobManager = JobManager.create(QuataZaCommon.getInstance().getConfig().getContext());
        jobManager.addJobCreator(new AppJobCreator());

        // create a monitoring factory
        this.monitoringFactory = new MonitoringFactory();
        logicManager = new ConfigurationManager();

        // Use the keystore cipher from Android M on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // create cipher helper
            credentialsCrypto = new KeystoreCipher();
            // A failed init is logged and the cipher dropped, so passwords stay unencrypted
            // rather than lost.
            try {
                credentialsCrypto.init();
            } catch (KeystoreCipher.CipherException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                LogbackLogger.getRootLogger().info("MonitorManager ctor: crypto error " + sw.toString());
                credentialsCrypto = null;
            }
        }
    }

    /**
     * Create the MonitoringManager once, and load the given active monitors.
     *
     * @return will return the Monitoring object,
     */
    public static MonitoringManager create(ArrayList<MonitorKey> activeMonitorKeys, DataSyncer monitoringSyncData) {
        // Unsynchronized check: two threads calling create together could each build an instance.
        // Later calls ignore both arguments and return the first instance.
        if (instance == null) {
            instance = new MonitoringManager(monitoringSyncData);
            // initialize the active monitoring of the user
            instance.loadActiveMonitors(activeMonitorKeys);
        }
        return instance;
    }

    /**
     * Fails fast instead of returning null, so every caller assumes create() already ran.
     */
    public static MonitoringManager getInstance() {
        if (instance == null) {
            // throw runtime exception
            throw new RuntimeException("Not initialized Monitoring manager");
        }
        return instance;
    }

    public KeystoreCipher getCredentialsCrypto() {
        return credentialsCrypto;
    }

    public DataSyncer getMonitoringSyncData() {
        return monitoringSyncData;
    }

    /**
     * Always discards the current map first, so a null or empty list leaves no active monitors
     * rather than keeping old ones.
     */
    public void loadActiveMonitors(ArrayList<MonitorKey> activeMonitorKeys) {
        mActiveMonitoring = new ConcurrentHashMap<MonitorKey, IMonitoring>();

        if (activeMonitorKeys == null || activeMonitorKeys.size() == 0) {
            return;
        }

        for (MonitorKey monitorKeyEntry : activeMonitorKeys) {
            // Keys whose monitor cannot be deserialized are skipped, not kept with a null value,
            // because ConcurrentHashMap rejects null values.
            IMonitoring monitoring = monitoringFactory.deserialize(monitorKeyEntry);
            if (monitoring == null) {
                continue;
            }
            // The crypto helper must be set before migration, since migrating to an encrypted
            // password needs the cipher.
            if (monitoring instanceof OspMonitor) {
                OspCredentials credentials = (OspCredentials) ((OspMonitor) monitoring).getMonitorCredentials();
                // set the crypto helper (if exists)
                credentials.setCredentialsCrypto(credentialsCrypto);
                // migrate to the encrypted password if needed
                credentials.migrateToEncryptedPasswordIfNeeded();
            }
            mActiveMonitoring.put(monitorKeyEntry, monitoring);
        }

    }

    /**
     * Returns false, doing nothing, when the key is not active. Otherwise the order is reset,
     * apply site data, start, persist, then acquire, so the first acquire sees the saved new
     * state.
     */
    public boolean restartMonitor(MonitorKey monitorKey, ICredentials credentials, ExtraParams siteData) {
        IMonitoring monitor = mActiveMonitoring.get(monitorKey);
        if (monitor == null) {
            return false;
        }

        monitor.resetMonitor(credentials);
        monitor.setDataAfterActivation(siteData);
        monitor.startMonitor(0L);
        monitor.serializeMonitor();

        // acquire the data right away
        acquireMonitorDataFromNewThread(monitor);
        return true;
    }

    /**
     * The callback always runs: at once with NOT_STARTED for an unknown key, otherwise on a worker
     * thread. The monitor is assumed to be an OspMonitor, and a different type throws
     * ClassCastException on that thread.
     */
    public void killMonitorSessions(final MonitorKey monitorKey, final CallbackTask.Callback<KillSessionsStatus> callback) {

        final IMonitoring monitor = mActiveMonitoring.get(monitorKey);
        if (monitor == null) {
            callback.run(KillSessionsStatus.NOT_STARTED, null);
            return;
        }
        Thread thread = new Thread() {
            public void run() {
                KillSessionsStatus killStatus = ((OspMonitor) monitor).killSessionsSync();
                callback.run(killStatus, null);
                // Data is re-acquired only after a successful kill, and that acquire happens after
                // the callback has fired.
                if (killStatus == KillSessionsStatus.SUCCESS) {
                    // acquire the data right away
                    acquireMonitorDataFromNewThread(monitor);
                }
            }
        };

        thread.start();
    }

    public void updateMonitorExtraDaa(MonitorKey monitorKey, ExtraParams siteData) {
        IMonitoring monitor = mActiveMonitoring.get(monitorKey);
        if (monitor == null) {
            return;
        }

        monitor.setDataAfterActivation(siteData);
        monitor.serializeMonitor();

        // acquire the data right away
        acquireMonitorDataFromNewThread(monitor);
    }

    /***
     * add new monitoring manager to the list of active monitoring managers.
     * @param monitorKey - the object id
     * @param ospCredentials - the given credentials.
     * @return true if we were able to add the manager.
     */
    public boolean addNewMonitor(MonitorKey monitorKey, ICredentials ospCredentials, ExtraParams siteData) {
        // check if the accountId, osp is exists so we will not create a new monitoring manager instance
        if (mActiveMonitoring.get(monitorKey) != null) {
            // we should not get here
            LogbackLogger.getRootLogger().error(monitorKey.getMonitorName() + ": monitoringManager instance already exists");
            return false;
        } else {
            // create a monitoringManager object for the user
            IMonitoring monitoringInstance = monitoringFactory.createMonitorInstance(monitorKey, ospCredentials);
            if (monitoringInstance == null) {
                // we should not get here
                LogbackLogger.getRootLogger().error(monitorKey.getMonitorName() + ": create monitoringManager " +
                        "instance return null");
                return false;
            }

            monitoringInstance.setDataAfterActivation(siteData);

            // add the monitoringManager object to the list
            mActiveMonitoring.put(monitorKey, monitoringInstance);
            return true;
        }
    }

    /**
     * Unknown keys are silently ignored. startMonitor(0L) is followed by persisting and an
     * immediate forced acquire.
     */
    public void startMonitor(MonitorKey monitorKey) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance != null) {
            monitoringInstance.startMonitor(0L);
            monitoringInstance.serializeMonitor();
            // acquire the data right away
            acquireMonitorDataFromNewThread(monitoringInstance);
        }
    }

    /**
     * Only changes and persists authorization state, with no acquire triggered.
     */
    public void startMonitorAfterAuthorizationChange(MonitorKey monitorKey) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance != null) {
            monitoringInstance.authorizationValid();
            monitoringInstance.serializeMonitor();
        }
    }

    public void stopMonitorAfterAuthorizationChange(MonitorKey monitorKey) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance != null) {
            monitoringInstance.authorizationEnded();
            monitoringInstance.serializeMonitor();
        }
    }

    //remove monitor.
    public void removeMonitor(MonitorKey monitorKey) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance != null) {
            monitoringInstance.stopMonitor();
            monitoringInstance.serializeMonitor();
            mActiveMonitoring.remove(monitorKey);
        }
    }

    public ICredentials getMonitorCredentials(MonitorKey monitorKey) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance != null) {
            return monitoringInstance.getMonitorCredentials();
        }
        return null;
    }

    // <editor-fold desc="Logic Related">

    // logic configurations

    public synchronized void setLogicConfigurationRevision(String configurationRevision) {
        logicManager.setConfigurationHashRevision(configurationRevision);
    }

    public String getLogicConfigurationRevision() {
        return logicManager.getConfigurationHashRevision();
    }

    public void getLogicConfiguration(boolean force, CallbackTask.Callback<Void> callback) {
        logicManager.fetchConfigurations(force, callback);
    }

    public synchronized ArrayList<AcquireLogicConfig> getMonitorDaaConfig(String monitorName) {
        return logicManager.getAcquireConfigs(monitorName);
    }

    public synchronized ThirdPartyAppsConfig getMonitorManageThirdPartyAppsConfiguration(String monitorName){
        return logicManager.getThirdPartyConfig(monitorName);
    }

    public synchronized LoginConfig getMonitorLoginConfiguration(String monitorName){
        return logicManager.getLoginConfig(monitorName);
    }

    public synchronized WebViewConfig getMonitorKillSessionsConfiguration(String monitorName){
        return logicManager.getKillSessionsConfig(monitorName);
    }

    public synchronized SilentLoginConfig getMonitorSilentLoginConfiguration(String monitorName){
        return logicManager.getSilentLoginConfig(monitorName);
    }

    public ServiceConfig getMonitorProtectConnection(String monitorName) {
        return logicManager.getChangePasswordConfig(monitorName);
    }

    public WebSettingsConfig getMonitorManageSettingsConfiguration(String monitorName, String accounyId){
        return logicManager.getMonitorSettingsConfig(monitorName,accounyId);
    }

    public WebContentConfig getMonitorManageContentConfiguration(String monitorName){
        return logicManager.getContentConfig(monitorName);
    }

    // </editor-fold>

    // <editor-fold desc="Monitor methods">

    public void setCookiesForWebview(MonitorKey monitorKey, Context activityContext) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance == null) {
            return;
        }
        ((IOspCookieManager) ((OspMonitor) monitoringInstance).getIOspConnection()).setCookiesForWebview(activityContext);
    }

    /**
     * Cancels by tag before scheduling so repeated calls leave one pending acquire job, 60000 ms
     * (one minute) out.
     */
    public void startMonitoringAlarms() {
        // First, clean old jobs if there are
        JobManager.instance().cancelAllForTag("acquire_data_job_tag");
        // Start the alarm that takes care of the monitoring process.
        AcquireJob.scheduleExact(60000L);
    }

    // <editor-fold desc="Acquisition">

    /***
     * acquireMonitorsData - implements the acquire for each of the activated monitors.
     * <p>
     * the method will:
     * 1. iterate over the active monitors.
     * 2. for each monitor that is on, call the execute method with the given flag
     */
    public void acquireMonitorsData() {
        acquireMonitorsData(false);
    }

    /**
     * Holds acquireLock for the whole pass, so a slow monitor delays all other acquires. Only
     * monitors whose status isOn execute.
     */
    public void acquireMonitorsData(boolean forceAlert) {
        /**
         *  Attention: the lock is static.
         *  It works because all the instances use the same lock.
         */
        synchronized (acquireLock) {
            LogbackLogger.getRootLogger().info("MonitoringManager: Starting acquire monitors data");
            // iterate over the active modules and execute
            if (mActiveMonitoring.size() == 0) {
                return;
            }

            for (Map.Entry<MonitorKey, IMonitoring> currMonitoringEntry : mActiveMonitoring.entrySet()) {
                IMonitoring monitoring = currMonitoringEntry.getValue();
                if (monitoring.getMonitorStatus().isOn()) {
                    monitoring.execute(forceAlert);
                }
            }
            LogbackLogger.getRootLogger().info("MonitoringManager: Finished acquire monitors data");
        }
    }

    /**
     * Unlike acquireMonitorsData, this executes even when the monitor status is off.
     */
    public void acquireMonitorData(MonitorKey monitorKey, boolean forceAlert) {
        IMonitoring monitoring = mActiveMonitoring.get(monitorKey);
        if (monitoring != null) {
            /**
             *  Attention: the lock is static.
             *  It works because all the instances use the same lock.
             */
            synchronized (acquireLock) {
                monitoring.execute(forceAlert);
            }
        }
    }

    /**
     * execute specific monitor from new thread.
     *
     * @param monitoringInstance monitor to execute.
     */
    private void acquireMonitorDataFromNewThread(final IMonitoring monitoringInstance) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    /**
                     *  Attention: the lock is static.
                     *  It works because all the instances use the same lock.
                     */
                    synchronized (acquireLock) {
                        monitoringInstance.execute(true);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        });
        try {
            thread.start();
        } catch (Exception e) {
            // ignored
        }
    }

    // </editor-fold>

    // <editor-fold desc="Alerts">

    /***
     * stopMonitor - this method is called each time a certain monitor should be paused or stopped.
     * it holds the instance in the list so the user can resume in the future.
     */
    public void stopMonitor(MonitorKey monitorKey) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance != null) {
            // stop the monitoringManager instance
            monitoringInstance.stopMonitor();
        }
    }

    public boolean setPrimaryMonitor(MonitorKey monitorKey, boolean setPrimary) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance == null) {
            // we should not get here
            return false;
        }
        monitoringInstance.setPrimary(setPrimary);
        monitoringInstance.serializeMonitor();

        return true;
    }

    /**
     * False both for unknown keys and for monitors that are not OspMonitor.
     */
    public boolean isTwoFaDetected(MonitorKey monitorKey) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance == null) {
            return false;
        }
        if (monitoringInstance instanceof OspMonitor) {
            return ((OspMonitor) monitoringInstance).isTwoFaDetected();
        }
        return false;
    }

    public void registerMonitorStatusListener(MonitorKey monitorKey, IMonitorStatusListener listener) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance == null) {
            return;
        }
        monitoringInstance.registerMonitorStatusListener(listener);
    }

    public void unregisterMonitorStatusListener(MonitorKey monitorKey, IMonitorStatusListener listener) {
        IMonitoring monitoringInstance = mActiveMonitoring.get(monitorKey);
        if (monitoringInstance == null) {
            return;
        }
        monitoringInstance.unregisterMonitorStatusListener(listener);
    }


    // </editor-fold>

    // </editor-fold>
}
