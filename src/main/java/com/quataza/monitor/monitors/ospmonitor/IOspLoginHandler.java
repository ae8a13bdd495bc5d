/*
 * An empty marker interface, implemented by OspLoginHandler.
 */
package com.quataza.monitor.monitors.ospmonitor;

public interface IOspLoginHandler {
}
