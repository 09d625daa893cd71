/*
 * Tracks images exported from the sticker editor, kept as records in ExportedImageDatabase plus
 * files on disk. exportAsImage asks the Editor for a bitmap; ExportBitmapListener receives it and
 * runs ExportTask. ExportTask calls saveEditorBitmap and routes its result, an image or an error
 * string, to the ExportCallback. Deletions go through deleteImageFiles on a background task.
 * getAllExportedImages rebuilds an empty database from the My Works folder through
 * syncImagesFromDisk. The class also trims the external image cache at most every twelve hours and
 * stores the editor's scaling settings.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyrirex.boilerplate.utils.AppLogger;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;
import com.cyrirex.image_editor.editor.Editor;

import app.fileicons.FileIconLoader;

import editor.EditorState;

import storage.ExportedImageDatabase;

import common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;

import krk.anime.animekeyboard.stickermodel.AMExportedEditorImage;

public class ExportedImageManager implements AppLogger {

    public Context context;
    public ExportedImageDatabase database = null;
    public static ExportedImageManager instance;

    /**
     * The database is created and initialized here, before any other method of the instance can
     * use it.
     */
    public ExportedImageManager(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;
        this.database = new ExportedImageDatabase(context);
        this.database.initialize();
    }

    public static ExportedImageManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new ExportedImageManager(context);
        return instance;
    }

    /**
     * Both this task and ExportTask name AsyncTask.SERIAL_EXECUTOR, so deletions and saves share
     * one queue and run one after another in submission order.
     */
    public void deleteImageAsync(final AMExportedEditorImage image, final DeleteCallback callback) {
        new PreferredExecutorAsyncTask<File, Integer, Boolean>() {
            @Override
            public void cancelAsyncTask(boolean interruptIfRunning) {

            }

            @Override
            public Boolean doInBackground(File... files) {
                return deleteImageFiles(image);
            }

            @Override
            public void onPostExecute(Boolean res) {
                if (res == true) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.SERIAL_EXECUTOR;
            }
        }.executeOnPreferredExecutor();
    }

    /**
     * The database record goes first, then the WebP file, the original file and the draft template
     * folder, each only if present on disk; the method returns true whenever it returns.
     */
    public boolean deleteImageFiles(AMExportedEditorImage image) {
        database.removeImage(image);
        if (image.getWebpImageFile().exists()) {
            image.getWebpImageFile().delete();
        }
        if (image.getOriginalImageFile().exists()) {
            image.getOriginalImageFile().delete();
        }

        if (image.getDraftTemplateFolder().exists()) {
            FbbFileSystem.deleteRecursively(image.getDraftTemplateFolder(), true);
        }

        return true;
    }

    public interface DeleteCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Makes two passes over the My Works folder. The first maps the id in each subfolder's
     * uniqueId.dat to the folder's numeric name. The second computes an id for each plain file and
     * inserts a record when that id matches a folder and the file's dimensions can be read.
     * Example: folder 3001 holds uniqueId.dat with id X and a file's computed id is X, so a record
     * with item 3001 and category 3000 is inserted.
     */
    public final int syncImagesFromDisk() {
        log("getAllExportedEditorImages  size is zero");
        File myWorksDir = FbbFileSystem.getMyWorksDir();
        File[] files = myWorksDir.listFiles();

        // listFiles returns null when the folder is missing or unreadable; that case and an empty
        // folder both yield 0.
        if (files == null || files.length == 0) {
            log("No files found to insert");
            return 0;
        }

        int itemsUpdated = 0;
        HashMap<String, Integer> knownIdMap = new HashMap<>();
        ArrayList<File> unknownFiles = new ArrayList<>();
        for (File f : files) {
            if (f == null || !f.isDirectory()) {
                continue;
            }

            File idFile = new File(f, "uniqueId.dat");
            if (idFile.exists()) {
                log("adding to knownIdMap : " + Logger.readUniqueId(idFile) + " | " + f.getName());
                try {
                    knownIdMap.put(Logger.readUniqueId(idFile), Integer.parseInt(f.getName()));
                } catch (NumberFormatException ignored) {
                    // a folder whose name is no id is skipped
                }
            } else {
                unknownFiles.add(f);
            }
        }

        for (File file : files) {
            if (file == null || file.isDirectory()) {
                continue;
            }

            String uniqueId = Logger.computeUniqueId(file);
            IntSize dims = FileIconLoader.getImageDimensions(file);
            // A plain file is tied to a folder number only through a uniqueId.dat holding the same
            // computed id.
            Integer assumedId = knownIdMap.get(uniqueId);
            // Files whose dimensions cannot be read, or with no known id, are left out of the database.
            if (dims == null || assumedId == null) {
                log("Size or id is null, so not adding to database");
            } else {
                int stickerCategoryId = (assumedId / 1000) * 1000; // Since 3_001 , 3_002, so 3_000;
                log("For inserting ( " + assumedId + " ) : " + uniqueId + " | " + dims + " | " + stickerCategoryId);
                try {
                    database.insertImageRecord(uniqueId, dims, stickerCategoryId, assumedId);
                } catch (Exception e) {
                }
                // The count rises even when the insert throws, so it counts attempted inserts;
                // getAllExportedImages uses it only to decide whether to read the database again.
                itemsUpdated++;
            }
        }
        return itemsUpdated;
    }

    public interface ExportCallback {
        void onSaved(AMExportedEditorImage image);
        void onError(String error);
    }

    /**
     * The callback is reached through ExportBitmapListener, either directly when no bitmap comes
     * back or after ExportTask finishes saving.
     */
    public void exportAsImage(Editor editor, ExportCallback callback) {
        editor.exportAsBitmapWithScale(new ExportBitmapListener(this, editor, callback));
    }


    private static class ExportBitmapListener implements FileIconLoader.IconLoadListener {
        final ExportedImageManager manager;
        final Editor editor;
        final ExportCallback callback;

        public ExportBitmapListener(final ExportedImageManager manager, final Editor editor, final ExportCallback callback) {
            this.manager = manager;
            this.editor = editor;
            this.callback = callback;
        }

        @Override
        public void onFileIconLoadingComplete(final Bitmap bitmap) {
            // Saving is handed to ExportTask so the disk writes run on its executor; the bitmap
            // travels with the task.
            new ExportTask(this, bitmap).executeOnPreferredExecutor();
        }

        @Override
        public void onFileIconLoadingError() {
            callback.onError("Error exporting image, bitmap is null");
        }

        private static class ExportTask extends PreferredExecutorAsyncTask<File, Integer, Object> {
            final ExportBitmapListener listener;
            final Bitmap bitmap;

            public ExportTask(final ExportBitmapListener listener, final Bitmap bitmap) {
                this.listener = listener;
                this.bitmap = bitmap;
            }

            @Override
            public void cancelAsyncTask(boolean interruptIfRunning) {
            }

            @Override
            public Object doInBackground(File... files) {
                return listener.manager.saveEditorBitmap(listener.editor, bitmap);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.SERIAL_EXECUTOR;
            }

            /**
             * saveEditorBitmap returns an image on success and a String message on failure, so any
             * non-image object is passed on as its text; null gets a fixed message.
             */
            @Override
            public void onPostExecute(Object res) {
                if (res == null) {
                    listener.callback.onError("Error exporting image");
                } else if (res instanceof AMExportedEditorImage) {
                    listener.callback.onSaved((AMExportedEditorImage) res);
                } else {
                    String err = res.toString();
                    listener.callback.onError(err);
                }
            }
        }
    }

    /**
     * EditorState's current pack and item are set to this pack and its default item before the
     * bitmap check, so they change even when the export fails. The item id is the editor's own
     * when positive, else the default; pack 3 with editor item 3001 gives the name "s_3_3001".
     */
    public Object saveEditorBitmap(Editor editor, Bitmap bitmap) {
        int stickerPackId = editor.getParentStickerPackId();
        long defaultItemId = EditorState.getDefaultStickerItemId(stickerPackId);
        EditorState.currentStickerPackId = stickerPackId;
        EditorState.currentStickerItemId = defaultItemId;
        long stickerItemId = editor.getStickerItemIdToEdit() > 0 ? editor.getStickerItemIdToEdit() : defaultItemId;
        String name = "s_" + stickerPackId + "_" + stickerItemId;

        if (bitmap == null) {
            return "Error exporting editor as image";
        }

        AMExportedEditorImage image;
        // A createImage that throws is taken to mean an existing record with that item. Its files
        // and record are deleted and createImage is tried once more; a second failure propagates
        // to the caller.
        try {
            image = database.createImage(
                    name,
                    IntSize.fromBitmap(bitmap),
                    stickerPackId,
                    stickerItemId);
        } catch (Exception e) {
            log("E Image with " + name + " already found : deleting ");
            deleteImageFiles(getExportedImageById(stickerItemId));
            image = database.createImage(
                    name,
                    IntSize.fromBitmap(bitmap),
                    stickerPackId,
                    stickerItemId);
        }


        // Files are written only after the record exists.
        image.createFilesAndFolders(bitmap, context, name);
        return image;
    }

    /**
     * Saves an exported GIF (bitmap is its last frame, stored as the image) or MP4 (no bitmap, the
     * file is copied as it is) as the current pack's default item, like saveEditorBitmap.
     */
    public Object saveFileBitmap(File bitmapFile, Bitmap bitmap, boolean sameSize, IntSize imageSize) {
        // The pack comes from EditorState.currentStickerPackId, which saveEditorBitmap sets, and
        // the item is always the pack's default. A GIF export for pack 3 is named "eigif_3_"
        // followed by that default item. A failed copy returns the exception text as the error.
        if (bitmapFile == null || !bitmapFile.exists()) {
            return "Error exporting file";
        }
        int stickerPackId = EditorState.currentStickerPackId;
        long stickerItemId = EditorState.getDefaultStickerItemId(stickerPackId);
        String name = (bitmap != null ? "eigif" : "eimp4") + "_" + stickerPackId + "_" + stickerItemId;
        AMExportedEditorImage image;
        try {
            image = database.createImage(name, imageSize, stickerPackId, stickerItemId);
        } catch (Exception e) {
            deleteImageFiles(getExportedImageById(stickerItemId));
            image = database.createImage(name, imageSize, stickerPackId, stickerItemId);
        }
        if (bitmap != null) {
            image.createFilesAndFolders(bitmap, context, name);
        } else {
            try {
                org.apache.commons.io.FileUtils.copyFile(bitmapFile, image.getOriginalImageFile());
            } catch (java.io.IOException e) {
                return e.toString();
            }
        }
        return image;
    }

    /**
     * Only an empty database triggers the disk sync, and the database is read again only when the
     * sync counted at least one insert.
     */
    public ArrayList<AMExportedEditorImage> getAllExportedImages() {
        ArrayList<AMExportedEditorImage> images = database.getAllImages();
        if (images.size() == 0 && syncImagesFromDisk() > 0) {
            images = database.getAllImages();
        }
        return images;
    }

    public AMExportedEditorImage getExportedImageById(long stickerItemId) {
        return database.getImageById(stickerItemId);
    }

    /**
     * Uses a twelve-hour window (43,200,000 ms), inclusive at its end; 0 means no trim time has
     * been stored.
     */
    public boolean isDiskCacheTrimmedRecently() {
        long lastCheckedAt = Logger.getLong(context, ExportedImagePrefsKeys.TRIM_LAST_REMOVED_AT_PREFS_KEY, 0L);
        if (lastCheckedAt == 0L) {
            return false;
        }
        long now = new Date().getTime();
        return (now - lastCheckedAt) <= (((1000 * 60) * 60) * 24)/2;
    }

    public void trimDiskCache() {
        try {
            if (isDiskCacheTrimmedRecently()) {
                log("isDiskCacheTrimmingCheckedAlready: Checked already true");
                return;
            }

            long oldest = (new Date().getTime()) - (((1000 * 60) * 60) * 24)/2;
            File dir = FbbFileSystem.getExternalCacheImagesDir(context);
            File[] files = dir.listFiles();
            // Old files are removed only when the cache folder holds more than ten entries. The
            // time is stored either way, and any exception skips storing it, so the next call
            // retries.
            if (files != null && files.length > 10) {
                for (File file : files) {
                    if (file.lastModified() < oldest) {
                        log("This file should be deleted : " + file.getName() + " : " + file.lastModified());
                        file.delete();
                    }
                }
            }

            Logger.putLong(context, ExportedImagePrefsKeys.TRIM_LAST_REMOVED_AT_PREFS_KEY, new Date().getTime());
        } catch (Exception e) {}
    }

    public static class ExportedImagePrefsKeys {
        public static final String TRIM_LAST_REMOVED_AT_PREFS_KEY = "EXPORTED_EDITOR_IMAGES_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT";
    }

    //region Logger

    @Override
    public void log(String message) {
        Logger.log(getClass().getSimpleName(), message);
    }

    @Override
    public void logError(String message) {
        Logger.logError(getClass().getSimpleName(), message);
    }

    @Override
    public void logWarning(String message) {
        Logger.logWarning(getClass().getSimpleName(), message);
    }

    //endregion

    public void setUseScaling(boolean value) {
        // The old flag is read before the new one is stored. Storing first would make
        // getUseScaling already return false, and the reset would never run.
        if (value == false && getUseScaling() == true) {
            // Scaling is being turned off, so the last used scaling is reset to 1
            setLastUsedScaling(1L);
        }
        Logger.putBoolean(context, USE_SCALING_PREFS_KEY, value);
    }

    public boolean getUseScaling() {
        // Scaling counts as on until it is set otherwise.
        return Logger.getBoolean(context, USE_SCALING_PREFS_KEY, true);
    }

    /**
     * The value is stored as a long; setUseScaling writes 1 here when scaling is turned off.
     */
    public void setLastUsedScaling(long scale) {
        Logger.putLong(context, LAST_USED_SCALING_PREFS_KEY, scale);
    }

    public static String USE_SCALING_PREFS_KEY = "USE_SCALING_IN_EDITOR";
    public static String LAST_USED_SCALING_PREFS_KEY = "LAST_USED_SCALING_IN_EDITOR";
}
