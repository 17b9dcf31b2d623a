/*
 * Shows six photos, each inside its own masked frame, laid out in a square as wide as the screen,
 * and lets one touch overlay pan and pinch-zoom all of them together. The host passes the bitmaps
 * and frame sizes through setBitmapsAndSizes before the view is created. onCreateView then finds
 * the views, gives each frame a mask drawable, sizes the root square and calls setupLayout.
 * setupLayout positions the frames by margin, loads each image with its photo and a 1.2x matrix,
 * and attaches TouchScaleListener. The six Matrix fields are shared by setupLayout and the
 * listener, which rewrites them on every touch event and pushes them back into the image views.
 */
package app.effect;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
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

public class EffectFourFragment2 extends Fragment {
    private ImageView touchOverlay;
    private ImageView image1;
    private MaskableFrameLayout frame1;
    private MaskableFrameLayout frame2;
    private MaskableFrameLayout frame3;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    private MaskableFrameLayout frame4;
    private MaskableFrameLayout frame5;
    private MaskableFrameLayout frame6;
    private Bitmap photo1;
    private Bitmap photo2;
    private Bitmap photo3;
    private Bitmap photo4;
    private Bitmap photo5;
    private Bitmap photo6;
    /**
     * Side length in pixels of each square frame, copied from setBitmapsAndSizes; frameSizeN sizes
     * frameN.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    private int frameSize6;
    /**
     * Display width in pixels, set in onCreateView only when there is no saved state; it is both
     * the side of the square root and the basis for every frame margin.
     */
    private int screenWidth;
    /**
     * Current image matrices, shared with TouchScaleListener; they are identity until setupLayout
     * scales them to 1.2.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();
    private Matrix matrix6 = new Matrix();

    /**
     * Takes no arguments; setBitmapsAndSizes must still be called before the view is created,
     * since setupLayout reads the photos and sizes during onCreateView.
     */
    public static EffectFourFragment2 newInstance() {
        EffectFourFragment2 fragment = new EffectFourFragment2();
        return fragment;
    }

