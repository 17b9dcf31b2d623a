package app.callbacks;

/** Told by the sticker folder fragments which sticker file the user picked. */
public interface StickerCallback {
    void onStickerSelected(String folder, int position, String path);
}
