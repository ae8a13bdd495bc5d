/*
 * Declares one callback taking a monitor state and one of two change types.
 */
package com.quataza.websecurity.logdogmonitorstate;

public interface IAccountDataChangedListener {
    enum AccountDataChangeType {
        HANDLE_ALERT,
        UPDATE_SUMMARY
    }

    void accountDataChanged(IMonitorState monitorState, AccountDataChangeType changeType);
}
