/*
 * An empty marker type for OSP connections, extended by IOspHttpConnection.
 */
package com.quataza.monitor.monitors.ospmonitor;

public interface IOspConnection {
}
