/*
 * Gives each platform monitor an icon typeface, fetched once per instance when it is constructed.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.graphics.Typeface;

import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public abstract class AppMonitorBase implements AppMonitor {
    protected Typeface typeface = TypefaceManager.getIconTypeface();
}
