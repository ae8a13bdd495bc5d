package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

/**
 * Pending login state carried by a {@link LoginResult}.
 */
public interface PendingLogin {
}
