/*
 * Manages installed sticker packs on disk under the directory from AppConfig, mostly in folders
 * named by pack id that hold package.json, icon.png, tab_icon.png and downloaded stickers. Reading
 * goes from readPackageJson through StickerPackParser into a StickerAddOn. Installing and updating
 * run on the BackgroundExecutor pool, where downloadAndCopy blocks on Glide downloads and
 * StickerRepository queues the sticker files. The user's pack order is kept as a comma-separated
 * id string in SettingsPrefs: sortStickers applies it and saveStickerOrder writes the result back.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import config.AppConfig;
import data.StickerRepository;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.ui.sticker.AMStickerAddOnComparator;
import krk.anime.animekeyboard.ui.sticker.Sticker;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;
import krk.anime.animekeyboard.ui.sticker.StickerCategory;
import krk.anime.animekeyboard.ui.sticker.StickerPack;
import krk.anime.animekeyboard.ui.sticker.StickerPackData;

public class StickerManager {
    /**
     * The Context is not used; both methods return the same AppConfig directory.
     */
    public static String getStickerDirFromContext(Context context){
        return AppConfig.getStickersDir();
    }

    public static String getStickerDir(){
        return AppConfig.getStickersDir();
    }

    public interface StickerCallback {
        void onItemClick(android.view.View view, int position, StickerCategory category, int type);
    }

    /**
     * Checks <stickerDir>/<id>/package.json, so id 7 gives ".../7/package.json".
     */
    public static boolean hasPackageJson(Context context, int id) {
        Context applicationContext = context.getApplicationContext();
        File file = new File(getStickerDirFromContext(applicationContext) + "/" +id+ "/package.json");
        return file.exists();
    }

    public static boolean isStickerPurchased(Context context, StickerPack stickerPack) {
        if (!stickerPack.isFree()) {
            MyKeyboardApplication.getStickerBuys(context).contains(stickerPack.getPlayPurchaseId());
        }
        return false;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns 0 when the icon URL names an existing local file, otherwise 2.
     */
    public static int getPackStatus(StickerPack pack) {
        if (StickerManager.fileExists(pack.getIconUrl()))
            return 0;
        pack.isFree();
        return 2;
    }

    /**
     * Same 0/2 rule, using the category label as a file path.
     */
    public static int getSummaryStatus(StickerCategory category) {
        if (fileExists(category.getLabel()))
            return 0;
        else
            return 2;
    }

    /**
     * Same as readStickerInfo apart from the share URL assignment below. Returns null for a null
     * dir or when parsing yields no pack.
     */
    public static StickerAddOn parseStickerInfo(File dir){
        if (dir != null) {
            String json = StickerManager.readPackageJson(dir.getPath());
            StickerPack pack = StickerPackParser.parsePack(json);
            if (pack != null) {
                StickerAddOn model = new StickerAddOn();
                model.setId(pack.getId());
                model.setName(pack.getName());
                model.setFilePath(dir.getPath());
                model.setIconPath(dir.getPath() + "/icon.png");
                model.setPreviewPath(dir.getPath() + "/tab_icon.png");
                model.setInfo(pack);
                // the installed pack's folder, which its updates go to
                pack.setShareUrl(dir.getPath());
                return model;
            }
        }
        return null;
    }

    /**
     * Icon and preview paths are built from fixed file names in the folder without checking that
     * those files exist.
     */
    public static StickerAddOn readStickerInfo(File dir) {
        if (dir == null) return null;

        String json = StickerManager.readPackageJson(dir.getPath());
        StickerPack pack = StickerPackParser.parsePack(json);
        if (pack == null) return null;
        StickerAddOn model = new StickerAddOn();
        model.setId(pack.getId());
        model.setName(pack.getName());
        model.setFilePath(dir.getPath());
        model.setIconPath(dir.getPath() + "/icon.png");
        model.setPreviewPath(dir.getPath() + "/tab_icon.png");
        model.setInfo(pack);
        return model;
    }

    // Returns the file content, or "null" when it is empty or cannot be read completely
    public static String readPackageJson(String dir){
        StringBuilder builder = null;
        // The leading slash in the child name still resolves to package.json inside dir.
        File file = new File(dir, "/package.json");
        try {
            // A missing file also has length 0, so this returns the four-letter text "null" rather
            // than a null reference.
            if (file.length() == 0) return String.valueOf(builder);
            FileInputStream fileIS = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS));

            StringBuilder content = new StringBuilder();
            String line;
            try {
                // readLine drops line breaks, so multi-line JSON is joined into one line, which
                // JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
            } catch (Exception e) {
                // An error during reading returns the lines read so far, not "null".
                return String.valueOf(content);
            }

            // Close
            reader.close();
            fileIS.close();
            builder = content;
        } catch (Exception e) {
            // Errors before content is assigned, such as failing to open the file, leave builder
            // null and return "null".
            return String.valueOf(builder);
        }

        return String.valueOf(builder);
    }

    /**
     * Blocks the calling thread until Glide finishes the download, so it belongs on a background
     * thread, as in the callers below. Returns Glide's downloaded file, not the copy; interruption
     * or a failed download returns null without copying.
     */
    public static File downloadAndCopy(final Context context, final String path, String targetPath, String targetFileName){
        try {
            File file = Glide.with(context.getApplicationContext()).downloadOnly().load(path).submit().get();
            FileUtils2.copyFile(file, targetPath, targetFileName);
            return file;
        } catch (InterruptedException | ExecutionException e) {
        }
        return null;
    }

    public static void copyTabIcon(final Context context, final StickerPack pack){
        // Runs on the shared background pool so the blocking download stays off the caller's
        // thread.
        BackgroundExecutor.getInstance().getDefaultPool().execute(new Runnable(){
            @Override
            public void run() {
                final String cacheDir = getStickerDirFromContext(context);
                downloadAndCopy(context, pack.getTabIcon(), cacheDir + "/" + pack.getId(), "tab_icon.png");
            }
        });
    }

    public static void exportStickerPackage(final Context context, final StickerPack pack, final StickerCallback callback) {
        BackgroundExecutor.getInstance().getDefaultPool().execute(new Runnable(){
            @Override
            public void run() {
                // Install order: package.json is written first, then sticker downloads are queued
                // with a null target folder, then the icon and tab icon are fetched into the pack
                // folder.
                final String cacheDir = getStickerDirFromContext(context);
                final String targetPath = cacheDir + "/" + pack.getId();

                FileUtils2.writeToFile(pack.getPackJson(), context, targetPath + "/package.json");

                List tasks = new ArrayList<>();
                for (Sticker sticker : pack.getStickers()) {
                    StickerRepository.getInstance().addDownloadTask(tasks, pack.getId()+"", sticker, null);
                }
                StickerRepository.getInstance().startDownload(context, tasks);

                downloadAndCopy(context, pack.getIconUrl(), targetPath, "icon.png");
                downloadAndCopy(context, pack.getTabIcon(), targetPath, "tab_icon.png");
            }
        });
    }

    public static void updateSticker(final Context context, final StickerPack pack, final StickerPack packSync) {
        // Compares the fresh pack with the installed copy packSync and rewrites only what changed,
        // in the folder stored as packSync's share URL by parseStickerInfo. Returns at once if
        // either pack is null.
        if (pack == null || packSync == null) return;
        BackgroundExecutor.getInstance().getDefaultPool().execute(new Runnable() {
            @Override
            public void run() {
                final String stickerDirFromContext = getStickerDirFromContext(context);
                final String targetPath = packSync.getShareUrl();

                List tasks = new ArrayList<>();
                for (Sticker sticker : pack.getStickers()) {
                    for (Sticker item: packSync.getStickers()) {
                        // A sticker is refetched only when its id matches an installed one and its
                        // full URL differs, so stickers with no id match are not downloaded.
                        // Example: id 3 installed with a.gif and fresh with b.gif queues a
                        // download into <folder>/stickers.
                        if (sticker.getId() == item.getId() && !sticker.getFullUrl().equals(item.getFullUrl())) {
                            StickerRepository.getInstance().addDownloadTask(tasks, pack.getId() + "", sticker, targetPath + "/stickers");
                        }
                    }
                }
                StickerRepository.getInstance().startDownload(context, tasks);

                // 更新icon
                if (!pack.getIconUrl().equals(packSync.getIconUrl())) {
                    downloadAndCopy(context, pack.getIconUrl(), targetPath,  "icon.png");
                }

                // 更新tab icon
                if (!pack.getTabIcon().equals(packSync.getTabIcon())) {
                    downloadAndCopy(context, pack.getTabIcon(), targetPath, "tab_icon.png");
                }

                // 更新package
                FileUtils2.writeToFile(pack.getPackJson(), context, targetPath + "/package.json");
            }
        });
    }

    public static List<StickerPackData> toStickerItems(List<StickerPack> list){
        // Wraps each pack with type 3; toStickerItemsWithType lets callers choose another type.
        return toStickerItemsWithType(list, 3);
    }

    public static List<StickerPackData> toStickerItemsWithType(List<StickerPack> list, int type){
        List<StickerPackData> result = new ArrayList<StickerPackData>();
        // When ListUtils reports the list empty, the result is a new empty list rather than null.
        if (ListUtils.isListEmpty(list)) {
            return result;
        }
        for (StickerPack item: list) {
            StickerPackData data = new StickerPackData();
            data.setType(type);
            data.setPack(item);
            result.add(data);
        }
        return result;
    }

    public static String getCopyDir(Context context){
        return context.getFilesDir() + "/glide_copy";
    }

    /**
     * Every call copies to the same temp.gif path under the glide_copy folder, so each copy takes
     * the previous one's place. Returns "" for a null or missing file.
     */
    public static String copyGifToTemp(File gifFile) {
        if (gifFile != null && gifFile.exists()) {
            String dir = getCopyDir(MyKeyboardApplication.getContext());
            File file = new File(dir, "temp.gif");
            FileUtils2.copyFile(gifFile, dir, "temp.gif");
            return file.getAbsolutePath();
        }

        return "";
    }

    /**
     * Returns null for null or empty input, "" when there is no dot, and otherwise the text from
     * the last dot on, dot included: " pic.GIF " gives ".GIF".
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) return null;
        String s = path.trim();
        int index = s.lastIndexOf(".");
        if (index < 0) return "";
        return s.substring(index);
    }

    /**
     * Removes the pack folder named by id and then the repository entry with that id.
     */
    public static void deleteSticker(int id){
        FileUtils2.deletePath(getStickerDirFromContext(MyKeyboardApplication.getContext())+"/"+id);
        StickerRepository.getInstance().deletePack(id);
    }

    /**
     * The folder is found by name, but the repository entry is still removed by id, so both
     * arguments must refer to the same pack.
     */
    public static void deleteStickerByName(int id, String stickerName){
        FileUtils2.deletePath(getStickerDirFromContext(MyKeyboardApplication.getContext())+ "/" + stickerName);
        StickerRepository.getInstance().deletePack(id);
    }

    /**
     * Writes the ids joined by commas, so ids 5, 2, 9 give "5,2,9". The comma is skipped for any
     * item equal to the last one, and an empty list stores an empty string.
     */
    public static void saveStickerOrder(Context context, List<StickerAddOn> list) {
        StringBuilder result = new StringBuilder();
        for (StickerAddOn item: list) {
            result.append(item.getId());
            if (!item.equals(list.get(list.size() - 1))) result.append(",");
        }
        SettingsPrefs.setStickerAddonSort(context, result.toString());
    }


    /**
     * Each item whose id appears in the saved string gets that position as its index, and other
     * items keep their current index. Saved "9,4" sets id 9 to index 0 and id 4 to index 1; a
     * repeated id takes its last position. Integer.valueOf throws NumberFormatException on a
     * non-numeric entry.
     */
    public static void sortStickers(Context context, List<StickerAddOn> list) {
        String sorted = SettingsPrefs.getStickerAddonSort(context);
        if (!TextUtils.isEmpty(sorted)) {
            String[] arr = sorted.split(",");
            for (StickerAddOn item : list) {
                for (int i=0; i< arr.length; i++) {
                    if (Integer.valueOf(arr[i]) == item.getId())  item.setIndex(i);
                }
            }
        }
        Collections.sort(list, new AMStickerAddOnComparator());
        // Saving the sorted list back records any packs missing from the old string, so the next
        // call sees them too.
        saveStickerOrder(context, list);

    }
}
