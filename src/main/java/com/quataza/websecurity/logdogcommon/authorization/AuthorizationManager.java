/*
 * Tracks the user's subscription, kept in encrypted preferences, and decides from it whether
 * monitors may be added or used. DataSyncManager delivers the "access_authorization" data set to
 * dataChanged. That method writes each changed field through its setter and reports it to the
 * single SubscriptionListener. If the source, free source, state or date changed, it also calls
 * every registered AuthorizationObserver. The query methods read the stored end time and sources
 * back from preferences and look up the matching Program through SubscriptionManager. init must
 * run before getInstance.
 */
package com.quataza.websecurity.logdogcommon.authorization;

import android.text.TextUtils;

import com.quataza.websecurity.logdogcommon.ActivatedMonitorsSource;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;
import com.quataza.websecurity.logdogcommon.datasync.DataChangeListener;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.subscription.Program;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the user's authorization to use the service and whether to allow a user to
 * add a monitor.
 *
 * When subscription data is received, the DataSyncManager calls dataChanged() and the
 * AuthorizationManager stores the new values, notifies the SubscriptionListener and, if anything
 * changed, its observers.
 */
public class AuthorizationManager implements Authorization, DataChangeListener {

    /**
     * Created by the first init call; arguments passed to later init calls are ignored.
     */
    private static AuthorizationManager instance = null;
    /**
     * Subscription end time in milliseconds, compared against System.currentTimeMillis(); -1 marks
     * a lifetime membership and 0 means no authorization.
     */
    private long lastUpdate;
    private long startTimeUpdate;
    /**
     * These fields only cache values held in prefs; the public getters reload them on every call,
     * so a field can be null or stale until a getter or setter has run.
     */
    private String subscriptionSource;
    private String freeSubscriptionSource;
    private String subscriptionState;
    private boolean pending;
    private ArrayList<AuthorizationObserver> listeners;
    private AuthorizationPrefs prefs;
    private ActivatedMonitorsSource monitorList;
    private SubscriptionListener subscriptionListener;
    /**
     * Per-provider account cap used by checkAuthorizeToAdd; setMaxMonitors persists it, and the
     * constructor restores it or uses 10 when none is stored.
     */
    private int maxMonitors;
    private static int defaultMaxMonitors = 10;

    /**
     * Initialize the AuthorizationManager.
     * @param manager the SubscriptionListener
     * @param monitorList the ActivatedMonitorsSource
     * @return the instance of the AuthorizationManager
     */
    public static AuthorizationManager init(SubscriptionListener manager, ActivatedMonitorsSource monitorList) {

        if (AuthorizationManager.instance == null)
            AuthorizationManager.instance = new AuthorizationManager(manager, monitorList);

        return AuthorizationManager.instance;
    }

    /**
     * Get an instance of the AuthorizationManager.
     * @return the instance of the AuthorizationManager.
     * @throws RuntimeException if the AuthorizationManager was not initialized.
     */
    public static AuthorizationManager getInstance() {
        // Callers must have run init first; otherwise this throws instead of returning null.
        if (AuthorizationManager.instance == null)
            throw new RuntimeException("Not initialized Authorization Manager");
        else
            return AuthorizationManager.instance;
    }

    private AuthorizationManager(SubscriptionListener manager, ActivatedMonitorsSource monitorList) {
        this.monitorList = monitorList;
        this.prefs = new AuthorizationPrefs();
        this.subscriptionListener = manager;
        // Registers for the "access_authorization" data set, which is what arrives later in
        // dataChanged.
        DataSyncManager.getInstance().addListener(this,"access_authorization");
        this.listeners = new ArrayList<AuthorizationObserver>();
        this.maxMonitors = this.prefs.getPrefInt("max_osps_monitors",defaultMaxMonitors);
    }

    /**
     * Persisting the cap lets a later constructor read it back.
     */
    public void setMaxMonitors(int maxMonitors) {
        this.maxMonitors = maxMonitors;
        this.prefs.setPrefInt("max_osps_monitors",this.maxMonitors);

    }

