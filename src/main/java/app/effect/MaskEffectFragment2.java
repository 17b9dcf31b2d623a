/*
 * Shows five photos, each clipped by its own mask drawable, stacked inside a square root frame as
 * wide as the screen, and lets one touch overlay pan and pinch-zoom all five photos together. The
 * caller first passes photos and frame sizes through setBitmaps. Then onCreateView finds the
 * views, sets the masks, sizes the root frame and calls setupLayout, which places the frames and
 * gives each photo its starting matrix. Each touch event on the overlay rewrites the five shared
 * imageMatrix fields from snapshots, clamps them to scale 1 to 3 and a covering offset, and pushes
 * them back into the ImageViews.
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

public class MaskEffectFragment2 extends Fragment {

    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    private MaskableFrameLayout maskFrame1, maskFrame2, maskFrame3, maskFrame4, maskFrame5;

    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
    private int frameSize1, frameSize2, frameSize3, frameSize4, frameSize5;

    /**
     * One matrix per photo, shared between setupLayout, which sets the first scale, and
     * MatrixTouchListener, which rewrites it on every touch event.
     */
    private Matrix imageMatrix1 = new Matrix();
    private Matrix imageMatrix2 = new Matrix();
    private Matrix imageMatrix3 = new Matrix();
    private Matrix imageMatrix4 = new Matrix();
    private Matrix imageMatrix5 = new Matrix();

    private ImageView touchOverlay;

    /**
     * Pixel width of the display, read in onCreateView. It is the side of the square root frame
     * and the base for the frame margins in setupLayout.
     */
    private int screenWidth;

    public static MaskEffectFragment2 newInstance() {
        MaskEffectFragment2 fragment = new MaskEffectFragment2();
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupLayout() {
        try {
            int picParams = frameSize1;
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(picParams, picParams);
            layoutParams1.setMargins(screenWidth - picParams, 0, 0, 0);
            maskFrame1.setLayoutParams(layoutParams1);

            picParams = frameSize2;
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(picParams, picParams);
            layoutParams2.setMargins(screenWidth - picParams, 0, 0, 0);
            maskFrame2.setLayoutParams(layoutParams2);

            picParams = frameSize3;
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(picParams, picParams);
            maskFrame3.setLayoutParams(layoutParams3);

            picParams = frameSize4;
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(picParams, picParams);
            layoutParams4.setMargins(0, screenWidth - picParams, 0, 0);
            maskFrame4.setLayoutParams(layoutParams4);

            picParams = frameSize5;
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(picParams, picParams);
            layoutParams5.setMargins(0, screenWidth - picParams, 0, 0);
            maskFrame5.setLayoutParams(layoutParams5);

            // the scale value here is the first-zoom value
            imageMatrix1.setScale(1.2f, 1.2f);
            imageMatrix2.setScale(1.2f, 1.2f);
            imageMatrix3.setScale(1.2f, 1.2f);
            imageMatrix4.setScale(1.2f, 1.2f);
            imageMatrix5.setScale(1.2f, 1.2f);

            // set the image to mask view
            imageView1.setImageBitmap(bitmap1);
            imageView2.setImageBitmap(bitmap2);
            imageView3.setImageBitmap(bitmap3);
            imageView4.setImageBitmap(bitmap4);
            imageView5.setImageBitmap(bitmap5);

            // assgin image matrix
            imageView1.setImageMatrix(imageMatrix1);
            imageView2.setImageMatrix(imageMatrix2);
            imageView3.setImageMatrix(imageMatrix3);
            imageView4.setImageMatrix(imageMatrix4);
            imageView5.setImageMatrix(imageMatrix5);

            // Every pan or zoom enters through this single overlay. The photo views get no
            // listener of their own.
            touchOverlay.setOnTouchListener(new MatrixTouchListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must be called before onCreateView, because setupLayout reads these fields from there. Only
     * the photos and sizes are stored.
     */
    public void setBitmaps(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4,Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int size1, int size2, int size3, int size4, int size5) {
        bitmap1 = photo1;
        bitmap2 = photo2;
        bitmap3 = photo3;
        bitmap4 = photo4;
        bitmap5 = photo5;
        frameSize1 = size1;
        frameSize2 = size2;
        frameSize3 = size3;
        frameSize4 = size4;
        frameSize5 = size5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The try below catches any failed lookup or setup, so the inflated view is returned even
        // when it is only partly set up.
        View view = inflater.inflate(R.layout.effect_3, null);
        try {
            imageView1 = view.findViewById(R.id.image3_1);

            maskFrame1 = view.findViewById(R.id.frame_1);
            maskFrame2 = view.findViewById(R.id.frame_2);
            maskFrame3 = view.findViewById(R.id.frame_3);
            maskFrame4 = view.findViewById(R.id.frame_4);
            maskFrame5 = view.findViewById(R.id.frame_5);

            imageView2 = view.findViewById(R.id.image3_2);
            imageView3 = view.findViewById(R.id.image3_3);
            imageView4 = view.findViewById(R.id.image3_4);
            imageView5 = view.findViewById(R.id.image3_5);

            touchOverlay = view.findViewById(R.id.for_touch_3);

            // setup mask
            maskFrame1.setMask(R.drawable.eff5_mask1);
            maskFrame2.setMask(R.drawable.eff5_mask2);
            maskFrame3.setMask(R.drawable.eff5_mask3);
            maskFrame4.setMask(R.drawable.eff5_mask4);
            maskFrame5.setMask(R.drawable.eff5_mask5);

            FrameLayout frameLayout = view.findViewById(R.id.root_relative3);
            // On a restored state this block is skipped. screenWidth then stays 0, and
            // setupLayout, including the listener attachment, does not run in this pass.
            if (savedInstanceState == null) {
                // init frameLayout
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                frameParams.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(frameParams);

                setupLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private class MatrixTouchListener implements View.OnTouchListener {

        // snapshots of the image matrices taken when a gesture starts
        private Matrix startMatrix1 = new Matrix();
        private Matrix startMatrix2 = new Matrix();
        private Matrix startMatrix3 = new Matrix();
        private Matrix startMatrix4 = new Matrix();
        private Matrix startMatrix5 = new Matrix();

        // 0 = none, 1 = drag, 2 = zoom
        private int touchMode = 0;

        // these PointF objects are used to record the point(s) the user is touching
        private PointF startPoint = new PointF();
        private PointF midPoint = new PointF();
        private float oldDistance = 1f;

        /**
         * Makes sure the switch to matrix scale type happens once, on the first ACTION_DOWN.
         */
        boolean scaleTypesSet;

        /**
         * Looks up the name of the event's action and reads its pointers; nothing is logged.
         */
        private void logEvent(MotionEvent event) {

            String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};

            // Codes 0 to 9 map to a name. A larger code indexes past the array and throws, and
            // onTouch catches that, so the clamps and matrix updates for that event are skipped.
            String actionName = names[event.getAction() & MotionEvent.ACTION_MASK];
            for (int i = 0; i < event.getPointerCount(); i++) {
                event.getPointerId(i);
                event.getX(i);
                event.getY(i);
            }
        }

        /**
         * Keeps tx in [-w*(s-1), 0] and ty in [-h*(s-1), 0], so a scaled image always covers the
         * origin. For w = 400 and s = 1.5, tx stays within [-200, 0]. w and h are the bounds of
         * the image's own drawable.
         */
        private void clampTranslation(Matrix trans, ImageView imageView) {
            try {
                // Without a drawable this throws, and the catch leaves the matrix unclamped for
                // this event.
                Rect dim = imageView.getDrawable().getBounds();
                int imageWidth = dim.right - dim.left;
                int imageHeight = dim.bottom - dim.top;
                float[] values = new float[9];
                trans.getValues(values);
                float tx = values[Matrix.MTRANS_X];
                float ty = values[Matrix.MTRANS_Y];
                float tx_min = -imageWidth * (values[Matrix.MSCALE_X] - 1);
                float ty_min = -imageHeight * (values[Matrix.MSCALE_Y] - 1);
                float tx_max = tx_min + imageWidth * (values[Matrix.MSCALE_X] - 1);
                float ty_max = ty_min + imageHeight * (values[Matrix.MSCALE_Y] - 1);
                if (tx > tx_max)
                    tx = tx_max;
                if (tx < tx_min)
                    tx = tx_min;
                if (ty > ty_max)
                    ty = ty_max;
                if (ty < ty_min)
                    ty = ty_min;
                values[Matrix.MTRANS_X] = tx;
                values[Matrix.MTRANS_Y] = ty;

                trans.setValues(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void clampScale(Matrix scaleCurrent) {
            // Clamps the x and y scale on their own to the range 1 to 3, so 3.6 becomes 3 and 0.8
            // becomes 1. Only the scale entries are overwritten. The translation is left to
            // clampTranslation, which reads these clamped values, so onTouch must call the two in
            // this order.
            try {
                float[] values = new float[9];
                scaleCurrent.getValues(values);
                float cx = values[Matrix.MSCALE_X];
                float cy = values[Matrix.MSCALE_Y];
                float scaleMax = 3f;
                float scaleMin = 1f;
                if (cx > scaleMax)
                    cx = scaleMax;
                else if (cx < scaleMin)
                    cx = scaleMin;
                if (cy > scaleMax)
                    cy = scaleMax;
                else if (cy < scaleMin)
                    cy = scaleMin;
                values[Matrix.MSCALE_X] = cx;
                values[Matrix.MSCALE_Y] = cy;

                scaleCurrent.setValues(values);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Determine the point half way between the two touch pointers.
         */
        private void computeMidPoint(PointF p, MotionEvent event) {
            // For pointers at (100, 200) and (300, 400) the pivot is (200, 300). The zoom in
            // ACTION_MOVE scales around this point.
            p.set((event.getX(0) + event.getX(1)) / 2,
                    (event.getY(0) + event.getY(1)) / 2);
        }

        /**
         * Determine the space between the first two fingers
         */
        private float spacing(MotionEvent event) {

            // For pointers at (0, 0) and (30, 40) this returns 50. Only pointers 0 and 1 are used,
            // so a third finger does not change the distance.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                logEvent(event);

                // Moves imageView3 to the top of its parent's child order on every event.
                imageView3.bringToFront();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        if (!scaleTypesSet) {
                            // first touch, put images in matrix mode
                            imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView2.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView4.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView5.setScaleType(ImageView.ScaleType.MATRIX);
                            scaleTypesSet = true;
                        }

                        // Takes the gesture's starting matrices and start point. The following
                        // moves translate relative to these.
                        startMatrix1.set(imageMatrix1);
                        startMatrix2.set(imageMatrix2);
                        startMatrix3.set(imageMatrix3);
                        startMatrix4.set(imageMatrix4);
                        startMatrix5.set(imageMatrix5);

                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        break;
                    // Lifting any finger ends the gesture. After a pinch, the remaining finger
                    // does not drag until a new ACTION_DOWN takes fresh snapshots.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN: // when two fingers touched
                        oldDistance = spacing(event);
                        // if there is enough space among finger, then we assume its zoom behaviour
                        if (oldDistance > 10f) {
                            // New snapshots are needed here because a drag may already have moved
                            // the matrices since ACTION_DOWN.
                            startMatrix1.set(imageMatrix1);
                            startMatrix2.set(imageMatrix2);
                            startMatrix3.set(imageMatrix3);
                            startMatrix4.set(imageMatrix4);
                            startMatrix5.set(imageMatrix5);
                            computeMidPoint(midPoint, event);
                            touchMode = 2;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            imageMatrix1.set(startMatrix1);
                            imageMatrix2.set(startMatrix2);
                            imageMatrix3.set(startMatrix3);
                            imageMatrix4.set(startMatrix4);
                            imageMatrix5.set(startMatrix5);

                            // The offset is the total displacement from startPoint. A press at
                            // (100, 100) that moves to (130, 90) shifts each snapshot by (30,
                            // -10).
                            imageMatrix1.postTranslate(event.getX() - startPoint.x, event.getY()
                                    - startPoint.y);
                            imageMatrix2.postTranslate(event.getX() - startPoint.x, event.getY()
                                    - startPoint.y);
                            imageMatrix3.postTranslate(event.getX() - startPoint.x, event.getY()
                                    - startPoint.y);
                            imageMatrix4.postTranslate(event.getX() - startPoint.x, event.getY()
                                    - startPoint.y);
                            imageMatrix5.postTranslate(event.getX() - startPoint.x, event.getY()
                                    - startPoint.y);
                        } else if (touchMode == 2) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                imageMatrix1.set(startMatrix1);
                                imageMatrix2.set(startMatrix2);
                                imageMatrix3.set(startMatrix3);
                                imageMatrix4.set(startMatrix4);
                                imageMatrix5.set(startMatrix5);
                                // The ratio of the current spread to the spread at
                                // ACTION_POINTER_DOWN. For a spread that goes from 200 to 300,
                                // every snapshot is scaled by 1.5 around midPoint, and clampScale
                                // then caps the result at 3.
                                float scale = newDist / oldDistance;
                                imageMatrix1.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix2.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix3.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix4.postScale(scale, scale, midPoint.x, midPoint.y);
                                imageMatrix5.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }

                // perform the transformations clamps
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

                imageView1.setImageMatrix(imageMatrix1);
                imageView2.setImageMatrix(imageMatrix2);
                imageView3.setImageMatrix(imageMatrix3);
                imageView4.setImageMatrix(imageMatrix4);
                imageView5.setImageMatrix(imageMatrix5);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning true keeps the overlay as the target for the rest of the gesture's move
            // and up events, even after an exception has been caught.
            return true;
        }
    }
}
