/*
 * Lets the user move an image with one finger and scale and rotate it with two by changing the
 * image matrix, and exports the scaled and rotated result. Each gesture saves the matrix at its
 * start and rebuilds it from that copy on every move, so changes do not add up over events. The
 * first touch takes over the current image matrix as the working one.
 */
package com.velradex.crazy.magic.photo.editor.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyView extends BaseImageView {

	protected Bitmap sourceBitmap;
	private boolean initPending = true;
	private float[] matrixValues;
	/**
	 * 0 for no gesture, 1 for a one-finger drag, 2 for a two-finger scale and rotate.
	 */
	int touchMode = 0;

	/**
	 * In this class only whether it is null is checked, which allows rotation during a two-finger
	 * move.
	 */
	float[] touchCoords = null;
	float startAngle = 0;
	float currentAngle = 0;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float startDistance = 1f;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void setMidpoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	private float getAngle (MotionEvent event) {
		// Angle of the line from the second pointer to the first, in degrees from -180 to 180.
		double angle = Math.atan2(event.getY(0)-event.getY(1), event.getX(0)- event.getX(1));
		return (float)Math.toDegrees(angle);
	}


	private float getDistance (MotionEvent event) {
		float fx = event.getX(0) - event.getX(1);
		float fy = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(fx*fx +fy*fy);
	}

	void initView(){
		setFocusable(true);
		matrixValues=new float[9];
		setEnabled(true);
	}


	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
		super.setImageBitmap(bitmap);
		this.sourceBitmap.getWidth();
		this.sourceBitmap.getHeight();
	}

	// Renders the source bitmap with the current scale/rotation but without translation
	Bitmap getBitmap(){
		Bitmap bitmap1;
		matrix.getValues(matrixValues);
		// The output size is the bounding box of the scaled and rotated source. For example,
		// 400x300 at scale 1.5 gives 600x450.
		Matrix exportMatrix = new Matrix(matrix);
		exportMatrix.postTranslate(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
		RectF bounds = new RectF(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
		exportMatrix.mapRect(bounds);
		// Rotation can push the bounds to negative coordinates, so they are shifted back to start
		// at the origin.
		exportMatrix.postTranslate(-bounds.left, -bounds.top);
		bitmap1 = Bitmap.createBitmap((int)bounds.width(),(int)bounds.height(),Bitmap.Config.ARGB_8888);
		Canvas canvas1=new Canvas(bitmap1);
		canvas1.setMatrix(exportMatrix);
		canvas1.drawBitmap(sourceBitmap,0.0f, 0.0f, null);
		return bitmap1;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (this.initPending) {
			this.initPending = false;
			this.matrix = getImageMatrix();
			setImageMatrix(getImageMatrix());
		}
		invalidate();
		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					startDistance = getDistance(event);
					savedMatrix.set(matrix);
					setMidpoint(midPoint, event);
					touchMode = 2;
					touchCoords = new float[4];
					touchCoords[0] = event.getX(0);
					touchCoords[1] = event.getX(1);
					touchCoords[2] = event.getY(0);
					touchCoords[3] = event.getY(1);
					startAngle = getAngle(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one of two fingers ends the gesture; the remaining finger does not
					// drag until a new ACTION_DOWN.
					touchMode = 0;
					touchCoords = null;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
						dragMatrix.set(matrix);
					} else if (touchMode == 2 && event.getPointerCount() == 2) {
						float dist = getDistance(event);
						matrix.set(savedMatrix);
						if (dist > 10f) {
							// Scale is relative to the start distance and applied about the start
							// midpoint; fingers 100 pixels apart at the start and 150 now give
							// 1.5. At 10 pixels or less no scaling is applied.
							float scale = dist / startDistance;
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
						if (touchCoords != null) {
							currentAngle = getAngle(event);
							float rotate = currentAngle - startAngle;
							// Rotation turns about the view centre, not about the midpoint between
							// the fingers.
							matrix.postRotate(rotate, getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f);
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = 1;
					touchCoords = null;
					break;
			}
			setImageMatrix(matrix);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return touchHandled;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void setPosition(int position) {
	}

	@Override
	public Bitmap getNext() {
		// Returns the bitmap as set, without the matrix applied; getBitmap gives the transformed
		// one.
		return this.sourceBitmap;
	}
}
