package com.quataza.websecurity.logdogcommon.session;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Store and access the user data
 */
public class UserSession {

    /**
     * Lazily created and not synchronized; every instance shares the same stored preference file.
     */
    private static UserSession prefs2 = null;

    /**
     * Get the singleton instance of the UserSession
     * @return the instance
     */
    public static UserSession getInstance() {
        if (prefs2 == null)
            prefs2 = new UserSession();

        return prefs2;
    }

    /**
     * Every getter reads storage directly, so values written by another UserSession or UserPrefs
     * instance are seen at once.
     */
    UserPrefs prefs = new UserPrefs();

    private UserSession() {
    }

    /**
     * Fetch the user id
     * @return the user id
     */
    public String getUserId() {
        String userId = prefs.getPrefString(UserPrefs.USER_ID);

        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return userId;
    }

    /**
     * Fetch the sessionId
     * @return the sessionId
     */
    public String getSid() {
        // Like the user id, an empty sid is returned as null.
        String sid = prefs.getPrefString(UserPrefs.SID);
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        return sid;
    }

    /**
     * Fetch the secret key
     * @return the secret key
     */
    public String getSecretKey() {
        return prefs.getPrefString(UserPrefs.SECRET_KEY);
    }

    /**
     * Set the user id
     * @param userId the user id
     */
    public void setUserId(String userId) {
        prefs.setPrefString(UserPrefs.USER_ID, userId);
        setInstallationDate(System.currentTimeMillis());
    }

    /**
     * Keep track of when we last saw the user
     * @param date the date we last saw the user
     */
    public void setLastSeenOnAppDate(long date) {
        prefs.setPrefLong(UserPrefs.LAST_SEEN_ON_APP_DATE, date);
    }

    /**
     * Get the date we last seen the user
     * @return the date
     */
    public long getLastSeenOnAppDate() {
        return prefs.getPrefLong(UserPrefs.LAST_SEEN_ON_APP_DATE);
    }

    /**
     * Set the installation date of the app
     * @param date date the app was installed
     */
    public void setInstallationDate(long date) {
        prefs.setPrefLong(UserPrefs.INSTALLATION_DATE, date);
    }

    /**
     * Get the date the app was installed
     * @return the date
     */
    public long getInstallationDate() {
        return prefs.getPrefLong(UserPrefs.INSTALLATION_DATE);
    }

    /**
     * Set the sessionId
     * @param sid the sessionId
     */
    public void setSid(String sid) {
        prefs.setPrefString(UserPrefs.SID, sid);
    }

    /**
     * Set the otp counter
     * @param otpCounter the otp counter
     */
    public void setOtpCounter(int otpCounter) {
        prefs.setPrefInt(UserPrefs.OTP_COUNTER, otpCounter);
    }

    /**
     * Set the secret key
     * @param secretKey the secret key
     */
    public void setSecretKey(String secretKey) {
        prefs.setPrefString(UserPrefs.SECRET_KEY, secretKey);
    }

    /**
     * Set the online monitors
     * @param monitors the online monitors
     */
    public void setOnlineMonitors(ArrayList<String> monitors) {
        Gson gson = new Gson();
        String monitorsJson = gson.toJson(monitors);
        prefs.setPrefString(UserPrefs.USER_ONLINE_MONITORS, monitorsJson);
    }

    /**
     * Fetch the online monitors
     * @return the online monitors
     */
    public ArrayList<String> getOnlineMonitors() {
        String monitorsJsonString = prefs.getPrefString(UserPrefs.USER_ONLINE_MONITORS);
        if (TextUtils.isEmpty(monitorsJsonString)) {
            return new ArrayList<>();
        }

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();

        ArrayList<String> onlineAccountMonitors = null;

        onlineAccountMonitors = gson.fromJson(monitorsJsonString, type);

        return onlineAccountMonitors;
    }
}
