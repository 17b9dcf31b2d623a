/*
 * Mutable row model with plain accessors and no logic: a path string and thumbnail id for display,
 * a type number telling how the path is read, locked and new flags for the row's badges, and four
 * reward flags that only have setters.
 */
package app.stickers;

/** A row of MainActivity's grid: a crazy effect (drawable id as text) or a background frame (URL or local file). */
public class FrameItem {
    private String path;
    private int thumbnail;
    /**
     * Decides whether path holds a drawable id as text or a frame location, so path must be read
     * together with it.
     */
    private int type;
    private boolean locked;
    /**
     * Stored as isNew so the accessors come out as isNew() and setNew().
     */
    private boolean isNew;
    private boolean firstRewarded, secondRewarded, thirdRewarded, fourthRewarded;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setFirstRewarded(boolean rewarded) {
        this.firstRewarded = rewarded;
    }

    public void setSecondRewarded(boolean rewarded) {
        this.secondRewarded = rewarded;
    }

    public void setThirdRewarded(boolean rewarded) {
        this.thirdRewarded = rewarded;
    }

    public void setFourthRewarded(boolean rewarded) {
        this.fourthRewarded = rewarded;
    }
}