    @Override
    public void addListener(AuthorizationObserver observer) {
        // Duplicate registrations are ignored, so each observer is called once per change.
        if (!this.listeners.contains(observer))
            this.listeners.add(observer);
    }

    @Override
    public void removeListener(AuthorizationObserver observer) {
        this.listeners.remove(observer);
    }

    @SuppressWarnings("unchecked")
    private void notifyListeners() {
        // Iterates over a copy so an observer may add or remove listeners inside onChanged without
        // a ConcurrentModificationException.
        ArrayList<AuthorizationObserver> observers = (ArrayList<AuthorizationObserver>)this.listeners.clone();
        for (AuthorizationObserver observer : observers) {
            observer.onChanged();
        }
    }

    @Override
    public AuthorizeResult checkAuthorizeToAdd(String provider) {

        Program program;
        // With an expired or missing subscription, the free program decides what may be added.
        if (!isSubscriptionActive())
            program = SubscriptionManager.getInstance().findProgram(getFreeSubscriptionSource());
        else
            program = SubscriptionManager.getInstance().findProgram(getSubscriptionSource());

        // No matching program, for example for a null or unknown source, denies adding.
        if (program == null)
            return AuthorizeResult.NOT_AUTHORIZE;

        String filteredProvider = Providers.normalizeProvider(provider);

        final HashMap<String, Integer> providerCounts = monitorList.getActivatedMonitorsCountSortedByName();

        Integer monitorCount = providerCounts.get(filteredProvider);
        // A null or zero count treats the provider as new.
        boolean providerHadMonitors = monitorCount != null && monitorCount > 0;

        // If this provider already has activated monitors
        if (providerHadMonitors) {

            // A provider that already has a CardGuard account gets REACHED_MAX_ACCOUNTS whatever
            // the program.
            if (TextUtils.equals(filteredProvider,Providers.CARD_GUARD)) {
                return AuthorizeResult.REACHED_MAX_ACCOUNTS;      // CardGuard is limited to a single account
            }

            // Only programs with accounts-plus may add a further account for a provider that is
            // already monitored, and only below maxMonitors.
            if (program.getServices().hasAccountsPlus()) {
                if (monitorCount < this.maxMonitors) {
                    return AuthorizeResult.AUTHORIZE_TO_ADD_MONITOR;
                }
            }

            // With maxMonitors 10, a count of 10 gives REACHED_MAX_ACCOUNTS, while a count of 3
            // without accounts-plus gives NOT_AUTHORIZE.
            if (monitorCount >= this.maxMonitors) {
                return AuthorizeResult.REACHED_MAX_ACCOUNTS;
            } else {
                return AuthorizeResult.NOT_AUTHORIZE;
            }
        } else {
            // Handle if the program is limited to a max provider account number
            final int maxProviders = program.getServices().getMonitorsCount();
            // -1 means no provider limit; otherwise the number of providers in the map is
            // compared, so a limit of 2 with two providers present denies a third.
            if (maxProviders != -1 && maxProviders <= providerCounts.size()) {
                return AuthorizeResult.NOT_AUTHORIZE;
            }

            // The provider is not currently monitored and the provider limit is not reached
            return AuthorizeResult.AUTHORIZE_TO_ADD_MONITOR;
        }
    }

    public boolean isMonitorActivated(String monitor) {
        boolean isAuthorize = true;
        // Looks up the paid subscription source only; the free source is not consulted here.
        final int maxProviders = SubscriptionManager.getInstance().findProgram(getSubscriptionSource()).getServices().getMonitorsCount();
        if (maxProviders != -1) {
            final List<String> accounts = monitorList.getActivatedMonitorNamesSortedByTime();
            // Only the earliest activated monitors within the limit qualify. With a limit of 3,
            // the monitor at index 3 (the fourth by time), or one missing from the list, gets
            // false.
            int index = accounts.indexOf(monitor);
            isAuthorize = index != -1 && index < maxProviders;
        }

        return isAuthorize;
    }

