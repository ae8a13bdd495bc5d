package com.quataza.websecurity.logdogcommon.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Time conversions and the server's time format (ISO yyyy-MM-dd'T'HH:mm:ss in UTC).
 */
public class TimeConverter {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static double toDays(long ms) {
        return (double) ms / TimeUnit.DAYS.toMillis(1);
    }

    public static String getTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The device's local time now, in the server's format.
     */
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        return format.format(new Date());
    }

    /**
     * Milliseconds since the epoch (UTC).
     */
    public static long getUtcTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Parses a server time string; null when it is missing or unreadable.
     */
    public static Date parseDate(String time) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseTime(String time) {
        return parseDate(time);
    }

    public static Date parse(String time) {
        return parseDate(time);
    }
}
