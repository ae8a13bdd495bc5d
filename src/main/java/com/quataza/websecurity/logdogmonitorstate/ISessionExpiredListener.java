package com.quataza.websecurity.logdogmonitorstate;

public interface ISessionExpiredListener {
    /**
     * called when the session of the manager state changes.
     *
     * @param monitorState - the manager state.
     * @param expired - true if the session is expire false otherwise.
     */
    public void sessionChanged(IMonitorState monitorState, boolean expired);
}
