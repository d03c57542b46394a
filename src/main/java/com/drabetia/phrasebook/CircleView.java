/*
 * Custom view that draws one stroked arc. init sizes and colours it and leaves the sweep empty. A
 * ValueAnimator then raises sweepAngle from 0 toward the target on each frame and asks for a
 * redraw, and onDraw paints the arc from startAngle. Every new animation cancels the previous one,
 * so only one animator ever writes the sweep. stopAnim cancels the animation, empties the arc and
 * hides the view.
 */
package com.drabetia.phrasebook;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The progress ring drawn around a phrase's play, slow, playback and record buttons: an arc that
 * starts at a given angle and grows as the sound plays or the recording runs.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Angles are in degrees in Canvas terms: 0 points to three o'clock, angles grow clockwise, and
     * 270 is twelve o'clock.
     */
    private float startAngle;
    private float sweepAngle;
    private ValueAnimator animator;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the ring to width x height with the given stroke widths (the wider one is used) and
     * colours it with colorRes. The arc starts empty at startAngle; endAngle is where it stops.
     */
    public void init(int width, int height, int strokeWidth, int strokeWidth2, int colorRes, float startAngle, float endAngle) {
        // Stroke widths are given in dp and converted to pixels here.
        float stroke = Math.max(strokeWidth, strokeWidth2) * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(colorRes));
        // The oval is inset by half the stroke, so the painted ring stays inside the width x
        // height box.
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2);
        this.startAngle = startAngle;
        this.sweepAngle = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Grows the arc from startAngle to endAngle in duration ms; equal angles make a full turn, and
     * a duration of 0 draws it at once.
     */
    public void animateArc(int startAngle, int endAngle, int duration) {
        // Brings the difference into 0..359. With start 270 and end 90, (-180 % 360 + 360) % 360
        // gives 180, so the arc sweeps half a turn; a difference of 0 becomes 360.
        int sweep = ((endAngle - startAngle) % 360 + 360) % 360;
        animate(startAngle, 0, sweep == 0 ? 360 : sweep, duration);
    }

    /** Grows the arc from nothing to a full turn in duration ms. */
    public void animateArc2(int startAngle, int duration) {
        animate(startAngle, 0, 360, duration);
    }

    /** Stops any animation and hides the ring. */
    public void stopAnim() {
        if (animator != null)
            animator.cancel();
        animator = null;
        sweepAngle = 0;
        setVisibility(INVISIBLE);
        invalidate();
    }

    private void animate(float start, float from, float to, int duration) {
        // Cancelling first keeps two animators from writing sweepAngle at once.
        if (animator != null)
            animator.cancel();
        startAngle = start;
        animator = ValueAnimator.ofFloat(from, to);
        // A negative duration is clamped to 0.
        animator.setDuration(Math.max(duration, 0));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            sweepAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        setVisibility(VISIBLE);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // useCenter is false, so only the outline arc is drawn, without a wedge to the centre.
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }
}
