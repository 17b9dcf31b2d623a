/*
 * Builds a square collage of five masked photo frames and lets one touch overlay pan and
 * pinch-zoom all five photos at once. Four frames sit in the corners of a screen-wide square and
 * one sits in its centre. A caller creates the fragment with newInstance and must call
 * setBitmapsAndSizes before the view is created, because onCreateView passes the stored photos and
 * frame sizes to layoutViews. layoutViews sizes and places the frames, puts each photo into its
 * ImageView with a starting 1.2x matrix and attaches MatrixTouchHandler to the overlay. On each
 * touch event the handler edits the fragment's five shared Matrix objects in place, clamps them
 * and pushes them back to the views.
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

public class FrameEffectFragment2 extends Fragment {


    /**
     * Side of the square root layout in pixels, taken from the display width. The frame margins in
     * layoutViews are measured against it, so frames line up with the square's right and bottom
     * edges.
     */
    private int screenWidth;
    private ImageView touchOverlay;
    private MaskableFrameLayout frameLayout1;
    private MaskableFrameLayout frameLayout2;
    private MaskableFrameLayout frameLayout3;
    private MaskableFrameLayout frameLayout4;
    private MaskableFrameLayout frameLayout5;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    /**
     * Side lengths in pixels of the five square frames, as given to setBitmapsAndSizes; each
     * frame's layout params use the same value for width and height.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    /**
     * Photos shown in the five image views, stored by setBitmapsAndSizes and handed to the views
     * in layoutViews.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;


    /**
     * Current image matrices, one per view. They are final, so layoutViews and the touch handler
     * always work on the same instances; the handler overwrites them in place and reapplies them
     * to the views.
     */
    private final Matrix matrix1 = new Matrix();
    private final Matrix matrix2 = new Matrix();
    private final Matrix matrix3 = new Matrix();
    private final Matrix matrix4 = new Matrix();
    private final Matrix matrix5 = new Matrix();

    /**
     * Only constructs the fragment. setBitmapsAndSizes has to follow before the view is created,
     * otherwise layoutViews finds zero sizes and no photos.
     */
    public static FrameEffectFragment2 newInstance() {
        return new FrameEffectFragment2();
    }
    @SuppressLint("ClickableViewAccessibility")
    private void layoutViews() {
        // All steps share one try, so an exception, such as a null view reference, skips every
        // later step, including attaching the touch listener.
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.frameSize1, this.frameSize1);
            this.frameLayout1.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(this.frameSize2, this.frameSize2);
            // Frame 2 is pushed right by screenWidth minus its size, so its right edge meets the
            // square's. For example, screenWidth 1080 and size 400 give a left margin of 680.
            layoutParams2.setMargins(this.screenWidth - this.frameSize2, 0, 0, 0);
            this.frameLayout2.setLayoutParams(layoutParams2);
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(this.frameSize3, this.frameSize3);
            // Frame 3 gets the same offset on both axes, which puts it in the bottom-right corner;
            // frame 4 below uses the offset only vertically, for the bottom-left corner.
            layoutParams3.setMargins(this.screenWidth - this.frameSize3, this.screenWidth - this.frameSize3, 0, 0);
            this.frameLayout3.setLayoutParams(layoutParams3);
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(this.frameSize4, this.frameSize4);
            layoutParams4.setMargins(0, this.screenWidth - this.frameSize4, 0, 0);
            this.frameLayout4.setLayoutParams(layoutParams4);
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(this.frameSize5, this.frameSize5);
            // Frame 5 is centred with 2 extra pixels on each axis: screenWidth 1080 and size 500
            // give margins of 290 + 2 = 292.
            layoutParams5.setMargins(((screenWidth - frameSize5)/2)+2, ((screenWidth - frameSize5)/2)+2, 0, 0);
            this.frameLayout5.setLayoutParams(layoutParams5);
            // The photos start zoomed to 1.2x. That leaves room to pan by 0.2 times the image size
            // before the handler's translation clamp stops them; at 1x they could not move at all.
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
            // ImageView applies an image matrix only under ScaleType.MATRIX, and the handler
            // switches the views to it on the first down event.
            this.imageView1.setImageMatrix(this.matrix1);
            this.imageView2.setImageMatrix(this.matrix2);
            this.imageView3.setImageMatrix(this.matrix3);
            this.imageView4.setImageMatrix(this.matrix4);
            this.imageView5.setImageMatrix(this.matrix5);
            this.touchOverlay.setOnTouchListener(new MatrixTouchHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the five photos and five sizes for layoutViews to read later, so this must be called
     * before onCreateView.
     */
    public void setBitmapsAndSizes(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int size1, int size2, int size3, int size4, int size5) {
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

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.effect_2, null);
        try {
            this.imageView1 = rootView.findViewById(R.id.image2_1);
            this.frameLayout1 = rootView.findViewById(R.id.frame_1);
            this.frameLayout2 = rootView.findViewById(R.id.frame_2);
            this.frameLayout3 = rootView.findViewById(R.id.frame_3);
            this.frameLayout4 = rootView.findViewById(R.id.frame_4);
            this.frameLayout5 = rootView.findViewById(R.id.frame_5);
            this.imageView2 = rootView.findViewById(R.id.image2_2);
            this.imageView3 = rootView.findViewById(R.id.image2_3);
            this.imageView4 = rootView.findViewById(R.id.image2_4);
            this.imageView5 = rootView.findViewById(R.id.image2_5);
            this.touchOverlay = rootView.findViewById(R.id.for_touch_2);
            FrameLayout frameLayout = rootView.findViewById(R.id.root_relative2);
            // Sizing and layout run only when there is no saved state. On a restore, screenWidth
            // stays 0, layoutViews is skipped and no touch listener is attached.
            if (bundle == null) {
                // The root gets the display width for both sides and is centred, so the frames
                // fill a square as wide as the screen.
                this.screenWidth = getResources().getDisplayMetrics().widthPixels;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.screenWidth, this.screenWidth);
                layoutParams.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(layoutParams);
                layoutViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * One listener on the overlay drives all five matrices together, so every image pans and zooms
     * by the same amount, each then clamped to its own image. Each gesture starts from a snapshot
     * taken on the down event, and the delta is applied to that snapshot.
     */
    private class MatrixTouchHandler implements View.OnTouchListener {
        /**
         * Snapshots of the five matrices taken when a drag or pinch starts. Every move restarts
         * from these, so deltas do not pile up across events.
         */
        private final Matrix startMatrix1 = new Matrix();
        private final Matrix startMatrix2 = new Matrix();
        private final Matrix startMatrix3 = new Matrix();
        private final Matrix startMatrix4 = new Matrix();
        private final Matrix startMatrix5 = new Matrix();
        /**
         * Size of the drawable currently being clamped. onTouch rewrites these before each
         * limitTranslation call, so they only hold meaning within one onTouch pass.
         */
        private int imageWidth, imageHeight;
        /**
         * 0 means idle, 1 means dragging with one finger and 2 means pinching with two.
         */
        private int touchMode = 0;
        /**
         * Set once the first down event has switched all five views to ScaleType.MATRIX, so that
         * switch happens only once.
         */
        boolean scaleTypeApplied;
        /**
         * Where the current drag started, in overlay coordinates, read from the first pointer.
         */
        private PointF startPoint = new PointF();
        /**
         * Pivot of the pinch. It is fixed when the second finger goes down and does not move while
         * pinching.
         */
        private PointF midPoint = new PointF();
        /**
         * Used as a divisor only while touchMode is 2, which is set only after this value exceeds
         * 10, so it is never zero there.
         */
        private float spacing = 1f;

        // Clamps the translation so the scaled image keeps covering its view.
        private void limitTranslation1(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];
            // All five clamps read imageWidth and imageHeight, which onTouch sets from the
            // drawable of the view being clamped. maxTransX works out to minTransX plus the same
            // amount, which is 0, so the range is [-w*(s-1), 0]. For example, width 500 at scale
            // 1.2 allows -100..0. At scale 1 both ends are 0 and the image cannot move.
            float minTransX = -imageWidth * (values[Matrix.MSCALE_X] - 1.0f);
            float maxTransX = imageWidth * (values[Matrix.MSCALE_X] - 1.0f) + minTransX;
            float minTransY = -imageHeight * (values[Matrix.MSCALE_Y] - 1.0f);
            float maxTransY = imageHeight * (values[Matrix.MSCALE_Y] - 1.0f) + minTransY;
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
            values[Matrix.MTRANS_X] = transX;
            values[Matrix.MTRANS_Y] = transY;
            matrix.setValues(values);
        }

        /**
         * Same arithmetic as limitTranslation1. The bounds differ only because onTouch sets
         * imageWidth and imageHeight to image 2's drawable just before calling it.
         */
        private void limitTranslation2(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];
            float minTransX = -imageWidth * (values[Matrix.MSCALE_X] - 1.0f);
            float maxTransX = imageWidth * (values[Matrix.MSCALE_X] - 1.0f) + minTransX;
            float minTransY = -imageHeight * (values[Matrix.MSCALE_Y] - 1.0f);
            float maxTransY = imageHeight * (values[Matrix.MSCALE_Y] - 1.0f) + minTransY;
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
            values[Matrix.MTRANS_X] = transX;
            values[Matrix.MTRANS_Y] = transY;
            matrix.setValues(values);
        }

        /**
         * Same clamp, using image 3's size set by onTouch just before the call.
         */
        private void limitTranslation3(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];
            float minTransX = -imageWidth * (values[Matrix.MSCALE_X] - 1.0f);
            float maxTransX = imageWidth * (values[Matrix.MSCALE_X] - 1.0f) + minTransX;
            float minTransY = -imageHeight * (values[Matrix.MSCALE_Y] - 1.0f);
            float maxTransY = imageHeight * (values[Matrix.MSCALE_Y] - 1.0f) + minTransY;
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
            values[Matrix.MTRANS_X] = transX;
            values[Matrix.MTRANS_Y] = transY;
            matrix.setValues(values);
        }

        /**
         * Same clamp, using image 4's size set by onTouch just before the call.
         */
        private void limitTranslation4(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];
            float minTransX = -imageWidth * (values[Matrix.MSCALE_X] - 1.0f);
            float maxTransX = imageWidth * (values[Matrix.MSCALE_X] - 1.0f) + minTransX;
            float minTransY = -imageHeight * (values[Matrix.MSCALE_Y] - 1.0f);
            float maxTransY = imageHeight * (values[Matrix.MSCALE_Y] - 1.0f) + minTransY;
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
            values[Matrix.MTRANS_X] = transX;
            values[Matrix.MTRANS_Y] = transY;
            matrix.setValues(values);
        }

        /**
         * Same clamp with its own try, so a failure here is only printed and onTouch still goes on
         * to apply the matrices.
         */
        private void limitTranslation5(Matrix matrix) {
            try {
                float[] values = new float[9];
                matrix.getValues(values);
                float transX = values[Matrix.MTRANS_X];
                float transY = values[Matrix.MTRANS_Y];
                float minTransX = -imageWidth * (values[Matrix.MSCALE_X] - 1.0f);
                float maxTransX = imageWidth * (values[Matrix.MSCALE_X] - 1.0f) + minTransX;
                float minTransY = -imageHeight * (values[Matrix.MSCALE_Y] - 1.0f);
                float maxTransY = imageHeight * (values[Matrix.MSCALE_Y] - 1.0f) + minTransY;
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
                values[Matrix.MTRANS_X] = transX;
                values[Matrix.MTRANS_Y] = transY;
                matrix.setValues(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Keeps the scale between 1x and 3x.
        private void limitScale(Matrix matrix) {
            // The two scale entries are clamped separately and written back without touching the
            // translation, so the translation clamp must run afterwards on the clamped scale. For
            // example, 1.2x pinched by a ratio of 3 gives 3.6, which becomes 3.0; a ratio of 0.5
            // gives 0.6, which becomes 1.0.
            float[] values = new float[9];
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            float maxScale = 3.0f;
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
            values[Matrix.MSCALE_X] = scaleX;
            values[Matrix.MSCALE_Y] = scaleY;
            matrix.setValues(values);
        }

        /**
         * Reads pointer indices 0 and 1, so it is only called when a second finger is down.
         */
        private void computeMidpoint(PointF midPoint, MotionEvent event) {
            midPoint.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
        }

        /**
         * Straight-line distance between pointers 0 and 1; fingers at (100,100) and (400,500) give
         * 500.
         */
        private float computeSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                // Bounds are read again on every event. If any view has no drawable this throws,
                // and the catch drops the whole event, so no matrix changes.
                Rect bounds = imageView1.getDrawable().getBounds();
                Rect bounds2 = imageView2.getDrawable().getBounds();
                Rect bounds3 = imageView3.getDrawable().getBounds();
                Rect bounds4 = imageView4.getDrawable().getBounds();
                Rect bounds5 = imageView5.getDrawable().getBounds();
                // The fields start with image 1's size for the first clamp. The widths of images 2
                // to 5 are read as bounds.right, that is, measured from x = 0.
                this.imageWidth = bounds.right - bounds.left;
                this.imageHeight = bounds.bottom - bounds.top;
                int imageWidth2 = bounds2.right;
                int imageWidth3 = bounds3.right;
                int imageWidth4 = bounds4.right;
                int imageWidth5 = bounds5.right;
                // Runs on every event and moves frame 3 to the end of its parent's child order, so
                // it draws over its siblings.
                frameLayout3.bringToFront();
                // Masking strips the pointer index bits, so a second finger arrives as plain
                // ACTION_POINTER_DOWN.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!this.scaleTypeApplied) {
                            imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView2.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView4.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView5.setScaleType(ImageView.ScaleType.MATRIX);
                            this.scaleTypeApplied = true;
                        }
                        // This snapshot already includes clamping from earlier gestures, because
                        // the clamped matrices were stored back into the fields.
                        this.startMatrix1.set(matrix1);
                        this.startMatrix2.set(matrix2);
                        this.startMatrix3.set(matrix3);
                        this.startMatrix4.set(matrix4);
                        this.startMatrix5.set(matrix5);
                        this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                        this.touchMode = 1;
                        break;
                    // Lifting any finger ends the gesture: after a pinch, the finger still down
                    // does not drag until a new down event.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        this.touchMode = 0;
                        break;
                    // In mode 0 neither branch changes the matrices, but the clamps and
                    // setImageMatrix calls below still run.
                    case MotionEvent.ACTION_MOVE:
                        if (this.touchMode != 1) {
                            if (this.touchMode == 2) {
                                // The ratio of the current distance to the distance at
                                // pointer-down is applied to the snapshot about the fixed
                                // midpoint. Fingers 200 and then 300 pixels apart give 1.5x;
                                // distances of 10 or less are ignored.
                                float newSpacing = computeSpacing(motionEvent);
                                if (newSpacing > 10.0f) {
                                    matrix1.set(this.startMatrix1);
                                    matrix2.set(this.startMatrix2);
                                    matrix3.set(this.startMatrix3);
                                    matrix4.set(this.startMatrix4);
                                    matrix5.set(this.startMatrix5);
                                    float scale = newSpacing / this.spacing;
                                    matrix1.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix2.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix3.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix4.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                    matrix5.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                                }
                                break;
                            }
                        } else {
                            // Dragging sets each matrix to its snapshot plus the total offset
                            // since the down event. A down at (100,100) that is now at (130,90)
                            // translates by (30,-10) before clamping.
                            matrix1.set(this.startMatrix1);
                            matrix2.set(this.startMatrix2);
                            matrix3.set(this.startMatrix3);
                            matrix4.set(this.startMatrix4);
                            matrix5.set(this.startMatrix5);
                            matrix1.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                            matrix2.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                            matrix3.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                            matrix4.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                            matrix5.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The spacing is stored even when the fingers are 10 pixels apart or
                        // closer, but then the mode stays as it was and no pinch starts.
                        float startSpacing = computeSpacing(motionEvent);
                        this.spacing = startSpacing;
                        if (startSpacing > 10.0f) {
                            // A fresh snapshot here means the pinch scales from wherever the drag
                            // had reached.
                            this.startMatrix1.set(FrameEffectFragment2.this.matrix1);
                            this.startMatrix2.set(FrameEffectFragment2.this.matrix2);
                            this.startMatrix3.set(FrameEffectFragment2.this.matrix3);
                            this.startMatrix4.set(FrameEffectFragment2.this.matrix4);
                            this.startMatrix5.set(FrameEffectFragment2.this.matrix5);
                            computeMidpoint(this.midPoint, motionEvent);
                            this.touchMode = 2;
                            break;
                        }
                        break;
                }
                // Each image is clamped for scale first, then for translation, because the
                // translation range depends on the clamped scale. imageWidth and imageHeight must
                // be set to the next image's size before its translation clamp, since all five
                // clamps read those shared fields.
                limitScale(FrameEffectFragment2.this.matrix1);
                limitTranslation1(FrameEffectFragment2.this.matrix1);
                limitScale(FrameEffectFragment2.this.matrix2);
                this.imageWidth = imageWidth2;
                this.imageHeight = bounds2.bottom - bounds2.top;
                limitTranslation2(FrameEffectFragment2.this.matrix2);
                limitScale(FrameEffectFragment2.this.matrix3);
                this.imageWidth = imageWidth3;
                this.imageHeight = bounds3.bottom - bounds3.top;
                limitTranslation3(FrameEffectFragment2.this.matrix3);
                limitScale(FrameEffectFragment2.this.matrix4);
                this.imageWidth = imageWidth4;
                this.imageHeight = bounds4.bottom - bounds4.top;
                limitTranslation4(FrameEffectFragment2.this.matrix4);
                limitScale(FrameEffectFragment2.this.matrix5);
                this.imageWidth = imageWidth5;
                this.imageHeight = bounds5.bottom - bounds5.top;
                limitTranslation5(FrameEffectFragment2.this.matrix5);
                // The clamped matrices are pushed to the views on every event, up events included.
                imageView1.setImageMatrix(FrameEffectFragment2.this.matrix1);
                imageView2.setImageMatrix(FrameEffectFragment2.this.matrix2);
                imageView3.setImageMatrix(FrameEffectFragment2.this.matrix3);
                imageView4.setImageMatrix(FrameEffectFragment2.this.matrix4);
                imageView5.setImageMatrix(FrameEffectFragment2.this.matrix5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true, even when handling failed, keeps the overlay receiving the rest of
            // the gesture after ACTION_DOWN.
            return true;
        }
    }
}
