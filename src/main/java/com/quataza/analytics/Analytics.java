/*
 * Routes app events to several analytics back ends: cached Google Analytics trackers, an
 * EventLogger sink that takes enum events and key/value Pairs, and the Facebook and AppsFlyer
 * SDKs. A single instance, reached through getInstance, receives UI, subscription and purchase
 * callbacks, and each handler turns one callback into one or more of these calls. State is shared
 * through static fields (the tracker cache and the user-ID flag) and through AppPrefs, where
 * saveCampaignData stores campaign and UTM values that sendCampaignData and sendUtmParams read
 * later. sendHeartbeat runs at most daily: it gathers monitor state, queues several sink calls and
 * ends in logHeartbeat, which flushes the sink.
 */
package com.quataza.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quataza.App;
import com.quataza.AppConfig;
import com.quataza.AppPrefs;
import com.quataza.network.request.CampaignDataRequest;
import com.quataza.setup.MonitorMigration;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.authorization.SubscriptionListener;
import com.quataza.websecurity.logdogcommon.billing.PurchaseListener;
import com.quataza.websecurity.logdogcommon.logging.EventLogger;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.AppUtils;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAccountSummaryData;
import com.quataza.websecurity.logdogui.UiListener;
import com.quataza.websecurity.logdogui.notifications.OspReminderScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each overridden callback builds Pairs for the shared sink, and many of them first send a Google
 * Analytics event through logEvent, so one user action can be recorded in both places under
 * different names.
 */
public class Analytics extends UiListener implements SubscriptionListener, PurchaseListener {
    /**
     * Read once when the class is initialised and used only when an APP_TRACKER tracker is
     * created.
     */
    private static final String appTrackerId = AppConfig.getInstance().getAnalyticsTrackingId();

    public static int instanceCount = 0;

    /**
     * One Tracker per TrackerType, created lazily by getTracker and kept for the life of the
     * process. Being static, it is shared by every Analytics object.
     */
    private static HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
    /**
     * A single flag for all tracker types. Once a non-empty user ID has been set on a tracker,
     * getTracker skips the UserSession lookup for every type.
     */
    private static boolean userIdSent = false;

    private static Analytics instance = null;

    /**
     * Lazy singleton: the first call creates the object and every later call returns that same
     * object.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Private, so instances can only be obtained through getInstance.
     */
    private Analytics() {

    }

    /**
     * Receives every call that is not for Google Analytics, Facebook or AppsFlyer. logHeartbeat
     * flushes it after queuing its own pairs.
     */
    private EventLogger sink = new EventLogger();

