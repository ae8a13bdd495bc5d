/*
 * A text view drawn over a filled circle with a ring around it. draw paints a circle in
 * strokeColor, then a smaller one in solidColor inset by the stroke width, then the normal text on
 * top. The setters only store values and do not invalidate, so changes show at the next redraw.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CircularTextView extends AppCompatTextView {
    private float strokeWidthPx;
    int strokeColor;
    int solidColor;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint solidCircle = new Paint();
        solidCircle.setColor(solidColor);
        solidCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokeCircle = new Paint();
        strokeCircle.setColor(strokeColor);
        strokeCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        float height = this.getHeight();
        float width = this.getWidth();

        // The diameter is the larger side. setHeight and setWidth, called from inside draw, resize
        // the view to a square of that size and request a new layout.
        int diameter = height > width ? (int) height : (int) width;
        int radius = diameter/2;
        this.setHeight(diameter);
        this.setWidth(diameter);
        // The centre uses integer division; a 61x40 view gives diameter 61 and centre 30.
        canvas.drawCircle(diameter/2, diameter/2, radius, strokeCircle);
        canvas.drawCircle(diameter/2, diameter/2, radius-strokeWidthPx, solidCircle);
        super.draw(canvas);
    }

    /**
     * Converts dp to pixels with the display density; for example, 2 dp at density 3 gives a 6 px
     * ring.
     */
    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidthPx = scale * dp;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setSolidColor(int color) {
        this.solidColor = color;
    }
}
