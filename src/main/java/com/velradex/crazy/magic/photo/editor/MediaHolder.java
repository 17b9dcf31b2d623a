package com.velradex.crazy.magic.photo.editor;

import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;

/** Process-wide holder of the media list shown by the share screen, kept across its re-creation. */
public class MediaHolder {
    private static MediaHolder instance;
    private ArrayList<Media> mediaList;

    public static void init() {
        if (instance == null) instance = new MediaHolder();
    }

    public static MediaHolder getInstance() {
        return instance;
    }

    public ArrayList<Media> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<Media> mediaList) {
        this.mediaList = mediaList;
    }
}
