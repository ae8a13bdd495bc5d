/*
 * Fetches the user's synced data from the server on a background task and hands each top-level
 * section of the reply to the listeners registered under that key. sync runs a DataSyncRequest off
 * the UI thread and turns a result code other than 200 into an exception. Back on the UI thread it
 * notifies listeners first and then calls the caller's callback. The listener map is shared state
 * guarded by synchronized on the singleton. A listener added after a sync completes only sees
 * later syncs.
 */
package com.quataza.websecurity.logdogcommon.datasync;

import android.text.TextUtils;
import android.util.Pair;

import com.quataza.websecurity.logdogcommon.datasync.request.DataSyncRequest;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data sync manager componnet
 */
public class DataSyncManager implements DataSyncer {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataSyncManager instance = null;

    /**
     * Maps a top-level field name of the sync response to its listeners. Each list holds distinct
     * listeners, which are called in the order they were added.
     */
    private Map<String, ArrayList<DataChangeListener>> listeners;

    /**
     * Get the singleton instance of the DataSyncManager
     * @return the instance
     */
    public static DataSyncManager getInstance() {
        if (instance == null) {
            instance = new DataSyncManager();
        }

        return instance;
    }

    private DataSyncManager() {
        listeners = new HashMap<>();
    }

    @Override
    public void sync(final CallbackTask.Callback<Void> callback) {
        // With no user id there is nothing to fetch. The callback runs at once on the calling
        // thread with no result and no error, and no listener is notified.
        if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            callback.run(null, null);
            return;
        }

        CallbackTask.Callback<JSONObject> innerCallback = new CallbackTask.Callback<JSONObject>() {
            @Override
            public void run(JSONObject jsonObject, Exception e) {
                handleResponse(jsonObject, e);
            }

            public void handleResponse(JSONObject responseJson, Exception e) {
                // Listeners are notified only on success; a response that came with an error is
                // skipped. The caller's callback runs in both cases and receives the error, if
                // any.
                if (responseJson != null && e == null) {
                    notifyListeners(responseJson);
                }
                callback.run(null, e);
            }
        };


        new CallbackTask<JSONObject>(innerCallback) {
            @Override
            protected Pair<JSONObject, Exception> doInBackground(Void[] voids) {
                return fetchSync(voids);
            }

            protected Pair<JSONObject, Exception> fetchSync(Void... params) {
                DataSyncRequest request = new DataSyncRequest();
                request.call();
                // A result code other than 200 becomes an Exception whose message carries the
                // code, e.g. 404 gives "error code : 404". The response is passed along either
                // way.
                return new Pair<JSONObject, Exception>(
                        request.getResponse(),
                        request.getResultCode() != 200 ? new Exception("error code : " +  Integer.toString(request.getResultCode())) : null);
            }
        }.execute();
    }

    private synchronized void notifyListeners(JSONObject json) {
        // Each top-level key is delivered separately. For example, {"training_period_manager":
        // {...}, "x": 1} sends the inner object to that key's listeners and drops "x" if nobody
        // subscribed to it.
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                ArrayList<DataChangeListener> subscribed = listeners.get(key);
                if (subscribed != null) {
                    // A JSON null value reaches listeners as null. A value that is not an object
                    // throws JSONException, which skips only this key before the loop moves on to
                    // the next one.
                    JSONObject responseJson = JsonUtils.getJsonObjectOrNull(json, key);
                    for (DataChangeListener dataChangeListener : subscribed) {
                        dataChangeListener.dataChanged(responseJson);
                    }
                }
            } catch (JSONException ignored) {
                // ignore invalid json
            }
        }
    }

    /**
     * Add a listener to receive updates on data.
     * @param listener the listener
     * @param key the key associated to the JSON data we're interested in updating.
     */
    public synchronized void addListener(DataChangeListener listener, String key) {
        ArrayList<DataChangeListener> subscribed = listeners.get(key);

        if (subscribed == null) {
            subscribed = new ArrayList<>();
            subscribed.add(listener);
            listeners.put(key, subscribed);
        } else {
            // Adding the same listener twice under one key changes nothing, but one listener may
            // be registered under several keys.
            if (!subscribed.contains(listener)) {
                subscribed.add(listener);
                listeners.put(key, subscribed);
            }
        }
    }
}
