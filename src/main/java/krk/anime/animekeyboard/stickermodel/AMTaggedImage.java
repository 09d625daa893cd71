/*
 * Models one downloadable image built from a JSON record: its category, person and keywords, plus
 * the raw JSON and full URLs of its original and thumbnail versions. Bitmaps are looked up first
 * in the publicly saved copy, then in the cached original in the working folder, and only then
 * downloaded. A downloaded original is written into the cache as PNG, but a downloaded thumbnail
 * is not stored. saveToDiskAsPublic needs the cached original to exist, re-encodes it as JPEG into
 * the saved-images folder, stores the item's JSON through Logger under a key derived from that
 * file's name, and stamps EXIF tags. toJsonObject writes the same keys that from reads, so stored
 * JSON can be parsed back.
 */
package krk.anime.animekeyboard.stickermodel;

import app.fileicons.FileIconLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyrirex.boilerplate.utils.AMOrientation;
import com.cyrirex.boilerplate.utils.FbbApi;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import imagedownload.ImageDownloader;
import krk.anime.animekeyboard.R;
import common.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class AMTaggedImage {

    long id;
    String uniqueId;
    String keywords;
    AMTaggedImageCategory category;
    AMTaggedImagePerson person;
    protected AMOrientation imageOrientation;
    protected IntSize imageSize;
    /**
     * Kept whole so toJsonObject can write it back as received and getFileSizeInBytes can read its
     * optional size.
     */
    JSONObject originalImageJson;
    /**
     * Full URL: the base URL constant joined to the record's relative url value.
     */
    private String originalImageUrl;
    JSONObject thumbnailImageJson;
    private String thumbnailImageUrl;

    /**
     * Runs getOriginalImageSync on AsyncTask.THREAD_POOL_EXECUTOR. A null result, such as a failed
     * download, is reported as onFileIconLoadingError, and once the task is cancelled the listener
     * hears nothing.
     */
    public void getOriginalImageAsync(final Context context, final FileIconLoader.IconLoadListener listener) {
        new PreferredExecutorAsyncTask<String, String, Bitmap>() {

            @Override
            public Bitmap doInBackground(String... param) {
                return getOriginalImageSync(context);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    if (bitmap != null) {
                        listener.onFileIconLoadingComplete(bitmap);
                    } else {
                        listener.onFileIconLoadingError();
                    }
                }
            }

            @Override
            public void cancelAsyncTask(boolean b) {
                cancel(true);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }.executeOnPreferredExecutor(new String[0]);
    }

    /**
     * Same flow as getOriginalImageAsync but runs getThumbnailSync, so disk hits are decoded at
     * the small icon size.
     */
    public void getThumbnailAsync(final Context context, final FileIconLoader.IconLoadListener listener) {
        new PreferredExecutorAsyncTask<String, String, Bitmap>() {

            @Override
            public Bitmap doInBackground(String... param) {
                return getThumbnailSync(context);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    if (bitmap != null) {
                        listener.onFileIconLoadingComplete(bitmap);
                    } else {
                        listener.onFileIconLoadingError();
                    }
                }
            }

            @Override
            public void cancelAsyncTask(boolean b) {
                cancel(true);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }.executeOnPreferredExecutor(new String[0]);
    }

    /**
     * A JSONException from either image object stops parsing where it occurs and is ignored. For
     * example, a missing orientation leaves imageOrientation, imageSize and every thumbnail field
     * null, while originalImageUrl and originalImageJson are already set.
     */
    public AMTaggedImage(long id, String uniqueId, AMTaggedImageCategory imageCategory, AMTaggedImagePerson person,
                         String keywords, JSONObject originalImageDataJsonObject, JSONObject thumbnailJosnObject) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.keywords = keywords;
        this.category = imageCategory;
        this.person = person;
        try {
            parseOriginalImageJson(originalImageDataJsonObject);
            parseThumbnailImageJson(thumbnailJosnObject);
        } catch (JSONException e) {
        }
    }

    public static void log(String message) {
        Logger.log("TaggedImage", message);
    }

    private void parseOriginalImageJson(JSONObject json) throws JSONException {
        originalImageUrl = FbbApi.baseUrlPort80 + json.getString("url");
        originalImageJson = json;
        // Orientation and size are read from the same JSON object as the original's URL.
        imageOrientation = AMOrientation.from(json.getString("orientation"));
        imageSize = IntSize.fromJson(json);

    }

    private void parseThumbnailImageJson(JSONObject json) throws JSONException {
        thumbnailImageUrl = FbbApi.baseUrlPort80 + json.getString("url");
        thumbnailImageJson = json;
    }

    /**
     * Reads the keys written by toJsonObject. A missing top-level key or a missing category key
     * throws to the caller, while errors inside the two image objects are swallowed by the
     * constructor.
     */
    public static AMTaggedImage from(JSONObject json) throws JSONException {
        return new AMTaggedImage(json.getLong("id"), json.getString("uniqueId"),
                AMTaggedImageCategory.from(json.getJSONObject("category")),
                AMTaggedImagePerson.from(json.getJSONObject("person")),
                json.getString("keywords"), json.getJSONObject("originalImage"), json.getJSONObject("thumbnailImage"));

    }

    /**
     * Caches a downloaded original by creating the working folder and writing the bitmap as PNG at
     * quality 100 to getOriginalImageFile. IO errors are ignored, so the cache file may simply
     * stay absent. The finally block closes the stream even if compress throws.
     */
    public void createFilesAndFolders(Bitmap bitmap) {

        try {
            getWorkingFolder().mkdirs();
            FileOutputStream out = new FileOutputStream(getOriginalImageFile().getAbsolutePath());
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
        }

    }

    /**
     * Compares by id against another AMTaggedImage and by uniqueId against a plain String, so a
     * collection can be searched with a uniqueId. Any other type falls back to identity.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof AMTaggedImage) {
            return ((AMTaggedImage) other).getId() == id;
        } else if (other instanceof String) {
            return (uniqueId.equals(other));
        }

        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, which keeps it consistent
        // with id equality. For example, id 0x100000001 gives 0x100000001 ^ 1 = 0x100000000, which
        // casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Prefers the cached original and falls back to the public copy. The returned file may exist
     * in neither place, so callers must check exists().
     */
    public File getAvailableFullSizeImageFile() {
        File theFile = getOriginalImageFile();
        if (!theFile.exists()) {
            theFile = getSavedPublicImageFile();
        }
        return theFile;
    }

    public AMTaggedImageCategory getCategory() {
        return category;
    }

    /**
     * Returns 0 when the original JSON lacks size, holds null there, or holds a value getLong
     * cannot convert.
     */
    public long getFileSizeInBytes() {
        if (originalImageJson != null && originalImageJson.has("size") && !originalImageJson.isNull("size")) {
            try {
                return originalImageJson.getLong("size");
            } catch (JSONException e) {
            }
        }
        return 0;
    }

    public long getId() {
        return id;
    }

    public AMOrientation getImageOrientation() {
        return imageOrientation;
    }

    public IntSize getImageSize() {
        return imageSize;
    }

    public String getKeywords() {
        return keywords;
    }

    public File getOriginalImageFile() {
        // The cache file name is derived from uniqueId through FileIconLoader.cacheFileName.
        // isDownloaded and both sync getters test whether this file exists.
        return new File(getWorkingFolder(), FileIconLoader.cacheFileName(getUniqueId() + ".jpg"));
    }

    public JSONObject getOriginalImageJsonObject() {
        return originalImageJson;
    }

    /**
     * Lookup order is public copy, then cached original, then network. A file found on disk is
     * decoded at the large preset. A downloaded bitmap is cached through createFilesAndFolders and
     * returned at its downloaded size. A null download or an IOException yields null.
     */
    public Bitmap getOriginalImageSync(Context context) {
        File file = null;
        if (getSavedPublicImageFile().exists()) {
            log("Getting getThumbnailSync for " + getSavedPublicImageFile().getAbsolutePath());
            file = getSavedPublicImageFile();
        } else if (getOriginalImageFile().exists()) {
            log("Getting getOriginalImageSync for " + getOriginalImageFile().getAbsolutePath());
            file = getOriginalImageFile();
        } else {
            try {
                Bitmap thumnail = ImageDownloader.downloadBitmap(getOriginalImageUrl());
                if (thumnail == null)
                    return null;
                createFilesAndFolders(thumnail);
                return thumnail;
            } catch (IOException e) {
                return null;
            }
        }
        return FileIconLoader.loadIconForSize(context, file, true, FileIconLoader.SizePresets.largeSize);
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public AMTaggedImagePerson getPerson() {
        return person;
    }

    public File getSavedPublicImageFile() {
        // Named from the id in hex rather than uniqueId; for example, id 255 gives a name starting
        // with "ff-". This file's name also forms the Logger key used by saveJsonToCache and
        // isJsonSavedInCache.
        return new File(FbbFileSystem.getSavedMemeImagesDir(),
                Long.toHexString(id) + "-Troll_Meme_Images_android.jpg"
        );
    }

    public JSONObject getThumbnailImageJsonObject() {
        return thumbnailImageJson;
    }

    /**
     * Uses the same lookup order as getOriginalImageSync, but disk copies are decoded at the small
     * icon preset. A downloaded thumbnail is returned without being written to disk, so each miss
     * downloads again.
     */
    public Bitmap getThumbnailSync(Context context) {
        File file = null;
        if (getSavedPublicImageFile().exists()) {
            log("Getting getThumbnailSync for " + getSavedPublicImageFile().getAbsolutePath());
            file = getSavedPublicImageFile();
        } else if (getOriginalImageFile().exists()) {
            log("Getting getThumbnailSync for " + getOriginalImageFile().getAbsolutePath());
            file = getOriginalImageFile();
        } else {
            try {
                Bitmap thumnail = ImageDownloader.downloadBitmap(getThumbnailUrl());
                if (thumnail == null)
                    return null;
                return thumnail;
            } catch (IOException e) {
                return null;
            }
        }
        return FileIconLoader.loadIconForSize(context, file, true, FileIconLoader.SizePresets.smallIconSize);
    }

    public String getThumbnailUrl() {
        return thumbnailImageUrl;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public File getWorkingFolder() {
        return FbbFileSystem.getTaggedImagesDir();
    }

    public boolean isDownloaded() {
        return getOriginalImageFile().exists();
    }

    public boolean isJsonSavedInCache(Context context) {
        // True when a non-empty string is stored under "TI_" plus the public file's name, which is
        // the key saveJsonToCache writes.
        return !TextUtils.isEmpty(Logger.getString(context, "TI_" + getSavedPublicImageFile().getName(), null));
    }

    public boolean isSavedToDiskAsPublic() {
        return getSavedPublicImageFile().exists();
    }

    public void removeFromDiskAsPublic() {
        File thePublicPhotoFile = getSavedPublicImageFile();
        if (thePublicPhotoFile.exists()) {
            thePublicPhotoFile.delete();
        }
    }

    public void saveJsonToCache(Context context) {
        try {
            // Stores the toJsonObject text under the key isJsonSavedInCache checks. If
            // serialization throws JSONException, nothing is written and no error surfaces.
            Logger.putString(context, "TI_" + getSavedPublicImageFile().getName(), toJsonObject().toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the existing public file at once if present. Otherwise the original is re-encoded as
     * JPEG into the saved-images folder. The JSON is cached before EXIF is written, and an EXIF
     * failure is only logged, so the file is still returned. Any earlier failure is logged and
     * yields null.
     */
    public File saveToDiskAsPublic(Context context) {
        File publicImageFile = getSavedPublicImageFile();
        if (publicImageFile.exists()) {
            return publicImageFile;
        }

        try {

            // Requiring the cached original here means getOriginalImageSync below takes its
            // cached-file branch rather than downloading, since the public file was already found
            // absent.
            if (!getOriginalImageFile().exists()) {
                throw new Exception("Failed to download Original Image");
            }
            Bitmap bitmap = getOriginalImageSync(context);
            FbbFileSystem.getSavedMemeImagesDir().mkdirs();
            FileOutputStream out = new FileOutputStream(publicImageFile.getAbsolutePath());
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            saveJsonToCache(context);
            try {
                Date currentDate = new Date();
                // EXIF date-time layout; the same current time goes into all three date tags.
                DateFormat dateFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

                ExifInterface theExif = new ExifInterface(publicImageFile.getAbsolutePath());

                theExif.setAttribute(ExifInterface.TAG_MAKE, context.getString(R.string.app_name) + " For Android ( 2.9) ");

                theExif.setAttribute(ExifInterface.TAG_DATETIME, dateFormatter.format(currentDate));
                theExif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateFormatter.format(currentDate));
                theExif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateFormatter.format(currentDate));
                theExif.setAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID, "mtmi_" + uniqueId);
                theExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, bitmap.getHeight() + "");
                theExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, bitmap.getWidth() + "");

                // Only portrait images get an orientation tag here, set to normal.
                if (getImageOrientation() == AMOrientation.PORTRAIT) {
                    theExif.setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL + "");
                }

                // Writes the attributes into the JPEG; without this call the setAttribute calls
                // above do not reach the file.
                theExif.saveAttributes();

            } catch (Exception e) {
                log("Error saving exif attributes " + e);
            }
            return publicImageFile;

        } catch (Exception e) {
            log("Error in saveToDiskAsPublic : " + e);
        }
        return null;
    }

    /**
     * Writes exactly the keys from() reads, with both image JSON objects stored as they were
     * received.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("id", id);
        j.put("uniqueId", uniqueId);
        j.put("category", category.toJsonObject());
        j.put("person", person.toJsonObject());
        j.put("keywords", keywords);
        j.put("originalImage", originalImageJson);
        j.put("thumbnailImage", thumbnailImageJson);
        return j;
    }

    @Override
    public String toString() {
        return id + " ,, " + uniqueId;
    }
}
