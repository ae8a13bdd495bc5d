package com.quataza.monitor.monitors.daa;

import com.quataza.utils.ResultCallback;

/**
 * IDaaAsync is a DAA implementation, with async (callback-based) data acquisition.
 */
public interface IDaaAsync {
    /**
     * The result is Void, so the outcome is carried only by the callback's error argument.
     */
    void acquireData(ResultCallback<Void> callback);
}
