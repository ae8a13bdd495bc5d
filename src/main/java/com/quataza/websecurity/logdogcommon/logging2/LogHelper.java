/*
 * Static logging entry points; the shorter overloads forward to log with a null tag and priority
 * 0.
 */
package com.quataza.websecurity.logdogcommon.logging2;

// Logging hooks; output is currently discarded.
public class LogHelper {

    public static void log(String tag, int priority, String msg) {
    }

    public static void log(int priority, String msg) {
        log(null, priority, msg);
    }

    public static void log(String msg) {
        log(0, msg);
    }

    public static void logException(Exception e) {
    }
}
