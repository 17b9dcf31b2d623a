package app.stickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.InputStream;

/** Bitmap loading for the whole app: decodes sampled down so the longer side is at most maxSize. */
public class BitmapLoader {

    /** Longer-side cap of {@link #load(String)}, {@link #loadResource} and {@link #loadBitmap}. */
    public static int maxSize = 800;

    public static Bitmap load(String path) {
        return load(path, maxSize);
    }

    /** Decodes the file at path, its longer side at most maxSize; null when it cannot be decoded. */
    public static Bitmap load(String path, int maxSize) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            o.inSampleSize = sampleSize(o.outWidth, o.outHeight, maxSize);
            o.inJustDecodeBounds = false;
            return fit(BitmapFactory.decodeFile(path, o), maxSize);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadResource(Resources res, int id) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, o);
        o.inSampleSize = sampleSize(o.outWidth, o.outHeight, maxSize);
        o.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeResource(res, id, o), maxSize);
    }

    /** Decodes a content (or file) Uri; null when it cannot be read. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            o.inSampleSize = sampleSize(o.outWidth, o.outHeight, maxSize);
            o.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return fit(BitmapFactory.decodeStream(in, null, o), maxSize);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The picture's EXIF rotation in degrees (0, 90, 180 or 270). */
    public static int getOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The size the picture gets when fitted into maxSize (never enlarged); null if it is no picture. */
    public static Point getBounds(File file, int maxSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        float f = Math.min(1f, maxSize / (float) Math.max(o.outWidth, o.outHeight));
        return new Point(Math.round(o.outWidth * f), Math.round(o.outHeight * f));
    }

    private static int sampleSize(int w, int h, int maxSize) {
        int s = 1;
        while (Math.max(w, h) / (s * 2) >= maxSize) s *= 2;
        return s;
    }

    private static Bitmap fit(Bitmap b, int maxSize) {
        if (b == null || Math.max(b.getWidth(), b.getHeight()) <= maxSize) return b;
        float f = maxSize / (float) Math.max(b.getWidth(), b.getHeight());
        Bitmap s = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * f)), Math.max(1, Math.round(b.getHeight() * f)), true);
        if (s != b) b.recycle();
        return s;
    }
}
