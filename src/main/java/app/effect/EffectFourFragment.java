/*
 * Shows six photos, each clipped by its own mask frame inside a square as wide as the screen, and
 * lets a single touch surface pan and pinch-zoom all six photos together. A caller passes the
 * photos and frame sizes through setBitmaps before the view is created. onCreateView then finds
 * the views, gives each frame its mask drawable, sizes the square root and calls setupLayout,
 * which places the frames, applies a starting matrix to every image and attaches the touch
 * listener. The six matrices are state shared between the fragment and its inner listener. On
 * every gesture event the listener rebuilds them from snapshots, clamps them and pushes them back
 * to the image views.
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

public class EffectFourFragment extends Fragment {

    /**
     * One matrix per image, shared with TransformTouchListener, which rewrites them in place;
     * matrixN is only ever shown on imageN.
     */
    private final Matrix matrix1 = new Matrix();
    private final Matrix matrix2 = new Matrix();
    private final Matrix matrix3 = new Matrix();
    private final Matrix matrix4 = new Matrix();
    private final Matrix matrix5 = new Matrix();
    private final Matrix matrix6 = new Matrix();
    /**
     * Side length of the square root layout in pixels, read from the display width. It is set only
     * when onCreateView runs without saved state, and otherwise stays 0.
     */
    private int screenWidth;
    private MaskableFrameLayout frame1;
    private MaskableFrameLayout frame2;
    private MaskableFrameLayout frame3;
    private MaskableFrameLayout frame4;
    private MaskableFrameLayout frame5;
    private MaskableFrameLayout frame6;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    private ImageView touchView;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    private Bitmap bitmap6;
    /**
     * Side lengths of the six square frames, supplied by setBitmaps; if setBitmaps was not called
     * first they are 0 and every frame collapses to zero size.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    private int frameSize6;

    public static EffectFourFragment newInstance() {
        return new EffectFourFragment();
    }

    /**
     * Uses screenWidth, the frame sizes and the bitmaps, so it needs onCreateView to have set
     * screenWidth and setBitmaps to have run. Any exception stops it partway, and the steps after
     * the failure are skipped, including attaching the touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupLayout() {
        try {
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(frameSize1, frameSize1);
            frame1.setLayoutParams(layoutParams1);

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            // These params set no gravity, so margins count from the top-left of the square: a
            // left margin of screenWidth minus frameSize pins frame2's right edge to the square's
            // right edge, for example 1080 - 540 = 540.
            layoutParams2.setMargins(screenWidth - frameSize2, 0, 0, 0);
            frame2.setLayoutParams(layoutParams2);

            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            // The same offset on both axes puts frame3 in the bottom-right corner; frame4 below
            // reuses it only vertically for the bottom-left corner.
            layoutParams3.setMargins(screenWidth - frameSize3, screenWidth - frameSize3, 0, 0);
            frame3.setLayoutParams(layoutParams3);

            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            layoutParams4.setMargins(0, screenWidth - frameSize4, 0, 0);
            frame4.setLayoutParams(layoutParams4);

            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            // Frames 5 and 6 are shifted a quarter of the width in opposite directions; with
            // screenWidth 1080, frame5 gets left margin -270 and right margin 270, and frame6 the
            // mirror image.
            layoutParams5.setMargins((int) -(screenWidth * 0.25f), 0, (int) (screenWidth * 0.25f), 0);
            frame5.setLayoutParams(layoutParams5);

            FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(frameSize6, frameSize6);
            layoutParams6.setMargins((int) (screenWidth * 0.25f), 0, (int) -(screenWidth * 0.25f), 0);
            frame6.setLayoutParams(layoutParams6);

            // Starting at 1.2x leaves each image 20% larger than its drawable size, so
            // limitTranslation has room to allow panning from the first touch; at scale 1 the
            // allowed translation range would be just 0.
            matrix1.setScale(1.2f, 1.2f);
            matrix2.setScale(1.2f, 1.2f);
            matrix3.setScale(1.2f, 1.2f);
            matrix4.setScale(1.2f, 1.2f);
            matrix5.setScale(1.2f, 1.2f);
            matrix6.setScale(1.2f, 1.2f);

            image1.setImageBitmap(bitmap1);
            image2.setImageBitmap(bitmap2);
            image3.setImageBitmap(bitmap3);
            image4.setImageBitmap(bitmap4);
            image5.setImageBitmap(bitmap5);
            image6.setImageBitmap(bitmap6);
            // An ImageView draws with its image matrix only when its scale type is MATRIX; the
            // listener sets that on the first ACTION_DOWN.
            image1.setImageMatrix(matrix1);
            image2.setImageMatrix(matrix2);
            image3.setImageMatrix(matrix3);
            image4.setImageMatrix(matrix4);
            image5.setImageMatrix(matrix5);
            image6.setImageMatrix(matrix6);
            // One overlay view takes the touches for all six images, so every gesture moves all
            // six matrices by the same amount.
            touchView.setOnTouchListener(new TransformTouchListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores only the six photos and six frame sizes; the first six bitmap arguments are not kept.
     * It must be called before onCreateView, because setupLayout reads these fields during view
     * creation.
     */
    public void setBitmaps(Bitmap mask1, Bitmap mask2, Bitmap mask3,
                           Bitmap mask4, Bitmap mask5, Bitmap mask6,
                           Bitmap photo1, Bitmap photo2, Bitmap photo3,
                           Bitmap photo4, Bitmap photo5, Bitmap photo6,
                           int frameSize1, int frameSize2, int frameSize3,
                           int frameSize4, int frameSize5, int frameSize6) {
        this.bitmap1 = photo1;
        this.bitmap2 = photo2;
        this.bitmap3 = photo3;
        this.bitmap4 = photo4;
        this.bitmap5 = photo5;
        this.bitmap6 = photo6;
        this.frameSize1 = frameSize1;
        this.frameSize2 = frameSize2;
        this.frameSize3 = frameSize3;
        this.frameSize4 = frameSize4;
        this.frameSize5 = frameSize5;
        this.frameSize6 = frameSize6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.effect_4, null);
        try {
            image1 = layout.findViewById(R.id.image4_1);
            image2 = layout.findViewById(R.id.image4_2);
            image3 = layout.findViewById(R.id.image4_3);
            image4 = layout.findViewById(R.id.image4_4);
            image5 = layout.findViewById(R.id.image4_5);
            image6 = layout.findViewById(R.id.image4_6);

            frame1 = layout.findViewById(R.id.frame_1);
            frame2 = layout.findViewById(R.id.frame_2);
            frame3 = layout.findViewById(R.id.frame_3);
            frame4 = layout.findViewById(R.id.frame_4);
            frame5 = layout.findViewById(R.id.frame_5);
            frame6 = layout.findViewById(R.id.frame_6);
            touchView = layout.findViewById(R.id.for_touch_4);
            // Each frame gets a different mask drawable, which gives the six photos their separate
            // shapes inside the shared square.
            frame1.setMask(R.drawable.eff11_mask1);
            frame2.setMask(R.drawable.eff11_mask2);
            frame3.setMask(R.drawable.eff11_mask3);
            frame4.setMask(R.drawable.eff11_mask4);
            frame5.setMask(R.drawable.eff11_mask5);
            frame6.setMask(R.drawable.eff11_mask6);
            FrameLayout relativeLayout = layout.findViewById(R.id.root_relative4);
            // On recreation from saved state this whole block is skipped, so the root keeps its
            // XML size, screenWidth stays 0, setupLayout does not run and no touch listener is
            // attached.
            if (savedInstanceState == null) {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                // Centres the square in its parent, so its side equals the display width whatever
                // the parent's height.
                layoutParams.gravity = Gravity.CENTER;
                relativeLayout.setLayoutParams(layoutParams);
                setupLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

    /**
     * Handles drag (mode 1) and two-finger pinch (mode 2) for all six images at once. It snapshots
     * the matrices when a gesture starts and recomputes them from those snapshots on each move.
     */
    private class TransformTouchListener implements View.OnTouchListener {

        /**
         * Snapshots taken on ACTION_DOWN or a valid ACTION_POINTER_DOWN. Each move starts again
         * from these, so the total finger offset is applied once and changes from earlier events
         * do not pile up.
         */
        private final Matrix savedMatrix1 = new Matrix();
        private final Matrix savedMatrix2 = new Matrix();
        private final Matrix savedMatrix3 = new Matrix();
        private final Matrix savedMatrix4 = new Matrix();
        private final Matrix savedMatrix5 = new Matrix();
        private final Matrix savedMatrix6 = new Matrix();
        private final PointF startPoint = new PointF();

        /**
         * Pinch centre fixed when the second finger goes down, used as the pivot for every later
         * scale in the same pinch.
         */
        private final PointF midPoint = new PointF();
        /**
         * Becomes true on the first ACTION_DOWN and is never reset, so the scale-type switch runs
         * once per listener.
         */
        boolean scaleTypeSet;
        /**
         * 0 = idle, 1 = one-finger drag, 2 = pinch.
         */
        private int mode = 0;
        /**
         * Finger spacing when the pinch began; a pinch is entered only when this exceeds 10, which
         * keeps the later division well away from zero.
         */
        private float startDistance = 1f;

        // Remains of debug logging; the name lookup and pointer reads produce no output.
        private void logEvent(MotionEvent event) {
            String[] eventNames = {
                    "DOWN",
                    "UP",
                    "MOVE",
                    "CANCEL",
                    "OUTSIDE",
                    "POINTER_DOWN",
                    "POINTER_UP",
                    "7?",
                    "8?",
                    "9?"};
            // ACTION_MASK removes the pointer-index bits, so a second or third finger going down
            // still gives code 5.
            String eventName = eventNames[event.getAction() & MotionEvent.ACTION_MASK];
            for (int i = 0; i < event.getPointerCount(); i++) {
                event.getPointerId(i);
                event.getX(i);
                event.getY(i);
            }
        }

        /**
         * Keeps the translation within [-size*(scale-1), 0] on each axis, where size is the
         * image's own drawable size, so the scaled image always covers its view. For example,
         * width 400 at scale 1.2 allows tx from -80 to 0. maxX always works out to 0. If the
         * image has no drawable, the exception is caught in onTouch and no matrix is shown.
         */
        private void limitTranslation(Matrix m, ImageView image) {
            Rect bounds = image.getDrawable().getBounds();
            int imageWidth = bounds.right - bounds.left;
            int imageHeight = bounds.bottom - bounds.top;
            float[] values = new float[9];
            m.getValues(values);
            float tx = values[Matrix.MTRANS_X];
            float ty = values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            float minX = -imageWidth * (scaleX - 1);
            float maxX = imageWidth * (scaleX - 1) + minX;
            float minY = -imageHeight * (scaleY - 1);
            float maxY = imageHeight * (scaleY - 1) + minY;
            if (tx > maxX) tx = maxX;
            if (tx < minX)
                tx = minX;
            if (ty > maxY) ty = maxY;
            if (ty < minY)
                ty = minY;
            values[Matrix.MTRANS_X] = tx;
            values[Matrix.MTRANS_Y] = ty;
            m.setValues(values);
        }

        /**
         * Clamps each axis scale to between 1 and 3 on its own, leaving translation as it is.
         * Because the matrices only ever receive scales and translations, MSCALE_X and MSCALE_Y
         * hold the true zoom factors.
         */
        private void limitScale(Matrix m) {
            float[] values = new float[9];
            m.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            float maxScale = 3F;
            float minScale = 1F;
            if (scaleX > maxScale)
                scaleX = maxScale;
            else if (scaleX < minScale)
                scaleX = minScale;
            if (scaleY > maxScale)
                scaleY = maxScale;
            else if (scaleY < minScale)
                scaleY = minScale;
            values[Matrix.MSCALE_X] = scaleX;
            values[Matrix.MSCALE_Y] = scaleY;
            m.setValues(values);
        }

        /**
         * Averages the first two pointers, e.g. (100,200) and (300,400) give (200,300); it needs
         * at least two pointers in the event.
         */
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                logEvent(event);
                // Runs on every event and moves image3 to the top of its parent's child order each
                // time.
                image3.bringToFront();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Switches all six images to MATRIX scale type so the matrices set on them
                        // control drawing.
                        if (!scaleTypeSet) {
                            image1.setScaleType(ImageView.ScaleType.MATRIX);
                            image2.setScaleType(ImageView.ScaleType.MATRIX);
                            image3.setScaleType(ImageView.ScaleType.MATRIX);
                            image4.setScaleType(ImageView.ScaleType.MATRIX);
                            image5.setScaleType(ImageView.ScaleType.MATRIX);
                            image6.setScaleType(ImageView.ScaleType.MATRIX);
                            scaleTypeSet = true;
                        }
                        savedMatrix1.set(matrix1);
                        savedMatrix2.set(matrix2);
                        savedMatrix3.set(matrix3);
                        savedMatrix4.set(matrix4);
                        savedMatrix5.set(matrix5);
                        savedMatrix6.set(matrix6);
                        // Records the first finger's position; later drag moves are measured from
                        // here.
                        startPoint.set(event.getX(), event.getY());
                        mode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The spacing is measured again each time another finger goes down; when
                        // it is 10 or less the mode stays as it was.
                        startDistance = spacing(event);
                        if (startDistance > 10f) {
                            savedMatrix1.set(matrix1);
                            savedMatrix2.set(matrix2);
                            savedMatrix3.set(matrix3);
                            savedMatrix4.set(matrix4);
                            savedMatrix5.set(matrix5);
                            savedMatrix6.set(matrix6);
                            midPoint(midPoint, event);
                            mode = 2;
                        }
                        break;
                    // Lifting any finger ends the gesture, and the remaining finger does not drag
                    // until a new ACTION_DOWN takes fresh snapshots.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // Drag: reset to the snapshot, then translate by the total offset from
                        // startPoint; a finger 50 to the right of its start gives +50 on tx.
                        if (mode == 1) {
                            matrix1.set(savedMatrix1);
                            matrix2.set(savedMatrix2);
                            matrix3.set(savedMatrix3);
                            matrix4.set(savedMatrix4);
                            matrix5.set(savedMatrix5);
                            matrix6.set(savedMatrix6);
                            matrix1.postTranslate(
                                    event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);    // create the transformation in the matrix of points
                            matrix2.postTranslate(
                                    event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix3.postTranslate(
                                    event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix4.postTranslate(
                                    event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix5.postTranslate(
                                    event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix6.postTranslate(
                                    event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                        } else if (mode == 2) {
                            // Moves with the fingers 10 or less apart are ignored, so the last
                            // applied scale stays.
                            float newDistance = spacing(event);
                            if (newDistance > 10f) {
                                matrix1.set(savedMatrix1);
                                matrix2.set(savedMatrix2);
                                matrix3.set(savedMatrix3);
                                matrix4.set(savedMatrix4);
                                matrix5.set(savedMatrix5);
                                matrix6.set(savedMatrix6);
                                // Ratio of current to starting spacing, e.g. 300 / 200 = 1.5,
                                // applied around the fixed midpoint on top of the snapshot scale.
                                float tScale = (newDistance / startDistance);
                                matrix1.postScale(tScale, tScale, midPoint.x, midPoint.y);     // create the transformation in the matrix of points
                                matrix2.postScale(tScale, tScale, midPoint.x, midPoint.y);
                                matrix3.postScale(tScale, tScale, midPoint.x, midPoint.y);
                                matrix4.postScale(tScale, tScale, midPoint.x, midPoint.y);
                                matrix5.postScale(tScale, tScale, midPoint.x, midPoint.y);
                                matrix6.postScale(tScale, tScale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                    }
                }
                // Runs for every event type, not only moves. Scale is clamped before translation
                // so the translation limits use the final scale; at scale 3 with a 400-wide
                // drawable, tx ends up between -800 and 0.
                limitScale(matrix1);
                limitTranslation(matrix1, image1);
                limitScale(matrix2);
                limitTranslation(matrix2, image2);
                limitScale(matrix3);
                limitTranslation(matrix3, image3);
                limitScale(matrix4);
                limitTranslation(matrix4, image4);
                limitScale(matrix5);
                limitTranslation(matrix5, image5);
                limitScale(matrix6);
                limitTranslation(matrix6, image6);

                image1.setImageMatrix(matrix1);    // display the transformation on screen
                image2.setImageMatrix(matrix2);    // display the transformation on screen
                image3.setImageMatrix(matrix3);    // display the transformation on screen
                image4.setImageMatrix(matrix4);    // display the transformation on screen
                image5.setImageMatrix(matrix5);    // display the transformation on screen
                image6.setImageMatrix(matrix6);    // display the transformation on screen
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true claims the touch stream, so later MOVE and UP events for the same
            // gesture reach this listener.
            return true;
        }
    }
}
