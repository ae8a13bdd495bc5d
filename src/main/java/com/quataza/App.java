package com.quataza;

import android.annotation.SuppressLint;
import android.app.Application;
import android.location.LocationManager;

import com.evernote.android.job.JobManager;
import com.facebook.FacebookSdk;
import com.quataza.analytics.Analytics;
import com.quataza.websecurity.logdogui.notifications.OspReminderScheduler;
import com.quataza.websecurity.logdogui.notifications.StatusBarNotifications;
import com.quataza.job.AnalyticsHeartbeatJob;
import com.quataza.job.HeartbeatJobCreator;
import com.quataza.job.ServerHeartbeatJob;
import com.quataza.setup.MonitorMigration;
import com.quataza.ui.ads.InterstitialAdManager;
import com.quataza.ui.navigation.AccountSummaryNavigator;
import com.quataza.ui.navigation.GenericSummaryNavigator;
import com.quataza.ui.navigation.MainScreenRouter;
import com.quataza.ui.navigation.MonitorCountNavigator;
import com.quataza.ui.navigation.PlainSummaryNavigator;
import com.quataza.ui.navigation.RunningMonitorGenericNavigator;
import com.quataza.ui.navigation.RunningMonitorSummaryNavigator;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.QuataZaCommonConfig;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.billing.InAppBillingManager;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.gcm.GcmManager;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.referral.ReferralManager;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionManager;
import com.quataza.websecurity.logdogcommon.trainingperiod.TrainingPeriodManager;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitorstate.IStateManagerChangesListener;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.monitors.CardProtectorItem;
import com.quataza.websecurity.logdogui.monitors.DataBreachItem;
import com.quataza.websecurity.logdogui.monitors.MonitorEntry;
import com.quataza.websecurity.logdogui.monitors.MonitorManager;
import com.quataza.websecurity.logdogui.monitors.builtin.AppScannerMonitor;
import com.quataza.websecurity.logdogui.monitors.builtin.DeviceAccessMonitor;
import com.quataza.websecurity.logdogui.monitors.builtin.DeviceBreachMonitor;
import com.quataza.websecurity.logdogui.monitors.builtin.WifiProtectorMonitor;
import com.quataza.websecurity.logdogui.platforms.DropboxMonitor;
import com.quataza.websecurity.logdogui.platforms.EvernoteMonitor;
import com.quataza.websecurity.logdogui.platforms.FacebookMonitor;
import com.quataza.websecurity.logdogui.platforms.GoogleMonitor;
import com.quataza.websecurity.logdogui.platforms.InstagramMonitor;
import com.quataza.websecurity.logdogui.platforms.LinkedInMonitor;
import com.quataza.websecurity.logdogui.platforms.MicrosoftMonitor;
import com.quataza.websecurity.logdogui.platforms.SlackPlatform;
import com.quataza.websecurity.logdogui.platforms.TwitterPlatform;
import com.quataza.websecurity.logdogui.platforms.YahooPlatform;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: creates the program's parts in the order the code needs and hands them on.
 */
public class App extends Application implements IStateManagerChangesListener {

    private static App instance;
    private static AppVersionState appSettings;
    private static MonitorManager moduleRegistry;
    private static InterstitialAdManager uiController;
    private static com.quataza.subscriptions.SubscriptionManager sessionTracker;

    private TrainingPeriodManager trainingPeriodManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        QuataZaCommon.create(new QuataZaCommonConfig(this));
        LogbackLogger.initialize();
        // Facebook's SDK, with its server domain from the settings
        FacebookSdk.setFacebookDomain(AppConfig.getInstance().getFacebookDomain());
        FacebookSdk.sdkInitialize(this);
        appSettings = new AppVersionState(this);

        SubscriptionManager.getInstance();
        // The monitoring layer: its saved configuration, the acquire job and the monitors of the
        // given keys (none until the monitor state manager hands over the saved ones).
        MonitoringManager.create(new ArrayList<MonitorKey>(), DataSyncManager.getInstance()).startMonitoringAlarms();
        MonitorStateManager monitorStateManager = MonitorStateManager.create(this);
        AuthorizationManager authorizationManager = AuthorizationManager.init(Analytics.getInstance(), monitorStateManager);
        InAppBillingManager.init(Analytics.getInstance(), authorizationManager);
        AppLocale.init("en_us", "en_us", "pt_BR", "de_DE", "ru_RU", "es_ES", "iw_IL");

        trainingPeriodManager = new TrainingPeriodManager(DataSyncManager.getInstance());
        ReferralManager.getInstance();
        // On an upgrade, the monitors an older version kept in its own prefs come back.
        if (appSettings.isUpgrade()) {
            MonitorMigration.migrateLegacyMonitors(this);
        }

