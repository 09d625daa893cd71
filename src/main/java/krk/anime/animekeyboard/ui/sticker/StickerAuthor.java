/*
 * Holds an author's id, name, avatar, background and description, and lets the author be passed in
 * a Parcel between Android components. writeToParcel writes the five fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerAuthor implements Parcelable {
    public int id;
    public String name;
    public String avatar;
    public String background;
    public String description;

    /**
     * Leaves id at 0 and every string null until the setters fill them.
     */
    public StickerAuthor() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackground() {
        return background;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final Creator<StickerAuthor> CREATOR = new Creator<StickerAuthor>() {
        @Override
        public StickerAuthor createFromParcel(Parcel source) {
            return new StickerAuthor(source);
        }

        @Override
        public StickerAuthor[] newArray(int size) {
            return new StickerAuthor[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them (id, name, avatar,
     * background, description). Adding a field means changing both places at the same position.
     */
    public StickerAuthor(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.avatar = source.readString();
        this.background = source.readString();
        this.description = source.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        return "Author{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", background='" + background + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.background);
        dest.writeString(this.description);
    }
}
