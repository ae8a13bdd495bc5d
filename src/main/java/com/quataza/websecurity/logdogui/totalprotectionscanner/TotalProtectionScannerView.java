/*
 * Draws a circular scan dial: each ScanSegment gets an equal wedge in two concentric bands plus a
 * round marker holding its icon, around a white centre disc that shows a label or a percentage.
 * onSizeChanged derives every radius and bound from the view size, and onDraw reads those together
 * with totalProgress and progressOffset, which the animators change. startProgressAnimation drives
 * totalProgress from 0 to 100 and, when a segment other than the last completes, pauses to rotate
 * the dial by one wedge before resuming; each changed value goes through setTotalProgress to the
 * ProgressListener. The listener and the segments from setAdapter must be set before progress or
 * taps occur, and text fitting uses centerRadius, which stays zero until the first layout.
 */
package com.quataza.websecurity.logdogui.totalprotectionscanner;

import static android.content.ContentValues.TAG;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogui.AppResources;

import java.util.ArrayList;

public class TotalProtectionScannerView extends View {

    /**
     * Receives tap, progress and completion callbacks; setTotalProgress, playCompletionAnimation
     * and a centre tap all call it, so it must be set before any of these happen.
     */
    private ProgressListener progressListener;

    // States
    private float width, height, radius, centerRadius;

    // Datamodel
    private ArrayList<ScanSegment> segments = new ArrayList<>();

    /**
     * Created once by startPulse and reused afterwards.
     */
    private ValueAnimator pulseAnimator;
    /**
     * Replaced on each startProgressAnimation call; resetView cancels it.
     */
    private ValueAnimator progressAnimator;

    // Paints
    private Paint whitePaint;
    private Paint centerTextPaint;
    /**
     * Text colour before and after a full progress run; the end colour is applied when
     * progressAnimator ends.
     */
    private int centerTextStartColor, centerTextEndColor;
    private Paint indicatorPaint, ringPaint;
    /**
     * Fills a disc slightly larger than the centre disc with an inner blur, so a soft rim shows
     * around part of the ring.
     */
    private Paint centerShadowPaint;
    private Paint iconPaint;
    private Paint segmentPaint;

    // Paths
    private Path indicatorPath = new Path();
    private Path ringPath = new Path();
    private Path shadowPath = new Path();
    /**
     * Reused for every wedge of both bands and reset before each one.
     */
    public Path segmentPath;

    // Rectf
    private RectF indicatorBounds = new RectF();
    private RectF centerBounds = new RectF();
    private RectF shadowBounds = new RectF();
    /**
     * Square bounds of the two bands: each band lies between an Outer and an Inner rect, both
     * sized from width only.
     */
    private RectF biggerOuterRectF, biggerInnerRectF, smallerOuterRectF, smallerInnerRectF;
    private float biggerInnerRadius, biggerOuterRadius;
    private float smallerInnerRadius, smallerOuterRadius;

    // Text attributes
    private String centerText;


    public TotalProtectionScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Icon font from the app assets; segment labels are glyphs drawn with it through
        // iconPaint.
        Typeface t = Typeface.createFromAsset(context.getAssets(), "icomoon.ttf");
        whitePaint = new Paint();
        setPaintDefaults(whitePaint);
        whitePaint.setStrokeWidth(0);
        whitePaint.setColor(getContext().getResources().getColor(AppResources.Color2.white));

        centerTextPaint = new Paint();
        setPaintDefaults(centerTextPaint);
        centerTextPaint.setStrokeWidth(0);

        centerTextPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        // Centre alignment makes the x passed to drawText the horizontal middle of the text.
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        setCenterTextStartColor(getContext().getResources().getColor(AppResources.Color2.scanner_progress_start_color));
        setCenterTextEndColor(getContext().getResources().getColor(AppResources.Color2.scanner_progress_start_color));

        indicatorPaint = new Paint();
        setPaintDefaults(indicatorPaint);
        indicatorPaint.setStrokeWidth(0);

