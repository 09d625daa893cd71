/*
 * Holds an image category's id and display name, read from and written to JSON under the keys id
 * and displayName.
 */
package krk.anime.animekeyboard.stickermodel;

import org.json.JSONException;
import org.json.JSONObject;

public class AMTaggedImageCategory {

    long id;
    String displayName;

    public AMTaggedImageCategory(long id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public static AMTaggedImageCategory from(JSONObject json) throws JSONException {
        return new AMTaggedImageCategory(json.getLong("id"), json.getString("displayName"));
    }

    /**
     * Equality and hashCode both use only displayName. Two categories with different ids but the
     * same name are equal, and so is any object whose toString matches the name.
     */
    @Override
    public boolean equals(Object anotherObject) {
        return anotherObject != null && toString().equals(anotherObject.toString());
    }

    @Override
    public int hashCode() {
        return displayName == null ? 0 : displayName.hashCode();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return displayName;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("id", id);
        j.put("displayName", displayName);
        return j;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
