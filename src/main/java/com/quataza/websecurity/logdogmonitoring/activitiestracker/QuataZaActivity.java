/*
 * A single recorded action, made of a millisecond timestamp and one of four activity types, shaped
 * for Gson serialization with snake_case keys.
 */
package com.quataza.websecurity.logdogmonitoring.activitiestracker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuataZaActivity {

    public enum ActivityType {
        /**
         * These annotations make Gson write and read the lowercase strings instead of the constant
         * names; for example CHANGE_PASSWORD becomes "change_password".
         */
        @SerializedName("login")
        LOGIN,
        @SerializedName("acquire")
        ACQUIRE,
        @SerializedName("change_password")
        CHANGE_PASSWORD,
        @SerializedName("manage_apps")
        MANAGE_APPS
    }

    /**
     * Compared against System.currentTimeMillis() by the tracker, so it is expected to be epoch
     * milliseconds.
     */
    @SerializedName("timestamp")
    @Expose
    private long timestamp;

    @SerializedName("activity_type")
    @Expose
    private ActivityType activityType;

    /**
     * No-argument constructor, usable by Gson when it rebuilds instances from JSON.
     */
    public QuataZaActivity() {
    }

    /**
     * public constructor, manual setting the activity type and the timestamp of the activity
     */
    public QuataZaActivity(ActivityType aType, long aTimestamp) {
        this.timestamp = aTimestamp;
        this.activityType = aType;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ActivityType getActivityType() {
        return activityType;
    }
}
