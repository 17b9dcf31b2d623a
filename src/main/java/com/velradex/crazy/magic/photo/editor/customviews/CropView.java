/*
 * Shows a photo and, after the first touch, stamps scaled copies of the photo's region of non-zero
 * pixels along a line in LINEAR mode or, rotated, along a finger-drawn path in FREE mode. The
 * first ACTION_DOWN trims the photo to that region, keeping its offset in left and top and the
 * result in croppedBitmap and baseBitmap. Later touches move anchorPoint in LINEAR mode or extend
 * freePath in FREE mode, and each touch event ends in invalidate. onDraw recomputes stamp
 * positions, sizes and rotations from those fields on every frame and leaves them in finalPoints,
 * or in tempPoints and degreesList, for the getters. blurEdges rebuilds croppedBitmap from
 * baseBitmap, and setMode, setScale, setCount and reset change what onDraw reads next.
 */
package com.velradex.crazy.magic.photo.editor.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CropView extends View implements View.OnTouchListener {
    /**
     * Unfeathered copy of the trimmed region, made once per trim; blurEdges always starts from it,
     * so repeated calls do not compound, and LINEAR mode draws it at (left, top).
     */
    private Bitmap baseBitmap;
    private Paint dashPaint;
    /**
     * Size factor of the smallest stamp; setScale maps presets 1, 2 and 3 to 0.36, 1.0 and 2.0,
     * and computeCorners has its own branch for 0.36 and for 2.0.
     */
    private double scale;
    /**
     * FREE-mode sample points, rebuilt on every FREE onDraw; entry i pairs with entry i of
     * degreesList.
     */
    ArrayList<Point> tempPoints;
    /**
     * True until the first ACTION_DOWN trims galleryBitmap; reset sets it again so the next touch
     * trims anew.
     */
    private boolean needsCrop = true;
    private Bitmap galleryBitmap = null;
    /**
     * Trimmed region that gets stamped; null until the first touch and again after reset, and the
     * stamping code in onDraw only runs once a touch has set anchorPoint or freePath.
     */
    private Bitmap croppedBitmap = null;
    /**
     * End of the last FREE stroke; (0, 0) means no stroke yet, so the next ACTION_DOWN starts
     * freePath at the trimmed region's centre.
     */
    PointF freeOrigin = new PointF(0.0f, 0.0f);
    Path freePath = new RecordingPath();
    /**
     * Latest touch in LINEAR mode; an x or y of 0 counts as unset, and onDraw then draws only the
     * photo.
     */
    private PointF anchorPoint = new PointF();
    private ArrayList<Point> touchPoints = new ArrayList<>();
    /**
     * Number of gaps between stamps: LINEAR mode places count + 1 stamps, and FREE mode samples
     * count + 1 points over count + 2 equal divisions of the path.
     */
    private int count = 5;
    private ArrayList<Path> paths = new ArrayList<>();
    /**
     * Per-stamp factors filled by computeCorners, in descending point index order.
     */
    private ArrayList<Float> sizeFactors = new ArrayList<>();
    public Path path = new Path();
    PointF[] corners = new PointF[this.count];
    Matrix matrix = new Matrix();
    private CropMode mode = CropMode.LINEAR;
    /**
     * Top-left corner and factor of each LINEAR stamp, rebuilt on every LINEAR onDraw; FREE onDraw
     * only clears it.
     */
    private ArrayList<ScaledPoint> finalPoints = new ArrayList<>();
    private PathMeasure pathMeasure = new PathMeasure();
    ArrayList<Float> degreesList = new ArrayList<>();
    Paint linePaint = new Paint();
    /**
     * Offset of the trimmed region inside galleryBitmap, set by trimBitmap and used to place
     * baseBitmap, the line end and the path start in view coordinates.
     */
    int left = 0;
    int top = 0;

    public enum CropMode {
        LINEAR,
        FREE
    }

    /**
     * One LINEAR stamp: the top-left point where the scaled croppedBitmap is drawn and the factor
     * it is scaled by.
     */
    public class ScaledPoint {
        PointF point;
        float scale;

        public ScaledPoint(PointF point, float scale) {
            this.point = point;
            this.scale = scale;
        }

        public float getScale2() {
            return this.scale;
        }

        public PointF getPoint() {
            return this.point;
        }
    }

    /**
     * dashPaint also serves as the paint for drawing the photo and baseBitmap, and linePaint draws
     * the FREE stamps. The bitmap is only stored here; trimming waits for the first touch.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public CropView(Context context, Bitmap bitmap) {
        super(context);
        this.scale = 1.0d;
        this.tempPoints = new ArrayList<>();
        try {
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.dashPaint.setStyle(Paint.Style.STROKE);
            this.dashPaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 5.0f}, 0.0f));
            this.dashPaint.setStrokeWidth(5.0f);
            this.dashPaint.setColor(Color.WHITE);
            this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.linePaint.setStrokeWidth(5.0f);
            this.linePaint.setColor(Color.GREEN);
            setOnTouchListener(this);
            this.galleryBitmap = bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2.0d) + Math.pow(y1 - y2, 2.0d));
    }

    // Places count + 1 points along the line from (startX, startY) towards (endX, endY), with a size factor per point
    private PointF[] computeCorners(float startX, float startY, float endX, float endY) {
        try {
            // Reversing the angle by 180 degrees and then subtracting cos/sin moves the points
            // from (startX, startY) toward (endX, endY).
            double dAngleBetween = angleBetween(new PointF(startX, startY), new PointF(endX, endY)) - 180.0d;
            int steps = this.count + 1;
            PointF[] points = new PointF[steps];
            int lastIndex = steps - 1;
            double distance = distance(startX, startY, endX, endY);
            this.sizeFactors.clear();
            double scale = 1.0d;
            // Count 5 gives 6 steps, filled from the far end back. For the three presets from
            // setScale, index 5 gets factor 1.0 and an offset equal to distance, so it lands on
            // (endX, endY). Toward index 0 the factor falls to about 0.467 for 0.36, rises to 1.5 for
            // 2.0, and stays 1.0 for 1.0.
            for (int index = lastIndex; index > -1; index--) {
                double offset;
                if (this.scale == 0.36000001430511475d) {
                    scale = ((0.64d / steps) * (index + 1)) + 0.36d;
                    offset = ((distance / steps) * (index + 1)) * scale;
                } else if (this.scale != 2.0d) {
                    // Any other scale lands here: the factor starts at 1.0 and moves by (1 -
                    // scale) / steps for each point, beginning at the far end.
                    scale += (1.0d - this.scale) / steps;
                    offset = (distance / steps) * (index + 1) * scale;
                } else {
                    scale = ((0.6d / steps) * (lastIndex - index)) + 1.0d;
                    offset = ((distance / steps) * (index + 1)) * scale;
                }
                float radians = (float) Math.toRadians(dAngleBetween);
                // Factors are added in descending index order, so sizeFactors[k] belongs to
                // points[length - 1 - k]. onDraw depends on this pairing.
                this.sizeFactors.add(Float.valueOf((float) scale));
                // Example at scale 1.0: start (100, 100) and end (400, 100) give distance 300 and
                // offsets 50, 100, ... 300, so x runs 150, 200, ... 400 and the start point itself
                // gets no stamp. The x value is cut to a whole number before it is stored.
                points[index] = new PointF((int) (startX - (Math.cos(radians) * offset)), (float) (startY - (offset * Math.sin(radians))));
            }
            return points;
        } catch (Exception e) {
            // On any exception the result is empty, and onDraw then stamps nothing.
            return new PointF[0];
        }
    }

    // Cuts the bitmap down to the bounds of its non-transparent pixels
    private Bitmap trimBitmap(Bitmap bitmap) {
        // right and bottom are exclusive ends that stay at the full size if no non-zero pixel is
        // found, in which case left and top also keep their previous values.
        int right = bitmap.getWidth();
        int bottom = bitmap.getHeight();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        try {
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // A pixel counts as content when its ARGB int is not 0; columns are scanned left to
            // right for the first one holding any content.
            loop0:
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    if (pixels[bitmap.getWidth() * y + x] != 0) {
                        this.left = x;
                        break loop0;
                    }
                }
            }
            // Rows are scanned top down, starting at the left column already found, since every
            // column before it holds only zeros.
            loop1:
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = this.left; x < bitmap.getWidth(); x++) {
                    if (pixels[bitmap.getWidth() * y + x] != 0) {
                        this.top = y;
                        break loop1;
                    }
                }
            }
            // From the right, the first column with content in rows from top downward gives right
            // as that column plus one.
            loop2:
            for (int x = bitmap.getWidth() - 1; x >= this.left; x--) {
                for (int y = bitmap.getHeight() - 1; y >= this.top; y--) {
                    if (pixels[bitmap.getWidth() * y + x] != 0) {
                        right = x + 1;
                        break loop2;
                    }
                }
            }
            // bottom is found the same way, from the last row upward.
            loop3:
            for (int y = bitmap.getHeight() - 1; y >= this.top; y--) {
                for (int x = bitmap.getWidth() - 1; x >= this.left; x--) {
                    if (pixels[bitmap.getWidth() * y + x] != 0) {
                        bottom = y + 1;
                        break loop3;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: content in columns 10 to 29 and rows 5 to 14 of a 100 by 50 bitmap gives left
        // 10, top 5, right 30 and bottom 15, so a 20 by 10 result.
        return Bitmap.createBitmap(bitmap, this.left, this.top, right - this.left, bottom - this.top);
    }

    /**
     * Degrees from the first point to the second in screen coordinates, folded into 0 to 360; y
     * grows downward, so (0, 0) to (0, 10) gives 90 and (0, 0) to (-10, 0) gives 180.
     */
    public double angleBetween(PointF from, PointF to) {
        double dDegrees = Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
        return dDegrees < 0.0d ? dDegrees + 360.0d : dDegrees;
    }

    /**
     * Radius 0 restores the unblurred copy. Otherwise a rectangle inset by radius is drawn with a
     * blur of that radius, and SRC_IN keeps baseBitmap only where that mask has alpha, so the edges
     * fade over about radius pixels. Nothing happens while either bitmap is null, as before the
     * first touch.
     */
    public void blurEdges(int radius) {
        try {
            if (this.baseBitmap != null && this.croppedBitmap != null) {
                if (radius == 0) {
                    this.croppedBitmap = this.baseBitmap.copy(this.baseBitmap.getConfig(), true);
                    invalidate();
                    return;
                }
                Bitmap bitmapCreateBitmap = Bitmap.createBitmap(this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), this.baseBitmap.getConfig());
                Canvas canvas = new Canvas(bitmapCreateBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                Path path = new Path();
                float f = radius;
                path.moveTo(f, f);
                path.lineTo(canvas.getWidth() - radius, f);
                path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
                path.lineTo(f, canvas.getHeight() - radius);
                path.lineTo(f, f);
                path.close();
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, paint);
                // The copy takes croppedBitmap's config and is made before the temporary bitmap is
                // recycled, so croppedBitmap never holds the recycled one.
                this.croppedBitmap = bitmapCreateBitmap.copy(this.croppedBitmap.getConfig(), true);
                invalidate();
                bitmapCreateBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every touch result and sets needsCrop, so the next ACTION_DOWN trims galleryBitmap
     * again and rebuilds croppedBitmap and baseBitmap.
     */
    public void reset() {
        try {
            this.anchorPoint = new PointF();
            this.paths.clear();
            this.finalPoints.clear();
            this.path.reset();
            this.touchPoints.clear();
            this.croppedBitmap = null;
            this.needsCrop = true;
            this.freeOrigin.set(0.0f, 0.0f);
            this.freePath.reset();
            this.tempPoints.clear();
            this.degreesList.clear();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return this.count;
    }

    public int getCroppedBitmapWidth() {
        Bitmap bitmap = this.croppedBitmap;
        if (bitmap != null) {
            return bitmap.getWidth();
        }
        return 0;
    }

    public CropMode getCurrentMode() {
        return this.mode;
    }

    /**
     * Returns the list itself, which each FREE onDraw clears and refills.
     */
    public ArrayList<Float> getDegreesList() {
        return this.degreesList;
    }

    public Bitmap getFinalCroppedBitmap() {
        return this.croppedBitmap;
    }

    /**
     * Returns the list itself, which each onDraw clears before refilling it in LINEAR mode.
     */
    public ArrayList<ScaledPoint> getFinalPoints() {
        return this.finalPoints;
    }

    public Bitmap getGalleryBitmap() {
        return this.galleryBitmap;
    }

    public double getScale() {
        return this.scale;
    }

    public ArrayList<Point> getTempPoints() {
        return this.tempPoints;
    }

    /**
     * Returns a new bitmap the size of galleryBitmap holding its pixels only inside the polygon
     * through touchPoints and transparent elsewhere; with no touch points the polygon is the whole
     * bitmap, so the result is a full copy.
     */
    protected Bitmap get_crop_image_from_lay() {
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(this.galleryBitmap.getWidth(), this.galleryBitmap.getHeight(), this.galleryBitmap.getConfig());
        try {
            Canvas canvas = new Canvas(bitmapCreateBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Path path = new Path();
            if (this.touchPoints.size() > 0) {
                for (int i = 0; i < this.touchPoints.size(); i++) {
                    if (i == 0) {
                        path.moveTo(this.touchPoints.get(i).x, this.touchPoints.get(i).y);
                    } else {
                        path.lineTo(this.touchPoints.get(i).x, this.touchPoints.get(i).y);
                    }
                }
            } else {
                path.moveTo(0.0f, 0.0f);
                path.lineTo(canvas.getWidth(), 0.0f);
                path.lineTo(canvas.getWidth(), canvas.getHeight());
                path.lineTo(0.0f, canvas.getHeight());
            }
            // close joins the last point back to the first, so the mask is a closed polygon.
            path.close();
            canvas.drawPath(path, paint);
            // SRC_IN keeps the photo only where the filled path left alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(this.galleryBitmap, 0.0f, 0.0f, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapCreateBitmap;
    }

    /**
     * Draws the photo at the origin, then either baseBitmap at (left, top) and the line of stamps
     * in LINEAR mode, or the rotated stamps along freePath in FREE mode. As a side effect it
     * rebuilds finalPoints, tempPoints and degreesList, so their contents follow the last frame.
     */
    @Override // android.view.View
    @SuppressLint({"DrawAllocation"})
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        try {
            if (this.galleryBitmap == null) {
                // Blue fills the view when no bitmap is set.
                canvas.drawColor(Color.BLUE);
                return;
            }
            canvas.drawBitmap(this.galleryBitmap, 0.0f, 0.0f, this.dashPaint);
            if (this.mode != CropMode.LINEAR) {
                if (this.mode == CropMode.FREE) {
                    try {
                        if (!this.freePath.isEmpty()) {
                            this.pathMeasure.setPath(this.freePath, false);
                            float[] position = {0.0f, 0.0f};
                            float[] nextPosition = {0.0f, 0.0f};
                            float fLength = 0.0f;
                            float length = 0.0f;
                            this.tempPoints.clear();
                            this.degreesList.clear();
                            // Samples are read at k * L / (count + 2) for k from 0 to count, where
                            // L is the path length; with count 5 and L 700 that is 0, 100, ...
                            // 500, so the last 200 units are not sampled.
                            for (int step = 1; step < this.count + 2; step++) {
                                this.pathMeasure.getPosTan(fLength, position, null);
                                // fLength and length advance only inside this branch, so once a
                                // sample has x or y exactly 0, each later pass rereads that spot
                                // and is dropped as well.
                                if (position[0] != 0.0f && position[1] != 0.0f) {
                                    this.tempPoints.add(new Point((int) position[0], (int) position[1]));
                                    if (step < this.count + 2) {
                                        fLength = (this.pathMeasure.getLength() / (this.count + 2)) * step;
                                        // nextPosition reads one step ahead of position. On the
                                        // first pass both read position 0, which gives an angle of 0. After
                                        // that, each angle points from the current sample to the
                                        // next. The half-size offsets cancel, so only the two path
                                        // positions matter.
                                        this.pathMeasure.getPosTan(length, nextPosition, null);
                                        length = (this.pathMeasure.getLength() / (this.count + 2)) * (step + 1);
                                        // One angle is added per kept sample, so the indices of
                                        // degreesList match tempPoints.
                                        this.degreesList.add(Float.valueOf((float) angleBetween(new PointF(position[0] - (this.croppedBitmap.getWidth() / 2.0f), position[1] - (this.croppedBitmap.getHeight() / 2.0f)), new PointF(nextPosition[0] - (this.croppedBitmap.getWidth() / 2.0f), nextPosition[1] - (this.croppedBitmap.getHeight() / 2.0f)))));
                                    }
                                }
                            }
                            double copyScale = this.scale;
                            this.finalPoints.clear();
                            // When all count + 1 samples are kept, copyScale runs from scale at
                            // the last sample to 1.0 at the first. For scale 0.36 and count 5 that
                            // is 0.36, 0.488, ... 1.0. Drawing last to first leaves the earliest
                            // sample on top.
                            for (int size = this.tempPoints.size() - 1; size > -1; size--) {
                                // The scale is applied first, about the bitmap's top-left corner;
                                // the rotation turns about the unscaled centre, and postTranslate
                                // moves that centre onto the sample.
                                this.matrix.reset();
                                this.matrix.postRotate(this.degreesList.get(size).floatValue(), this.croppedBitmap.getWidth() / 2.0f, this.croppedBitmap.getHeight() / 2.0f);
                                this.matrix.postTranslate(this.tempPoints.get(size).x - (this.croppedBitmap.getWidth() / 2.0f), this.tempPoints.get(size).y - (this.croppedBitmap.getHeight() / 2.0f));
                                this.matrix.preScale((float) copyScale, (float) copyScale);
                                canvas.drawBitmap(this.croppedBitmap, this.matrix, this.linePaint);
                                copyScale += (1.0d - this.scale) / this.count;
                            }
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            // A touch exactly on x or y 0 is treated as no anchor, the same as after setMode.
            if (this.anchorPoint.x == 0.0f || this.anchorPoint.y == 0.0f) {
                return;
            }
            // The line ends at the trimmed region's centre in view coordinates, so the last stamp,
            // at factor 1.0 for the presets, sits where that region already appears in the photo.
            PointF[] computedCorners = computeCorners(this.anchorPoint.x, this.anchorPoint.y, this.left + (this.croppedBitmap.getWidth() / 2.0f), this.top + (this.croppedBitmap.getHeight() / 2.0f));
            this.corners = new PointF[computedCorners.length];
            for (int corner = 0; corner < computedCorners.length; corner++) {
                if (computedCorners[corner] != null) {
                    this.corners[corner] = computedCorners[corner];
                }
            }
            try {
                // baseBitmap lands on the same pixels of the photo that it was cut from.
                canvas.drawBitmap(this.baseBitmap, this.left, this.top, this.dashPaint);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.finalPoints.clear();
            int copy = 0;
            while (copy < this.corners.length) {
                try {
                    float sizeFactor = this.sizeFactors.get(copy).floatValue();
                    // This pairs sizeFactors[copy] with corners[length - 1 - copy], the reverse of
                    // the fill order. Subtracting half the scaled size centres each copy on its
                    // corner.
                    this.finalPoints.add(new ScaledPoint(new PointF(this.corners[(this.corners.length - 1) - copy].x - ((this.croppedBitmap.getWidth() * sizeFactor) / 2.0f), this.corners[(this.corners.length - 1) - copy].y - ((this.croppedBitmap.getHeight() * sizeFactor) / 2.0f)), sizeFactor));
                    copy++;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            }
            // finalPoints[0] is the stamp at the region's centre, so drawing from the end of the
            // list puts it on top and the stamp nearest the anchor at the bottom.
            for (int size = this.finalPoints.size() - 1; size > -1; size--) {
                this.matrix.reset();
                // preTranslate then preScale maps a bitmap point p to point + factor * p, so each
                // copy is scaled about its top-left corner and placed with that corner on the
                // stored point.
                this.matrix.preTranslate(this.finalPoints.get(size).getPoint().x, this.finalPoints.get(size).getPoint().y);
                float scale2 = this.finalPoints.get(size).getScale2();
                this.matrix.preScale(scale2, scale2);
                canvas.drawBitmap(this.croppedBitmap, this.matrix, this.dashPaint);
            }
            canvas.restore();
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * The first ACTION_DOWN trims galleryBitmap before any mode code runs, since both modes read
     * croppedBitmap, left and top. Returning true keeps the move and up events of the gesture
     * coming.
     */
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (this.needsCrop) {
                    try {
                        Bitmap bitmapTrimBitmap = trimBitmap(this.galleryBitmap);
                        this.croppedBitmap = bitmapTrimBitmap;
                        if (bitmapTrimBitmap != null) {
                            this.baseBitmap = bitmapTrimBitmap.copy(bitmapTrimBitmap.getConfig(), true);
                            // needsCrop is cleared only when trimming returns a bitmap, so a trim
                            // that throws is tried again on the next touch.
                            invalidate();
                            this.needsCrop = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (this.mode == CropMode.LINEAR) {
                        this.anchorPoint.set(motionEvent.getX(), motionEvent.getY());
                    } else if (this.mode == CropMode.FREE) {
                        this.anchorPoint.set(motionEvent.getX(), motionEvent.getY());
                        // Both coordinates 0 means no earlier stroke, so the path starts at the
                        // trimmed region's centre; otherwise it continues from where the last
                        // stroke ended, joining all strokes into one path.
                        if (this.freeOrigin.x == 0.0f && this.freeOrigin.y == 0.0f) {
                            this.freePath.moveTo(this.left + (this.croppedBitmap.getWidth() / 2.0f), this.top + (this.croppedBitmap.getHeight() / 2.0f));
                        } else {
                            this.freePath.lineTo(this.freeOrigin.x, this.freeOrigin.y);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    try {
                        if (this.mode == CropMode.LINEAR) {
                            this.anchorPoint.set(motionEvent.getX(), motionEvent.getY());
                        } else if (this.mode == CropMode.FREE) {
                            this.freePath.lineTo(motionEvent.getX(), motionEvent.getY());
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } else {
                try {
                    if (this.mode == CropMode.LINEAR) {
                        this.anchorPoint.set(motionEvent.getX(), motionEvent.getY());
                    } else if (this.mode == CropMode.FREE) {
                        this.freePath.lineTo(motionEvent.getX(), motionEvent.getY());
                        // Recording the lift point lets the next ACTION_DOWN continue freePath
                        // from here.
                        this.freeOrigin.set(motionEvent.getX(), motionEvent.getY());
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            System.gc();
            invalidate();
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        return true;
    }

    public void setCount(int count) {
        try {
            this.count = count;
            // The new count takes effect on the next onDraw; corners is resized here and again in
            // onDraw from the result of computeCorners.
            this.corners = new PointF[this.count];
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGalleryBitmap(Bitmap bitmap) {
        try {
            // Only the drawn photo changes; croppedBitmap, baseBitmap, left and top stay from the
            // previous trim until reset sets needsCrop again.
            this.galleryBitmap = bitmap;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(CropMode cropMode) {
        try {
            this.mode = cropMode;
            // Clearing anchorPoint, freePath and freeOrigin leaves only the photo on screen until
            // the next touch; the trimmed bitmaps are kept.
            this.anchorPoint.set(0.0f, 0.0f);
            this.freePath.reset();
            this.freeOrigin.set(0.0f, 0.0f);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScale(float scale) {
        // The value is truncated to pick a preset: 1.x gives 0.36, 2.x gives 1.0, 3.x gives 2.0,
        // and anything else is stored as given, so 0.5 stays 0.5.
        int preset = (int) scale;
        if (preset != 1) {
            if (preset != 2) {
                if (preset == 3) {
                    scale = 2.0f;
                }
            } else {
                scale = 1.0f;
            }
        } else {
            // 0.36f widened to double is 0.36000001430511475, the value computeCorners compares
            // against.
            scale = 0.36f;
        }
        try {
            this.scale = scale;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
