package com.quataza.websecurity.logdogcommon.util;

/**
 * Callback shapes shared by the layers.
 */
public class Callbacks {

    /**
     * A result or the exception that prevented it; the same shape as {@link CallbackTask.Callback}.
     */
    public interface ResultCallback<T> extends CallbackTask.Callback<T> {
    }
}
