/*
 * Small static view helpers: opening a link in another app, reading the screen width, converting
 * dp to pixels, blurring the text in a view tree, and pinning a LinearLayout to the bottom of a
 * RelativeLayout with another view kept above it. applyBlur walks the tree and hands each TextView
 * to applyBlurToText, which sizes the blur from that view's text size. The other helpers work
 * independently of each other.
 */
package com.quataza.websecurity.logdogui.fonts;

import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;

public class ViewUtils {

    public static  enum BlurLevel {
        HIGH,
        MEDIUM,
        LOW
    }

    /**
     * Failures such as a malformed URI or no activity to handle the intent are logged and ignored.
     * The page opens in a task of its own, so a non-Activity context can start it too.
     */
    public static void openUrl(String aParameter, Context context) {
        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aParameter)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }catch(Exception aException){
            LogHelper.logException(aException);
        }
    }


    /**
     * Uses getRealSize, so the result is the full physical display width in pixels for the current
     * orientation, including areas taken by system bars.
     */
    public static int getScreenWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    /**
     * Multiplies dp by the display density and truncates toward zero; for example, 10 dp at
     * density 2.75 is 27.5 and returns 27.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Uses the same recursive walk as the typeface helper. Nested ViewGroups are descended and
     * each TextView leaf gets its own mask filter; other views are left alone.
     */
    public static void applyBlur(ViewGroup rootView, BlurMaskFilter.Blur blurType, BlurLevel level) {
        int viewCount = rootView.getChildCount();

        for ( int i = 0; i < viewCount; i++) {
            View view = rootView.getChildAt(i);
            if (view instanceof ViewGroup) {
                applyBlur((ViewGroup)view, blurType, level);
            }
            else if ( view instanceof TextView) {
                applyBlurToText((TextView)view, blurType, level);
            }
        }
    }

    /**
     * The factor divides the text size, so HIGH produces the largest radius: for 42 px text, HIGH
     * gives 14, MEDIUM gives 6 and LOW about 3.8. Any level other than HIGH or MEDIUM, including
     * null, uses the LOW factor.
     */
    public static void applyBlurToText(TextView textView, BlurMaskFilter.Blur type, BlurLevel level) {
        float radius;
        float radiusFactor;
        if ( level == BlurLevel.HIGH ) {
            radiusFactor = 3f;
        }
        else if ( level == BlurLevel.MEDIUM ) {
            radiusFactor = 7f;
        }
        else {
            radiusFactor = 11f;
        }
        radius = textView.getTextSize()/ radiusFactor;

        BlurMaskFilter filter = new BlurMaskFilter(radius, type);
        // The view is drawn on a software layer because hardware acceleration does not apply
        // BlurMaskFilter on older Android versions; without it the blur may not show.
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setMaskFilter(filter);

    }

    /**
     * Adds bottom to parent at full width, pinned to the parent's bottom edge, then adds a rule
     * keeping top above it. top's layout params are cast to RelativeLayout.LayoutParams, so top
     * must already belong to a RelativeLayout. bottom needs an id for the ABOVE rule to refer to.
     */
    public static void attachBelow(RelativeLayout parent,  View top, LinearLayout bottom) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The value 1 enables this rule, the same as RelativeLayout.TRUE.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        bottom.setLayoutParams(params);
        parent.addView(bottom);
        ((RelativeLayout.LayoutParams)top.getLayoutParams()).addRule(RelativeLayout.ABOVE, bottom.getId());
    }
}
