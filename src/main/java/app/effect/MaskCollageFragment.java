/*
 * Shows five photos, each inside its own masked frame, arranged over a square area as wide as the
 * screen, and lets one touch overlay pan and pinch-zoom all five at once. A caller gets an
 * instance from newInstance, passes photos and frame sizes to setImages, and then onCreateView
 * inflates the layout, applies the masks, sizes the square and calls layoutViews. layoutViews
 * places the frames, starts every photo at 1.2x and attaches the touch listener. The five matrix
 * fields are shared: the fragment creates them and the listener rewrites, clamps and reapplies
 * them on every touch event.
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

public class MaskCollageFragment extends Fragment {
	private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
	private MaskableFrameLayout frame1, frame2, frame3, frame4, frame5;
	private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
	/**
	 * Side length in pixels of the square frame for the matching photo; layoutViews uses it for
	 * both width and height.
	 */
	private int mask1Size;
	private int mask2Size;
	private int mask3Size;
	private int mask4Size;
	private int mask5Size;
	/**
	 * Read from display metrics only when there is no saved state, so it stays 0 on recreation,
	 * where layoutViews is not called.
	 */
	private int screenWidth;

	/**
	 * Current image matrices of the five photos; the touch listener mutates these objects in
	 * place, so each ImageView must be handed the same matrix again after every change.
	 */
	private Matrix matrix1 = new Matrix(),
	matrix2 = new Matrix(),
	matrix3 = new Matrix(),
	matrix4 = new Matrix(),
	matrix5 = new Matrix();

	private ImageView touchOverlay;

	public static MaskCollageFragment newInstance() {
		return new MaskCollageFragment();
	}

	/**
	 * Must be called before onCreateView. Only the photos and the mask sizes are stored.
	 */
	public void setImages(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5,
	Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5,
	int mask1Size, int mask2Size, int mask3Size, int mask4Size, int mask5Size) {
		this.bitmap1 = photo1;
		this.bitmap2 = photo2;
		this.bitmap3 = photo3;
		this.bitmap4 = photo4;
		this.bitmap5 = photo5;
		this.mask1Size = mask1Size;
		this.mask2Size = mask2Size;
		this.mask3Size = mask3Size;
		this.mask4Size = mask4Size;
		this.mask5Size = mask5Size;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.effect_3, null);
		try {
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
			touchOverlay = rootView.findViewById(R.id.for_touch_3);
			frame1.setMask(R.drawable.eff8_mask1);
			frame2.setMask(R.drawable.eff8_mask2);
			frame3.setMask(R.drawable.eff8_mask3);
			frame4.setMask(R.drawable.eff8_mask4);
			frame5.setMask(R.drawable.eff8_mask5);
			FrameLayout relativeLayout = rootView.findViewById(R.id.root_relative3);
			// Sizing and layoutViews run only on a fresh creation; after recreation from saved
			// state the frames keep their XML layout and no photos or touch listener are set.
			if (savedInstanceState == null) {
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(screenWidth, screenWidth);
				lp1.gravity = Gravity.CENTER;
				relativeLayout.setLayoutParams(lp1);
				layoutViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void layoutViews() {
		try {
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(mask1Size, mask1Size);
			// A left margin of screenWidth minus the frame size puts frame 1 flush with the right
			// edge of the square; frame 2 has no margins and sits at top left.
			lp1.setMargins(screenWidth - mask1Size, 0, 0, 0);
			frame1.setLayoutParams(lp1);
			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(mask2Size, mask2Size);
			frame2.setLayoutParams(lp2);
			FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(mask3Size, mask3Size);
			// Pushes frame 3 down past the bottom of the square; e.g. screenWidth 1080 and
			// mask3Size 600 give a top margin of 480 + 144 = 624 and a bottom margin of -216.
			lp3.setMargins(0, screenWidth - mask3Size + (int) (screenWidth * 0.134), 0, (int) -(screenWidth * 0.2f));
			frame3.setLayoutParams(lp3);

			FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(mask4Size, mask4Size);
			// Same pattern with 15%: for 1080 and 600 the top margin is 480 + 162 = 642 and the
			// bottom margin -162; frame 5 below uses identical offsets.
			lp4.setMargins(0, screenWidth - mask4Size + (int) (screenWidth * 0.15f), 0, (int) -(screenWidth * 0.15f));
			frame4.setLayoutParams(lp4);

			FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(mask5Size, mask5Size);
			lp5.setMargins(0, screenWidth - mask5Size + (int) (screenWidth * 0.15f), 0, (int) -(screenWidth * 0.15f));
			frame5.setLayoutParams(lp5);


			// Starting at 1.2x leaves a 20% margin that clampTranslation lets the user pan within;
			// the scale is drawn only once the scale type becomes MATRIX on the first touch.
			matrix1.setScale(1.2f, 1.2f);
			matrix2.setScale(1.2f, 1.2f);
			matrix3.setScale(1.2f, 1.2f);
			matrix4.setScale(1.2f, 1.2f);
			matrix5.setScale(1.2f, 1.2f);


			imageView1.setImageBitmap(bitmap1);
			imageView2.setImageBitmap(bitmap2);
			imageView3.setImageBitmap(bitmap3);
			imageView4.setImageBitmap(bitmap4);
			imageView5.setImageBitmap(bitmap5);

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

	/**
	 * Drags and pinch-zooms all five images together.
	 */
	private class MatrixTouchListener implements View.OnTouchListener {
		/**
		 * Guards the one-time switch to MATRIX scale type so it happens on the first ACTION_DOWN
		 * only.
		 */
		boolean scaleTypeSet;
		
		/**
		 * Snapshots of the five matrices at gesture start; each MOVE rebuilds from them so offsets
		 * and scale factors are measured from the start and never compound.
		 */
		private Matrix
		startMatrix1 = new Matrix(),
		startMatrix2 = new Matrix(),
		startMatrix3 = new Matrix(),
		startMatrix4 = new Matrix(),
		startMatrix5 = new Matrix();

		private static final int NONE = 0, DRAG = 1, ZOOM = 2;
		private int mode = NONE;

		private PointF startPoint = new PointF(), midPoint = new PointF();
		/**
		 * Finger distance when the second pointer went down; the divisor for the zoom factor.
		 */
		private float oldDist = 1f;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				logEvent(event);
				// Keeps photo 3 drawn above its siblings on every event.
				imageView3.bringToFront();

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
						
						startMatrix1.set(matrix1);
						startMatrix2.set(matrix2);
						startMatrix3.set(matrix3);
						startMatrix4.set(matrix4);
						startMatrix5.set(matrix5);
						startPoint.set(event.getX(), event.getY());
						mode = DRAG;
						
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						oldDist = spacing(event);
						// Zoom starts only when the fingers are more than 10 px apart, which keeps
						// the later newDist / oldDist division away from tiny denominators.
						if (oldDist > 10f) {
							startMatrix1.set(matrix1);
							startMatrix2.set(matrix2);
							startMatrix3.set(matrix3);
							startMatrix4.set(matrix4);
							startMatrix5.set(matrix5);
							midPoint(midPoint, event);
							mode = ZOOM;
						}
						
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						
						// Lifting any finger ends the gesture; after a pinch, the remaining finger
						// does not drag until a new ACTION_DOWN.
						mode = NONE;
						break;
					case MotionEvent.ACTION_MOVE:
						if (mode == DRAG) { 
							matrix1.set(startMatrix1);
							matrix2.set(startMatrix2);
							matrix3.set(startMatrix3);
							matrix4.set(startMatrix4);
							matrix5.set(startMatrix5);
							
							matrix1.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); 
							matrix2.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); 
							matrix3.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); 
							matrix4.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); 
							matrix5.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); 
						} else if (mode == ZOOM) { 
							float newDist = spacing(event);
							
							if (newDist > 10f) {
								matrix1.set(startMatrix1);
								matrix2.set(startMatrix2);
								matrix3.set(startMatrix3);
								matrix4.set(startMatrix4);
								matrix5.set(startMatrix5);
								// Ratio of current to starting spread, e.g. 200 px growing to 300
								// px gives 1.5, applied about the starting midpoint.
								float scale = (newDist / oldDist); 
								matrix1.postScale(scale, scale, midPoint.x, midPoint.y);
								matrix2.postScale(scale, scale, midPoint.x, midPoint.y);
								matrix3.postScale(scale, scale, midPoint.x, midPoint.y);
								matrix4.postScale(scale, scale, midPoint.x, midPoint.y);
								matrix5.postScale(scale, scale, midPoint.x, midPoint.y);
							}
						}
						
						
						break;
				}
				
				
				// Clamping runs after every event, not only moves, so any matrix that leaves the
				// allowed range is corrected before it is drawn.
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
				imageView1.setImageMatrix(matrix1);
				imageView2.setImageMatrix(matrix2);
				imageView3.setImageMatrix(matrix3);
				imageView4.setImageMatrix(matrix4);
				imageView5.setImageMatrix(matrix5);
			} catch (Exception e) {e.printStackTrace();}

			// Consuming ACTION_DOWN is what makes the later MOVE and POINTER events reach this
			// listener.
			return true; // indicate event was handled
		}

		/**
		 * Clamps the scale entries to 1.0–3.0 without adjusting translation, e.g. 1.2 pinched by 3
		 * gives 3.6 and is cut to 3.0; this must run before clampTranslation, which reads the
		 * clamped scale.
		 */
		private void clampScale(Matrix matrix) {
			float[] m = new float[9];
			matrix.getValues(m);
			float scaleX = m[Matrix.MSCALE_X];
			float scaleY = m[Matrix.MSCALE_Y];

			float MAX_SCALE = 3.0f;
			float MIN_SCALE = 1.0f;
			if (scaleX > MAX_SCALE)
				scaleX = MAX_SCALE;
			else if (scaleX < MIN_SCALE)
				scaleX = MIN_SCALE;
			if (scaleY > MAX_SCALE)
				scaleY = MAX_SCALE;
			else if (scaleY < MIN_SCALE)
				scaleY = MIN_SCALE;
			m[Matrix.MSCALE_X] = scaleX;
			m[Matrix.MSCALE_Y] = scaleY;
			matrix.setValues(m);
		}

		private void clampTranslation(Matrix matrix, ImageView imageView) {
			// Each matrix is clamped against the bounds of its own image's drawable.
			Rect bounds = imageView.getDrawable().getBounds();
			int imageWidth = bounds.right - bounds.left;
			int imageHeight = bounds.bottom - bounds.top;
			float[] m = new float[9];
			matrix.getValues(m);
			float transX = m[Matrix.MTRANS_X];
			float transY = m[Matrix.MTRANS_Y];
			float scaleX = m[Matrix.MSCALE_X];
			float scaleY = m[Matrix.MSCALE_Y];
			// Allowed offsets run from 0 down to minus the scaled overflow: width 1000 at scale
			// 1.2 allows transX in [-200, 0], and at scale 1.0 the range collapses to 0, so an
			// unzoomed photo cannot move.
			float transMaxX = -imageWidth * (scaleX - 1);
			float transMaxY = -imageHeight * (scaleY - 1);
			float transMinX = 0;
			float transMinY = 0;
			if (transX > transMinX)
				transX = transMinX;
			else if (transX < transMaxX)
				transX = transMaxX;
			if (transY > transMinY)
				transY = transMinY;
			else if (transY < transMaxY)
				transY = transMaxY;
			m[Matrix.MTRANS_X] = transX;
			m[Matrix.MTRANS_Y] = transY;
			matrix.setValues(m);
		}

		/** Reads the action name and pointer data of an event; nothing is shown. */
		private void logEvent(MotionEvent event) {
			String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
			"POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };

			// The masked action code picks the name; codes above 9 fall outside the array.
			String name = names[event.getAction() & MotionEvent.ACTION_MASK];

			for (int i = 0; i < event.getPointerCount(); i++) {
				int id = event.getPointerId(i);
				float x = event.getX(i);
				float y = event.getY(i);

				int numPointers = event.getPointerCount();
			}
		}

		
		/**
		 * Averages the positions of pointer indices 0 and 1, so it needs an event with at least
		 * two pointers.
		 */
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		
		/**
		 * Euclidean distance between pointer indices 0 and 1, e.g. a 30 by 40 px offset gives 50.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

	}

}
