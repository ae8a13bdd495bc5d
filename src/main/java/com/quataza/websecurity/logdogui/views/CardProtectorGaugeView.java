/*
 * A gauge that draws a dashed background arc and, over it, a gradient-coloured arc marking the
 * current value. The XML constructor reads stroke, angle, value-range and point attributes from
 * the CustomGauge styleable and works out degrees per value unit. setValue turns a value into
 * pointAngle and invalidates, and onDraw rebuilds the bounding rect from size and padding on every
 * frame. A positive pointSize marks the value with a short segment of that many degrees; otherwise
 * an arc is filled from the start angle up to the value.
 */
package com.quataza.websecurity.logdogui.views;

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

import com.quataza.websecurity.logdogui.AppResources;

public class CardProtectorGaugeView extends View {
    private Context context;
    private AttributeSet attrs;


    private int value;
    private int sweepAngle;
    private int startAngle;

    private double degreesPerValue;

    private Paint paint;

    private float strokeWidth;
    private int strokeColor;
    private String strokeCap;

    private RectF arcRect;


    private float arcLeft;
    private float arcRight;
    private float arcTop;
    private float arcBottom;

    private int startValue;
    private int endValue;

    private int pointSize;
    private int pointStartColor;
    private int pointEndColor;
    private int pointAngle;

    /**
     * No attributes are read here, so every setting keeps its Java default: zero angles, an empty
     * range, transparent colours and degreesPerValue of 0. As a result, setValue always leaves the
     * point at the start angle.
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

        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.CustomGauge, 0, 0);

        strokeWidth = array.getDimension(AppResources.Styleable.CustomGauge_strokeWidth, 10f);
        strokeColor = array.getColor(AppResources.Styleable.CustomGauge_strokeColor, getResources().getColor(AppResources.Color2.alert_gray_bg));
        strokeCap = array.getString(AppResources.Styleable.CustomGauge_strokeCap);
        startAngle = array.getInt(AppResources.Styleable.CustomGauge_startAngel, 0);
        sweepAngle = array.getInt(AppResources.Styleable.CustomGauge_sweepAngel, 360);

        startValue = array.getInt(AppResources.Styleable.CustomGauge_startValue, 0);
        endValue = array.getInt(AppResources.Styleable.CustomGauge_endValue, 1000);

        pointSize = array.getColor(AppResources.Styleable.CustomGauge_pointSize, 0);
        pointStartColor = array.getColor(AppResources.Styleable.CustomGauge_pointStartColor, getResources().getColor(AppResources.Color2.white));
        pointEndColor = array.getColor(AppResources.Styleable.CustomGauge_pointEndColor, getResources().getColor(AppResources.Color2.white));

        // Degrees per value unit; for example, a sweep of 270 over 0 to 1000 gives 0.27. The
        // absolute sweep is used, so a negative sweep still yields a positive rate. If the start
        // and end values are equal, the double division gives infinity or NaN instead of throwing.
        degreesPerValue = Math.abs(sweepAngle) / ((double)(endValue - startValue));
        array.recycle();
        initPaint();
    }

    /**
     * Must run after the fields are read because the paint copies strokeColor and strokeWidth. A
     * null or empty strokeCap sets BUTT, and an unrecognised string leaves the paint's default
     * cap. The method also resets value and pointAngle to the start of the range.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(strokeColor);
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
        arcRect = new RectF();
        value = startValue;
        pointAngle = startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float paddingLeft = (float)getPaddingLeft();
        float paddingRight = (float)getPaddingRight();
        float paddingTop = (float)getPaddingTop();
        float paddingBottom = (float)getPaddingBottom();

        float layoutWidth = (float)getWidth() - (paddingRight + paddingLeft);
        float layoutHeight = (float) getHeight() - (paddingBottom + paddingTop);

        // The radius is half the larger side, but the rect takes the size of the content area,
        // offset by the difference. For a 300x200 view with no padding, r is 150 and the rect runs
        // from (0,-50) to (300,150): the same size as the content, shifted up by 50.
        float r;
        if (layoutWidth > layoutHeight) {
            r = layoutWidth / 2f;
        } else {
            r = layoutHeight / 2f;
        }

        arcLeft = (layoutWidth / 2f - r + paddingLeft);
        arcTop = (layoutHeight / 2f - r + paddingTop);
        arcRight = (layoutWidth / 2f - r + paddingLeft + layoutWidth);
        arcBottom = (layoutHeight / 2f - r + paddingTop + layoutHeight);

        arcRect.set(arcLeft, arcTop, arcRight, arcBottom);

        //draw arc
        paint.setColor(strokeColor);
        paint.setShader(null);
        // Dashes are 15 px with 25 px gaps. The path effect stays on the paint, so the value arc
        // drawn next is dashed too.
        DashPathEffect effect = new DashPathEffect(new float[] {15f, 25f}, 0);
        paint.setPathEffect(effect);
        canvas.drawArc(arcRect, (float) startAngle, (float) (sweepAngle), false, paint);

        // draw point
        paint.setColor(pointStartColor);
        // A horizontal gradient across the full view width, so the colour at any point depends on
        // its x position, not on the value.
        paint.setShader(new LinearGradient(0, getHeight() / 2, getWidth(), getHeight() / 2, pointStartColor, pointEndColor, Shader.TileMode.CLAMP));

        if (pointSize > 0) {
            // Centres the segment on pointAngle unless that would start it before startAngle. With
            // start 135 and size 10, a point at 180 draws 175 to 185, while a point at 138 draws
            // 138 to 148.
            if ( pointAngle > startAngle + (pointSize/2)) {
                canvas.drawArc(arcRect, (float) pointAngle - (pointSize/2), (float) pointSize, false, paint);
            }
            else {
                canvas.drawArc(arcRect, (float) pointAngle, (float) pointSize, false, paint);
            }
        }
        else{
            // At the start value a 1-degree sliver is drawn; otherwise the arc runs from
            // startAngle to pointAngle.
            if (value == startValue) {
                canvas.drawArc(arcRect, (float) (startAngle), (float) 1, false, paint);
            }
            else{
                canvas.drawArc(arcRect, (float) (startAngle), (float) (pointAngle - startAngle), false, paint);
            }
        }
    }

    public void setValue(int value) {
        this.value = value;
        // The angle offset is truncated to an int. With start 135, range 0 to 1000 and sweep 270,
        // value 500 gives 135 + 135 = 270. Values outside the range are not clamped, so the arc
        // can extend past the sweep.
        this.pointAngle = startAngle + (int)((this.value - startValue) * degreesPerValue);
        invalidate();
    }

    public void setEndValueColor(int colorRes){
        // Only applies colorRes if the layout did not set pointEndColor. It does not invalidate.
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.CustomGauge, 0, 0);

        // colorRes is a colour resource id resolved through getResources().getColor, not a colour
        // value.
        pointEndColor = array.getColor(AppResources.Styleable.CustomGauge_pointEndColor, getResources().getColor(colorRes));

        array.recycle();
    }

    public int getValue() {
        return value;
    }
}
