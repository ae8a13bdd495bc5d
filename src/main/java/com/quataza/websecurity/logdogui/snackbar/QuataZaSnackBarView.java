/*
 * A LinearLayout that inflates a message line and two text buttons, styles them from XML
 * attributes with color-resource fallbacks, and can play animations when its visibility changes.
 * Each constructor calls applyAttributes, which reads the styled attributes first and then
 * inflates the layout, so the setters that follow can find their child views. Each setter looks
 * its child up by id at call time instead of caching it. Passing null to a text setter hides that
 * child with GONE, and any other string shows it.
 */
package com.quataza.websecurity.logdogui.snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;

public class QuataZaSnackBarView extends LinearLayout {

    /**
     * Played when visibility changes to VISIBLE; null means the view appears without animation.
     */
    private Animation inAnimation;
    /**
     * Played when visibility changes to INVISIBLE or GONE; null means no animation.
     */
    private Animation outAnimation;

    public QuataZaSnackBarView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public QuataZaSnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public QuataZaSnackBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        int detailsColor;
        int positiveButtonColor;
        int negativeButtonColor;
        String detailsText;
        String positiveButtonText;
        String negativeButtonText;
        // With null attrs, values can still come from the theme; any attribute left unset falls
        // back to the color resource or to null text.
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.QuataZaSnackBarView);
        try {
            detailsColor = attributesArray.getColor(AppResources.StyleableRes.QuataZaSnackBarView_detailsColor, context.getResources().getColor(AppResources.Color2.snack_bar_default_text));
            positiveButtonColor = attributesArray.getColor(AppResources.StyleableRes.QuataZaSnackBarView_positiveButtonColor, context.getResources().getColor(AppResources.Color2.snack_bar_default_positive_button));
            negativeButtonColor = attributesArray.getColor(AppResources.StyleableRes.QuataZaSnackBarView_negativeButtonColor, context.getResources().getColor(AppResources.Color2.snack_bar_default_negative_button));
            detailsText = attributesArray.getString(AppResources.StyleableRes.QuataZaSnackBarView_detailsText);
            positiveButtonText = attributesArray.getString(AppResources.StyleableRes.QuataZaSnackBarView_positiveButtonText);
            negativeButtonText = attributesArray.getString(AppResources.StyleableRes.QuataZaSnackBarView_negativeButtonText);
        } finally {
            // Recycled in finally so the array goes back even if a lookup throws; the values were
            // already copied into locals.
            attributesArray.recycle();
        }
        // Inflating layout...
        LayoutInflater.from(context).inflate(AppResources.Layout.quataza_snack_bar_view, this);
        // The layout is inflated just before these calls because each setter finds its child by id
        // and would otherwise get null.
        setDetailsTextColor(detailsColor);
        setPositiveButtonTextColor(positiveButtonColor);
        setNegativeButtonTextColor(negativeButtonColor);
        // A missing text attribute arrives as null, so that part starts hidden.
        setDetailsText(detailsText);
        setPositiveButtonText(positiveButtonText);
        setNegativeButtonText(negativeButtonText);
    }

    public void setDetailsTextColor(int color) {
        TextView detailsTV = (TextView) findViewById(AppResources.Id.snack_bar_text);
        detailsTV.setTextColor(color);
    }

    public void setDetailsText(String text) {
        TextView detailsTV = (TextView) findViewById(AppResources.Id.snack_bar_text);
        // Null hides the view with GONE so it takes no space, and the text is also set to empty so
        // no old string remains.
        detailsTV.setVisibility(text == null ? View.GONE : View.VISIBLE);
        detailsTV.setText(text == null ? "" : text);
    }

    public void setPositiveButtonTextColor(int color) {
        TextView positiveButton = (TextView) findViewById(AppResources.Id.snack_bar_buttons_positive);
        positiveButton.setTextColor(color);
    }

    public void setPositiveButtonText(String text) {
        TextView positiveButton = (TextView) findViewById(AppResources.Id.snack_bar_buttons_positive);
        positiveButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
        positiveButton.setText(text == null ? "" : text);
    }

    public void setOnPostivieButtonClickListener(View.OnClickListener listener) {
        TextView positiveButton = (TextView) findViewById(AppResources.Id.snack_bar_buttons_positive);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButtonTextColor(int color) {
        TextView negativeButton = (TextView) findViewById(AppResources.Id.snack_bar_buttons_negative);
        negativeButton.setTextColor(color);
    }

    public void setNegativeButtonText(String text) {
        TextView negativeButton = (TextView) findViewById(AppResources.Id.snack_bar_buttons_negative);
        negativeButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
        negativeButton.setText(text == null ? "" : text);
    }

    public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
        TextView negativeButton = (TextView) findViewById(AppResources.Id.snack_bar_buttons_negative);
        negativeButton.setOnClickListener(listener);
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    @Override
    public void setVisibility(int visibility) {
        // Animations run only on a real change, so calling with GONE while already GONE plays
        // nothing.
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                if (inAnimation != null) {
                    startAnimation(inAnimation);
                }
            } else if (visibility == INVISIBLE || visibility == GONE) {
                if (outAnimation != null) {
                    startAnimation(outAnimation);
                }
            }
        }
        // The super call runs in every case, including when the value is unchanged, after any
        // animation has started.
        super.setVisibility(visibility);
    }
}
