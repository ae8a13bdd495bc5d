/*
 * Draws a horizontal progress bar over an ImageView: onDraw paints a rounded outline, a white
 * interior inset by 1dp, then a dark-blue fill whose right edge follows the progress fraction.
 * setProgress stores the fraction and invalidates the view. startProgress records the start time
 * and completion callback, then posts a ProgressTick 50 ms later, and scheduleTimeout posts a
 * ProgressFinisher after the same delay.
 */
package com.quataza.ui.mainscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quataza.util.DimenUtils;
import com.quataza.websecurity.R;

public class ScanningProgress extends ImageView {
	long startTime;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();
	private float progress = 0f;

	Runnable completionCallback;

	public ScanningProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int roundRadius = DimenUtils.dpToPx(getContext(), 3);
		paint.setColor(getContext().getResources().getColor(
				R.color.progress_stroke));

		bounds.left = 0;
		bounds.right = getWidth();

		bounds.top = 0;
		bounds.bottom = getHeight();

		canvas.drawRoundRect(bounds, roundRadius, roundRadius, paint);

		int widthOffsetPixels = DimenUtils.dpToPx(getContext(), 1);

		paint.setColor(0xFFFFFFFF);
		bounds.left = widthOffsetPixels;
		bounds.right = getWidth() - widthOffsetPixels;

		bounds.top = widthOffsetPixels;
		bounds.bottom = getHeight() - widthOffsetPixels;

		canvas.drawRoundRect(bounds, roundRadius, roundRadius, paint);

		paint.setColor(getContext().getResources().getColor(
				R.color.text_dark_blue));
		bounds.left = widthOffsetPixels;
		// For a 200 px wide view with progress 0.5 and 1dp equal to 2 px, the fill runs from x=2
		// to x=98.
		bounds.right = (float) getWidth() * progress - widthOffsetPixels;

		canvas.drawRoundRect(bounds, roundRadius, roundRadius, paint);
	}

	public void setProgress(final float newProgress) {
		this.progress = newProgress;
		this.invalidate();
	}

	public void startProgress(Runnable completion) {
		this.startTime = System.currentTimeMillis();
		this.completionCallback = completion;
		this.scheduleTick();
	}

	final void scheduleTick() {

		postDelayed(new ProgressTick(this), 50);

	}

	final void scheduleTimeout() {

		postDelayed(new ProgressFinisher(this), 50);
	}
}
