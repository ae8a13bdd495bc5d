/*
 * Gives Gson an OspMonitor instance to fill during deserialization, built with the matching
 * provider subclass's constructor and the monitor ID passed to this creator.
 */
package com.quataza.monitor.monitors.ospmonitor;

import com.google.gson.InstanceCreator;
import com.quataza.monitor.monitors.ospmonitor.dropbox.OspDropbox;
import com.quataza.monitor.monitors.ospmonitor.evernote.OspEvernote;
import com.quataza.monitor.monitors.ospmonitor.facebook.OspFacebook;
import com.quataza.monitor.monitors.ospmonitor.google.OspGoogle;
import com.quataza.monitor.monitors.ospmonitor.twitter.OspTwitter;
import com.quataza.monitor.monitors.ospmonitor.yahoo.OspYahoo;
import com.quataza.monitorstate.MonitorId;

import java.lang.reflect.Type;

public class OspInstanceCreator implements InstanceCreator<OspMonitor> {
	MonitorId mMonitorID;
	
	public OspInstanceCreator(MonitorId id) {
        mMonitorID = id; 		
	}

    @Override
    public OspMonitor createInstance(Type type) {
        // Types are compared by identity, so only these six exact classes are handled. Any other
        // type, including OspMonitor itself or a subclass of one of these six, gives null.
        return type == OspGoogle.class ? new OspGoogle(mMonitorID) :
               type == OspFacebook.class ? new OspFacebook(mMonitorID) :
               type == OspDropbox.class ? new OspDropbox(mMonitorID) :
               type == OspTwitter.class ? new OspTwitter(mMonitorID) :
               type == OspEvernote.class ? new OspEvernote(mMonitorID) :
               type == OspYahoo.class ? new OspYahoo(mMonitorID) :
               null;
    }
}