    /**
     * Needs the views found and screenWidth set, so it runs only from onCreateView after both are
     * done. Any exception is caught and printed, and every step after the failing one is skipped.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupLayout() {
        try {
            // Frame1 and frame5 get no margins, so both sit at the top-left corner of the square.
            FrameLayout.LayoutParams frame11 = new FrameLayout.LayoutParams(frameSize1, frameSize1);
            this.frame1.setLayoutParams(frame11);
            FrameLayout.LayoutParams frame22 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            // A left margin of width minus size puts the frame's right edge on the square's right
            // edge, e.g. 1080 - 540 = 540.
            frame22.setMargins(screenWidth - frameSize2, 0, 0, 0);
            this.frame2.setLayoutParams(frame22);
            FrameLayout.LayoutParams frame32 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            // Using the same offset on both axes pins this frame to the bottom-right corner.
            frame32.setMargins(screenWidth - frameSize3, screenWidth - frameSize3, 0, 0);
            this.frame3.setLayoutParams(frame32);
            FrameLayout.LayoutParams frame42 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            frame42.setMargins(0, screenWidth - frameSize4, 0, 0);
            this.frame4.setLayoutParams(frame42);
            FrameLayout.LayoutParams frame52 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            this.frame5.setLayoutParams(frame52);
            FrameLayout.LayoutParams frame62 = new FrameLayout.LayoutParams(frameSize6, frameSize6);
            // Half the leftover space on each side centres the frame, e.g. (1080 - 600) / 2 = 240
            // px on both axes.
            frame62.setMargins((screenWidth - frameSize6) / 2, (screenWidth - frameSize6) / 2, 0, 0);
            this.frame6.setLayoutParams(frame62);
            // Starting at 1.2 gives each image room to pan, since limitTranslation lets the offset
            // reach view size minus 1.2 times the drawable size.
            float scale = 1.2f;
            matrix1.setScale(scale, scale);
            matrix2.setScale(scale, scale);
            matrix3.setScale(scale, scale);
            matrix4.setScale(scale, scale);
            matrix5.setScale(scale, scale);
            matrix6.setScale(scale, scale);
            this.image1.setImageBitmap(photo1);
            this.image2.setImageBitmap(photo2);
            this.image3.setImageBitmap(photo3);
            this.image4.setImageBitmap(photo4);
            this.image5.setImageBitmap(photo5);
            this.image6.setImageBitmap(photo6);
            // Unless the layout already uses ScaleType.MATRIX, ImageView ignores these matrices
            // until the listener switches the scale type on the first ACTION_DOWN.
            this.image1.setImageMatrix(matrix1);
            this.image2.setImageMatrix(matrix2);
            this.image3.setImageMatrix(matrix3);
            this.image4.setImageMatrix(matrix4);
            this.image5.setImageMatrix(matrix5);
            this.image6.setImageMatrix(matrix6);
            // The overlay alone receives gestures; the listener then moves all six images from
            // those touches.
            touchOverlay.setOnTouchListener(new TouchScaleListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index-aligned: photoN is shown in imageN and sizeN sizes frameN. It only stores values; the
     * layout is applied when onCreateView calls setupLayout, so calling this later does not change
     * a view that is already laid out.
     */
    public void setBitmapsAndSizes(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, Bitmap photo6, int size1, int size2, int size3, int size4, int size5, int size6) {
        this.photo1 = photo1;
        this.photo2 = photo2;
        this.photo3 = photo3;
        this.photo4 = photo4;
        this.photo5 = photo5;
        this.photo6 = photo6;
        this.frameSize1 = size1;
        this.frameSize2 = size2;
        this.frameSize3 = size3;
        this.frameSize4 = size4;
        this.frameSize5 = size5;
        this.frameSize6 = size6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the returned view carries no parent layout params from
        // this call.
        View view = inflater.inflate(R.layout.effect_4, null);

        try {
            this.image1 = view.findViewById(R.id.image4_1);
            this.frame1 = view.findViewById(R.id.frame_1);
            this.frame2 = view.findViewById(R.id.frame_2);
            this.frame3 = view.findViewById(R.id.frame_3);
            this.frame4 = view.findViewById(R.id.frame_4);
            this.frame5 = view.findViewById(R.id.frame_5);
            this.frame6 = view.findViewById(R.id.frame_6);
            this.image2 = view.findViewById(R.id.image4_2);
            this.image3 = view.findViewById(R.id.image4_3);
            this.image4 = view.findViewById(R.id.image4_4);
            this.image5 = view.findViewById(R.id.image4_5);
            this.image6 = view.findViewById(R.id.image4_6);
            this.touchOverlay = view.findViewById(R.id.for_touch_4);

            // Each frame gets its own mask drawable, which sets the shape the photo beneath it is
            // cut to.
            this.frame1.setMask(R.drawable.eff14_mask1);
            this.frame2.setMask(R.drawable.eff14_mask2);
            this.frame3.setMask(R.drawable.eff14_mask3);
            this.frame4.setMask(R.drawable.eff14_mask4);
            this.frame5.setMask(R.drawable.eff14_mask5);
            this.frame6.setMask(R.drawable.eff14_mask6);

            FrameLayout frameLayout = view.findViewById(R.id.root_relative4);
            // With a saved state none of this block runs, so screenWidth stays 0 and the frame
            // sizes, matrices, bitmaps and touch listener are not applied here.
            if (savedInstanceState == null) {
                this.screenWidth = getResources().getDisplayMetrics().widthPixels;
                // A square as wide as the screen, e.g. 1080 x 1080, centred; all frame margins are
                // measured inside this box.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.screenWidth, this.screenWidth);
                lp.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(lp);
                setupLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * All six matrices get the same pan and pinch, so every masked piece pans and zooms as one
     * image; each is then clamped to its own image.
     */
    private class TouchScaleListener implements View.OnTouchListener {
        /**
         * Snapshots of the six matrices taken when a drag or pinch starts; every move rebuilds the
         * matrices from these, so deltas are measured from the gesture start instead of piling up
         * per event.
         */
        private Matrix startMatrix1;
        private Matrix startMatrix2;
        private Matrix startMatrix3;
        private Matrix startMatrix4;
        private Matrix startMatrix5;
        private Matrix startMatrix6;
        /**
         * startPoint is the first finger's position at ACTION_DOWN, midPoint and oldDistance the
         * centre and spacing of the two fingers at ACTION_POINTER_DOWN.
         */
        private int touchMode;
        private PointF startPoint;
        private PointF midPoint;
        private float oldDistance;

        private TouchScaleListener() {
            this.startMatrix1 = new Matrix();
            this.startMatrix2 = new Matrix();
            this.startMatrix3 = new Matrix();
            this.startMatrix4 = new Matrix();
            this.startMatrix5 = new Matrix();
            this.startMatrix6 = new Matrix();
            this.touchMode = 0;
            this.startPoint = new PointF();
            this.midPoint = new PointF();
            this.oldDistance = 1.0f;
        }

        /**
         * Becomes true on the first ACTION_DOWN, so the scale types are switched to MATRIX only
         * once.
         */
        boolean scaleTypeSet;

        // Reads the action name and pointer data without using them
        private void logTouch(MotionEvent rawEvent) {
            String[] actionNames = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            String actionName = actionNames[rawEvent.getAction() & MotionEvent.ACTION_MASK];
            int i = 0;
            while (true) {
                if (i >= rawEvent.getPointerCount()) {
                    return;
                }
                rawEvent.getPointerId(i);
                rawEvent.getX(i);
                rawEvent.getY(i);
                i++;
            }
        }

        // Keeps the scaled drawable covering this image's own view by clamping its translation
        private void limitTranslation(Matrix outMatrix, ImageView image) {
            // Only translation and scale entries are read; skew entries pass through unchanged.
            float[] matrixVals = new float[9];
            outMatrix.getValues(matrixVals);
            float transX = matrixVals[Matrix.MTRANS_X];
            float transY = matrixVals[Matrix.MTRANS_Y];
            float scaleW = matrixVals[Matrix.MSCALE_X];
            float scaleH = matrixVals[Matrix.MSCALE_Y];
            // The allowed translation runs from the view size minus the scaled drawable size up
            // to 0. For a 500 px wide drawable in a 500 px wide view at scale 1.2, x is held
            // within -100..0.
            Drawable drawable = image.getDrawable();
            float minTransX = image.getWidth() - drawable.getIntrinsicWidth() * scaleW;
            float minTransY = image.getHeight() - drawable.getIntrinsicHeight() * scaleH;
            float maxTransX = 0.0f;
            float maxTransY = 0.0f;
            // The max check runs before the min check, so when the scaled drawable is smaller than
            // the view the min bound wins: a 400 px drawable in a 500 px view at scale 1 has min
            // 100, and transX ends at 100 even though max is 0.
            if (transX > maxTransX) {
                transX = maxTransX;
            }
            if (transX < minTransX) {
                transX = minTransX;
            }
            if (transY > maxTransY) {
                transY = maxTransY;
            }
            if (transY < minTransY) {
                transY = minTransY;
            }
            matrixVals[Matrix.MTRANS_X] = transX;
            matrixVals[Matrix.MTRANS_Y] = transY;
            outMatrix.setValues(matrixVals);
        }

        /**
         * Changes only the two scale entries, not the translation, which is why onTouch runs
         * limitTranslation on each matrix right after this. For example a 1.2 matrix pinched by 3
         * gives 3.6, which is cut to 3.
         */
        private void limitScale(Matrix outMatrix) {
            float[] matrixVals = new float[9];
            outMatrix.getValues(matrixVals);
            // Both scale entries are held within 1..3; skew entries are left as they are.
            float maxScale = 3.0f;
            float scaleX = matrixVals[Matrix.MSCALE_X];
            float scaleY = matrixVals[Matrix.MSCALE_Y];
            if (scaleX > maxScale) {
                scaleX = maxScale;
            } else if (scaleX < 1.0f) {
                scaleX = 1.0f;
            }
            if (scaleY > maxScale) {
                scaleY = maxScale;
            } else if (scaleY < 1.0f) {
                scaleY = 1.0f;
            }
            matrixVals[Matrix.MSCALE_X] = scaleX;
            matrixVals[Matrix.MSCALE_Y] = scaleY;
            outMatrix.setValues(matrixVals);
        }

        /**
         * Uses pointer indices 0 and 1 only, so any third finger is ignored; fingers at (100,200)
         * and (300,400) give (200,300).
         */
        private void computeMidPoint(PointF outMidPoint, MotionEvent rawEvent) {
            outMidPoint.set((rawEvent.getX(0) + rawEvent.getX(1)) / 2.0f, (rawEvent.getY(0) + rawEvent.getY(1)) / 2.0f);
        }

        /**
         * Straight-line distance between pointers 0 and 1; a gap of 300 px across and 400 px down
         * gives 500.
         */
        private float computeSpacing(MotionEvent rawEvent) {
            float x = rawEvent.getX(0) - rawEvent.getX(1);
            float y = rawEvent.getY(0) - rawEvent.getY(1);
            return (float) Math.sqrt((double) ((x * x) + (y * y)));
        }

        /**
         * Returns true for every event, so the overlay keeps receiving the rest of each gesture.
         * Whatever the action, all six matrices are clamped and reapplied at the end, including on
         * down and up.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            try {
                logTouch(event);
                // Runs on every event, moving image3 to the front of its parent's children each
                // time.
                image3.bringToFront();
                // touchMode is 0 for idle, 1 for drag and 2 for pinch.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!scaleTypeSet) {
                            image1.setScaleType(ImageView.ScaleType.MATRIX);
                            image2.setScaleType(ImageView.ScaleType.MATRIX);
                            image3.setScaleType(ImageView.ScaleType.MATRIX);
                            image4.setScaleType(ImageView.ScaleType.MATRIX);
                            image5.setScaleType(ImageView.ScaleType.MATRIX);
                            image6.setScaleType(ImageView.ScaleType.MATRIX);
                            scaleTypeSet = true;
                        }
                        // Snapshot taken at the start of a one-finger drag; the move branch
                        // restores from here.
                        startMatrix1.set(matrix1);
                        startMatrix2.set(matrix2);
                        startMatrix3.set(matrix3);
                        startMatrix4.set(matrix4);
                        startMatrix5.set(matrix5);
                        startMatrix6.set(matrix6);
                        // getX() and getY() without an index read the first pointer.
                        this.startPoint.set(event.getX(), event.getY());
                        this.touchMode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger returns to idle, so moves do nothing until a new
                    // ACTION_DOWN or ACTION_POINTER_DOWN; lifting one of two fingers does not
                    // resume dragging.
                    case MotionEvent.ACTION_POINTER_UP:
                        this.touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (this.touchMode) {
                            case 1:
                                // Restoring the snapshot and then adding the total offset since
                                // ACTION_DOWN keeps the pan exact: start (100,100) and now
                                // (130,90) give a shift of +30, -10 from the start matrices.
                                matrix1.set(this.startMatrix1);
                                matrix2.set(this.startMatrix2);
                                matrix3.set(this.startMatrix3);
                                matrix4.set(this.startMatrix4);
                                matrix5.set(this.startMatrix5);
                                matrix6.set(this.startMatrix6);
                                matrix1.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                                matrix2.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                                matrix3.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                                matrix4.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                                matrix5.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                                matrix6.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                                break;
                            case 2:
                                float newDistance = computeSpacing(event);
                                // Spacings of 10 px or less are ignored, which keeps the scale
                                // ratio away from tiny, unstable distances.
                                if (newDistance > 10.0f) {
                                    matrix1.set(this.startMatrix1);
                                    matrix2.set(this.startMatrix2);
                                    matrix3.set(this.startMatrix3);
                                    matrix4.set(this.startMatrix4);
                                    matrix5.set(this.startMatrix5);
                                    matrix6.set(this.startMatrix6);
                                    // The ratio is measured against the spacing at pinch start:
                                    // 200 px growing to 300 px gives 1.5, so a 1.2 start matrix
                                    // becomes 1.8 about the midpoint.
                                    float scale = newDistance / this.oldDistance;
                                    matrix1.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix2.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix3.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix4.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix5.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix6.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    break;
                                }
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // oldDistance is overwritten even when the fingers are too close;
                        // touchMode then keeps its previous value, so a drag in progress simply
                        // continues.
                        this.oldDistance = computeSpacing(event);
                        if (this.oldDistance > 10.0f) {
                            // Taking fresh snapshots here makes the pinch scale relative to the
                            // matrices as they stand when the second finger lands, including any
                            // earlier drag.
                            this.startMatrix1.set(matrix1);
                            this.startMatrix2.set(matrix2);
                            this.startMatrix3.set(matrix3);
                            this.startMatrix4.set(matrix4);
                            this.startMatrix5.set(matrix5);
                            this.startMatrix6.set(matrix6);
                            computeMidPoint(this.midPoint, event);
                            this.touchMode = 2;
                            break;
                        }
                        break;
                }
                // Scale is clamped before translation because the translation bounds depend on the
                // final scale. Each matrix is bounded by its own view's size, so frames of
                // different sizes can settle at different offsets after the same drag.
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
                image1.setImageMatrix(matrix1);
                image2.setImageMatrix(matrix2);
                image3.setImageMatrix(matrix3);
                image4.setImageMatrix(matrix4);
                image5.setImageMatrix(matrix5);
                image6.setImageMatrix(matrix6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
