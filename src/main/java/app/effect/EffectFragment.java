/*
 * Shows six images, each inside its own masked frame, stacked in a centered square as wide as the
 * screen, and lets one transparent overlay pan and pinch-zoom all six at once. The host must call
 * setImages before the view is created, because onCreateView calls layoutViews, which reads the
 * stored bitmaps and frame sizes to size the frames and give each image a 1.2 starting zoom.
 * Touches on the overlay go to MatrixTouchListener. It rebuilds the six shared image matrices from
 * snapshots taken when a gesture starts, clamps each matrix's scale and translation, and hands the
 * matrices back to the image views.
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

public class EffectFragment extends Fragment {
    /**
     * Takes no arguments bundle, so images and sizes arrive only through setImages.
     */
    public static EffectFragment newInstance() {
        return new EffectFragment ();
    }

    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;
    private ImageView touchOverlay;
    private MaskableFrameLayout maskFrame1;
    private MaskableFrameLayout maskFrame2;
    private MaskableFrameLayout maskFrame3;
    private MaskableFrameLayout maskFrame4;
    private MaskableFrameLayout maskFrame5;
    private MaskableFrameLayout maskFrame6;

    /**
     * Side length, in pixels, of each square masked frame; set by setImages and read by
     * layoutViews.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    private int frameSize6;
    /**
     * Width of the display in pixels; it is assigned only when savedInstanceState is null, so
     * after a recreation it keeps its default of 0.
     */
    private int screenWidth;

    /**
     * Live image matrices shared by layoutViews, which seeds them, and MatrixTouchListener, which
     * rewrites them on every touch event.
     */
    private Matrix imageMatrix1 = new Matrix();
    private Matrix imageMatrix2 = new Matrix();
    private Matrix imageMatrix3 = new Matrix();
    private Matrix imageMatrix4 = new Matrix();
    private Matrix imageMatrix5 = new Matrix();
    private Matrix imageMatrix6 = new Matrix();
    /**
     * Bitmaps stored by setImages and shown by layoutViews; index n always pairs with imageViewn,
     * maskFramen and imageMatrixn.
     */
    private Bitmap sourceBitmap1;
    private Bitmap sourceBitmap2;
    private Bitmap sourceBitmap3;
    private Bitmap sourceBitmap4;
    private Bitmap sourceBitmap5;
    private Bitmap sourceBitmap6;

    /**
     * Gives each masked frame a square size. It also sets each image's bitmap and starting matrix,
     * then attaches the touch listener. It needs both setImages and the view lookups in
     * onCreateView to have run first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void layoutViews() {
        try {
            // Layout params for maskFrame1
            FrameLayout.LayoutParams frameLayoutParams1 = new FrameLayout.LayoutParams(frameSize1, frameSize1);
            // No margins are set here, so this frame stays at the top-left of its parent.
            maskFrame1.setLayoutParams(frameLayoutParams1);

            // Layout params for maskFrame2
            FrameLayout.LayoutParams frameLayoutParams2 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            // Equal left and top margins center the frame in the screen-wide square; for example,
            // screenWidth 1080 and frameSize2 800 give (1080 - 800) / 2 = 140 px on each side. A
            // frame larger than the screen gives negative margins.
            frameLayoutParams2.setMargins((screenWidth - frameSize2)/2, (screenWidth - frameSize2)/2, 0,0);
            maskFrame2.setLayoutParams(frameLayoutParams2);

            // Layout params for maskFrame3
            FrameLayout.LayoutParams frameLayoutParams3 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            frameLayoutParams3.setMargins((screenWidth - frameSize3)/2, (screenWidth - frameSize3)/2, 0,0);
            maskFrame3.setLayoutParams(frameLayoutParams3);

            // Layout params for maskFrame4
            FrameLayout.LayoutParams frameLayoutParams4 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            frameLayoutParams4.setMargins((screenWidth - frameSize4)/2, (screenWidth - frameSize4)/2, 0,0);
            maskFrame4.setLayoutParams(frameLayoutParams4);

            // Layout params for maskFrame5
            FrameLayout.LayoutParams frameLayoutParams5 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            frameLayoutParams5.setMargins((screenWidth - frameSize5)/2, (screenWidth - frameSize5)/2, 0,0);
            maskFrame5.setLayoutParams(frameLayoutParams5);

            // Layout params for maskFrame6
            FrameLayout.LayoutParams frameLayoutParams6 = new FrameLayout.LayoutParams(frameSize6, frameSize6);
            frameLayoutParams6.setMargins((screenWidth - frameSize6)/2, (screenWidth - frameSize6)/2, 0,0);
            maskFrame6.setLayoutParams(frameLayoutParams6);

            // Zoom in the images a little
            imageMatrix1.setScale(1.2f, 1.2f);
            // All six start at the same 1.2 scale, so the single gesture handler keeps them in
            // step.
            imageMatrix2.setScale(1.2f, 1.2f);
            imageMatrix3.setScale(1.2f, 1.2f);
            imageMatrix4.setScale(1.2f, 1.2f);
            imageMatrix5.setScale(1.2f, 1.2f);
            imageMatrix6.setScale(1.2f, 1.2f);

            imageView1.setImageBitmap(sourceBitmap1);
            imageView2.setImageBitmap(sourceBitmap2);
            imageView3.setImageBitmap(sourceBitmap3);
            imageView4.setImageBitmap(sourceBitmap4);
            imageView5.setImageBitmap(sourceBitmap5);
            imageView6.setImageBitmap(sourceBitmap6);

            // ImageView draws with this matrix only in MATRIX scale type, which the listener
            // switches on at the first touch.
            imageView1.setImageMatrix(imageMatrix1);
            imageView2.setImageMatrix(imageMatrix2);
            imageView3.setImageMatrix(imageMatrix3);
            imageView4.setImageMatrix(imageMatrix4);
            imageView5.setImageMatrix(imageMatrix5);
            imageView6.setImageMatrix(imageMatrix6);
            // Touch listener for the overlay image
            touchOverlay.setOnTouchListener(new MatrixTouchListener());
        } catch (Exception e) {
            // A failure here leaves the later frames and images unset but does not stop the
            // fragment from showing its view.
            e.printStackTrace();
        }


    }

    /**
     * Only stores the source bitmaps and frame sizes; call it before the fragment's view is
     * created so layoutViews sees them.
     */
    public void setImages(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6,
                          Bitmap sourceBitmap1, Bitmap sourceBitmap2, Bitmap sourceBitmap3, Bitmap sourceBitmap4, Bitmap sourceBitmap5, Bitmap sourceBitmap6,
                          int frameSize1, int frameSize2, int frameSize3, int frameSize4, int frameSize5, int frameSize6) {

        this.sourceBitmap1 = sourceBitmap1;
        this.sourceBitmap2 = sourceBitmap2;
        this.sourceBitmap3 = sourceBitmap3;
        this.sourceBitmap4 = sourceBitmap4;
        this.sourceBitmap5 = sourceBitmap5;
        this.sourceBitmap6 = sourceBitmap6;
        this.frameSize1 = frameSize1;
        this.frameSize2 = frameSize2;
        this.frameSize3 = frameSize3;
        this.frameSize4 = frameSize4;
        this.frameSize5 = frameSize5;
        this.frameSize6 = frameSize6;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's XML layout params are not applied against any
        // container.
        View view = inflater.inflate(R.layout.effect_4, null);

        try {


            // Inflate UI and axtract components.
            imageView1 = view.findViewById(R.id.image4_1);
            maskFrame1 = view.findViewById(R.id.frame_1);
            maskFrame2 = view.findViewById(R.id.frame_2);
            maskFrame3 = view.findViewById(R.id.frame_3);
            maskFrame4 = view.findViewById(R.id.frame_4);
            maskFrame5 = view.findViewById(R.id.frame_5);
            maskFrame6 = view.findViewById(R.id.frame_6);

            imageView2 = view.findViewById(R.id.image4_2);
            imageView3 = view.findViewById(R.id.image4_3);
            imageView4 = view.findViewById(R.id.image4_4);
            imageView5 = view.findViewById(R.id.image4_5);
            imageView6 = view.findViewById(R.id.image4_6);

            // This overlay gets the touch listener; the six image views themselves receive no
            // touches.
            touchOverlay = view.findViewById(R.id.for_touch_4);
            // Set the mask image for the frame.
            maskFrame1.setMask(R.drawable.eff10_mask1);
            maskFrame2.setMask(R.drawable.eff10_mask2);
            maskFrame3.setMask(R.drawable.eff10_mask3);
            maskFrame4.setMask(R.drawable.eff10_mask4);
            maskFrame5.setMask(R.drawable.eff10_mask5);
            maskFrame6.setMask(R.drawable.eff10_mask6);
            FrameLayout frameLayout = view.findViewById(R.id.root_relative4);


            // The root frame is a square as wide as the screen, centered; the six masked
            // frames are centered inside it and a transparent overlay receives the touches.
            if (savedInstanceState == null) {
                // The screen width sets both the side of the square root and the centering margins
                // in layoutViews.
                int w = getResources().getDisplayMetrics().widthPixels;
                screenWidth = w;

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                flp.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(flp);

                // Skipped when the fragment is restored from saved state, so the frames keep their
                // XML sizes and the listener is not attached in that case.
                layoutViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    // Выполняет преобразования
    private class MatrixTouchListener implements View.OnTouchListener {

        // These matrices will be used to move and zoom image
        private Matrix savedMatrix1 = new Matrix();
        /**
         * Snapshots of the six image matrices, taken at DOWN and POINTER_DOWN. Each MOVE starts
         * again from these snapshots and applies the total movement since then, so the steps do
         * not add up on top of each other.
         */
        private Matrix savedMatrix2 = new Matrix();
        private Matrix savedMatrix3 = new Matrix();
        private Matrix savedMatrix4 = new Matrix();
        private Matrix savedMatrix5 = new Matrix();
        private Matrix savedMatrix6 = new Matrix();

        // We can be in one of these 3 states
        private static final int NONE = 0;
        /**
         * DRAG pans all images with one finger; ZOOM scales them with two; NONE ignores MOVE
         * events.
         */
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        private int mode = NONE;

        // Remember some things for zooming
        private PointF startPoint = new PointF();
        /**
         * Pinch center and finger distance at the moment zoom began; the scale factor is always
         * measured against this starting distance.
         */
        private PointF midPoint = new PointF();
        private float oldDist = 1f;

        /**
         * Switches to true on the first DOWN, so the scale types are changed only once per
         * listener.
         */
        boolean scaleTypeSet;

        // Looks up the action name and reads the pointer data of the event; nothing is output
        private void logEvent(MotionEvent event) {

            String[] actions = {
                    "DOWN",
                    "UP",
                    "MOVE",
                    "CANCEL",
                    "OUTSIDE",
                    "POINTER_DOWN",
                    "POINTER_UP",
                    "7?",
                    "8?",
                    "9?",
            };

            // ACTION_MASK strips the pointer index bits; a masked action above 9 would index past
            // the array and throw, which the catch in onTouch absorbs.
            String actionName = actions[event.getAction() & MotionEvent.ACTION_MASK];

            // finger positions
            for (int i = 0; i < event.getPointerCount(); i++) {
                event.getPointerId(i);
                event.getX(i);
                event.getY(i);
            }
        }

        // Keep image inside of the frame, using the size of this image's own drawable.
        private void clampTranslation(Matrix matrix, ImageView imageView) {
            // The bounds come from the view's current drawable, so a view without a drawable
            // throws here and the catch in onTouch ends handling of that event.
            Drawable myDrawable = imageView.getDrawable();
            Rect rectDrawable = myDrawable.getBounds();
            int viewWidth = rectDrawable.right - rectDrawable.left;
            int viewHeight = rectDrawable.bottom - rectDrawable.top;
            float[] vals = new float[9];
            matrix.getValues(vals);
            float tx = vals[Matrix.MTRANS_X];
            float ty = vals[Matrix.MTRANS_Y];
            float scaleX = vals[Matrix.MSCALE_X];
            float scaleY = vals[Matrix.MSCALE_Y];

            // Do not let the image move away from the frame
            float minX = -viewWidth * (scaleX - 1);
            float minY = -viewHeight * (scaleY - 1);
            float maxX = viewWidth * (scaleX - 1) + minX;
            float maxY = viewHeight * (scaleY - 1) + minY;

            if (tx > maxX) tx = maxX;
            if (tx < minX) tx = minX;
            if (ty > maxY) ty = maxY;
            if (ty < minY) ty = minY;

            vals[Matrix.MTRANS_X] = tx;
            vals[Matrix.MTRANS_Y] = ty;
            matrix.setValues(vals);
        }

        // Clamp scaling between 1 and 3
        private void clampScale(Matrix matrix) {
            // Each axis is clamped on its own, and only the scale entries change, not the
            // translation. Running clampTranslation after this brings the offset back into the
            // range for the clamped scale.
            float scaleLimit = 3f;
            float[] vals = new float[9];
            matrix.getValues(vals);
            float scaleX = vals[Matrix.MSCALE_X];
            float scaleY = vals[Matrix.MSCALE_Y];

            if (scaleX > scaleLimit) scaleX = scaleLimit;
            else if (scaleX < 1f) scaleX = 1f;

            if (scaleY > scaleLimit) scaleY = scaleLimit;
            else if (scaleY < 1f) scaleY = 1f;

            vals[Matrix.MSCALE_X] = scaleX;
            vals[Matrix.MSCALE_Y] = scaleY;
            matrix.setValues(vals);
        }

        // Remember center of the two fingers
        private void midPoint(PointF point, MotionEvent event) {
            // Coordinates are those of the overlay view that received the event, and they are used
            // directly as the pivot for all six image matrices.
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        // Distance between the first two fingers
        private float spacing(MotionEvent event) {
            // Only pointers 0 and 1 are measured, so a third finger does not change the zoom.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        // Here we handle all possible touch events:
        //  - DOWN - one finger pressed (for moving image)
        //  - POINTER_DOWN - second finger pressed (for zooming image)
        //  - MOVE - finger(s) move(s). To keep things simple we actually don't check which
        //           finger moves. Same handler is used for both one or two finger movement.
        //  - POINTER_UP - one finger went up, moving and zooming stop
        //  - UP - the only or last finger went up, moving and zooming stop
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // Handle touch events here...
                logEvent(event);
                // Moves frame 3 to the top of its parent's drawing order on every touch event,
                // before the gesture is handled.
                maskFrame3.bringToFront();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!scaleTypeSet) {
                            // The starting 1.2 matrices set in layoutViews take effect from here
                            // on, once the views draw with their image matrix.
                            imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView2.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView4.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView5.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView6.setScaleType(ImageView.ScaleType.MATRIX);
                            scaleTypeSet = true;
                        }
                        savedMatrix1.set(imageMatrix1);
                        savedMatrix2.set(imageMatrix2);
                        savedMatrix3.set(imageMatrix3);
                        savedMatrix4.set(imageMatrix4);
                        savedMatrix5.set(imageMatrix5);
                        savedMatrix6.set(imageMatrix6);
                        startPoint.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    // The 10 px minimum keeps a tiny starting distance from becoming a near-zero
                    // divisor; below it the mode stays as it was.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);

                        if (oldDist > 10f) {
                            savedMatrix1.set(imageMatrix1);
                            savedMatrix2.set(imageMatrix2);
                            savedMatrix3.set(imageMatrix3);
                            savedMatrix4.set(imageMatrix4);
                            savedMatrix5.set(imageMatrix5);
                            savedMatrix6.set(imageMatrix6);
                            midPoint(midPoint, event);
                            mode = ZOOM;
                        }
                        break;
                    // Lifting either finger stops the gesture; the finger that stays down does not
                    // resume dragging until a fresh DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            imageMatrix1.set(savedMatrix1);
                            imageMatrix2.set(savedMatrix2);
                            imageMatrix3.set(savedMatrix3);
                            imageMatrix4.set(savedMatrix4);
                            imageMatrix5.set(savedMatrix5);
                            imageMatrix6.set(savedMatrix6);
                            // The offset is the whole distance from the DOWN point, added to the
                            // snapshot; moving 30 px right after DOWN always gives snapshot plus
                            // 30, however many MOVE events came in between.
                            imageMatrix1.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            imageMatrix2.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            imageMatrix3.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            imageMatrix4.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            imageMatrix5.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            imageMatrix6.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                imageMatrix1.set(savedMatrix1);
                                imageMatrix2.set(savedMatrix2);
                                imageMatrix3.set(savedMatrix3);
                                imageMatrix4.set(savedMatrix4);
                                imageMatrix5.set(savedMatrix5);
                                imageMatrix6.set(savedMatrix6);
                                // Relative to the starting pinch distance; oldDist 200 and newDist
                                // 300 give 1.5. A snapshot at scale 2.5 would then reach 3.75, and
                                // clampScale cuts that to 3.
                                float scale = newDist / oldDist;
                                imageMatrix1.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix2.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix3.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix4.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix5.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix6.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }

                // Clamping runs after every action, including DOWN and UP, so the matrices stay
                // within limits even when no move happened.
                clampScale(imageMatrix1);
                clampTranslation(imageMatrix1, imageView1);
                clampScale(imageMatrix2);
                clampTranslation(imageMatrix2, imageView2);
                clampScale(imageMatrix3);
                clampTranslation(imageMatrix3, imageView3);
                clampScale(imageMatrix4);
                clampTranslation(imageMatrix4, imageView4);
                clampScale(imageMatrix5);
                clampTranslation(imageMatrix5, imageView5);
                clampScale(imageMatrix6);
                clampTranslation(imageMatrix6, imageView6);

                // The matrices are handed back every time, because ImageView does not pick up
                // changes made to a matrix after it was set.
                imageView1.setImageMatrix(imageMatrix1);
                imageView2.setImageMatrix(imageMatrix2);
                imageView3.setImageMatrix(imageMatrix3);
                imageView4.setImageMatrix(imageMatrix4);
                imageView5.setImageMatrix(imageMatrix5);
                imageView6.setImageMatrix(imageMatrix6);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Returning true even after an exception keeps the overlay receiving the rest of the
            // gesture's MOVE and UP events.
            return true;
        }
    }

}
