/*
 * Maps a monitor key's name to a concrete monitor state class in three parallel ways: it builds a
 * fresh state from credentials, restores a saved state with Gson from MonitorStatePref, or returns
 * the class itself. All three methods test the same provider names, and the ten OSP provider names
 * all map to OspMonitorState. Adding a monitor type therefore means editing every chain. An empty
 * or unmatched name makes each method return null rather than throw.
 */
package com.quataza.websecurity.logdogmonitorstate;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachData;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitorstate.devicemonitorstate.JailBreakMonitorState;
import com.quataza.websecurity.logdogmonitorstate.devicemonitorstate.PHAMonitorState;
import com.quataza.websecurity.logdogmonitorstate.devicemonitorstate.PasscodeMonitorState;
import com.quataza.websecurity.logdogmonitorstate.devicemonitorstate.WifiMonitorState;

/**
 * A factory (pattern) for creating monitor state class. Each monitor state class should be instantiate here.
 */

public class MonitorStateFactory {
    /**
     * Builds a new state for a monitor being activated. Each branch casts the credentials to the
     * type its provider expects: OspCredentials for the OSP providers, and DataBreachData or
     * CardProtectorData for those monitors. Any other type throws ClassCastException. The device
     * monitors ignore the credentials, so null is acceptable only for them.
     */
    public IMonitorState createMonitorInstance(MonitorKey monitorKey, ICredentials credentialsData) {
        IMonitorState monitorState = null;

        // A null or empty name skips every branch and returns null, so callers must handle a null
        // state.
        if (!TextUtils.isEmpty(monitorKey.getMonitorName())) {
            if (TextUtils.equals(monitorKey.getMonitorName(), Providers.FACEBOOK)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.GOOGLE)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.EVERNOTE)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.DROPBOX)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.TWITTER)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.YAHOO)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.SLACK)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.LINKEDIN)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.MICROSOFT)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.INSTAGRAM)) {
                //noinspection ConstantConditions
                monitorState = new OspMonitorState(monitorKey, ((OspCredentials) credentialsData).getUsername());
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DATA_BREACHES)) {
                // Unlike the other states, this one is built from the account id alone plus the
                // email taken from the credentials, not from the whole key.
                monitorState = new DataBreachMonitorState(monitorKey.getAccountId(), ((DataBreachData) credentialsData).getEmail());
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.CARD_GUARD)) {
                monitorState = new CardProtectorMonitorState(monitorKey, ((CardProtectorData) credentialsData).getmNameOnCard(),
                        ((CardProtectorData) credentialsData).getmCountryIso());
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DEVICE_LOCK)) {
                monitorState = new PasscodeMonitorState(monitorKey);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.WIFI)) {
                monitorState = new WifiMonitorState(monitorKey);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.JAILBREAK_MONITOR)) {
                monitorState = new JailBreakMonitorState(monitorKey);
            }
            else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.PHA)) {
                monitorState = new PHAMonitorState(monitorKey);
            }
        }
        return monitorState;
    }

    /**
     * Restores a saved state from preferences. The key is ACTIVE_MONITORS_STATE_PREFIX followed
     * directly by the monitor name and account id with no separator, matching what
     * OspMonitorState.serializeMonitor writes. For name "abc" and account "7" it reads
     * "active_monitors_state_abc7".
     */
    public IMonitorState deserialize(MonitorKey monitorKey) {
        IMonitorState monitorState = null;

        if (!TextUtils.isEmpty(monitorKey.getMonitorName())) {
            // Gson returns null when the stored string is null or empty, so in that case the
            // restored state is null rather than an exception.
            Gson gson = new Gson();
            String serializedMonitor = MonitorStatePref.getInstance().getPrefString(MonitorStatePref.ACTIVE_MONITORS_STATE_PREFIX
                    + monitorKey.getMonitorName()
                    + monitorKey.getAccountId());

            // This OSP name list must stay in step with the lists in createMonitorInstance and
            // getMonitorType. A name added to only one list makes monitors of that type build but
            // restore as null, or the reverse.
            if (TextUtils.equals(monitorKey.getMonitorName(), Providers.FACEBOOK)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.GOOGLE)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.EVERNOTE)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.DROPBOX)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.TWITTER)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.YAHOO)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.SLACK)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.LINKEDIN)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.MICROSOFT)
                    || TextUtils.equals(monitorKey.getMonitorName(), Providers.INSTAGRAM)) {
                // Reads the JSON written by OspMonitorState.serializeMonitor, matching fields by
                // their SerializedName values. If an annotation value changes, that field is left
                // at its default when an older save is restored.
                monitorState = gson.fromJson(serializedMonitor, OspMonitorState.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.CARD_GUARD)) {
                monitorState = gson.fromJson(serializedMonitor, CardProtectorMonitorState.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DATA_BREACHES)) {
                monitorState = gson.fromJson(serializedMonitor, DataBreachMonitorState.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DEVICE_LOCK)) {
                monitorState = gson.fromJson(serializedMonitor, PasscodeMonitorState.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.WIFI)) {
                monitorState = gson.fromJson(serializedMonitor, WifiMonitorState.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.JAILBREAK_MONITOR)) {
                monitorState = gson.fromJson(serializedMonitor, JailBreakMonitorState.class);
            }
            else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.PHA)) {
                monitorState = gson.fromJson(serializedMonitor, PHAMonitorState.class);
            }
        }
        return monitorState;
    }

    /**
     * Maps a monitor name to its state class and returns null when nothing matches.
     */
    public static Class getMonitorType(String monitorName) {
        Class monitorClass = null;

        if (!TextUtils.isEmpty(monitorName)) {
            if (TextUtils.equals(monitorName, Providers.FACEBOOK)
                    || TextUtils.equals(monitorName, Providers.GOOGLE)
                    || TextUtils.equals(monitorName, Providers.EVERNOTE)
                    || TextUtils.equals(monitorName, Providers.DROPBOX)
                    || TextUtils.equals(monitorName, Providers.TWITTER)
                    || TextUtils.equals(monitorName, Providers.YAHOO)
                    || TextUtils.equals(monitorName, Providers.SLACK)
                    || TextUtils.equals(monitorName, Providers.LINKEDIN)
                    || TextUtils.equals(monitorName, Providers.MICROSOFT)
                    || TextUtils.equals(monitorName, Providers.INSTAGRAM)) {
                // All ten OSP provider names share one class, so the returned class alone does not
                // tell which provider a monitor belongs to.
                monitorClass = OspMonitorState.class;
            } else if (TextUtils.equals(monitorName, Providers.CARD_GUARD)) {
                monitorClass = CardProtectorMonitorState.class;
            } else if (TextUtils.equals(monitorName, Providers.DATA_BREACHES)) {
                monitorClass = DataBreachMonitorState.class;
            } else if (TextUtils.equals(monitorName, Providers.DEVICE_LOCK)) {
                monitorClass = PasscodeMonitorState.class;
            } else if (TextUtils.equals(monitorName, Providers.WIFI)) {
                monitorClass = WifiMonitorState.class;
            } else if (TextUtils.equals(monitorName, Providers.JAILBREAK_MONITOR)) {
                monitorClass = JailBreakMonitorState.class;
            }
            else if (TextUtils.equals(monitorName, Providers.PHA)) {
                monitorClass = PHAMonitorState.class;
            }
        }
        return monitorClass;
    }
}
