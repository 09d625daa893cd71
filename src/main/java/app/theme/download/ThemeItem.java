package app.theme.download;

/**
 * One theme of the online lists (the "theme_list" entries). An item whose id is "Ads" stands for
 * a native ad slot in the grids. The price label is the entry's is_show text, as for sticker
 * packs.
 */
public class ThemeItem {
    public String id, name, folderName, packageName, imageUrl, bigPreviewUrl, mobilePreviewUrl, url,
            storeAvailable, downloadable, isShow, totalCount, isLive, rank, categoryName;

    public ThemeItem(String id, String name, String folderName, String packageName, String imageUrl,
                     String bigPreviewUrl, String mobilePreviewUrl, String url, String storeAvailable,
                     String downloadable, String isShow, String totalCount, String isLive, String rank,
                     String categoryName) {
        this.id = id;
        this.name = name;
        this.folderName = folderName;
        this.packageName = packageName;
        this.imageUrl = imageUrl;
        this.bigPreviewUrl = bigPreviewUrl;
        this.mobilePreviewUrl = mobilePreviewUrl;
        this.url = url;
        this.storeAvailable = storeAvailable;
        this.downloadable = downloadable;
        this.isShow = isShow;
        this.totalCount = totalCount;
        this.isLive = isLive;
        this.rank = rank;
        this.categoryName = categoryName;
    }

    /** "Ads" for an ad slot, otherwise the theme id. */
    public String getType() {
        return id;
    }

    /**
     * The id the downloaded theme is registered under: its name, which is also its folder in the
     * themes directory and what AddDownloadedTheme receives.
     */
    public String getAddOnId() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCount() {
        return totalCount;
    }

    public String getPrice() {
        return isShow;
    }

    public String getDescription() {
        return isShow;
    }
}
