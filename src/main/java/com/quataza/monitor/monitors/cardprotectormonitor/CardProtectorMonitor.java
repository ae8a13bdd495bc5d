/*
 * Implements a card-protection monitor built from one DaaCardProtector acquirer, the card
 * credentials and a CardProtectorMonitorStatus. The no-argument constructor builds only the DAA
 * list and leaves the exposed fields for Gson to fill; the full constructor sets up a fresh
 * monitor from its id. startMonitor marks the monitor authorized, resets its start time and
 * switches it on. acquireData runs the DAA when online and the interval has passed, updates
 * authorization and the last-acquire time, then writes the exposed fields as JSON to preferences.
 */
package com.quataza.monitor.monitors.cardprotectormonitor;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quataza.App;
import com.quataza.Prefs;
import com.quataza.helpers.ResultCallback;
import com.quataza.helpers.network.ConnectivityChecker;
import com.quataza.monitor.connection.login.ActivationData;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.IMonitorStatus;
import com.quataza.monitor.monitors.IMonitorStatusListener;
import com.quataza.monitor.monitors.cardprotectormonitor.daa.DaaCardProtector;
import com.quataza.monitor.monitors.daa.DaaList;
import com.quataza.monitor.monitors.daa.IDaa;
import com.quataza.monitor.monitors.daa.IDaaContainer;
import com.quataza.monitorstate.MonitorId;

import java.util.ArrayList;
import java.util.Iterator;

public class CardProtectorMonitor implements ICardProtectorMonitor {
    private int countAuthorizationGrace;
    protected IDaaContainer mDaaContainer;
    @Expose
    @SerializedName("card_data")
    private CardProtectorData mCardProtectorData;
    @Expose
    @SerializedName("account_id")
    private String mCardGuardMonitorAccountId;
    @Expose
    @SerializedName("is_primary")
    private boolean mIsPrimary;
    @Expose
    @SerializedName("name")
    private String mServiceName;
    @Expose
    @SerializedName("status")
    private CardProtectorMonitorStatus mStatus;

    public CardProtectorMonitor() {
        this.mDaaContainer = new DaaList();
        // This constructor receives no Context, so the application context is used for the DAA.
        initDaaList(App.getContext(), this.mDaaContainer);
        this.countAuthorizationGrace = 0;
    }

    public CardProtectorMonitor(Context context, MonitorId id, CardProtectorData data) {
        this.mServiceName = id.getMonitorName();
        this.mStatus = new CardProtectorMonitorStatus(id.getAccountID(), id.getMonitorName());
        this.mCardGuardMonitorAccountId = id.getAccountID();
        this.mDaaContainer = new DaaList();
        this.mCardProtectorData = data;
        this.mIsPrimary = false;
        initDaaList(context, this.mDaaContainer);
        this.countAuthorizationGrace = 0;
    }

    public String getAccountID() {
        return this.mCardGuardMonitorAccountId;
    }

    public void setDataAfterActivation(ActivationData data) {
    }

    public String getName() {
        return this.mServiceName;
    }

    public IMonitorStatus getMonitorStatus() {
        return this.mStatus;
    }

    public ArrayList<String> getDaasNames() {
        return this.mDaaContainer.getDaasNames();
    }

