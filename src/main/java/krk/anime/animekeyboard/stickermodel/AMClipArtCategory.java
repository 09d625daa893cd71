/*
 * Models one downloadable clip art category. Its metadata comes from a server JSON object via
 * from, and its files live in a per-category folder under the clip arts directory. The thumbnail
 * is read from icon.png in that folder or, if that file is absent, downloaded and written there.
 * downloadArchiveFromServerAndExtract saves the archive as temp.zip in the same folder, unpacks it
 * in place and deletes it. isDownloaded and the clip art loaders then read back the .mtmi files
 * that unpacking produced, and the clipArts list is filled lazily from disk on first access.
 */
package krk.anime.animekeyboard.stickermodel;

import app.background.BackgroundUtils;

import app.fileicons.FileIconLoader;

import imagedownload.ImageDownloader;

import common.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.cyrirex.boilerplate.utils.FbbApi;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import krk.anime.animekeyboard.MyKeyboardApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two categories are considered the same when their ids match; the display name only decides where
 * the files are stored.
 */
public class AMClipArtCategory {

    long id;
    String displayName;
    int numberOfItems;
    int orderByIndex;
    long sizeOfArchiveFile;
    String thumbnailImageUrl;
    /**
     * Holds the final URL, because the constructor prefixes paths that begin with "/" with the
     * server base.
     */
    String archiveToDownloadUrl;
    /**
     * Default shared preferences; only the constructor reads them, to get the server base URL.
     */
    SharedPreferences prefs;

    /**
     * Stays null until getClipArts, getClipArt or loadClipArtsFromDisk first runs.
     */
    ArrayList<AMClipArt> clipArts;

    /**
     * Runs getThumbnailSync on AsyncTask's thread pool. It hands the bitmap to the listener, or
     * reports an error when the bitmap is null; a cancelled task reports nothing at all.
     */
    public void getThumbnailAsync(final Context context, final FileIconLoader.IconLoadListener listener){
        new PreferredExecutorAsyncTask<String, String, Bitmap>() {

            @Override
            public Bitmap doInBackground(String... params) {
                return getThumbnailSync(context);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if(isCancelled()) return;
                if (bitmap != null){
                    listener.onFileIconLoadingComplete(bitmap);
                } else {
                    listener.onFileIconLoadingError();
                }
            }

            @Override
            public void cancelAsyncTask(boolean checkCancelled) {
                cancel(true);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }.executeOnPreferredExecutor();
    }

    /**
     * Both URLs start from the base saved under BackgroundUtils.baseUrlKey plus "Editor". The
     * thumbnail part is always appended, but the archive URL only when it begins with "/". With
     * base B, an archive path "/p/a.zip" becomes B + "Editor/p/a.zip", while a full URL not
     * starting with "/" is kept as given.
     */
    public AMClipArtCategory(long id, String displayName, int numberOfItems, int orderByIndex, String thumbnailPart, String archiveToDownloadUrl, long sizeOfArchiveFile) {
        this.id = id;
        this.displayName = displayName;
        this.numberOfItems = numberOfItems;
        this.orderByIndex = orderByIndex;
        prefs = PreferenceManager.getDefaultSharedPreferences(MyKeyboardApplication.getContext());

        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "") + "Editor";
        this.thumbnailImageUrl = baseUrl + thumbnailPart;
        if(archiveToDownloadUrl.startsWith("/")){
            this.archiveToDownloadUrl = baseUrl + archiveToDownloadUrl;
        } else {
            this.archiveToDownloadUrl = archiveToDownloadUrl;
        }
        this.sizeOfArchiveFile = sizeOfArchiveFile;
    }

    /**
     * Uses the throwing JSON getters, so a missing or mistyped key raises JSONException instead of
     * yielding a default. The archive size is read from the sizeInBytes key.
     */
    public static AMClipArtCategory from(JSONObject json) throws JSONException {
        long id = json.getLong("id");
        String displayName = json.getString("displayName");
        int numberOfItems = json.getInt("numberOfItems");
        int orderByIndex = json.getInt("orderByIndex");
        String thumbnailImageUrl = json.getString("thumbnailImageUrl");
        String archiveToDownloadUrl = json.getString("archiveToDownloadUrl");
        long sizeOfArchiveFile = json.getLong("sizeInBytes");

        return new AMClipArtCategory(id, displayName, numberOfItems,
                orderByIndex, thumbnailImageUrl, archiveToDownloadUrl,
                sizeOfArchiveFile);
    }

