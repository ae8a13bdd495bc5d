/*
 * Draws a circular gauge: a dashed track arc over the configured start and sweep angles, and an
 * indicator arc painted with a horizontal gradient from startColor to endColor. The XML
 * constructor reads attributes and precomputes degrees per unit of value. setValue turns a value
 * into progressAngle and invalidates. onDraw recomputes the arc bounds from size and padding on
 * every pass. A positive indicatorSweep draws a fixed-width segment at progressAngle; otherwise
 * the indicator fills from startAngle to progressAngle.
 */
package com.quataza.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quataza.StyleableRes;
import com.quataza.websecurity.R;

/**
 * Radial gauge with a dashed track and a gradient indicator arc.
 */
public class CardProtectorGaugeView extends View
{

    private Paint paint;

    private float strokeWidth;
    private int trackColor;
    /**
     * Width in degrees of the moving indicator segment; zero or less selects fill mode in onDraw.
     */
    private int indicatorSweep;
    private int value;
    private int startAngle;
    private int sweepAngle;
    private int maxValue;
    private int minValue;
    private float arcLeft;
    private float arcTop;
    private float arcRight;
    private float arcBottom;
    private RectF arcBounds;
    private String strokeCap;
    private int startColor;
    private int endColor;
    /**
     * Angle the indicator reaches, derived from value in setValue; initPaint resets it to
     * startAngle.
     */
    private int progressAngle;
    private Context context;
    private AttributeSet attrs;
    /**
     * Degrees per unit of value, abs(sweepAngle) / (maxValue - minValue); the defaults give 360 /
     * 1000 = 0.36.
     */
    private double scale;

    /**
     * Without attributes, every attribute-backed field stays zero, so sweepAngle and scale are 0,
     * the track arc is empty and setValue never moves progressAngle.
     */
    public CardProtectorGaugeView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CardProtectorGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;

        // Define the gauge's attributes
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.CustomGauge, 0, 0);
        // Attributes are read by index into StyleableRes.CustomGauge, so each index must match
        // that array's order; the defaults give a full 360-degree track over 0..1000.
        strokeWidth = a.getDimension(4, 10);
        trackColor = a.getColor(3, getResources().getColor(R.color.alert_gray_bg));
        strokeCap = a.getString(5);
        startAngle = a.getInt(6, 0);
        sweepAngle = a.getInt(7, 360);
        minValue = a.getInt(8, 0);
        maxValue = a.getInt(9, 1000);
        indicatorSweep = a.getColor(0, 0);
        startColor = a.getColor(1, getResources().getColor(
                R.color.white));
        endColor = a.getColor(2, getResources().getColor(
                R.color.white));


        // Computed after the reads because it needs the sweep and the value range.
        scale = (Math.abs(sweepAngle))  / (double)(maxValue - minValue);

        a.recycle();

        initPaint();
    }

    /**
     * A "BUTT" or "ROUND" cap string is applied as named, an empty or missing one gives BUTT, and
     * any other string keeps the Paint default. It also resets value and progressAngle, so it must
     * run after the attributes are read.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        if (!TextUtils.isEmpty(strokeCap)) {
            if (strokeCap.equals("BUTT")) {
                paint.setStrokeCap(Paint.Cap.BUTT);
            } else if (strokeCap.equals("ROUND")) {
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else {
            paint.setStrokeCap(Paint.Cap.BUTT);
        }

        paint.setStyle(Paint.Style.STROKE);
        arcBounds = new RectF();
        value = minValue;
        progressAngle = startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // py1 holds the right padding and px2 the top padding; the width subtracts left and right,
        // the height top and bottom.
        float px1 = getPaddingLeft();
        float py1 = getPaddingRight();
        float px2 = getPaddingTop();
        float py2 = getPaddingBottom();

        float drawingWidth = getWidth() - (py1 + px1);
        float drawingHeight = getHeight() - (py2 + px2);
        float radius;


        // The radius is half the larger drawing dimension.
        if (drawingWidth > drawingHeight)
            radius = drawingWidth / (float) 2;
        else
            radius = drawingHeight / (float) 2;


        // Each bound is shifted by half its dimension minus the radius, so the rectangle keeps the
        // drawing size: a 200x100 area gives radius 100 and bounds from (left, top-50) to
        // (left+200, top+50).
        arcLeft = (float) ((drawingWidth / (float) 2) - radius) + px1;
        arcTop = (float) ((drawingHeight / (float) 2) - radius) + px2;
        arcRight = ((float) (px1 + ((drawingWidth / (float) 2) - radius)) + drawingWidth);
        arcBottom = ((float) ((drawingHeight / (float) 2) - radius)
                + px2 + drawingHeight);

        arcBounds.set(arcLeft, arcTop, arcRight, arcBottom);

        // track
        paint.setColor(trackColor);
        paint.setShader(null);
        // Dashes of 15 with gaps of 25; the effect stays on the paint, so the indicator arcs are
        // dashed as well.
        DashPathEffect dashPath = new DashPathEffect(new float[]{15, 25}, 0);
        paint.setPathEffect(dashPath);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        // indicator
        paint.setColor(startColor);
        // The gradient spans the full view width at mid-height, so an arc's colour depends on its
        // x position, not its angle.
        paint.setShader(new LinearGradient(0, getHeight() / 2, getWidth(), getHeight() / 2, startColor, endColor, Shader.TileMode.CLAMP));

        if (indicatorSweep > 0) {
            // The segment is centred on progressAngle once there is room past startAngle, else it
            // begins at progressAngle. With start 135 and a sweep of 20: progressAngle 200 draws
            // 190..210, and progressAngle 140 draws 140..160.
            if (progressAngle > startAngle + (indicatorSweep / 2))
                canvas.drawArc(arcBounds, progressAngle - indicatorSweep / 2, indicatorSweep, false, paint);
            else
                canvas.drawArc(arcBounds, progressAngle, indicatorSweep, false, paint);
        } else {
            // In fill mode the minimum value still shows a 1-degree sliver at startAngle.
            if (value == minValue) {
                canvas.drawArc(arcBounds, startAngle, 1, false, paint);
            } else {
                canvas.drawArc(arcBounds, startAngle, progressAngle - startAngle, false,
                        paint);
            }
        }
    }

    public void setValue(int value) {
        this.value = value;
        // Values are not clamped to the range, and the int cast drops fractional degrees; with
        // start 135, min 0 and scale 0.36, value 500 gives 135 + 180 = 315.
        progressAngle = (int) (startAngle + ((this.value - minValue) * scale));
        invalidate();
    }

    public void setEndValueColor(int endValueColor) {

        // Re-reads attribute index 2, so an end colour set in XML wins and the argument, a colour
        // resource id, is only the fallback. The view is not invalidated, so the change shows at
        // the next redraw.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.CustomGauge, 0, 0);
        endColor = a.getColor(2, getResources().getColor(
                endValueColor));
        a.recycle();
    }

    public int getValue()
    {
        return value;
    }

}
