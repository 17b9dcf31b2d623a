/*
 * Shows six bitmaps, each in its own masked frame inside a square as wide as the screen, and lets
 * one drag or pinch on a touch overlay move and zoom all six images together. setBitmaps stores
 * the images and frame sizes. onCreateView then finds the views and gives each frame a mask. On a
 * fresh creation it also sizes the square and calls applyLayout, which places the frames, gives
 * every image a 1.2 zoom and attaches the touch listener. The six matrix fields are shared state:
 * applyLayout sets them, and the listener rewrites, clamps and reapplies them on each touch event.
 * setBitmaps has to run before onCreateView, because applyLayout reads its values.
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

public class MaskEffectFragment extends Fragment {
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;
    private MaskableFrameLayout frameLayout1;
    private MaskableFrameLayout frameLayout2;
    private MaskableFrameLayout frameLayout3;
    private MaskableFrameLayout frameLayout4;
    private MaskableFrameLayout frameLayout5;
    private MaskableFrameLayout frameLayout6;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    private Bitmap bitmap6;
    /**
     * Edge lengths in pixels of the six square frames, as passed to setBitmaps; applyLayout uses
     * each one for both width and height.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    private int frameSize6;
    /**
     * Display width in pixels, read in onCreateView; the root square and every frame margin are
     * computed from it. It stays 0 when the view is created with saved state.
     */
    private int screenWidth;
    /**
     * Receives the touches for the effect; its listener moves the six images in lockstep.
     */
    private ImageView touchOverlay;
    /**
     * Current transform of each image, paired by number with the image views; the touch listener
     * edits these objects in place.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();
    private Matrix matrix6 = new Matrix();

    public static MaskEffectFragment newInstance() {
        return new MaskEffectFragment();
    }

    /**
     * Places the six frames by top and left margins within the square: frames 1 and 5 sit
     * top-left, 2 top-right, 3 bottom-right, 4 bottom-left and 6 centred. For example, with
     * screenWidth 1080 and frameSize2 600, frame 2 gets a left margin of 480, so its right edge
     * meets the square's right edge.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void applyLayout() {
        try {
            this.frameLayout1.setLayoutParams(new FrameLayout.LayoutParams(this.frameSize1, this.frameSize1));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.frameSize2, this.frameSize2);
            params.setMargins(((this.screenWidth - this.frameSize2) - 0) + 0, ((0 + 0) + 0) + 0, 0, 0);
            this.frameLayout2.setLayoutParams(params);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(this.frameSize3, this.frameSize3);
            params2.setMargins(((this.screenWidth - this.frameSize3) - 0) + 0, ((this.screenWidth - this.frameSize3) - 0) + 0, 0, 0);
            this.frameLayout3.setLayoutParams(params2);
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(this.frameSize4, this.frameSize4);
            params3.setMargins(0 + 0, ((this.screenWidth - this.frameSize4) - 0) + 0, 0, 0);
            this.frameLayout4.setLayoutParams(params3);
            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(this.frameSize5, this.frameSize5);
            params4.setMargins(0 + 0, 0 + 0, 0, 0);
            this.frameLayout5.setLayoutParams(params4);
            FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(this.frameSize6, this.frameSize6);
            params5.setMargins((((this.screenWidth - this.frameSize6) - 0) / 2) + 0, (((this.screenWidth - this.frameSize6) - 0) / 2) + 0, 0, 0);
            this.frameLayout6.setLayoutParams(params5);
            // The starting zoom of 1.2 gives each image room to pan, because clampTranslation
            // allows a shift of up to 0.2 times the drawable's width or height.
            float zoom = 1.2f;
            this.matrix1.setScale(1.2f, 1.2f);
            this.matrix2.setScale(1.2f, 1.2f);
            this.matrix3.setScale(1.2f, 1.2f);
            this.matrix4.setScale(1.2f, 1.2f);
            this.matrix5.setScale(1.2f, 1.2f);
            this.matrix6.setScale(zoom, zoom);
            this.imageView1.setImageBitmap(this.bitmap1);
            this.imageView2.setImageBitmap(this.bitmap2);
            this.imageView3.setImageBitmap(this.bitmap3);
            this.imageView4.setImageBitmap(this.bitmap4);
            this.imageView5.setImageBitmap(this.bitmap5);
            this.imageView6.setImageBitmap(this.bitmap6);
            // These matrices only affect drawing once the scale type is MATRIX, and the listener
            // switches to that on the first ACTION_DOWN.
            this.imageView1.setImageMatrix(this.matrix1);
            this.imageView2.setImageMatrix(this.matrix2);
            this.imageView3.setImageMatrix(this.matrix3);
            this.imageView4.setImageMatrix(this.matrix4);
            this.imageView5.setImageMatrix(this.matrix5);
            this.imageView6.setImageMatrix(this.matrix6);
            // The listener is attached only here, so the overlay responds to touch only when
            // applyLayout has run.
            this.touchOverlay.setOnTouchListener(new ImageTouchListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The first six bitmaps are accepted but not used.
    public void setBitmaps(Bitmap unusedBitmap1, Bitmap unusedBitmap2, Bitmap unusedBitmap3, Bitmap unusedBitmap4, Bitmap unusedBitmap5, Bitmap unusedBitmap6, Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5, Bitmap bitmap6, int size1, int size2, int size3, int size4, int size5, int size6) {
        // Only the last six bitmaps and the six sizes are kept. If this method is never called,
        // applyLayout sees null bitmaps and sizes of 0.
        this.bitmap1 = bitmap1;
        this.bitmap2 = bitmap2;
        this.bitmap3 = bitmap3;
        this.bitmap4 = bitmap4;
        this.bitmap5 = bitmap5;
        this.bitmap6 = bitmap6;
        this.frameSize1 = size1;
        this.frameSize2 = size2;
        this.frameSize3 = size3;
        this.frameSize4 = size4;
        this.frameSize5 = size5;
        this.frameSize6 = size6;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.effect_4, (ViewGroup) null);
        try {
            this.imageView1 = viewRoot.findViewById(R.id.image4_1);
            this.imageView2 = viewRoot.findViewById(R.id.image4_2);
            this.imageView3 = viewRoot.findViewById(R.id.image4_3);
            this.imageView4 = viewRoot.findViewById(R.id.image4_4);
            this.imageView5 = viewRoot.findViewById(R.id.image4_5);
            this.imageView6 = viewRoot.findViewById(R.id.image4_6);
            this.frameLayout1 = viewRoot.findViewById(R.id.frame_1);
            this.frameLayout2 = viewRoot.findViewById(R.id.frame_2);
            this.frameLayout3 = viewRoot.findViewById(R.id.frame_3);
            this.frameLayout4 = viewRoot.findViewById(R.id.frame_4);
            this.frameLayout5 = viewRoot.findViewById(R.id.frame_5);
            this.frameLayout6 = viewRoot.findViewById(R.id.frame_6);
            this.touchOverlay = viewRoot.findViewById(R.id.for_touch_4);
            this.frameLayout1.setMask(R.drawable.eff12_mask1);
            this.frameLayout2.setMask(R.drawable.eff12_mask2);
            this.frameLayout3.setMask(R.drawable.eff12_mask3);
            this.frameLayout4.setMask(R.drawable.eff12_mask4);
            this.frameLayout5.setMask(R.drawable.eff12_mask5);
            this.frameLayout6.setMask(R.drawable.eff12_mask6);
            FrameLayout frameLayout = viewRoot.findViewById(R.id.root_relative4);
            // Sizing and applyLayout run only without saved state. On recreation, screenWidth
            // stays 0, the frames keep their inflated layout and the overlay gets no touch
            // listener.
            if (savedInstanceState == null) {
                this.screenWidth = getResources().getDisplayMetrics().widthPixels;
                // The container becomes a centred screenWidth-by-screenWidth square, so frame
                // margins measured from screenWidth fall inside it.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.screenWidth, this.screenWidth);
                params.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(params);
                applyLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewRoot;
    }

    /**
     * Turns one-finger drags into translation and two-finger pinches into scaling, applied
     * identically to all six matrices. mode holds the gesture state: 0 is none, 1 is drag and 2 is
     * pinch. Each gesture starts from a snapshot of the matrices, and every move rebuilds from
     * that snapshot instead of adding to the last result. Offsets are therefore measured from
     * where the gesture began.
     */
    private class ImageTouchListener implements View.OnTouchListener {
        /**
         * Snapshots of the six matrices, taken at ACTION_DOWN or at an ACTION_POINTER_DOWN whose
         * spacing exceeds 10 pixels.
         */
        private Matrix startMatrix1 = new Matrix();
        private Matrix startMatrix2 = new Matrix();
        private Matrix startMatrix3 = new Matrix();
        private Matrix startMatrix4 = new Matrix();
        private Matrix startMatrix5 = new Matrix();
        private Matrix startMatrix6 = new Matrix();
        private int mode = 0;
        /**
         * Finger position at ACTION_DOWN; drag offsets are measured from here.
         */
        private PointF lastPoint = new PointF();
        /**
         * Pivot for pinch scaling: the midpoint of pointers 0 and 1 when the pinch started.
         */
        private PointF midPoint = new PointF();
        /**
         * Pointer spacing recorded at each ACTION_POINTER_DOWN; the pinch scale is the current
         * spacing divided by this value.
         */
        private float startDistance = 1.0f;
        /**
         * Becomes true after the first ACTION_DOWN switches all six views to ScaleType.MATRIX, so
         * that switch happens once per listener.
         */
        boolean scaleTypeApplied;

        // Reads the action name and pointer data of the event; the result is not used.
        private void logEvent(MotionEvent event) {
            String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            // Only masked action codes 0 to 9 have a name here. A higher code would index past the
            // array, and the exception caught in onTouch would end that event before any matrix is
            // applied.
            String actionName = names[event.getAction() & MotionEvent.ACTION_MASK];
            for (int i = 0; i < event.getPointerCount(); i++) {
                event.getPointerId(i);
                event.getX(i);
                event.getY(i);
            }
        }

        // Keeps the translation within the area gained by scaling the image. The bounds of the
        // image's own drawable set the clamp size; if it has no drawable, the catch block in
        // onTouch ends the event.
        private void clampTranslation(Matrix matrix, ImageView imageView) {
            Drawable d = imageView.getDrawable();
            Rect imageBounds = d.getBounds();
            int touchWidth = imageBounds.right - imageBounds.left;
            int touchHeight = imageBounds.bottom - imageBounds.top;
            float[] vals = new float[9];
            matrix.getValues(vals);
            float x = vals[Matrix.MTRANS_X];
            float y = vals[Matrix.MTRANS_Y];
            float sx = vals[Matrix.MSCALE_X];
            float sy = vals[Matrix.MSCALE_Y];
            // The slack is the part of the drawable pushed beyond its size by scaling. With a
            // drawable 500 pixels wide and sx 1.2, extraWidth is 100, so x is held between -100
            // and 0.
            float extraWidth = touchWidth * (sx - 1.0f);
            float extraHeight = touchHeight * (sy - 1.0f);
            float minX = -extraWidth;
            float minY = -extraHeight;
            // maxX and maxY always work out to 0, so an image can shift left or up by at most the
            // slack, and never right or down past its origin.
            float maxX = extraWidth + minX;
            float maxY = extraHeight + minY;
            if (x > maxX) {
                x = maxX;
            }
            if (x < minX) {
                x = minX;
            }
            if (y > maxY) {
                y = maxY;
            }
            if (y < minY) {
                y = minY;
            }
            vals[Matrix.MTRANS_X] = x;
            vals[Matrix.MTRANS_Y] = y;
            // Only the two translation entries change; the scale and the other entries are written
            // back as they were read.
            matrix.setValues(vals);
        }

        /**
         * Holds each scale factor between 1 and 3 by overwriting the matrix entries directly,
         * leaving the translation from any postScale untouched. Example: a snapshot scale of 1.2
         * pinched by a factor of 3 gives 3.6, which is stored as 3.
         */
        private void clampScale(Matrix matrix) {
            float[] vals = new float[9];
            matrix.getValues(vals);
            float sx = vals[Matrix.MSCALE_X];
            float sy = vals[Matrix.MSCALE_Y];
            if (sx > 3.0f) {
                sx = 3.0f;
            } else if (sx < 1.0f) {
                sx = 1.0f;
            }
            if (sy > 3.0f) {
                sy = 3.0f;
            } else if (sy < 1.0f) {
                sy = 1.0f;
            }
            vals[Matrix.MSCALE_X] = sx;
            vals[Matrix.MSCALE_Y] = sy;
            matrix.setValues(vals);
        }

        /**
         * Uses pointer indices 0 and 1 only, so the event must carry at least two pointers; any
         * further finger is ignored.
         */
        private void computeMidPoint(PointF point, MotionEvent event) {
            float x = (event.getX(0) + event.getX(1)) / 2.0f;
            float y = (event.getY(0) + event.getY(1)) / 2.0f;
            point.set(x, y);
        }

        /**
         * Straight-line distance between pointers 0 and 1; pointers at (0, 0) and (30, 40) give
         * 50.
         */
        private float computeSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        }

        /**
         * After updating mode or the matrices for the action, clamps and reapplies all six
         * matrices on every event, whatever the action. It returns true on every path, so the
         * overlay consumes the whole gesture.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View v, MotionEvent event) {
            try {
                logEvent(event);
                // Moves imageView3 to the top of its parent's drawing order on every event.
                MaskEffectFragment.this.imageView3.bringToFront();
                // The action is masked with ACTION_MASK so that the pointer index in the upper
                // bits does not affect the case.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // setImageMatrix has no visible effect until the scale type is MATRIX, so
                        // the matrices set in applyLayout take hold from this first touch.
                        if (!this.scaleTypeApplied) {
                            MaskEffectFragment.this.imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                            MaskEffectFragment.this.imageView2.setScaleType(ImageView.ScaleType.MATRIX);
                            MaskEffectFragment.this.imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                            MaskEffectFragment.this.imageView4.setScaleType(ImageView.ScaleType.MATRIX);
                            MaskEffectFragment.this.imageView5.setScaleType(ImageView.ScaleType.MATRIX);
                            MaskEffectFragment.this.imageView6.setScaleType(ImageView.ScaleType.MATRIX);
                            this.scaleTypeApplied = true;
                        }
                        // The snapshot lets each later MOVE rebuild from the state at touch down.
                        this.startMatrix1.set(MaskEffectFragment.this.matrix1);
                        this.startMatrix2.set(MaskEffectFragment.this.matrix2);
                        this.startMatrix3.set(MaskEffectFragment.this.matrix3);
                        this.startMatrix4.set(MaskEffectFragment.this.matrix4);
                        this.startMatrix5.set(MaskEffectFragment.this.matrix5);
                        this.startMatrix6.set(MaskEffectFragment.this.matrix6);
                        this.lastPoint.set(event.getX(), event.getY());
                        this.mode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Ends any drag or pinch; later moves are ignored until a new ACTION_DOWN.
                        this.mode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.mode == 1) {
                            // Resets to the snapshot, then translates by the total offset from the
                            // down point. For example, down at (100, 200) and a move to (130, 180)
                            // shift every image by (30, -20) from its snapshot.
                            MaskEffectFragment.this.matrix1.set(this.startMatrix1);
                            MaskEffectFragment.this.matrix2.set(this.startMatrix2);
                            MaskEffectFragment.this.matrix3.set(this.startMatrix3);
                            MaskEffectFragment.this.matrix4.set(this.startMatrix4);
                            MaskEffectFragment.this.matrix5.set(this.startMatrix5);
                            MaskEffectFragment.this.matrix6.set(this.startMatrix6);
                            MaskEffectFragment.this.matrix1.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                            MaskEffectFragment.this.matrix2.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                            MaskEffectFragment.this.matrix3.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                            MaskEffectFragment.this.matrix4.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                            MaskEffectFragment.this.matrix5.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                            MaskEffectFragment.this.matrix6.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                            break;
                        } else if (this.mode != 2) {
                            break;
                        } else {
                            float newDistance = computeSpacing(event);
                            // Spacings of 10 pixels or less leave the matrices as they are.
                            // Otherwise the scale is the ratio to the starting spacing, about the
                            // start midpoint. A start spacing of 200 and a current one of 300 give
                            // 1.5, so a snapshot scale of 1.2 becomes 1.8.
                            if (newDistance > 10.0f) {
                                MaskEffectFragment.this.matrix1.set(this.startMatrix1);
                                MaskEffectFragment.this.matrix2.set(this.startMatrix2);
                                MaskEffectFragment.this.matrix3.set(this.startMatrix3);
                                MaskEffectFragment.this.matrix4.set(this.startMatrix4);
                                MaskEffectFragment.this.matrix5.set(this.startMatrix5);
                                MaskEffectFragment.this.matrix6.set(this.startMatrix6);
                                float scale = newDistance / this.startDistance;
                                MaskEffectFragment.this.matrix1.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                MaskEffectFragment.this.matrix2.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                MaskEffectFragment.this.matrix3.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                MaskEffectFragment.this.matrix4.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                MaskEffectFragment.this.matrix5.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                MaskEffectFragment.this.matrix6.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // If the two fingers start 10 pixels apart or less, mode is left
                        // unchanged, so a drag begun at ACTION_DOWN continues.
                        this.startDistance = computeSpacing(event);
                        if (this.startDistance > 10.0f) {
                            this.startMatrix1.set(MaskEffectFragment.this.matrix1);
                            this.startMatrix2.set(MaskEffectFragment.this.matrix2);
                            this.startMatrix3.set(MaskEffectFragment.this.matrix3);
                            this.startMatrix4.set(MaskEffectFragment.this.matrix4);
                            this.startMatrix5.set(MaskEffectFragment.this.matrix5);
                            this.startMatrix6.set(MaskEffectFragment.this.matrix6);
                            computeMidPoint(this.midPoint, event);
                            this.mode = 2;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture; the remaining finger does not drag
                        // until a new ACTION_DOWN.
                        this.mode = 0;
                        break;
                }
                // Scale is clamped before translation because the translation bounds come from the
                // scale. Keeping the scale at 1 or more keeps each lower bound at or below 0.
                clampScale(MaskEffectFragment.this.matrix1);
                clampTranslation(MaskEffectFragment.this.matrix1, MaskEffectFragment.this.imageView1);
                clampScale(MaskEffectFragment.this.matrix2);
                clampTranslation(MaskEffectFragment.this.matrix2, MaskEffectFragment.this.imageView2);
                clampScale(MaskEffectFragment.this.matrix3);
                clampTranslation(MaskEffectFragment.this.matrix3, MaskEffectFragment.this.imageView3);
                clampScale(MaskEffectFragment.this.matrix4);
                clampTranslation(MaskEffectFragment.this.matrix4, MaskEffectFragment.this.imageView4);
                clampScale(MaskEffectFragment.this.matrix5);
                clampTranslation(MaskEffectFragment.this.matrix5, MaskEffectFragment.this.imageView5);
                clampScale(MaskEffectFragment.this.matrix6);
                clampTranslation(MaskEffectFragment.this.matrix6, MaskEffectFragment.this.imageView6);
                // Pushing the clamped matrices back to the views is what makes each change
                // visible.
                MaskEffectFragment.this.imageView1.setImageMatrix(MaskEffectFragment.this.matrix1);
                MaskEffectFragment.this.imageView2.setImageMatrix(MaskEffectFragment.this.matrix2);
                MaskEffectFragment.this.imageView3.setImageMatrix(MaskEffectFragment.this.matrix3);
                MaskEffectFragment.this.imageView4.setImageMatrix(MaskEffectFragment.this.matrix4);
                MaskEffectFragment.this.imageView5.setImageMatrix(MaskEffectFragment.this.matrix5);
                MaskEffectFragment.this.imageView6.setImageMatrix(MaskEffectFragment.this.matrix6);
                return true;
            } catch (Exception e) {
                // Matrices already changed or clamped before the exception keep their new values,
                // but they are not pushed to the views for this event.
                e.printStackTrace();
                return true;
            }
        }
    }
}
