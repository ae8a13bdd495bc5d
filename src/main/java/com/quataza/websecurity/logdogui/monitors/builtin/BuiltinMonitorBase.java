/*
 * Gives every built-in monitor an icon typeface, fetched once per instance at construction, for
 * subclasses to apply in each style method.
 */
package com.quataza.websecurity.logdogui.monitors.builtin;

import android.graphics.Typeface;

import com.quataza.websecurity.logdogui.monitors.Monitor;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public abstract class BuiltinMonitorBase implements Monitor {
    protected Typeface typeface = TypefaceManager.getIconTypeface();
}
