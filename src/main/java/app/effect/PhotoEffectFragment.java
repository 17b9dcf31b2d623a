/*
 * Builds a square collage: six square frames are placed at the corners and centre of a screen-wide
 * square, each showing one photo, and a single touch surface moves all six photos at once.
 * setBitmaps supplies the photos and frame sizes and must run before onCreateView, whose
 * setupLayout reads them. The touch listener turns one-finger drags into translations and
 * two-finger pinches into scaling around the fingers' midpoint, applied alike to six shared
 * matrices. After every event each matrix is clamped to a scale of 1 to 3 and a bounded pan, then
 * pushed back into its image view.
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

public class PhotoEffectFragment extends Fragment {

    /**
     * Display width in pixels, read only on a fresh creation; it is both the side of the square
     * root layout and the reference for every frame's margins.
     */
    private int screenWidth;
    private MaskableFrameLayout frameLayout1, frameLayout2, frameLayout3, frameLayout4, frameLayout5, frameLayout6;
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6;
    /**
     * Side lengths in pixels of the six square frames, as passed to setBitmaps; setupLayout uses
     * each for both width and height.
     */
    private int frameSize1, frameSize2, frameSize3, frameSize4, frameSize5, frameSize6;
    /**
     * Live transforms, one per photo, shared between setupLayout, which seeds them, and the touch
     * listener, which rewrites them on every event.
     */
    private Matrix matrix1 = new Matrix();
    private Matrix matrix2 = new Matrix();
    private Matrix matrix3 = new Matrix();
    private Matrix matrix4 = new Matrix();
    private Matrix matrix5 = new Matrix();
    private Matrix matrix6 = new Matrix();
    /**
     * The first six views show the photos; imageView7 only receives touches and drives all six
     * matrices together.
     */
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7;

    public static PhotoEffectFragment newInstance() {
        return new PhotoEffectFragment();
    }

    /**
     * Sizes and positions the frames, starts each photo zoomed, shows the bitmaps and attaches the
     * touch listener. Any exception, such as a view missing from the layout, is printed and stops
     * the remaining steps.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupLayout() {

        try {

            FrameLayout.LayoutParams standardLayout1 = new FrameLayout.LayoutParams(frameSize1, frameSize1);
            frameLayout1.setLayoutParams(standardLayout1);

            FrameLayout.LayoutParams standardLayout2 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            frameLayout2.setLayoutParams(standardLayout2);

            FrameLayout.LayoutParams standardLayout3 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            // Frames 1 and 2 keep no margins and sit top-left; frame 3 is pushed right by the free
            // width so it touches the right edge.
            standardLayout3.setMargins(screenWidth - frameSize3, 0, 0, 0);
            frameLayout3.setLayoutParams(standardLayout3);

            FrameLayout.LayoutParams standardLayout4 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            // The same offset on both axes puts frame 4 in the bottom-right corner; frame 5 below
            // uses it only vertically for the bottom-left corner.
            standardLayout4.setMargins((screenWidth - frameSize4), screenWidth - frameSize4, 0, 0);
            frameLayout4.setLayoutParams(standardLayout4);

            FrameLayout.LayoutParams standardLayout5 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            standardLayout5.setMargins(0, screenWidth - frameSize5, 0, 0);
            frameLayout5.setLayoutParams(standardLayout5);

            FrameLayout.LayoutParams standardLayout6 = new FrameLayout.LayoutParams(frameSize6, frameSize6);
            // Half the free space on each axis centres frame 6; with screenWidth 1080 and
            // frameSize6 600 both margins are 240.
            standardLayout6.setMargins((screenWidth - frameSize6) / 2, (screenWidth - frameSize6) / 2, 0, 0);
            frameLayout6.setLayoutParams(standardLayout6);

            // Starting at 1.2 rather than 1 leaves room to pan at once, since clampTranslation
            // allows no movement at scale 1.
            matrix1.setScale(1.2f, 1.2f);
            matrix2.setScale(1.2f, 1.2f);
            matrix3.setScale(1.2f, 1.2f);
            matrix4.setScale(1.2f, 1.2f);
            matrix5.setScale(1.2f, 1.2f);
            matrix6.setScale(1.2f, 1.2f);

            imageView1.setImageBitmap(bitmap1);
            imageView2.setImageBitmap(bitmap2);
            imageView3.setImageBitmap(bitmap3);
            imageView4.setImageBitmap(bitmap4);
            imageView5.setImageBitmap(bitmap5);
            imageView6.setImageBitmap(bitmap6);

            imageView1.setImageMatrix(matrix1);

            imageView2.setImageMatrix(matrix2);

            imageView3.setImageMatrix(matrix3);

            imageView4.setImageMatrix(matrix4);

            imageView5.setImageMatrix(matrix5);

            imageView6.setImageMatrix(matrix6);

            // Only this one view listens, so one gesture moves every photo by the same amount.
            imageView7.setOnTouchListener(new ImageTouchListener());//for_touch_4
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the photo references and frame sizes for setupLayout. It has to be called before the
     * view is created, because onCreateView lays out immediately and never re-reads these fields.
     */
    public void setBitmaps(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6,
                           Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, Bitmap photo6, int size1,
                           int size2, int size3, int size4, int size5, int size6) {
        bitmap1 = photo1;
        bitmap2 = photo2;
        bitmap3 = photo3;
        bitmap4 = photo4;
        bitmap5 = photo5;
        bitmap6 = photo6;
        frameSize1 = size1;
        frameSize2 = size2;
        frameSize3 = size3;
        frameSize4 = size4;
        frameSize5 = size5;
        frameSize6 = size6;
    }

    /**
     * Gesture state machine over the shared matrices, applying each gesture as a fresh transform
     * of a snapshot taken when the gesture began.
     */
    private class ImageTouchListener implements View.OnTouchListener {

        /**
         * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
         */
        private int mode = 0;
        /**
         * Snapshots of the six matrices at gesture start; each move restores from them, so offsets
         * and scale factors are measured from the start instead of piling up per event.
         */
        private Matrix savedMatrix1 = new Matrix();
        private Matrix savedMatrix2 = new Matrix();
        private Matrix savedMatrix3 = new Matrix();
        private Matrix savedMatrix4 = new Matrix();
        private Matrix savedMatrix5 = new Matrix();
        private Matrix savedMatrix6 = new Matrix();
        private PointF start = new PointF();
        private PointF mid = new PointF();
        /**
         * Finger spacing when the pinch began, the denominator of the scale factor.
         */
        private float oldDist = 1f;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {

            try {

                logEvent(event);

                // Called on every event, so image 3 is raised above its siblings in its parent
                // again each time.
                imageView3.bringToFront();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    // Records the snapshot and the finger position that later drag offsets are
                    // measured from.
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix1.set(matrix1);
                        savedMatrix2.set(matrix2);
                        savedMatrix3.set(matrix3);
                        savedMatrix4.set(matrix4);
                        savedMatrix5.set(matrix5);
                        savedMatrix6.set(matrix6);
                        start.set(event.getX(), event.getY());
                        mode = 1;
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = 0;
                        break;

                    // Lifting any one finger ends the gesture entirely; movement resumes only
                    // after a new first-finger DOWN takes fresh snapshots.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = 0;
                        break;

                    // Fingers 10 pixels apart or closer are ignored as a pinch; the mode then
                    // stays as it was, so an ongoing drag continues.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = computeSpacing(event);
                        if (oldDist > 10f) {
                            savedMatrix1.set(matrix1);
                            savedMatrix2.set(matrix2);
                            savedMatrix3.set(matrix3);
                            savedMatrix4.set(matrix4);
                            savedMatrix5.set(matrix5);
                            savedMatrix6.set(matrix6);
                            computeMidpoint(mid, event);
                            mode = 2;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Drag: each move sets every matrix to its snapshot plus the total finger
                        // displacement since DOWN.
                        if (mode == 1) {
                            matrix1.set(savedMatrix1);
                            matrix2.set(savedMatrix2);
                            matrix3.set(savedMatrix3);
                            matrix4.set(savedMatrix4);
                            matrix5.set(savedMatrix5);
                            matrix6.set(savedMatrix6);
                            matrix1.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            matrix2.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            matrix3.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            matrix4.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            matrix5.postTranslate(event.getX() - start.x, event.getY() - start.y);
                            matrix6.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        } else if (mode == 2) {
                            float newDist = computeSpacing(event);
                            if (newDist > 10f) {
                                matrix1.set(savedMatrix1);
                                matrix2.set(savedMatrix2);
                                matrix3.set(savedMatrix3);
                                matrix4.set(savedMatrix4);
                                matrix5.set(savedMatrix5);
                                matrix6.set(savedMatrix6);
                                // Ratio of current to initial spacing; with oldDist 100 and
                                // newDist 150 a snapshot scale of 1.2 becomes 1.8, while newDist
                                // 400 gives 4.8, which clampScale then cuts to 3.
                                float scale = (newDist / oldDist);
                                matrix1.postScale(scale, scale, mid.x, mid.y);
                                matrix2.postScale(scale, scale, mid.x, mid.y);
                                matrix3.postScale(scale, scale, mid.x, mid.y);
                                matrix4.postScale(scale, scale, mid.x, mid.y);
                                matrix5.postScale(scale, scale, mid.x, mid.y);
                                matrix6.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                }

                // Scale is clamped before translation because the pan limits are computed from the
                // scale; with scale at least 1 the lower limit never exceeds the upper one.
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

                clampScale(matrix6);
                clampTranslation(matrix6, imageView6);

                imageView1.setImageMatrix(matrix1);
                imageView2.setImageMatrix(matrix2);
                imageView3.setImageMatrix(matrix3);
                imageView4.setImageMatrix(matrix4);
                imageView5.setImageMatrix(matrix5);
                imageView6.setImageMatrix(matrix6);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Consuming every event, including the first DOWN, keeps the rest of the gesture
            // coming to this listener.
            return true;
        }

        // Reads the action name and pointer data; the results are not used.
        private void logEvent(MotionEvent event) {
            try {
                String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
                int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
                // An action code of 10 or more falls outside the table and throws; the catch below
                // absorbs it.
                String actionName = names[actionCode];
                for (int n = 0; n < event.getPointerCount(); n++) {
                    event.getPointerId(n);
                    event.getX(n);
                    event.getY(n);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the image's translation between minus the drawable's overhang and zero on each
         * axis, so the scaled image cannot be dragged to leave a gap at the top or left.
         */
        private void clampTranslation(Matrix matrix, ImageView imageView) {
            try {
                // Every matrix is clamped against its own image's drawable size, measured again
                // on each event. If it has no drawable, the exception is caught and this matrix
                // is left unclamped.
                Rect dr = imageView.getDrawable().getBounds();

                int viewWidth = dr.right - dr.left;
                int viewHeight = dr.bottom - dr.top;

                float[] values = new float[9];
                matrix.getValues(values);

                float translateX = values[Matrix.MTRANS_X];
                float translateY = values[Matrix.MTRANS_Y];
                float scaleX = values[Matrix.MSCALE_X];
                float scaleY = values[Matrix.MSCALE_Y];

                // With a drawable 500 wide and scale 1.2, min is -100 and max works out to 0, so a
                // translation of 30 becomes 0 and one of -150 becomes -100.
                float minTranslateX = -viewWidth * (scaleX - 1);
                float minTranslateY = -viewHeight * (scaleY - 1);
                float maxTranslateX = minTranslateX + viewWidth * (scaleX - 1);
                float maxTranslateY = minTranslateY + viewHeight * (scaleY - 1);

                if (translateX > maxTranslateX) translateX = maxTranslateX;
                if (translateX < minTranslateX) translateX = minTranslateX;

                if (translateY > maxTranslateY) translateY = maxTranslateY;
                if (translateY < minTranslateY) translateY = minTranslateY;

                values[Matrix.MTRANS_X] = translateX;
                values[Matrix.MTRANS_Y] = translateY;

                matrix.setValues(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Limits each axis scale to the range 1 to 3 by rewriting only the scale entries; the
         * translation set by postScale around the midpoint is left for clampTranslation.
         */
        private void clampScale(Matrix matrix) {
            try {
                float[] values = new float[9];
                matrix.getValues(values);
                float scaleX = values[Matrix.MSCALE_X];
                float scaleY = values[Matrix.MSCALE_Y];

                // For example a pinched scale of 0.8 is raised to 1 and 3.4 is lowered to 3;
                // values already in range pass through unchanged.
                if (scaleX > 3.0f) scaleX = 3.0f;
                else if (scaleX < 1.0f) scaleX = 1;

                if (scaleY > 3.0f) scaleY = 3.0f;
                else if (scaleY < 1.0f) scaleY = 1.0f;

                values[Matrix.MSCALE_X] = scaleX;
                values[Matrix.MSCALE_Y] = scaleY;
                matrix.setValues(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Averages the first two pointers; only called from POINTER_DOWN, when at least two
         * fingers are down.
         */
        private void computeMidpoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Euclidean distance between the first two pointers, used both to start a pinch and to
         * size it on each move.
         */
        private float computeSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root is sized by hand below when the fragment is freshly
        // created.
        View view = inflater.inflate(R.layout.effect_4, null);
        try {

            imageView1 = view.findViewById(R.id.image4_1);
            frameLayout1 = view.findViewById(R.id.frame_1);
            frameLayout2 = view.findViewById(R.id.frame_2);
            frameLayout3 = view.findViewById(R.id.frame_3);
            frameLayout4 = view.findViewById(R.id.frame_4);
            frameLayout5 = view.findViewById(R.id.frame_5);
            frameLayout6 = view.findViewById(R.id.frame_6);
            imageView2 = view.findViewById(R.id.image4_2);
            imageView3 = view.findViewById(R.id.image4_3);
            imageView4 = view.findViewById(R.id.image4_4);
            imageView5 = view.findViewById(R.id.image4_5);
            imageView6 = view.findViewById(R.id.image4_6);
            imageView7 = view.findViewById(R.id.for_touch_4);

            FrameLayout relativeLayout = view.findViewById(R.id.root_relative4);

            // On re-creation from saved state this block is skipped, so screenWidth, frame layout,
            // images and the touch listener are not set up again.
            if (savedInstanceState == null) {

                screenWidth = getResources().getDisplayMetrics().widthPixels;

                // The root is made a centred square as wide as the screen, matching the margins
                // setupLayout computes from screenWidth.
                FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                rlp.gravity = Gravity.CENTER;
                relativeLayout.setLayoutParams(rlp);

                setupLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
