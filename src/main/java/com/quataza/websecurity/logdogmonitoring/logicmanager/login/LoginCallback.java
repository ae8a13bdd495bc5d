package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;

/**
 * Callback for login processes.
 */
public interface LoginCallback {

    /**
     * Callback should be called upon successful login
     *
     * @param credentials Credentials of logged in user
     */
    void onLoginSuccess(ICredentials credentials, ExtraParams result);

    /**
     * Callback should be called upon an error in login
     *
     * @param html May be null.
     */
    void onLoginError(String html);
}
