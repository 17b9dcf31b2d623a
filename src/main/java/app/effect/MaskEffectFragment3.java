/*
 * Shows five photos, each inside a masked frame laid over a square as wide as the screen, and lets
 * one touch overlay pan and pinch-zoom all five together. A caller creates the fragment with
 * newInstance and must pass photos and frame sizes through setImages before onCreateView runs.
 * onCreateView finds the views, gives each frame its mask drawable, sizes the square root and
 * calls layoutViews. layoutViews positions the frames, gives each image a 1.2 scale matrix and
 * attaches TransformTouchListener, which rewrites the five shared matrices on each touch event,
 * clamps them and pushes them back to the image views.
 */
package app.effect;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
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

public class MaskEffectFragment3 extends Fragment {
    /**
     * Photo shown in the image view with the same number.
     */
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5, touchOverlay;
    private MaskableFrameLayout frame1, frame2, frame3, frame4, frame5;
    /**
     * One matrix per image view, seeded by layoutViews and rewritten by the touch listener on each
     * event.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();
    /**
     * Display width in pixels, read in onCreateView only when there is no saved state; the root
     * square and every margin in layoutViews derive from it.
     */
    private int screenWidth;

    // Tamaños personalizados de cada frame
    private int frame1Size;
    private int frame2Size;
    private int frame3Size;
    private int frame4Size;
    private int frame5Size;

