// Stand-in for the image-cropper library's crop view (not served by any registry here): shows a
// picture fitted to the view with a crop rectangle that is moved by dragging inside it and resized
// by dragging its corners.
package com.velradex.crazy.magic.photo.editor.croptool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * cropRect is in view coordinates inside imageRect, the fitted picture area. fitImage resets it to
 * a 10% inset on each size change or new bitmap. drag keeps it within imageRect and at least two
 * touch radii wide and high. getCroppedImage scales it back by the bitmap width over the imageRect
 * width. For example, a 4000-pixel-wide picture drawn 1000 wide gives scale 4, so a crop starting
 * 100 view pixels in starts at picture column 400.
 */
public class CropImageView extends View {
    public enum CropGuidelinesMode {OFF, ON_TOUCH, ON}

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private CropGuidelinesMode guidelines = CropGuidelinesMode.ON_TOUCH;
    private final float touchRadius;
    private int handle = -1; // -1 none, 0 move, 1..4 corners: left-top, right-top, right-bottom, left-bottom
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage(getWidth(), getHeight());
    }

    public void setGuidelines(CropGuidelinesMode guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The part of the picture under the crop rectangle, in the picture's own pixels. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) return null;
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage(w, h);
    }

    private void fitImage(int w, int h) {
        if (bitmap == null || w == 0 || h == 0) return;
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
        imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        cropRect.set(imageRect);
        cropRect.inset(iw / 10, ih / 10);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageRect, null);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, linePaint);
        if (guidelines == CropGuidelinesMode.ON || (guidelines == CropGuidelinesMode.ON_TOUCH && handle >= 0)) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3, y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, linePaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = near(x, y, cropRect.left, cropRect.top) ? 1 : near(x, y, cropRect.right, cropRect.top) ? 2
                        : near(x, y, cropRect.right, cropRect.bottom) ? 3 : near(x, y, cropRect.left, cropRect.bottom) ? 4
                        : cropRect.contains(x, y) ? 0 : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                break;
            default:
                handle = -1;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private boolean near(float x, float y, float cx, float cy) {
        return Math.abs(x - cx) < touchRadius && Math.abs(y - cy) < touchRadius;
    }

    private void drag(float dx, float dy) {
        float min = touchRadius * 2;
        if (handle == 0) {
            dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        if (handle == 1 || handle == 4) cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - min, cropRect.left + dx));
        if (handle == 2 || handle == 3) cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + min, cropRect.right + dx));
        if (handle == 1 || handle == 2) cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - min, cropRect.top + dy));
        if (handle == 3 || handle == 4) cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + min, cropRect.bottom + dy));
    }
}
