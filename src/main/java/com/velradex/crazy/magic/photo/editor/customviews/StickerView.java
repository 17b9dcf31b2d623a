/*
 * Draws one bitmap sticker through a single Matrix and changes that matrix from touches. The first
 * onDraw after setBitmap calls place() to fit the bitmap over an anchor ImageView or to centre it;
 * touches are refused until then. onTouchEvent chooses a mode on ACTION_DOWN (a handle, a drag, or
 * nothing). Each move then rebuilds the matrix from the copy saved when the gesture started.
 * Delete and flip go to the listener only when the finger lifts.
 */
package com.velradex.crazy.magic.photo.editor.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * One movable image sticker. It fills its RelativeLayout and draws its bitmap where the user puts
 * it: drag to move, two fingers to zoom and rotate; in edit mode the handles delete (top left),
 * flip (top right) and zoom/rotate (bottom right) it.
 */
public class StickerView extends View {

    public interface OperationListener {
        /** The flip handle was tapped; the listener gives back a flipped bitmap with setFlipBitmap. */
        void onFlip(Bitmap bitmap);
        /** The delete handle was tapped; the listener takes the view away. */
        void onDelete();
        /** The sticker was touched; the listener puts it in edit mode. */
        void onEdit(StickerView stickerView);
        /** A touch missed the sticker while it was in edit mode. */
        void onEditEnd(StickerView stickerView);
    }

