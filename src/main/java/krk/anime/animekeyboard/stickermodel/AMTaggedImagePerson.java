package krk.anime.animekeyboard.stickermodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The person a tagged image shows, as in the "person" object of a tagged image JSON: an id and a display name, read
 * and written as a category's.
 */
public class AMTaggedImagePerson extends AMTaggedImageCategory {

    public AMTaggedImagePerson(long id, String displayName) {
        super(id, displayName);
    }

    public static AMTaggedImagePerson from(JSONObject json) throws JSONException {
        return new AMTaggedImagePerson(json.getLong("id"), json.getString("displayName"));
    }
}
