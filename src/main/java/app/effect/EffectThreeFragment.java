/*
 * Shows five photos, each clipped by its own mask frame and arranged in a screen-wide square, and
 * lets one drag or pinch gesture move all five at once. The caller hands over the photos and frame
 * sizes through setImages before the view is created. onCreateView then finds the views, assigns
 * the masks and, on a fresh start, calls layoutViews to size and place the frames and install the
 * touch handler. The inner listener keeps one drag/pinch state and applies the same translation or
 * scale to all five shared image matrices. It then bounds each matrix against its own drawable and
 * pushes the results back to the views.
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

/**
 * Holds the five photo bitmaps, frame side lengths and image matrices between setImages, view
 * creation and touch handling; the views are looked up once in onCreateView.
 */
public class EffectThreeFragment extends Fragment {

    /**
     * Display width in pixels, used both as the side of the square root frame and to place frames
     * at its right and bottom edges; it stays 0 if layoutViews never runs.
     */
    private int screenWidth;
    /**
     * Side lengths in pixels for the five square frames, supplied by setImages; a frame whose size
     * is 0 is laid out with no area.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    /**
     * Receives every touch for the effect, so gestures are handled in one place rather than per
     * image.
     */
    private ImageView touchOverlay;
    private MaskableFrameLayout frame1;
    private MaskableFrameLayout frame2;
    private MaskableFrameLayout frame3;
    private MaskableFrameLayout frame4;
    private MaskableFrameLayout frame5;
    /**
     * Photo bitmaps set through setImages and shown in imageView1..5 by layoutViews.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    /**
     * Shared with the touch listener, which rewrites these in place on each event; they start as
     * identity and get a 1.2 scale in layoutViews.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();

    public static EffectThreeFragment newInstance() {
        return new EffectThreeFragment();
    }

    /**
     * Sizes and places the five frames inside the square, gives each image its bitmap and starting
     * matrix, and attaches the touch handler. It reads screenWidth and the values from setImages,
     * so both must be set before it runs; any exception is printed and the remaining steps are
     * skipped.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void layoutViews() {
        try {
            // Frames 1 and 2 get no margins, so both sit at the top-left corner of the square.
            frame1.setLayoutParams(new FrameLayout.LayoutParams(frameSize1, frameSize1));
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            frame2.setLayoutParams(layoutParams2);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            // A top and left margin of screenWidth minus size puts frame 3 flush with the
            // bottom-right corner; for example 1080 wide and a 400 frame gives margins of 680.
            layoutParams3.setMargins(this.screenWidth - frameSize3, this.screenWidth - frameSize3, 0, 0);
            frame3.setLayoutParams(layoutParams3);
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            // Frame 4 is pushed right only, so it ends up in the top-right corner.
            layoutParams4.setMargins(this.screenWidth - frameSize4, 0, 0, 0);
            frame4.setLayoutParams(layoutParams4);
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            // Frame 5 is pushed down only, so it ends up in the bottom-left corner.
            layoutParams5.setMargins(0, this.screenWidth - frameSize5, 0, 0);
            frame5.setLayoutParams(layoutParams5);
            // A starting scale of 1.2 with no translation sits inside the bounds the listener
            // later enforces, which allow translation from -(0.2 × width) to 0 at this scale.
            this.matrix1.setScale(1.2f, 1.2f);
            this.matrix2.setScale(1.2f, 1.2f);
            this.matrix3.setScale(1.2f, 1.2f);
            this.matrix4.setScale(1.2f, 1.2f);
            this.matrix5.setScale(1.2f, 1.2f);
            this.imageView1.setImageBitmap(this.bitmap1);
            this.imageView2.setImageBitmap(this.bitmap2);
            this.imageView3.setImageBitmap(this.bitmap3);
            this.imageView4.setImageBitmap(this.bitmap4);
            this.imageView5.setImageBitmap(this.bitmap5);

            // ImageView applies an image matrix only with ScaleType.MATRIX, which the listener
            // sets on the first ACTION_DOWN, so until then the images follow their layout scale
            // type.
            imageView1.setImageMatrix(matrix1);
            imageView2.setImageMatrix(matrix2);
            imageView3.setImageMatrix(matrix3);
            imageView4.setImageMatrix(matrix4);
            imageView5.setImageMatrix(matrix5);

            touchOverlay.setOnTouchListener(new MatrixTouchListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only the last five bitmaps are displayed; the first five are ignored.
    public void setImages(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int firstSize, int secondSize, int thirdSize, int fourthSize, int fifthSize) {
        // Only references are stored and nothing is redrawn here; the values take effect when
        // onCreateView runs layoutViews, so calling this after the view exists has no visible
        // effect.
        this.bitmap1 = photo1;
        this.bitmap2 = photo2;
        this.bitmap3 = photo3;
        this.bitmap4 = photo4;
        this.bitmap5 = photo5;
        this.frameSize1 = firstSize;
        this.frameSize2 = secondSize;
        this.frameSize3 = thirdSize;
        this.frameSize4 = fourthSize;
        this.frameSize5 = fifthSize;
    }

    /**
     * Builds the view tree and wires the masks. On a fresh creation it also makes the root a
     * centred square one screen-width on each side and lays out the images. When
     * savedInstanceState is not null, layoutViews is skipped, so screenWidth, frame sizes, bitmaps
     * and the touch listener are not applied.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own XML layout parameters are not applied here.
        View v = inflater.inflate(R.layout.effect_3, null);
        try {
            imageView1 = v.findViewById(R.id.image3_1);
            frame1 = v.findViewById(R.id.frame_1);
            frame2 = v.findViewById(R.id.frame_2);
            frame3 = v.findViewById(R.id.frame_3);
            frame4 = v.findViewById(R.id.frame_4);
            frame5 = v.findViewById(R.id.frame_5);
            imageView2 = v.findViewById(R.id.image3_2);
            imageView3 = v.findViewById(R.id.image3_3);
            imageView4 = v.findViewById(R.id.image3_4);
            imageView5 = v.findViewById(R.id.image3_5);
            touchOverlay = v.findViewById(R.id.for_touch_3);

            // Frame 2 takes mask resource 3 and frame 3 takes mask resource 2; the others match
            // their number.
            frame1.setMask(R.drawable.eff3_mask1);
            frame2.setMask(R.drawable.eff3_mask3);
            frame3.setMask(R.drawable.eff3_mask2);
            frame4.setMask(R.drawable.eff3_mask4);
            frame5.setMask(R.drawable.eff3_mask5);

            FrameLayout mainFrameLayout = v.findViewById(R.id.root_relative3);
            if (savedInstanceState == null) {
                // The width alone sets both sides, so the square's size does not depend on the
                // screen height.
                this.screenWidth = getResources().getDisplayMetrics().widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.screenWidth, this.screenWidth);
                params.gravity = Gravity.CENTER;
                mainFrameLayout.setLayoutParams(params);
                layoutViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Turns touches on the overlay into a drag or pinch applied to all five matrices. On each
     * gesture start it snapshots the matrices, and each move rebuilds them from that snapshot plus
     * the change measured since the start. Every event ends by clamping scale and translation and
     * pushing all five matrices to the views.
     */
    private class MatrixTouchListener implements View.OnTouchListener {
        /**
         * Makes the switch to ScaleType.MATRIX happen once per listener, on the first ACTION_DOWN.
         */
        boolean scaleTypeSet = false;
        /**
         * Matrices captured at ACTION_DOWN or a valid ACTION_POINTER_DOWN; each move starts again
         * from these so deltas measured from the gesture start are not applied twice.
         */
        private Matrix savedMatrix1 = new Matrix();
        private Matrix savedMatrix2 = new Matrix();
        private Matrix savedMatrix3 = new Matrix();
        private Matrix savedMatrix4 = new Matrix();
        private Matrix savedMatrix5 = new Matrix();

