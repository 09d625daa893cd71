package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;

import app.prefs.StickerManager;
import app.sticker.StickerLoader;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.search.AMStickerProvider;
import krk.anime.animekeyboard.ui.sticker.Sticker;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;

/**
 * The installed stickers: fetches a pack's sticker pictures into its folder and keeps the sticker
 * table (AMStickerProvider) in step with the folders.
 */
public class StickerRepository {

    private static final Uri TABLE_URI = Uri.withAppendedPath(AMStickerProvider.CONTENT_URI, "sticker");
    private static StickerRepository instance;

    public static synchronized StickerRepository getInstance() {
        if (instance == null) instance = new StickerRepository();
        return instance;
    }

    /** One sticker picture to fetch into dir. */
    public static class DownloadTask {
        public String packId;
        public Sticker sticker;
        public String dir;
    }

    /** Queues the sticker for dir, or for the pack's "stickers" folder (read by StickerLoader) when dir is null. */
    public void addDownloadTask(List<DownloadTask> tasks, String packId, Sticker sticker, String dir) {
        DownloadTask task = new DownloadTask();
        task.packId = packId;
        task.sticker = sticker;
        task.dir = dir != null ? dir : StickerManager.getStickerDir() + "/" + packId + "/stickers";
        tasks.add(task);
    }

    /**
     * Fetches every queued picture as "<sticker id><extension>" (a newer version overwrites the
     * older) and records it in the sticker table. Blocks, so callers run it on the background
     * executor; a failed fetch is skipped.
     */
    public void startDownload(Context context, List<DownloadTask> tasks) {
        ContentResolver resolver = context.getContentResolver();
        for (DownloadTask task : tasks) {
            String url = task.sticker.getFullUrl();
            String fileName = task.sticker.getId() + StickerManager.getFileExtension(url);
            if (StickerManager.downloadAndCopy(context, url, task.dir, fileName) != null) {
                putSticker(resolver, task.packId, new File(task.dir, fileName).getPath(), task.sticker.getName());
            }
        }
    }

    public void deletePack(int id) {
        MyKeyboardApplication.getContext().getContentResolver().delete(TABLE_URI, "pack_id=?", new String[]{String.valueOf(id)});
    }

    /** Rebuilds the sticker table from the pack folders now in the sticker dir, keyed by add-on id as deletePack is. */
    public void refresh() {
        Context context = MyKeyboardApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(TABLE_URI, null, null);
        for (StickerAddOn addOn : StickerLoader.loadStickers(context)) {
            for (Sticker sticker : addOn.getInfo().getStickers()) {
                putSticker(resolver, String.valueOf(addOn.getId()), sticker.getLocalUrl(), sticker.getName());
            }
        }
    }

    private static void putSticker(ContentResolver resolver, String packId, String path, String tags) {
        resolver.delete(TABLE_URI, "path=?", new String[]{path});
        ContentValues values = new ContentValues();
        values.put("pack_id", packId);
        values.put("path", path);
        values.put("tags", tags);
        resolver.insert(TABLE_URI, values);
    }
}
