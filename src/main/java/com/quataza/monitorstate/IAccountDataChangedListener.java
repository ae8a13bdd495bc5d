/*
 * Callback contract that receives the IMonitorState whose account data changed.
 */
package com.quataza.monitorstate;

public interface IAccountDataChangedListener {
    void accountDataChanged(IMonitorState monitorState);
}
