package com.quataza.monitorstate;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.RemoteConfig;
import com.quataza.api.requests.AddMonitorRequest;
import com.quataza.analytics.Analytics;
import com.quataza.utils.CallbackAsyncTask;
import com.quataza.utils.HashUtils;
import com.quataza.utils.JsonHelper;
import com.quataza.utils.ResultCallback;
import com.quataza.logs.logger.AppLogger;
import com.quataza.monitor.connection.login.ActivationData;
import com.quataza.monitor.connection.login.LoginConnection;
import com.quataza.monitor.connection.protect.ProtectConnection;
import com.quataza.monitor.monitors.AccountId;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.MonitoringManager;
import com.quataza.monitor.monitors.cardprotectormonitor.ICardProtectorMonitorStatus;
import com.quataza.monitor.monitors.cardprotectormonitor.ICardProtectorMonitorStatus.ICardGuardProtectorStatusValues;
import com.quataza.monitor.monitors.cardprotectormonitor.ICardProtectorMonitorStatusListener;
import com.quataza.monitor.monitors.ospmonitor.IOspMonitorStatus;
import com.quataza.monitor.monitors.ospmonitor.IOspMonitorStatus.IOspStatusValues;
import com.quataza.monitor.monitors.ospmonitor.IOspMonitorStatus.LoginStatus;
import com.quataza.monitor.monitors.ospmonitor.IOspMonitorStatusListener;
import com.quataza.monitorstate.accountdata.IAccountSummary;
import com.quataza.notifications.localnotifications.InfoNotificationBroadcastReceiver;
import com.quataza.notifications.localnotifications.LocalNotificationHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the per-account monitor state, mirrors its id list into preferences and forwards status
 * changes from the monitoring layer to UI listeners. Results reported as Pair use 0 for success
 * (with the id), 1 when no account id can be made from the credentials, 2 when the account is
 * already monitored and 3 for any other failure. A nonzero server state is passed through as is.
 */
