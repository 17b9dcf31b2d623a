/*
 * Groups image file paths under one folder name. addImage wraps each path in an ImageItem and
 * appends it, so insertion order is kept and duplicates are allowed.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import java.util.ArrayList;

public class ImageFolder {
    private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    private String folderName;

    ImageFolder() {
    }

    String getFolderName() {
        return folderName;
    }

    ArrayList<ImageItem> getImages() {
        return images;
    }

    void setFolderName(String folderName) {
        this.folderName = folderName;

    }

    public void addImage(String path) {
        ImageItem item = new ImageItem();
        item.setPath(path);
        images.add(item);
    }

    /**
     * Inner, non-static class, so each item holds a reference to the ImageFolder that created it.
     */
    public class ImageItem {
        String path;

        String getPath() {
            return path;
        }

        void setPath(String path) {
            this.path = path;
        }

    }
}
