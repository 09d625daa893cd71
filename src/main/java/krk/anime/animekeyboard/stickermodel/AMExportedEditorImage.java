/*
 * Models one exported editor image read from a database row and turns it into a sticker WebP file.
 * from(Cursor) reads eight columns into the constructor, which parses the hashtag string and
 * derives the orientation from the image size. doConvertOriginalImageToWebPImageAsync loads a
 * standard-size thumbnail through getThumbnailSync on a pool executor. It hands the thumbnail to
 * doConvert, which writes WebP into the parent sticker pack folder and re-encodes at lower quality
 * while the file is over 102400 bytes. Every file location is derived from id or uniqueId, and a
 * null result from doConvert is what the listener receives as success.
 */
package krk.anime.animekeyboard.stickermodel;

import app.fileicons.FileIconLoader;
import app.sticker.content.HashtagManager;

import common.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyrirex.boilerplate.utils.AMOrientation;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONException;

public class AMExportedEditorImage {
    /**
     * Equality, hashCode, the sticker item id and the pack folder all derive from this value.
     */
    protected long id;
    private String uniqueId;
    private String caption;
    private int numberOfFavorites;
    private boolean isSharedAsTrending;
    private ArrayList<AMHashtag> hashtags;
    private IntSize imageSize;
    private AMOrientation imageOrientation;

    private AMCustomFontLanguage captionLanguage;

    /**
     * userId is stored as uniqueId, whose prefix and value decide the file name. imageSize must be
     * non-null because orientation is computed from it.
     */
    public AMExportedEditorImage(int id, String userId, String caption, AMCustomFontLanguage captionLanguage,
                                 IntSize imageSize, int numFav, boolean sharedAsTrending, String hashTags) {
        this.id = id;
        this.uniqueId = userId;
        this.caption = caption;
        this.captionLanguage = captionLanguage;
        this.numberOfFavorites = numFav;
        this.isSharedAsTrending = sharedAsTrending;
        this.hashtags=HashtagManager.parseHashtags(hashTags);
        this.imageSize=imageSize;
        // Only a strictly wider image is landscape: 600x400 gives LANDSCAPE, while 512x512 and
        // 400x600 give PORTRAIT.
        this.imageOrientation=imageSize.width>imageSize.height? AMOrientation.LANDSCAPE:AMOrientation.PORTRAIT;
    }

    /**
     * Returns null on success or a message on failure, which the async caller turns into a
     * listener call. Opening the stream throws FileNotFoundException when webpFile cannot be
     * created, for example if the pack folder does not exist.
     */
    public static String doConvert(Bitmap image, File webpFile) throws FileNotFoundException {
        if (image == null) return "Failed to init bitmap";
        // the loader's power-of-two sampling can leave it smaller than the 512x512 a sticker pack takes
        image = Bitmap.createScaledBitmap(image, FileIconLoader.SizePresets.standardSize.getWidth(), FileIconLoader.SizePresets.standardSize.getHeight(), true);
        FileOutputStream out = new FileOutputStream(webpFile);
        int quality = 95;
        log("Compressing Native : " + quality);
        // Encoding errors are swallowed, so only the resulting file length decides what happens
        // next.
        try {
            out.write(encodeToBytes(image, quality));
        } catch (Exception | Error e) {

        }
        try {out.close();} catch (Exception e) {}
        // bytes above the 100 KB limit
        long extraFileSize = webpFile.length() - 102400L;
        log("compressed native extraFileSize  : " + extraFileSize);
        // The restart quality depends on the overshoot: 60 KB over gives 65, 30 KB over gives 70,
        // and 10 KB over gives 55.
        if (extraFileSize > 0) {
            if (extraFileSize > 50 * 1024)
                quality = 65;
            else if (extraFileSize > 25 * 1024)
                quality = 70;
            else
                quality = 55;
        }
        // Each pass rewrites the file, then cuts quality by 20 percent with truncation for the
        // next pass, for example 65, 52, 41, 32.
        while (extraFileSize > 0) {
            out = new FileOutputStream(webpFile);
            log("Compressing loop : (extraFileSize : " + extraFileSize + ") " + quality);
            try {
                out.write(encodeToBytes(image, quality));
            } catch (Exception | Error e) {

            }
            extraFileSize = webpFile.length() - 102400L;
            quality = (int) (quality * 0.8);
            try {out.close();} catch (Exception e) {}
        }
        // A file this small is left on disk, and only the returned message signals the failure.
        if (webpFile.length() < 1024) { // higher than 1024 bytes file should be considered good.
            return "Converted file size is too small " + Logger.formatFileSize(webpFile.length());
        }
        return null;
    }

    /**
     * Encodes into memory so the caller can write the whole result in one call and then judge it
     * by file length.
     */
    public static byte[] encodeToBytes(Bitmap input, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        input.compress(Bitmap.CompressFormat.WEBP, quality, os);
        return os.toByteArray();
    }

    /**
     * Expects columns in this order: id, unique id, caption, language, size JSON, favorite count,
     * trending flag (1 means true) and hashtag string. A null or empty language column keeps
     * ENGLISH.
     */
    public static AMExportedEditorImage from(Cursor cursor) throws JSONException {
        AMCustomFontLanguage captionLang = AMCustomFontLanguage.ENGLISH;
        try {
            cursor.getString(3);
        } catch (Exception exc) {

        }
        if (!TextUtils.isEmpty(cursor.getString(3))) {
            captionLang = AMCustomFontLanguage.from(cursor.getString(3));
        }

        return new AMExportedEditorImage(cursor.getInt(0), cursor.getString(1),
                cursor.getString(2), captionLang, IntSize.fromJsonString(cursor.getString(4)),
                cursor.getInt(5), cursor.getInt(6) == 1, cursor.getString(7));
    }