    @Override
    public boolean isAuthorized() {

        Program program;
        if (!isSubscriptionActive())
            program = SubscriptionManager.getInstance().findProgram(getFreeSubscriptionSource());
        else
            program = SubscriptionManager.getInstance().findProgram(getSubscriptionSource());

        return program == null ? false : program.getServices().isAuthorized();
    }

    @Override
    public Integer getRemainingDays() {
        // A lifetime membership has no end, so the result is null; 0 means nothing is stored, and
        // that is treated as an error.
        if (getLastUpdate() == -1L)
            return null;   // For lifetime members return null
        else if (getLastUpdate() == 0L)
            throw new RuntimeException("No authorization for user - " + UserSession.getInstance().getUserId());
        else
            return (int)Math.ceil(TimeConverter.toDays(getLastUpdate() - System.currentTimeMillis()));
    }

    @Override
    public boolean isSubscriptionActive() {

        // Active while the stored end time lies in the future.
        if (getLastUpdate() == -1L)
            return true;   // For lifetime members return true
        else if (getLastUpdate() == 0L)
            return false;
        else
            return getLastUpdate() > System.currentTimeMillis();

    }

    @Override
    public boolean isActivated() {
        // Uses the cached state, loaded from prefs only when the cache is null.
        return TextUtils.equals(getStoredSubscriptionState(),"activated");
    }

    @Override
    public boolean canUseMonitor(String monitorName) {
        // Requires both an active subscription and the monitor being within the program's provider
        // limit.
        return isSubscriptionActive() && isMonitorActivated(monitorName);
    }

    /**
     * Get the user's program type.
     * @return the {@link ProgramType} - program type or null if no program exists.
     */
    @Override
    public ProgramType getProgramType() {
        // Looks up only the paid source, never the free one.
        Program program = SubscriptionManager.getInstance().findProgram(getSubscriptionSource());
        return program == null ? null : program.getProgramType();
    }

