/*
 * A LinearLayout that shows a glyph icon, a name and a circular badge for one protection category,
 * with dimmed, scanned and pulsing states. initViews inflates the layout, caches the three
 * children, applies white text and a zero-count badge, and then replaces the name, glyph and risk
 * count with XML attribute values when they are present. dimContents hides the badge and fades the
 * texts to half opacity, and setScanned reverses this. getBadgeScreenCoordinate gives other views
 * a screen target near the badge.
 */
package com.quataza.websecurity.logdogui.totalprotectionmainscreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.views.CircularTextView;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

public class CategoryIconWithCounterView extends LinearLayout {
    private CustomFontTextView icon;
    private TextView name;
    private CircularTextView badge;

    public CategoryIconWithCounterView(Context context) {
        super(context);
        initViews(context, null);
    }

    public CategoryIconWithCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CategoryIconWithCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The layout is inflated before any findViewById, since all three fields are looked up
        // among the inflated children.
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.category_icon_with_counter_view_layout, this);
        icon = (CustomFontTextView) findViewById(AppResources.Id.category_protection_icon);
        icon.setText(""); // Setting empty default text
        icon.setTextColor(context.getResources().getColor(AppResources.Color2.white));
        name = (TextView) findViewById(AppResources.Id.category_protection_name);
        name.setTextColor(context.getResources().getColor(AppResources.Color2.white));
        name.setText(""); // Setting empty default text
        badge = (CircularTextView) findViewById(AppResources.Id.category_protection_icon_badge);
        badge.setSolidColor(context.getResources().getColor(AppResources.Color2.category_icon_badge_bg_risks_color));
        badge.setTextColor(context.getResources().getColor(AppResources.Color2.category_icon_badge_text_color));
        // Default badge before any attributes are read: a count of 0 gives the check mark on the
        // protected color.
        setCategoryIconBadge(0);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CategoryIconWithCounterView);

            String name = a.getString(AppResources.StyleableRes.CategoryIconWithCounterView_name);
            String iconUnicode = a.getString(AppResources.StyleableRes.CategoryIconWithCounterView_icon_unicode);
            // A missing attribute reads as 0, which again gives the check mark.
            int numberOfRisks = a.getInteger(AppResources.StyleableRes.CategoryIconWithCounterView_number_of_risks, 0);

            setCategoryIconBadge(numberOfRisks);

            // The local name hides the field, which is why this.name is used below; an empty or
            // null attribute keeps the empty default.
            if (!TextUtils.isEmpty(name)) {
                this.name.setText(name);
            }

            if (!TextUtils.isEmpty(iconUnicode)) {
                this.icon.setText(iconUnicode);
            }

            a.recycle();
        }
    }

    private void setCategoryIconBadge(int numberOfRisks) {
        // The badge is always made visible, which undoes the INVISIBLE set by dimContents.
        badge.setVisibility(View.VISIBLE);
        // For example, 3 risks shows "3" on the risks color, while 0 or a negative count shows the
        // check mark on the protected color.
        badge.setText(numberOfRisks > 0 ? Integer.toString(numberOfRisks) : "✓");
        badge.setSolidColor(numberOfRisks > 0 ? getContext().getResources().getColor(AppResources.Color2.category_icon_badge_bg_risks_color) : getContext().getResources().getColor(AppResources.Color2.category_icon_badge_bg_protected_color));
    }

    public void setCategoryIconUnicode(String iconUnicode) {
        icon.setText(iconUnicode);
    }

    public void setCategoryName(String name) {
        this.name.setText(name);
    }

    /**
     * Reverses dimContents: the badge is redrawn and shown, the icon and name return to full
     * opacity over 300 ms, and the view becomes clickable.
     */
    public void setScanned(int numberOfRisks) {
        setCategoryIconBadge(numberOfRisks);
        icon.animate().setDuration(300).alpha(1f).start();
        name.animate().setDuration(300).alpha(1f).start();
        setClickable(true);
    }

    /**
     * Get the badge location in screen coordinates, shifted right by a fifth of its width.
     *
     * @return Screen coordinates of the badge
     */
    public Point getBadgeScreenCoordinate() {
        int[] location = new int[2];
        badge.getLocationOnScreen(location);
        // For example, a 50 px wide badge at screen (200, 400) returns (210, 400). Before layout
        // the width is 0 and the location is not yet final.
        int eyesOffset = badge.getWidth() / 5;
        return new Point(location[0] + eyesOffset, location[1]);
    }

    public void dimContents() {
        badge.setVisibility(INVISIBLE);
        icon.animate().setDuration(300).alpha(0.5f).start();
        name.animate().setDuration(300).alpha(0.5f).start();
    }

    public void playPulseAnimation() {
        // The radius goes from 0 to 22. REVERSE mode with 3 repeats gives four passes (up, down,
        // up, down), so it ends back at 0.
        ValueAnimator shadowsAnimation = ValueAnimator.ofFloat(0f, 22f);
        shadowsAnimation.setRepeatCount(3);
        shadowsAnimation.setRepeatMode(ValueAnimator.REVERSE);
        shadowsAnimation.setInterpolator(new LinearInterpolator());

        shadowsAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies the current radius as a centered white glow on both texts.
                name.setShadowLayer((Float) animation.getAnimatedValue(), 0, 0, getContext().getResources().getColor(AppResources.Color2.white));
                icon.setShadowLayer((Float) animation.getAnimatedValue(), 0, 0, getContext().getResources().getColor(AppResources.Color2.white));
            }
        });

        // Scales from the current size toward 1.12. The same repeat count and mode as the shadow
        // bring it back to its starting scale after four passes.
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.12f),
                PropertyValuesHolder.ofFloat("scaleY", 1.12f));
        scaleAnimation.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimation.setRepeatCount(3);
        scaleAnimation.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnimation, shadowsAnimation);
        // The set duration is applied to each child animator, so each pass lasts 1400 ms, about
        // 5600 ms in total after the 800 ms delay.
        set.setDuration(1400);
        set.setStartDelay(800);
        set.start();
    }
}