    public static void log(String string) {
        Logger.log("ExportedEditorImage", string);
    }

    /**
     * Writes the bitmap as lossless PNG under getFileName in the works folder. An IOException is
     * ignored, so the caller cannot tell whether the write happened.
     */
    public void createFilesAndFolders(Bitmap bitmap, Context context, String backgroundFrameName) {
        try {
            getWorkingFolder().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(getOriginalImageFile().getAbsolutePath())) {
                bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
            }
        } catch (IOException e) {
        }
    }

    /**
     * doConvert returns null on success, so an empty result calls onConvertSuccess. Any exception
     * or Error text comes back with a "Failed : " prefix.
     */
    @SuppressLint("StaticFieldLeak")
    public void doConvertOriginalImageToWebPImageAsync(Context context,
                                                       DoConvertOriginalImageToWebPImageAsyncListener listener) {

        new PreferredExecutorAsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... objects) {
                try {
                    return doConvert(getThumbnailSync(context, FileIconLoader.SizePresets.standardSize), getWebpImageFile());
                } catch (Exception e) {
                    return e.toString();
                } catch (Error err) {
                    return err.toString();
                }
            }

            @Override
            public void onPostExecute(String s) {
                if (TextUtils.isEmpty(s)) {
                    listener.onConvertSuccess();
                } else {
                    listener.onConvertError("Failed : " + s);
                }
            }

            // Does nothing, so calling it does not stop a running conversion.
            @Override
            public void cancelAsyncTask(boolean bool) {

            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTaskExecutors.POOL_EXECUTOR;
            }
        }.executeOnPreferredExecutor(new String[]{});
    }

    /**
     * Throws for any argument that is not an AMExportedEditorImage, including null, because
     * instanceof is false for null. Otherwise only the ids are compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AMExportedEditorImage)) {
            log("ExportedEditorImage equals, this should not happen");
            throw new RuntimeException("ExportedEditorImage equals, this should not happen : " + this + ",, " + obj);
        }
        return ((AMExportedEditorImage) obj).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id, so objects that are equal by id hash the same.
        return (int) (id ^ (id >>> 32));
    }

    public File getDraftTemplateFolder() {
        return new File(FbbFileSystem.getMyWorksDir(),  "" + getId());
    }

    /**
     * hasTransparency returns true, so the name here is always uniqueId plus ".png".
     */
    public String getFileName() {
        if (hasTransparency()) return uniqueId + ".png";
        else if (hasAnimation()) return uniqueId + ".gif";
        else if (hasVideoMp4()) return uniqueId + ".mp4";
        else return uniqueId + ".jpg";
    }

    public long getId() {
        return id;
    }

    public File getOriginalImageFile() {
        return new File(FbbFileSystem.getMyWorksDir().getAbsolutePath(), getFileName());
    }

    public File getParentStickerPackFolder() {
        return new File(FbbFileSystem.getBaseDir(), "" + getParentStickerPackId());
    }

    /**
     * Rounds the item id down to a multiple of 1000: item 12345 belongs to pack 12000, and 999
     * belongs to pack 0.
     */
    public int getParentStickerPackId() {
        return (getStickerItemId() / 1000) * 1000;
    }

    public int getStickerItemId() {
        return (int) id;
    }

    /**
     * The preset is matched by reference, and only mediumSize goes through the saved-copy cache. A
     * cache miss loads from the original and saves the result, and null is returned if that load
     * fails. Other sizes are loaded fresh on every call.
     */
    public Bitmap getThumbnailSync(Context context, IntSize imageSize) {
        Bitmap bitmap;
        if (imageSize == FileIconLoader.SizePresets.mediumSize) {
            bitmap = FbbFileSystem.loadExportedEditorImage(context, this);
            if (bitmap != null) return bitmap;
            else {
                // load actual image and save to folder
                bitmap = FileIconLoader.loadEditorImageIcon(context, this);
                if (bitmap != null) {
                    FbbFileSystem.saveExportedEditorImage(context, this, bitmap);
                    return bitmap;
                } else {
                    log("Bitmap is null for " + this + " - " + getOriginalImageFile().getAbsolutePath() + " -- ");
                    return bitmap;
                }
            }
        }
        log("Getting thumb for " + getOriginalImageFile().getAbsolutePath());
        return FileIconLoader.loadEditorImageIconForSize(context, this, imageSize);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Item 12345 maps to the file 12345.webp inside the pack folder named 12000.
     */
    public File getWebpImageFile() {
        return new File(getParentStickerPackFolder(), getStickerItemId() + ".webp");
    }

    public File getWorkingFolder() {
        return FbbFileSystem.getMyWorksDir();
    }

    /**
     * Both prefix checks dereference uniqueId, so a null unique id throws here.
     */
    public boolean hasAnimation() { // gif
        return uniqueId.startsWith("eigif");
    }

    public boolean hasTransparency() { // transparent
        return true;
    }

    public boolean hasVideoMp4() { // mp4 video
        return uniqueId.startsWith("eimp4");
    }

    @Override
    public String toString() {
        return "" + id + " --- " + uniqueId + " -- " + caption + " ,, " + captionLanguage + isSharedAsTrending + " -- " + hashtags + " ,, " + imageSize + " ,, " + imageOrientation;
    }

    /**
     * Called by the async converter, which calls exactly one of the two methods per run.
     */
    public interface DoConvertOriginalImageToWebPImageAsyncListener {
        void onConvertSuccess();

        void onConvertError(String string);
    }
}
