/*
 * Marker type with no methods, implemented by CardProtectorAlertData.
 */
package com.quataza.monitorstate.accountdata;

public interface IMonitorAlertData {
}