        ringPaint = new Paint();
        setPaintDefaults(ringPaint);
        ringPaint.setStrokeWidth(0);
        ringPaint.setColor(getContext().getResources().getColor(AppResources.Color2.white));

        centerShadowPaint = new Paint();
        centerShadowPaint.setStyle(Paint.Style.FILL);
        centerShadowPaint.setStrokeWidth(0);
        centerShadowPaint.setColor(getContext().getResources().getColor(AppResources.Color2.scanner_center_shadow_color));
        // BlurMaskFilter is not applied under hardware acceleration, so the whole view is drawn
        // into a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int radius = 15;
        // Blur radius in pixels; INNER keeps the blur inside the edge of the shadow shape.
        centerShadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));

        iconPaint = new Paint();
        setPaintDefaults(iconPaint);
        iconPaint.setTypeface(t);
        iconPaint.setStrokeWidth(0);
        // Placeholder only; drawSegmentMarker sets the size for every marker.
        iconPaint.setTextSize(120);
        iconPaint.setTextAlign(Paint.Align.CENTER);

        // Arc trail
        segmentPaint = new Paint();
        setPaintDefaults(segmentPaint);
        segmentPaint.setStrokeWidth(1f);

        segmentPath = new Path();
        biggerOuterRectF = new RectF();
        biggerInnerRectF = new RectF();
        smallerOuterRectF = new RectF();
        smallerInnerRectF = new RectF();

        // Shown until progress starts; its size is fitted on the first draw through
        // needsTextRefresh, because centerRadius is still zero here.
        centerText = "SCAN";

        // Layout editors preview the view with three sample segments, since no adapter is set
        // there.
        if (isInEditMode()) {
            int defaultSegmentColor = context.getResources().getColor(AppResources.Color2.scanner_device_protection_start_color);
            int completedStartColor = context.getResources().getColor(AppResources.Color2.scanner_accounts_protection_start_color);
            int completedEndColor = context.getResources().getColor(AppResources.Color2.scanner_exposed_info_protection_start_color);
            int layerProtectedColor = context.getResources().getColor(AppResources.Color2.scanner_layer_protected_color);
            int layerAtRiskColor = context.getResources().getColor(AppResources.Color2.scanner_layer_at_risk_color);

            segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, "" + "\ue935", completedStartColor, layerProtectedColor));
            segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.DEVICE, "" + "\ue933", defaultSegmentColor, layerProtectedColor));
            segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.EXPOSED_INFO, "" + "\ue937", completedEndColor, layerAtRiskColor));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Calculate bounds for the inner/outer circles
        float paddingLeft = getPaddingLeft();
        float paddingRight = getPaddingRight();
        float paddingTop = getPaddingTop();
        float paddingBottom = getPaddingBottom();

        // Content size inside the padding; all circle geometry below uses these values, not the
        // raw view size.
        width = getWidth() - (paddingLeft + paddingRight);
        height = getHeight() - (paddingTop + paddingBottom);

        // Half of the larger side, e.g. a 600×600 content area gives radius 300.
        radius = width > height ? width / 2 : height / 2;

        // Both bands are sized as ratios of radius; the smaller band's ratio also sets the centre
        // disc, and startPulse later animates it between 0.51 and 0.47.
        setBiggerCircleSize(0.35f);
        setSmallerCircleSize(0.51f);
    }

    /**
     * The first rect is inset by ratio×radius and the second by a further 0.02×radius: with radius
     * 300 and ratio 0.35 they span 105..495 and 111..489, a 6 px band.
     */
    private void setBiggerCircleSize(float innerRadiusRatio) {
        float offset;
        offset = radius * innerRadiusRatio;
        biggerInnerRadius = radius - offset;
        biggerOuterRectF.set(offset, offset, width - offset, width - offset);

        offset = (innerRadiusRatio + 0.02f) * radius;
        biggerOuterRadius = radius - offset;
        biggerInnerRectF.set(offset, offset, width - offset, width - offset);
    }

    /**
     * The smaller band is 0.08×radius thick and its inner edge becomes the centre disc: with
     * radius 300 and ratio 0.51 the rects span 153..447 and 177..423, giving centerRadius 123, and
     * the shadow disc is 6% larger at about 130.4.
     */
    private void setSmallerCircleSize(float innerRadiusRatio) {
        float offset;
        offset = radius * innerRadiusRatio;
        smallerInnerRadius = radius - offset;
        smallerOuterRectF.set(offset, offset, width - offset, width - offset);

        offset = (innerRadiusRatio + 0.08f) * radius;
        smallerOuterRadius = radius - offset;
        smallerInnerRectF.set(offset, offset, width - offset, width - offset);

        centerRadius = radius - offset;
        float centerX = width / 2;
        float centerY = height / 2;
        centerBounds.set(centerX - centerRadius, centerY - centerRadius, centerX + centerRadius, centerY + centerRadius);

        float shadowRadius = 1.06f * centerRadius;
        shadowBounds.set(centerX - shadowRadius, centerY - shadowRadius, centerX + shadowRadius, centerY + shadowRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // progressOffset rotates the whole dial; Android arc angles start at 3 o'clock and grow
        // clockwise.
        float startAngle = progressOffset;
        // Equal wedge per segment, 360/n degrees, e.g. 120 for three segments.
        float incAngle = ((float) 100 / segments.size() / 100 * 360);

        // Iterating from the last index makes the last segment start at progressOffset and segment
        // 0 close the circle: for three segments at offset 0, indices 2, 1 and 0 take 0–120,
        // 120–240 and 240–360 degrees.
        for (int i = segments.size() - 1; i >= 0; i--) {
            ScanSegment segment = segments.get(i);
            float segmentProgress = getSegmentProgress(i);
            // Each segment paints its wedge in the bigger band, then its marker outside that band,
            // then its wedge in the smaller band.
            drawSegmentArc(segmentProgress, canvas, segment, startAngle, incAngle, biggerOuterRectF, biggerInnerRectF);
            drawSegmentMarker(segmentProgress, canvas, startAngle, incAngle, biggerOuterRectF, segment);
            drawSegmentArc(segmentProgress, canvas, segment, startAngle, incAngle, smallerOuterRectF, smallerInnerRectF);
            startAngle += incAngle;
        }

        // Closing the -20..100 degree arc gives a slice bounded by a chord; it is drawn before the
        // ring, so only its blurred rim outside centerBounds stays visible.
        shadowPath.reset();
        shadowPath.addArc(shadowBounds, -20, 120);
        shadowPath.close();
        canvas.drawPath(shadowPath, centerShadowPaint);

        ringPath.reset();
        ringPath.addArc(centerBounds, 0, 360);
        ringPath.close();
        // Filled white disc that carries the centre text.
        canvas.drawPath(ringPath, ringPaint);

        // Deferred first fit of the label, since centerRadius is only known after onSizeChanged.
        if (needsTextRefresh) {
            centerTextPaint.setColor(centerTextStartColor);
            setCenterText(centerText, 0.90f);
            needsTextRefresh = false;
        }

        float x = width / 2;
        // Shifts the baseline so the glyph box is centred vertically: ascent is negative, so with
        // ascent -80 and descent 20 the baseline lies 30 px below the centre.
        float y = (int) ((height / 2) - ((centerTextPaint.descent() + centerTextPaint.ascent()) / 2));

        canvas.drawText(centerText, x, y, centerTextPaint);
    }

    private void setPaintDefaults(Paint p) {
        p.setDither(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setAntiAlias(true);
    }

    public void setCenterTextStartColor(int centerTextStartColor) {
        this.centerTextStartColor = centerTextStartColor;
    }

    public void setCenterTextEndColor(int centerTextEndColor) {
        this.centerTextEndColor = centerTextEndColor;
    }

    /**
     * False only at exactly 0, the value resetView and startProgressAnimation set.
     */
    public boolean hasProgress() {
        return totalProgress != 0;
    }


    // Progress model

    private float totalProgress = 0;
    private boolean needsTextRefresh = true;
    /**
     * Rotation of the dial in degrees, moved by one wedge angle after a finished segment and set
     * back to 0 by resetView and startProgressAnimation.
     */
    public float progressOffset = 0;


    public float getTotalProgress() {
        return totalProgress;
    }

    /**
     * Maps overall 0..100 progress to one segment's 0..100: with three segments each covers 33.33
     * points, so totalProgress 50 gives index 1 the value (50−33.33)/33.33×100 = 50, while earlier
     * segments clamp to 100 and later ones to 0.
     */
    private float getSegmentProgress(int index) {
        float segPercentage = ((float) 100 / segments.size());
        float segStartProgress = segPercentage * index;

        float result = (((totalProgress - segStartProgress) / segPercentage)) * 100;
        if (result < 0) {
            result = 0;
        } else {
            // Anything that rounds up to 100 snaps to 100, e.g. 99.2 becomes 100, so drawing and
            // the pause check in startProgressAnimation see exactly 100.
            double ceilResult = Math.ceil(result);
            if (ceilResult >= 100) {
                result = 100;
            }
        }

        return result;
    }

    /**
     * An exact nonzero boundary belongs to the segment just finished: with three segments, 33.33
     * gives 1.0 and index 0, and 100 gives 3.0 and index 2; other values are truncated, so 50
     * gives 1.5 and index 1, and non-boundary values past the end clamp to the last index.
     */
    private int getSegmentIndex(float currentProgress) {
        float segPercentage = ((float) 100 / segments.size());
        float segIndex = (currentProgress / segPercentage);

        if (segIndex != 0 && segIndex == Math.floor(segIndex)) {
            segIndex = (segIndex - 1);
        } else if (segIndex >= segments.size()) {
            segIndex = segments.size() - 1;
        }

        return (int) segIndex;
    }


    // textSizeRatio of 0.9f is good for default
    public void setCenterText(String text, float textSizeRatio) {
        this.centerText = text;
        // Measures at size 10 and scales linearly, since text width grows in proportion to size:
        // with centerRadius 123 and ratio 0.9 the target is 221.4 px, so text 25 px wide at size
        // 10 becomes size 88.56.
        centerTextPaint.setTextSize(10);

        float desiredWidth = centerRadius * 2 * textSizeRatio;
        float currentWidth = centerTextPaint.measureText(centerText);
        float size = ((desiredWidth / currentWidth) * 10);
        // Caps the size at 180; empty text measures 0, which makes the ratio infinite, and this
        // cap turns it into 180.
        size = Math.min(size, 180);
        size = Math.max(size, 0);
        centerTextPaint.setTextSize(size);
    }


    // Animation


    public void startPulse() {
        // Built on the first call only; later calls just restart it if stopped.
        if (pulseAnimator == null) {
            // A lower ratio means a smaller inset, so the centre disc grows, from radius 123 to
            // 135 when radius is 300.
            pulseAnimator = ValueAnimator.ofFloat(0.51f, 0.47f);

            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setSmallerCircleSize((float) animation.getAnimatedValue());
                    // Refits the label to the disc as its radius changes.
                    setCenterText(centerText, 0.90f);
                    invalidate();
                }
            });
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // REVERSE with INFINITE repeats swings the ratio 0.51→0.47→0.51 and so on, each leg
            // lasting 1100 ms.
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setDuration(1100);
        }
        // Keeps repeated calls from restarting a pulse that is already running.
        if (!pulseAnimator.isRunning()) {
            pulseAnimator.start();
        }
    }

    public void stopPulse() {
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            // Cancelling freezes the disc at whatever size it reached.
            pulseAnimator.cancel();
        }
    }

    public void playCompletionAnimation() {

        stopPulse();
        // Slightly wider fill ratio than the idle label.
        setCenterText("THINKING...", 0.95f);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerTextPaint.setAlpha((int) animation.getAnimatedValue());
                invalidate();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Fires once, after all repeats have finished.
                progressListener.onAnimationFinished();

            }
        });

        // Four repeats in REVERSE mode give five 1000 ms legs, 0→255, 255→0, 0→255, 255→0, 0→255,
        // so the text ends fully opaque after 5 s.
        valueAnimator.setRepeatCount(4);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setDuration(1000);

        valueAnimator.start();
    }


    public void resetView() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Cancelling also fires onAnimationEnd, which applies the end colour; the next lines
            // restore the start colour and full alpha after it, so this order matters.
            progressAnimator.cancel();
        }

        centerTextPaint.setColor(centerTextStartColor);
        centerTextPaint.setAlpha(255);

        startPulse();
        // Notifies the listener only if progress was not already 0.
        setTotalProgress(0.0f);
        setCenterText("SCAN", 0.90f);
        progressOffset = 0.0f;
        invalidate();
    }

    public void startProgressAnimation() {

        stopPulse();
        setTotalProgress(0.0f);
        // getTotalProgress is 0 here, so the label reads "0.0%" until the first update replaces it
        // with a rounded whole percentage.
        setCenterText(getTotalProgress() + "%", 0.7f);
        progressOffset = 0.0f;

        // 0..100 over 15 s with a linear interpolator, about 6.7 points per second outside the
        // pauses.
        progressAnimator = ValueAnimator.ofFloat(0.0f, 100.0f);


        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                float animatedValue = (float) animator.getAnimatedValue();
                Log.v(TAG, String.valueOf(animatedValue));

                setTotalProgress(animatedValue);
                setCenterText(Math.round(getTotalProgress()) + "%", 0.70f);

                invalidate();

                int currentIndex = getSegmentIndex(totalProgress);
                // Once the run reaches 100 the target stays at the current, last index; otherwise
                // it is the wedge after the current one.
                int targetOffsetIndex = (totalProgress >= 100) ? currentIndex : (currentIndex + 1);
                // An angle despite the name: target index × 360/n, e.g. 1 × 120 = 120 degrees for
                // three segments.
                float targetProgress = targetOffsetIndex * getAverageAnglePercentage();

                // Pause the progress and rotate the next segment into place once a segment is complete
                if ((currentIndex != segments.size() - 1) && (getSegmentProgress(currentIndex) >= 100) && (progressOffset != targetProgress)) {
                    progressAnimator.pause();

                    // Rotates from the current offset to the target after a 5 s hold, taking 500
                    // ms.
                    ValueAnimator offsetAnimator = ValueAnimator.ofFloat(progressOffset, targetProgress);
                    offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            progressOffset = (float) animator.getAnimatedValue();
                            invalidate();

                            // With a linear interpolator the final frame yields the end value
                            // exactly, so this equality is where the paused progress resumes.
                            if (targetProgress == (float) animator.getAnimatedValue()) {
                                progressAnimator.resume();
                            }
                        }
                    });
                    offsetAnimator.setStartDelay(5000);
                    offsetAnimator.setDuration(500);
                    offsetAnimator.setInterpolator(new LinearInterpolator());
                    offsetAnimator.start();
                } else {
                    invalidate();
                }
            }
        });

        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs on a normal end and also on cancel; resetView sets the start colour again
                // afterwards.
                centerTextPaint.setColor(centerTextEndColor);
                invalidate();
            }
        });

        progressAnimator.setStartDelay(0);
        progressAnimator.setDuration(15000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    public void setTotalProgress(float totalProgress) {
        // Skips unchanged values, so the listener sees each new value once.
        if (totalProgress != this.totalProgress) {
            this.totalProgress = totalProgress;
            int currentSegIndex = getSegmentIndex(totalProgress);
            // Reports the current segment's category, its progress truncated to an int, and the
            // overall value.
            progressListener.onProgressChanged(segments.get(currentSegIndex).category, (int) getSegmentProgress(currentSegIndex), totalProgress);
        }
    }

    public float getAverageAnglePercentage() {
        // Degrees per segment, the same wedge angle onDraw uses, e.g. 120 for three segments.
        return (360 / (float) segments.size());
    }


    // Segment drawing

    public interface ProgressListener {
        /**
         * Called on a press inside centerBounds while progress is 0.
         */
        void onCenterTapped();

        /**
         * Called from setTotalProgress with the current segment's category, its 0..100 progress
         * and the overall 0..100 value.
         */
        void onProgressChanged(AvailableMonitor.MonitorCategory category, int progress, float overalProgress);

        /**
         * Called when the completion fade sequence has ended.
         */
        void onAnimationFinished();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    // Fills the marker circle from the bottom up according to the percentage
    private void drawIndicator(float percentage, Canvas canvas, float indicatorX, float indicatorY, float radius) {
        indicatorBounds.set(indicatorX - radius, indicatorY - radius, indicatorX + radius, indicatorY + radius);
        // Fraction 0..1 of the marker height to fill, capped at 1.
        float normalizedPercentageRadius = percentage > 100 ? 1 : percentage / 100;
        // Height of the filled part above the circle's bottom, less one pixel, which keeps the
        // chord inside the circle when full.
        float remap = (normalizedPercentageRadius * (radius * 2)) - 1;
        float circleY = (indicatorY + radius);
        float y = circleY - remap;
        // Half the chord width at height y, from the circle equation.
        float directionX = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow((y - indicatorY), 2));
        float deltaX = indicatorX - directionX - indicatorX;
        float deltaY = indicatorY - y;

        // θ is the angle at the chord's left end; the arc starts at 180−θ and sweeps
        // counterclockwise through the bottom. At 50% θ is about 0, giving start 180 and sweep
        // −180, the bottom half; when full θ nears −90 and the sweep nears −360.
        double angle = Math.atan(deltaY / deltaX);
        float angleDegrees = (float) Math.toDegrees(angle);

        indicatorPath.reset();
        indicatorPath.addArc(indicatorBounds, 180.0f - angleDegrees, 2 * angleDegrees - 180.0f);
        indicatorPath.close();

        canvas.drawPath(indicatorPath, indicatorPaint);
    }

    /**
     * 0.18×radius before any progress, 0.20 while the segment is running, else 0.16, e.g. 54, 60
     * and 48 px at radius 300.
     */
    private float getSegmentRadius(float percentage) {
        if (totalProgress == 0f) {
            return radius * 0.18f;
        } else if (percentage > 0 && percentage < 100) {
            return radius * 0.20f;
        }
        return radius * 0.16f;
    }

    private void drawSegmentMarker(float percentage, Canvas canvas, float startAngle, float incAngle, RectF outerRectF,
                                   ScanSegment segment) {

        // Centre of the band rect, i.e. the dial centre.
        float x = (outerRectF.left + outerRectF.right) / 2;
        float y = (outerRectF.top + outerRectF.bottom) / 2;
        // Doubled below, so the marker sits 0.6 × the rect width from the centre: 234 px for a 390
        // px rect, outside the band's 195 px edge.
        float segmentRadius = (outerRectF.right - outerRectF.left) * 0.60f / 2;
        float segmentMarkerRadius = getSegmentRadius(percentage);
        // Middle of the wedge, converted to radians for cos and sin.
        float muideAngle = (startAngle + (incAngle / 2)) * (float) Math.PI / 180;

        float indicatorX = (float) (x + (2 * segmentRadius) * (Math.cos(muideAngle)));
        float indicatorY = (float) (y + (2 * segmentRadius) * (Math.sin(muideAngle)));

        int indicatorColoringId = Math.round(percentage) >= 100 ? segment.completedColor : segment.color;
        indicatorPaint.setColor(indicatorColoringId);
        // A coloured disc with a white disc over 90% of it leaves a coloured ring; the indicator
        // then fills from the bottom at 92% radius, slightly overlapping the ring.
        canvas.drawCircle(indicatorX, indicatorY, segmentMarkerRadius, indicatorPaint);
        canvas.drawCircle(indicatorX, indicatorY, segmentMarkerRadius * 0.9f, whitePaint);
        indicatorPaint.setColor(indicatorColoringId);
        drawIndicator(percentage, canvas, indicatorX, indicatorY, segmentMarkerRadius * 0.92f);

        // The final size is 1.08 × marker radius, e.g. 51.84 for a 48 px marker.
        iconPaint.setTextSize(10);
        float desiredWidth = segmentMarkerRadius * 0.9f * 2 * 0.6f;
        float size = desiredWidth;
        size = Math.min(size, Float.MAX_VALUE);
        size = Math.max(size, 0);
        iconPaint.setTextSize(size);
        applyGradient(percentage, segment.color);
        // Centre the gradient's 2.4 × text size span on the marker, so the fill follows the icon.
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.setTranslate(0, indicatorY - 1.2f * iconPaint.getTextSize());
        iconPaint.getShader().setLocalMatrix(gradientMatrix);
        // A baseline half a text size below the marker centre roughly centres the glyph
        // vertically.
        canvas.drawText(segment.label, indicatorX, (iconPaint.getTextSize() / 2) + indicatorY, iconPaint);
    }

    public void drawSegmentArc(float percentage, Canvas canvas, ScanSegment segment, float startAngle, float drawnAngle, RectF outerRectF, RectF innerRectF) {
        segmentPath.reset();
        // Outer arc forward, inner arc back the other way, then close: the outline is one annular
        // wedge, and false joins the arcs with a line instead of jumping.
        segmentPath.arcTo(outerRectF, startAngle, drawnAngle, false);
        segmentPath.arcTo(innerRectF, startAngle + drawnAngle, -drawnAngle, false);
        segmentPath.close();
        // Rounded progress, so 99.5 and above already uses the completed colour.
        int trailPaintColorId = Math.round(percentage) >= 100 ? segment.completedColor : segment.color;
        segmentPaint.setColor(trailPaintColorId);
        canvas.drawPath(segmentPath, segmentPaint);
    }

    public void applyGradient(float percentage, int color) {
        int unfillEndColor = color;
        int[] gradient = new int[20];

        float textSize = iconPaint.getTextSize();

        // 100/20 is integer 5, so every 5 points whitens one more stop: 47% gives floor(9.4) = 9
        // white stops out of 20.
        int amountOfGreens = (int) Math.floor(percentage / (100 / gradient.length));


        for (int i = 0; i < gradient.length; i++) {
            if (i < amountOfGreens) {
                gradient[i] = Color.WHITE;
            } else {
                gradient[i] = unfillEndColor;
            }
        }

        float overflowFaktor = 1.2f;
        // Stop 0 lies at y = 2.4 × text size and the last at 0, evenly spaced since positions are
        // null, so white grows from the bottom of the span upward; CLAMP extends the end colours
        // beyond it.
        Shader textShader = new LinearGradient(0, overflowFaktor * (textSize * 2), 0, 0, gradient, null, Shader.TileMode.CLAMP);
        iconPaint.setShader(textShader);
    }

    public void setAdapter(ArrayList<ScanSegment> segments) {
        // Stores the given list itself; progress and offset are left as they are.
        this.segments = segments;

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                float touchX = event.getX();
                float touchY = event.getY();

                // centerBounds is the square around the disc, so presses in its corners also
                // count.
                if (centerBounds.contains(touchX, touchY)) {
                    // A tap only starts something while progress is 0, but the press is consumed
                    // either way.
                    if (totalProgress == 0) progressListener.onCenterTapped();
                    handled = true;

                }
                break;
            }
        }
        // Returning true on a down inside the bounds makes the view receive the rest of that
        // gesture; any other press returns false.
        return handled;
    }

}
