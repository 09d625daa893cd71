// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): one GIF of a result list.
package com.giphy.sdk.core.models;

import org.json.JSONObject;

public class Media {
    private final Images images;

    public Media(JSONObject json) {
        JSONObject i = json.optJSONObject("images");
        images = new Images(i != null ? i : new JSONObject());
    }

    public Images getImages() {
        return images;
    }
}