    /**
     * Takes no arguments, so setImages has to be called on the result before the fragment's view
     * is created.
     */
    public static MaskEffectFragment3 newInstance() {
        return new MaskEffectFragment3();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void layoutViews() {
        // Any exception is printed and skips the remaining steps, so a failure while sizing frames
        // also leaves the touch listener unattached.
        try {
            // Bloque 1
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(frame1Size, frame1Size);
            // A negative left margin pushes frame 1 past the left edge by a fifth of the width:
            // with a 1080 px screen, (int) -(1080 * 0.2f) is -216.
            params1.setMargins((int) -(screenWidth * 0.2f), 0, 0, 0);
            frame1.setLayoutParams(params1);

            // Bloque 2
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(frame2Size, frame2Size);
            // Same -216 px left shift at 1080 px, plus a right margin of 216.
            params2.setMargins((int) -(screenWidth * 0.2f), 0, (int) (screenWidth * 0.2f), 0);
            frame2.setLayoutParams(params2);

            // Bloque 3
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(frame3Size, frame3Size);
            // No margins, so frame 3 sits at the top-left corner with its own size.
            frame3.setLayoutParams(params3);

            // Bloque 4
            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(frame4Size, frame4Size);
            // The left margin lines frame 4's right edge up with the square's right edge, and the
            // top margin puts its bottom edge a fifth of the width below the square. Example:
            // width 1080 and size 500 give left 580 and top 580 + 216 = 796.
            params4.setMargins(screenWidth - frame4Size, screenWidth - frame4Size + (int) (screenWidth * 0.2f), 0, (int) -(screenWidth * 0.2f));
            frame4.setLayoutParams(params4);

            // Bloque 5
            FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(frame5Size, frame5Size);
            // Same placement as frame 4, computed from frame 5's own size.
            params5.setMargins(screenWidth - frame5Size, screenWidth - frame5Size + (int) (screenWidth * 0.2f), 0, (int) -(screenWidth * 0.2f));
            frame5.setLayoutParams(params5);

            // Starting zoom of 1.2 with no translation, inside the 1 to 3 range that clampScale
            // enforces on every touch.
            matrix1.setScale(1.2f, 1.2f);
            matrix2.setScale(1.2f, 1.2f);
            matrix3.setScale(1.2f, 1.2f);
            matrix4.setScale(1.2f, 1.2f);
            matrix5.setScale(1.2f, 1.2f);

            imageView1.setImageBitmap(bitmap1);
            imageView2.setImageBitmap(bitmap2);
            imageView3.setImageBitmap(bitmap3);
            imageView4.setImageBitmap(bitmap4);
            imageView5.setImageBitmap(bitmap5);
            // ImageView draws with these matrices only under scale type MATRIX, which the listener
            // sets on all five views at the first ACTION_DOWN.
            imageView1.setImageMatrix(matrix1);
            imageView2.setImageMatrix(matrix2);
            imageView3.setImageMatrix(matrix3);
            imageView4.setImageMatrix(matrix4);
            imageView5.setImageMatrix(matrix5);

            touchOverlay.setOnTouchListener(new TransformTouchListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class TransformTouchListener implements View.OnTouchListener {
        /**
         * Snapshots of the five matrices taken at gesture start; each MOVE rebuilds from them, so
         * offsets and scale factors are measured from the gesture's start rather than added up per
         * event.
         */
        private Matrix savedMatrix1 = new Matrix();
        private Matrix savedMatrix2 = new Matrix();
        private Matrix savedMatrix3 = new Matrix();
        private Matrix savedMatrix4 = new Matrix();
        private Matrix savedMatrix5 = new Matrix();
        /**
         * 0 means idle, 1 a one-finger pan, 2 a two-finger pinch.
         */
        private int mode = 0;
        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();
        /**
         * Finger distance when the pinch began; it is only divided by in mode 2, which requires it
         * to exceed 10.
         */
        private float startDistance = 1f;
        boolean scaleTypeSet;

        // Reads the action name and pointer data; the values are not used further.
        private void logEvent(MotionEvent event) {
            String[] actions = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            // A masked action code above 9 indexes past this array and throws; the catch in
            // onTouch then drops the whole event.
            String actionName = actions[event.getAction() & MotionEvent.ACTION_MASK];
            for (int i = 0; i < event.getPointerCount(); ++i) {
                event.getPointerId(i);
                event.getX(i);
                event.getY(i);
            }
        }

        private void clampTranslation(Matrix matrix, ImageView imageView) {
            // The size of the image's own drawable sets the pan bounds for its matrix. A missing
            // drawable throws here, and the catch in onTouch drops the event.
            Rect bounds = imageView.getDrawable().getBounds();
            int imageWidth = bounds.right - bounds.left;
            int imageHeight = bounds.bottom - bounds.top;
            float[] values = new float[9];
            matrix.getValues(values);
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            // The allowed translation runs from -size * (scale - 1) up to 0. Example: width 1000
            // at scale 1.2 gives -200 to 0, so a translation of 50 becomes 0 and -300 becomes
            // -200.
            float minTransX = -imageWidth * (scaleX - 1);
            float minTransY = -imageHeight * (scaleY - 1);
            float maxTransX = minTransX + imageWidth * (scaleX - 1);
            float maxTransY = minTransY + imageHeight * (scaleY - 1);
            if (transX > maxTransX) transX = maxTransX;
            if (transX < minTransX) transX = minTransX;
            if (transY > maxTransY) transY = maxTransY;
            if (transY < minTransY) transY = minTransY;
            values[Matrix.MTRANS_X] = transX;
            values[Matrix.MTRANS_Y] = transY;
            matrix.setValues(values);
        }

        /**
         * Limits only the diagonal scale entries to 1 through 3 and leaves translation as is;
         * onTouch runs clampTranslation after it so the bounds use the corrected scale.
         */
        private void clampScale(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            if (scaleX > 3f) scaleX = 3f;
            else if (scaleX < 1f) scaleX = 1f;
            if (scaleY > 3f) scaleY = 3f;
            else if (scaleY < 1f) scaleY = 1f;
            values[Matrix.MSCALE_X] = scaleX;
            values[Matrix.MSCALE_Y] = scaleY;
            matrix.setValues(values);
        }

        /**
         * Uses pointers 0 and 1 only; any further finger is ignored.
         */
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Straight-line distance between pointers 0 and 1, e.g. 300 for an offset of 180 by 240.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                logEvent(event);
                // Runs on every event, moving frame 3 to the end of its parent's child list so it
                // draws above the other frames.
                frame3.bringToFront();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The switch to MATRIX happens once, on the first touch; until then the
                        // views draw with the layout's scale type.
                        if (!scaleTypeSet) {
                            ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;
                            imageView1.setScaleType(scaleType);
                            imageView2.setScaleType(scaleType);
                            imageView3.setScaleType(scaleType);
                            imageView4.setScaleType(scaleType);
                            imageView5.setScaleType(scaleType);
                            scaleTypeSet = true;
                        }
                        savedMatrix1.set(matrix1);
                        savedMatrix2.set(matrix2);
                        savedMatrix3.set(matrix3);
                        savedMatrix4.set(matrix4);
                        savedMatrix5.set(matrix5);
                        startPoint.set(event.getX(), event.getY());
                        mode = 1;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        startDistance = spacing(event);
                        // A second finger closer than 10 px does not start a pinch; the mode stays
                        // as it was, so a pan continues on the first finger.
                        if (startDistance > 10f) {
                            savedMatrix1.set(matrix1);
                            savedMatrix2.set(matrix2);
                            savedMatrix3.set(matrix3);
                            savedMatrix4.set(matrix4);
                            savedMatrix5.set(matrix5);
                            midPoint(midPoint, event);
                            mode = 2;
                        }
                        break;

                    // Lifting either finger of a pinch stops all transforming until a fresh
                    // ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == 1) {
                            matrix1.set(savedMatrix1);
                            matrix2.set(savedMatrix2);
                            matrix3.set(savedMatrix3);
                            matrix4.set(savedMatrix4);
                            matrix5.set(savedMatrix5);
                            // Every image moves by the same total finger offset since ACTION_DOWN,
                            // e.g. 40 px right when the finger went from x 100 to 140.
                            matrix1.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix2.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix3.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix4.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            matrix5.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (mode == 2) {
                            float spacing = spacing(event);
                            // Moves that bring the fingers within 10 px are skipped, keeping the
                            // last applied scale.
                            if (spacing > 10f) {
                                matrix1.set(savedMatrix1);
                                matrix2.set(savedMatrix2);
                                matrix3.set(savedMatrix3);
                                matrix4.set(savedMatrix4);
                                matrix5.set(savedMatrix5);
                                // Ratio of current to starting spacing, e.g. 300 / 200 = 1.5,
                                // applied to the saved matrix around the pinch's starting
                                // midpoint; the clamp below caps the result at 3.
                                float scale = spacing / startDistance;
                                matrix1.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix2.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix3.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix4.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix5.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }
                // Clamping runs after every event, DOWN and UP included; scale is fixed first
                // because the translation bounds depend on it.
                clampScale(matrix1);
                clampTranslation(matrix1, imageView1);
                clampScale(matrix2);
                clampTranslation(matrix2, imageView2);
                clampScale(matrix3);
                clampTranslation(matrix3, imageView3);
                clampScale(matrix4);
                clampTranslation(matrix4, imageView4);
                clampScale(matrix5);
                clampTranslation(matrix5, imageView5);
                // Setting the matrices again is what redraws the images with the new transform.
                imageView1.setImageMatrix(matrix1);
                imageView2.setImageMatrix(matrix2);
                imageView3.setImageMatrix(matrix3);
                imageView4.setImageMatrix(matrix4);
                imageView5.setImageMatrix(matrix5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always consumes the event, so the overlay keeps receiving the MOVE and UP events of
            // the gesture, even when the body threw.
            return true;
        }
    }

    /**
     * This must be called before onCreateView, because layoutViews reads these bitmaps and sizes
     * and the frame sizes default to 0. Only the photos and the sizes are stored.
     */
    public void setImages(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5,
                          Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5,
                          int frame1Size, int frame2Size, int frame3Size, int frame4Size, int frame5Size) {
        this.bitmap1 = photo1;
        this.bitmap2 = photo2;
        this.bitmap3 = photo3;
        this.bitmap4 = photo4;
        this.bitmap5 = photo5;
        this.frame1Size = frame1Size;
        this.frame2Size = frame2Size;
        this.frame3Size = frame3Size;
        this.frame4Size = frame4Size;
        this.frame5Size = frame5Size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout attributes on the XML root are not applied here.
        View rootView = inflater.inflate(R.layout.effect_3, null);
        try {
            imageView1 = rootView.findViewById(R.id.image3_1);
            frame1 = rootView.findViewById(R.id.frame_1);
            frame2 = rootView.findViewById(R.id.frame_2);
            frame3 = rootView.findViewById(R.id.frame_3);
            frame4 = rootView.findViewById(R.id.frame_4);
            frame5 = rootView.findViewById(R.id.frame_5);
            imageView2 = rootView.findViewById(R.id.image3_2);
            imageView3 = rootView.findViewById(R.id.image3_3);
            imageView4 = rootView.findViewById(R.id.image3_4);
            imageView5 = rootView.findViewById(R.id.image3_5);
            touchOverlay = rootView.findViewById(R.id.for_touch_3);
            // Each frame takes its mask from a drawable resource; the mask bitmaps passed to
            // setImages play no part.
            frame1.setMask(R.drawable.eff6_mask1);
            frame2.setMask(R.drawable.eff6_mask2);
            frame3.setMask(R.drawable.eff6_mask3);
            frame4.setMask(R.drawable.eff6_mask4);
            frame5.setMask(R.drawable.eff6_mask5);

            FrameLayout rootLayout = rootView.findViewById(R.id.root_relative3);
            // Sizing, frame layout and the touch listener happen only on a fresh creation; with
            // saved state none of these run and screenWidth stays 0.
            if (savedInstanceState == null) {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Square root view, as tall as the screen is wide, centered in its parent.
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                rootParams.gravity = Gravity.CENTER;
                rootLayout.setLayoutParams(rootParams);
                layoutViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even when setup threw, so the fragment still shows whatever was inflated.
        return rootView;
    }
}
