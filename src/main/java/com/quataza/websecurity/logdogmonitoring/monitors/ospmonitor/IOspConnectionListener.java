/*
 * Callbacks for login completion, protected login completion and whether TwoFa is enabled.
 */
package com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor;

public interface IOspConnectionListener {
    void onOspConnectionLoginDone();
    void onTwoFaUsageDetermined(boolean isEnabled);
    void onOspConnectionProtectOspLoginDone();
}
