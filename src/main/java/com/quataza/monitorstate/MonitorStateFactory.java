/*
 * Maps a monitor name to one of the monitor state classes, either to build a fresh state from
 * credentials, to restore a saved state string from Prefs, or just to report the class. The three
 * methods repeat the same name checks, so adding a monitor means editing each branch. Empty or
 * unknown names give null.
 */
package com.quataza.monitorstate;

import android.text.TextUtils;

import com.google.a.at;
import com.quataza.Prefs;
import com.quataza.monitor.monitors.ICredentials;
import com.quataza.monitor.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.monitor.monitors.ospmonitor.OspCredentials;

public class MonitorStateFactory {
    /**
     * The six OSP names build an OspMonitorState from the username, and the card protector name
     * builds from the name on card and country ISO. The credentials must be the matching subtype,
     * or the cast throws ClassCastException.
     */
    public IMonitorState createMonitorInstance(MonitorId monitorId, ICredentials credentials) {
        IMonitorState state = null;
        if(!TextUtils.isEmpty(monitorId.getMonitorName())) {
            if(TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.FACEBOOK) ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.GOOGLE)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.EVERNOTE)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.DROPBOX)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.TWITTER)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.YAHOO)) {
                state = new OspMonitorState(monitorId, ((OspCredentials) credentials).getUsername());
            } else if(TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.CARD_PROTECTOR)) {
                state = new CardProtectorMonitorState(monitorId, ((CardProtectorData) credentials).getmNameOnCard()
                        , ((CardProtectorData) credentials).getmCountryIso());
            }
        }
        return state;
    }

    public IMonitorState deserialize(MonitorId monitorId) {
        IMonitorState state = null;
        if(!TextUtils.isEmpty(monitorId.getMonitorName())) {
            final at gson = new at();
            // The key joins the prefix, the monitor name and the account ID with no separator, so
            // name "n" with account "7" reads "active_monitors_state_n7". The key must match the
            // one used when the state was saved.
            String mStateString = Prefs.getString("active_monitors_state_" + monitorId.getMonitorName() + monitorId.getAccountID());
            if(TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.FACEBOOK) ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.GOOGLE)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.EVERNOTE)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.DROPBOX)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.TWITTER)  ||
                    TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.YAHOO)) {
                // The stored string and the target class are passed to `a`, and its result is
                // returned unchanged.
                state = gson.a(mStateString, OspMonitorState.class);
            } else if(TextUtils.equals(monitorId.getMonitorName(), MonitorsNames.CARD_PROTECTOR)) {
                state = gson.a(mStateString, CardProtectorMonitorState.class);
            }
        }
        // Null is returned for an empty name, and also for Instagram and LinkedIn, which
        // getMonitorType does map.
        return state;
    }

    /**
     * Only this method maps Instagram and LinkedIn, both to ComingSoonMonitorState. Any other name
     * yields null.
     */
    public Class getMonitorType(String monitorName) {
        Class type = null;
        if(!TextUtils.isEmpty(monitorName)) {
            if(TextUtils.equals(monitorName, MonitorsNames.FACEBOOK) ||
                    TextUtils.equals(monitorName, MonitorsNames.GOOGLE)  ||
                    TextUtils.equals(monitorName, MonitorsNames.EVERNOTE)  ||
                    TextUtils.equals(monitorName, MonitorsNames.DROPBOX)  ||
                    TextUtils.equals(monitorName, MonitorsNames.TWITTER)  ||
                    TextUtils.equals(monitorName, MonitorsNames.YAHOO)) {
                type = OspMonitorState.class;
            } else if(TextUtils.equals(monitorName, MonitorsNames.CARD_PROTECTOR)) {
                type = CardProtectorMonitorState.class;
            } else if(TextUtils.equals(monitorName, MonitorsNames.INSTAGRAM)
                    || TextUtils.equals(monitorName, MonitorsNames.LINKEDIN)) {
                type = ComingSoonMonitorState.class;
            }
        }
        return type;
    }
}
