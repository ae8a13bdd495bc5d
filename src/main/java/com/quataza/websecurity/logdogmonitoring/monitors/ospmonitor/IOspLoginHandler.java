/*
 * Login handler type whose nested listener reports login completion and whether TwoFa failed.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

public interface IOspLoginHandler {

    interface OnOspLoginDoneListener {
        void onOspLoginDone(boolean isTwoFaFail);
    }

}
