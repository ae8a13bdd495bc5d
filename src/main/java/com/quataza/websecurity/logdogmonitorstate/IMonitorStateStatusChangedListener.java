/*
 * Callback that receives the monitor state whose status changed.
 */
package com.quataza.websecurity.logdogmonitorstate;

public interface IMonitorStateStatusChangedListener {
    public void monitorStateStatusChanged(IMonitorState monitorState);
}
