// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): one GIF of a result list.
package com.giphy.sdk.core.models;

import org.json.JSONObject;

public class Media {
    private final String id;
    private final Images images;

    public Media(JSONObject json) {
        id = json.optString("id");
        JSONObject i = json.optJSONObject("images");
        images = new Images(i != null ? i : new JSONObject());
    }

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }
}
