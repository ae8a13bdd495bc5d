/*
 * An empty class with no fields or methods that holds no state.
 */
package com.quataza.monitorstate;

public class ComingSoonMonitorState {
}
