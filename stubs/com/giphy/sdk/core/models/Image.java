// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): one rendition of a GIF: its url and size.
package com.giphy.sdk.core.models;

import org.json.JSONObject;

public class Image {
    private final String gifUrl;
    private final int width;
    private final int height;

    Image(JSONObject json) {
        gifUrl = json.optString("url", null);
        width = json.optInt("width", 0);
        height = json.optInt("height", 0);
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
