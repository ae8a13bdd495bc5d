package com.quataza.websecurity.logdogcommon.datasync;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;

/**
 * Data syncer interface
 */
public interface DataSyncer {

    /**
     * Fetches the app's data from the server.
     * @param callback called when the sync is done, with the error if there was one.
     */
    void sync(CallbackTask.Callback<Void> callback);
}
