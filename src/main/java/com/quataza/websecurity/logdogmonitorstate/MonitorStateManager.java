/*
 * Keeps the live state of each added monitor account in a map keyed by MonitorKey, restores it at
 * start from a JSON key list in MonitorStatePref, and rewrites that list after every add or
 * remove. An activation runs in a fixed order: normalize the name, derive the account id, reject
 * duplicates, check authorization and ask the server, then create the state, hand it to
 * MonitoringManager, start it and persist it. Removal runs the other way and moves the primary
 * flag to another account of the same name. Status reports from MonitoringManager pass through
 * updateStatus, which serializes the state and then notifies the registered listener lists. The
 * singleton must be built with create before getInstance is called, and MonitoringManager must
 * already exist because the constructor reads it.
 */
package com.quataza.websecurity.logdogmonitorstate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.ActivatedMonitorsSource;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.logicmanager.content.WebContentConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.settings.WebSettingsConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.thirdparty.ThirdPartyAppsConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.weblogin.ServiceConfig;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.AccountId;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.IMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.ICardProtectorMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.ICardProtectorMonitorStatusListener;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.IDataBreachMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.IDataBreachMonitorStatusListener;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.IDeviceMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.IDeviceMonitorStatusListener;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspMonitorStatusListener;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor.MonitorCategory;
import com.quataza.websecurity.logdogmonitorstate.IAccountDataChangedListener.AccountDataChangeType;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.IHandleAlertExtraData;
import com.quataza.websecurity.logdogmonitorstate.api.GetMonitorsAccountSummaries;
import com.quataza.websecurity.logdogmonitorstate.api.RemoveService;
import com.quataza.websecurity.logdogmonitorstate.api.SendMonitorAdded;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the per-account monitor state, mirrors its key list into MonitorStatePref and forwards status
 * changes from the monitoring layer to UI listeners. Results reported as Pair use 0 for success
 * (with the key), 1 when no account id can be made from the credentials, 2 when the account is
 * already monitored, 3 for any other failure, 4 when the provider reached its account limit and 5
 * when the program does not allow the monitor. A nonzero server state is passed through as is.
 */