        // The UI: what it shows of each provider and the screens that handle its alerts.
        HashMap<String, MonitorEntry> monitors = new HashMap<>();
        monitors.put(Providers.GOOGLE, new MonitorEntry(new GoogleMonitor(), new MonitorCountNavigator()));
        monitors.put(Providers.FACEBOOK, new MonitorEntry(new FacebookMonitor(), new MonitorCountNavigator()));
        monitors.put(Providers.DROPBOX, new MonitorEntry(new DropboxMonitor(), new MonitorCountNavigator()));
        monitors.put(Providers.TWITTER, new MonitorEntry(new TwitterPlatform(), new MonitorCountNavigator()));
        monitors.put(Providers.YAHOO, new MonitorEntry(new YahooPlatform(), new MonitorCountNavigator()));
        monitors.put(Providers.EVERNOTE, new MonitorEntry(new EvernoteMonitor(), new MonitorCountNavigator()));
        monitors.put(Providers.INSTAGRAM, new MonitorEntry(new InstagramMonitor(), new MonitorCountNavigator()));
        monitors.put(Providers.LINKEDIN, new MonitorEntry(new LinkedInMonitor(), new MonitorCountNavigator()));
        monitors.put(Providers.SLACK, new MonitorEntry(new SlackPlatform(), new MonitorCountNavigator()));
        monitors.put(Providers.MICROSOFT, new MonitorEntry(new MicrosoftMonitor(), new MonitorCountNavigator()));
        monitors.put(Providers.DATA_BREACHES, new MonitorEntry(new DataBreachItem(), new AccountSummaryNavigator()));
        monitors.put(Providers.CARD_GUARD, new MonitorEntry(new CardProtectorItem(), new GenericSummaryNavigator()));
        monitors.put(Providers.DEVICE_LOCK, new MonitorEntry(new DeviceAccessMonitor(), new PlainSummaryNavigator()));
        monitors.put(Providers.JAILBREAK_MONITOR, new MonitorEntry(new DeviceBreachMonitor(), new PlainSummaryNavigator()));
        monitors.put(Providers.WIFI, new MonitorEntry(new WifiProtectorMonitor(), new RunningMonitorGenericNavigator()));
        monitors.put(Providers.PHA, new MonitorEntry(new AppScannerMonitor(), new RunningMonitorSummaryNavigator()));
        moduleRegistry = new MonitorManager(this, monitors, new MainScreenRouter());
        UiContext.init(this, Analytics.getInstance(), moduleRegistry, authorizationManager,
                InAppBillingManager.getInstance(), RemoteConfig.getInstance(), trainingPeriodManager);

        uiController = new InterstitialAdManager(this);
        sessionTracker = new com.quataza.subscriptions.SubscriptionManager();

        // The heartbeats: to the server every 3 hours, to analytics every 30 minutes
        JobManager.instance().addJobCreator(new HeartbeatJobCreator());
        JobManager.instance().cancelAllForTag(ServerHeartbeatJob.HEARTBEAT_JOB_TAG);
        ServerHeartbeatJob.scheduleExactJob(10800000L);
        JobManager.instance().cancelAllForTag(AnalyticsHeartbeatJob.ANALYTICS_HEARTBEAT_JOB_TAG);
        AnalyticsHeartbeatJob.scheduleHeartbeat();
    }

    /**
     * The app's part of a new monitor: analytics, the status-bar notification and, for an online
     * account, the reminder to protect the others.
     */
    @Override
    public void addedNewMonitor(MonitorKey monitorKey) {
        Analytics.getInstance().trackMonitorAdded(monitorKey.getMonitorName());
        StatusBarNotifications.updateStatusBarNotification(this);
        if (MonitorStateManager.getInstance().getMonitorState(monitorKey) instanceof OspMonitorState) {
            OspReminderScheduler.scheduleMissingOspCheck(this);
        }
    }

    @Override
    public void removedMonitor(MonitorKey monitorKey) {
        StatusBarNotifications.updateStatusBarNotification(this);
    }

    /**
     * No training-period alarm is scheduled on the device; the training period comes from the
     * server's data sync.
     */
    @Override
    public boolean handleTrainingPeriodAlarmForMonitor(MonitorKey monitorKey) {
        return false;
    }

    public static App getAppContext() {
        return instance;
    }

    public static MonitorStateManager getMonitorStateManager() {
        return MonitorStateManager.getInstance();
    }

    public static AuthorizationManager getMonitorAuthorization() {
        return AuthorizationManager.getInstance();
    }

    public static MonitorManager getModuleRegistry() {
        return moduleRegistry;
    }

    public static DataSyncManager getDeviceInfo() {
        return DataSyncManager.getInstance();
    }

    public static AppVersionState getAppSettings() {
        return appSettings;
    }

    public static InterstitialAdManager getUiController() {
        return uiController;
    }

    public static AppLocale getLocaleManager() {
        return AppLocale.getInstance();
    }

    public static SubscriptionManager getSummaryStore() {
        return SubscriptionManager.getInstance();
    }

    public static InAppBillingManager getAccountStore() {
        return InAppBillingManager.getInstance();
    }

    public static com.quataza.subscriptions.SubscriptionManager getSessionTracker() {
        return sessionTracker;
    }

    public GcmManager getGcmClient() {
        return GcmManager.getInstance();
    }

    /**
     * With the location permission granted: location updates every 15 minutes keep the last known
     * fix, which the device data sends, recent.
     */
    @SuppressLint("MissingPermission")
    public void startLocationService() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 900000L, 0, location -> { });
        }
    }

    public TrainingPeriodManager getTrainingPeriodManager() {
        return trainingPeriodManager;
    }
}
