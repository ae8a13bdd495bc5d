/*
 * Lets a listener be attached and the session's active state set.
 */
package com.quataza.websecurity.logdogui.session;

public interface SessionStateSource {

    void setListener(SessionStateListener sessionStateListener);

    void setActive(boolean active);

}
