/*
 * Represents a tag attached to sticker packs, holding an id, a default name, a type and an
 * optional map of translated names. It is parcelled field by field, with the map sent as a
 * Serializable.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class StickerTag implements Parcelable {
    public static final Creator<StickerTag> CREATOR = new Creator<StickerTag>() {
        @Override
        public StickerTag createFromParcel(Parcel in) {
            return new StickerTag(in);
        }

        @Override
        public StickerTag[] newArray(int size) {
            return new StickerTag[size];
        }
    };
    public int id;
    public String name;
    public int type;
    public HashMap<String, String> tagI18n;
    public StickerTag() {
    }

    public StickerTag(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        // readSerializable returns Object, so the map is cast back to HashMap without a type
        // check.
        tagI18n = (HashMap<String, String>) in.readSerializable();
    }

    public int getId() {
        return id;
    }

    // falls back to the default name when no translation exists for the key
    public String getLocalizedName(String str) {
        // With no map, the default name is returned without a lookup. A key that maps to an empty
        // string also falls back, since TextUtils.isEmpty treats empty the same as null.
        if (this.tagI18n == null) {
            return name;
        }
        str = this.tagI18n.get(str);
        return TextUtils.isEmpty(str) ? name : str;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagI18n(HashMap<String, String> hashMap) {
        tagI18n = hashMap;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StickerTag{id=" + id + ", name='" + name + '\'' + ", type=" + type + ", tagI18n=" + tagI18n + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        // The translation map goes last, as a Serializable, matching the readSerializable call at
        // the end of the Parcel constructor.
        dest.writeSerializable(tagI18n);
    }
}
