package com.quataza.websecurity.logdogui.monitors;

import android.content.Context;
import android.widget.TextView;

/**
 * What the UI shows for one kind of monitor: its name, texts, images and icon glyph, and the icon
 * styles of the lists it appears in.
 */
public interface Monitor {
    String getTitle();

    /**
     * Text of the why-to-protect popup.
     */
    String getSubtitle();

    /**
     * Drawable ids: the info image, the push notification image and the colour image.
     */
    int getExtra();

    int getNotificationId();

    int getColor2();

    void applyAddableStyle(Context context, TextView textView);

    String getMonitorGlyph();

    void applyMonitorStyle(Context context, TextView textView);

    void applySummaryStyle(Context context, TextView textView);

    /**
     * Title, text and button of the enable-service screen; null or empty when there is none.
     */
    String getDetailOne();

    String getDetailTwo();

    String getDetailThree();

    String getWhyToProtect();
}
