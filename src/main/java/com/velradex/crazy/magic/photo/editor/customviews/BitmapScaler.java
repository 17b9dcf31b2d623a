package com.velradex.crazy.magic.photo.editor.customviews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class BitmapScaler {

    /** A copy of the bitmap resized to width x height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The cut-out on a canvas grown by {@code width} on each side, outlined in {@code color} that wide. */
    public static Bitmap addBorder(Bitmap bitmap, int color, int width) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + 2 * width, bitmap.getHeight() + 2 * width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        for (int a = 0; a < 360; a += 15) {
            double r = Math.toRadians(a);
            canvas.drawBitmap(bitmap, width + (float) (width * Math.cos(r)), width + (float) (width * Math.sin(r)), paint);
        }
        canvas.drawBitmap(bitmap, width, width, null);
        return out;
    }
}
