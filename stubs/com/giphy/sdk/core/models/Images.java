// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): the renditions of a GIF.
package com.giphy.sdk.core.models;

import org.json.JSONObject;

public class Images {
    private final Image original;
    private final Image fixedWidth;

    Images(JSONObject json) {
        JSONObject o = json.optJSONObject("original");
        JSONObject fw = json.optJSONObject("fixed_width");
        original = new Image(o != null ? o : new JSONObject());
        fixedWidth = fw != null ? new Image(fw) : original;
    }

    public Image getOriginal() {
        return original;
    }

    public Image getFixedWidth() {
        return fixedWidth;
    }
}
