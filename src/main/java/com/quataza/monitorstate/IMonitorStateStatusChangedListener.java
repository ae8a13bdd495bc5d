/*
 * Callback contract that receives the IMonitorState whose status changed.
 */
package com.quataza.monitorstate;

public interface IMonitorStateStatusChangedListener {
    void monitorStateStatusChanged(IMonitorState monitorState);
}
