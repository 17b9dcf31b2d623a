/*
 * Keeps an ordered list of Sticker objects, draws them with the last one on top, and lets touches
 * change the matrix of one selected sticker, handlingSticker. onDown chooses a mode from the
 * selected sticker's handles or from the sticker under the finger. onMove rebuilds that sticker's
 * matrix from the copy saved at the gesture start. When the gesture ends (onUp, or a lifted second
 * finger), the mode goes to report, which performs delete or flip and notifies the listener. Every
 * callback is skipped while no listener is set.
 */
package com.velradex.crazy.magic.photo.editor.stickerviewstring;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * Holds stickers and draws them. The user selects one by touching it, drags it, pinch-zooms and
 * rotates it with two fingers, and uses the handles of the selected one: delete (top left), edit
 * (top right), flip (bottom left) and zoom/rotate (bottom right).
 */
public class TextHandlingStickerView extends View {

    /** What the user did to a sticker. */
    public interface OnStickerActionListener {
        /** The edit handle was tapped. */
        void onStickerEditRequested(Sticker sticker);
        /** A sticker was tapped twice. */
        void onStickerDoubleTapped(Sticker sticker);
        /** A zoom/rotate gesture (handle or two fingers) ended. */
        void onStickerZoomFinished(Sticker sticker);
        /** The delete handle removed a sticker. */
        void onStickerRemoved(Sticker sticker);
        /** A finger left the view after touching a sticker. */
        void onStickerTouchedUp(Sticker sticker);
        /** A finger went down on a sticker, which is now the selected one. */
        void onStickerSelected(Sticker sticker);
        /** A sticker was added and is now the selected one. */
        void onStickerFocused(Sticker sticker);
        /** The flip handle mirrored a sticker. */
        void onStickerFlipped(Sticker sticker);
        /** A drag of a sticker ended. */
        void onStickerDragFinished(Sticker sticker);
    }

    /**
     * DELETE, EDIT and FLIP do nothing until the finger lifts. ZOOM_HANDLE is also what a finished
     * two-finger pinch reports as.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, ZOOM_HANDLE = 3, DELETE = 4, EDIT = 5, FLIP = 6;

    /**
     * Drawing order: later entries are painted over earlier ones, and touching a sticker moves it
     * to the end.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float handleRadius, touchSlop;
    /**
     * handlingSticker is the sticker whose matrix gestures change and whose handles are drawn.
     * lastTapped and lastTapTime remember the previous plain tap for double-tap detection.
     */
    private Sticker handlingSticker, lastTapped;
    /**
     * moved becomes true once the finger has travelled past the touch slop since ACTION_DOWN.
     * Until then a drag does not move the sticker and can still count as a tap.
     */
    private boolean showControls = true, editable = true, moved;
    private OnStickerActionListener listener;
    private int mode = NONE;
    private float downX, downY, startDistance, startAngle;
    private long lastTapTime;

    public TextHandlingStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setShadowLayer(2, 0, 0, Color.BLACK);
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStrokeWidth(2 * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnStickerActionListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    /** Whether the selected sticker shows its border and handles. */
    public void setShowControls(boolean show) {
        showControls = show;
        invalidate();
    }

    /** Whether touches select, move, zoom and edit the stickers. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Makes the sticker the selected one and shows its handles. */
    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        showControls = true;
        invalidate();
    }

    public void clearSelection() {
        handlingSticker = null;
        invalidate();
    }

