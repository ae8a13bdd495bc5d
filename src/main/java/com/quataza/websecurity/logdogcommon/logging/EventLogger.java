package com.quataza.websecurity.logdogcommon.logging;

import android.text.TextUtils;
import android.util.Pair;

import com.quataza.websecurity.logdogcommon.session.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Default event logger; its logging methods do nothing.
 */
public class EventLogger {


    private static SimpleDateFormat dateFormat;

    /**
     * The formatter is static but assigned by each constructor, so getTimestamp throws a
     * NullPointerException until one EventLogger has been created.
     */
    public EventLogger() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Timestamps are in UTC with no zone suffix, for example 2000-01-02T03:04:05.
        dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
    }
    public void logEvent(Pair... pairs) {};
    public void logInfo(String info) {};
    public void logEnumEvent(Enum inEnumEvent, Pair... pairs) {};
    public void logDebug(String debug) {};
    public void logWarning(Pair... pairs) {};
    public void logAction(Pair... pairs) {};
    public void logFailure(Pair... pairs) {};
    public void logTiming(Pair... pairs) {};
    public void setUserId(String userId) {};
    public void flush() {};
    public String getSessionId() {
        return "";
    }

    /**
     * Build the user tag that will be logged with events
     * @return the formatted string tag to be logged, or null if there is no user id
     */
    public String getUserTag() {

        String userId = UserSession.getInstance().getUserId();
        if (TextUtils.isEmpty(userId))
            return null;

        // A user id of 42 gives the tag "n-42".
        String tagPrefix = "n-";

        return tagPrefix + userId;

    }

    /**
     * Get current UTC Timestamp
     *
     * @return the formatted timestamp
     */
    public static String getTimestamp() {
        return dateFormat.format(new Date());
    }
}