public class MonitorStateManager implements ActivatedMonitorsSource, ICardProtectorMonitorStatusListener,
        IOspMonitorStatusListener, IDataBreachMonitorStatusListener, IDeviceMonitorStatusListener {

    /**
     * Set by the first create call; getInstance throws until then.
     */
    private static MonitorStateManager instance = null;

    /**
     * Holds only states that were restored or created successfully. The code reads and changes it
     * on the caller's thread and inside CallbackTask background work, so it is a
     * ConcurrentHashMap.
     */
    private ConcurrentHashMap<MonitorKey, IMonitorState> mActiveMonitorsState;
    /**
     * Fixed catalog built once by setAvailableMonitors; its insertion order is the order of every
     * name list derived from it.
     */
    private ArrayList<AvailableMonitor> availableMonitors;
    /**
     * Makes new states for activation and restores saved ones by key at load time.
     */
    private MonitorStateFactory monitorStateFactory;
    private MonitoringManager mMonitoringManager;
    /**
     * May be null; it is told of each removal and of each addition except during migration.
     */
    private IStateManagerChangesListener stateManagerListener;

    /**
     * Registration skips a listener already present, so each listener is called at most once per
     * event.
     */
    private ArrayList<ISessionExpiredListener> sessionExpiredListeners;
    private ArrayList<IAccountDataChangedListener> accountDataChangedListeners;
    private ArrayList<IMonitorStateStatusChangedListener> monitorStateStatusChangedListeners;

    /**
     * The declaration order here is not the precedence; getMonitorViewStatusForType checks the
     * values in its own order and falls back to PROTECTED.
     */
    public enum MonitorViewStatus {
        PROTECTED, PAUSED, FIX_NOW, CHECK_NOW, NOT_AUTHORIZE, SERVICE_DISABLED
    }

    /**
     * Passed unchanged from handleAlert to the state's setAlertHandle.
     */
    public enum AlertHandleReason {
        CHANGED_PASSWORD, IGNORED, DISMISSED, MANAGE_APP, OPENED, REVIEWED, KILLED_SESSION
    }

    /**
     * Creates the manager once, after MonitoringManager.create, and hands the monitoring manager
     * the saved monitors. Later calls return the first instance. The listener may be null.
     */
    public static MonitorStateManager create(IStateManagerChangesListener listener) {
        if (instance == null) {
            // On a later call, the listener argument is dropped and the first one is kept.
            instance = new MonitorStateManager(listener);
        }
        return instance;
    }

    /**
     * Throws a RuntimeException if create has not run yet.
     */
    public static MonitorStateManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Not initialized Monitor state manager");
        }
        return instance;
    }

    private MonitorStateManager(IStateManagerChangesListener listener) {
        mMonitoringManager = MonitoringManager.getInstance();
        monitorStateFactory = new MonitorStateFactory();
        stateManagerListener = listener;

        // The listener lists exist before loadActiveMonitors registers this object with the
        // monitoring manager, so any status callback that follows finds them ready.
        sessionExpiredListeners = new ArrayList<ISessionExpiredListener>();
        accountDataChangedListeners = new ArrayList<IAccountDataChangedListener>();
        monitorStateStatusChangedListeners = new ArrayList<IMonitorStateStatusChangedListener>();

        setAvailableMonitors();
        loadActiveMonitors();
    }

    /**
     * Ten online-account providers, two exposed-info monitors and four device monitors; only the
     * device monitors get true as the last argument. With the default flag, getAvailableMonitors
     * leaves out exactly those four.
     */
    private void setAvailableMonitors() {
        availableMonitors = new ArrayList<AvailableMonitor>();
        for (String name : new String[]{Providers.GOOGLE, Providers.FACEBOOK, Providers.DROPBOX, Providers.TWITTER, Providers.YAHOO,
                Providers.EVERNOTE, Providers.INSTAGRAM, Providers.LINKEDIN, Providers.SLACK, Providers.MICROSOFT}) {
            availableMonitors.add(new AvailableMonitor(name, MonitorCategory.ONLINE_ACCOUNTS, false));
        }
        availableMonitors.add(new AvailableMonitor(Providers.DATA_BREACHES, MonitorCategory.EXPOSED_INFO, false));
        availableMonitors.add(new AvailableMonitor(Providers.CARD_GUARD, MonitorCategory.EXPOSED_INFO, false));
        for (String name : new String[]{Providers.DEVICE_LOCK, Providers.JAILBREAK_MONITOR, Providers.WIFI, Providers.PHA}) {
            availableMonitors.add(new AvailableMonitor(name, MonitorCategory.DEVICE, true));
        }
    }

    /**
     * A missing preference gives a null list and no monitors. Keys whose state cannot be
     * deserialized are skipped, and the next save drops them from the stored list.
     */
    private void loadActiveMonitors() {
        // Gson turns a missing preference into a null list, which the null check below handles.
        String monitors = MonitorStatePref.getInstance().getPrefString(MonitorStatePref.ACTIVE_MONITORS_ACCOUNTS_IDS);
        ArrayList<MonitorKey> activeMonitors = new Gson().fromJson(monitors, new TypeToken<ArrayList<MonitorKey>>() {
        }.getType());
        mActiveMonitorsState = new ConcurrentHashMap<>();
        // The monitoring manager receives the whole stored list, null included, before any state
        // is restored. A key whose state later fails to deserialize is still in the list it
        // received.
        mMonitoringManager.loadActiveMonitors(activeMonitors);

        if (activeMonitors != null) {
            for (MonitorKey key : activeMonitors) {
                IMonitorState monitor = monitorStateFactory.deserialize(key);
                if (monitor != null) {
                    mActiveMonitorsState.put(key, monitor);
                    // Only restored states get this object as their status listener.
                    mMonitoringManager.registerMonitorStatusListener(key, this);
                }
            }
        }
    }

    /**
     * The stored keys are rebuilt from each state's own name and account id rather than from the
     * map keys.
     */
    private void saveActiveMonitors() {
        // The whole list is rebuilt from the map every time, and its stored order follows the
        // map's iteration order, which is not defined.
        ArrayList<MonitorKey> monitorsToSave = new ArrayList<MonitorKey>();
        for (IMonitorState m : mActiveMonitorsState.values()) {
            monitorsToSave.add(new MonitorKey(m.getMonitorStateName(), m.getMonitorStateAccountId()));
        }
        // Overwrites the previous list, so a key missing from the map drops out of storage here.
        MonitorStatePref.getInstance().setPrefString(MonitorStatePref.ACTIVE_MONITORS_ACCOUNTS_IDS, new Gson().toJson(monitorsToSave));
    }

    /**
     * This lists available monitor names that have no active instance at all.
     */
    public ArrayList<String> monitorsNotProtected() {
        // Uses the list without background monitors, in catalog order. Example: with one Google
        // account added, every other online-account and exposed-info name is returned.
        ArrayList<String> monitorsNotProtected = new ArrayList<String>();
        for (String monitorName : getAvailableMonitors()) {
            if (countMonitorInstances(monitorName) == 0) {
                monitorsNotProtected.add(monitorName);
            }
        }
        return monitorsNotProtected;
    }

    /**
     * Keys that are not active are ignored and nothing is restarted.
     */
    public void restartMonitor(MonitorKey monitorKey, ICredentials credentials, ExtraParams extraParams) {
        // Only the key is checked; the credentials are not compared with the stored ones.
        if (mActiveMonitorsState.get(monitorKey) == null) {
            return;
        }
        // The listener is registered before the restart, so reports from the restarted monitor
        // reach this manager.
        mMonitoringManager.registerMonitorStatusListener(monitorKey, this);
        mMonitoringManager.restartMonitor(monitorKey, credentials, extraParams);
    }

    public void startMonitorAfterAuthorizationChange(MonitorKey monitorKey) {
        // Unlike restartMonitor, this passes the key through without checking that it is active
        // here.
        mMonitoringManager.startMonitorAfterAuthorizationChange(monitorKey);
    }

    public void updateMonitorExtraDaa(MonitorKey monitorKey, ExtraParams extraParams) {
        // Passed through to the monitoring manager with no check that the key is active.
        mMonitoringManager.updateMonitorExtraDaa(monitorKey, extraParams);
    }

    /**
     * This is the synchronous variant used for migration. It makes no server or authorization
     * check and returns the same result codes as activateMonitor.
     */
    public Pair<Integer, MonitorKey> activateMonitorForMigration(String monitorName, ICredentials credentials, ExtraParams extraParams) {
        // The true flag skips the authorization check, the server request, postActivationInit and
        // the addedNewMonitor hook.
        return activate(monitorName, credentials, extraParams, true);
    }

    public void activateMonitor(final String monitorName, final ICredentials credentials,
                                final ExtraParams monitorExtraData, CallbackTask.Callback<Pair<Integer, MonitorKey>> finishedCallback) {
        // The work, including the server request, runs in doInBackground, and finishedCallback
        // receives the pair.
        new CallbackTask<Pair<Integer, MonitorKey>>(finishedCallback) {
            @Override
            protected Pair<Pair<Integer, MonitorKey>, Exception> doInBackground(Void... params) {
                // The exception slot is always null; every failure comes back as a result code.
                return new Pair<Pair<Integer, MonitorKey>, Exception>(activate(monitorName, credentials, monitorExtraData, false), null);
            }
        }.execute();
    }

    /**
     * Activates one after another, so each sees the ones before it; the results keep the order.
     */
    public void activateMultipleMonitors(final ArrayList<MonitorActivationData> monitors, CallbackTask.Callback<ArrayList<Pair<Integer, MonitorKey>>> callback) {
        new CallbackTask<ArrayList<Pair<Integer, MonitorKey>>>(callback) {
            @Override
            protected Pair<ArrayList<Pair<Integer, MonitorKey>>, Exception> doInBackground(Void... params) {
                // Results are added in input order, so index i answers monitors.get(i). A failure
                // is recorded and the loop goes on to the next entry.
                ArrayList<Pair<Integer, MonitorKey>> results = new ArrayList<Pair<Integer, MonitorKey>>();
                for (MonitorActivationData data : monitors) {
                    results.add(activate(data.monitorName, data.credentials, data.monitorExtraData, false));
                }
                return new Pair<ArrayList<Pair<Integer, MonitorKey>>, Exception>(results, null);
            }
        }.execute();
    }

    /**
     * Adds each background monitor that has no instance yet; they need no credentials.
     */
    public void activateBackgroundMonitorsIfNeeded(CallbackTask.Callback<ArrayList<Pair<Integer, MonitorKey>>> callback) {
        // Background monitors pass null credentials and extras. Their id therefore comes from
        // AccountId.generateId with no credentials, and if it gives none that entry's result is 1.
        ArrayList<MonitorActivationData> monitors = new ArrayList<MonitorActivationData>();
        for (String monitorName : getAvailableBackgroundMonitors()) {
            if (countMonitorInstances(monitorName) == 0) {
                monitors.add(new MonitorActivationData(monitorName, null, null));
            }
        }
        activateMultipleMonitors(monitors, callback);
    }

    /**
     * Runs on the caller's thread. Background monitors are not counted by the program, so only
     * the others are checked against it. The server must answer state 0 before anything is added
     * locally; a non-200 status or an answer without "state" becomes 3.
     */
    private Pair<Integer, MonitorKey> activate(String monitorName, ICredentials credentials, ExtraParams extraParams, boolean migration) {
        // The name is normalized first so that the key, the duplicate check and the later name
        // lookups use the same form as stored states.
        String name = Providers.normalizeProvider(monitorName);
        AccountId accountId = new AccountId();
        accountId.generateId(name, credentials);
        // For example, credentials from which no id can be made give an empty id, and the call
        // ends with (1, null) before any server contact.
        if (TextUtils.isEmpty(accountId.getId())) {
            LogbackLogger.getRootLogger().error(monitorName + ": no account id found");
            return new Pair<Integer, MonitorKey>(1, null);
        }
        MonitorKey monitorKey = new MonitorKey(name, accountId.getId());
        // A key already in the map gives (2, null) without contacting the server.
        if (mActiveMonitorsState.get(monitorKey) != null) {
            return new Pair<Integer, MonitorKey>(2, null);
        }
        if (!migration) {
            // Background monitors skip the authorization check but still go through the server
            // request below.
            if (!isBackgroundMonitor(name)) {
                // Any result other than the two handled here lets activation continue.
                Authorization.AuthorizeResult authorizeResult = getAuthorization().checkAuthorizeToAdd(name);
                if (authorizeResult == Authorization.AuthorizeResult.REACHED_MAX_ACCOUNTS) {
                    return new Pair<Integer, MonitorKey>(4, null);
                } else if (authorizeResult == Authorization.AuthorizeResult.NOT_AUTHORIZE) {
                    return new Pair<Integer, MonitorKey>(5, null);
                }
            }
            SendMonitorAdded request = new SendMonitorAdded(name, monitorKey.getAccountId(),
                    extraParams == null ? new HashMap<String, String>() : extraParams.getParams());
            request.call();
            // Starts at 3 and stays 3 when the code is not 200, the body is null, or getInt throws
            // because "state" is absent or not a number. Example: 200 with state 0 goes on to the
            // local add; 200 with state 7 returns (7, null).
            int state = 3;
            try {
                if (request.getResultCode() == 200 && request.getResult() != null) {
                    state = request.getResult().getInt("state");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (state != 0) {
                LogbackLogger.getRootLogger().error(name + ": server check add monitor request finished with code: "
                        + request.getResultCode() + ", state " + state);
                return new Pair<Integer, MonitorKey>(state, null);
            }
        }
        // A local creation failure also gives 3, even after the server accepted the add.
        return addMonitorInstanceToMonitorStateAndMonitoring(monitorKey, credentials, extraParams, migration)
                ? new Pair<Integer, MonitorKey>(0, monitorKey) : new Pair<Integer, MonitorKey>(3, null);
    }

    private boolean addMonitorInstanceToMonitorStateAndMonitoring(MonitorKey monitorKey, ICredentials credentials,
                                                                  ExtraParams extraParams, boolean migration) {
        // If the factory returns null, addNewMonitor is never called; if addNewMonitor fails, the
        // new state is not stored.
        IMonitorState monitorInstance = monitorStateFactory.createMonitorInstance(monitorKey, credentials);
        if (monitorInstance == null || !mMonitoringManager.addNewMonitor(monitorKey, credentials, extraParams)) {
            LogbackLogger.getRootLogger().error(monitorKey.getMonitorName() + ": create monitor state instance failed");
            return false;
        }
        //first monitor instance is always primary account
        if (this.countMonitorInstances(monitorInstance.getMonitorStateName()) == 0) {
            monitorInstance.setPrimaryAccount(true);
            mMonitoringManager.setPrimaryMonitor(monitorKey, true);
        }

        // Migration restores existing accounts, so activation setup and the app's hook are
        // skipped for it.
        if (!migration) {
            monitorInstance.postActivationInit();
        }

        // The state is in the map before the monitor starts, so status reports for this key find
        // it in updateStatus.
        mActiveMonitorsState.put(monitorKey, monitorInstance);

        // The listener is registered before the monitor starts, so its first status change
        // reaches this manager.
        mMonitoringManager.registerMonitorStatusListener(monitorKey, this);
        mMonitoringManager.startMonitor(monitorKey);
        // The state is written before the key list that refers to it is saved.
        monitorInstance.serializeMonitor();
        saveActiveMonitors();
        // The hook runs last, after the state and the key list are persisted.
        if (!migration && stateManagerListener != null) {
            stateManagerListener.addedNewMonitor(monitorKey);
        }
        return true;
    }

    /**
     * The server is told first; the monitor is removed here only when it answers OK. 0 is success,
     * 1 failure.
     */
    public void removeMonitor(final MonitorKey monitorKey, CallbackTask.Callback<Integer> callback) {
        new CallbackTask<Integer>(callback) {
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                // Calls the private removeMonitor overload, which does the server call and the
                // local removal.
                return new Pair<Integer, Exception>(removeMonitor(monitorKey), null);
            }
        }.execute();
    }

    public void removeMultipleMonitors(final ArrayList<MonitorKey> monitorKeys, CallbackTask.Callback<ArrayList<Integer>> callback) {
        new CallbackTask<ArrayList<Integer>>(callback) {
            @Override
            protected Pair<ArrayList<Integer>, Exception> doInBackground(Void... params) {
                ArrayList<Integer> results = new ArrayList<Integer>();
                // Each key is handled on its own; a failed removal gives 1 at its index and the
                // loop carries on with the rest.
                for (MonitorKey monitorKey : monitorKeys) {
                    results.add(removeMonitor(monitorKey));
                }
                return new Pair<ArrayList<Integer>, Exception>(results, null);
            }
        }.execute();
    }

    private int removeMonitor(MonitorKey id) {
        // The server request goes out before the local lookup, so a key not held here is still
        // sent, and the result is then 1.
        RemoveService removeService = new RemoveService(id.getMonitorName(), id.getAccountId());
        removeService.call();
        IMonitorState monitor = mActiveMonitorsState.get(id);
        if (!removeService.isResultCodeOk() || monitor == null) {
            return 1;
        }
        // The listener is unregistered before the monitor is removed, and updateStatus ignores
        // keys that are no longer in the map anyway.
        mMonitoringManager.unregisterMonitorStatusListener(id, this);
        mMonitoringManager.removeMonitor(id);
        mActiveMonitorsState.remove(id);

        // The removed entry is already out of the map, so it cannot be picked again. The
        // same-named instance with the smallest start time becomes primary. If none is left,
        // no primary is set for that name.
        if (monitor.isPrimaryAccount()) {
            IMonitorState newPrimary = null;
            for (IMonitorState currMonitor : getMonitorInstancesByName(id.getMonitorName())) {
                // Example: the remaining start times are 500 and 300, so the 300 instance becomes
                // primary. With equal times, the one met first in map iteration wins.
                if (newPrimary == null || newPrimary.getMonitorStateStartTime() > currMonitor.getMonitorStateStartTime()) {
                    newPrimary = currMonitor;
                }
            }
            if (newPrimary != null) {
                newPrimary.setPrimaryAccount(true);
                newPrimary.serializeMonitor();
                // The monitoring manager gets a key rebuilt from the new primary state's own name
                // and account id.
                mMonitoringManager.setPrimaryMonitor(new MonitorKey(newPrimary.getMonitorStateName(), newPrimary.getMonitorStateAccountId()), true);
            }
        }
        // Saved after the primary change, so the stored list matches the map without the removed
        // key.
        saveActiveMonitors();
        if (stateManagerListener != null) {
            stateManagerListener.removedMonitor(id);
        }
        return 0;
    }

    /**
     * Scans now, off the caller's thread; the monitoring manager runs one scan at a time.
     */
    public void executeMonitor(final MonitorKey monitorKey, final boolean force, CallbackTask.Callback<Void> callback) {
        new CallbackTask<Void>(callback) {
            @Override
            protected Pair<Void, Exception> doInBackground(Void... params) {
                // The force flag is passed through unchanged, and the callback gets no result
                // value.
                mMonitoringManager.acquireMonitorData(monitorKey, force);
                return null;
            }
        }.execute();
    }

    public void executeMonitors(final boolean force, CallbackTask.Callback<Void> callback) {
        new CallbackTask<Void>(callback) {
            @Override
            protected Pair<Void, Exception> doInBackground(Void... params) {
                // Covers every monitor the monitoring manager holds, not only those in this map.
                mMonitoringManager.acquireMonitorsData(force);
                return null;
            }
        }.execute();
    }

    /**
     * The callback runs on a worker thread.
     */
    public void killMonitorSessions(MonitorKey monitorKey, CallbackTask.Callback<KillSessionsStatus> callback) {
        // The key is not checked against this manager's map.
        mMonitoringManager.killMonitorSessions(monitorKey, callback);
    }

    public boolean isKillSessionAvailableForMonitor(String monitorName) {
        // The name is passed without normalization, unlike the login and protect-connection
        // lookups below.
        return mMonitoringManager.getMonitorKillSessionsConfiguration(monitorName) != null;
    }

    public boolean isMonitorRunning(MonitorKey id) {
        IMonitorState monitorState = mActiveMonitorsState.get(id);
        // An unknown key reports false.
        return monitorState != null ? monitorState.isMonitorStateRunning() : false;
    }

    /**
     * Without background monitors the count is of the monitors the user added.
     */
    public int countMonitors(boolean includeBackground) {
        // Example: two Google accounts and the WiFi monitor give 2 for countMonitors(false) and 3
        // for countMonitors().
        int counter = 0;
        for (IMonitorState m : mActiveMonitorsState.values()) {
            if (includeBackground || !isBackgroundMonitor(m.getMonitorStateName())) {
                counter++;
            }
        }
        return counter;
    }

    public int countMonitors() {
        return countMonitors(true);
    }

    /**
     * This counts by the state's monitor name after normalizing the argument, so unnormalized
     * names still match.
     */
    public int countMonitorInstances(String monitorName) {
        return getMonitorInstancesByName(monitorName).size();
    }

    public ArrayList<IMonitorState> getMonitorInstancesByName(String monitorName) {
        // The argument is normalized once, and each state's name is compared with the null-safe
        // TextUtils.equals.
        monitorName = Providers.normalizeProvider(monitorName);
        ArrayList<IMonitorState> monitorInstances = new ArrayList<IMonitorState>();
        for (IMonitorState m : mActiveMonitorsState.values()) {
            if (TextUtils.equals(m.getMonitorStateName(), monitorName)) {
                monitorInstances.add(m);
            }
        }
        return monitorInstances;
    }

    public IMonitorState getMonitorState(MonitorKey id) {
        return mActiveMonitorsState.get(id);
    }

    public IMonitorState.MonitorStatePauseReason getMonitorViewStatusReason(MonitorKey id) {
        IMonitorState monitorState = mActiveMonitorsState.get(id);
        return monitorState != null ? monitorState.getMonitorViewStatusReason() : null;
    }

    /**
     * One status for all instances of a type, with the precedence each state applies to itself:
     * authorization first, then paused, then alerts.
     */
    public MonitorViewStatus getMonitorViewStatusForType(String monitorName) {
        // Example: instances reporting CHECK_NOW and PAUSED give PAUSED. A name with no instances
        // gives PROTECTED.
        ArrayList<MonitorViewStatus> statuses = new ArrayList<MonitorViewStatus>();
        for (IMonitorState m : getMonitorInstancesByName(monitorName)) {
            statuses.add(m.getMonitorViewStatus());
        }
        for (MonitorViewStatus status : new MonitorViewStatus[]{MonitorViewStatus.NOT_AUTHORIZE, MonitorViewStatus.SERVICE_DISABLED,
                MonitorViewStatus.PAUSED, MonitorViewStatus.FIX_NOW, MonitorViewStatus.CHECK_NOW}) {
            if (statuses.contains(status)) {
                return status;
            }
        }
        return MonitorViewStatus.PROTECTED;
    }

    public int getMonitorTypeActiveAlerts(String monitorName) {
        int alerts = 0;
        for (IMonitorState m : getMonitorInstancesByName(monitorName)) {
            // Sums the active alerts of every account of this name; a name with no instances gives
            // 0.
            alerts += m.getAccountSummary().getMonitorActiveAlerts();
        }
        return alerts;
    }

    /**
     * -1 when no instance was ever scanned.
     */
    public long getMonitorTypeLatestScan(String monitorName) {
        long latestScan = -1;
        for (IMonitorState m : getMonitorInstancesByName(monitorName)) {
            // Example: instances last scanned at 1000 and 2500 give 2500.
            latestScan = Math.max(latestScan, m.getLastScanMilli());
        }
        return latestScan;
    }

    public LoginConfig getMonitorLoginConfiguration(String monitorName) {
        // Normalized like the protect-connection lookup; the three configuration getters after it
        // pass the name through as given.
        return mMonitoringManager.getMonitorLoginConfiguration(Providers.normalizeProvider(monitorName));
    }

    public ServiceConfig getMonitorProtectConnection(String monitorName) {
        return mMonitoringManager.getMonitorProtectConnection(Providers.normalizeProvider(monitorName));
    }

    public ThirdPartyAppsConfig getMonitorManageThirdPartyAppsConfiguration(String monitorName) {
        return mMonitoringManager.getMonitorManageThirdPartyAppsConfiguration(monitorName);
    }

    public WebContentConfig getMonitorManageContentConfiguration(String monitorName) {
        return mMonitoringManager.getMonitorManageContentConfiguration(monitorName);
    }

    public WebSettingsConfig getMonitorManageSettingsConfiguration(String monitorName, String settingsType) {
        return mMonitoringManager.getMonitorManageSettingsConfiguration(monitorName, settingsType);
    }

    public void setCookiesForWebview(MonitorKey id, Context context) {
        // The key is not checked against this manager's map.
        mMonitoringManager.setCookiesForWebview(id, context);
    }

    public IAccountSummary getMonitorAccountSummaryData(MonitorKey id) {
        IMonitorState monitorState = mActiveMonitorsState.get(id);
        // Null for an unknown key.
        return monitorState != null ? monitorState.getAccountSummary() : null;
    }

    /**
     * An unknown key answers 1 at once. Account data listeners are told only when the refresh
     * returns 200. The lock covers only starting the request, not its completion.
     */
    public synchronized void updateMonitorAccountSummaryData(MonitorKey id, final CallbackTask.Callback<Integer> finishedCallback) {
        final IMonitorState m = mActiveMonitorsState.get(id);
        if (m == null) {
            // An unknown key gets its answer at once, on the caller's thread.
            finishedCallback.run(1, null);
        } else {
            m.updateMonitorAccountSummaryData(new CallbackTask.Callback<Integer>() {
                @Override
                public void run(Integer result, Exception exception) {
                    // Only 200 notifies listeners; any other code is still handed to the caller
                    // unchanged.
                    if (result == 200) {
                        notifyAccountSummaryChanged(m, AccountDataChangeType.UPDATE_SUMMARY);
                    }
                    finishedCallback.run(result, null);
                }
            });
        }
    }

    /**
     * One request brings the summaries of all accounts of a type, under "accounts" by account id;
     * each instance found there takes its summary.
     */
    public void updateMonitorsTypeAccountSummariesData(final String monitorName, CallbackTask.Callback<Integer> callback) {
        new CallbackTask<Integer>(callback) {
            @Override
            protected Pair<Integer, Exception> doInBackground(Void... params) {
                GetMonitorsAccountSummaries request = new GetMonitorsAccountSummaries(monitorName);
                request.call();
                // A failed request or a body without "accounts" leaves accounts null, so no state
                // changes.
                JSONObject accounts = request.isResultCodeOk() && request.getResult() != null ? request.getResult().optJSONObject("accounts") : null;
                for (IMonitorState m : getMonitorInstancesByName(monitorName)) {
                    // Example: "accounts" holds an entry only for id1 while instances id1 and id2
                    // exist; id1 takes its summary and id2 keeps its old one.
                    JSONObject summary = accounts == null ? null : accounts.optJSONObject(m.getMonitorStateAccountId());
                    if (summary != null) {
                        m.setAccountSummary(summary);
                        notifyAccountSummaryChanged(m, AccountDataChangeType.UPDATE_SUMMARY);
                    }
                }
                // The request's code is returned even when no instance matched an entry.
                return new Pair<Integer, Exception>(request.getResultCode(), null);
            }
        }.execute();
    }

    /**
     * Runs off the caller's thread, since the summaries may tell the server. Unknown keys are
     * ignored; the callback may be null.
     */
    public void handleAlert(MonitorKey id, final String alertId, final AlertHandleReason reason, final long time,
                            final IHandleAlertExtraData extraData, final CallbackTask.Callback<Boolean> callback) {
        final IMonitorState monitorState = mActiveMonitorsState.get(id);
        if (monitorState == null) {
            // An unknown key returns here without calling the callback.
            return;
        }
        new CallbackTask<Boolean>(new CallbackTask.Callback<Boolean>() {
            @Override
            public void run(Boolean handled, Exception exception) {
                // Listeners are told of HANDLE_ALERT whether or not the alert was handled.
                notifyAccountSummaryChanged(monitorState, AccountDataChangeType.HANDLE_ALERT);
                if (callback != null) {
                    callback.run(handled, exception);
                }
            }
        }) {
            @Override
            protected Pair<Boolean, Exception> doInBackground(Void... params) {
                // setAlertHandle runs in the background and its boolean becomes the callback's
                // result.
                return new Pair<Boolean, Exception>(monitorState.setAlertHandle(alertId, reason, time, extraData), null);
            }
        }.execute();
    }

    public boolean isMonitorAccountSummaryStillValid(MonitorKey id) {
        IMonitorState monitorState = mActiveMonitorsState.get(id);
        // An unknown key reports false.
        return monitorState != null ? monitorState.isAccountSummaryStillValid() : false;
    }

    public ICredentials getMonitorCredentials(MonitorKey id) {
        // Read from the monitoring manager, not from the stored state.
        return mMonitoringManager.getMonitorCredentials(id);
    }

    /**
     * Every provider once listed here is now available.
     */
    public ArrayList<String> getComingSoonMonitors() {
        // Always a new, empty list.
        return new ArrayList<String>();
    }

    public ArrayList<String> getAvailableMonitors() {
        return getAvailableMonitors(false);
    }

    public ArrayList<String> getAvailableMonitors(boolean includeBackground) {
        ArrayList<String> names = new ArrayList<String>();
        for (AvailableMonitor monitor : availableMonitors) {
            // Example: the default false gives the twelve non-device names; true gives all
            // sixteen.
            if (includeBackground || !monitor.autoAdd) {
                names.add(monitor.monitorName);
            }
        }
        return names;
    }

    public ArrayList<String> getAvailableMonitorsForCategory(MonitorCategory category) {
        ArrayList<String> names = new ArrayList<String>();
        for (AvailableMonitor monitor : availableMonitors) {
            // Each catalog entry belongs to exactly one category, so names are not repeated.
            if (monitor.monitorCategory == category) {
                names.add(monitor.monitorName);
            }
        }
        return names;
    }

    public ArrayList<IMonitorState> getActiveMonitorsForCategory(MonitorCategory category) {
        ArrayList<IMonitorState> monitors = new ArrayList<IMonitorState>();
        for (String monitorName : getAvailableMonitorsForCategory(category)) {
            // Grouped by name in catalog order. A state whose name is not in the catalog never
            // appears here.
            monitors.addAll(getMonitorInstancesByName(monitorName));
        }
        return monitors;
    }

    public ArrayList<String> getAvailableBackgroundMonitors() {
        ArrayList<String> names = getAvailableMonitors(true);
        // The full list minus the non-background names leaves the four device monitors.
        names.removeAll(getAvailableMonitors(false));
        return names;
    }

    public boolean isBackgroundMonitor(String monitorName) {
        // Exact match with no normalization; within this class it is called with normalized or
        // stored state names.
        return getAvailableBackgroundMonitors().contains(monitorName);
    }

    /**
     * This returns the live map, not a copy. Changes made through it skip saving to preferences.
     */
    public ConcurrentHashMap<MonitorKey, IMonitorState> getMonitors() {
        return mActiveMonitorsState;
    }

    /**
     * The monitors the user added, by name, the earliest added first.
     */
    @Override
    public List<String> getActivatedMonitorNamesSortedByTime() {
        // Sorts a copy of the values. Collections.sort is stable, so equal start times keep the
        // copy's order.
        ArrayList<IMonitorState> monitors = new ArrayList<IMonitorState>(mActiveMonitorsState.values());
        Collections.sort(monitors, new Comparator<IMonitorState>() {
            @Override
            public int compare(IMonitorState m1, IMonitorState m2) {
                return Long.compare(m1.getMonitorStateStartTime(), m2.getMonitorStateStartTime());
            }
        });
        ArrayList<String> names = new ArrayList<String>();
        for (IMonitorState m : monitors) {
            // Each name keeps the position of its earliest instance. Example: Google at 100, Slack
            // at 200 and Google at 300 give [Google, Slack].
            if (!isBackgroundMonitor(m.getMonitorStateName()) && !names.contains(m.getMonitorStateName())) {
                names.add(m.getMonitorStateName());
            }
        }
        return names;
    }

    @Override
    public HashMap<String, Integer> getActivatedMonitorsCountSortedByName() {
        // A HashMap keeps no order, so the time order of the source list is lost. Example: two
        // Google accounts and one Slack give {Google=2, Slack=1}.
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        for (String monitorName : getActivatedMonitorNamesSortedByTime()) {
            counts.put(monitorName, countMonitorInstances(monitorName));
        }
        return counts;
    }

    public Authorization getAuthorization() {
        // Returns the AuthorizationManager singleton on every call.
        return AuthorizationManager.getInstance();
    }

    public IStateManagerChangesListener getStateManagerListener() {
        return stateManagerListener;
    }

    /**
     * The first online account with an e-mail by provider: Google, then Facebook, then Yahoo;
     * first = provider, second = e-mail, or null when there is none.
     */
    public Pair<String, String> getUserEmailAndOsp() {
        for (String monitorName : new String[]{Providers.GOOGLE, Providers.FACEBOOK, Providers.YAHOO}) {
            ArrayList<IMonitorState> instances = getMonitorInstancesByName(monitorName);
            // Only the first instance in map iteration order is checked. If it has no e-mail, the
            // next provider is tried even if another account of this provider has one.
            String email = instances.isEmpty() ? null : toEmail(instances.get(0));
            if (email != null) {
                return new Pair<String, String>(monitorName, email);
            }
        }
        return null;
    }

    public String getUserEmail() {
        Pair<String, String> emailAndOsp = getUserEmailAndOsp();
        // Null when no Google, Facebook or Yahoo account yields an e-mail.
        return emailAndOsp != null ? emailAndOsp.second : null;
    }

    public ArrayList<String> getAllEmailsList() {
        ArrayList<String> emails = new ArrayList<String>();
        for (IMonitorState m : mActiveMonitorsState.values()) {
            String email = toEmail(m);
            // Duplicates are dropped by exact string match; the order follows map iteration.
            if (email != null && !emails.contains(email)) {
                emails.add(email);
            }
        }
        return emails;
    }

    /**
     * An online account's user name with "@" is its e-mail; a Google or Yahoo user name without
     * one gets "@gmail.com" or "@yahoo.com".
     */
    private static String toEmail(IMonitorState monitor) {
        // Only OspMonitorState supplies a user name; every other state yields null.
        String userName = monitor instanceof OspMonitorState ? ((OspMonitorState) monitor).getUserName() : null;
        if (userName == null || userName.contains("@")) {
            return userName;
        } else if (TextUtils.equals(monitor.getMonitorStateName(), Providers.GOOGLE)) {
            return userName + "@gmail.com";
        } else if (TextUtils.equals(monitor.getMonitorStateName(), Providers.YAHOO)) {
            return userName + "@yahoo.com";
        }
        return null;
    }

    public boolean didReceivedFirstAlert() {
        // Read from MonitorStatePref, so the flag persists across restarts of the manager.
        return MonitorStatePref.getInstance().getPrefBoolean(MonitorStatePref.IS_FIRST_ALERT);
    }

    public void setReceivedFirstAlert() {
        // Only ever set to true; nothing in this class clears it.
        MonitorStatePref.getInstance().setPrefBoolean(MonitorStatePref.IS_FIRST_ALERT, true);
    }

    public void registerSessionExpiredListener(ISessionExpiredListener listener) {
        if (!sessionExpiredListeners.contains(listener)) {
            sessionExpiredListeners.add(listener);
        }
    }

    public void removeSessionExpiredListener(ISessionExpiredListener listener) {
        // Removing a listener that was never registered does nothing.
        sessionExpiredListeners.remove(listener);
    }

    public void registerAccountSummaryDataListener(IAccountDataChangedListener listener) {
        if (!accountDataChangedListeners.contains(listener)) {
            accountDataChangedListeners.add(listener);
        }
    }

    public void removeAccountSummaryDataListener(IAccountDataChangedListener listener) {
        accountDataChangedListeners.remove(listener);
    }

    public void registerMonitorStateStatusListener(IMonitorStateStatusChangedListener listener) {
        if (!monitorStateStatusChangedListeners.contains(listener)) {
            monitorStateStatusChangedListeners.add(listener);
        }
    }

    public void removeMonitorStateStatusListener(IMonitorStateStatusChangedListener listener) {
        monitorStateStatusChangedListeners.remove(listener);
    }

    @Override
    public void statusChanged(MonitorKey id, ICardProtectorMonitorStatus status,
                              ICardProtectorMonitorStatus.ICardGuardProtectorStatusValues statusValues) {
        // Only the status is kept; the status values are not used.
        updateStatus(id, status);
    }

    @Override
    public void statusChanged(MonitorKey id, IDataBreachMonitorStatus status,
                              IDataBreachMonitorStatus.IDataBreachStatusValues statusValues) {
        updateStatus(id, status);
    }

    @Override
    public void statusChanged(MonitorKey id, IDeviceMonitorStatus status,
                              IDeviceMonitorStatus.IDeviceMonitorStatusValues statusValues) {
        updateStatus(id, status);
    }

    /**
     * Listeners hear only about edges: becoming expired or leaving expiry. The monitors pass no
     * old values, so the edge is judged by the state's reason before and after the update.
     * Repeated expired reports stay silent.
     */
    @Override
    public void statusChanged(MonitorKey id, IOspMonitorStatus status,
                              IOspMonitorStatus.IOspStatusValues statusValues) {
        IMonitorState monitorState = mActiveMonitorsState.get(id);
        // Read before updateStatus changes the same state object. For an unknown key it is false,
        // and the check below skips notifying.
        boolean oldStatusExpired = monitorState != null
                && monitorState.getMonitorViewStatusReason() == IMonitorState.MonitorStatePauseReason.SESSION_EXPIRED;
        updateStatus(id, status);
        if (monitorState != null
                && oldStatusExpired != (monitorState.getMonitorViewStatusReason() == IMonitorState.MonitorStatePauseReason.SESSION_EXPIRED)) {
            notifySessionListeners(monitorState, !oldStatusExpired);
        }
    }

    /**
     * Status for keys no longer active is ignored. The state is serialized before listeners run,
     * so they see the persisted value.
     */
    private void updateStatus(MonitorKey id, IMonitorStatus status) {
        IMonitorState monitorState = mActiveMonitorsState.get(id);
        if (monitorState != null) {
            // The state takes the new status and then writes itself out, so the listeners below
            // read the persisted value.
            monitorState.setStatus(status, null);
            monitorState.serializeMonitor();
            notifyMonitorStateStatusChanged(monitorState);
        }
    }

    /**
     * The listener list is cloned, so a listener may unregister itself during the callback without
     * breaking the loop.
     */
    private void notifySessionListeners(IMonitorState state, boolean expired) {

        @SuppressWarnings("unchecked")
        ArrayList<ISessionExpiredListener> listenersClone =
                (ArrayList<ISessionExpiredListener>) sessionExpiredListeners.clone();

        for (ISessionExpiredListener l : listenersClone) {
            l.sessionChanged(state, expired);
        }
    }

    /**
     * Package-private, so classes in this package can call it too. It copies the listener list as
     * notifySessionListeners does, for the same reason.
     */
    final void notifyAccountSummaryChanged(IMonitorState state, AccountDataChangeType changeType) {

        @SuppressWarnings("unchecked")
        ArrayList<IAccountDataChangedListener> listenersClone =
                (ArrayList<IAccountDataChangedListener>) accountDataChangedListeners.clone();

        for (IAccountDataChangedListener l : listenersClone) {
            l.accountDataChanged(state, changeType);
        }
    }

    /**
     * Runs once for each status update on an active key, whatever kind of monitor sent it.
     */
    private void notifyMonitorStateStatusChanged(IMonitorState state) {

        @SuppressWarnings("unchecked")
        ArrayList<IMonitorStateStatusChangedListener> listenersClone =
                (ArrayList<IMonitorStateStatusChangedListener>) monitorStateStatusChangedListeners.clone();

        // Iterates a copy, so a listener may unregister itself during the call without breaking
        // the loop.
        for (IMonitorStateStatusChangedListener l : listenersClone) {
            l.monitorStateStatusChanged(state);
        }
    }
}
