// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): the rendition of a GIF that the app shows (the
// fixed-width one, else the original).
package com.giphy.sdk.core.models;

import org.json.JSONObject;

public class Images {
    private final Image fixedWidth;

    Images(JSONObject json) {
        JSONObject fw = json.optJSONObject("fixed_width");
        if (fw == null) fw = json.optJSONObject("original");
        fixedWidth = new Image(fw != null ? fw : new JSONObject());
    }

    public Image getFixedWidth() {
        return fixedWidth;
    }
}
