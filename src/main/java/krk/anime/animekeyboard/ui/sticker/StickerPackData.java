/*
 * Pairs a StickerPack with an int type so both can be passed as one Parcelable. The nested pack is
 * written first and the type after it, and they are read back in the same order.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerPackData implements Parcelable {
    public static final Creator<StickerPackData> CREATOR = new Creator<StickerPackData>() {
        @Override
        public StickerPackData createFromParcel(Parcel in) {
            return new StickerPackData(in);
        }

        @Override
        public StickerPackData[] newArray(int size) {
            return new StickerPackData[size];
        }
    };
    public StickerPack stickerPack;
    public int type;
    public StickerPackData() {
    }

    public StickerPackData(Parcel in) {
        // The pack comes back through StickerPack's CREATOR, using its class loader so the nested
        // class can be found.
        stickerPack = in.readParcelable(StickerPack.class.getClassLoader());
        type = in.readInt();
    }

    public StickerPack getPack() {
        return stickerPack;
    }

    public int getType() {
        return type;
    }

    public void setPack(StickerPack pack) {
        this.stickerPack = pack;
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
        // A null pack prints only the type, so logging a data object that has no pack does not
        // throw.
        return stickerPack == null ? "StickerPackData{" +
                "type=" +
                type +
                '}' : "StickerPackData{" +
                "stickerPack=" +
                stickerPack.toString() +
                ", type=" +
                type +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stickerPack, flags);
        dest.writeInt(type);
    }
}
