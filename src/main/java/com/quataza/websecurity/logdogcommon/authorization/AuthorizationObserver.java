/*
 * Receives onChanged after AuthorizationManager stores a changed source, state or date.
 */
package com.quataza.websecurity.logdogcommon.authorization;

public interface AuthorizationObserver {

    void onChanged();
}
