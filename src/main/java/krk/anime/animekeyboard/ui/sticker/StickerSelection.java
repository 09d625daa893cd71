/*
 * Pairs a name with a selected flag. Equality and hashing use only the name, so two instances with
 * the same name match in sets and lists whatever their selected state.
 */
package krk.anime.animekeyboard.ui.sticker;

public class StickerSelection {
    public String name = "";
    public boolean selected;

    public String getName() {
        return this.name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any object that is not a StickerSelection falls back to Object.equals, which is false
        // here because the identity case already returned.
        return obj instanceof StickerSelection ? ((StickerSelection) obj).name.equals(this.name) : super.equals(obj);
    }

    public int hashCode() {
        return this.name.hashCode();
    }
}
