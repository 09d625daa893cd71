package krk.anime.animekeyboard.stickermodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The person a tagged image shows, as in the "person" object of a tagged image JSON.
 */
public class AMTaggedImagePerson {

    long id;
    String displayName;

    public AMTaggedImagePerson(long id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public static AMTaggedImagePerson from(JSONObject json) throws JSONException {
        return new AMTaggedImagePerson(json.getLong("id"), json.getString("displayName"));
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
