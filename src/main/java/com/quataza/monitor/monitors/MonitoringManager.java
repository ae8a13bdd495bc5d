/*
 * Keeps the active monitors in a map keyed by MonitorId and forwards each id-based call to the
 * matching monitor. The map is rebuilt at construction from a JSON list of ids in preferences, and
 * the factory restores each monitor. Calls that start, restart, remove or mark a monitor as
 * primary persist it with serializeMonitor. Data is fetched either for one monitor on a new thread
 * right after it starts, or for all switched-on monitors through acquireMonitorsData. A repeating
 * alarm starts AquireDataService every ten minutes, and login and protect connections come from a
 * connection factory.
 */
package com.quataza.monitor.monitors;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.Prefs;
import com.quataza.logs.logger.AppLogger;
import com.quataza.monitor.connection.MonitorConnectionFactory;
import com.quataza.monitor.connection.login.ActivationData;
import com.quataza.monitor.connection.login.LoginConnection;
import com.quataza.monitor.connection.protect.ProtectConnection;
import com.quataza.monitor.monitors.ospmonitor.IOspHttpConnection;
import com.quataza.monitor.monitors.ospmonitor.OspMonitor;
import com.quataza.monitorstate.MonitorId;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.cookie.Cookie;

public class MonitoringManager {
    private MonitorConnectionFactory logicManager;
    /**
     * Entries are matched by MonitorId equality, which is what lets addNewMonitor detect a
     * duplicate. ConcurrentHashMap iterators are weakly consistent, so acquireMonitorsData can
     * loop over the map while entries are added or removed without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<MonitorId, IMonitoring> mActiveMonitoring;
    private Context mContext;
    private MonitoringFactory monitoringFactory;

    public MonitoringManager(Context context) {
        this.mContext = context;
        this.monitoringFactory = new MonitoringFactory();
        this.logicManager = new MonitorConnectionFactory(context);
        // This must run in the constructor because it creates mActiveMonitoring, and every other
        // method dereferences that map.
        loadActiveMonitors();
    }

    private void loadActiveMonitors() {
        String activeMonitorsIdsJason = Prefs.getString("active_monitors_accounts_ids");
        Gson gson = new Gson();
        Type typeOfSrc = new TypeToken<ArrayList<MonitorId>>() {
        }.getType();
        // Gson returns null for a missing or empty preference string, and the null check below
        // handles that case.
        ArrayList idList = (ArrayList) gson.fromJson(activeMonitorsIdsJason, typeOfSrc);
        // The map is created before the early return, so an empty or missing id list still leaves
        // a usable empty map.
        this.mActiveMonitoring = new ConcurrentHashMap();
        if (idList == null || idList.size() == 0) {
            return;
        }
        Iterator it = idList.iterator();
        while (it.hasNext()) {
            MonitorId monitorId = (MonitorId) it.next();
            // When the factory returns null for an id, that id is skipped and drops out of the
            // active set.
            IMonitoring monitor = this.monitoringFactory.deserialize(monitorId);
            if (monitor != null) {
                this.mActiveMonitoring.put(monitorId, monitor);
            }
        }
    }

    private void saveActiveMonitors() {
        Iterator it = this.mActiveMonitoring.entrySet().iterator();
        while (it.hasNext()) {
            ((IMonitoring) ((Entry) it.next()).getValue()).serializeMonitor();
        }
    }

    /**
     * Reuses the existing instance. It stops the monitor and swaps in the new credentials, applies
     * the activation data, starts it, persists it and then fetches data in the background. It
     * returns false only for an unknown id.
     */
    public boolean restartMonitor(MonitorId id, ICredentials monitorCredentials, ActivationData activationData) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor == null) {
            return false;
        }
        monitor.resetMonitor(monitorCredentials);
        monitor.setDataAfterActivation(activationData);
        // The argument is the DAA-name mask, and the card protector implementation ignores it.
        monitor.startMonitor(0);
        monitor.serializeMonitor();
        acquireMonitorDataFromNewThread(monitor);
        return true;
    }

    /**
     * Returns false, and logs an error, when the id is already present or the factory yields null.
     * The new monitor is neither started nor persisted here; startMonitor does both.
     */
    public boolean addNewMonitor(MonitorId id, ICredentials monitorCredentials, ActivationData activationData) {
        if (((IMonitoring) this.mActiveMonitoring.get(id)) != null) {
            AppLogger.getInstance().error(id.getMonitorName() + ": monitoringManager instance already exists");
            return false;
        }
        IMonitoring monitor = this.monitoringFactory.createMonitorInstance(this.mContext, id, monitorCredentials);
        if (monitor == null) {
            AppLogger.getInstance().error(id.getMonitorName() + ": create monitoringManager instance return null");
            return false;
        }
        monitor.setDataAfterActivation(activationData);
        this.mActiveMonitoring.put(id, monitor);
        return true;
    }

    public void startMonitor(MonitorId id) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor != null) {
            monitor.startMonitor(0);
            monitor.serializeMonitor();
            // Acquisition runs off the caller's thread, so network work does not block the start
            // call.
            acquireMonitorDataFromNewThread(monitor);
        }
    }

    /**
     * The monitor is stopped and its final state persisted before it leaves the map, so its stored
     * JSON records it as off.
     */
    public void removeMonitor(MonitorId id) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor != null) {
            monitor.stopMonitor();
            monitor.serializeMonitor();
            this.mActiveMonitoring.remove(id);
        }
    }

    public ICredentials getMonitorCredentials(MonitorId id) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        return monitor == null ? null : monitor.getMonitorCredentials();
    }

    public LoginConnection getMonitorLoginConnection(String monitorName) {
        return this.logicManager.getLoginConnection(monitorName);
    }

    public ProtectConnection getMonitorProtectConnection(String type) {
        return this.logicManager.getProtectConnection(type);
    }

    /**
     * Returns null for an unknown id. Otherwise the casts require the monitor to be an OspMonitor
     * whose connection implements IOspHttpConnection.
     */
    public List<Cookie> getOspMonitorSessionCookies(MonitorId id) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor == null) {
            return null;
        }
        return ((IOspHttpConnection) ((OspMonitor) monitor).getConnection()).getSessionCookies();
    }

    public void startMonitoringAlarms() {
        // "alarm" is the value of Context.ALARM_SERVICE.
        AlarmManager manager = (AlarmManager) this.mContext.getSystemService("alarm");
        Intent intent = new Intent(this.mContext, AquireDataService.class);
        // The request code is a fixed string hash and 134217728 is
        // PendingIntent.FLAG_UPDATE_CURRENT. Repeated calls therefore reuse one PendingIntent, and
        // setRepeating with an equal PendingIntent replaces the earlier alarm instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getService(this.mContext, "AcquireMonitorDataAlarm".hashCode(), intent, 134217728);
        // Type 2 is ELAPSED_REALTIME_WAKEUP. The alarm fires at once, then every 600000 ms, which
        // is ten minutes. It counts time since boot, so wall-clock changes do not shift it.
        manager.setRepeating(2, SystemClock.elapsedRealtime(), getMonitorsMinimumInterval(), pendingIntent);
    }

    /**
     * Only monitors whose status isOn are processed, one after another on the caller's thread.
     */
    public void acquireMonitorsData() {
        if (this.mActiveMonitoring.size() != 0) {
            Iterator it = this.mActiveMonitoring.entrySet().iterator();
            while (it.hasNext()) {
                IMonitoring monitor = (IMonitoring) ((Entry) it.next()).getValue();
                if (monitor.getMonitorStatus().isOn()) {
                    acquireMonitorData(monitor);
                }
            }
        }
    }

    // Failures while acquiring data in the background are ignored.
    private void acquireMonitorDataFromNewThread(IMonitoring monitor) {
        // A new unmanaged thread is started for each call. Overlapping runs for the same monitor
        // are serialized only by the monitor's own locking, such as the synchronized acquireData
        // in CardProtectorMonitor.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MonitoringManager.this.acquireMonitorData(monitor);
                } catch (Exception e) {
                }
            }
        });
        try {
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Calls acquireData once for each DAA name in list order. Each monitor decides for itself
     * whether enough time has passed to actually fetch.
     */
    final void acquireMonitorData(IMonitoring monitor) {
        Iterator it = monitor.getDaasNames().iterator();
        while (it.hasNext()) {
            monitor.acquireData((String) it.next());
        }
    }

    private long getMonitorsMinimumInterval() {
        return 600000;
    }

    /**
     * Unlike removeMonitor, this neither persists nor removes the monitor. It stays in the map,
     * and acquireMonitorsData skips it while its status is off.
     */
    public void stopMonitor(MonitorId id) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor != null) {
            monitor.stopMonitor();
        }
    }

    public void setPrimaryMonitor(MonitorId id) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor != null) {
            // The primary flag is persisted at once, because setPrimary only changes the in-memory
            // field.
            monitor.setPrimary();
            monitor.serializeMonitor();
        }
    }

    /**
     * Returns false for an unknown id and for any monitor that is not an OspMonitor.
     */
    public boolean isTwoFaDetected(MonitorId id) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor == null) {
            return false;
        }
        if (monitor instanceof OspMonitor) {
            return ((OspMonitor) monitor).isTwoFaDetected();
        }
        return false;
    }

    /**
     * Unknown ids are ignored silently. CardProtectorMonitor casts the listener to
     * ICardProtectorMonitorStatusListener, so a listener of another type fails there.
     */
    public void registerMonitorStatusListener(MonitorId id, IMonitorStatusListener listener) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor != null) {
            monitor.registerMonitorStatusListener(listener);
        }
    }

    public void unregisterMonitorStatusListener(MonitorId id, IMonitorStatusListener listener) {
        IMonitoring monitor = (IMonitoring) this.mActiveMonitoring.get(id);
        if (monitor != null) {
            monitor.unregisterMonitorStatusListener(listener);
        }
    }
}
