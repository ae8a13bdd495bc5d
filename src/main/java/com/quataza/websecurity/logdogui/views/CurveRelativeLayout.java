/*
 * Fills a white shape whose lower edge is a downward arc, drawn before the RelativeLayout's own
 * content. onSizeChanged rebuilds the paint and path from the new width and height. onDraw fills
 * that path once it exists.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quataza.websecurity.logdogui.R;

public class CurveRelativeLayout extends RelativeLayout {

    private Context context;
    private Path path;
    private Paint paint;

    public CurveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.white));

        path = new Path();
        final RectF oval = new RectF();
        // A negative offset pushes the oval 20% of the width past each side, so for w=100 it runs
        // from -20 to 120.
        float offset = -0.2f;
        // Oval wider than the view and mostly above it; its lower half forms a curved bottom edge
        oval.left = offset * w;
        oval.top = -0.8f * h;
        oval.right = w - offset * w;
        oval.bottom = 0.15f * h;


        // A new Path starts at (0,0), so this draws a line from the view's top-left corner to the
        // oval's top-left corner.
        path.lineTo(oval.left, oval.top);
        // Sweeping 180 degrees clockwise from 0 traces the oval's lower half from right to left.
        // For h=100 its lowest point is at y=15. Passing false joins the arc to the current point
        // with a line, which closes the filled region.
        path.arcTo(oval, 0, 180, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is null until the first size change.
        if(path != null) {
            canvas.drawPath(path, paint);
        }
        super.onDraw(canvas);
    }
}
