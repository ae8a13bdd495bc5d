/*
 * Receives the outcome of a silent login. Success carries the login parameters, and failure says
 * whether two-factor was detected and whether no password was found.
 */
package com.quataza.websecurity.logdogmonitoring.logicmanager.silentlogin;

import com.quataza.websecurity.logdogmonitoring.logicmanager.login.ExtraParams;

public interface SilentLoginListener {
    void onWebViewSilentLoginDone(ExtraParams params);
    void onWebViewSilentLoginDoneWithError(boolean twoFaDetected, boolean passwordNotDetected);
}
