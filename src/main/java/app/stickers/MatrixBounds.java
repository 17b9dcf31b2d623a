/*
 * Groups a count, a mode value, several rectangles and up to three matrices into one object, and
 * keeps an integer copy of sourceRect. The integer copy is filled at construction. Because
 * sourceRect is held by reference, any later change to it shows up in roundedBounds only after
 * updateRoundedBounds is called.
 */
package app.stickers;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class MatrixBounds {
    RectF sourceRect;
    /**
     * Each edge is rounded to the nearest integer: a sourceRect of (1.4, 2.6, 10.2, 20.7) gives
     * (1, 3, 10, 21).
     */
    Rect roundedBounds;
    public RectF topRect, innerRect, middleRect, bottomRect, outerRect;
    public Matrix baseMatrix, middleMatrix, finalMatrix;
    public int copyCount, layoutMode;

    /**
     * This constructor leaves middleRect, bottomRect, middleMatrix and finalMatrix null.
     */
    public MatrixBounds(int copyCount, RectF sourceRect, RectF topRect, RectF innerRect, Matrix baseMatrix, int layoutMode, RectF outerRect) {
        this.copyCount = copyCount;
        this.sourceRect = sourceRect;
        this.roundedBounds = new Rect();
        this.sourceRect.round(roundedBounds);
        this.topRect = topRect;
        this.innerRect = innerRect;
        this.baseMatrix = baseMatrix;
        this.layoutMode = layoutMode;
        this.outerRect = outerRect;
    }
    /**
     * Fills every field, including the middle and bottom rectangles and the second and third
     * matrices.
     */
    public MatrixBounds(int copyCount, RectF sourceRect, RectF topRect, RectF innerRect, RectF middleRect, RectF bottomRect, Matrix baseMatrix, Matrix middleMatrix, Matrix finalMatrix, int layoutMode, RectF outerRect) {
        this.copyCount = copyCount;
        this.sourceRect = sourceRect;
        this.roundedBounds = new Rect();
        this.sourceRect.round(roundedBounds);
        this.topRect = topRect;
        this.innerRect = innerRect;
        this.middleRect = middleRect;
        this.bottomRect = bottomRect;
        this.baseMatrix = baseMatrix;
        this.middleMatrix = middleMatrix;
        this.finalMatrix = finalMatrix;
        this.layoutMode = layoutMode;
        this.outerRect = outerRect;
    }

    /**
     * Returns the same Rect instance every time, so holders see it change in place after
     * updateRoundedBounds.
     */
    public Rect getRoundedBounds() {
        return roundedBounds;
    }

    public RectF getSourceRect() {
        return sourceRect;
    }

    /**
     * Rounds into the existing Rect instead of allocating a new one.
     */
    public void updateRoundedBounds() {
        sourceRect.round(roundedBounds);
    }
}