        /**
         * Size of the drawable being bounded; onTouch overwrites these for each image just before
         * the matching constrainImage call, so that order must be kept.
         */
        private int imageWidth;
        private int imageHeight;
        private int touchMode = 0;
        /**
         * Position of the first finger at ACTION_DOWN, the origin for drag deltas.
         */
        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();
        /**
         * Finger spacing at ACTION_POINTER_DOWN; starting at 1 and only accepted above 10 px, it
         * keeps the pinch ratio from dividing by a tiny distance.
         */
        private float startDistance = 1.0f;

        // Keeps the translation within the range allowed by the current scale.
        private void constrainImage1(Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            // The bounds work out to the range from -(scale - 1) × size up to 0. For a 500 px wide
            // drawable at scale 1.5, X may go from -250 to 0; at scale 1 both bounds are 0, so no
            // panning is possible.
            float minTranslateX = (-(scaleX - 1.0f)) * ((float) this.imageWidth);
            float minTranslateY = (-(scaleY - 1.0f)) * ((float) this.imageHeight);
            // Adding the minimum back cancels the first term, so the upper bound is always 0 and
            // the image's left and top edges can never move inside the view.
            float maxTranslateX = (((float) this.imageWidth) * (scaleX - 1.0f)) + minTranslateX;
            float maxTranslateY = (((float) this.imageHeight) * (scaleY - 1.0f)) + minTranslateY;
            if (translateX > maxTranslateX) {
                translateX = maxTranslateX;
            }
            if (translateX < minTranslateX) {
                translateX = minTranslateX;
            }
            if (translateY > maxTranslateY) {
                translateY = maxTranslateY;
            }
            if (translateY < minTranslateY) {
                translateY = minTranslateY;
            }
            matrixValues[Matrix.MTRANS_X] = translateX;
            matrixValues[Matrix.MTRANS_Y] = translateY;
            matrix.setValues(matrixValues);
        }

