package com.quataza;

import android.app.Application;

import com.quataza.websecurity.logdogcommon.ActivatedMonitorsSource;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.QuataZaCommonConfig;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.authorization.SubscriptionListener;
import com.quataza.websecurity.logdogcommon.billing.InAppBillingManager;
import com.quataza.websecurity.logdogcommon.billing.PurchaseListener;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.referral.ReferralManager;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionManager;
import com.quataza.websecurity.logdogcommon.trainingperiod.TrainingPeriodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: creates the program's parts in the order the code needs and hands them on.
 */
public class App extends Application {

    private static App instance;

    private TrainingPeriodManager trainingPeriodManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        QuataZaCommon.create(new QuataZaCommonConfig(this));
        LogbackLogger.initialize();

        SubscriptionManager.getInstance();
        AuthorizationManager authorizationManager = AuthorizationManager.init(UNTIL_ANALYTICS, UNTIL_MONITOR_STATE);
        InAppBillingManager.init(UNTIL_ANALYTICS, authorizationManager);
        AppLocale.init("en_us", "en_us", "pt_BR", "de_DE", "ru_RU", "es_ES", "iw_IL");

        trainingPeriodManager = new TrainingPeriodManager(DataSyncManager.getInstance());
        ReferralManager.getInstance();
    }

    public static App getAppContext() {
        return instance;
    }

    public TrainingPeriodManager getTrainingPeriodManager() {
        return trainingPeriodManager;
    }

    /**
     * The subscription and purchase events go to Analytics, which is not yet in the build.
     */
    private static final Listeners UNTIL_ANALYTICS = new Listeners();

    /**
     * The activated monitors come from the monitor state manager, which is not yet in the build.
     */
    private static final Listeners UNTIL_MONITOR_STATE = UNTIL_ANALYTICS;

    private static class Listeners implements SubscriptionListener, PurchaseListener, ActivatedMonitorsSource {
        public void onStartDateChanged(long date, String label) { }
        public void onSourceChanged(String source, String label) { }
        public void onLastUpdateChanged(long date, String label) { }
        public void onFreeSourceChanged(String source, String label) { }
        public void onStateChanged(String state, String label) { }
        public void onProgramChanged(String program, String label) { }
        public void onTrialUpdate(long startDate, long endDate) { }
        public void onPaidProgramStart() { }
        public void onPurchaseUpdated(String productId, String offerName) { }

        public List<String> getActivatedMonitorNamesSortedByTime() {
            return new ArrayList<>();
        }

        public HashMap<String, Integer> getActivatedMonitorsCountSortedByName() {
            return new HashMap<>();
        }
    }
}
