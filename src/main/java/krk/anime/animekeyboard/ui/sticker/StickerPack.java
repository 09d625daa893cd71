/*
 * Describes a sticker pack from the store, with its pricing, counters, tags, author and stickers,
 * and carries it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must read and write the fields in exactly the same order and types, because a
 * Parcel stores no field names. Adding a field therefore means adding it at the same point in both
 * methods. StickerPackData nests this class inside its own parcel.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerPack implements Parcelable {

    public StickerPack() {
    }

    /**
     * Used by Parcel readers, including the readParcelable call in StickerPackData, to rebuild
     * packs; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
    public String bannerUrl;
    public List<StickerTag> tags;
    public StickerAuthor author;
    public int downloads;
    public String iconUrl;
    public int id;
    public boolean isBanner;
    public int likes;
    public String name;
    /**
     * Both prices are kept as strings, so no parsing or arithmetic happens here.
     */
    public String originalPrice;
    public String packJson;
    public String tabIcon;
    public String price;
    public int version;
    public List<Sticker> stickers;
    public boolean free;
    public String playPurchaseId;
    public boolean showAuthor;

    /**
     * Stays null on a pack rebuilt from a parcel, because neither the Parcel constructor nor
     * writeToParcel handles it.
     */
    public String shareUrl;

    /**
     * Reads in the order writeToParcel writes: id, name, both prices, icon, banner flag and URL,
     * the three counters, tags, author, stickers, pack JSON, tab icon, free flag, purchase id and
     * author flag.
     */
    public StickerPack(Parcel in) {
        id = in.readInt();
        name = in.readString();
        price = in.readString();
        originalPrice = in.readString();
        iconUrl = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads back as true.
        isBanner = in.readByte() != 0;
        bannerUrl = in.readString();
        likes = in.readInt();
        downloads = in.readInt();
        version = in.readInt();
        // Lists are rebuilt through each element type's CREATOR, matching writeTypedList on the
        // writing side.
        tags = in.createTypedArrayList(StickerTag.CREATOR);
        // StickerAuthor's class loader is passed so readParcelable can locate that class when
        // recreating the author.
        author = in.readParcelable(StickerAuthor.class.getClassLoader());
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        packJson = in.readString();
        tabIcon = in.readString();
        free = in.readByte() != 0;
        playPurchaseId = in.readString();
        showAuthor = in.readByte() != 0;
    }

    public StickerAuthor getAuthor() {
        return author;
    }

    public void setAuthor(StickerAuthor author) {
        this.author = author;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsBanner(boolean isBanner) {
        this.isBanner = isBanner;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPackJson() {
        return packJson;
    }

    public void setPackJson(String packJson) {
        this.packJson = packJson;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getPlayPurchaseId() {
        return playPurchaseId;
    }

    public void setPlayPurchaseId(String playPurchaseId) {
        this.playPurchaseId = playPurchaseId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    public List<StickerTag> getTags() {
        return tags;
    }

    public void setTags(List<StickerTag> tags) {
        this.tags = tags;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public void setShowAuthor(boolean showAuthor) {
        this.showAuthor = showAuthor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // shareUrl is not written to the parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor; changing one without
        // the other shifts every later field.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(originalPrice);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (isBanner ? 1 : 0));
        dest.writeString(bannerUrl);
        dest.writeInt(likes);
        dest.writeInt(downloads);
        dest.writeInt(version);
        dest.writeTypedList(tags);
        // The author is written as a nested parcelable together with its class name, which is what
        // lets readParcelable recreate it on the other side.
        dest.writeParcelable(author, flags);
        dest.writeTypedList(stickers);
        dest.writeString(packJson);
        dest.writeString(tabIcon);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(playPurchaseId);
        dest.writeByte((byte) (showAuthor ? 1 : 0));
    }

    @Override
    public String toString() {
        // Lists every parcelled field for logging, with tags, author and stickers printed through
        // their own toString. shareUrl is left out, and the original price appears under the label
        // origPrice.
        return "StickerPack{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", origPrice='" + originalPrice + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", isBanner=" + isBanner +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", likes=" + likes +
                ", downloads=" + downloads +
                ", version=" + version +
                ", tags=" + tags +
                ", author=" + author +
                ", stickers=" + stickers +
                ", packJson='" + packJson + '\'' +
                ", tabIcon='" + tabIcon + '\'' +
                ", free=" + free +
                ", playPurchaseId='" + playPurchaseId + '\'' +
                ", showAuthor=" + showAuthor +
                '}';
    }
}
