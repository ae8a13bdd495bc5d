package com.quataza.websecurity.logdogmonitoring.monitors.daa;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;

/**
 * use this interface when data acquire needs to be done asynchronized
 */
public interface IDaaAsync {
    /**
     * The callback gets an exception when the acquire failed and null when it succeeded.
     */
    public void acquireData(CallbackTask.Callback<Object> callback);
}