    @Override
    public void dataChanged(JSONObject dataSet) {

        try {
            boolean changeMade = false;

            // Without a "subscription" object, nothing is stored and no callbacks fire.
            JSONObject subscription = JsonUtils.getJsonObjectOrNull(dataSet, "subscription");
            if (subscription != null){

                // Check if the subscription source has changed; replace and notify
                String newSource = JsonUtils.getStringOrNull(subscription, "source");
                // Compares against the in-memory field. Before any getter or setter has run, that
                // field is null, so a non-null incoming value counts as a change even if prefs
                // already hold it. A missing key stores null over the previous value.
                if (!TextUtils.equals(newSource, this.subscriptionSource)) {
                    setSubscriptionSource(newSource);
                    this.subscriptionListener.onSourceChanged(newSource, "subscription");
                    changeMade = true;
                }

                // Check if the free subscription source has changed; replace and notify
                String newFreeSubscriptionSource = JsonUtils.getStringOrNull(subscription, "free_subscription_source");
                if (!TextUtils.equals(newFreeSubscriptionSource, this.freeSubscriptionSource)) {
                    setFreeSubscriptionSource(newFreeSubscriptionSource);
                    this.subscriptionListener.onFreeSourceChanged(newFreeSubscriptionSource, "subscription");
                    changeMade = true;
                }

                // Check if the subscription state has changed; replace and notify
                String newSubscriptionState = JsonUtils.getStringOrNull(subscription, "subscription_state");
                if (!TextUtils.equals(newSubscriptionState, this.subscriptionState)) {
                    setSubscriptionState(newSubscriptionState);
                    this.subscriptionListener.onStateChanged(newSubscriptionState, "subscription");
                    changeMade = true;
                }

                // Computed after the new source has been stored above; it gives the text "null"
                // when no program matches.
                String oldProgramName = getProgramType() == null ? "null" : getProgramType().name();

                // Check if the subscription date has changed; replace and notify
                Long subscriptionDate = JsonUtils.getLongOrNull(subscription, "date");
                // The Long is unboxed for a numeric comparison; a new end date also clears the
                // pending flag.
                if (subscriptionDate != null && subscriptionDate != this.lastUpdate) {
                    setLastUpdate(subscriptionDate);
                    setPending(false);

                    this.subscriptionListener.onLastUpdateChanged(subscriptionDate, "subscription");
                    changeMade = true;
                }

                // If a subscription start date is present; store and notify
                Long subscriptionStartDate = JsonUtils.getLongOrNull(subscription, "start_date");
                // The start date is stored and reported whenever present, even if unchanged, and
                // it does not count as a change for observers. onPaidProgramStart fires on every
                // such payload while the program is PAID_PROGRAM.
                if (subscriptionStartDate != null) {
                    setStartTimeUpdate(subscriptionStartDate);
                    this.subscriptionListener.onStartDateChanged(subscriptionStartDate, "subscription");
                    if(getProgramType() == ProgramType.PAID_PROGRAM){
                        this.subscriptionListener.onPaidProgramStart();
                    }
                }

                // For an activated trial, reports the start date (0 when this payload has no
                // start_date) and the stored end time.
                if (getProgramType() == ProgramType.TRIAL_PROGRAM && isActivated()){

                    long start = 0;
                    if(subscriptionStartDate != null){
                        start = subscriptionStartDate;
                    }

                    this.subscriptionListener.onTrialUpdate(start, getLastUpdate());
                }

                // Called for every subscription payload, whether or not anything changed.
                this.subscriptionListener.onProgramChanged(oldProgramName, "subscription");
            }

            // Observers hear only about source, free source, state or date changes.
            if (changeMade)
                notifyListeners();

        } catch (JSONException e) {
            // A JSONException stops processing; fields already written stay stored, and observers
            // are not notified.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPaidProgram() {
        // Null or any other program type gives false.
        return getProgramType() == ProgramType.PAID_PROGRAM || getProgramType() == ProgramType.PRE_PAID_PROGRAM
                || getProgramType() == ProgramType.PREMIUM_PROGRAM;
    }

    @Override
    public void setPending(boolean pending) {
        // Persisted so the flag survives a restart; isPending reloads it from prefs.
        this.pending = pending;
        prefs.setPrefBoolean("authorization_manager_pending",this.pending);
    }
    public boolean isPending() {
        this.pending = prefs.getPrefBoolean("authorization_manager_pending");
        return this.pending;
    }

    private void setSubscriptionState(String subscriptionState) {
        this.subscriptionState = subscriptionState;
        prefs.setPrefString("authorization_manager_subscription_state",this.subscriptionState);
    }
    /**
     * Loads lazily only when the cache is null, unlike the public getters, which reload on every
     * call.
     */
    private String getStoredSubscriptionState() {
        if (this.subscriptionState == null)
            this.subscriptionState = this.prefs.getPrefString("authorization_manager_subscription_state");
        return this.subscriptionState;
    }
    private void setStartTimeUpdate(long startTime) {
        this.startTimeUpdate = startTime;
        prefs.setPrefLong("authorization_manager_start_time_update",startTimeUpdate);
    }
    private void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
        prefs.setPrefLong("authorization_manager_last_update",this.lastUpdate);
    }
    private void setSubscriptionSource(String source) {
        this.subscriptionSource = source;
        prefs.setPrefString("authorization_manager_subscription_source",this.subscriptionSource);
    }
    private void setFreeSubscriptionSource(String source) {
        this.freeSubscriptionSource = source;
        prefs.setPrefString("authorization_manager_free_subscription_source",this.freeSubscriptionSource);
    }
    @Override
    public long getLastUpdate() {
        // Re-reading refreshes the cached field that dataChanged compares incoming dates against.
        this.lastUpdate = prefs.getPrefLong("authorization_manager_last_update");
        return this.lastUpdate;
    }
    @Override
    public long getStartTimeUpdate() {
        this.startTimeUpdate = prefs.getPrefLong("authorization_manager_start_time_update");
        return this.startTimeUpdate;
    }
    @Override
    public String getSubscriptionSource() {
        this.subscriptionSource = prefs.getPrefString("authorization_manager_subscription_source");
        return this.subscriptionSource;
    }
    public String getFreeSubscriptionSource() {
        this.freeSubscriptionSource = prefs.getPrefString("authorization_manager_free_subscription_source");
        return this.freeSubscriptionSource;
    }
}
