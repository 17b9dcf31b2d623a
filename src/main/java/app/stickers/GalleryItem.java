package app.stickers;

/** A background in Echo's list: a drawable id (as text), a local file or a URL still to download. */
public class GalleryItem {
    private String path;
    private int thumbnail;
    private boolean online;
    private boolean newlyDownloaded;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isNewlyDownloaded() {
        return newlyDownloaded;
    }

    public void setNewlyDownloaded(boolean newlyDownloaded) {
        this.newlyDownloaded = newlyDownloaded;
    }
}
