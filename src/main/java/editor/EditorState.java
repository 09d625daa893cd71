package editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import krk.anime.animekeyboard.whatsstk.StickerContentProvider;
import stickerpack.StickerPack;

/**
 * The sticker editor's shared state: the erase tool's panel flag and result, the pack and item being
 * saved, and the stickers of each pack (pack identifier to the "file:///" paths its contents.json lists).
 */
public class EditorState {
    /** The identifier of the user's own pack. */
    public static final String USER_PACK = "1000";
    public static SharedPreferences sharedPreferences;
    public static boolean enabled;
    public static int resultCode;
    public static Bitmap resultBitmap, currentBitmap;
    public static int currentStickerPackId = Integer.parseInt(USER_PACK);
    public static long currentStickerItemId;
    public static Map<String, List<String>> imageMap = new HashMap<>();

    public static void init(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        load(context);
    }

    /** Re-reads every pack; the user's pack is listed (empty) even before its contents.json exists. */
    public static void load(Context context) {
        Map<String, List<String>> map = new HashMap<>();
        for (StickerPack pack : StickerContentProvider.INSTANCE.loadAllPacks()) {
            List<String> paths = new ArrayList<>();
            for (StickerPack.Sticker sticker : pack.getStickers())
                paths.add("file:///" + new File(pack.getFilesDir(), sticker.getImageFileName()).getPath());
            map.put(pack.getIdentifier(), paths);
        }
        if (!map.containsKey(USER_PACK)) map.put(USER_PACK, new ArrayList<String>());
        imageMap = map;
    }

    public static int getStickerCount() {
        return imageMap.containsKey(USER_PACK) ? imageMap.get(USER_PACK).size() : 0;
    }

    /** The id for a new sticker of the pack: one past the highest "<id>.webp" it lists, else packId + 1. */
    public static long getDefaultStickerItemId(int packId) {
        long id = packId + 1;
        List<String> paths = imageMap.get(String.valueOf(packId));
        for (int i = 0; paths != null && i < paths.size(); i++) {
            String name = new File(paths.get(i)).getName();
            try {
                id = Math.max(id, Long.parseLong(name.substring(0, name.indexOf('.'))) + 1);
            } catch (Exception ignored) {
            }
        }
        return id;
    }

    /** Called once a sticker entry is gone from the pack's contents.json. */
    public static void removeSticker(String packId) {
        load(null);
    }

    /** Called once the pending sticker (currentStickerPackId / currentStickerItemId) is in contents.json. */
    public static void clearPending(String packId) {
        currentStickerItemId = 0;
        load(null);
    }
}
