/*
 * Callback contract that receives a monitor state and whether its session expired.
 */
package com.quataza.monitorstate;

public interface ISessionExpiredListener {
    void sessionChanged(IMonitorState monitorState, boolean isSessionExpired);
}
