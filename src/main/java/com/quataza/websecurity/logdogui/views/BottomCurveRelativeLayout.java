/*
 * A RelativeLayout that paints a white filled arc along its bottom edge under its children.
 * onSizeChanged rebuilds the paint and the arc's bounding oval for each new size, and onDraw fills
 * the upper half of that oval. As with any ViewGroup, onDraw runs only when the group itself draws
 * something, such as a background.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quataza.websecurity.logdogui.AppResources;

public class BottomCurveRelativeLayout extends RelativeLayout {

    private Context context;
    private Paint paint;
    private RectF arcBounds;

    public BottomCurveRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(AppResources.Color2.white));
        paint.setStrokeWidth(0);

        // The oval is 18% of the height tall. For h = 500, height is 45 and the oval spans 455 to
        // 547, so its upper half covers from 455 down to its centre at 501, and about 45 px of it
        // shows above the bottom edge.
        float height = h * 0.09f;
        arcBounds = new RectF();
        arcBounds.set(0, h - height, w, h + height + 2);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Sweeping -180 degrees from 0 runs counter-clockwise through the top, filling the oval's
        // upper half. Children are drawn after onDraw, so they appear over the arc.
        canvas.drawArc(arcBounds, 0, -180, false, paint);
        super.onDraw(canvas);
    }
}
