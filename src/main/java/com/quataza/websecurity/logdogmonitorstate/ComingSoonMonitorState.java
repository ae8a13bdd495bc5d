/*
 * Declares a class with no fields or methods of its own.
 */
package com.quataza.websecurity.logdogmonitorstate;

public class ComingSoonMonitorState {
}
