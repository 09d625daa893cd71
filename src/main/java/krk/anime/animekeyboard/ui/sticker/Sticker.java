/*
 * Holds one sticker image: its id, name, description, file or web locations, and optional GIF and
 * thumbnail paths. LocalStickerFragment.loadStickers fills it from files on disk, and
 * StickerAdapter reads fullUrl and thumbUrl to load the image and report taps.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class Sticker implements Parcelable {
    /**
     * Rebuilds stickers from a Parcel through the Parcel constructor. newArray only allocates an
     * empty array.
     */
    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        public Sticker createFromParcel(Parcel parcel) {
            return new Sticker(parcel);
        }

        public Sticker[] newArray(int i) {
            return new Sticker[i];
        }
    };
    public String description;
    public String fullUrl;
    public String gifPath;
    public String localUrl;
    public String name;
    public int stickerId;
    public String thumbPath;
    public String thumbUrl;

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return this.description;
    }

    public String getFullUrl() {
        return this.fullUrl;
    }

    public int getId() {
        return this.stickerId;
    }

    public String getLocalUrl() {
        return this.localUrl;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public String getName() {
        return this.name;
    }

    public String getGifPath() {
        return this.gifPath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public void setId(int stickerId) {
        this.stickerId = stickerId;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, name, description,
     * fullUrl, localUrl. gifPath, thumbPath and thumbUrl are not part of the parcel and come back
     * null.
     */
    public Sticker(Parcel parcel) {
        this.stickerId = parcel.readInt();
        this.name = parcel.readString();
        this.description = parcel.readString();
        this.fullUrl = parcel.readString();
        this.localUrl = parcel.readString();
    }

    /**
     * Lists only id, name, description, fullUrl and localUrl.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Sticker{id=");
        sb.append(this.stickerId);
        sb.append(", name='");
        sb.append(this.name);
        sb.append('\'');
        sb.append(", description='");
        sb.append(this.description);
        sb.append('\'');
        sb.append(", fullUrl='");
        sb.append(this.fullUrl);
        sb.append('\'');
        sb.append(", localUrl='");
        sb.append(this.localUrl);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.stickerId);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeString(this.fullUrl);
        parcel.writeString(this.localUrl);
    }

    /**
     * Leaves every string null and the id 0 until the setters run.
     */
    public Sticker() {
    }
}
