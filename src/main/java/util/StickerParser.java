/*
 * Turns a sticker server reply into pack objects with Gson, giving an empty list rather than null
 * or an exception.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import krk.anime.animekeyboard.ui.sticker.StickerPack;

/** Reads the sticker server's pack lists: a JSON array of packs, alone or under "data". */
public final class StickerParser {
    private StickerParser() {
    }

    public static ArrayList<StickerPack> parseStickerPacks(String json) {
        try {
            // Text starting with "[" is parsed as it is; otherwise the object's "data" array is
            // used, so {"data":[…]} becomes […].
            final String array = json.trim().startsWith("[") ? json : new JSONObject(json).getJSONArray("data").toString();
            final ArrayList<StickerPack> packs = new Gson().fromJson(array, new TypeToken<ArrayList<StickerPack>>() {
            }.getType());
            return packs != null ? packs : new ArrayList<>();
        } catch (Exception e) {
            // Bad JSON, a missing "data" key or null input all end here.
            return new ArrayList<>();
        }
    }
}
