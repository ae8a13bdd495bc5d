package com.quataza.websecurity.logdogmonitorstate.alerthandle;

/**
 * Marker interface for the extra data used to handle an alert
 */
public interface IHandleAlertExtraData {

}
