/*
 * Keeps a list of activity records and discards any whose timestamp is more than 48 hours in the
 * past, so callers only ever see recent entries. The list is created lazily, because a
 * Gson-deserialized instance may leave the field null. Each of the three public methods (read as a
 * list, read as JSON, add) runs the same pruning pass before it returns. The activities field is
 * the only state, and it is serialized under the key "activities".
 */
package com.quataza.websecurity.logdogmonitoring.activitiestracker;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * saving all "quataza actions" for 48 hours
 */
public class QuataZaActivitiesTracker {

    /**
     * 1000*60*60*24*2 = 172,800,000 ms, which still fits in int arithmetic before it is widened to
     * long, so it does not overflow.
     */
    private static final long SAVING_ACTIVITIES_TIME_RANGE_FROM_NOW = 1000 * 60 * 60 * 24 * 2; // 48 hours

    /**
     * Gson reads and writes this under "activities"; after deserialization from JSON that lacks
     * the key, the field stays null, which is why every entry point null-checks it.
     */
    @SerializedName("activities")
    @Expose
    private ArrayList<QuataZaActivity> activities;

    public ArrayList<QuataZaActivity> getActivities() {
        // if the list isn't exist yet
        if (this.activities == null) {
            this.activities = new ArrayList<>();
        }
        // Pruning happens on read as well, so entries that aged out since the last add are dropped
        // before the list is handed out.
        this.filterOldActivities();
        return this.activities;
    }

    public JSONArray getActivitiesAsJson() {
        // Stays null if re-parsing fails, so callers may receive null rather than an empty array.
        JSONArray jsonArray = null;
        if (this.activities == null) {
            this.activities = new ArrayList<>();
        }
        this.filterOldActivities();
        Gson gson = new Gson();
        // The list is serialized with Gson and then re-parsed into an org.json array; enum values
        // appear as their serialized names, such as "login".
        String listAsString = gson.toJson(this.activities);
        try {
            jsonArray = new JSONArray(listAsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void setActivity(QuataZaActivity activity) {
        if (this.activities == null) {
            this.activities = new ArrayList<>();
        }
        // The new entry is added first and then filtered, so an activity with a timestamp older
        // than 48 hours is removed immediately and never kept.
        this.activities.add(activity);
        this.filterOldActivities();
    }

    // remove all activities over 48 hours from now
    private void filterOldActivities() {
        Iterator<QuataZaActivity> iterator = this.activities.iterator();
        while (iterator.hasNext()) {
            QuataZaActivity activity = iterator.next();
            // Example: a timestamp of 1,000,000 plus 172,800,000 gives 173,800,000; if the clock
            // reads later than that, the entry is removed through the iterator, which avoids a
            // ConcurrentModificationException.
            if (activity.getTimestamp() + SAVING_ACTIVITIES_TIME_RANGE_FROM_NOW < System.currentTimeMillis()) {
                iterator.remove();
            }
        }
    }
}
