/*
 * Shows five photos, each clipped by its own mask drawable inside a square frame, and lets one
 * touch overlay pan and pinch-zoom all five photos together. The host calls setupBitmaps before
 * the view is created, because onCreateView sizes the root to the screen width and then calls
 * setupLayouts, which reads the stored bitmaps and sizes. setupLayouts gives each photo a 1.2
 * scale matrix and attaches MatrixTouchListener. On every event the listener rewrites the same
 * five Matrix fields, clamps their scale and offset, and pushes them back to the image views.
 */
package app.effect;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velradex.crazy.magic.photo.editor.MaskableFrameLayout;
import com.velradex.crazy.magic.photo.editor.R;

public class MaskEffectFragment5 extends Fragment {

    /**
     * Side length in pixels of each square frame. For frames 3 to 5 it also sets the margins that
     * push the frame against the bottom-right corner of the root square.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    /**
     * Display width in pixels, read in onCreateView. It is both sides of the square root layout
     * and the reference for the corner margins.
     */
    private int screenWidth;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    /**
     * The view that receives every touch; its listener drives all five images at once.
     */
    private ImageView touchOverlay;
    private MaskableFrameLayout frameLayout1;
    private MaskableFrameLayout frameLayout2;
    private MaskableFrameLayout frameLayout3;
    private MaskableFrameLayout frameLayout4;
    private MaskableFrameLayout frameLayout5;
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
    /**
     * Current transform of each image, shared between setupLayouts and the touch listener, which
     * edits these objects in place.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();



    public static MaskEffectFragment5 newInstance() {
        return new MaskEffectFragment5();
    }
    /**
     * Only stores values; nothing is shown until setupLayouts runs from onCreateView, so this has
     * to be called before the view is created.
     */
    public void setupBitmaps(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5,
                             Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5,
                             int frameSize1, int frameSize2, int frameSize3, int frameSize4, int frameSize5) {
        this.bitmap1 = photo1;
        this.bitmap2 = photo2;
        this.bitmap3 = photo3;
        this.bitmap4 = photo4;
        this.bitmap5 = photo5;
        this.frameSize1 = frameSize1;
        this.frameSize2 = frameSize2;
        this.frameSize3 = frameSize3;
        this.frameSize4 = frameSize4;
        this.frameSize5 = frameSize5;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupLayouts() {
        try {
            // Frames 1 and 2 get no margins, so they sit at the top-left of the root.
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(frameSize1, frameSize1);
            frameLayout1.setLayoutParams(params1);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            frameLayout2.setLayoutParams(params2);
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            // The margin equals the remaining space, so the frame's far edges meet the root's
            // right and bottom edges. For example, screenWidth 1080 and frameSize3 540 give left
            // and top margins of 540.
            params3.setMargins(screenWidth - frameSize3, screenWidth - frameSize3, 0, 0);
            frameLayout3.setLayoutParams(params3);
            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            params4.setMargins(screenWidth - frameSize4, screenWidth - frameSize4, 0, 0);
            frameLayout4.setLayoutParams(params4);
            FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            params5.setMargins(screenWidth - frameSize5, screenWidth - frameSize5, 0, 0);
            frameLayout5.setLayoutParams(params5);

            // Starting above the 1.0 minimum leaves room to pan. With a 500 px wide drawable, 1.2
            // allows x offsets from -100 to 0.
            matrix1.setScale(1.2F, 1.2F);
            matrix2.setScale(1.2F, 1.2F);
            matrix3.setScale(1.2F, 1.2F);
            matrix4.setScale(1.2F, 1.2F);
            matrix5.setScale(1.2F, 1.2F);
            imageView1.setImageBitmap(bitmap1);
            imageView2.setImageBitmap(bitmap2);
            imageView3.setImageBitmap(bitmap3);
            imageView4.setImageBitmap(bitmap4);
            imageView5.setImageBitmap(bitmap5);
            imageView1.setImageMatrix(matrix1);
            imageView2.setImageMatrix(matrix2);
            imageView3.setImageMatrix(matrix3);
            imageView4.setImageMatrix(matrix4);
            imageView5.setImageMatrix(matrix5);
            // A single listener on the overlay moves every matrix, so all photos pan and zoom in
            // step.
            touchOverlay.setOnTouchListener(new MatrixTouchListener());
        } catch (Exception e) {
            // Any failure here, such as a missing view or unset size, is printed and the rest of
            // the setup is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // Inflated without a parent, so the root's XML layout attributes are not applied; the root
        // gets explicit params below.
        v = inflater.inflate(R.layout.effect_3, null);
        try {
            imageView1 = v.findViewById(R.id.image3_1);
            imageView2 = v.findViewById(R.id.image3_2);
            imageView3 = v.findViewById(R.id.image3_3);
            imageView4 = v.findViewById(R.id.image3_4);
            imageView5 = v.findViewById(R.id.image3_5);

            frameLayout1 = v.findViewById(R.id.frame_1);
            frameLayout2 = v.findViewById(R.id.frame_2);
            frameLayout3 = v.findViewById(R.id.frame_3);
            frameLayout4 = v.findViewById(R.id.frame_4);
            frameLayout5 = v.findViewById(R.id.frame_5);

            touchOverlay = v.findViewById(R.id.for_touch_3);
            // Each frame clips its photo with its own mask drawable.
            frameLayout1.setMask(R.drawable.eff9_mask1);
            frameLayout2.setMask(R.drawable.eff9_mask2);
            frameLayout3.setMask(R.drawable.eff9_mask3);
            frameLayout4.setMask(R.drawable.eff9_mask4);
            frameLayout5.setMask(R.drawable.eff9_mask5);
            FrameLayout frameLayout = v.findViewById(R.id.root_relative3);


            // Sizing and setupLayouts run only on first creation; a view rebuilt from saved state
            // keeps the XML sizes and gets no touch listener.
            if (savedInstanceState == null) {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                params.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(params);
                setupLayouts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private class MatrixTouchListener implements View.OnTouchListener {
        private static final int MODE_NONE = 0;
        private static final int MODE_DRAG = 1;
        private static final int MODE_PINCH = 2;
        /**
         * Set once on the first ACTION_DOWN, so the scale type switch is not repeated on later
         * gestures.
         */
        boolean scaleTypeSet;
        /**
         * Snapshots of the five matrices taken when a drag or pinch starts; each move rebuilds
         * from these, so deltas are not added twice.
         */
        private Matrix savedMatrix1 = new Matrix();
        private Matrix savedMatrix2 = new Matrix();
        private Matrix savedMatrix3 = new Matrix();
        private Matrix savedMatrix4 = new Matrix();
        private Matrix savedMatrix5 = new Matrix();
        private int touchMode = MODE_NONE;
        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();
        /**
         * Finger spacing when the pinch began; a pinch only starts when this is above 10 px, so
         * the scale division never uses a tiny value.
         */
        private float startDistance = 1f;

        private void logTouchEvent(MotionEvent event) {
            String action = new String[]{
                    "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                    "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"
            }[event.getAction() & MotionEvent.ACTION_MASK];
            for (int i = 0; i < event.getPointerCount(); i++) {
                int pointerId = event.getPointerId(i);
                float x = event.getX(i);
                float y = event.getY(i);
            }
        }

        /**
         * Clamps the matrix offset so a scaled image cannot be pulled away from the frame's
         * top-left edge. A missing drawable throws here, and onTouch's catch then skips the rest
         * of that event's updates.
         */
        private void constrainTranslation(Matrix matrix, ImageView imageView) {
            // The size that bounds each matrix comes from its own image's drawable. It is read
            // again on every event.
            Drawable imageDrawable = imageView.getDrawable();
            Rect bounds = imageDrawable.getBounds();
            int imageWidth = bounds.right - bounds.left;
            int imageHeight = bounds.bottom - bounds.top;

            float[] values = new float[9];
            matrix.getValues(values);
            float translationX = values[Matrix.MTRANS_X];
            float translationY = values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            // Offsets are kept between -size * (scale - 1) and 0
            float minTranslationX = -imageWidth * (scaleX - 1);
            // This always works out to 0. For example, width 500 and scale 1.5 give min -250 and
            // max 0, so an offset of 30 becomes 0 and -300 becomes -250.
            float maxTranslationX = imageWidth * (scaleX - 1) + minTranslationX;
            float minTranslationY = -imageHeight * (scaleY - 1);
            float maxTranslationY = imageHeight * (scaleY - 1) + minTranslationY;

            translationX = Math.max(minTranslationX, Math.min(translationX, maxTranslationX));
            translationY = Math.max(minTranslationY, Math.min(translationY, maxTranslationY));

            values[Matrix.MTRANS_X] = translationX;
            values[Matrix.MTRANS_Y] = translationY;
            matrix.setValues(values);
        }

        /**
         * Forces both scale factors into 1.0 to 3.0 by writing them directly, without moving the
         * offset. For example, 3.6 becomes 3.0 and 0.8 becomes 1.0.
         */
        private void clampScale(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            float maxScale = 3.0F;
            float minScale = 1.0F;

            scaleX = Math.min(maxScale, Math.max(minScale, scaleX));
            scaleY = Math.min(maxScale, Math.max(minScale, scaleY));

            values[Matrix.MSCALE_X] = scaleX;
            values[Matrix.MSCALE_Y] = scaleY;
            matrix.setValues(values);
        }

        /**
         * Uses pointers 0 and 1. It is only called on a second pointer going down, when at least
         * two pointers exist.
         */
        private void computeMidPoint(PointF point, MotionEvent event) {
            float x = (event.getX(0) + event.getX(1)) / 2;
            float y = (event.getY(0) + event.getY(1)) / 2;
            point.set(x, y);
        }

        /**
         * Euclidean distance between the first two pointers. For example, points (100,100) and
         * (400,500) give 500.
         */
        private float computeSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                logTouchEvent(event);

                // Runs on every event, keeping frame 3 drawn above its siblings.
                frameLayout3.bringToFront();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Image matrices only take effect in MATRIX scale type, so the switch
                        // happens on the first touch.
                        if (!scaleTypeSet) {
                            imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView2.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView4.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView5.setScaleType(ImageView.ScaleType.MATRIX);
                            scaleTypeSet = true;
                        }
                        // Records where this drag starts, so each move applies the full distance
                        // from the start point.
                        savedMatrix1.set(matrix1);
                        savedMatrix2.set(matrix2);
                        savedMatrix3.set(matrix3);
                        savedMatrix4.set(matrix4);
                        savedMatrix5.set(matrix5);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = MODE_DRAG;
                        break;

                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture. A remaining finger does nothing until a
                    // new ACTION_DOWN sets a fresh start point.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = MODE_NONE;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        startDistance = computeSpacing(event);
                        // Pinches with fingers 10 px or closer are ignored, and the previous mode
                        // stays in effect.
                        if (startDistance > 10F) {
                            savedMatrix1.set(matrix1);
                            savedMatrix2.set(matrix2);
                            savedMatrix3.set(matrix3);
                            savedMatrix4.set(matrix4);
                            savedMatrix5.set(matrix5);
                            computeMidPoint(midPoint, event);
                            touchMode = MODE_PINCH;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == MODE_DRAG) {
                            // Restores the snapshot and then translates by the total finger
                            // movement, for example (+40, -15) from the start point.
                            matrix1.set(savedMatrix1);
                            matrix2.set(savedMatrix2);
                            matrix3.set(savedMatrix3);
                            matrix4.set(savedMatrix4);
                            matrix5.set(savedMatrix5);
                            matrix1.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix2.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix3.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix4.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix5.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (touchMode == MODE_PINCH) {
                            float newDistance = computeSpacing(event);
                            if (newDistance > 10F) {
                                matrix1.set(savedMatrix1);
                                matrix2.set(savedMatrix2);
                                matrix3.set(savedMatrix3);
                                matrix4.set(savedMatrix4);
                                matrix5.set(savedMatrix5);
                                // Ratio to the starting spacing, applied around the initial
                                // midpoint. A start of 200 px and 300 px now gives 1.5, turning a
                                // saved 1.2 scale into 1.8 before clamping.
                                float scale = newDistance / startDistance;
                                matrix1.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix2.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix3.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix4.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix5.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }
                // Scale is clamped before the offset because the allowed offset range depends on
                // the final scale. This runs after every event, including DOWN and UP.
                clampScale(matrix1);
                constrainTranslation(matrix1, imageView1);
                clampScale(matrix2);
                constrainTranslation(matrix2, imageView2);
                clampScale(matrix3);
                constrainTranslation(matrix3, imageView3);
                clampScale(matrix4);
                constrainTranslation(matrix4, imageView4);
                clampScale(matrix5);
                constrainTranslation(matrix5, imageView5);
                imageView1.setImageMatrix(matrix1);
                imageView2.setImageMatrix(matrix2);
                imageView3.setImageMatrix(matrix3);
                imageView4.setImageMatrix(matrix4);
                imageView5.setImageMatrix(matrix5);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning true claims the whole gesture, so later MOVE and UP events keep coming to
            // this listener.
            return true;
        }
    }
}
