/*
 * Masks its children with a drawable. The children are drawn into an offscreen layer, then the
 * mask is drawn into a second layer whose paint uses DST_IN. Restoring that layer keeps each child
 * pixel only in proportion to the mask's alpha at that spot. Without a mask or with a zero size,
 * it draws normally.
 */
package com.velradex.crazy.magic.photo.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/** A FrameLayout whose children show only where the mask drawable (app:mask or setMask) is opaque. */
public class MaskableFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Drawable mask;

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what is already drawn, scaled by the alpha of what is drawn on top, so
        // opaque mask areas show the children and transparent ones erase them.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskableFrameLayout);
        // Null when the attribute is absent, which leaves the children unmasked.
        mask = a.getDrawable(R.styleable.MaskableFrameLayout_mask);
        a.recycle();
    }

    public void setMask(int drawableRes) {
        mask = ContextCompat.getDrawable(getContext(), drawableRes);
        // Forces a redraw so the new mask is used on the next frame.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The first layer holds only the children, so DST_IN cuts them alone and not whatever lies
        // behind this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // This layer's paint carries DST_IN, so its contents are blended with it when it is
        // restored.
        int maskLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        // The mask is stretched to the full current view size on every draw.
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        // Restoring the mask layer applies DST_IN to the children layer; this must happen before
        // the outer restore, which puts the masked result on the canvas.
        canvas.restoreToCount(maskLayer);
        canvas.restoreToCount(layer);
    }
}