        /**
         * Same bounds as constrainImage1, computed from the drawable size onTouch stored just
         * before the call for image 2.
         */
        private void constrainImage2(Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            float minTranslateX = (-(scaleX - 1.0f)) * ((float) this.imageWidth);
            float minTranslateY = (-(scaleY - 1.0f)) * ((float) this.imageHeight);
            float maxTranslateX = (((float) this.imageWidth) * (scaleX - 1.0f)) + minTranslateX;
            float maxTranslateY = (((float) this.imageHeight) * (scaleY - 1.0f)) + minTranslateY;
            if (translateX > maxTranslateX) {
                translateX = maxTranslateX;
            }
            if (translateX < minTranslateX) {
                translateX = minTranslateX;
            }
            if (translateY > maxTranslateY) {
                translateY = maxTranslateY;
            }
            if (translateY < minTranslateY) {
                translateY = minTranslateY;
            }
            matrixValues[Matrix.MTRANS_X] = translateX;
            matrixValues[Matrix.MTRANS_Y] = translateY;
            matrix.setValues(matrixValues);
        }

        /**
         * Same bounds as constrainImage1, for image 3's matrix and drawable size.
         */
        private void constrainImage3(Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            float minTranslateX = (-(scaleX - 1.0f)) * ((float) this.imageWidth);
            float minTranslateY = (-(scaleY - 1.0f)) * ((float) this.imageHeight);
            float maxTranslateX = (((float) this.imageWidth) * (scaleX - 1.0f)) + minTranslateX;
            float maxTranslateY = (((float) this.imageHeight) * (scaleY - 1.0f)) + minTranslateY;
            if (translateX > maxTranslateX) {
                translateX = maxTranslateX;
            }
            if (translateX < minTranslateX) {
                translateX = minTranslateX;
            }
            if (translateY > maxTranslateY) {
                translateY = maxTranslateY;
            }
            if (translateY < minTranslateY) {
                translateY = minTranslateY;
            }
            matrixValues[Matrix.MTRANS_X] = translateX;
            matrixValues[Matrix.MTRANS_Y] = translateY;
            matrix.setValues(matrixValues);
        }

        /**
         * Same bounds as constrainImage1, for image 4's matrix and drawable size.
         */
        private void constrainImage4(Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            float minTranslateX = (-(scaleX - 1.0f)) * ((float) this.imageWidth);
            float minTranslateY = (-(scaleY - 1.0f)) * ((float) this.imageHeight);
            float maxTranslateX = (((float) this.imageWidth) * (scaleX - 1.0f)) + minTranslateX;
            float maxTranslateY = (((float) this.imageHeight) * (scaleY - 1.0f)) + minTranslateY;
            if (translateX > maxTranslateX) {
                translateX = maxTranslateX;
            }
            if (translateX < minTranslateX) {
                translateX = minTranslateX;
            }
            if (translateY > maxTranslateY) {
                translateY = maxTranslateY;
            }
            if (translateY < minTranslateY) {
                translateY = minTranslateY;
            }
            matrixValues[Matrix.MTRANS_X] = translateX;
            matrixValues[Matrix.MTRANS_Y] = translateY;
            matrix.setValues(matrixValues);
        }

        /**
         * Same bounds as constrainImage1, for image 5's matrix and drawable size.
         */
        private void constrainImage5(Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            float minTranslateX = (-(scaleX - 1.0f)) * ((float) this.imageWidth);
            float minTranslateY = (-(scaleY - 1.0f)) * ((float) this.imageHeight);
            float maxTranslateX = (((float) this.imageWidth) * (scaleX - 1.0f)) + minTranslateX;
            float maxTranslateY = (((float) this.imageHeight) * (scaleY - 1.0f)) + minTranslateY;
            if (translateX > maxTranslateX) {
                translateX = maxTranslateX;
            }
            if (translateX < minTranslateX) {
                translateX = minTranslateX;
            }
            if (translateY > maxTranslateY) {
                translateY = maxTranslateY;
            }
            if (translateY < minTranslateY) {
                translateY = minTranslateY;
            }
            matrixValues[Matrix.MTRANS_X] = translateX;
            matrixValues[Matrix.MTRANS_Y] = translateY;
            matrix.setValues(matrixValues);
        }