public class MonitorStateManager implements ICardProtectorMonitorStatusListener,
		IOspMonitorStatusListener {

	Context mContext;

	private  ConcurrentHashMap<MonitorId, IMonitorState> mActiveMonitorsState;
	private ArrayList<String> availableMonitors;
	private ArrayList<String> comingSoonMonitors;
	private MonitorStateFactory monitorStateFactory;
	private MonitoringManager mMonitoringManager;

	private ArrayList<ISessionExpiredListener> sessionExpiredListeners;
	private ArrayList<IAccountDataChangedListener> accountDataChangedListeners;
	private ArrayList<IMonitorStateStatusChangedListener> monitorStateStatusChangedListeners;

	public enum MonitorViewStatus {
		PROTECTED, PAUSED, FIX_NOW, CHECK_NOW
	}

	public enum AlertHandleReason {
		CHANGED_PASSWORD, IGNORED, DISMISSED, MANAGE_APP
	}

	public MonitorStateManager(Context context, MonitoringManager monitoringManager) {
		mMonitoringManager = monitoringManager;
		monitorStateFactory = new MonitorStateFactory();

		mContext = context;

		setAvailableMonitors();
		setComingSoonMonitors();
		loadActiveMonitors();
		registerMonitorsStatusListener();
		
		sessionExpiredListeners = new ArrayList<ISessionExpiredListener>();
		accountDataChangedListeners = new ArrayList<IAccountDataChangedListener>();
		monitorStateStatusChangedListeners = new ArrayList<IMonitorStateStatusChangedListener>();

	}

	private void setAvailableMonitors() {
		availableMonitors = new ArrayList<String>();
		availableMonitors.add(MonitorsNames.CARD_PROTECTOR);
		availableMonitors.add(MonitorsNames.GOOGLE);
		availableMonitors.add(MonitorsNames.FACEBOOK);
		availableMonitors.add(MonitorsNames.DROPBOX);
		availableMonitors.add(MonitorsNames.TWITTER);
		availableMonitors.add(MonitorsNames.YAHOO);
		availableMonitors.add(MonitorsNames.EVERNOTE);
	}

	private void setComingSoonMonitors() {
		comingSoonMonitors = new ArrayList<String>();
		comingSoonMonitors.add(MonitorsNames.INSTAGRAM);
		comingSoonMonitors.add(MonitorsNames.LINKEDIN);
	}

	/**
	 * A missing preference gives a null list and no monitors. Ids whose state cannot be
	 * deserialized are skipped, and the next save drops them from the stored list.
	 */
	private void loadActiveMonitors() {
		String monitors = Prefs.getString("active_monitors_accounts_ids");
		Type type = new TypeToken<ArrayList<MonitorId>>() {
		}.getType();
		ArrayList<MonitorId> activeMonitors = new Gson()
				.fromJson(monitors, type);
		mActiveMonitorsState = new ConcurrentHashMap<>();

		if (activeMonitors != null) {
			for (MonitorId id : activeMonitors) {
				IMonitorState monitor = monitorStateFactory
						.deserialize(id);
				if (monitor != null) {
					mActiveMonitorsState.put(id, monitor);
				}
			}
		}
	}

	/**
	 * The stored ids are rebuilt from each state's own name and account id rather than from the
	 * map keys.
	 */
	private void saveActiveMonitors() {
		Gson gson = new Gson();
		ArrayList<MonitorId> monitorsToSave = new ArrayList<MonitorId>();
		Iterator<Entry<MonitorId, IMonitorState>> iterator = 
				mActiveMonitorsState.entrySet().iterator();
		
		while(iterator.hasNext()){
			Entry<MonitorId, IMonitorState> next = iterator.next();
			IMonitorState m = next.getValue();
			monitorsToSave.add(new MonitorId(m
					.getMonitorStateName(), m.getMonitorStateAccountId()));
		}
		
		String toSave = gson.toJson(monitorsToSave);
		Prefs.putString("active_monitors_accounts_ids", toSave);
	}

	/**
	 * This lists available monitor names that have no active instance at all.
	 */
	public ArrayList<String> monitorsNotProtected() {
		ArrayList<String> monitorsNotProtected = new ArrayList<String>();
		for (String monitorName : availableMonitors) {
			if (countMonitorInstances(monitorName) == 0) {
				monitorsNotProtected.add(monitorName);
			}
		}
		return monitorsNotProtected;
	}

	/**
	 * This registers every active id each time it is called, not only a newly added one.
	 */
	private void registerMonitorsStatusListener() {
		Iterator<Entry<MonitorId, IMonitorState>> iterator = 
				mActiveMonitorsState.entrySet().iterator();
		
		while(iterator.hasNext()){
			Entry<MonitorId, IMonitorState> next = iterator.next();
			MonitorId monitorId = next.getKey();
			mMonitoringManager.registerMonitorStatusListener(monitorId, this);
		}
	}

	/**
	 * Ids that are not active are ignored and nothing is restarted.
	 */
	public void restartMonitor(MonitorId monitorId, ICredentials credentials,
			ActivationData activationData) {

		IMonitorState monitorState = mActiveMonitorsState.get(monitorId);

		if (monitorState == null) {
			return;
		}

		registerMonitorsStatusListener();

		mMonitoringManager.restartMonitor(monitorId, credentials, activationData);

	}
	
	/**
	 * This is the synchronous variant used for migration. It makes no server check and returns the
	 * same result codes as activateMonitor.
	 */
	public Pair<Integer, MonitorId> activateMonitorForMigration(String monitorName,
            ICredentials credentials, ActivationData activationData)
    {
        Pair<Integer, MonitorId> retVal = null;
        boolean success = false;
        String accountId = createAccountId(credentials);
        
        if(TextUtils.isEmpty(accountId))
        {
            retVal = new Pair<Integer, MonitorId>(1, null);
        }
        else
        {
            MonitorId id = new MonitorId(MonitorsNames.validateAndGetMonitorName(monitorName), accountId);
            
            if(isMonitorAlreadyExists(id))
            {
                retVal = new Pair<Integer, MonitorId>(2, null);
            }
            else
            {
                success = addMonitorInstanceToMonitorStateAndMonitoring(id, credentials, activationData, true);
                if(!success)
                {
                    retVal = new Pair<Integer, MonitorId>(3, null);
                }
                else
                {
                    retVal = new Pair<Integer, MonitorId>(0, id);
                }
            }

        }
        return retVal;
    }
	

	public void activateMonitor(final String monitorName, final ICredentials credentials,
			final ActivationData monitorExtraData, final ResultCallback<Pair<Integer,MonitorId>> finishedCallback) {
		String accountId = createAccountId(credentials);
		if(TextUtils.isEmpty(accountId)){
			AppLogger.getLogger().error(monitorName + ": no account id found");
			finishedCallback.run(new Pair<Integer, MonitorId>(1, null), null);
		}else{
			final MonitorId monitorId = new MonitorId(MonitorsNames.validateAndGetMonitorName(monitorName), accountId);
			if(isMonitorAlreadyExists(monitorId)){
				AppLogger.getLogger().info(monitorName + ": account already exists");
				finishedCallback.run(new Pair<Integer, MonitorId>(2, null), null);
			}else{
				// The server must answer state 0 before anything is added locally. Any other state
				// ends the flow with that code.
				checkAddMonitorRequestOnServer(monitorId, new ResultCallback<Integer>(){

                    @Override
                    public void run(Integer result, Exception exception)
                    {
                        if(result != 0)
                        {
                            finishedCallback.run(new Pair<Integer, MonitorId>(result, null), null);
                        }
                        else
                        {
                            boolean success = addMonitorInstanceToMonitorStateAndMonitoring(monitorId, credentials, monitorExtraData, false);
                            if(!success)
                            {
                                finishedCallback.run(new Pair<Integer, MonitorId>(3, null), null);
                            }
                            else
                            {
                                AppLogger.getLogger().info(monitorId.getMonitorName()+ ": monitor added successfully");
                                finishedCallback.run(new Pair<Integer, MonitorId>(0, monitorId), null);
                            }
                        }
                    }});
			}
		}
	}

	final boolean addMonitorInstanceToMonitorStateAndMonitoring(MonitorId id, ICredentials credentials,
            ActivationData activationData, boolean migration)
    {
        boolean success = false;
        IMonitorState monitorInstance = createMonitorStateInstance(id, credentials);
        if (monitorInstance != null)
        {
            boolean added = mMonitoringManager.addNewMonitor(id, credentials, activationData);
            if (added)
            {
                //first monitor instance is always primary account
                if (this.countMonitorInstances(monitorInstance.getMonitorStateName()) == 0)
                {
                    monitorInstance.setPrimaryAccount();
                    mMonitoringManager.setPrimaryMonitor(id);
                }

                // Migration restores existing accounts, so activation setup and analytics are
                // skipped for it.
                if(!migration)
                {
                    monitorInstance.postActivationInit();
                }

                mActiveMonitorsState.put(id, monitorInstance);

                if(!migration)
                {
					/*
                     * add analytics
					 */
                    Analytics.trackMonitorAdded(id.getMonitorName());
                    Analytics.setDeviceId(HashUtils.getDeviceHash(App.getContext()));
                }

                //show notification
                if(mActiveMonitorsState.size() == 1)
                {
                    LocalNotificationHelper.showNotification(App.getContext());
                }

                // Listeners are registered before the monitor starts, so its first status change
                // reaches this manager. The state is persisted only after everything has
                // succeeded.
                registerMonitorsStatusListener();
                mMonitoringManager.startMonitor(id);
                monitorInstance.serializeMonitor();
                saveActiveMonitors();
                Analytics.flush();
                success = true;
            }
        }
        else
        {
            AppLogger.getLogger().error(id.getMonitorName() + ": create monitor state instance return null");
        }
	

		return success;
	
    }
	
	private IMonitorState createMonitorStateInstance(MonitorId id, ICredentials credentials){
        
		IMonitorState monitor = monitorStateFactory.createMonitorInstance(
				id, credentials);

		return monitor;
	}

	private boolean isMonitorAlreadyExists(MonitorId id) {

		IMonitorState existingMonitor = null;

		existingMonitor = mActiveMonitorsState.get(id);

		return existingMonitor != null;
	}

	private String createAccountId(ICredentials credentials){
		AccountId accountID = new AccountId();
		accountID.generateId(credentials);
		return accountID.getId();
	}

	/**
	 * The request runs on a background thread. A non-200 status, an empty body or a missing
	 * "state" field all become 3.
	 */
	private void checkAddMonitorRequestOnServer(final MonitorId monitorId, ResultCallback<Integer> callback){
		new CallbackAsyncTask<Integer>(callback){

			@Override
			protected Pair<Integer, Exception> doInBackground(Void... params)
			{
				Pair<Integer, Exception> retVal;
				
				Integer response = 0;

				AddMonitorRequest request = new AddMonitorRequest(
						mContext, monitorId.getMonitorName(), monitorId.getAccountID());

				request.send();
				
				JSONObject monitor = request.getResponse();

				if (request.getStatusCode() == 200 && monitor != null) 
				{
					try 
					{
						response = JsonHelper.getInt(monitor,"state");
						retVal = new Pair<Integer, Exception>(response, null);
                    } 
					catch (JSONException e) 
					{
						e.printStackTrace();
						retVal = new Pair<Integer, Exception>(3, null); 
					}
				}
				else
				{
                    AppLogger.getLogger().error(monitorId.getMonitorName() + ": server check add monitor request finished with error code: "
                            + request.getStatusCode());
					retVal = new Pair<Integer, Exception>(3, null);
				}
			
				return retVal;
			}
			
		}.execute();
	}
	
	public void removeMonitor(MonitorId id) {

		IMonitorState monitor = mActiveMonitorsState.get(id);
		if (monitor != null) 
		{
		    // the monitor being removed is the last one
		    if(mActiveMonitorsState.size() == 1 && !Prefs.getBoolean("show_status_bar_notification"))
		    {
		        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(LocalNotificationHelper.getNotificationId());
		    }

            if (monitor instanceof OspMonitorState)
            {
                //remove web session
                App.getOspManager().removeSession(id);
            }
            
            mMonitoringManager.removeMonitor(id);
		    
            mMonitoringManager.unregisterMonitorStatusListener(id,  this);
                        
			mActiveMonitorsState.remove(id);

			// The removed entry is already out of the map, so it cannot be picked again. The
			// same-named instance with the smallest start time becomes primary. If none is left,
			// no primary is set for that name.
			if (monitor.isPrimaryAccount()) // Choose new Primary account
			{
				Iterator<Entry<MonitorId, IMonitorState>> iterator = 
						mActiveMonitorsState.entrySet().iterator();
				
				Entry<MonitorId, IMonitorState> newPrimary = null;
				while(iterator.hasNext()){
					Entry<MonitorId, IMonitorState> next = iterator.next();
					IMonitorState currMonitor = next.getValue();
					if (TextUtils.equals(id.getMonitorName(), next
							.getKey().getMonitorName())) {
						if (newPrimary == null
								|| newPrimary.getValue().getMonitorStateStartTime() > currMonitor
								.getMonitorStateStartTime()) {
							newPrimary = next;
						}
					}
				}

				if (newPrimary != null) {
					newPrimary.getValue().setPrimaryAccount();
					newPrimary.getValue().serializeMonitor();
					mMonitoringManager.setPrimaryMonitor(newPrimary
							.getKey());
				}
			}

			saveActiveMonitors();
			
			Analytics.flush();

		}
	}
	
	
	public Class getMonitorType(String monitorName){
		return monitorStateFactory.getMonitorType(MonitorsNames.validateAndGetMonitorName(monitorName));
	}
	
	public boolean isMonitorRunning(MonitorId id){
		
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		return monitorState != null ? 
				monitorState.isMonitorStateRunning() : false;
	}
	
	public boolean isMonitorHasAuthorizeToBeAdded(String monitorName){

		boolean authorize = false;
		
		monitorName = MonitorsNames.validateAndGetMonitorName(monitorName);
		
		Class monitorType = monitorStateFactory.getMonitorType(monitorName);
		
		String authKey = App.getAuthManager().getAuthKey(monitorName);
		
		// The first OSP instance needs no authorization. Further ones need an authorized key and
		// must stay below the remote maximum.
		if(monitorType == OspMonitorState.class)
		{
			int numOfInstances = countMonitorInstances(monitorName);
			
			if(numOfInstances < 1)
			{
			    authorize = true;
			}
			else if(App.getAuthManager().isAuthorized(authKey) && numOfInstances < RemoteConfig.getInstance().getMaxOspInstances())
			{
			    authorize = true;
			}
		}
		else if(monitorType == CardProtectorMonitorState.class)
		{
			int numOfInstances = countMonitorInstances(monitorName);
			if(numOfInstances != 1 ){
				if(App.getAuthManager().isAuthorized(authKey))
				    authorize = true;
			}
		}
		
		return authorize;
	}
	
	/**
	 * Monitor types other than OSP and card protector never report the limit as reached. For
	 * example, with a remote maximum of 3, an OSP name with 3 instances returns true.
	 */
	public boolean isMonitorReachedToInstancesLimit(String monitorName)
	{
	    boolean reached = true;
	    
	    String validatedName = MonitorsNames.validateAndGetMonitorName(monitorName);
        
        Class monitorType = monitorStateFactory.getMonitorType(validatedName);
        
        if(monitorType == OspMonitorState.class)
        {
            int numOfInstances = countMonitorInstances(monitorName);
            if(numOfInstances < RemoteConfig.getInstance().getMaxOspInstances())
                reached = false;
        }
        else if(monitorType == CardProtectorMonitorState.class)
        {
            int numOfInstances = countMonitorInstances(validatedName);
            if(numOfInstances != 1)
                reached = false;
        }
        else
        {
            reached = false;
        }
        
        return reached;
	}
	
	/**
	 * This counts by the state's monitor name after normalizing the argument, so unnormalized
	 * names still match.
	 */
	public int countMonitorInstances(String monitorName){

		int counter = 0;
		monitorName = MonitorsNames.validateAndGetMonitorName(monitorName);

		Iterator<Entry<MonitorId, IMonitorState>> iterator = 
				mActiveMonitorsState.entrySet().iterator();
		
		while(iterator.hasNext()){
			Entry<MonitorId, IMonitorState> next = iterator.next();
			IMonitorState m = next.getValue();
			if(TextUtils.equals(m.getMonitorStateName(), monitorName))
			{
				counter ++;
			}
		}
		

		return counter;
	}
	
	public ArrayList<IMonitorState> getMonitorInstancesByName(String monitorName){
		
		monitorName = MonitorsNames.validateAndGetMonitorName(monitorName);
			
		ArrayList<IMonitorState> monitorInstances = new ArrayList<IMonitorState>();
		Iterator<Entry<MonitorId, IMonitorState>> iterator = 
				mActiveMonitorsState.entrySet().iterator();
		
		while(iterator.hasNext()){
			Entry<MonitorId, IMonitorState> next = iterator.next();
			IMonitorState m = next.getValue();
			if (TextUtils.equals(m.getMonitorStateName(), monitorName))
			{
				monitorInstances.add(m);
			}
		}
		return monitorInstances;
	}

	public IMonitorState getMonitorState(MonitorId id){
	    
	    IMonitorState monitorState = mActiveMonitorsState.get(id);
	    return monitorState == null ?
	            null : monitorState;
	}
	
	public MonitorViewStatus getMonitorViewStatus(MonitorId id){
		
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		return monitorState != null ? 
				monitorState.getMonitorViewStatus() : null;
	}
	
	public String getMonitorViewStatusReason(MonitorId id){
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		return monitorState != null ? 
				monitorState.getMonitorViewStatusReason() : null;
	}

	public LoginConnection getMonitorLoginConnection(String monitorName){
		
		LoginConnection connection = 
				mMonitoringManager.getMonitorLoginConnection(
						MonitorsNames.validateAndGetMonitorName(monitorName));
		
		return connection;
	}
	
	public ProtectConnection getMonitorProtectConnection(String monitorName){
		
		ProtectConnection connection = 
				mMonitoringManager.getMonitorProtectConnection(
						MonitorsNames.validateAndGetMonitorName(monitorName));
		
		return connection;
	}
	
	public List<Cookie> getOspMonitorSessionCookies(MonitorId id){
		
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		return monitorState == null ?
				null : mMonitoringManager.getOspMonitorSessionCookies(id);
	}

	public IAccountSummary getMonitorAccountSummaryData(MonitorId id){
		
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		return monitorState != null ? 
				monitorState.getAccountSummary() : null;
	}
	
	/**
	 * An unknown id answers 1 at once. Account data listeners are told only when the refresh
	 * returns 200. The lock covers only starting the request, not its completion.
	 */
	public synchronized void updateMonitorAccountSummaryData(MonitorId id,  final ResultCallback<Integer> finishedCallback){
		
		final IMonitorState m = mActiveMonitorsState.get(id);
		if(m == null){
		    finishedCallback.run(1, null);
		}else{
		    m.updateMonitorAccountSummaryData(new ResultCallback<Integer>() {

                @Override
                public void run(Integer result, Exception exception)
                {
                    if(result == 200){
                        notifyAccountSummaryChanged(m);
                        finishedCallback.run(result, null);
                    }
                    else
                    {
                        finishedCallback.run(result, null);
                    }
                }
            });
		}
	}
	
	public void handleAlert(MonitorId id, String alertId,
			AlertHandleReason reason, long time){
		
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		if(monitorState != null){
			monitorState.setAlertHandle(alertId, reason, time);
		}
	}
	
	public boolean isMonitorAccountSummaryStillValid(MonitorId id)
	{
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		return monitorState != null ? 
				monitorState.isAccountSummaryStillValid() : false;
	}
	
	public ICredentials getMonitorCredentials(MonitorId id){
		
		IMonitorState monitorState = mActiveMonitorsState.get(id);
		return monitorState == null ?
				null : mMonitoringManager.getMonitorCredentials(id);
	}

	public ArrayList<String> getComingSoonMonitors() {
		return comingSoonMonitors;
	}

	public ArrayList<String> getAvailableMonitors() {
		return availableMonitors;
	}

	/**
	 * This returns the live map, not a copy. Changes made through it skip saving to preferences.
	 */
	public ConcurrentHashMap<MonitorId, IMonitorState> getMonitors() {
		return mActiveMonitorsState;
	}
	
	public void registerSessionExpiredListener(ISessionExpiredListener listener){
		if(!sessionExpiredListeners.contains(listener)){
			sessionExpiredListeners.add(listener);
		}
	}
	
	public void removeSessionExpiredListener(ISessionExpiredListener listener){
		sessionExpiredListeners.remove(listener);
	}
    
    public void registerAccountSummaryDataListener(IAccountDataChangedListener listener){
        if(!accountDataChangedListeners.contains(listener)){
            accountDataChangedListeners.add(listener);
        }
    }
    
    public void removeAccountSummaryDataListener(IAccountDataChangedListener listener){
        accountDataChangedListeners.remove(listener);
    }
    
    public void registerMonitorStateStatusListener(IMonitorStateStatusChangedListener listener){
        if(!monitorStateStatusChangedListeners.contains(listener)){
            monitorStateStatusChangedListeners.add(listener);
        }
    }
    
    public void removeMonitorStateStatusListener(IMonitorStateStatusChangedListener listener){
        monitorStateStatusChangedListeners.remove(listener);
    }
    

	@Override
	public void statusChanged(MonitorId id, ICardProtectorMonitorStatus status,
			ICardGuardProtectorStatusValues statusValues) {

		IMonitorState monitorState = mActiveMonitorsState.get(id);
		// Status for ids no longer active is ignored. The state is serialized before listeners
		// run, so they see the persisted value.
		if (monitorState != null) {
			monitorState.setStatus(status);
			monitorState.serializeMonitor();
			notifyMonitorStateStatusChanged(monitorState);
		}
	}

	@Override
	public void statusChanged(MonitorId id, IOspMonitorStatus status,
			IOspStatusValues statusValues) {

		IMonitorState monitorState = mActiveMonitorsState.get(id);
		if (monitorState != null) {
			monitorState.setStatus(status);
			monitorState.serializeMonitor();
			
			// The preference flag makes this run once per install. Only the first transition of
			// any OSP monitor to LOGGED_IN schedules the reminder.
			if(!Prefs.getBoolean("first_time_osp_active") && 
					status.getLoginStatus() == LoginStatus.LOGGED_IN){
				
				Prefs.putBoolean("first_time_osp_active", true);
				
				// One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
				int CHECK_TIME = 24 * 60 * 60 * 1000;
				
				AlarmManager alarmMgr = (AlarmManager)App.getContext().getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(App.getContext(), InfoNotificationBroadcastReceiver.class);
				intent.putExtra("checkTime", CHECK_TIME);
				intent.setAction("com.quataza.operation.MISSING_OSP_NOTIFICATION");
				// The fixed request code 3 with FLAG_UPDATE_CURRENT means a second scheduling
				// reuses the same PendingIntent and replaces its extras rather than adding another
				// alarm.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getContext(), 3, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				// A one-shot RTC alarm does not wake the device. It fires at the next wake after
				// the delay.
				alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + CHECK_TIME, pendingIntent);
			}
			
			notifyMonitorStateStatusChanged(monitorState);
			
			// Listeners hear only about edges: becoming expired or leaving expiry, judged by
			// comparing statusValues with the new status. Repeated expired reports stay silent.
			boolean oldStatusExpired = (statusValues.getLoginStatus() == LoginStatus.SESSION_EXPIRED);
			boolean newStatusExpired = (status.getLoginStatus() == LoginStatus.SESSION_EXPIRED);

			if(newStatusExpired && !oldStatusExpired){
				notifySessionListeners(monitorState, true);
			}else if(!newStatusExpired && oldStatusExpired){
				notifySessionListeners(monitorState, false);
			}			
		}
	}
	
	/**
	 * The listener list is cloned, so a listener may unregister itself during the callback without
	 * breaking the loop.
	 */
	private void notifySessionListeners(IMonitorState state, boolean expired){

		@SuppressWarnings("unchecked")
		ArrayList<ISessionExpiredListener> listenersClone = 
			(ArrayList<ISessionExpiredListener>)sessionExpiredListeners.clone();
		
		for(ISessionExpiredListener l : listenersClone){
			l.sessionChanged(state, expired);
		}
	}
	
	final void notifyAccountSummaryChanged(IMonitorState state){

		@SuppressWarnings("unchecked")
		ArrayList<IAccountDataChangedListener> listenersClone = 
			(ArrayList<IAccountDataChangedListener>)accountDataChangedListeners.clone();
		
		for(IAccountDataChangedListener l : listenersClone){
			l.accountDataChanged(state);
		}
	}
	
	private void notifyMonitorStateStatusChanged(IMonitorState state){

		@SuppressWarnings("unchecked")
		ArrayList<IMonitorStateStatusChangedListener> listenersClone = 
			(ArrayList<IMonitorStateStatusChangedListener>)monitorStateStatusChangedListeners.clone();
		
		for(IMonitorStateStatusChangedListener l : listenersClone){
			l.monitorStateStatusChanged(state);
		}
	}
}