    public static void log(String message){
        Logger.log("ClipArtCategory", message);
    }

    /**
     * Makes sure the working folder exists, then writes the bitmap there as icon.png. A null
     * bitmap only creates the folder, and a file that cannot be opened is skipped without any
     * report. PNG is lossless, so the quality value 100 has no effect.
     */
    public void createFilesAndFolders(Bitmap mainImage) {
        getWorkingFolder().mkdirs();

        FileOutputStream iconOut = null;
        try {
            if (mainImage != null) {
                iconOut = new FileOutputStream(getThumbnailImageFile().getAbsolutePath());
                mainImage.compress(Bitmap.CompressFormat.PNG, 100, iconOut);
            }
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if(iconOut != null)
                    iconOut.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Callbacks for downloadArchiveFromServerAndExtract: progress while downloading, then either
     * success or an error message.
     */
    public interface DownloadAndExtractArchiveListener {
        void onDownloadAndExtractArchiveSuccess();
        void onDownloadAndExtractArchiveError(String error);
        void onDownloadAndExtractArchiveProgress(int downloadProgress);
    }

    /**
     * Creates the working folder first because the download is saved to temp.zip inside it.
     * Progress and failure messages from FbbApi.downloadFile are passed straight to the listener.
     * On success the archive is unpacked before the listener hears either success or "Extraction
     * failed".
     */
    public FbbApi.FileDownloadTask downloadArchiveFromServerAndExtract(final DownloadAndExtractArchiveListener listener){

        getWorkingFolder().mkdirs();

        return FbbApi.downloadFile(new FbbApi.FileDownloadListener() {
            @Override
            public int getFileLengthInBytes() {
                // The declared archive size is narrowed to int for the download API.
                return (int) sizeOfArchiveFile;
            }

            @Override
            public String getDownloadUrl() {
                log("getDownloadUrl" + getArchiveToDownloadUrl());
                return getArchiveToDownloadUrl();
            }

            @Override
            public String getFilePathToSave() {
                log("getFilePathToSave");
                return getDownloadedArchiveFile().getAbsolutePath();
            }

            @Override
            public void onBeforeStart() {
                log("onBeforeStart");
            }

            @Override
            public void onDownloadAlways(String message) {
                log("onDownloadAlways : " + message);
            }

            @Override
            public void onDownloadFailed(String message) {
                log("onDownloadFailed : " + message);
                listener.onDownloadAndExtractArchiveError(message);
            }

            @Override
            public void onDownloadProgress(int progress) {
                log("onDownloadProgress : " + progress);
                listener.onDownloadAndExtractArchiveProgress(progress);
            }

            @Override
            public void onDownloadSuccessful() {
                log("onDownloadSuccessful : ");
                // Extraction runs synchronously, before the listener is told of the result.
                if (extractDownloadedArchiveFile()) {
                    listener.onDownloadAndExtractArchiveSuccess();
                } else {
                    listener.onDownloadAndExtractArchiveError("Extraction failed");
                }
            }
        });
    }

    /**
     * Compares ids only. Comparing with null or with any object that is not a category throws
     * RuntimeException instead of returning false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AMClipArtCategory)) {
            log("ClipArtCategory equals, this should not happen");
            throw new RuntimeException("ClipArtCategory equals, this should not happen : " + this + ",, " + o);
        }
        return ((AMClipArtCategory)o).id == this.id;
    }

    /**
     * Unpacks every entry of temp.zip into the working folder. An entry named icon.png, in any
     * letter case, keeps its name so getThumbnailImageFile finds it; every other name passes
     * through FileIconLoader.cacheFileName. The archive is deleted and true returned only after
     * all entries are written. Any IOException returns false and leaves temp.zip and any partly
     * written files in place.
     */
    public boolean extractDownloadedArchiveFile() {
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            int BUFFER_SIZE = 1024;
            File dirFile = getWorkingFolder();
            log("extractClipArtsFromAssets : " + getDownloadedArchiveFile().getAbsolutePath());
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(getDownloadedArchiveFile())));
            ZipEntry ze;
            byte data[] = new byte[BUFFER_SIZE];
            while ((ze = zis.getNextEntry()) != null) {
                String s = ze.getName();
                log("extracting Item : " + dirFile.getAbsolutePath() + File.separator + s);
                String fileToSaveName = s;
                if (!s.equalsIgnoreCase("icon.png")){
                    fileToSaveName = FileIconLoader.cacheFileName(s);
                }
                fout = new FileOutputStream(dirFile.getAbsolutePath() + File.separator + fileToSaveName);
                int count;
                while ((count = zis.read(data)) != -1) {
                    fout.write(data, 0, count);
                }
                fout.close();
                // Cleared so the finally block does not close this stream a second time.
                fout = null;
                zis.closeEntry();
            }
            zis.close();
            getDownloadedArchiveFile().delete();
            return true;
        } catch (IOException e) {
        } finally {
            try {
                if (fout != null)
                    fout.close();
            } catch (IOException e) {
            }
            try {
                if (zis != null)
                    zis.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    public String getArchiveToDownloadUrl() {
        return archiveToDownloadUrl;
    }

    /**
     * Loads the list from disk on first use and matches exact file names. Returns null when no
     * clip art has the given name.
     */
    public AMClipArt getClipArt(String name) {
        if(clipArts == null)
            loadClipArtsFromDisk();

        for(AMClipArt clipArt : clipArts){
            if (clipArt.getFile().getName().equals(name)){
                return clipArt;
            }
        }
        return null;
    }

    public ArrayList<AMClipArt> getClipArts() {
        if (clipArts == null){
            clipArts = new ArrayList<>();
            loadClipArtsFromDisk();
        }
        return clipArts;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Download target inside the working folder; extractDownloadedArchiveFile reads the archive
     * from here.
     */
    public File getDownloadedArchiveFile(){
        return new File(getWorkingFolder().getAbsolutePath(), "temp.zip");
    }

    public long getId() {
        return id;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public long getSizeOfArchiveFileInBytes() {
        return sizeOfArchiveFile;
    }

    public File getThumbnailImageFile(){
        return new File(getWorkingFolder().getAbsolutePath(), "icon.png");
    }

    /**
     * Prefers the cached icon.png, loaded at the small icon size. Otherwise it downloads from
     * thumbnailImageUrl and caches the result through createFilesAndFolders, so later calls read
     * from disk. Returns null when the download yields nothing or throws IOException.
     */
    public Bitmap getThumbnailSync(Context context){
        if(getThumbnailImageFile().exists()){
            log("Getting getThumbnailSync for " + getThumbnailImageFile().getAbsolutePath());
            return FileIconLoader.loadIconForSize(context, getThumbnailImageFile(), true, FileIconLoader.SizePresets.smallIconSize);
        } else {
            try {
                Bitmap ret = ImageDownloader.downloadBitmap(thumbnailImageUrl);
                log("getThumbnailSync : " + thumbnailImageUrl + " , " + ret);
                if (ret == null){
                    return ret;
                }
                createFilesAndFolders(ret);
                return ret;
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Names the folder after the display name with spaces turned into underscores, so "Happy Cats"
     * maps to Happy_Cats under the clip arts directory. The id plays no part in the path.
     */
    public File getWorkingFolder() {
        return new File(FbbFileSystem.getClipArtsDir().getAbsolutePath(), displayName.replace(" ", "_"));
    }

    /**
     * Counts only the clip art files (.mtmi), so icon.png and a leftover temp.zip do not count.
     * With numberOfItems 10, nine clip arts plus icon.png are not downloaded yet.
     */
    public boolean isDownloaded(){
        return getWorkingFolder().exists()
                && getWorkingFolder().list(new MtmiFilenameFilter()).length >= numberOfItems;
    }

    /**
     * Appends one AMClipArt for each .mtmi file in the working folder, creating the list if
     * needed. Entries already in the list are kept.
     */
    public void loadClipArtsFromDisk() {
        if (clipArts == null){
            clipArts = new ArrayList<>();
        }
        FilenameFilter fileFilter = new MtmiFilenameFilter();
        // a missing folder lists nothing
        if (getWorkingFolder().list(fileFilter) == null) {
            return;
        }
        for (String fileName : getWorkingFolder().list(fileFilter)){
            clipArts.add(new AMClipArt(fileName, this));
        }
    }

    @Override
    public String toString(){
        // Debug text made of id, name, archive URL, item count and archive size.
        return id + " --- " + displayName + " --  -- " + archiveToDownloadUrl + " ,, " + numberOfItems + " ,, " + sizeOfArchiveFile;
    }

    /**
     * Accepts any name that contains .mtmi anywhere, not only names ending with it.
     */
    public class MtmiFilenameFilter implements FilenameFilter{
        @Override
        public boolean accept(File dir, String filename) {
            return filename != null && filename.contains(".mtmi");
        }
    }
}
