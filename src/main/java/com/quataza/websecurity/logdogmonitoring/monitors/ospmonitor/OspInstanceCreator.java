/*
 * Gson InstanceCreator that builds the concrete OspMonitor subclass named by the requested type,
 * passing each one the monitor key given to this creator. Gson then fills in the fields of the
 * object returned here. The type is compared by identity against ten concrete classes, one at a
 * time. Any other type, including OspMonitor itself or a parameterized type, gives null. Adding a
 * new monitor class therefore needs a new branch here before Gson can build it with its key.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.google.gson.InstanceCreator;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.dropbox.OspDropbox;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.evernote.OspEvernote;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.facebook.OspFacebook;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.google.OspGoogle;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.instagram.OspInstagram;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.linkedin.OspLinkedin;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.microsoft.OspMicrosoft;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.slack.OspSlack;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.twitter.OspTwitter;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.yahoo.OspYahoo;

import java.lang.reflect.Type;

public class OspInstanceCreator implements InstanceCreator<OspMonitor>
{
	/**
	 * Key passed to every monitor this creator builds; one creator serves one key.
	 */
	MonitorKey mMonitorID;
    public OspInstanceCreator( MonitorKey monitorID)
    {
    	mMonitorID = monitorID;
    }

    @Override
    public OspMonitor createInstance(Type type) {
        // Identity comparison works because a plain class is represented by its Class object,
        // which is a single instance.
        if (type == OspGoogle.class) {
            return new OspGoogle(mMonitorID);
        }
        if (type == OspFacebook.class) {
            return new OspFacebook(mMonitorID);
        }
        if (type == OspDropbox.class) {
            return new OspDropbox(mMonitorID);
        }
        if (type == OspTwitter.class) {
            return new OspTwitter(mMonitorID);
        }
        if (type == OspEvernote.class) {
            return new OspEvernote(mMonitorID);
        }
        if (type == OspYahoo.class) {
            return new OspYahoo(mMonitorID);
        }
        if (type == OspLinkedin.class) {
            return new OspLinkedin(mMonitorID);
        }
        if (type == OspSlack.class) {
            return new OspSlack(mMonitorID);
        }
        if (type == OspMicrosoft.class) {
            return new OspMicrosoft(mMonitorID);
        }
        if (type == OspInstagram.class) {
            return new OspInstagram(mMonitorID);
        }
        // Reached for any type not listed above.
        return null;
    }
}
