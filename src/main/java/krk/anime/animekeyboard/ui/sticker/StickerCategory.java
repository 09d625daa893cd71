/*
 * Holds one store category as plain fields with getters and setters and no logic of its own.
 * StickerAdapter2 treats a category titled Ads as an ad slot and passes categories to
 * StickerManager for their download status. PreviewAdapter derives preview image paths from the
 * pack URL, which therefore must contain a slash.
 */
package krk.anime.animekeyboard.ui.sticker;

import java.util.List;

public class StickerCategory {
    public String packUrl;
    public String bannerUrl;
    public String coverUrl;
    public String description;
    public String iconUrl;
    public int id;
    public String imageUrl;
    public String label;
    /**
     * Has no initializer, so it stays null until setStickers is called.
     */
    public List<Sticker> stickers;
    public String thumbUrl;
    /**
     * Compared against Ads with equals in StickerAdapter2, so it must be non-null for any category
     * shown there.
     */
    public String title;

    public String getPackUrl() {
        return packUrl;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
