/*
 * Turns a MonitorKey into a concrete IMonitoring, either freshly built from credentials or rebuilt
 * from JSON saved in MonitoringPrefs. Both methods dispatch on the key's monitor name through
 * if/else chains covering the same sixteen provider constants, so a new provider needs a branch in
 * each. Social providers take OspCredentials (Slack takes SlackCredentials) and use an adapter
 * built from the key when restored. Card, data-breach and device monitors use their own data types
 * or none, and are restored with plain Gson. Neither method catches exceptions, and both return
 * null when nothing matches.
 */
package com.quataza.websecurity.logdogmonitoring.monitors;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachData;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.JailBreakMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.PHAMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.PasscodeMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.WifiMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspInstanceCreator;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.SlackCredentials;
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

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class MonitoringFactory {


    /**
     * Compares the key's monitor name against each provider constant in turn and builds the first
     * match. The credentials argument is downcast to the type that monitor's constructor takes, so
     * a credentials object of another type throws ClassCastException at the cast. A null
     * credentials value passes the cast and reaches the constructor as null.
     */
    public IMonitoring createMonitorInstance(MonitorKey monitorKey, ICredentials credentials) {
        // Stays null when the monitor name is empty or matches no provider, so callers must check
        // the result before use.
        IMonitoring monitor = null;

        if (!TextUtils.isEmpty(monitorKey.getMonitorName())) {

            if (TextUtils.equals(monitorKey.getMonitorName(), Providers.FACEBOOK)) {
                monitor = new OspFacebook(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.GOOGLE)) {
                monitor = new OspGoogle(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.EVERNOTE)) {
                monitor = new OspEvernote(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DROPBOX)) {
                monitor = new OspDropbox(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.TWITTER)) {
                monitor = new OspTwitter(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.YAHOO)) {
                monitor = new OspYahoo(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.LINKEDIN)) {
                monitor = new OspLinkedin(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.CARD_GUARD)) {
                // Card and data-breach monitors take their own data classes, not OspCredentials,
                // matching the classes AccountId dispatches on.
                monitor = new CardProtectorMonitor(monitorKey, (CardProtectorData) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.SLACK)) {
                monitor = new OspSlack(monitorKey, (SlackCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DATA_BREACHES)) {
                monitor = new DataBreachMonitor(monitorKey, (DataBreachData) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DEVICE_LOCK)) {
                // Device-level monitors are built from the key alone, and the credentials argument
                // is ignored here.
                monitor = new PasscodeMonitor(monitorKey);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.JAILBREAK_MONITOR)) {
                monitor = new JailBreakMonitor(monitorKey);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.WIFI)) {
                monitor = new WifiMonitor(monitorKey);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.MICROSOFT)) {
                monitor = new OspMicrosoft(monitorKey, (OspCredentials) credentials);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.PHA)) {
                monitor = new PHAMonitor(monitorKey);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.INSTAGRAM)) {
                monitor = new OspInstagram(monitorKey, (OspCredentials) credentials);
            }

        }

        // Built monitors are returned without being started or serialized; that is left to the
        // caller through IMonitoring.
        return monitor;
    }


    /**
     * Reads an IMonitoring from preferences and deserializes it.
     *
     * @return An IMonitoring instance if creation was successful, null otherwise.
     */
    public IMonitoring deserialize(MonitorKey monitorKey) {

        // Also null when the stored string is missing, because Gson returns null for null input.
        IMonitoring newMonitor = null;

        if (!TextUtils.isEmpty(monitorKey.getMonitorName())) {
            Gson gson;
            // A new builder per call keeps the adapter registered for one key from being reused
            // with another key.
            GsonBuilder gsonBuilder = new GsonBuilder();
            // The storage key is the prefix, the monitor name and the account id joined with no
            // separator; for example, name "N" and account "42" read "active_monitoring_N42". The
            // value is read before the name is matched, so an unknown name still reads the
            // preference and then returns null.
            String savedMonitor = MonitoringPrefs.getInstance().getPrefString("active_monitoring_" + monitorKey.getMonitorName() + monitorKey.getAccountId());

            if (TextUtils.equals(monitorKey.getMonitorName(), Providers.FACEBOOK)) {
                // Each social-provider branch registers an OspInstanceCreator made from this key
                // for that exact class, so the key reaches Gson when it builds the object. A
                // mismatched class would leave the adapter unused.
                gsonBuilder.registerTypeAdapter(OspFacebook.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                // Malformed JSON makes Gson throw JsonSyntaxException, which propagates out of
                // this method.
                newMonitor = gson.fromJson(savedMonitor, OspFacebook.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.GOOGLE)) {
                gsonBuilder.registerTypeAdapter(OspGoogle.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspGoogle.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.EVERNOTE)) {
                gsonBuilder.registerTypeAdapter(OspEvernote.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspEvernote.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DROPBOX)) {
                gsonBuilder.registerTypeAdapter(OspDropbox.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspDropbox.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.TWITTER)) {
                gsonBuilder.registerTypeAdapter(OspTwitter.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspTwitter.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.YAHOO)) {
                gsonBuilder.registerTypeAdapter(OspYahoo.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspYahoo.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.LINKEDIN)) {
                gsonBuilder.registerTypeAdapter(OspLinkedin.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspLinkedin.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.CARD_GUARD)) {
                // Card, data-breach and device monitors use Gson with no adapter, so their fields
                // come only from the stored JSON and the monitor key is not passed to them here.
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, CardProtectorMonitor.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DATA_BREACHES)) {
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, DataBreachMonitor.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.SLACK)) {
                gsonBuilder.registerTypeAdapter(OspSlack.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspSlack.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.DEVICE_LOCK)) {
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, PasscodeMonitor.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.JAILBREAK_MONITOR)) {
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, JailBreakMonitor.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.WIFI)) {
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, WifiMonitor.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.MICROSOFT)) {
                gsonBuilder.registerTypeAdapter(OspMicrosoft.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspMicrosoft.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.PHA)) {
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, PHAMonitor.class);
            } else if (TextUtils.equals(monitorKey.getMonitorName(), Providers.INSTAGRAM)) {
                gsonBuilder.registerTypeAdapter(OspInstagram.class, new OspInstanceCreator(monitorKey));
                gson = gsonBuilder.create();
                newMonitor = gson.fromJson(savedMonitor, OspInstagram.class);
            }

        }

        // The returned monitor reflects only what was saved, and no start or listener registration
        // is done here.
        return newMonitor;
    }

}
