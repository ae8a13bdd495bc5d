package com.quataza.websecurity.logdogcommon.datasync;

import org.json.JSONObject;

/**
 * Data change listener
 */
public interface DataChangeListener {

    /**
     * Called when the data has changed
     * @param json data
     */
    void dataChanged(JSONObject json);
}
