package com.velradex.crazy.magic.photo.editor.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView base for the gesture views: the matrices they transform and the flip helper. */
public abstract class BaseImageView extends ImageView {
    protected Matrix matrix = new Matrix();
    protected Matrix savedMatrix = new Matrix();
    protected Matrix dragMatrix = new Matrix();
    /** What onTouchEvent answers; true keeps the gesture's later events coming. */
    protected boolean touchHandled = true;

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bitmap the view works on. */
    public abstract Bitmap getNext();

    /** A left-right mirror image of the bitmap. */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.setScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