    public synchronized void acquireData(String daaName) {
        if (ConnectivityChecker.isConnected()) {
            IDaa daa = this.mDaaContainer.getDaa(daaName);
            // Worked example: with a last-acquire time of T and an interval of 600000, the method
            // returns early until the current time reaches T + 600000. A fresh status has 0 there,
            // so the first call passes. A DAA that asks to skip 3G also returns early.
            if (daa == null || daa.shouldSkipSendOn3G() || this.mStatus.getLastAcquiringDataTime() + daa.getMonitorInterval() > System.currentTimeMillis()) {
                return;
            }
            String aid = App.getAuthorizationManager().getAuthorizationId(this.mServiceName);
            // Trace of the grace counter: the first two unauthorized calls raise it to 1 and then
            // 2 and still acquire. The third sees 2, marks the monitor not authorized and returns
            // without acquiring or persisting.
            if (!App.getAuthorizationManager().isAuthorized(aid)) {
                // A missing authorization is tolerated twice before the monitor is marked unauthorized.
                if (this.countAuthorizationGrace >= 2) {
                    authorizationEnded();
                    return;
                }
                this.countAuthorizationGrace++;
            }
            // Account id and credentials are pushed to the DAA before every run, so credentials
            // swapped by resetMonitor apply on the next acquisition.
            daa.setAccountID(this.mCardGuardMonitorAccountId);
            daa.setCredentials(this.mCardProtectorData);
            daa.acquireData();
            boolean hadErrors = false;
            // Checks the error flag of every DAA in the container, not only the one just run. Any
            // single error marks the monitor not authorized.
            Iterator<IDaa> iterator = this.mDaaContainer.getIterator();
            while (iterator.hasNext()) {
                if (iterator.next().getStatus().hadErrorsAcquiringData()) {
                    hadErrors = true;
                }
            }
            if (hadErrors) {
                authorizationEnded();
                App.getAsyncExecutor().execute(new ResultCallback<Void>() {
                    public void run(Void v, Exception errorAsked) {
                    }
                });
            } else {
                this.mStatus.setAuthorizationStatus(ICardProtectorMonitorStatus.AuthorizationStatus.MONITOR_AUTHORIZE);
                // The last-acquire time moves forward only on success, so after an error the
                // interval check does not delay the next attempt.
                this.mStatus.setLastAcquireDataTimeToNow();
            }
            // Persisted after every run that got past the early returns, whether or not it ended
            // in an error.
            serializeMonitor();
        }
    }

    private void authorizationEnded() {
        this.mStatus.setAuthorizationStatus(ICardProtectorMonitorStatus.AuthorizationStatus.MONITOR_NOT_AUTHORIZE);
    }

    /**
     * The mask argument is not used. Authorization is set to MONITOR_AUTHORIZE here without any
     * check.
     */
    public void startMonitor(long daaNamesMask) {
        setOspAccountIdsToDaas();
        this.mStatus.setAuthorizationStatus(ICardProtectorMonitorStatus.AuthorizationStatus.MONITOR_AUTHORIZE);
        setStartTimeMilli(System.currentTimeMillis());
        this.mStatus.setOn(true);
    }

    public void stopMonitor() {
        this.mStatus.setOn(false);
    }

    /**
     * Stopping sets the status to off, which notifies listeners, and then the credentials are
     * replaced. The monitor is not restarted here, so the caller must start it again.
     */
    public void resetMonitor(ICredentials monitorCredentials) {
        stopMonitor();
        // The cast requires the credentials to be a CardProtectorData.
        setCardGuardData((CardProtectorData) monitorCredentials);
    }

    public ICredentials getMonitorCredentials() {
        return getCardGuardData();
    }

    public CardProtectorData getCardGuardData() {
        return this.mCardProtectorData;
    }

    public void setCardGuardData(CardProtectorData carProtectorData) {
        this.mCardProtectorData = carProtectorData;
    }

    public void registerMonitorStatusListener(IMonitorStatusListener listener) {
        // The cast requires the listener to implement ICardProtectorMonitorStatusListener.
        this.mStatus.registerCardProtectorMonitorStatusListener((ICardProtectorMonitorStatusListener) listener);
    }

    public void unregisterMonitorStatusListener(IMonitorStatusListener listener) {
        this.mStatus.unregisterCardProtectorMonitorStatusListener((ICardProtectorMonitorStatusListener) listener);
    }

    public void clearOspMonitorStatusListeners() {
        this.mStatus.clearCardProtectorMonitorStatusListeners();
    }

    public synchronized void setStartTimeMilli(long startTimeMilli) {
        this.mStatus.setStartTimeMilli(startTimeMilli);
    }

    private void setOspAccountIdsToDaas() {
        Iterator<IDaa> iterator = this.mDaaContainer.getIterator();
        while (iterator.hasNext()) {
            iterator.next().setAccountID(this.mCardGuardMonitorAccountId);
        }
    }

    private void initDaaList(Context context, IDaaContainer daaContainer) {
        daaContainer.add(new DaaCardProtector(context));
    }

    // Only fields marked with @Expose are written.
    public void serializeMonitor() {
        String str = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson((Object) this);
        // The key joins the prefix, service name and account id with no separator. For example,
        // name "card" and account "42" give "active_monitoring_card42".
        Prefs.putString("active_monitoring_" + this.mServiceName + this.mCardGuardMonitorAccountId, str);
    }

    public void setPrimary() {
        // There is no way to clear the flag, and it is stored only at the next serializeMonitor
        // call.
        this.mIsPrimary = true;
    }
}
