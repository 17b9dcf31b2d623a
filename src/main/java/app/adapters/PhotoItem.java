/*
 * Plain holder for a photo's label, file path and thumbnail bitmap, filled through setters; each
 * field is null until its setter is called.
 */
package app.adapters;

import android.graphics.Bitmap;

public class PhotoItem {

    private String label;
    private String path;
    private Bitmap thumbnail;

    public String getLabel() {
        return label;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
