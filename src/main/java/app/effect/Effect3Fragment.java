/*
 * Shows five photos, each inside its own masked frame, stacked in a square as wide as the screen,
 * and lets one overlay view drag or pinch-zoom all five photos together. setBitmapsAndSizes stores
 * the photos and frame sizes. onCreateView then inflates the layout, finds the views, gives each
 * frame its mask, sizes the root square and calls applyLayout to place the frames and give every
 * photo a 1.2 starting scale. ImageTouchListener changes the five shared matrices in place, limits
 * their scale and translation, and hands them back to the image views on every touch event.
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

public class Effect3Fragment extends Fragment {

    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    private ImageView photoView4;
    private ImageView photoView5;

    /**
     * Only this view gets touch events; the five photo views move solely through the matrices its
     * listener rewrites.
     */
    private ImageView touchOverlay;

    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    /**
     * Side length in pixels of each square mask frame, as passed to setBitmapsAndSizes; it stays 0
     * if that method is never called.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;

    private MaskableFrameLayout maskFrame1;
    private MaskableFrameLayout maskFrame2;
    private MaskableFrameLayout maskFrame3;
    private MaskableFrameLayout maskFrame4;
    private MaskableFrameLayout maskFrame5;

    /**
     * One matrix per photo, shared by applyLayout and ImageTouchListener, which both change these
     * same objects instead of replacing them.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();

    /**
     * No arguments bundle is used, so the photos and sizes reach the fragment only through
     * setBitmapsAndSizes.
     */
    public static Effect3Fragment newInstance() {
        return new Effect3Fragment();
    }

    // Sizes the mask frames, applies the bitmaps and their initial scale
    @SuppressLint({"ClickableViewAccessibility"})
    private void applyLayout() {
        try {
            // For frames 1 to 4, a left margin of screenWidth minus the size puts the frame's
            // right edge on the screen's right edge; with width 1080 and size 600 the margin is
            // 480. This needs screenWidth to be set first, which onCreateView does before calling
            // here.
            FrameLayout.LayoutParams frameParams1 = new FrameLayout.LayoutParams(frameSize1, frameSize1);
            frameParams1.setMargins(screenWidth - frameSize1, 0, 0, 0);
            maskFrame1.setLayoutParams(frameParams1);

            FrameLayout.LayoutParams frameParams2 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            frameParams2.setMargins(screenWidth - frameSize2, 0, 0, 0);
            maskFrame2.setLayoutParams(frameParams2);

            FrameLayout.LayoutParams frameParams3 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            frameParams3.setMargins(screenWidth - frameSize3, 0, 0, 0);
            maskFrame3.setLayoutParams(frameParams3);

            FrameLayout.LayoutParams frameParams4 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            frameParams4.setMargins(screenWidth - frameSize4, 0, 0, 0);
            maskFrame4.setLayoutParams(frameParams4);

            FrameLayout.LayoutParams frameParams5 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            // Frame 5 alone sits at the top-left corner of the square.
            frameParams5.setMargins(0, 0, 0, 0);
            maskFrame5.setLayoutParams(frameParams5);

            // Each scale is taken about the origin, so every photo starts 20% larger and runs past
            // the frame on the right and bottom. An ImageView only uses its image matrix when its
            // scale type is MATRIX, which the listener sets on the first touch unless the layout
            // already sets it.
            matrix1.setScale(1.2f,1.2f);
            matrix2.setScale(1.2f,1.2f);
            matrix3.setScale(1.2f,1.2f);
            matrix4.setScale(1.2f,1.2f);
            matrix5.setScale(1.2f,1.2f);

            // Apply bitmaps
            photoView1.setImageBitmap(bitmap1);
            photoView2.setImageBitmap(bitmap2);
            photoView3.setImageBitmap(bitmap3);
            photoView4.setImageBitmap(bitmap4);
            photoView5.setImageBitmap(bitmap5);

            // Apply matrices
            photoView1.setImageMatrix(matrix1);
            photoView2.setImageMatrix(matrix2);
            photoView3.setImageMatrix(matrix3);
            photoView4.setImageMatrix(matrix4);
            photoView5.setImageMatrix(matrix5);

            // A single listener instance holds the gesture state for all five photos.
            touchOverlay.setOnTouchListener(new Effect3Fragment.ImageTouchListener());
        } catch (Exception e) {
            // Any exception here stops the remaining steps, so later photos, matrices or the
            // listener may be left unset.
            e.printStackTrace();
        }
    }

    /**
     * This must run before onCreateView, because applyLayout reads these fields there. The
     * mask arguments are not stored.
     */
    public void setBitmapsAndSizes(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int size1, int size2, int size3, int size4, int size5) {
        // Only the references are kept; the bitmaps are not copied.
        this.bitmap1 = photo1;
        this.bitmap2 = photo2;
        this.bitmap3 = photo3;
        this.bitmap4 = photo4;
        this.bitmap5 = photo5;
        this.frameSize1 = size1;
        this.frameSize2 = size2;
        this.frameSize3 = size3;
        this.frameSize4 = size4;
        this.frameSize5 = size5;
    }

    /**
     * Display width in pixels, also used as the side of the root square; it is only read when
     * there is no saved state, and otherwise stays 0.
     */
    private int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout_* attributes on the layout's root are not applied, so the
        // root's size is set in code below.
        View view = inflater.inflate(R.layout.effect_3, null);

        try {
            photoView1 = view.findViewById(R.id.image3_1);
            maskFrame1 = view.findViewById(R.id.frame_1);
            maskFrame2 = view.findViewById(R.id.frame_2);
            maskFrame3 = view.findViewById(R.id.frame_3);
            maskFrame4 = view.findViewById(R.id.frame_4);
            maskFrame5 = view.findViewById(R.id.frame_5);
            photoView2 = view.findViewById(R.id.image3_2);
            photoView3 = view.findViewById(R.id.image3_3);
            photoView4 = view.findViewById(R.id.image3_4);
            photoView5 = view.findViewById(R.id.image3_5);
            touchOverlay = view.findViewById(R.id.for_touch_3);

            maskFrame1.setMask(R.drawable.eff13_mask1);
            maskFrame2.setMask(R.drawable.eff13_mask2);
            maskFrame3.setMask(R.drawable.eff13_mask3);
            maskFrame4.setMask(R.drawable.eff13_mask4);
            maskFrame5.setMask(R.drawable.eff13_mask5);

            // Setup main frame layout
            FrameLayout mainFrame = view.findViewById(R.id.root_relative3);

            // Only on first creation is the square sized and applyLayout run; a restored view gets
            // its masks but no photos, matrices or touch listener.
            if (savedInstanceState == null) {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                mainParams.gravity = Gravity.CENTER;
                mainFrame.setLayoutParams(mainParams);
                applyLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private class ImageTouchListener implements View.OnTouchListener {

        /**
         * Snapshots of the matrices taken when a gesture starts; each move rebuilds from them plus
         * the total change so far, so small steps do not pile up.
         */
        private Matrix startMatrix1 = new Matrix();
        private Matrix startMatrix2 = new Matrix();
        private Matrix startMatrix3 = new Matrix();
        private Matrix startMatrix4 = new Matrix();
        private Matrix startMatrix5 = new Matrix();

        /**
         * 0 means no gesture, 1 means a one-finger drag, 2 means a two-finger pinch.
         */
        private int touchMode = 0;
        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();
        /**
         * Finger distance when the pinch began and the divisor for the zoom factor; it is only
         * used after a check that it is over 10 px.
         */
        private float startSpacing = 1f;
        /**
         * Inputs to clampTranslation, which reads these fields instead of taking arguments, so
         * onTouch sets them before each call.
         */
        private int imageWidth, imageHeight;

        // Reads the action name and pointer data; the values are not used
        private void logEvent(MotionEvent event) {
            String[] actions = {
                    "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"
            };
            // The masked action code indexes the array directly, so the array covers codes 0 to 9.
            String actionName = actions[event.getAction() & MotionEvent.ACTION_MASK];
            for (int index = 0; index < event.getPointerCount(); index++) {
                int pointerId = event.getPointerId(index);
                float x = event.getX(index);
                float y = event.getY(index);
            }
        }

        // Checking bounds
        private void clampTranslation(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float translateX = values[Matrix.MTRANS_X];
            float translateY = values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            // The allowed translation range works out to [-w(s-1), 0]: the left edge may not move
            // right of 0, and the right edge, at t+w·s, may not move left of w. For example, w=500
            // and s=1.2 give [-100, 0], so 30 becomes 0 and -150 becomes -100.
            float offsetX = -imageWidth * (scaleX - 1);
            float offsetY = -imageHeight * (scaleY - 1);
            float maxOffsetX = imageWidth * (scaleX - 1) + offsetX;
            float maxOffsetY = imageHeight * (scaleY - 1) + offsetY;

            translateX = translateX > maxOffsetX ? maxOffsetX : translateX;
            translateX = translateX < offsetX ? offsetX : translateX;
            translateY = translateY > maxOffsetY ? maxOffsetY : translateY;
            translateY = translateY < offsetY ? offsetY : translateY;

            values[Matrix.MTRANS_X] = translateX;
            values[Matrix.MTRANS_Y] = translateY;

            matrix.setValues(values);
        }

        /**
         * Only the diagonal scale entries change, so a clamped pinch can leave the translation
         * off; the clampTranslation call that onTouch makes afterwards pulls it back. Scale is at
         * least 1 here, so the translation range is never empty.
         */
        private void clampScale(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            // Clamp max 3.0, min 1
            float clampedScaleX = scaleX > 3f ? 3f : scaleX < 1f ? 1f : scaleX;
            float clampedScaleY = scaleY > 3f ? 3f : scaleY < 1f ? 1f : scaleY;

            values[Matrix.MSCALE_X] = clampedScaleX;
            values[Matrix.MSCALE_Y] = clampedScaleY;
            matrix.setValues(values);
        }

        /**
         * Uses the first two pointers by index; the midpoint is fixed when the pinch starts and
         * serves as the pivot for the whole pinch.
         */
        private void calculateMidPoint(PointF point, MotionEvent event) {
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            point.set((x1 + x2) / 2, (y1 + y2) / 2);
        }

        private float calculateSpacing(MotionEvent event) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            // Straight-line distance; pointers at (0,0) and (30,40) give 50.
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Makes sure the scale type is switched to MATRIX only once, on the first ACTION_DOWN.
         */
        boolean scaleTypeSet;

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent event) {
            try {

                // Forming bounds
                Rect bound1 = photoView1.getDrawable().getBounds();
                Rect bound2 = photoView2.getDrawable().getBounds();
                Rect bound3 = photoView3.getDrawable().getBounds();
                Rect bound4 = photoView4.getDrawable().getBounds();
                Rect bound5 = photoView5.getDrawable().getBounds();

                // imageWidth and imageHeight are set from each view's own drawable before
                // clampTranslation bounds its matrix.
                imageWidth = bound1.right - bound1.left;
                imageHeight = bound1.bottom - bound1.top;

                // For photos 2 to 5 the right bound is used as the width, which equals the width
                // when the bounds start at 0.
                int width2 = bound2.right;
                int width3 = bound3.right;
                int width4 = bound4.right;
                int width5 = bound5.right;

                logEvent(event);
                // Runs on every event and moves photoView3 above its siblings within its own
                // parent.
                photoView3.bringToFront();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!scaleTypeSet) {
                            photoView1.setScaleType(ImageView.ScaleType.MATRIX);
                            photoView2.setScaleType(ImageView.ScaleType.MATRIX);
                            photoView3.setScaleType(ImageView.ScaleType.MATRIX);
                            photoView4.setScaleType(ImageView.ScaleType.MATRIX);
                            photoView5.setScaleType(ImageView.ScaleType.MATRIX);
                            scaleTypeSet = true;
                        }
                        // Copies every matrix and the first finger's position, so moves are
                        // measured from this state.
                        startMatrix1.set(matrix1);
                        startMatrix2.set(matrix2);
                        startMatrix3.set(matrix3);
                        startMatrix4.set(matrix4);
                        startMatrix5.set(matrix5);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture; later moves are ignored until a new
                        // ACTION_DOWN, even if a finger stays down.
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        startSpacing = calculateSpacing(event);
                        // Fingers 10 px apart or less do not start a pinch; the mode stays 1 and
                        // the drag continues using the first pointer.
                        if (startSpacing > 10f) {
                            startMatrix1.set(matrix1);
                            startMatrix2.set(matrix2);
                            startMatrix3.set(matrix3);
                            startMatrix4.set(matrix4);
                            startMatrix5.set(matrix5);
                            calculateMidPoint(midPoint, event);
                            touchMode = 2;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 1 touch to move
                        if (touchMode == 1) {
                            matrix1.set(startMatrix1);
                            // The total offset from the start point is applied after the start
                            // matrix, so it is in screen pixels whatever the scale. A down at
                            // (200,300) and a move to (250,280) shift every photo by +50, -20.
                            matrix1.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                            matrix2.set(startMatrix2);
                            matrix2.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                            matrix3.set(startMatrix3);
                            matrix3.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                            matrix4.set(startMatrix4);
                            matrix4.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                            matrix5.set(startMatrix5);
                            matrix5.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            // 2 touches to scale
                        } else if (touchMode == 2) {
                            // The zoom factor is the new spacing over the starting spacing; going
                            // from 100 to 150 px gives 1.5, taking a 1.2 scale to 1.8 about the
                            // midpoint. Spacing of 10 px or less keeps the previous matrices.
                            float spacing = calculateSpacing(event);
                            if (spacing > 10f) {
                                matrix1.set(startMatrix1);
                                matrix2.set(startMatrix2);
                                matrix3.set(startMatrix3);
                                matrix4.set(startMatrix4);
                                matrix5.set(startMatrix5);

                                float scale = spacing / startSpacing;
                                matrix1.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix2.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix3.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix4.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix5.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }

                // Checking scaling and moving
                clampScale(matrix1); clampTranslation(matrix1);
                clampScale(matrix2); imageWidth = width2; imageHeight = bound2.bottom - bound2.top; clampTranslation(matrix2);
                clampScale(matrix3); imageWidth = width3; imageHeight = bound3.bottom - bound3.top; clampTranslation(matrix3);
                clampScale(matrix4); imageWidth = width4; imageHeight = bound4.bottom - bound4.top; clampTranslation(matrix4);
                clampScale(matrix5); imageWidth = width5; imageHeight = bound5.bottom - bound5.top; clampTranslation(matrix5);

                // Apply changes to photoView
                photoView1.setImageMatrix(matrix1);
                photoView2.setImageMatrix(matrix2);
                photoView3.setImageMatrix(matrix3);
                photoView4.setImageMatrix(matrix4);
                photoView5.setImageMatrix(matrix5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true, even after an exception, consumes the event, so the overlay keeps
            // getting the MOVE and UP events that follow.
            return true;
        }
    }
}
