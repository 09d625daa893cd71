/*
 * Holds a hashtag name with every '#' stripped, plus a custom flag. equals compares the text of
 * toString, and toHashtagString adds one leading '#' back.
 */
package krk.anime.animekeyboard.stickermodel;

public class AMHashtag {
    public static final int MIN_LENGTH = 2;
    private String name;

    private boolean isCustom;

    public AMHashtag(String name) {
        // Every '#' is removed, not only a leading one: "#a#b" becomes "ab".
        this.name = name.contains("#") ? name.replace("#", "") : name;
        isCustom = false;
    }

    public AMHashtag(String name, boolean isCustom) {
        this.name = name.contains("#") ? name.replace("#", "") : name;
        this.isCustom = isCustom;
    }

    public static AMHashtag from(String arbitraryString) {
        String stringToUse = arbitraryString.contains("#") ? arbitraryString.replace("#", "") : arbitraryString;
        return new AMHashtag(stringToUse);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares against obj.toString(), so the String "cat" equals the tag "cat", and a null
        // argument throws NullPointerException.
        return toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public String getName() {
        return name;
    }

    public boolean isCustom() {
        return isCustom;
    }

    /**
     * Unlike the constructors, this does not strip '#' characters.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String toHashtagString() {
        return '#' + name;
    }

    @Override
    public String toString() {
        return name;
    }
}
