/*
 * Describes one monitored account platform whose icons are painted with a vertical gradient
 * instead of a solid color. Each style method sets the inherited typeface and a glyph, then
 * installs a new gradient shader sized from the TextView's current line height. None of them sets
 * a text color, because the shader supplies the color. The rest is resource ids, a package name
 * and explanatory strings, and isListAddable returns false.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class InstagramMonitor extends AppMonitorBase {


    @Override
    public String getTitle() {
        return "Instagram";
    }

    @Override
    public int getColor2() {
        return AppResources.Drawable.item_instagram_soon;
    }

    @Override
    public int getNotificationId() {
        return AppResources.Drawable.notification_push_facebook;
    }

    @Override
    public int getExtra() {
        return AppResources.Drawable.info_facebook;
    }

    @Override
    public int getGeoAlertImageRes() {
        return AppResources.Drawable.geo_aler_image_facebook;
    }

    @Override
    public int getIpAlertImageRes() {
        return AppResources.Drawable.facebook_ip_intell_alert;
    }

    @Override
    public String[] getPackageNames() {
        // Builds a new one-element array on every call, so callers may change it freely.
        return new String[]{"com.instagram.android"};
    }

    /**
     * Only applyAddableStyle draws this glyph; the monitor and summary styles both draw
     * getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue818";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        // The gradient is sized from the line height at this moment and is not rebuilt if the text
        // size changes later.
        textView.getPaint().setShader(createGradientShader(context, textView.getLineHeight()));
    }


    // Vertical four-color gradient spanning slightly more than one line of text
    private LinearGradient createGradientShader(Context context, float height) {

        final int[] colors = new int[4];
        colors[0] = context.getResources().getColor(AppResources.Color.monitor_instagram_color1);
        colors[1] = context.getResources().getColor(AppResources.Color.monitor_instagram_color2);
        colors[2] = context.getResources().getColor(AppResources.Color.monitor_instagram_color3);
        colors[3] = context.getResources().getColor(AppResources.Color.monitor_instagram_color4);
        // Passing null positions spaces the four colors evenly at 0, 1/3, 2/3 and 1 of the span.
        // For a line height of 40 the gradient ends at y=44, with stops near 0, 14.7, 29.3 and 44.
        // Past y=44, REPEAT starts the sequence again from the first color.
        return new LinearGradient(0f, 0f, 0f, height * 1.1f, colors, null, Shader.TileMode.REPEAT);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue94b";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.getPaint().setShader(createGradientShader(context, textView.getLineHeight()));
    }

    /**
     * Draws the monitor glyph, the same as applyMonitorStyle, and not the glyph that getIcon
     * returns.
     */
    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.getPaint().setShader(createGradientShader(context, textView.getLineHeight()));
    }

    @Override
    public boolean isListAddable() {
        return false;
    }

    /**
     * The subtitle and why-to-protect text are looked up on each call through the shared
     * singleton's configured Context, which must already be set.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.instagram_scan_result_why_to_protect_popup);
    }

    /**
     * The detail getters return null for this monitor.
     */
    @Override
    public String getDetailOne() {
        return null;
    }

    @Override
    public String getDetailTwo() {
        return null;
    }

    @Override
    public String getDetailThree() {
        return null;
    }

    @Override
    public String getWhyToProtect() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.instagram_scan_result_why_to_protect);
    }
}