    /**
     * DRAG moves the sticker, PINCH is the two-finger zoom and rotate, and ZOOM is the
     * bottom-right handle. DELETE and FLIP only wait for ACTION_UP.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, ZOOM = 3, DELETE = 4, FLIP = 5;

    /**
     * matrix maps bitmap pixels to view pixels. downMatrix is its copy from the start of a
     * gesture, so each move applies the total offset from that copy instead of adding up small
     * steps.
     */
    private final Matrix matrix = new Matrix(), downMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to 12dp, so handles keep the same size at every screen density. A touch counts as a hit
     * within 1.5 times this radius.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private ImageView anchor;
    private int ids, mode = NONE;
    /**
     * placed stays false until onDraw has run place(), which needs the view's laid-out size and
     * its position in the window.
     */
    private boolean inEdit, placed;
    private OperationListener listener;
    private float downX, downY, startDistance, startAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(handleRadius / 8);
        linePaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, null, 0);
    }

    /**
     * With an anchor, the sticker starts over the anchor's image, placed from both views' positions in the window when
     * it is first drawn; windowOffsetY, the caller's reading of this layer's window Y, may predate its layout and is not used.
     */
    public void setBitmap(Bitmap bitmap, ImageView anchor, int windowOffsetY) {
        this.bitmap = bitmap;
        this.anchor = anchor;
        placed = false;
        invalidate();
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /** Replaces the bitmap in place (after a flip). */
    public void setFlipBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setIds(int ids) {
        this.ids = ids;
    }

    public int getIds() {
        return ids;
    }

    private void place() {
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Drawable d = anchor == null ? null : anchor.getDrawable();
        // An anchor whose drawable has an intrinsic width is matched exactly. The drawable bounds
        // go through the anchor's image matrix to get the rectangle actually shown. That rectangle
        // is shifted into this view's coordinates by the gap between the two views' window
        // positions plus the anchor's padding. FILL then stretches the bitmap onto it.
        if (d != null && d.getIntrinsicWidth() > 0) {
            int[] a = new int[2], me = new int[2];
            anchor.getLocationInWindow(a);
            getLocationInWindow(me);
            RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            anchor.getImageMatrix().mapRect(shown);
            shown.offset(a[0] - me[0] + anchor.getPaddingLeft(), a[1] - me[1] + anchor.getPaddingTop());
            matrix.setRectToRect(src, shown, Matrix.ScaleToFit.FILL);
        } else {
            // Otherwise the bitmap is scaled to fit half the view and centred. Example: a 400x200
            // bitmap in a 1000x800 view gets scale min(500/400, 400/200) = 1.25, so it is drawn at
            // 500x250, placed at (250, 275).
            float scale = Math.min(getWidth() / 2f / src.width(), getHeight() / 2f / src.height());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - src.width() * scale) / 2, (getHeight() - src.height() * scale) / 2);
        }
        placed = true;
    }

    private float[] corners() {
        // Corners in view coordinates as x,y pairs, in the order top-left, top-right, bottom-left,
        // bottom-right of the bitmap. Corner i sits at p[2i], p[2i+1].
        float[] p = {0, 0, bitmap.getWidth(), 0, 0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    private float[] center(Matrix m) {
        float[] p = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        m.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 0 means the view has no layout yet, and place() would work from a zero size.
        if (bitmap == null || getWidth() == 0) return;
        if (!placed) place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) return;
        // The border joins corners 0-1, 0-2, 1-3 and 2-3, so it follows the sticker's rotation. A
        // red cross marks corner 0 (delete), a blue plus corner 1 (flip), and an orange diagonal
        // corner 3 (zoom/rotate).
        float[] c = corners();
        canvas.drawLine(c[0], c[1], c[2], c[3], linePaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], linePaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], linePaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], linePaint);
        float r = handleRadius * 0.45f;
        handlePaint.setColor(Color.rgb(229, 57, 53));
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, linePaint);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, linePaint);
        handlePaint.setColor(Color.rgb(30, 136, 229));
        canvas.drawCircle(c[2], c[3], handleRadius, handlePaint);
        canvas.drawLine(c[2] - r, c[3], c[2] + r, c[3], linePaint);
        canvas.drawLine(c[2], c[3] - r, c[2], c[3] + r, linePaint);
        handlePaint.setColor(Color.rgb(251, 140, 0));
        canvas.drawCircle(c[6], c[7], handleRadius, handlePaint);
        canvas.drawLine(c[6] - r, c[7] - r, c[6] + r, c[7] + r, linePaint);
    }

    private boolean near(float[] c, int i, float x, float y) {
        return Math.hypot(c[2 * i] - x, c[2 * i + 1] - y) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // The touch is mapped back into bitmap pixels with the inverse matrix and checked against
        // the bitmap bounds, which works at any rotation. A matrix that cannot be inverted, as at
        // scale 0, counts as a miss.
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first draw there is no placement to test against, so the gesture is declined.
        if (bitmap == null || !placed) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downMatrix.set(matrix);
                float[] c = corners();
                mode = NONE;
                // Handles respond only in edit mode. They are checked in the order delete, flip,
                // zoom, so where two overlap the first one wins.
                if (inEdit) {
                    if (near(c, 0, x, y)) mode = DELETE;
                    else if (near(c, 1, x, y)) mode = FLIP;
                    else if (near(c, 3, x, y)) {
                        mode = ZOOM;
                        float[] m = center(matrix);
                        startDistance = (float) Math.hypot(x - m[0], y - m[1]);
                        startAngle = angle(m[0], m[1], x, y);
                    }
                }
                if (mode != NONE) return true;
                // A touch off the sticker ends edit mode through the listener and returns false.
                // This view then receives no more of that gesture, and the touch can reach views
                // under it.
                if (!onBitmap(x, y)) {
                    if (inEdit && listener != null) listener.onEditEnd(this);
                    return false;
                }
                mode = DRAG;
                if (listener != null) listener.onEdit(this);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a drag into a pinch. The matrix is saved again so the
                // pinch starts from where the drag left the sticker.
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = PINCH;
                    downMatrix.set(matrix);
                    startDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(downMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float[] m = center(downMatrix);
                    // Scale is the current finger spread divided by the spread at pinch start,
                    // e.g. 150/100 = 1.5. Rotation is the change in the angle between the fingers.
                    // Both pivot on the sticker's centre as it was at pinch start.
                    float scale = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) / startDistance;
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, m[0], m[1]);
                    matrix.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle, m[0], m[1]);
                } else if (mode == ZOOM) {
                    // The handle works the same way with the centre as the fixed end. Moving it
                    // from 100px to 200px away, at an angle 30 degrees larger, doubles the size
                    // and turns the sticker 30 degrees clockwise.
                    float[] m = center(downMatrix);
                    matrix.set(downMatrix);
                    float scale = (float) Math.hypot(x - m[0], y - m[1]) / startDistance;
                    matrix.postScale(scale, scale, m[0], m[1]);
                    matrix.postRotate(angle(m[0], m[1], x, y) - startAngle, m[0], m[1]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of the two fingers ends the pinch. The remaining finger does not
                // drag again until a new ACTION_DOWN.
                if (mode == PINCH) mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
                // Delete and flip fire on lift, wherever the finger is by then. The listener acts
                // on both: it removes the view, or it returns a flipped bitmap through
                // setFlipBitmap.
                if (mode == DELETE && listener != null) listener.onDelete();
                else if (mode == FLIP && listener != null) listener.onFlip(bitmap);
                mode = NONE;
                return true;
        }
        return true;
    }
}
