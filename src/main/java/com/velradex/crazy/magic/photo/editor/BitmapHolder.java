/*
 * Pairs a Bitmap with a downloaded flag. Callers carry the image and its download state together,
 * and can change either one later through the setters.
 */
package com.velradex.crazy.magic.photo.editor;

import android.graphics.Bitmap;

public class BitmapHolder {

    private Bitmap bitmap;
    private boolean downloaded;

    public BitmapHolder(Bitmap bitmap , boolean downloaded) {
        this.bitmap = bitmap;
        this.downloaded = downloaded;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setBitmap(Bitmap b) {
        bitmap = b;
    }

}