        // Limits the scale to the range 1..3.
        private void clampScale(Matrix matrix) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            if (scaleX > 3.0f) {
                scaleX = 3.0f;
            } else if (scaleX < 1.0f) {
                scaleX = 1.0f;
            }
            if (scaleY > 3.0f) {
                scaleY = 3.0f;
            } else if (scaleY < 1.0f) {
                scaleY = 1.0f;
            }
            // Only the scale entries are replaced, so the translation postScale produced around
            // the pinch midpoint is kept; the following constrain call then pulls it back into
            // range for the clamped scale.
            matrixValues[Matrix.MSCALE_X] = scaleX;
            matrixValues[Matrix.MSCALE_Y] = scaleY;
            matrix.setValues(matrixValues);
        }

        /**
         * Pinch pivot: the average of pointer indices 0 and 1, for example fingers at (100, 200)
         * and (300, 400) give (200, 300); the event must carry at least two pointers.
         */
        private void computeMidpoint(PointF point, MotionEvent event) {
            point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
        }

        /**
         * Euclidean distance between pointers 0 and 1, e.g. fingers 30 px apart in X and 40 px in
         * Y give 50.
         */
        private float computeSpacing(MotionEvent event) {
            float deltaX = event.getX(0) - event.getX(1);
            float deltaY = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((double) ((deltaX * deltaX) + (deltaY * deltaY)));
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // Moves image 3 above its siblings within its parent on every touch event.
                EffectThreeFragment.this.imageView3.bringToFront();
                // touchMode is 0 idle, 1 drag, 2 pinch.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Done lazily here rather than in layoutViews, which is why the initial
                        // 1.2 scale only shows after the first touch.
                        if (!this.scaleTypeSet) {
                            EffectThreeFragment.this.imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                            EffectThreeFragment.this.imageView2.setScaleType(ImageView.ScaleType.MATRIX);
                            EffectThreeFragment.this.imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                            EffectThreeFragment.this.imageView4.setScaleType(ImageView.ScaleType.MATRIX);
                            EffectThreeFragment.this.imageView5.setScaleType(ImageView.ScaleType.MATRIX);
                            this.scaleTypeSet = true;
                        }
                        // Snapshot of all five matrices, the base every drag move starts from.
                        this.savedMatrix1.set(EffectThreeFragment.this.matrix1);
                        this.savedMatrix2.set(EffectThreeFragment.this.matrix2);
                        this.savedMatrix3.set(EffectThreeFragment.this.matrix3);
                        this.savedMatrix4.set(EffectThreeFragment.this.matrix4);
                        this.savedMatrix5.set(EffectThreeFragment.this.matrix5);
                        // getX and getY read pointer index 0, the finger that began the gesture.
                        this.startPoint.set(event.getX(), event.getY());
                        this.touchMode = 1;
                        break;
                    // Lifting any finger ends the gesture; after a pinch, the remaining finger
                    // does nothing until a new ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        this.touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.touchMode == 1) {
                            // Resetting to the snapshot first makes the translation absolute from
                            // the gesture start: a finger now 40 px right of startPoint gives
                            // exactly +40, not +40 added on each move.
                            EffectThreeFragment.this.matrix1.set(this.savedMatrix1);
                            EffectThreeFragment.this.matrix2.set(this.savedMatrix2);
                            EffectThreeFragment.this.matrix3.set(this.savedMatrix3);
                            EffectThreeFragment.this.matrix4.set(this.savedMatrix4);
                            EffectThreeFragment.this.matrix5.set(this.savedMatrix5);
                            // The same delta goes to all five matrices, which keeps the images
                            // moving together.
                            EffectThreeFragment.this.matrix1.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                            EffectThreeFragment.this.matrix2.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                            EffectThreeFragment.this.matrix3.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                            EffectThreeFragment.this.matrix4.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                            EffectThreeFragment.this.matrix5.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                        } else if (this.touchMode == 2) {
                            float newDistance = computeSpacing(event);
                            // Spacing of 10 px or less leaves the matrices as the previous move
                            // left them.
                            if (newDistance > 10.0f) {
                                EffectThreeFragment.this.matrix1.set(this.savedMatrix1);
                                EffectThreeFragment.this.matrix2.set(this.savedMatrix2);
                                EffectThreeFragment.this.matrix3.set(this.savedMatrix3);
                                EffectThreeFragment.this.matrix4.set(this.savedMatrix4);
                                EffectThreeFragment.this.matrix5.set(this.savedMatrix5);
                                // Ratio against the starting spacing: fingers that started 200 px
                                // apart and are now 300 px apart give 1.5, so a saved scale of 1.2
                                // becomes 1.8, and a saved 2.4 would become 3.6 before clampScale
                                // cuts it to 3.
                                float scale = newDistance / this.startDistance;
                                EffectThreeFragment.this.matrix1.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                EffectThreeFragment.this.matrix2.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                EffectThreeFragment.this.matrix3.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                EffectThreeFragment.this.matrix4.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                EffectThreeFragment.this.matrix5.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // startDistance is overwritten even when the check below fails, but then
                        // the mode is not switched to pinch, so the value goes unused.
                        this.startDistance = computeSpacing(event);
                        // Below the threshold the mode stays as it was, so a drag started by the
                        // first finger carries on.
                        if (this.startDistance > 10.0f) {
                            this.savedMatrix1.set(EffectThreeFragment.this.matrix1);
                            this.savedMatrix2.set(EffectThreeFragment.this.matrix2);
                            this.savedMatrix3.set(EffectThreeFragment.this.matrix3);
                            this.savedMatrix4.set(EffectThreeFragment.this.matrix4);
                            this.savedMatrix5.set(EffectThreeFragment.this.matrix5);
                            computeMidpoint(this.midPoint, event);
                            this.touchMode = 2;
                            break;
                        }
                        break;
                }
                // Scale is clamped before each translation check because the translation bounds
                // are computed from the scale; the reverse order would bound against an unclamped
                // scale. Each image is bounded by the size of its own drawable; if one has no
                // drawable this throws and the event is not shown.
                clampScale(EffectThreeFragment.this.matrix1);
                Rect imageBounds = EffectThreeFragment.this.imageView1.getDrawable().getBounds();
                this.imageWidth = imageBounds.right - imageBounds.left;
                this.imageHeight = imageBounds.bottom - imageBounds.top;
                constrainImage1(EffectThreeFragment.this.matrix1);
                clampScale(EffectThreeFragment.this.matrix2);
                imageBounds = EffectThreeFragment.this.imageView2.getDrawable().getBounds();
                this.imageWidth = imageBounds.right - imageBounds.left;
                this.imageHeight = imageBounds.bottom - imageBounds.top;
                constrainImage2(EffectThreeFragment.this.matrix2);
                clampScale(EffectThreeFragment.this.matrix3);
                imageBounds = EffectThreeFragment.this.imageView3.getDrawable().getBounds();
                this.imageWidth = imageBounds.right - imageBounds.left;
                this.imageHeight = imageBounds.bottom - imageBounds.top;
                constrainImage3(EffectThreeFragment.this.matrix3);
                clampScale(EffectThreeFragment.this.matrix4);
                imageBounds = EffectThreeFragment.this.imageView4.getDrawable().getBounds();
                this.imageWidth = imageBounds.right - imageBounds.left;
                this.imageHeight = imageBounds.bottom - imageBounds.top;
                constrainImage4(EffectThreeFragment.this.matrix4);
                clampScale(EffectThreeFragment.this.matrix5);
                imageBounds = EffectThreeFragment.this.imageView5.getDrawable().getBounds();
                this.imageWidth = imageBounds.right - imageBounds.left;
                this.imageHeight = imageBounds.bottom - imageBounds.top;
                constrainImage5(EffectThreeFragment.this.matrix5);
                // Pushing the matrices back is what redraws the images; the matrices are shared
                // objects changed in place, and this step is the only redraw request in the
                // handler.
                EffectThreeFragment.this.imageView1.setImageMatrix(EffectThreeFragment.this.matrix1);
                EffectThreeFragment.this.imageView2.setImageMatrix(EffectThreeFragment.this.matrix2);
                EffectThreeFragment.this.imageView3.setImageMatrix(EffectThreeFragment.this.matrix3);
                EffectThreeFragment.this.imageView4.setImageMatrix(EffectThreeFragment.this.matrix4);
                EffectThreeFragment.this.imageView5.setImageMatrix(EffectThreeFragment.this.matrix5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes every event, including ones whose handling threw, so the
            // overlay keeps receiving the rest of the gesture.
            return true;
        }
    }
}