    /** Adds the sticker in the middle (shrunk to fit), selects it and reports onStickerFocused. */
    public void addSticker(Sticker sticker) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        // The sticker is only ever shrunk, never enlarged. Example: a 2160x1000 sticker in a
        // 1080x1920 view gets min(1, 0.5, 1.92) = 0.5, so it is drawn at 1080x500, placed at (0,
        // 710). Before layout the view size is 0, the scale stays 1, and the sticker is centred on
        // the view's top-left corner.
        float scale = getWidth() > 0 && getHeight() > 0 ? Math.min(1f, Math.min(getWidth() / w, getHeight() / h)) : 1f;
        // setScale replaces whatever transform the sticker's matrix already held.
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (listener != null) listener.onStickerFocused(sticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker s : stickers) s.draw(canvas);
        if (!showControls || handlingSticker == null) return;
        // The border joins corners 0-1, 0-2, 1-3 and 2-3 of getCorners. A red cross marks corner 0
        // (delete), a green slash with a base line corner 1 (edit), a blue plus corner 2 (flip),
        // and an orange diagonal with a dot corner 3 (zoom/rotate).
        float[] c = handlingSticker.getCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], linePaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], linePaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], linePaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], linePaint);
        float r = handleRadius * 0.45f;
        drawHandle(canvas, c[0], c[1], Color.rgb(229, 57, 53));
        canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, iconPaint);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, iconPaint);
        drawHandle(canvas, c[2], c[3], Color.rgb(67, 160, 71));
        canvas.drawLine(c[2] - r, c[3] + r, c[2] + r, c[3] - r, iconPaint);
        canvas.drawLine(c[2] - r, c[3] + r, c[2] + r * 0.2f, c[3] + r, iconPaint);
        drawHandle(canvas, c[4], c[5], Color.rgb(30, 136, 229));
        canvas.drawLine(c[4] - r, c[5], c[4] + r, c[5], iconPaint);
        canvas.drawLine(c[4], c[5] - r, c[4], c[5] + r, iconPaint);
        drawHandle(canvas, c[6], c[7], Color.rgb(251, 140, 0));
        canvas.drawLine(c[6] - r, c[7] - r, c[6] + r, c[7] + r, iconPaint);
        canvas.drawCircle(c[6] + r, c[7] + r, r * 0.35f, iconPaint);
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
    }

    private boolean onHandle(float[] corners, int index, float x, float y) {
        // A hit is anything within 1.5 handle radii (18dp) of the corner, which is larger than the
        // drawn 12dp circle.
        return Math.hypot(corners[index * 2] - x, corners[index * 2 + 1] - y) <= handleRadius * 1.5f;
    }

    private Sticker findSticker(float x, float y) {
        // Searches from the end, so where stickers overlap the topmost one under the point wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is not editable, touches pass through to whatever lies beneath it.
        if (!editable) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch on the selected sticker, from a drag or from no
                // mode. The sticker's matrix and the starting finger distance and angle are saved.
                // A third finger does not restart the pinch.
                if (handlingSticker != null && event.getPointerCount() == 2 && (mode == DRAG || mode == NONE)) {
                    mode = PINCH;
                    downMatrix.set(handlingSticker.getMatrix());
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The pinch is reported as finished as soon as one finger lifts. The later
                // ACTION_UP then finds NONE, and the only call it makes is onStickerTouchedUp.
                if (mode == PINCH) {
                    mode = NONE;
                    report(ZOOM_HANDLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                onUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without any report.
                mode = NONE;
                return true;
        }
        return true;
    }

    private boolean onDown(float x, float y) {
        downX = x;
        downY = y;
        moved = false;
        mode = NONE;
        // Handles respond only while controls are shown. A handle hit takes priority over any
        // sticker under it, checked in the order delete, edit, flip, zoom.
        if (showControls && handlingSticker != null) {
            float[] c = handlingSticker.getCorners();
            if (onHandle(c, 0, x, y)) mode = DELETE;
            else if (onHandle(c, 1, x, y)) mode = EDIT;
            else if (onHandle(c, 2, x, y)) mode = FLIP;
            else if (onHandle(c, 3, x, y)) {
                mode = ZOOM_HANDLE;
                float[] m = centerOf(handlingSticker.getMatrix());
                startDistance = distance(m[0], m[1], x, y);
                startAngle = angle(m[0], m[1], x, y);
                downMatrix.set(handlingSticker.getMatrix());
            }
            if (mode != NONE) return true;
        }
        Sticker touched = findSticker(x, y);
        // A touch on empty space clears the selection and returns false, so the rest of that
        // gesture is not delivered to this view.
        if (touched == null) {
            if (handlingSticker != null) {
                handlingSticker = null;
                invalidate();
            }
            return false;
        }
        handlingSticker = touched;
        showControls = true;
        // Removing and re-adding the touched sticker moves it to the top of the drawing order.
        stickers.remove(touched);
        stickers.add(touched);
        downMatrix.set(touched.getMatrix());
        mode = DRAG;
        invalidate();
        if (listener != null) listener.onStickerSelected(touched);
        return true;
    }

    private void onMove(MotionEvent event, float x, float y) {
        if (handlingSticker == null) return;
        // touchSlop is the platform's scaled distance for telling a drag from a tap. moved also
        // becomes true during a pinch or handle gesture, but only the drag branch reads it here.
        if (!moved && distance(downX, downY, x, y) > touchSlop) moved = true;
        Matrix m = handlingSticker.getMatrix();
        // The translation is the total offset from the down point, applied to the saved matrix.
        // Once the finger passes the slop, the sticker jumps to follow the finger exactly.
        if (mode == DRAG && moved) {
            m.set(downMatrix);
            m.postTranslate(x - downX, y - downY);
        } else if (mode == PINCH && event.getPointerCount() >= 2) {
            float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
            // Example: fingers 200px apart at start and 300px apart now give scale 1.5. Rotation
            // is the change in angle of the line between the fingers. Both turn around the
            // sticker's centre as it was at pinch start.
            float scale = distance(x0, y0, x1, y1) / startDistance;
            float[] c = centerOf(downMatrix);
            m.set(downMatrix);
            m.postScale(scale, scale, c[0], c[1]);
            m.postRotate(angle(x0, y0, x1, y1) - startAngle, c[0], c[1]);
        } else if (mode == ZOOM_HANDLE) {
            float[] c = centerOf(downMatrix);
            // The zoom handle measures from that centre instead. Moving from 100px to 50px away
            // halves the size, and circling the centre rotates the sticker by the same angle.
            float scale = distance(c[0], c[1], x, y) / startDistance;
            m.set(downMatrix);
            m.postScale(scale, scale, c[0], c[1]);
            m.postRotate(angle(c[0], c[1], x, y) - startAngle, c[0], c[1]);
        } else {
            return;
        }
        invalidate();
    }

    private float[] centerOf(Matrix matrix) {
        // Maps the sticker's own centre through the given matrix. This needs a selected sticker,
        // which every caller has.
        float[] p = {handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    private void onUp() {
        Sticker s = handlingSticker;
        int ended = mode;
        // mode is cleared before any callback runs, so listeners see the view idle.
        mode = NONE;
        if (s == null) return;
        // A drag that never passed the slop counts as a tap. Two taps on the same sticker whose
        // lifts fall within the platform's double-tap timeout fire onStickerDoubleTapped.
        if (ended == DRAG && !moved) {
            long now = System.currentTimeMillis();
            if (s == lastTapped && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                // Clearing lastTapped makes a third tap start a new pair instead of firing again.
                lastTapped = null;
                if (listener != null) listener.onStickerDoubleTapped(s);
            } else {
                lastTapped = s;
                lastTapTime = now;
            }
        } else {
            // Every other ended mode goes to report. NONE and PINCH match no case there and do
            // nothing.
            report(ended);
        }
        // Fires after each lift while a sticker was selected. After a delete it receives the
        // sticker that was just removed.
        if (listener != null) listener.onStickerTouchedUp(s);
    }

    private void report(int ended) {
        Sticker s = handlingSticker;
        // report acts on the current selection, so it does nothing once no sticker is selected.
        if (s == null) return;
        switch (ended) {
            case DELETE:
                stickers.remove(s);
                handlingSticker = null;
                invalidate();
                if (listener != null) listener.onStickerRemoved(s);
                break;
            case FLIP:
                s.flip();
                invalidate();
                if (listener != null) listener.onStickerFlipped(s);
                break;
            case EDIT:
                if (listener != null) listener.onStickerEditRequested(s);
                break;
            case DRAG:
                if (listener != null) listener.onStickerDragFinished(s);
                break;
            case ZOOM_HANDLE:
                if (listener != null) listener.onStickerZoomFinished(s);
                break;
        }
    }
}
