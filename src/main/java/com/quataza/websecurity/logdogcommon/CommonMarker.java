/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.quataza.websecurity.logdogcommon;

public interface CommonMarker {
}
