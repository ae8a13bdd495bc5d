/*
 * Keeps a cache of profile-insight notifications keyed by notification id, and saves it in
 * MonitorStatePref so it survives restarts. Server fetches run as CallbackTask background work.
 * Each reply item is parsed into one of three notification classes, chosen by its message-type
 * field, and merged into the map. After a successful fetch, and after each open, the whole map and
 * the last-open time are saved again. The constructor loads the saved state, so the map exists
 * before any public method uses it. Responses to location and device notifications go through the
 * same background pattern and only report success or failure to the caller.
 */
package com.quataza.websecurity.logdogmonitorstate.companionmanager;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.json.PolymorphicDeserializer;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStatePref;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.api.GetProfileInsightsNotifications;
import com.quataza.websecurity.logdogmonitorstate.companionmanager.api.SendProfileInsightsResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanionNotificationManager {

    // 12 hours
    private static long INTERVAL_BETWEEN_PROFILE_INSIGHTS_NOTIFICATIONS_IN_APP = 43200000L;

    /**
     * Created on the first getInstance call, which also loads the saved notifications.
     */
    private static CompanionNotificationManager instance = null;

    /**
     * Keyed by notification id and written out whole on every save. The code here only adds or
     * replaces entries; it never removes them.
     */
    private ConcurrentHashMap<String, IProfileInsightNotificationData> profileInsightNotificationMap;
    /**
     * Wall-clock time of the most recent setNotificationOpened call. The value 0 is treated as
     * never opened, which turns off the quiet period.
     */
    private long millisLastOpenNotification;

    public static CompanionNotificationManager getInstance() {
        if (instance == null) {
            instance = new CompanionNotificationManager();
        }
        return instance;
    }

    private CompanionNotificationManager() {
        loadProfileInsightsNotifications();
    }

    /**
     * Answers from the cache when the id is already known, without any network call. Otherwise it
     * fetches that single notification and then looks the id up again. The callback therefore
     * receives null when the reply could not be parsed into a known type, even if no exception was
     * reported.
     */
    public void getProfileInsightsNotification(final String notificationId, final CallbackTask.Callback<IProfileInsightNotificationData> callback) {
        if (profileInsightNotificationMap.containsKey(notificationId)) {
            callback.run(profileInsightNotificationMap.get(notificationId), null);
        } else {
            getProfileInsightNotifications(notificationId, new CallbackTask.Callback<Void>() {
                @Override
                public void run(Void param, Exception exception) {
                    // The lookup runs after the fetch's parse step has merged and saved, so a
                    // newly fetched entry is visible here.
                    IProfileInsightNotificationData profileInsightNotificationData = profileInsightNotificationMap.containsKey(notificationId) ? profileInsightNotificationMap.get(notificationId) : null;
                    callback.run(profileInsightNotificationData, exception);
                }
            });
        }
    }

    /**
     * A null id asks the server for every notification. The callback carries no data, only an
     * exception on failure, so callers read the results through the other getters afterwards.
     */
    public void getAllProfileInsightsNotifications(final CallbackTask.Callback<Void> callback) {
        getProfileInsightNotifications(null, callback);
    }

    /**
     * Returns the first unopened, non-push notification in the map's iteration order, which is not
     * arrival order. When a category is given, the notification's monitor name must also be among
     * the available monitors for that category.
     */
    public IProfileInsightNotificationData getLatestProfileInsightsNotification(AvailableMonitor.MonitorCategory monitorCategory) {
        // Example: opened at time T, then called at T plus 6 hours, gives null. Called at T plus
        // 13 hours, it goes on to scan. Exactly T plus 12 hours still gives null because the test
        // uses <=.
        if ((millisLastOpenNotification != 0) && (System.currentTimeMillis() <= (millisLastOpenNotification + INTERVAL_BETWEEN_PROFILE_INSIGHTS_NOTIFICATIONS_IN_APP))) {
            return null;
        }
        for (Map.Entry<String, IProfileInsightNotificationData> entry : profileInsightNotificationMap.entrySet()) {
            String key = entry.getKey();
            IProfileInsightNotificationData value = entry.getValue();
            // Push notifications are never offered here, whatever their opened state.
            if (!(value instanceof PushNotificationData) && !value.isOpened()) {
                if (monitorCategory != null) {
                    // With an empty monitor name, the notification matches only if the
                    // available-monitor list itself contains an empty string.
                    if (MonitorStateManager.getInstance().getAvailableMonitorsForCategory(monitorCategory).contains(value.getNotificationMonitorName())) {
                        return value;
                    }
                } else {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * The id must already be in the map. Marking the notification opened also starts the 12-hour
     * quiet period, and both changes are saved at once.
     */
    public void setNotificationOpened(final String notificationId) {
        profileInsightNotificationMap.get(notificationId).setOpened(true);
        millisLastOpenNotification = System.currentTimeMillis();
        saveProfileInsightsNotifications();
    }

    /**
     * Sends the integer location choice for the given notification. No local state changes, and
     * the callback gets only the exception or null.
     */
    public void repsonsedToLocationNotification(String notificationId, int response, final CallbackTask.Callback<Void> callback) {
        SendProfileInsightsResponse sendProfileInsightsResponse = new SendProfileInsightsResponse(notificationId);
        sendProfileInsightsResponse.addLocationResponse(response);
        sendNotificationResponse(sendProfileInsightsResponse, callback);
    }

    /**
     * Sends whether the first choice was picked for the given device notification, with the same
     * callback behaviour as the location response.
     */
    public void repsonsedToDeviceNotification(String notificationId, boolean isFirstChoiceSelected, final CallbackTask.Callback<Void> callback) {
        SendProfileInsightsResponse sendProfileInsightsResponse = new SendProfileInsightsResponse(notificationId);
        sendProfileInsightsResponse.addDeviceResponse(isFirstChoiceSelected);
        sendNotificationResponse(sendProfileInsightsResponse, callback);
    }

    /**
     * Picks the concrete class from the notification_msg_type field of the content object. Any
     * other or missing type adds nothing. The id comes from the caller, not from the content,
     * because the content carries no field for it.
     */
    private void createAndAddNewNotification(JSONObject jsonObject, String notificationId) {
        final String NOTIFICATION_MSG_FIELD = "notification_msg_type";
        final String LOCATION_AND_DEVICE_NOTIFICATION_MSG_TYPE = "location_device_notification_msg";
        final String GENERIC_NOTIFICATION_MSG_TYPE = "generic_notification_msg";
        final String PUSH_NOTIFICATION_MSG_TYPE = "push_notification_msg";
        Gson gson = new Gson();
        try {
            IProfileInsightNotificationData profileInsightNotificationData = null;
            String notificationMsgType = JsonUtils.getStringOrNull(jsonObject, NOTIFICATION_MSG_FIELD);
            if (TextUtils.equals(notificationMsgType, LOCATION_AND_DEVICE_NOTIFICATION_MSG_TYPE)) {
                profileInsightNotificationData = gson.fromJson(jsonObject.toString(), ProfileInsightsLocationAndDeviceNotificationData.class);
            } else if (TextUtils.equals(notificationMsgType, GENERIC_NOTIFICATION_MSG_TYPE)) {
                profileInsightNotificationData = gson.fromJson(jsonObject.toString(), ProfileInsightsGenericNotificationData.class);
            } else if (TextUtils.equals(notificationMsgType, PUSH_NOTIFICATION_MSG_TYPE)) {
                profileInsightNotificationData = gson.fromJson(jsonObject.toString(), PushNotificationData.class);
            }
            if (profileInsightNotificationData != null) {
                profileInsightNotificationData.updateId(notificationId);
                // keep the opened state of an already known notification
                IProfileInsightNotificationData oldProfileInsightNotificationData = profileInsightNotificationMap.get(notificationId);
                // A refetched notification would otherwise arrive with opened false and show up
                // again as unopened.
                if (oldProfileInsightNotificationData != null) {
                    profileInsightNotificationData.setOpened(oldProfileInsightNotificationData.isOpened());
                }
                profileInsightNotificationMap.put(notificationId, profileInsightNotificationData);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty id fetches all notifications and expects a list; a non-empty id expects a single
     * content object. On success the map is saved and the callback gets (null, null). Every
     * failure gives a bare Exception with no detail.
     */
    private void getProfileInsightNotifications(final String notificationId, final CallbackTask.Callback<Void> callback) {
        CallbackTask.Callback<JSONObject> parseCallback = new CallbackTask.Callback<JSONObject>() {
            @Override
            public void run(JSONObject param, Exception exception) {
                try {
                    // The background step returns the result even when the result code is not OK,
                    // so a non-null exception alone marks the fetch as failed.
                    if ((param != null) && (exception == null)) {
                        if (TextUtils.isEmpty(notificationId)) {
                            String ALL_NOTIFICATIONS_JARRAY = "all_notifications";
                            String NOTIFICATION_ID_FIELD = "notification_id";
                            String CONTENT_FIELD = "content";
                            // Expected shape: an all_notifications array of items, each with
                            // notification_id and a content object. If the array is missing,
                            // nothing is added, but the run still saves and reports success.
                            JSONArray jsonArray = JsonUtils.getJsonArrayOrNull(param, ALL_NOTIFICATIONS_JARRAY);
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // If an element is not an object, a JSONException ends the
                                    // loop and the failure callback runs. Items merged before it
                                    // stay in memory, but this run skips the save.
                                    JSONObject jsonNotificationItem = jsonArray.getJSONObject(i);
                                    // This local shadows the outer notificationId, which is empty
                                    // on this branch.
                                    String notificationId = JsonUtils.getStringOrNull(jsonNotificationItem, NOTIFICATION_ID_FIELD);
                                    JSONObject jsonObject = JsonUtils.getJsonObjectOrNull(jsonNotificationItem, CONTENT_FIELD);
                                    createAndAddNewNotification(jsonObject, notificationId);
                                }
                            }
                        } else {
                            createAndAddNewNotification(param, notificationId);
                        }
                        // Saving once, after all items are merged, writes one snapshot per fetch.
                        saveProfileInsightsNotifications();
                        callback.run(null, null);
                    } else {
                        callback.run(null, new Exception());
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    callback.run(null, new Exception());
                }
            }
        };

        // The background step builds the API request with the same id, possibly null, and performs
        // the blocking call. It returns the result together with an Exception when the result code
        // is not OK.
        new CallbackTask<JSONObject>(parseCallback) {
            @Override
            protected Pair<JSONObject, Exception> doInBackground(Void... voids) {
                GetProfileInsightsNotifications getProfileInsightsNotificationsApi = new GetProfileInsightsNotifications(notificationId);
                getProfileInsightsNotificationsApi.call();

                return new Pair<>(getProfileInsightsNotificationsApi.getResult(), getProfileInsightsNotificationsApi.isResultCodeOk() ? null : new Exception());
            }
        }.execute(new Void[] {});
    }

    private void sendNotificationResponse(final SendProfileInsightsResponse sendProfileInsightsResponseApi, final CallbackTask.Callback<Void> callback) {
        CallbackTask.Callback<JSONObject> parseCallback = new CallbackTask.Callback<JSONObject>() {
            @Override
            public void run(JSONObject param, Exception exception) {
                // The server's reply body is ignored; only success or failure reaches the caller.
                callback.run(null, exception);
            }
        };

        new CallbackTask<JSONObject>(parseCallback) {
            @Override
            protected Pair<JSONObject, Exception> doInBackground(Void... voids) {
                sendProfileInsightsResponseApi.call();
                return new Pair<>(sendProfileInsightsResponseApi.getResult(), sendProfileInsightsResponseApi.isResultCodeOk() ? null : new Exception());
            }
        }.execute(new Void[] {});
    }

    /**
     * Plain Gson writes each entry's public and private instance fields, including its className.
     * The last-open time is stored under a separate key.
     */
    private void saveProfileInsightsNotifications() {
        Gson gson = new Gson();
        String notificationsJson = gson.toJson(profileInsightNotificationMap);
        MonitorStatePref.getInstance().setPrefString("companion_manager_profile_insights_notifications", notificationsJson);
        MonitorStatePref.getInstance().setPrefLong("companion_manager_profile_insights_notifications_last_open", millisLastOpenNotification);
    }

    private void loadProfileInsightsNotifications() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // stored entries are restored as their concrete notification classes
        gsonBuilder.registerTypeAdapter(IProfileInsightNotificationData.class, new PolymorphicDeserializer<IProfileInsightNotificationData>());
        Gson gson = gsonBuilder.create();
        String notificationsJson = MonitorStatePref.getInstance().getPrefString("companion_manager_profile_insights_notifications");
        // A missing or empty stored string starts an empty map. Asking for a ConcurrentHashMap
        // type keeps the field's concurrent map type after loading.
        if (TextUtils.isEmpty(notificationsJson)) {
            profileInsightNotificationMap = new ConcurrentHashMap<>();
        } else {
            profileInsightNotificationMap = gson.fromJson(notificationsJson, new TypeToken<ConcurrentHashMap<String, IProfileInsightNotificationData>>() {}.getType());
        }
        // Read even when no notifications were stored, so the quiet period can outlive an empty
        // map.
        millisLastOpenNotification = MonitorStatePref.getInstance().getPrefLong("companion_manager_profile_insights_notifications_last_open");
    }

}