    /**
     * Converts epoch milliseconds to a UTC string with no zone suffix, for example 0 gives
     * "1970-01-01T00:00:00" and 86400000 gives "1970-01-02T00:00:00". A new formatter is built on
     * every call, so no formatter state is shared between callers, and Locale.US keeps the digits
     * ASCII.
     */
    public String formatTimestamp(long time) {
        String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // If getTimeZone does not recognise an ID it returns GMT, so the offset is zero in either
        // case.
        dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));

        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * Keys of the trackers map. APP_TRACKER is configured from the tracking ID, and the other two
     * both use the global_tracker XML configuration.
     */
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        OTHER_TRACKER
    }

    /**
     * These names become the first part of the Google Analytics action, "NAME:label". This is a
     * separate enum from AnalyticsEvents.AnalyticsEvent, which is the type the sink calls take.
     */
    public enum AnalyticsEvent
    {
        SYS_REGISTER,                       // level: System
        SYS_LOGIN_OSP,                      // level: System
        SYS_LOGIN_OSP_FAILED,               // level: System
        SYS_OSP_SESSION_EXPIRED,            // level: System
        SYS_ALERT,                          // level: System
        SYS_DAA_ACQUIRE_DATA_FAILED,        // level: System
        SYS_2FA_OSP_LOGIN,                  // level: System
        SYS_FIRST_OSP_ADDED,                // level: System
        SYS_HEARTBEAT,                      // level: System
        SYS_OSP_ADDED,                      // level: System

        USER_LOGIN_OK_OSP,                  // level: User
        USER_LOGIN_CANCEL_OSP,              // level: User
        USER_DELETE_OSP,                    // level: User
        USER_REENTER_PASS_OSP,              // level: User
        USER_PROTECT_ALERT,                 // level: User
        USER_IGNORE_ALERT,                  // level: User
        USER_DISMISS_ALERT,                 // level: User
        USER_CLOSE_ALERT,                   // level: User
        USER_ALERT_SCREEN1_CONTINUE,        // level: User
        USER_INFO_NOTIFICATION_OPEN,        // level: User
        USER_SETTINGS_OPEN,                 // level: User
        USER_INFO_TAPPED_OSP,               // level: User
        USER_INFO_TAPPED_FEEDBACK,          // level: User
        USER_INFO_TAPPED_PROTECT,           // level: User
        USER_INFO_TAPPED_OK,                // level: User
        USER_RATE_APP,                      // level: User
        USER_SHARE_APP,                     // level: User
        /**
         * Unlike its neighbours this entry has no level marker. logFirstLaunch sends it under the
         * category "USER_EVENT".
         */
        FIRST_LAUNCH,
        USER_SUMMARY_OPEN,                  // level: User
        USER_SUMMARY_MORE_DETAILS,           // level: User
        USER_TAPPED_COMING_SOON_ICON,        // level: User
    }

    /**
     * Synchronized so that two threads cannot both create a tracker for the same type or race on
     * userIdSent. The first request for a type builds and caches the tracker. Every call, until
     * the flag is set, then tries to attach the session user ID to the tracker being returned.
     */
    public synchronized Tracker getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(App.getAppContext());

            Tracker tracker;

            if (trackerType == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker(appTrackerId);
            } else if (trackerType == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                // OTHER_TRACKER gets the same XML configuration as GLOBAL_TRACKER, so the two
                // cache entries are separate Tracker objects with identical settings.
                tracker = analytics.newTracker(R.xml.global_tracker);
            }

            tracker.enableExceptionReporting(true);
            // "&uid" is the Measurement Protocol user-ID field. It starts at "-1" so that hits
            // carry a value before a user ID is known.
            tracker.set("&uid", "-1");
            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerType, tracker);
        }

        Tracker tracker = trackers.get(trackerType);

        // Before login the ID is empty: the flag stays false and the lookup is retried on the next
        // call. The first call that finds an ID writes it to the tracker it is about to return,
        // then stops further lookups.
        if (!userIdSent) {
            String userId = UserSession.getInstance().getUserId();

            if (!TextUtils.isEmpty(userId)) {
                tracker.set("&uid", userId);
                userIdSent = true;
            }
        }

        return tracker;
    }

    @Override
    public void onActivityCreated(Context activity) {
        // The screen name is the simple name of the Context's runtime class, which is then sent as
        // a screen-view hit.
        Tracker tracker = getTracker(Analytics.TrackerType.APP_TRACKER);
        tracker.setScreenName(activity.getClass().getSimpleName());

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void trackScreen(String parent, String child) {
        // With child "B", parent "A" gives the screen name "A:B". An empty or null child gives
        // just "A".
        Tracker tracker = getTracker(Analytics.TrackerType.APP_TRACKER);

        if (!TextUtils.isEmpty(child)) {
            tracker.setScreenName(parent + ":" + child);
        } else {
            tracker.setScreenName(parent);
        }

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Fixes the category to "USER_EVENTS". logSystemEvent below does the same with
     * "SYSTEM_EVENTS".
     */
    public void logUserEvent(AnalyticsEvent eventId, String label)
    {
        logEvent(eventId, label, "USER_EVENTS");
    }

    public void logSystemEvent(AnalyticsEvent eventId, String label)
    {
        logEvent(eventId, label, "SYSTEM_EVENTS");
    }

    /**
     * The action is built by string concatenation, so an empty label gives "SYS_HEARTBEAT:" and a
     * null label gives "SYS_HEARTBEAT:null". Events always go to the APP_TRACKER tracker.
     */
    public void logEvent(AnalyticsEvent eventId, String label, String category)
    {
        Tracker tracker = getTracker(Analytics.TrackerType.APP_TRACKER);

        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(eventId.name() + ":" + label).build());

    }

    /**
     * The monitor ID is sent under "AccountAdd". Any exception from the SDK is swallowed, so the
     * caller never sees a failure.
     */
    public void logFacebookRegistration(Context context, String monitorId) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            Bundle params = new Bundle();
            params.putString("AccountAdd", monitorId);
            logger.logEvent("fb_mobile_complete_registration", params);
        } catch (Exception ignore) {}
    }

    public void logFacebookActivation(Context context) {
        try {
            AppEventsLogger.newLogger(context).logEvent("fb_mobile_activate_app");
        } catch (Exception ignore) { }
    }

    /**
     * Unlike the Facebook calls, this one is not wrapped in a try, so an exception from the SDK
     * reaches the caller.
     */
    public void trackAppsFlyerRegistration(Context context, String monitorId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_param_1", monitorId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValue);
    }


    /**
     * The AppsFlyer customer ID is the sink's session ID, not the UserSession user ID.
     */
    public void setAppsFlyerUserId() {
        final String sessionId = sink.getSessionId();
        AppsFlyerLib.getInstance().setCustomerUserId(sessionId);
    }

    public void logInfo(String eventLabel) {
        sink.logInfo(eventLabel);
    }

    public String getUserTag() {
        return sink.getUserTag();
    }

    public void setUserId(String userId) {
        sink.setUserId(userId);
    }

    /**
     * The same "deep_link_path" pair is recorded twice, once through logTiming and once through
     * logWarning.
     */
    public void setDeepLinkPath(String deeplinkPath) {
        sink.logTiming(new Pair("deep_link_path" , deeplinkPath));
        sink.logWarning(new Pair("deep_link_path" , deeplinkPath));
    }

    /**
     * Order matters. The Google Analytics event goes first, then the same pair array is sent as
     * the HEARTBEAT enum event and as timing values, then the UTM pairs are added. flush comes
     * last so it follows every sink call made here and the ones sendHeartbeat queued before it.
     */
    public void logHeartbeat(JSONArray notActiveOsps, int timeSinceLastHeartbeat, int numOfOsps, JSONArray activeOsps, Map<String, ArrayList<String>> activeUsernames, Pair<String, String> emailAndOsp, int numOfActiveAlerts, int numOfNotifications, int numOfTotalAlerts) {
        logSystemEvent(AnalyticsEvent.SYS_HEARTBEAT, "");

        ArrayList<Pair> pairs = new ArrayList<Pair>();

        pairs.add(new Pair("num_of_osps", numOfOsps));
        pairs.add(new Pair("active_osps", activeOsps));
        pairs.add(new Pair("num_of_active_alerts", numOfActiveAlerts));
        pairs.add(new Pair("num_of_notifications", numOfNotifications));
        pairs.add(new Pair("num_of_total_alerts", numOfTotalAlerts));
        // Map.toString gives text such as "{A=[x, y], B=[z]}", so the usernames travel as a single
        // string rather than as a structure.
        pairs.add(new Pair("active_osp_usernames", activeUsernames.toString()));

        // With an email, the address is stored under both "email" and "$email" and the opt-in flag
        // is true. Without one, only the opt-in flag is sent, as false.
        if (emailAndOsp != null) {
            pairs.add(new Pair("email_source_osp", emailAndOsp.first));
            pairs.add(new Pair("email", emailAndOsp.second));
            pairs.add(new Pair("$email", emailAndOsp.second));
            pairs.add(new Pair("user_feedback_opt_in", true));
        } else {
            pairs.add(new Pair("user_feedback_opt_in", false));
        }

        pairs.add(new Pair("user_id", UserSession.getInstance().getUserId()));
        pairs.add(new Pair("time_last_heartbeat", EventLogger.getTimestamp()));

        // sendHeartbeat passes the number of available monitors with no instances in the
        // timeSinceLastHeartbeat parameter, so this key carries that count.
        pairs.add(new Pair("num_of_osps_not_protected", timeSinceLastHeartbeat));
        pairs.add(new Pair("not_active_osps", notActiveOsps));

        // toArray is called once per sink call, so each call receives its own array built from the
        // same pairs.
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.HEARTBEAT, pairs.toArray(new Pair[pairs.size()]));
        sink.logTiming(pairs.toArray(new Pair[pairs.size()]));
        sendUtmParams();
        sink.flush();

    }

    /**
     * Hidden sets "icon_status_opt_out" to true and shown sets it to false, so the latest call
     * determines the stored value.
     */
    @Override
    public void onStatusBarNotificationHidden() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.ICON_SECURE_STATUS, new Pair("action", "opt_out"));
        sink.logTiming(new Pair("icon_status_opt_out", true));
    }

    @Override
    public void onStatusBarNotificationShown() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.ICON_SECURE_STATUS, new Pair("action", "opt_in"));
        sink.logTiming(new Pair("icon_status_opt_out", false));
    }

    @Override
    public void onScreenSelection(String screenName, String button, ArrayList<String> monitorNames) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SCREEN_NAME_EVENT,  new Pair("action", button), new Pair("name", screenName), new Pair("monitor_names_array", monitorNames));

    }

    @Override
    public void onTripleReceived(String screenName, String button, String monitorName) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SCREEN_NAME_EVENT,  new Pair("action", button), new Pair("name", screenName), new Pair("monitor_name", monitorName));
    }

    @Override
    public void trackEvent(String ospMonitor, String action, boolean certified, String priorityLevel, String screenName, String remindAction, boolean remindLater) {
        // The mapping from parameters to keys is not one-to-one by name: remindAction goes to
        // "action", action to "type", remindLater to "is_blur" and ospMonitor to "osp_name".
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.ALERTS,  new Pair("action", remindAction), new Pair("severity", priorityLevel), new Pair("type", action), new Pair("screen_name", screenName), new Pair("is_blur", remindLater), new Pair("osp_name", ospMonitor));
    }

    public void logAlertsClose() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.ALERTS,  new Pair("action", "close_home_button"));
    }

    @Override
    public void onWeeklyFeedbackClicked(boolean withAlerts) {
        // true gives the label "NoAlerts" and the status "OK", while false gives "Alerts" and
        // "Events". onWeeklyReportDismissed and onWeeklyReportShown use the same mapping.
        logEvent(Analytics.AnalyticsEvent.USER_INFO_NOTIFICATION_OPEN, withAlerts ? "NoAlerts" : "Alerts", "WEEKLY_SUMMARY");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Weekly summary status"), new Pair("action", "Feedback"),  new Pair("status", withAlerts ? "OK" : "Events"));

    }

    @Override
    public void onNoOspFeedbackClicked() {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_FEEDBACK, "", "NO_ACTIVE_OSP_NOTIFICATION");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "No active osp"), new Pair("action", "Feedback"));
    }

    @Override
    public void onMissingOspsFeedbackClicked() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Missing osp"), new Pair("action", "Feedback"));
    }

    @Override
    public void onNewOspFeedbackClicked() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "New osp installed"), new Pair("action", "Feedback"));
    }

    @Override
    public void onWeeklyReportDismissed(boolean withAlerts) {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_OK, withAlerts ? "NoAlerts" : "Alerts", "WEEKLY_SUMMARY");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Weekly summary status"), new Pair("action", "Close"),  new Pair("status", withAlerts ? "OK" : "Events"));
    }

    @Override
    public void onNoOspDismissed(String ospName) {
        // Uses logUserEvent, so the Google Analytics category is "USER_EVENTS" rather than a
        // notification-specific category like the one the Shown handlers use.
        logUserEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_OK, ospName);
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "No active osp"), new Pair("osp_name", ospName),  new Pair("action", "Close"));
    }

    @Override
    public void onMissingOspsDismissed(String ospName) {
        logUserEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_OK, ospName);
        // ospName reaches only the Google Analytics label, because this sink event carries no
        // "osp_name" pair.
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Missing osp"), new Pair("action", "Close"));

    }

    @Override
    public void onNewOspDismissed(String ospName) {
        logUserEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_OK, ospName);
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "New osp installed"), new Pair("osp_name", ospName), new Pair("action", "Not now"));
    }

    @Override
    public void onMissingOspsShown(int size, JSONArray ospList) {
        // size only shapes the label, so 3 gives "3 message". The sink count comes from
        // ospList.length(), and a null ospList throws a NullPointerException there.
        logEvent(Analytics.AnalyticsEvent.USER_INFO_NOTIFICATION_OPEN, size + " message", "MISSING_OSP_NOTIFICATION");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Missing osp"), new Pair("action", "Open"), new Pair("name_of_missing_osps", ospList), new Pair("num_of_missing_osps", ospList.length()));
    }

    @Override
    public void onMissingOspClicked(String osp) {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_PROTECT, osp, "MISSING_OSP_NOTIFICATION");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Missing osp"), new Pair("action", "Protect"), new Pair("osp_name", osp));
    }

    @Override
    public void onNewOspShown(String ospName) {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_NOTIFICATION_OPEN, ospName, "NEW_OSP_INSTALLED_NOTIFICATION");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "New osp installed"), new Pair("action", "Open"), new Pair("osp_name", ospName));
    }

    /**
     * Shared by the Protect-button and icon click handlers, which differ only in the "via" value
     * passed here.
     */
    private void logNewOspProtect(String ospName, String via) {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_PROTECT, ospName, "NEW_OSP_INSTALLED_NOTIFICATION");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "New osp installed"), new Pair("action", "Protect"), new Pair("osp_name", ospName), new Pair("via", via));
    }

    @Override
    public void onNewOspProtectClicked(String ospName) {
        logNewOspProtect(ospName, "Protect button");
    }

    @Override
    public void onNewOspLogoClicked(String ospName) {
        logNewOspProtect(ospName, "OSP icon");
    }

    @Override
    public void onWeeklyReportShown(boolean withAlerts) {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_NOTIFICATION_OPEN, withAlerts ? "NoAlerts" : "Alerts", "WEEKLY_SUMMARY");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Weekly summary status"), new Pair("action", "Open"),  new Pair("status", withAlerts ? "OK" : "Events"));
    }

    @Override
    public void onWeeklyAlertMonitorClicked(String ospName, boolean certified) {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_OSP, ospName, "WEEKLY_SUMMARY");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "Weekly summary status"), new Pair("action", "View details"), new Pair("osp_name", ospName),  new Pair("status", certified ? "OK" : "Events"));
    }

    @Override
    public void onNoOspShown(int size) {
        // Here size appears both in the label and as "num_of_notifications".
        logEvent(Analytics.AnalyticsEvent.USER_INFO_NOTIFICATION_OPEN, size + " message", "NO_ACTIVE_OSP_NOTIFICATION");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "No active osp"), new Pair("action", "Open"), new Pair("num_of_notifications", size));

    }

    @Override
    public void onNoOspClicked(String ospName) {
        logEvent(Analytics.AnalyticsEvent.USER_INFO_TAPPED_OSP, ospName, "NO_ACTIVE_OSP_NOTIFICATION");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.NOTIFICATION,  new Pair("type", "No active osp"), new Pair("action", "Protect"), new Pair("osp_name", ospName));
    }

    @Override
    public void onItemsLoaded(ArrayList<String> names) {

        // ArrayList.toString gives "[a, b]", and stripping the brackets leaves "a, b". An empty
        // list gives "". Brackets inside names are removed too, because replaceAll removes every
        // match. The count is sent as a separate pair.
        String installedPasswordAppNames = names.toString();

        installedPasswordAppNames = installedPasswordAppNames.replaceAll("\\[", "");
        installedPasswordAppNames = installedPasswordAppNames.replaceAll("\\]", "");

        sink.logTiming(new Pair("apps_installed_but_not_protected", installedPasswordAppNames));
        sink.logTiming(new Pair("num_apps_installed_but_not_protected", names.size()));
    }

    /**
     * Compares every installed package name with a fixed map from package name to display name.
     * The matches are sent as one comma-separated string plus a count, in the order
     * getInstalledPackages returns them.
     */
    public void sendPasswordAppsInstalled(Context context) {

        Map<String, String> passwordApps = new HashMap<>();
        passwordApps.put("com.lastpass.lpandroid","LastPass");
        passwordApps.put("com.callpod.android_apps.keeper","Keeper");
        passwordApps.put("com.dashlane","Dashlane");
        passwordApps.put("com.agilebits.onepassword","1Password");
        passwordApps.put("com.truekey.android","TrueKey");
        passwordApps.put("com.stickypassword.android","StickyPasswordManager");
        passwordApps.put("com.iliumsoft.android.ewallet.rw","eWallet");
        passwordApps.put("org.awallet.free","aWalletPasswordManager");
        passwordApps.put("io.enpass.app","EnPass");
        passwordApps.put("com.mseven.msecure","mSecure");
        passwordApps.put("com.android.keepass","KeePassDroid");

        ArrayList<String> installedPasswordApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for basic package information only, which is enough because only packageName
        // is read.
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            if(passwordApps.containsKey(packageInfo.packageName)){
                installedPasswordApps.add(passwordApps.get(packageInfo.packageName));
            }
        }

        String installedPasswordAppNames = installedPasswordApps.toString();

        installedPasswordAppNames = installedPasswordAppNames.replaceAll("\\[", "");
        installedPasswordAppNames = installedPasswordAppNames.replaceAll("\\]", "");

        sink.logTiming(new Pair("list_of_password_apps", installedPasswordAppNames));
        sink.logTiming(new Pair("count_of_password_apps", installedPasswordApps.size()));
    }

    /**
     * Uses the same bracket-stripping as onItemsLoaded. Only the joined names are sent, without a
     * count.
     */
    public void sendAppsNotSupported(ArrayList<String> installedPackages) {
        String installedAppNames = installedPackages.toString();

        installedAppNames = installedAppNames.replaceAll("\\[", "");
        installedAppNames = installedAppNames.replaceAll("\\]", "");

        sink.logTiming(new Pair("apps_installed_but_not_supported", installedAppNames));
    }

    public void logFirstRegistration(String userId) {
        // setUserId runs after the Google Analytics event and before the sink events.
        logEvent(AnalyticsEvent.SYS_REGISTER, "", "SYSTEM_EVENTS");
        setUserId(userId);
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SYS_REGISTER,  new Pair("type", "First Registration"));
        // getTimestamp is called separately for the timing and warning values, so the two may
        // differ by the time between the calls.
        sink.logTiming(new Pair("time_first_register", EventLogger.getTimestamp()));
        sink.logWarning(new Pair("time_first_register", EventLogger.getTimestamp()));
        // The event is sent with null values, and the context comes from the shared config rather
        // than from a parameter.
        AppsFlyerLib.getInstance().trackEvent(QuataZaCommon.getInstance().getConfig().getContext(), "ld_system_register_event", null);
    }

    @Override
    public void onLoginWebViewOpened(String osp) {

        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.LOGIN_WEB_VIEW,  new Pair("osp_name", osp), new Pair("action", "Open"));
        // A constant 1 is sent with every open. logRateScreenShare does the same for
        // "count_num_of_share".
        sink.logEvent(new Pair("count_open_web_view", 1));
    }

    @Override
    public void onLoginClosed(String osp) {
        logUserEvent(AnalyticsEvent.USER_LOGIN_CANCEL_OSP, osp);
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.LOGIN_WEB_VIEW,  new Pair("osp_name", osp), new Pair("action", "Close"));
        // The key includes the OSP name exactly as given, and logOspAdded and logFirstOspAdded
        // pass this same key to logDebug.
        sink.logTiming(new Pair("login_webview_close_" + osp, "true"));
    }

    /**
     * Sends the Google Analytics system event, then the sink event, then stores the time and name
     * of the last OSP. Finally it passes both per-OSP keys to logDebug.
     */
    public void logOspAdded(String osp) {
        logEvent(AnalyticsEvent.SYS_OSP_ADDED, osp, "SYSTEM_EVENTS");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.LOGIN_WEB_VIEW,  new Pair("osp_name", osp), new Pair("action", "Osp added"));
        sink.logTiming(new Pair("time_last_osp", EventLogger.getTimestamp()), new Pair("last_osp_name", osp));
        // The monitor-removed key uses the lowercase name, but the webview key uses the name as
        // given, to match onLoginClosed.
        sink.logDebug("removed_monitor_protection_" + osp.toLowerCase());
        sink.logDebug("login_webview_close_" + osp);
    }

    /**
     * Follows the logOspAdded sequence but uses "first_" keys, and also sends an AppsFlyer event
     * carrying the monitor name.
     */
    public void logFirstOspAdded(String osp) {
        logEvent(AnalyticsEvent.SYS_FIRST_OSP_ADDED, osp, "SYSTEM_EVENTS");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.LOGIN_WEB_VIEW,  new Pair("osp_name", osp), new Pair("action", "First osp added"));
        sink.logTiming(new Pair("time_first_osp", EventLogger.getTimestamp()), new Pair("first_osp_name", osp));
        // A null osp throws a NullPointerException at toLowerCase, after the earlier events have
        // already been sent.
        sink.logDebug("removed_monitor_protection_" + osp.toLowerCase());
        sink.logDebug("login_webview_close_" + osp);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("ld_monitor_name", osp);
        AppsFlyerLib.getInstance().trackEvent(QuataZaCommon.getInstance().getConfig().getContext(), "ld_first_monitor_added", eventValue);
    }

    @Override
    public void onAccountSettingsShown(String osp) {
        logEvent(AnalyticsEvent.USER_SETTINGS_OPEN, osp, "SETTINGS_SCREEN");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SETTINGS,  new Pair("action", "Open"), new Pair("osp_name", osp));
    }

    @Override
    public void onReenterPasswordClicked(String osp) {
        logEvent(AnalyticsEvent.USER_REENTER_PASS_OSP, osp, "SETTINGS_SCREEN");
        // The key is spelled "osp_Name" here, which is a different key from the "osp_name" used by
        // the other handlers.
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SETTINGS,  new Pair("action", "Reenter password"), new Pair("osp_Name", osp));
    }

    public void logRateAppSideMenu() {
        logEvent(AnalyticsEvent.USER_RATE_APP, "", "SIDE_MENU_SCREEN");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SIDE_MENU,  new Pair("action", "Rate app"));
    }

    public void logFeedbackSideMenu() {
        logEvent(AnalyticsEvent.USER_INFO_TAPPED_FEEDBACK, "", "SIDE_MENU_SCREEN");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SIDE_MENU,  new Pair("action", "Feedback email"));
    }

    public void logFirstLaunch() {
        // The category "USER_EVENT" is not the "USER_EVENTS" that logUserEvent uses, so these
        // events are grouped separately.
        logEvent(AnalyticsEvent.FIRST_LAUNCH, "", "USER_EVENT");
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.FIRST_LAUNCH, new Pair("package_name", "com.quataza.websecurity"));
        // The AppsFlyer launch is reported with the secret key from AppConfig.
        AppsFlyerLib.getInstance().trackAppLaunch(QuataZaCommon.getInstance().getConfig().getContext(), AppConfig.getInstance().getSecretKey());

    }

    @Override
    public void onListSelected(ArrayList<String> osps, int popUpNumber, String userResponse) {
        // The list is wrapped in a JSONArray so that it is sent as an array value.
        JSONArray array = new JSONArray(osps);
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.TRAINING_PERIOD_POPUP,  new Pair("action", userResponse), new Pair("popup_number", popUpNumber), new Pair("osp", array));
    }

    public void setAdvertisingId(String advertisingId) {
        sink.logTiming(new Pair("advertising_id", advertisingId));

    }

    public void logRateScreen(String button, String dialogAfter, String titleType) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("dialog_after", dialogAfter), new Pair("title_type", titleType), new Pair("action", button));
    }

    public void logRateScreenShare(String button, String dialogAfter, String via, String titleType) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("dialog_after", dialogAfter),  new Pair("via", via), new Pair("title_type", titleType), new Pair("action", button));
        sink.logEvent(new Pair("count_num_of_share", 1));
    }

    @Override
    public void onSettingsOpened() {
        // Records the opening of settings as a screen-view enum event with a fixed screen name.
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SCREEN_VIEW, new Pair("screen_name", "side_menu_settings_screen"));
    }

    @Override
    public void onSessionExpired(String osp) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SESSION_EXPIRED,  new Pair("osp_name", osp));
    }

    @Override
    public void setSessionExpired(boolean addTime) {

        // true stores the current timestamp. false stores an empty string, which overwrites any
        // earlier time.
        if (addTime) {
            sink.logTiming(new Pair("session_expired_time", EventLogger.getTimestamp()));
        } else {
            sink.logTiming(new Pair("session_expired_time", ""));
        }
    }

    public void logRegistrationIdUpdate(boolean failed) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.UPDATE_REGISTRATION_ID,  new Pair("faild", failed));
    }

    @Override
    public void onSendFeedback() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("action", "feedback"));
        sink.logTiming(new Pair("sent_feedback_from_rate_popup", true));
        sink.logTiming(new Pair("rate_feedback_screen_button_feedback", EventLogger.getTimestamp()));
    }

    @Override
    public void onRatingSelected(int count) {
        sink.logTiming(new Pair("number_of_stars", count));

    }

    @Override
    public void onRateContinue() {
        // Besides logging, this writes a persistent preference recording that the user chose to
        // rate.
        AppPrefs.getInstance().setPrefBoolean("is_user_ranked_quataza", true);
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("action", "Continue"));
        sink.logTiming(new Pair("open_google_play_from_rate_popup", true));
        sink.logTiming(new Pair("rate_feedback_screen_button_open_google_play", EventLogger.getTimestamp()));
    }

    @Override
    public void onRateDialogClosed() {
        // onRateDialogClosed, onMaybeLater and onFeedbackFocused all write the same
        // "rate_feedback_screen_button_close" timing key, so only their enum actions tell them
        // apart.
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("action", "close"));
        sink.logTiming(new Pair("rate_feedback_screen_button_close", EventLogger.getTimestamp()));
    }

    @Override
    public void onMaybeLater() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("action", "canceled"));
        sink.logTiming(new Pair("rate_feedback_screen_button_close", EventLogger.getTimestamp()));

    }

    @Override
    public void onFeedbackFocused() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("action", "entered text"));
        sink.logTiming(new Pair("rate_feedback_screen_button_close", EventLogger.getTimestamp()));
    }

    @Override
    public void onRateDialogShown() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.RATE_SCREEN,  new Pair("action", "show"));
    }

    @Override
    public void onFeedbackClosed() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.FEEDBACK_SCREEN,  new Pair("action", "back press"));
    }

    @Override
    public void onFeedbackSent(String subject) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.FEEDBACK_SCREEN,  new Pair("action", "submit"), new Pair("subject", subject));

    }

    public void logSessionExpiredOsps(JSONArray array) {
        // The JSONArray is passed as the value without being converted to a string.
        sink.logTiming(new Pair("session_expired_osps", array));
    }

    @Override
    public void onWarning(String action) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.CARDPROTECTOR_ENTER_DETAILS_SCREEN,  new Pair("action", action));
    }

    /**
     * Sends one timing value per available monitor, keyed by name: a monitor named X with 2
     * instances gives "num_of_monitor_X" = 2. The total is read from
     * MonitorStateManager.getInstance() rather than from App.getMonitorStateManager().
     */
    public void sendMonitorCounts() {

        for (String monitorName : App.getMonitorStateManager().getAvailableMonitors(true)) {
            int count = App.getMonitorStateManager().countMonitorInstances(monitorName);
            sink.logTiming(new Pair("num_of_monitor_" + monitorName, count));
        }

        sink.logTiming(  new Pair("num_of_osps", MonitorStateManager.getInstance().countMonitors(true)));
    }

    @Override
    public void onSourceChanged(String initialSource, String monitorName) {
        // The eligibility handlers prefix each key with the monitor name, so every monitor keeps
        // its own set of values.
        sink.logTiming(new Pair(monitorName + "_eligibility_source", initialSource));
    }

    @Override
    public void onFreeSourceChanged(String source, String monitorName) {
        sink.logTiming(new Pair(monitorName + "_free_eligibility_source", source));
    }

    @Override
    public void onStateChanged(String state, String monitorName) {
        sink.logTiming(new Pair(monitorName + "_eligibility_source_state", state));

    }

    @Override
    public void onProgramChanged(String program, String monitorName) {
        sink.logTiming(new Pair(monitorName + "_eligibility_source_type", program));
        // This handler does more than log: every program change also restarts monitoring through
        // MonitorMigration.
        MonitorMigration.restartMonitorAfterAuthChange();
    }

    @Override
    public void onStartDateChanged(long StartDate, String monitorName) {
        // The value is stored as a UTC string from formatTimestamp rather than as raw
        // milliseconds.
        String startDate = formatTimestamp(StartDate);
        sink.logTiming(new Pair(monitorName + "_eligibility_start_time", startDate));
    }

    @Override
    public void onLastUpdateChanged(long endDate, String monitorName) {
        String lastUpdateDate = formatTimestamp(endDate);
        sink.logTiming(new Pair(monitorName + "_eligibility_end_time", lastUpdateDate));
    }

    @Override
    public void onPurchaseUpdated(String source, String productSku) {
        // Each SKU gets its own key, and the source is stored as the value.
        sink.logTiming(new Pair(productSku + "_subscription_name", source));
    }

    /**
     * Returns a new listener on every call. Only loaded install-conversion data is kept, through
     * saveCampaignData. The failure and app-open callbacks only write a fixed error-level line,
     * and attribution failures are ignored.
     */
    public AppsFlyerConversionListener getConversionListener() {
        return new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                saveCampaignData(map);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogbackLogger.getRootLogger().error("AppsFlyer install conversion failure");
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                LogbackLogger.getRootLogger().error("AppsFlyer onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                // Do nothing
            }

        };
    }

    /**
     * Reads the stored campaign JSON and posts it through CampaignDataRequest on a new thread, so
     * request.call() never runs on the caller's thread.
     */
    public void sendCampaignData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String campaignDataJson = AppPrefs.getInstance().getPrefString("apps_flyer_campaign_data");
                LogbackLogger.getRootLogger().info("Sending apps flyer campaign data : " + campaignDataJson);

                Gson gson = new Gson();
                // If nothing was stored, the preference may be null. Gson's fromJson returns null
                // for null input, and that null is then passed to the request.
                JSONObject json = gson.fromJson(campaignDataJson, JSONObject.class);
                CampaignDataRequest request = new CampaignDataRequest(App.getAppContext(), json);
                request.call();
            }
        });

        // The try only covers starting the thread. Exceptions thrown inside run() are not caught
        // here.
        try {
            thread.start();
        } catch (Exception ex) {
            LogbackLogger.getRootLogger().error("Sending campaign data failed : " + ex.getMessage());
        }
    }

    /**
     * Stores the raw conversion map as JSON in preferences. UTM values are copied only when
     * "is_fb" is exactly "true", and "af_status" is logged as a timing value. When a user ID
     * exists, the stored data is sent at once. Otherwise it stays in preferences for a later
     * sendCampaignData call.
     */
    private void saveCampaignData(Map<String, String> campaignData) {
        JSONObject campaignJson = new JSONObject(campaignData);

        Gson gson = new Gson();
        String campaignDataString = gson.toJson(campaignJson);
        AppPrefs.getInstance().setPrefString("apps_flyer_campaign_data", campaignDataString);

        String isFb = campaignData.get("is_fb");
        String source = campaignData.get("media_source");
        String campaignName = campaignData.get("campaign");
        String adSets = campaignData.get("adset");
        String appsFlyerStatus = campaignData.get("af_status");


        // TextUtils.equals is null-safe, so a missing "is_fb" key simply skips this block. Note
        // that UTM_MEDIUM is never written here.
        if (TextUtils.equals(isFb, "true")) {
            AppPrefs.getInstance().setPrefString("UTM_SOURCE", source);
            AppPrefs.getInstance().setPrefString("UTM_CAMPAIGN", campaignName);
            AppPrefs.getInstance().setPrefString("UTM_TERM", adSets);

        }

        ArrayList<Pair> pairs = new ArrayList<>();

        pairs.add(new Pair("apps_f_status", appsFlyerStatus));


        logTimingPairs(pairs);

        // The check is for null only, so an empty user ID still triggers sending.
        if (UserSession.getInstance().getUserId() != null) {
            Analytics.getInstance().sendCampaignData();
        }
    }

    private void logTimingPairs(ArrayList<Pair> pairs) {
        sink.logTiming(pairs.toArray(new Pair[pairs.size()]));
    }

    /**
     * Adds only the UTM values that are set. If only source and campaign are stored, two pairs are
     * sent. If none are stored, both sink calls receive an empty array.
     */
    public void sendUtmParams() {
        ArrayList<Pair> pairs = new ArrayList<>();

        String source = AppPrefs.getInstance().getPrefString("UTM_SOURCE");
        String campaign = AppPrefs.getInstance().getPrefString("UTM_CAMPAIGN");
        String adSet = AppPrefs.getInstance().getPrefString("UTM_TERM");
        String medium = AppPrefs.getInstance().getPrefString("UTM_MEDIUM");


        if (!TextUtils.isEmpty(source)) {
            pairs.add(new Pair("UTM_SOURCE", source));
        }

        if (!TextUtils.isEmpty(campaign)) {
            pairs.add(new Pair("UTM_CAMPAIGN", campaign));
        }

        if (!TextUtils.isEmpty(adSet)) {
            pairs.add(new Pair("UTM_TERM", adSet));
        }

        if (!TextUtils.isEmpty(medium)) {
            pairs.add(new Pair("UTM_MEDIUM", medium));
        }

        sink.logTiming(pairs.toArray(new Pair[pairs.size()]));
        sink.logWarning(pairs.toArray(new Pair[pairs.size()]));
    }

    /**
     * Background monitors are skipped entirely. Otherwise the foreground count picks the event: 1
     * takes the first-OSP path, 2 sends the extra AppsFlyer event and then logOspAdded, and 3 or
     * more send only logOspAdded. In every case, including a count of 0, the Facebook, AppsFlyer
     * and add-time calls follow.
     */
    public void trackMonitorAdded(String monitorName) {
        if (!App.getMonitorStateManager().getAvailableBackgroundMonitors().contains(monitorName)) {
            int foregroundMonitorCount = App.getMonitorStateManager().countMonitors(false);

            if (foregroundMonitorCount == 1) {
                Analytics.getInstance().logFirstOspAdded(monitorName);
            } else if (foregroundMonitorCount == 2) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("ld_monitor_name", monitorName);
                AppsFlyerLib.getInstance().trackEvent(QuataZaCommon.getInstance().getConfig().getContext(), "ld_second_monitor_added", eventValue);
                Analytics.getInstance().logOspAdded(monitorName);
            } else if (foregroundMonitorCount > 1) {
                Analytics.getInstance().logOspAdded(monitorName);
            }
            logFacebookRegistration(App.getAppContext(), monitorName);
            trackAppsFlyerRegistration(App.getAppContext(), monitorName);
            logMonitorAddTime(monitorName);
        }
    }

    public void logBetaSideMenu() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SIDE_MENU,  new Pair("action", "Beta"));
    }

    public void logPromoCodeScreen(String action) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.PROMO_CODE_SCREEN,  new Pair("action", action));
    }

    public void logPromoCode(String appNames, String promoCode, int durationDays) {
        // The 24L makes the multiplication long before it can overflow int. For example, 30 days
        // gives 2,592,000,000 ms, which is above Integer.MAX_VALUE. The end time is now plus this
        // span, formatted in UTC. A negative number of days produces an end time in the past.
        long millis = durationDays * 24L * 60L * 60L * 1000L;
        long endTimeMillis = millis + System.currentTimeMillis();

        String promoCodeEndTime = formatTimestamp(endTimeMillis);

        sink.logTiming(new Pair(promoCode + "_promo_code_start_time", EventLogger.getTimestamp()));
        sink.logTiming(new Pair(promoCode + "_promo_code_end_time", promoCodeEndTime));
        // The start and end times go through logTiming, while the app names go through logAction.
        // All three keys are prefixed with the promo code.
        sink.logAction(new Pair(promoCode + "_promo_code_names", appNames));
    }

    public void logPremiumUser() {
        sink.logTiming(new Pair("premium_user" , true));
    }

    public void logCardProtector(String setUpOpenedFrom, int purchasedOsps, String authorizationType, boolean authorizationStillValid, String subscriptionType ) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.CARD_PROTECTOR,  new Pair("open_from", setUpOpenedFrom), new Pair("num_of_osps", purchasedOsps), new Pair("authorization_type", authorizationType), new Pair("authorization_still_valid", authorizationStillValid), new Pair("subscription_type", subscriptionType));
        // setUpOpenedFrom is recorded a second time as the "cpod_activated" timing value.
        sink.logTiming(new Pair("cpod_activated", setUpOpenedFrom));
    }

    @Override
    public void onRiskPopupShown(String ospPackage) {
        sink.logTiming( new Pair("confidence_builder", ospPackage));
    }

    @Override
    public void onMonitorSelectionEvent(String response, String osp) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.OSPS_SELECTION_SINGLE,  new Pair("action", response), new Pair("selected_osp", osp));


        // "selected_osps" is written only for a non-empty osp. The skip marker is written only
        // when response equals "cancel" exactly, with case significant.
        if (!TextUtils.isEmpty(osp)) {
            sink.logTiming(new Pair("selected_osps", osp));
        }

        if (TextUtils.equals(response, "cancel")) {
            sink.logTiming(new Pair("osp_selection_skip", "single_osp_selection"));
        }

    }

    public void logOspsSelectionClose() {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.OSPS_SELECTION_SINGLE,  new Pair("action", "close_home_button"));
    }

    public void logThankYouAfterPurchase(String action) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.THANK_YOU_AFTER_PURCHASE,  new Pair("action", action));
    }

    public void logSubscriptionPaymentScreen(String action) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SUBSCRIPTION_PAYMENT_SCREEN_ANDROID,  new Pair("action", action));

        // The AppsFlyer payment-screen event is sent only for the exact action "open". Every other
        // action reaches only the sink.
        if (TextUtils.equals(action, "open")) {
            AppsFlyerLib.getInstance().trackEvent(QuataZaCommon.getInstance().getConfig().getContext(), "ld_open_payment_screen", null);
        }
    }

    /**
     * The same purchase is reported to the sink and, under AppsFlyer's "af_" keys, to AppsFlyer.
     * The price is passed on as a double, without rounding.
     */
    public void logPurchase(String sku, String type, double priceAmount, String priceCurrencyCode) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.SUBSCRIPTION_PAYMENT_SCREEN_ANDROID,  new Pair("action", "paid"), new Pair("product_name", sku), new Pair("product_price", priceAmount), new Pair("product_currency_code", priceCurrencyCode), new Pair("product_type", type));
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", type);
        eventValue.put("af_content_id", sku);
        eventValue.put("af_revenue", priceAmount);
        eventValue.put("af_currency", priceCurrencyCode);
        AppsFlyerLib.getInstance().trackEvent(QuataZaCommon.getInstance().getConfig().getContext(), "af_purchase", eventValue);
    }

    @Override
    public void onLocaleChanged(String monitorName) {
        // The monitorName argument is stored under "app_language".
        sink.logTiming(new Pair("app_language", monitorName));
    }

    public void logDeviceSecure(boolean isDeviceSecure) {
        sink.logTiming(new Pair("is_device_secure", isDeviceSecure));
    }

    @Override
    public void onCodeChanged(int ibeaconCount) {
        // ibeaconCount is logged under "page_number".
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.ON_BOARDING_GET_KILL,  new Pair("page_number", ibeaconCount));
    }

    @Override
    public void onMonitorSelected(String status, String screenName, int monitorNumber, String project, boolean buttonStatus, String numberAlerts) {
        // Reuses the keys from logCardProtector: status goes to "monitor_name", screenName to
        // "source", monitorNumber to "num_of_osps", project to "authorization_type", buttonStatus
        // to "authorization_still_valid" and numberAlerts to "subscription_type".
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.ADD_MONITOR_SCREEN_SOURCE,  new Pair("monitor_name", status), new Pair("source", screenName), new Pair("num_of_osps", monitorNumber), new Pair("authorization_type", project), new Pair("authorization_still_valid", buttonStatus), new Pair("subscription_type", numberAlerts));


    }

    @Override
    public void trackBlockDetectiveEvent(String choice) {
        sink.logEnumEvent(AnalyticsEvents.AnalyticsEvent.DETECTIVE_LOCK,  new Pair("action", choice));
    }

    public void sendUserEmail() {
        Pair<String, String> emailAndOsp = App.getMonitorStateManager().getUserEmailAndOsp();

        // Without an email nothing is sent. With one, the address is stored under both "email" and
        // "$email", as in logHeartbeat.
        if (emailAndOsp != null) {
            ArrayList<Pair> pairs = new ArrayList<Pair>();

            pairs.add(new Pair("email_source_osp", emailAndOsp.first));
            pairs.add(new Pair("email", emailAndOsp.second));
            pairs.add(new Pair("$email", emailAndOsp.second));

            sink.logTiming(pairs.toArray(new Pair[pairs.size()]));
        }
    }

    public void sendHeartbeat(Context context) {
        long currentTime = System.currentTimeMillis();

        // sent at most once a day, and only for a registered user with a session
        long lastHeartbeat = AppPrefs.getInstance().getPrefLong("heartbeat_last_time_in_mills");
        // With the last heartbeat at 1,000,000 ms, the next one is due once currentTime reaches
        // 87,400,000. 24*60*60*1000 is 86,400,000, which fits in an int. A stored 0 means no
        // heartbeat has been recorded yet.
        if (lastHeartbeat == 0 || (lastHeartbeat + 24 * 60 * 60 * 1000) <= currentTime) {

            if (!TextUtils.isEmpty(UserSession.getInstance().getUserId()) && !TextUtils.isEmpty(UserSession.getInstance().getSid())) {
                // Iterating a ConcurrentHashMap does not throw if monitors change meanwhile, but
                // it may or may not include those changes.
                ConcurrentHashMap<MonitorKey, IMonitorState> monitors = App.getMonitorStateManager().getMonitors();

                sendMonitorCounts();

                // Counts every entry in the map, before any filtering.
                int osps = monitors.size();


                Map<String, ArrayList<String>> ospUserNames = new HashMap<>();

                JSONArray activeOsps = new JSONArray();
                JSONArray notActiveOsp = new JSONArray();

                int numOfActiveAlerts = 0;
                int numOfTotalAlerts = 0;
                IAccountSummary accountSummary;
                for (Map.Entry<MonitorKey, IMonitorState> entry : monitors.entrySet()) {
                    IMonitorState monitorState = entry.getValue();

                    accountSummary = monitorState.getAccountSummary();

                    // Monitors without an account summary add nothing to either alert total.
                    if (accountSummary != null) {
                        numOfActiveAlerts = numOfActiveAlerts + accountSummary.getMonitorActiveAlerts();
                        numOfTotalAlerts = numOfTotalAlerts + accountSummary.getAlerts().size();
                    }

                    if (monitorState instanceof IOspMonitorStateManager) {
                        ArrayList<String> users;

                        // Usernames are grouped by monitor state name, so two accounts of the same
                        // monitor end up in one list, for example {A=[x, y]}.
                        if (ospUserNames.get(monitorState.getMonitorStateName()) == null) {
                            users = new ArrayList<>();
                        } else {
                            users = ospUserNames.get(monitorState.getMonitorStateName());
                        }

                        users.add(((IOspMonitorStateManager) monitorState).getUserName());
                        ospUserNames.put(monitorState.getMonitorStateName(), users);
                    }

                    // The active list collects names for which isTwoFaDetected is true. Two such
                    // instances of the same monitor add the name twice.
                    if (MonitoringManager.getInstance().isTwoFaDetected(entry.getKey())) {
                        activeOsps.put(monitorState.getMonitorStateName());
                    }

                }

                // Any available monitor with zero instances counts as not active, and how many of
                // these there are becomes notActiveOspsSize.
                for (String monitorName : App.getMonitorStateManager().getAvailableMonitors(true)) {
                    int count = App.getMonitorStateManager().countMonitorInstances(monitorName);

                    if (count == 0) {
                        notActiveOsp.put(monitorName);
                    }
                }

                int notActiveOspsSize = notActiveOsp.length();

                int numOfNotification = OspReminderScheduler.getNotificationsCount();

                Pair<String, String> emailAndOsp = App.getMonitorStateManager().getUserEmailAndOsp();

                // These three calls queue their sink values before logHeartbeat, so the flush at
                // the end of logHeartbeat comes after them.
                onItemsLoaded(AppUtils.findInstalledMonitors(App.getMonitorStateManager().monitorsNotProtected(), App.getModuleRegistry().getMonitorTypes()));
                sendAppsNotSupported(AppUtils.findInstalledMonitorsForPackages(App.getMonitorStateManager().getComingSoonMonitors(), App.getModuleRegistry().getMonitorTypes()));
                sendPasswordAppsInstalled(context);

                logHeartbeat(notActiveOsp, notActiveOspsSize, osps, activeOsps, ospUserNames, emailAndOsp, numOfActiveAlerts, numOfNotification, numOfTotalAlerts);

                // The time is saved only after logging. If the user ID or the session ID is
                // missing, nothing is saved and the next call tries again.
                AppPrefs.getInstance().setPrefLong("heartbeat_last_time_in_mills", currentTime);
            }
        }
    }

    /**
     * Adds up training alerts across all monitors. Only summaries of type
     * OspMonitorAccountSummaryData contribute, and null or other summaries add 0.
     */
    public void sendTrainingAlertCount() {
        int trainingAlerts = 0;
        IAccountSummary accountSummary;
        for(Map.Entry<MonitorKey, IMonitorState> monitor : App.getMonitorStateManager().getMonitors().entrySet()) {
            accountSummary = monitor.getValue().getAccountSummary();
            if (accountSummary != null && (accountSummary instanceof OspMonitorAccountSummaryData)) {
                trainingAlerts = trainingAlerts + ((OspMonitorAccountSummaryData) accountSummary).getMonitorTrainingAlerts();
            }
        }

        sink.logTiming(new Pair("num_of_training_alerts", trainingAlerts));
    }

    public void logMonitorAddTime(String monitorName) {
        // The add time is recorded through logFailure under a key prefixed with the monitor name.
        // logMonitorFirstAcquireTime and onPaidProgramStart use the same call.
        sink.logFailure(new Pair(monitorName + "_add_time", EventLogger.getTimestamp()));
    }

    public void logMonitorFirstAcquireTime(String monitorName) {
        sink.logFailure(new Pair(monitorName + "_first_acquire_time", EventLogger.getTimestamp()));
    }

    @Override
    public void onPaidProgramStart() {
        sink.logFailure(new Pair("first_purchase_time", EventLogger.getTimestamp()));
    }

    @Override
    public void onTrialUpdate(long startDate, long endDate) {
        // Both trial bounds are formatted as UTC strings by formatTimestamp before they are
        // logged.
        String startDateString = formatTimestamp(startDate);
        sink.logTiming(new Pair("trial_authorization_start_time", startDateString));

        String endDateString = formatTimestamp(endDate);
        sink.logTiming(new Pair("trial_authorization_end_time", endDateString));
    }

}
