// Stand-in for the simple rating bar library (not served by any registry here): five stars drawn
// as paths, filled up to the rating in half-star steps; a touch or drag sets the rating; the
// animation builder animates the rating from 0 to a target. Changes go to OnRatingChangeListener.
package com.velradex.crazy.magic.photo.editor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

public class SimpleRatingBar extends View {
    public interface OnRatingChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;
    private static final float STEP = 0.5f;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private OnRatingChangeListener listener;
    private ValueAnimator animator;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours and the five-star count are fixed here, and the attribute set goes only to View,
        // whereas the library reads star count, step size, rating and colours from its srb_ XML
        // attributes.
        fill.setColor(Color.rgb(255, 193, 7));
        border.setColor(Color.rgb(255, 160, 0));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnRatingBarChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float value, boolean fromUser) {
        value = Math.max(0, Math.min(STARS, value));
        if (value == rating) {
            return;
        }
        rating = value;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    public AnimationBuilder getAnimationBuilder() {
        return new AnimationBuilder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
        float size = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) * 0.9f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            starPath(cx, cy, size / 2f);
            float part = Math.max(0, Math.min(1, rating - i));
            if (part > 0) {
                canvas.save();
                canvas.clipRect(cx - size / 2f, 0, cx - size / 2f + size * part, getHeight());
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, border);
        }
    }

    private void starPath(float cx, float cy, float r) {
        star.reset();
        for (int k = 0; k < 10; k++) {
            double a = Math.PI / 5 * k - Math.PI / 2;
            float rr = k % 2 == 0 ? r : r * 0.45f;
            float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
            if (k == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (animator != null) animator.cancel();
            float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS;
            float stars = (event.getX() - getPaddingLeft()) / cell;
            setRating((float) Math.ceil(stars / STEP) * STEP, true);
            if (action == MotionEvent.ACTION_UP) performClick();
            return true;
        }
        return action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Animates the rating from 0 up to a target (fromUser false). */
    public class AnimationBuilder {
        private int repeatCount;
        private Interpolator interpolator;
        private float ratingTarget = STARS;

        public AnimationBuilder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationBuilder setRatingTarget(float ratingTarget) {
            this.ratingTarget = ratingTarget;
            return this;
        }

        public void start() {
            if (animator != null) animator.cancel();
            animator = ValueAnimator.ofFloat(0, ratingTarget);
            animator.setDuration(600);
            animator.setRepeatCount(repeatCount);
            if (interpolator != null) animator.setInterpolator(interpolator);
            animator.addUpdateListener(a -> setRating((float) a.getAnimatedValue(), false));
            animator.start();
        }
    }
}
