/*
 * Shows five photos, each inside a square masked frame on a square area as wide as the screen, and
 * lets one touch gesture pan and pinch-zoom all five together. setEffectData must be called before
 * the view is created, because onCreateView and setupFrames read the stored photos and frame
 * sizes. setupFrames sizes and places the frames, puts each photo in its ImageView and gives each
 * one a starting 1.2x matrix. The inner touch listener then edits the same five matrices on every
 * event, clamps their scale and translation, and pushes them back to the views.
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

public class FrameEffectFragment extends Fragment {
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    /**
     * Each matrix belongs to the ImageView with the same number. setupFrames and the touch
     * listener both write to these, so a gesture starts from whatever the last event left.
     */
    private final Matrix matrix1 = new Matrix();
    private final Matrix matrix2 = new Matrix();
    private final Matrix matrix3 = new Matrix();
    private final Matrix matrix4 = new Matrix();
    private final Matrix matrix5 = new Matrix();
    private MaskableFrameLayout maskFrame1;
    private MaskableFrameLayout maskFrame2;
    private MaskableFrameLayout maskFrame3;
    private MaskableFrameLayout maskFrame4;
    private MaskableFrameLayout maskFrame5;
    /**
     * Set in onCreateView, then read by setupFrames to place frames 4 and 5. It stays 0 if the
     * view is recreated from a saved state.
     */
    private int screenWidth;
    /**
     * Side lengths in pixels of the square masked frames. They stay 0 until setEffectData runs.
     */
    private int frameSize1;
    private int frameSize2;
    private int frameSize3;
    private int frameSize4;
    private int frameSize5;
    private ImageView touchOverlay;

    public static FrameEffectFragment newInstance() {
        return new FrameEffectFragment();
    }

    // Only the second five bitmaps are kept; the first five are ignored.
    public void setEffectData(Bitmap mask1,Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5,Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5,  int size1,int size2, int size3, int size4, int size5) {
        this.bitmap1 = photo1;
        this.bitmap2 = photo2;
        this.bitmap3 = photo3;
        this.bitmap4 = photo4;
        this.bitmap5 = photo5;
        // setupFrames turns these sizes into square frames, so calling this after the view exists
        // has no visible effect until setupFrames runs again.
        frameSize1 = size1;
        frameSize2 = size2;
        frameSize3 = size3;
        frameSize4 = size4;
        frameSize5 = size5;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so the root's own layout params come only from the code below.
        View rootView = layoutInflater.inflate(R.layout.effect_1, null);
        try {

            this.imageView1 = rootView.findViewById(R.id.image_1);
            this.maskFrame1 = rootView.findViewById(R.id.frame_1);
            this.maskFrame2 = rootView.findViewById(R.id.frame_2);
            this.maskFrame3 = rootView.findViewById(R.id.frame_3);
            this.maskFrame4 = rootView.findViewById(R.id.frame_4);
            this.maskFrame5 = rootView.findViewById(R.id.frame_5);


            this.imageView2 = rootView.findViewById(R.id.image_2);
            this.imageView3 = rootView.findViewById(R.id.image_3);
            this.imageView4 = rootView.findViewById(R.id.image_4);
            this.imageView5 = rootView.findViewById(R.id.image_5);


            // The only view with a touch listener. Its gestures move all five images together.
            this.touchOverlay = rootView.findViewById(R.id.for_touch_3);


            FrameLayout frameLayout = rootView.findViewById(R.id.root_relative);



            // Sizing and setup run only on a fresh creation. When a saved state is restored, the
            // frames keep their layout defaults and no touch listener is attached.
            if (bundle == null) {
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Makes a centered square as wide as the screen, for example 1080×1080 on a
                // 1080-pixel-wide display.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                params.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(params);
                setupFrames();
            }


        } catch (Exception e) {
            // Any failure, such as a missing view id, is only logged, and the partly set up view
            // is still returned.
            e.printStackTrace();
        }
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupFrames() {
        try {


            // Frames 1 to 3 get no margins, so they sit at the top-left of the square.
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(frameSize1, frameSize1);
            maskFrame1.setLayoutParams(layoutParams1);

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(frameSize2, frameSize2);
            maskFrame2.setLayoutParams(layoutParams2);


            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(frameSize3, frameSize3);
            maskFrame3.setLayoutParams(layoutParams3);

            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(frameSize4, frameSize4);
            // The margins put the frame's bottom-right corner on the square's bottom-right corner.
            // With screenWidth 1080 and frameSize4 400, both margins are 680, so the frame covers
            // 680 to 1080.
            layoutParams4.setMargins(screenWidth - frameSize4, screenWidth - frameSize4, 0, 0);
            maskFrame4.setLayoutParams(layoutParams4);


            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(frameSize5, frameSize5);
            layoutParams5.setMargins(screenWidth - frameSize5, screenWidth - frameSize5, 0, 0);
            maskFrame5.setLayoutParams(layoutParams5);

            // The photos were stored by setEffectData. If that was never called, these are null
            // and the views stay empty.
            imageView1.setImageBitmap(bitmap1);
            imageView2.setImageBitmap(bitmap2);
            imageView3.setImageBitmap(bitmap3);
            imageView4.setImageBitmap(bitmap4);
            imageView5.setImageBitmap(bitmap5);

            touchOverlay.setOnTouchListener(new FrameTouchListener());


            // Starting at 1.2x leaves room to pan. For a 1000-pixel-wide drawable,
            // limitTranslation allows an x translation between -200 and 0.
            matrix1.setScale(1.2f, 1.2f);
            matrix2.setScale(1.2f, 1.2f);
            matrix3.setScale(1.2f, 1.2f);
            matrix4.setScale(1.2f, 1.2f);
            matrix5.setScale(1.2f, 1.2f);


            imageView1.setImageMatrix(matrix1);
            imageView2.setImageMatrix(matrix2);
            imageView3.setImageMatrix(matrix3);
            imageView4.setImageMatrix(matrix4);
            imageView5.setImageMatrix(matrix5);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Drags and pinch-zooms all five images together.
    private class FrameTouchListener implements View.OnTouchListener {

    /**
     * Snapshots of the five matrices, taken at ACTION_DOWN or at a valid POINTER_DOWN. Each MOVE
     * rebuilds the live matrix from its snapshot, so the offsets and scales never build up from
     * one event to the next.
     */
    final Matrix savedMatrix1 = new Matrix();
    final Matrix savedMatrix2 = new Matrix();
    final Matrix savedMatrix3 = new Matrix();
    final Matrix savedMatrix4 = new Matrix();
    final Matrix savedMatrix5 = new Matrix();

    /**
     * NONE ignores moves, DRAG translates and ZOOM scales around midPoint.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int touchMode = NONE;
    /**
     * Where the first finger touched down. Drag offsets are measured from here to the current
     * position, not from the previous event.
     */
    private final PointF lastPoint = new PointF();
    private final PointF midPoint = new PointF();
    private float oldDistance = 1f;
    /**
     * Input for limitTranslation. onTouch overwrites these before each matrix is clamped, so the
     * order of those assignments decides which image's size each matrix is checked against.
     */
    private int imageWidth;
    private int imageHeight;

    boolean touched;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {

        try {
            // Each image's own drawable size sets the pan limits of its matrix. If any view has
            // no drawable, an exception is thrown and caught, and the event changes nothing.
            Rect bounds1 = imageView1.getDrawable().getBounds();
            Rect bounds2 = imageView2.getDrawable().getBounds();
            Rect bounds3 = imageView3.getDrawable().getBounds();
            Rect bounds4 = imageView4.getDrawable().getBounds();
            Rect bounds5 = imageView5.getDrawable().getBounds();

            // Image 1 uses right minus left as its width. Images 2 to 5 below use bounds.right
            // alone.
            int width1 = bounds1.right - bounds1.left;
            int height1 = bounds1.bottom - bounds1.top;

            imageWidth = width1;
            imageHeight = height1;
            int width2 = bounds2.right;
            int width3 = bounds3.right;
            int width4 = bounds4.right;
            int width5 = bounds5.right;

            // Its results are discarded, so it has no effect on the gesture.
            logEvent(motionEvent);



            // Masking removes the pointer index bits, so a POINTER_DOWN or POINTER_UP for any
            // finger falls into the same branch.
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action != MotionEvent.ACTION_MOVE) {
                        if (action != MotionEvent.ACTION_POINTER_DOWN) {
                            if (action == MotionEvent.ACTION_POINTER_UP) {
                                // Lifting any one finger ends the gesture. The remaining finger
                                // does not resume dragging until a new ACTION_DOWN.
                                touchMode = NONE;
                            }
                        } else {
                            // If the two fingers are within 10 pixels, the mode stays DRAG and no
                            // zoom snapshot is taken. This keeps a tiny divisor out of the scale
                            // ratio.
                            oldDistance = calculateSpacing(motionEvent);
                            if (oldDistance > 10f) {
                                savedMatrix1.set(matrix1);
                                savedMatrix2.set(matrix2);
                                savedMatrix3.set(matrix3);
                                savedMatrix4.set(matrix4);

                                savedMatrix5.set(matrix5);

                                calculateMidPoint(midPoint, motionEvent);
                                touchMode = ZOOM;
                            }
                        }
                    } else {
                        // The live matrix is rebuilt as snapshot plus total offset. A finger that
                        // has moved 30 pixels right of lastPoint shifts every image by exactly 30,
                        // however many MOVE events came before.
                        if (touchMode == DRAG) {
                            matrix1.set(savedMatrix1);
                            matrix2.set(savedMatrix2);
                            matrix3.set(savedMatrix3);
                            matrix4.set(savedMatrix4);

                            matrix5.set(savedMatrix5);


                            matrix1.postTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
                            matrix2.postTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
                            matrix3.postTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
                            matrix4.postTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
                            matrix5.postTranslate(motionEvent.getX() - lastPoint.x, motionEvent.getY() - lastPoint.y);
                        } else if (touchMode == ZOOM) {
                            float newDistance = calculateSpacing(motionEvent);
                            // Distances of 10 pixels or less are skipped, and the matrices keep
                            // their previous state.
                            if (newDistance > 10f) {
                                matrix1.set(savedMatrix1);
                                matrix2.set(savedMatrix2);
                                matrix3.set(savedMatrix3);
                                matrix4.set(savedMatrix4);
                                matrix5.set(savedMatrix5);

                                // The scale is relative to the spacing at POINTER_DOWN. If
                                // oldDistance is 100 and newDistance is 150, then 1.5 is applied
                                // to the snapshot, so a saved scale of 1.2 becomes 1.8 before
                                // clamping.
                                float scale = newDistance / oldDistance;
                                matrix1.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix2.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix3.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix4.postScale(scale, scale, midPoint.x, midPoint.y);
                                matrix5.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                    }
                } else {
                    // Ends the gesture. The matrices keep their current values for the next one.
                    touchMode = NONE;
                }
            } else {
                if (!this.touched) {
                    this.touched = true;
                }
                // Snapshots are taken on each new DOWN, so a new drag continues from where the
                // last gesture left the images.
                savedMatrix1.set(matrix1);
                savedMatrix2.set(matrix2);
                savedMatrix3.set(matrix3);
                savedMatrix4.set(matrix4);

                savedMatrix5.set(matrix5);

                lastPoint.set(motionEvent.getX(), motionEvent.getY());
                touchMode = DRAG;
            }
            // Scale is clamped before translation because the allowed pan range depends on the
            // clamped scale.
            limitScale(matrix1);
            limitTranslation(matrix1);
            limitScale(matrix2);
            // Switches the size used by limitTranslation to image 2's drawable before clamping
            // matrix2. The same pattern repeats for images 3 to 5.
            imageWidth = width2;
            imageHeight = bounds2.bottom - bounds2.top;
            limitTranslation(matrix2);
            limitScale(matrix3);
            imageWidth = width3;
            imageHeight = bounds3.bottom - bounds3.top;
            limitTranslation(matrix3);
            limitScale(matrix4);
            imageWidth = width4;
            imageHeight = bounds4.bottom - bounds4.top;
            limitTranslation(matrix4);
            limitScale(matrix5);
            imageWidth = width5;
            imageHeight = bounds5.bottom - bounds5.top;
            limitTranslation(matrix5);

            // The clamped matrices are applied after every event, including DOWN and UP, so the
            // views always show the clamped state.
            imageView1.setImageMatrix(matrix1);
            imageView2.setImageMatrix(matrix2);
            imageView3.setImageMatrix(matrix3);
            imageView4.setImageMatrix(matrix4);
            imageView5.setImageMatrix(matrix5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true even after a caught exception keeps the overlay receiving the rest of the
        // gesture's events.
        return true;
    }

    private void logEvent(MotionEvent event) {
        try {
            String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            // The masked action picks an entry from the ten-element array. An action code of 10 or
            // more throws here, is caught, and does not affect onTouch.
            String name = names[event.getAction() & MotionEvent.ACTION_MASK];
            for (int i = 0; i < event.getPointerCount(); i++) {
                event.getPointerId(i);
                event.getX(i);
                event.getY(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void calculateMidPoint(PointF point, MotionEvent event) {
        // Uses pointer indices 0 and 1, so it needs at least two pointers. It is called only from
        // the POINTER_DOWN branch, where a second finger is present.
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    private float calculateSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // This is the straight-line distance between the first two pointers. For fingers at (0,0)
        // and (30,40), it returns 50.
        return (float) Math.sqrt(x * x + y * y);
    }

    // Keeps the translation between -size * (scale - 1) and 0.
    private void limitTranslation(Matrix matrix) {
        try {
            float width = imageWidth;
            float height = imageHeight;
            float[] values = new float[9];
            matrix.getValues(values);
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            // Uses the current scale, which limitScale has already clamped. For a width of 1000
            // and a scale of 1.5, this gives -500, and a transX of 40 is pulled back to 0.
            float minTransX = -width * (scaleX - 1.0f);
            float minTransY = -height * (scaleY - 1.0f);
            float maxTransX = minTransX + (width * (scaleX - 1.0f));
            float maxTransY = minTransY + (height * (scaleY - 1.0f));
            // At scale 1 both bounds are 0, so the image is pinned with no panning.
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

    /**
     * Clamps each axis scale to the range 1 to 3, for example 3.6 to 3 and 0.8 to 1. Only the
     * scale entries are rewritten, so the translation is left as is and limitTranslation clamps it
     * afterward.
     */
    private void limitScale(Matrix matrix) {
        try {
            float[] values = new float[9];
            matrix.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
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
            values[Matrix.MSCALE_X] = scaleX;
            values[Matrix.MSCALE_Y] = scaleY;
            matrix.setValues(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    }
}
