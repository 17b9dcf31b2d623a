/*
 * Shows five photos inside masked, square frames on a screen-wide square, and lets one overlay
 * view pan and pinch-zoom all five photos together. setEffectData must run before onCreateView,
 * which inflates the layout, gives each frame its mask and, on a fresh creation only, sizes the
 * root and calls layoutViews. layoutViews places the frames, loads each photo with a starting 1.2
 * scale and attaches TouchTransformListener to the overlay. The listener and layoutViews share the
 * five Matrix fields: each gesture step rebuilds them from copies saved at gesture start, clamps
 * them, and pushes them to the image views.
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

public class MaskEffectFragment4 extends Fragment
{

    /**
     * Overlay that receives every touch; the gesture it sees is applied to all five photos at
     * once, not to the view under the finger.
     */
    private ImageView touchView;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    /**
     * Masked containers for imageView1..5 in the same order; layoutViews sizes and positions them.
     */
    private MaskableFrameLayout frame1;
    private MaskableFrameLayout frame2;
    private MaskableFrameLayout frame3;
    private MaskableFrameLayout frame4;
    private MaskableFrameLayout frame5;
    /**
     * Photos supplied through setEffectData; bitmapN goes to imageViewN.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    /**
     * Current image transform of each photo, started at scale 1.2 in layoutViews and then replaced
     * on each touch event.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();
    /**
     * Display width in pixels, read in onCreateView; it stays 0 when the fragment is restored from
     * saved state, since that read is then skipped.
     */
    private int screenWidth;
    /**
     * Side length in pixels of each square frame, from setEffectData.
     */
    private int size1;
    private int size2;
    private int size3;
    private int size4;
    private int size5;

    /**
     * Turns drags and two-finger pinches into translate and scale changes for all five matrices.
     * Each MOVE rebuilds from the matrices saved at DOWN or POINTER_DOWN, so offsets are measured
     * from the gesture start and do not pile up between events.
     */
    private class TouchTransformListener implements View.OnTouchListener {

        /**
         * Copies of matrix1..5 taken when a drag or pinch begins; MOVE always restarts from these.
         */
        private Matrix savedMatrix1 = new Matrix(),
                savedMatrix2 = new Matrix(),
                savedMatrix3 = new Matrix(),
                savedMatrix4 = new Matrix(),
                savedMatrix5 = new Matrix();
        /**
         * 0 = no gesture, 1 = one-finger drag, 2 = pinch; once a pinch ends on POINTER_UP it stays
         * 0, so the remaining finger does not drag until a new DOWN.
         */
        int mode = 0;
        /**
         * Screen position of the first finger at DOWN; drag offset is the current position minus
         * this.
         */
        private PointF startPoint = new PointF();
        /**
         * Centre between the two fingers at pinch start, used as the fixed point for scaling.
         */
        private PointF midPoint = new PointF();
        /**
         * Finger spacing at pinch start; it is only stored when above 10 px, so it is never near
         * zero when divided by.
         */
        private float oldDistance = 1f;

        /** Builds a description of the event for debugging; the result is not used */
        private void logEvent(MotionEvent event) {

            String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                                      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
            StringBuilder sb = new StringBuilder();
            int action = event.getAction();
            // The low bits hold the action type; for pointer events the pointer index sits in the
            // higher bits, read below.
            int actionCode = action & MotionEvent.ACTION_MASK;
            sb.append("event ACTION_" ).append(names[actionCode]);
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                    || actionCode == MotionEvent.ACTION_POINTER_UP) {
                // Shifting right by ACTION_POINTER_ID_SHIFT leaves the index of the finger that
                // went down or up.
                sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
                sb.append(")" );
            }
            sb.append("[" );
            // Lists each active pointer as index, pointer id and integer x,y.
            for (int i = 0; i < event.getPointerCount(); i++) {
                sb.append("#" ).append(i);
                sb.append("(pid " ).append(event.getPointerId(i));
                sb.append(")=" ).append((int) event.getX(i));
                sb.append("," ).append((int) event.getY(i));
                if (i + 1 < event.getPointerCount()) sb.append(";" );
            }
            sb.append("]" );
        }

        /**
         * Keeps the translation between -imageWidth*(scale-1) and 0 on each axis, because maxX
         * works out to 0. For example, width 100 at scale 1.5 allows trX from -50 to 0, so the
         * scaled image can only shift left or up, by at most its extra size. At scale 1 the range
         * is just 0. imageWidth and imageHeight are the bounds of the image's own drawable; if
         * it has no drawable, the exception is caught in onTouch and no matrix is displayed.
         */
        private void clampTranslation(Matrix matrix, ImageView imageView) {
            Rect bounds = imageView.getDrawable().getBounds();
            int imageWidth =  bounds.right - bounds.left;
            int imageHeight = bounds.bottom - bounds.top;
            float[] values = new float[9];
            matrix.getValues(values);
            float trX = values[Matrix.MTRANS_X];         // left edge (px)
            float trY = values[Matrix.MTRANS_Y];         // top edge  (px)
            float sclX = values[Matrix.MSCALE_X];        // width scale factor (1 = neutral)
            float sclY = values[Matrix.MSCALE_Y];        // height scale factor (1 = neutral)

            // calculate allowable range of motion, as pixels relative to image top left corner
            float minX = -imageWidth*(sclX-1);
            float minY = -imageHeight*(sclY-1);
            float maxX = imageWidth*(sclX-1) + minX;
            float maxY = imageHeight*(sclY-1) + minY;
            if(trX > maxX) trX = maxX;
            if(trX < minX) trX = minX;
            if(trY > maxY) trY = maxY;
            if(trY < minY) trY = minY;

            values[Matrix.MTRANS_X] = trX;
            values[Matrix.MTRANS_Y] = trY;
            // Commit the translation back to the matrix
            matrix.setValues(values);
        }

        /**
         * Caps each axis scale to 1..3 by editing only the scale entries, leaving translation for
         * clampTranslation to fix. For example a pinch that yields 0.8 becomes 1, and 3.6 becomes
         * 3.
         */
        private void clampScale(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float sclX = values[Matrix.MSCALE_X];        // width scale factor (1 = neutral)
            float sclY = values[Matrix.MSCALE_Y];        // height scale factor (1 = neutral)

            if(sclX > 3)
                sclX = 3;
            else if(sclX < 1)
                sclX = 1;

            if(sclY > 3)
                sclY = 3;
            else if(sclY < 1)
                sclY = 1;

            values[Matrix.MSCALE_X] = sclX;
            values[Matrix.MSCALE_Y] = sclY;
            // Commit the scale back to the matrix
            matrix.setValues(values);
        }

        /**
         * Averages the first two pointers, e.g. fingers at (100,200) and (300,400) give midpoint
         * (200,300).
         */
        private void calcMidPoint(PointF point, MotionEvent event) {
            point.set(event.getX(0) + event.getX(1), event.getY(0) + event.getY(1));
            point.x /= 2;
            point.y /= 2;
        }

        /**
         * Determine the space between the first two fingers
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Makes sure the scale type is switched to MATRIX only once, on the first DOWN; an
         * ImageView only draws with its image matrix in that mode.
         */
        boolean scaleTypeSet = false;

        /**
         * Returns true even when a step throws, so the view keeps receiving the rest of the
         * gesture (MOVE and UP follow only a consumed DOWN). On every event, whatever the action,
         * all matrices are clamped and reapplied.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                logEvent(event);

                // move selected component to top
                frame3.bringToFront();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!scaleTypeSet) {
                            imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView2.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView3.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView4.setScaleType(ImageView.ScaleType.MATRIX);
                            imageView5.setScaleType(ImageView.ScaleType.MATRIX);

                            scaleTypeSet = true;
                        }

                        // grab current matrix
                        savedMatrix1.set(matrix1);
                        // Snapshot taken at DOWN so drag offsets are relative to where the finger
                        // first landed.
                        savedMatrix2.set(matrix2);
                        savedMatrix3.set(matrix3);
                        savedMatrix4.set(matrix4);
                        savedMatrix5.set(matrix5);
                        
                        // mark drag starting point
                        startPoint.set(event.getX(), event.getY());
                        // set mode to DRAG
                        mode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // measure starting two-finger spacing
                        oldDistance = spacing(event);
                        // Spacing of 10 px or less is ignored: the mode stays as it was and no
                        // pinch starts.
                        if (oldDistance > 10f) {
                            // two fingers touched; grab current matrix
                            savedMatrix1.set(matrix1);
                            savedMatrix2.set(matrix2);
                            savedMatrix3.set(matrix3);
                            savedMatrix4.set(matrix4);
                            savedMatrix5.set(matrix5);
                            // calculate start pinch midpoint
                            calcMidPoint(midPoint, event);
                            // set mode to PINCH/ZOOM (pinch requires at least two fingers)
                            mode = 2;
                        }
                        break;
                    // Lifting either finger of a pinch ends all movement until a new gesture
                    // starts.
                    case MotionEvent.ACTION_POINTER_UP:
                        // set mode to NONE
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        // set mode to NONE
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Offset is total finger travel since DOWN, e.g. DOWN at (50,50) and MOVE
                        // at (80,40) translates every photo by (30,-10) from its saved matrix.
                        if (mode == 1) { // drag
                            matrix1.set(savedMatrix1);
                            matrix2.set(savedMatrix2);
                            matrix3.set(savedMatrix3);
                            matrix4.set(savedMatrix4);
                            matrix5.set(savedMatrix5);

                            // new matrix translate
                            matrix1.postTranslate(event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix2.postTranslate(event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix3.postTranslate(event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix4.postTranslate(event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            matrix5.postTranslate(event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                        }
                        else if (mode == 2)
                        {
                            // pinch zoom
                            float newDistance = spacing(event);
                            // Same 10 px guard as at pinch start; closer fingers leave the
                            // matrices from the previous MOVE unchanged.
                            if (newDistance > 10f) {
                                // restore the matrices saved at pinch start
                                matrix1.set(savedMatrix1);
                                matrix2.set(savedMatrix2);
                                matrix3.set(savedMatrix3);
                                matrix4.set(savedMatrix4);
                                matrix5.set(savedMatrix5);

                                // new matrix scale
                                float newScale = newDistance / oldDistance;
                                // Scale factor is current spacing over starting spacing, e.g. 200
                                // px growing to 300 px gives 1.5, so a saved scale of 1.2 becomes
                                // 1.8 about the pinch midpoint, later capped at 3 by clampScale.
                                matrix1.postScale(newScale, newScale, midPoint.x, midPoint.y);
                                matrix2.postScale(newScale, newScale, midPoint.x, midPoint.y);
                                matrix3.postScale(newScale, newScale, midPoint.x, midPoint.y);
                                matrix4.postScale(newScale, newScale, midPoint.x, midPoint.y);
                                matrix5.postScale(newScale, newScale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }
                // Scale is clamped before translation, because the allowed translation range
                // depends on the final scale.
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


                // Only here do the clamped matrices reach the views.
                imageView1.setImageMatrix(matrix1);
                imageView2.setImageMatrix(matrix2);
                imageView3.setImageMatrix(matrix3);
                imageView4.setImageMatrix(matrix4);
                imageView5.setImageMatrix(matrix5);
            } catch (Exception e) {e.printStackTrace();}

            return true; // indicate event was handled
        }
    }

    /**
     * Puts nothing into the fragment arguments; the photos and sizes only live in fields set by
     * setEffectData.
     */
    public static MaskEffectFragment4 newInstance()
    {
        MaskEffectFragment4 fragment=new MaskEffectFragment4();
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void layoutViews()
    {try{
        // Frames 1 and 2 are squares of their given size, shifted up by 20% of the screen width
        // through a negative top margin.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(size1, size1);
        layoutParams1.setMargins(0, (int) -(screenWidth*0.2f), 0, 0);
        frame1.setLayoutParams(layoutParams1);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(size2, size2);
        layoutParams2.setMargins(0, (int) -(screenWidth*0.2f), 0, 0);
        frame2.setLayoutParams(layoutParams2);

        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(size3, size3);
        frame3.setLayoutParams(layoutParams3);

        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(size4, size4);
        // Frame 4 is pushed right by 20% of the screen width, with a right margin of minus 40%.
        layoutParams4.setMargins((int) (screenWidth*0.2f), 0, (int) -(screenWidth*0.4f), 0);
        frame4.setLayoutParams(layoutParams4);

        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(size5, size5);
        // Places frame 5 toward the bottom right: with screenWidth 1000 and size5 400 the margins
        // are left 800, top 600, right -200.
        layoutParams5.setMargins(screenWidth-size5+(int)(screenWidth*0.2f), screenWidth-size5, (int) -(screenWidth*0.2f), 0);
        frame5.setLayoutParams(layoutParams5);

        // Each photo starts at scale 1.2 with zero translation, which lies within the clamp range
        // of -0.2 times the image size to 0.
        matrix1.setScale(1.2f, 1.2f); imageView1.setImageBitmap(bitmap1); imageView1.setImageMatrix(matrix1);
        matrix2.setScale(1.2f, 1.2f); imageView2.setImageBitmap(bitmap2); imageView2.setImageMatrix(matrix2);
        matrix3.setScale(1.2f, 1.2f); imageView3.setImageBitmap(bitmap3); imageView3.setImageMatrix(matrix3);
        matrix4.setScale(1.2f, 1.2f); imageView4.setImageBitmap(bitmap4); imageView4.setImageMatrix(matrix4);
        matrix5.setScale(1.2f, 1.2f); imageView5.setImageBitmap(bitmap5); imageView5.setImageMatrix(matrix5);
        
        // The listener is attached only through this method, so it exists only when layoutViews
        // has run.
        touchView.setOnTouchListener(new TouchTransformListener());
    }catch (Exception e){e.printStackTrace();}}

    /**
     * Only the photos and the five sizes are kept; the masks are not stored.
     * This must be called before onCreateView, because layoutViews reads these fields. Each size
     * is the side in pixels of a square frame.
     */
    public void setEffectData(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5,
                              Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5,
                              int frameSize1, int frameSize2, int frameSize3, int frameSize4, int frameSize5)
    {
        // Frame sizes and photos are stored without checks; a null photo leaves its view without a
        // drawable, and clampTranslation then throws inside onTouch's catch on every touch.
        bitmap1 = photo1;
        bitmap2 = photo2;
        bitmap3 = photo3;
        bitmap4 = photo4;
        bitmap5 = photo5;

        size1 = frameSize1;
        size2 = frameSize2;
        size3 = frameSize3;
        size4 = frameSize4;
        size5 = frameSize5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's own layout params are set below in code rather
        // than taken from the container.
        View rootView = inflater.inflate(R.layout.effect_3, null);
        try{
        imageView1 = rootView.findViewById(R.id.image3_1);
        imageView2 = rootView.findViewById(R.id.image3_2);
        imageView3 = rootView.findViewById(R.id.image3_3);
        imageView4 = rootView.findViewById(R.id.image3_4);
        imageView5 = rootView.findViewById(R.id.image3_5);
        frame1 = rootView.findViewById(R.id.frame_1);
        frame2 = rootView.findViewById(R.id.frame_2);
        frame3 = rootView.findViewById(R.id.frame_3);
        frame4 = rootView.findViewById(R.id.frame_4);
        frame5 = rootView.findViewById(R.id.frame_5);
        touchView = rootView.findViewById(R.id.for_touch_3);

        // Each frame gets its own fixed mask drawable resource here, not the mask bitmaps passed
        // to setEffectData.
        frame1.setMask(R.drawable.eff7_mask1);
        frame2.setMask(R.drawable.eff7_mask2);
        frame3.setMask(R.drawable.eff7_mask3);
        frame4.setMask(R.drawable.eff7_mask4);
        frame5.setMask(R.drawable.eff7_mask5);

        FrameLayout frameLayout = rootView.findViewById(R.id.root_relative3);

        // On a restored instance this whole block is skipped: no sizes, photos, matrices or touch
        // listener are set up.
        if(savedInstanceState == null)
        {
            screenWidth = getResources().getDisplayMetrics().widthPixels;

            // Makes the root a screen-width square, centred; all frame margins above are fractions
            // of this width.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenWidth);
            lp.gravity= Gravity.CENTER;
            frameLayout.setLayoutParams(lp);

            layoutViews();
        }
        }catch (Exception e){e.printStackTrace();}
        return rootView;
    }

}
