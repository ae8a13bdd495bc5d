/*
 * Keeps the data-acquirer container and the login-done listener passed to its constructor, for use
 * by the class.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

import com.quataza.websecurity.logdogmonitoring.monitors.daa.IDaaContainer;

public class OspLoginHandler implements IOspLoginHandler {
    /**
     * Container supplied at construction and never replaced afterwards.
     */
    private IDaaContainer mContainer;
    private IOspLoginHandler.OnOspLoginDoneListener mOnOspLoginDoneListener;

    public OspLoginHandler(IDaaContainer container, OnOspLoginDoneListener onOspLoginDoneListener) {
        mContainer = container;
        mOnOspLoginDoneListener = onOspLoginDoneListener;
    }
}
