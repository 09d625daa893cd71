/*
 * Describes one downloadable pattern image that belongs to an AMPatternCategory. It is built from
 * JSON holding an id and an optional extension, or rebuilt from a cached file name of the form
 * category_item through PatternsManager. getOriginalImageSync decodes the cached file in the
 * patterns folder when it exists. Otherwise it downloads from originalImageUrl and writes the
 * result as PNG to that cache path. getOriginalImageAsync runs the same work on a pool executor
 * and reports to an IconLoadListener.
 */
package krk.anime.animekeyboard.stickermodel;

import imagedownload.ImageDownloader;
import app.fileicons.FileIconLoader;
import app.sticker.content.PatternsManager;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyrirex.boilerplate.utils.FbbApi;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import common.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class AMPatternItem {
    long id;
    AMPatternCategory patternCategory;
    private String originalImageUrl;

    public AMPatternItem(JSONObject obj, AMPatternCategory patternCategory) throws JSONException {
        id = obj.getLong("id");
        this.patternCategory = patternCategory;
        // The extension defaults to png: id 42 with no "extension" key gives a URL ending in
        // "/uploads/patterns/patterns/42_originalImage.png".
        originalImageUrl = FbbApi.baseUrlPort80 + "/uploads/patterns/patterns/" + id + "_originalImage." + obj.optString("extension", "png");
    }

    /**
     * For a name like "7_42.jpg", the category is 7 and the item is 42. No underscore, an unknown
     * category, or a non-numeric part gives null, and exceptions are logged. Only the id is put
     * into the JSON, so the rebuilt URL uses the png default.
     */
    public static AMPatternItem fromFileName(Context context, String fileName) {
        try {
            if (!fileName.contains("_")) return null;
            fileName = Logger.removeExtension(fileName);
            String[] splitFileName = fileName.split("_");
            AMPatternCategory patternCategory = PatternsManager.getInstance(context).getPatternById(Long.parseLong(splitFileName[0]));
            if (patternCategory == null) return null;
            long patternId = Long.parseLong(splitFileName[1]);
            JSONObject obj = new JSONObject();
            obj.put("id", patternId);
            AMPatternItem out = new AMPatternItem(obj, patternCategory);
            return out;
        } catch (Exception exception) {
            Logger.logError("Error @ fromFIleName pattern Item : " + exception);
        }
        return null;
    }

    /**
     * Creates the patterns folder when it is missing and always writes PNG at quality 100, even
     * though the cache name is built from a ".jpg" name. IO errors are ignored.
     */
    public void createFilesAndFolders(Bitmap bitmap) {
        try {
            if (!getWorkingFolder().exists()) getWorkingFolder().mkdirs();
            try (FileOutputStream out = new FileOutputStream(getOriginalImageFile().getAbsolutePath())) {
                bitmap.compress(Bitmap.CompressFormat.PNG,100, out);
            }
        } catch (IOException e) {}
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AMPatternItem) {
            return this.id == ((AMPatternItem) obj).getId();
        } else
            return toString().equals(obj.toString());
    }

    public long getId() {
        return this.id;
    }

    public File getOriginalImageFile() {
        // The name combines category id and item id in the same underscore form that fromFileName
        // parses back.
        return new File(getWorkingFolder(), FileIconLoader.cacheFileName(patternCategory.getId() + "_" + getId() + ".jpg"));
    }

    public Bitmap getOriginalImageSync(Context context){
        // A cached file is decoded at the tinySize preset, while a fresh download is returned at
        // full size. A null download or an IOException gives null, and nothing is written.
        if (getOriginalImageFile().exists()) {
            log("Getting getOriginalImageSync for " + getOriginalImageFile().getAbsolutePath());
            return FileIconLoader.loadIconForSize(context, getOriginalImageFile(), true, FileIconLoader.SizePresets.tinySize);
        } else {
            try {
                Bitmap b = ImageDownloader.downloadBitmap(getOriginalImageUrl());
                if(b!=null) {
                    createFilesAndFolders(b);
                    return b;
                } else {
                    return b;
                }
            } catch (IOException e) {
                return null;
            }
        }
    }

    public void getOriginalImageAsync(Context context, FileIconLoader.IconLoadListener iconLoadListener) {
        new PreferredExecutorAsyncTask<String, String, Bitmap>() {
            @Override
            public Bitmap doInBackground(String... strings) {
                return getOriginalImageSync(context);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                // Once the task is cancelled, neither listener method is called.
                if (!isCancelled()) {
                    if (bitmap != null) {
                        iconLoadListener.onFileIconLoadingComplete(bitmap);
                    } else {
                        iconLoadListener.onFileIconLoadingError();
                    }
                }
            }

            @Override
            public void cancelAsyncTask(boolean bool) {
                // Forwards to cancel(true), which makes onPostExecute skip the listener.
                cancel(true);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTaskExecutors.POOL_EXECUTOR;
            }
        }.executeOnPreferredExecutor(new String[] {});
    }

    public String getOriginalImageUrl() {
        return this.originalImageUrl;
    }

    public AMPatternCategory getPatternCategory() {
        return patternCategory;
    }

    public File getWorkingFolder() {
        return FbbFileSystem.getPatternsDir();
    }

    /**
     * True as soon as the cache file exists, without checking what it contains.
     */
    public boolean isDownloaded() {
        return getOriginalImageFile().exists();
    }

    public void log(String string) {
        Logger.log(this.getClass().getSimpleName(), string);
    }

    public void logError(String string) {
        Logger.logError(this.getClass().getSimpleName(), string);
    }

    public void logWarning(String string) {
        Logger.logWarning(this.getClass().getSimpleName(), string);
    }

    @Override
    public String toString() {
        return "" + this.id;
    }
}
