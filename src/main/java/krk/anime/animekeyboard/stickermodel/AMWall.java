/*
 * Holds one wallpaper entry: its image id, whether it takes part in cycling, whether it is fetched
 * online, and an optional owning category.
 */
package krk.anime.animekeyboard.stickermodel;

public class AMWall
{
    private String imageId;
    private AMWallPCategory category;
    private boolean cycleEnabled, isOnline;

    public AMWall(String id, boolean cycle) {
        this.imageId = id;
        this.cycleEnabled = cycle;
    }

    public AMWall(String id, boolean cycle, boolean isOnline) {
        this.imageId = id;
        this.cycleEnabled = cycle;
        this.isOnline = isOnline;
    }

    public String getImageId() {
        return imageId;
    }

    public boolean isCycleEnabled() {
        return cycleEnabled;
    }

    /**
     * When a category is set, its type decides. Without one, the id suffix decides, so a.gif or
     * a.mp4 counts as animated.
     */
    public boolean isGifImage() {
        if (category != null) {
            return category.isGifCategory();
        }
        return getImageId().endsWith("gif") || getImageId().endsWith("mp4");
    }

    public boolean isOnline() {
        return this.isOnline;
    }

    public void setCategory(AMWallPCategory category) {
        this.category = category;
    }

    public void setCycleEnabled(boolean cycleEnabled) {
        this.cycleEnabled = cycleEnabled;
    }

    public void setImageId(String id) {
        this.imageId = id;
    }

    public void setisOnline(boolean isOnlne) {
        this.isOnline = isOnlne;
    }
}
