/*
 * A TextView that takes its typeface from the customFont XML attribute, loaded through
 * TypefaceManager. The constructors that get attributes apply the font. The context-only
 * constructor leaves the default typeface. setCustomFont can also be called later to change the
 * font.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.R;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFontAttrs(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFontAttrs(context, attrs);
    }

    private void applyCustomFontAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        // The value is null when the attribute is absent from the XML.
        String fontName = ta.getString(R.styleable.CustomFontTextView_customFont);
        setCustomFont(context, fontName);
        // The TypedArray is recycled only after the string has been read out of it.
        ta.recycle();
    }

    /**
     * Returns false and keeps the current typeface when loading throws. Otherwise it applies
     * whatever loadTypeface returned and reports true.
     */
    public boolean setCustomFont(Context context, String font) {
        Typeface tf = null;
        try {
            tf = TypefaceManager.loadTypeface(context, font);
        } catch (Exception e) {
            Log.e("TextView", "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
