package com.velradex.crazy.magic.photo.editor.activities;

import android.content.Context;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.R;

import java.io.File;

/** The app's picture tables (drawable ids, the remote background URLs) and its one storage root. */
public class AppStorage {

    public enum OverlayType {STICKERS, BACKGROUNDS, FRAMES}

    /** MainActivity's five "crazy effect" rows. */
    public static final int[] crazyItems = {R.drawable.crazy_1, R.drawable.crazy_2, R.drawable.crazy_3, R.drawable.crazy_4, R.drawable.crazy_5};

    /** Downloadable backgrounds (Main's frame rows, Echo's online backgrounds): http://host/a/b/<file>, so split("/")[5] is the file. */
    public static final String[] remoteBackgroundUrls = urls(CrazyMagicApplication.getInstance().getString(R.string.frame_server) + "/crazy/backgrounds/",
            "remote_bg_1.jpg", "remote_bg_2.jpg", "remote_bg_3.jpg", "remote_bg_4.jpg", "remote_bg_5.jpg", "remote_bg_6.jpg");
    public static final int[] remoteBackgroundThumbIds = {R.drawable.remote_bg_thumb_1, R.drawable.remote_bg_thumb_2, R.drawable.remote_bg_thumb_3,
            R.drawable.remote_bg_thumb_4, R.drawable.remote_bg_thumb_5, R.drawable.remote_bg_thumb_6};

    /** Echo's built-in backgrounds; entry 0 is the colour slot, entry 1 the default bg_1. */
    public static final int[] backgroundResIds = {R.drawable.bg_0, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5};
    public static final int[] backgroundThumbIds = {R.drawable.bg_thumb_0, R.drawable.bg_thumb_1, R.drawable.bg_thumb_2, R.drawable.bg_thumb_3,
            R.drawable.bg_thumb_4, R.drawable.bg_thumb_5};

    /** Echo's 24 effect thumbnails, one per effect index. */
    public static final int[] mirrorEffectThumbs = {R.drawable.echo_effect_1, R.drawable.echo_effect_2, R.drawable.echo_effect_3, R.drawable.echo_effect_4,
            R.drawable.echo_effect_5, R.drawable.echo_effect_6, R.drawable.echo_effect_7, R.drawable.echo_effect_8, R.drawable.echo_effect_9,
            R.drawable.echo_effect_10, R.drawable.echo_effect_11, R.drawable.echo_effect_12, R.drawable.echo_effect_13, R.drawable.echo_effect_14,
            R.drawable.echo_effect_15, R.drawable.echo_effect_16, R.drawable.echo_effect_17, R.drawable.echo_effect_18, R.drawable.echo_effect_19,
            R.drawable.echo_effect_20, R.drawable.echo_effect_21, R.drawable.echo_effect_22, R.drawable.echo_effect_23, R.drawable.echo_effect_24};

    /** Echo's frame overlays: thumbnails (entry 0 = no frame) and the overlays (one fewer). */
    public static final int[] frameThumbs = {R.drawable.frame_thumb_0, R.drawable.frame_thumb_1, R.drawable.frame_thumb_2, R.drawable.frame_thumb_3,
            R.drawable.frame_thumb_4, R.drawable.frame_thumb_5};
    public static final int[] frameResIds = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4, R.drawable.frame_5};

    /** Effects' strip: one thumbnail per effect type 0..13. */
    public static final int[] maskIds = {R.drawable.effect_thumb_1, R.drawable.effect_thumb_2, R.drawable.effect_thumb_3, R.drawable.effect_thumb_4,
            R.drawable.effect_thumb_5, R.drawable.effect_thumb_6, R.drawable.effect_thumb_7, R.drawable.effect_thumb_8, R.drawable.effect_thumb_9,
            R.drawable.effect_thumb_10, R.drawable.effect_thumb_11, R.drawable.effect_thumb_12, R.drawable.effect_thumb_13, R.drawable.effect_thumb_14};

    /** Effects' frames: thumbnails (entry 0 = none) and the frame backgrounds (one fewer). */
    public static final int[] frameIds = {R.drawable.effect_frame_thumb_0, R.drawable.effect_frame_thumb_1, R.drawable.effect_frame_thumb_2,
            R.drawable.effect_frame_thumb_3, R.drawable.effect_frame_thumb_4, R.drawable.effect_frame_thumb_5};
    public static final int[] frameBackgroundIds = {R.drawable.effect_frame_bg_1, R.drawable.effect_frame_bg_2, R.drawable.effect_frame_bg_3,
            R.drawable.effect_frame_bg_4, R.drawable.effect_frame_bg_5};

    /** Built-in stickers (the sticker picker's "stickerTab"). */
    public static final int[] stickers = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4,
            R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8};

    /** Shape-crop masks (opaque inside the shape); entry 1 is the main page's default. */
    public static final int[] SHAPES = {R.drawable.shape_1, R.drawable.shape_2, R.drawable.shape_3, R.drawable.shape_4};

    /** The app's storage root. */
    public static File getStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    private static String[] urls(String base, String... files) {
        String[] urls = new String[files.length];
        for (int i = 0; i < files.length; i++) urls[i] = base + files[i];
        return urls;
    }
}
