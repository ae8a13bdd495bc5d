/*
 * An ImageView that paints a rounded progress bar. It draws an outline-colored rectangle, then a
 * white rectangle inset by one stroke, then a dark-blue fill whose width follows the progress
 * fraction. setProgress stores the fraction and requests a redraw.
 */
package com.quataza.websecurity.logdogui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quataza.websecurity.logdogui.R;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

public class ScanningProgress extends ImageView {

    public ScanningProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paint and rect are reused across every draw call.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    /**
     * Treated as a fraction of the width. For example, 0.5 fills about half the bar.
     */
    private float progress = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius and stroke are converted from dp to pixels on each draw.
        final int cornerRadius = ViewUtils.dpToPx(getContext(), 3);
        final int stroke = ViewUtils.dpToPx(getContext(), 1);

        paint.setColor(getContext().getResources().getColor(R.color.progress_stroke));
        rect.left = 0;
        rect.right = getWidth();
        rect.top = 0;
        rect.bottom = getHeight();
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(Color.WHITE);
        rect.left = stroke;
        rect.right = getWidth() - stroke;
        rect.top = stroke;
        rect.bottom = getHeight() - stroke;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(getContext().getResources().getColor(R.color.text_dark_blue));
        rect.left = stroke;
        // Top and bottom keep the inset values from the white rectangle. For width 200, stroke 2
        // and progress 0.5, the right edge is 200*0.5-2=98.
        rect.right = getWidth() * progress - stroke;
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate schedules onDraw so the new progress is shown.
        invalidate();
    }
}
