package app.prefs;

import android.text.TextUtils;

import com.google.gson.Gson;

import krk.anime.animekeyboard.ui.sticker.StickerPack;

/**
 * Reads one sticker pack from its package.json text (the pack JSON the server delivered).
 */
public class StickerPackParser {

    /**
     * Null for empty or unreadable text, including the "null" that readPackageJson gives for a
     * missing file.
     */
    public static StickerPack parsePack(String json) {
        if (TextUtils.isEmpty(json) || "null".equals(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, StickerPack.class);
        } catch (Exception e) {
            return null;
        }
    }
}
