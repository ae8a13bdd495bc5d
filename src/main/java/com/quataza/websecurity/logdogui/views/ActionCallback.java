/*
 * A callback with no arguments, for running a single action.
 */
package com.quataza.websecurity.logdogui.views;

public interface ActionCallback {
    public void perform();
}
