/*
 * Displays a bitmap and erases parts of it, either with freehand strokes drawn by a blurred CLEAR
 * paint or, on a tap, by clearing every pixel close in colour to the touched one on a background
 * task. Strokes are kept as path and paint pairs on the undo stack and drawn over the bitmap each
 * frame, while a colour clear replaces the bitmap and stores the old one as a snapshot entry. Undo
 * and redo move entries between the two stacks, swapping the bitmap for snapshot entries.
 * setUndoRedoButtons must be called before the first touch and setLoadingModal before a colour
 * clear, because the touch and task code use them directly.
 */
package com.velradex.crazy.magic.photo.editor.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velradex.crazy.magic.photo.editor.R;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class DrawView extends View {

	/**
	 * Each entry is either a stroke, with the path and paint set and no bitmap, or a bitmap
	 * snapshot, with no path and the bitmap set.
	 */
	private final Stack<Pair<Pair<Path, Paint>, Bitmap>> undoStack = new Stack<>();
	private final Stack<Pair<Pair<Path, Paint>, Bitmap>> redoStack = new Stack<>();
	public int featherRadius = 10;
	/**
	 * Distance from the finger to the erase point: touches are stored minus this offset, and the
	 * red cursor is drawn plus it, back under the finger.
	 */
	private int xOffset = 0;
	private int yOffset = 0;
	private DrawMode mode;
	private Bitmap bitmap;
	private Path currentPath = new Path();
	/**
	 * True until the first touch; while idle the brush marks are drawn at the view centre instead
	 * of at the last touch.
	 */
	private boolean idle = true;
	private float touchX;
	private float touchY;
	private int viewHeight;
	private int viewWidth;
	private ImageView redoButton;
	private ImageView undoButton;
	private Paint circlePaint;
	private boolean zoomActive;
	private Paint eraserPaint;
	private View loadingModal;
	public Paint cursorPaint;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		this.viewWidth = displayMetrics.widthPixels;
		this.viewHeight = displayMetrics.heightPixels - 100;
		this.eraserPaint = new Paint();
		this.eraserPaint.setAlpha(0);
		this.eraserPaint.setColor(0x00000000);
		this.eraserPaint.setStyle(Paint.Style.STROKE);
		this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		this.eraserPaint.setAntiAlias(true);
		this.eraserPaint.setMaskFilter(new BlurMaskFilter(this.featherRadius, BlurMaskFilter.Blur.NORMAL));
		this.circlePaint = new Paint();
		this.circlePaint.setAntiAlias(true);
		this.circlePaint.setColor(getResources().getColor(R.color.white));
		this.circlePaint.setAntiAlias(true);
		this.circlePaint.setStyle(Paint.Style.STROKE);
		this.circlePaint.setStrokeJoin(Paint.Join.MITER);
		this.circlePaint.setStrokeWidth(5f);
		this.cursorPaint = new Paint();
		this.cursorPaint.setColor(getResources().getColor(R.color.red));
	}

	private void resizeBitmap(int width, int height) {
		if ((width > 0 && height > 0) && this.bitmap != null) {
			this.bitmap = BitmapScaler.scale(bitmap, width, height);
			this.bitmap.setHasAlpha(true);
			invalidate();
		}
	}

	private void continuePath(float x, float y) {
		if (this.mode == DrawMode.MANUAL_CLEAR) {
			float dx = Math.abs(x - this.touchX);
			float dy = Math.abs(y - this.touchY);
			// Ignore tiny movements; smooth the stroke with quadratic segments
			if (dx >= 4 || dy >= 4) {
				// The previous point is the control point and the midpoint the end, giving smooth
				// curves; for example a move from (10,10) to (20,10) adds quadTo(10,10,15,10) and
				// stores (20,10). Smaller moves leave the stored point unchanged, so they add up
				// until one axis reaches 4.
				this.currentPath.quadTo(this.touchX, this.touchY, (x + touchX) / 2, (y + touchY) / 2);
				touchX = x;
				touchY = y;
			}
		}
	}

	private void startStroke(float x, float y) {
		this.idle = false;
		touchX = x;
		touchY = y;
		// A new action makes the redo history invalid, so it is dropped.
		this.redoStack.clear();
		this.redoButton.setEnabled(false);
		this.redoButton.setAlpha(0.5f);
		if (this.mode == DrawMode.AUTO_CLEAR) {
			// Coordinates are truncated to pixel indices. The snapshot for undo is pushed in the
			// task's onPreExecute. A touch outside the bitmap has no colour to match.
			if (x >= 0 && y >= 0 && x < this.bitmap.getWidth() && y < this.bitmap.getHeight()) {
				AutoClearTask task = new AutoClearTask(this);
				task.execute((int) x, (int) y);
			}
		} else {
			this.currentPath.moveTo(x, y);
		}
		invalidate();
	}

	private void endStroke() {
		if (this.mode == DrawMode.MANUAL_CLEAR) {
			// Closes the last half segment left by the midpoint smoothing.
			this.currentPath.lineTo(this.touchX, this.touchY);
			// The stroke keeps the paint object in use now; since width and feather changes
			// replace the paint, this stroke keeps its own look.
			undoStack.push(new Pair<>(new Pair<>(currentPath, eraserPaint), null));
			currentPath = new Path();
			this.undoButton.setEnabled(true);
			this.undoButton.setAlpha(1.0f);
		}
	}

	public void redo() {
		if (this.redoStack.size() > 0) {
			Pair<Pair<Path, Paint>, Bitmap> pair = this.redoStack.pop();
			// A snapshot entry is swapped with the current bitmap, so undo can swap back; a stroke
			// entry just moves across.
			if (pair.second != null) {
				this.undoStack.push(new Pair<>(null, bitmap));
				bitmap = pair.second;
			} else this.undoStack.push(pair);
			if (this.redoStack.isEmpty()) {
				redoButton.setEnabled(false);
				redoButton.setAlpha(0.5f);
			}
			this.undoButton.setEnabled(true);
			this.undoButton.setAlpha(1.0f);
			invalidate();
		}
	}

	/**
	 * The strokes are kept as paths and drawn over the bitmap in onDraw, so they are drawn onto a
	 * copy here as well.
	 */
	public Bitmap getCurrentBitmap() {
		if (this.bitmap == null) {
			return null;
		}
		// A mutable copy lets the canvas draw on it while the displayed bitmap stays free of the
		// strokes.
		Bitmap current = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(current);
		for (Pair<Pair<Path, Paint>, Bitmap> entry : this.undoStack) {
			if (entry.first != null) {
				canvas.drawPath(entry.first.first, entry.first.second);
			}
		}
		return current;
	}

	public Object getDrawable() {
		return null;
	}

	public void setUndoRedoButtons(ImageView undoButton, ImageView redoButton) {
		this.undoButton = undoButton;
		this.redoButton = redoButton;
		undoButton.setAlpha(0.5f);
		redoButton.setAlpha(0.5f);
	}

	public void undo() {
		if (this.undoStack.size() > 0) {
			Pair<Pair<Path, Paint>, Bitmap> before = this.undoStack.pop();
			if (before.second != null) {
				this.redoStack.push(new Pair<>(null, bitmap));
				bitmap = before.second;
			} else this.redoStack.push(before);
			if (this.undoStack.isEmpty()) {
				undoButton.setEnabled(false);
				undoButton.setAlpha(0.5f);
			}
			this.redoButton.setEnabled(true);
			this.redoButton.setAlpha(1.0f);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
			for (Pair<Pair<Path, Paint>, Bitmap> entry : this.undoStack) {
				if (entry.first != null) {
					canvas.drawPath(entry.first.first, entry.first.second);
				}
			}
			if (this.mode == DrawMode.MANUAL_CLEAR) {
				// The stroke in progress is drawn too, so erasing shows while the finger moves.
				canvas.drawPath(currentPath, this.eraserPaint);
			}
			if (this.idle) {
				if (!this.zoomActive) {
					// While idle both marks sit around the view centre: the brush outline, with
					// radius half the stroke width, and the red dot shifted by the offsets.
					canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, this.eraserPaint.getStrokeWidth() / 2,
							this.circlePaint);
					canvas.drawCircle((this.viewWidth / 2) + this.xOffset, (this.viewHeight / 2) + this.yOffset, 10.0f,
							this.cursorPaint);
				}
			} else {
				if (!this.zoomActive) {
					// During a touch the outline marks the erase point, and the red dot, shifted
					// back by the offsets, sits under the finger.
					canvas.drawCircle(this.touchX, this.touchY, this.eraserPaint.getStrokeWidth() / 2, this.circlePaint);
					canvas.drawCircle(
							this.touchX + this.xOffset,
							this.touchY + this.yOffset,
							10.0f, cursorPaint);
				}
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no bitmap or in zoom mode the view does not consume touches, leaving them to the
		// default handling.
		if (this.bitmap == null || this.mode == DrawMode.ZOOM) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(event.getX() - xOffset, event.getY() - yOffset);
				return true;
			case MotionEvent.ACTION_MOVE:
				continuePath(event.getX() - xOffset, event.getY() - yOffset);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				endStroke();
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	public void setAction(DrawMode mode) {
		this.mode = mode;
		// zoomActive only hides the brush marks; touches are turned away by the mode check in
		// onTouchEvent.
		this.zoomActive = mode == DrawMode.ZOOM;
		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Before layout the width and height are 0, so the bitmap is kept at its own size.
		resizeBitmap(getWidth(), getHeight());
	}

	public void setFeatherProgress(int featherRadius) {
		this.featherRadius = featherRadius;
		// A copy is changed rather than the current paint, because strokes already on the undo
		// stack hold that paint and must keep their blur.
		this.eraserPaint = new Paint(this.eraserPaint);
		this.eraserPaint.setMaskFilter((new BlurMaskFilter(this.featherRadius, BlurMaskFilter.Blur.NORMAL)));
		invalidate();
	}

	public void setLoadingModal(View view) {
		this.loadingModal = view;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.eraserPaint = new Paint(this.eraserPaint);
		this.eraserPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setXOffset(int offset) {
		this.xOffset = offset;
	}

	public void setYOffset(int offset) {
		this.yOffset = offset;
	}

	public enum DrawMode {
		AUTO_CLEAR,
		MANUAL_CLEAR,
		ZOOM
	}

	// Makes every pixel whose ARGB channels are all within 20 of the touched pixel transparent
	private static class AutoClearTask extends AsyncTask<Integer, Void, Bitmap> {

		private WeakReference<DrawView> viewRef;

		AutoClearTask(DrawView view) {
			this.viewRef = new WeakReference<>(view);
		}

		@Override
		protected Bitmap doInBackground(Integer... points) {
			Bitmap srcBitmap = viewRef.get().bitmap;
			// startStroke passes only points inside the bitmap, as getPixel needs.
			int color = srcBitmap.getPixel(points[0], points[1]);
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			int[] pixels = new int[width * height];
			srcBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			int alpha = Color.alpha(color);
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int pixel = pixels[(i * width) + j];
					int pixelAlpha = Color.alpha(pixel);
					int pixelRed = Color.red(pixel);
					int pixelGreen = Color.green(pixel);
					int pixelBlue = Color.blue(pixel);
					// Every channel must differ by less than 20 from the touched colour; a touched
					// red of 100 matches 81 through 119. Matching pixels become 0, fully
					// transparent.
					if (((float) alpha) - 20.0f < ((float) pixelAlpha) && ((float) pixelAlpha) < ((float) alpha) +
							20.0f && ((float) red) - 20.0f < ((float) pixelRed) && ((float) pixelRed) < ((float) red) +
							20.0f && ((float) green) - 20.0f < ((float) pixelGreen) && ((float) pixelGreen) < ((float) green) +
							20.0f && ((float) blue) - 20.0f < ((float) pixelBlue) && ((float) pixelBlue) < ((float) blue) +
							20.0f) {
						pixels[(i * width) + j] = 0;
					}
				}
			}
			// The result is a new bitmap, so the old one stays intact for the snapshot pushed in
			// onPreExecute.
			Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			outBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return outBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			viewRef.get().bitmap = bitmap;
			viewRef.get().undoButton.setEnabled(true);
			viewRef.get().undoButton.setAlpha(1.0f);
			viewRef.get().loadingModal.setVisibility(View.GONE);
			viewRef.get().invalidate();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewRef.get().loadingModal.setVisibility(View.VISIBLE);
			// The snapshot is taken on the main thread before the background work starts, so undo
			// restores the bitmap as it was.
			viewRef.get().undoStack.push(new Pair<>(null, viewRef.get().bitmap));
		}
	}
}
