/*
 * Static helpers for view effects: a delayed scale-in, a staggered fade-in of three star images, a
 * background setter that works on old and new API levels, and dimming of disabled buttons and text
 * views.
 */
package com.quataza.websecurity.logdogui.alertsscreens;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;

public class ViewAnimations {

    public static void scaleIn(final View view) {
        final int ANIMATION_DELAY = 200;
        final int ANIMATION_DURATION = 1000;
        final float ANIMATION_SCALE_FROM = 0.4f;
        final float ANIMATION_SCALE_TO = 1f;

        // The pivot is at 0.5 of the view's own width and height, so the view grows from 40
        // percent to full size around its centre. With the 200 ms offset and 1000 ms duration, it
        // ends 1200 ms after the call.
        ScaleAnimation anim = new ScaleAnimation(ANIMATION_SCALE_FROM, ANIMATION_SCALE_TO,
                ANIMATION_SCALE_FROM, ANIMATION_SCALE_TO, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setStartOffset(ANIMATION_DELAY);
        anim.setDuration(ANIMATION_DURATION);
        view.startAnimation(anim);
    }

    public static void setBackground(View view, int drawable) {
        final int JELLY_BEAN = 16;

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable. Both
        // paths load the drawable through the context held by QuataZaCommon's config, not the
        // view's own context.
        if (Build.VERSION.SDK_INT < JELLY_BEAN) { //Until API level 16
            view.setBackgroundDrawable(QuataZaCommon.getInstance().getConfig().getContext().getResources().getDrawable(drawable));
        } else { //API level 16+
            view.setBackground(QuataZaCommon.getInstance().getConfig().getContext().getResources().getDrawable(drawable));
        }
    }

    public static void fadeInSequence(final ImageView star2, final ImageView star5, final ImageView star7) {
        final int ANIMATION_DURATION = 900;
        final float ANIMATION_ALPHA_FROM = 0f;
        final float ANIMATION_ALPHA_TO = 1;
        final int ANIMATION_DELAY1 = 120;
        final int ANIMATION_DELAY2 = 500;
        final int ANIMATION_DELAY3 = 1000;

        //Create animations one by one
        Animation anim1 = new AlphaAnimation(ANIMATION_ALPHA_FROM, ANIMATION_ALPHA_TO);
        anim1.setDuration(ANIMATION_DURATION);
        anim1.setStartOffset(ANIMATION_DELAY1);
        Animation anim2 = new AlphaAnimation(ANIMATION_ALPHA_FROM, ANIMATION_ALPHA_TO);
        anim2.setDuration(ANIMATION_DURATION);
        anim2.setStartOffset(ANIMATION_DELAY2);
        Animation anim3 = new AlphaAnimation(ANIMATION_ALPHA_FROM, ANIMATION_ALPHA_TO);
        anim3.setDuration(ANIMATION_DURATION);
        anim3.setStartOffset(ANIMATION_DELAY3);

        //start the animations...
        star7.startAnimation(anim1);
        star7.setVisibility(View.VISIBLE);

        star2.startAnimation(anim2);
        star2.setVisibility(View.VISIBLE);

        star5.startAnimation(anim3);
        star5.setVisibility(View.VISIBLE);
    }

    public static void disable(Button button) {
        // Alpha 120 out of 255, about 47 percent opacity, is applied to both the background
        // drawable and the text colours.
        final int OPACITY = 120;

        button.setEnabled(false);
        button.getBackground().setAlpha(OPACITY);
        button.setTextColor(button.getTextColors().withAlpha(OPACITY));
    }

    public static void disable(TextView textView) {
        final int OPACITY = 120;

        // Text views get the same dimmed text colour, but their background is left unchanged.
        textView.setEnabled(false);
        textView.setTextColor(textView.getTextColors().withAlpha(OPACITY));
    }
}
