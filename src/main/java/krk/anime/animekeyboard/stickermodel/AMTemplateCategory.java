/*
 * Describes one downloadable template category parsed from a server JSON object and manages its
 * local copy in a folder named after its display name. from builds an instance, the constructor
 * turns relative URLs into absolute ones, and every file getter derives its path from
 * getWorkingFolder. downloadArchiveFromServerAndExtract saves the archive as temp.zip through
 * FbbApi, then extractDownloadedArchiveFile unpacks it into that folder. After that, isDownloaded,
 * getTemplates and loadTemplatesFromDisk read the result. Thumbnails come from icon.png when it
 * exists; otherwise they are downloaded and cached there.
 */
package krk.anime.animekeyboard.stickermodel;

import app.fileicons.FileIconLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyrirex.boilerplate.utils.FbbApi;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import imagedownload.ImageDownloader;
import common.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMTemplateCategory {

    /**
     * Callbacks for downloadArchiveFromServerAndExtract. Progress is passed on unchanged from the
     * download, and success is reported only after extraction has also finished.
     */
    public interface DownloadAndExtractArchiveListener {
        void onDownloadAndExtractArchiveProgress(int progress);
        void onDownloadAndExtractArchiveSuccess();
        void onDownloadAndExtractArchiveError(String error);
    }

    // Fields
    long id;
    String displayName;
    String thumbnailImageUrl;
    /**
     * Already absolute after construction; the constructor adds the base URL when needed.
     */
    String archiveToDownloadUrl;
    int numberOfItems;
    /**
     * Size the server reports under sizeInBytes, used as the download length and in size totals.
     */
    long sizeOfArchiveFile;
    int orderByIndex;
    boolean isInstantTemplate;
    AMClipArtCategory clipArtCategory;
    AMBackgroundFrameCategory backgroundFrameCategory;
    /**
     * Null until getTemplates or getTemplate first needs it, then filled from configuration.json
     * in the working folder.
     */
    ArrayList<AMTemplate> templates;
    ArrayList<AMTaggedImage> taggedImages;

    /**
     * Loads the thumbnail on the AsyncTask thread pool and reports on the main thread. A non-null
     * bitmap goes to onFileIconLoadingComplete and null goes to onFileIconLoadingError; nothing is
     * reported once the task is cancelled.
     */
    public void getThumbnailAsync(final Context context, final FileIconLoader.IconLoadListener listener) {
        new PreferredExecutorAsyncTask<String, String, Bitmap>(){

            @Override
            public Bitmap doInBackground(String... params) {
                return getThumbnailSync(context);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if(!isCancelled()){
                    if(bitmap != null){
                        listener.onFileIconLoadingComplete(bitmap);
                    }else{
                        listener.onFileIconLoadingError();
                    }
                }
            }

            @Override
            public void cancelAsyncTask(boolean mayInterruptIfRunning) {
               cancel(true);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }.executeOnPreferredExecutor();
    }

    /**
     * Reads the cached icon.png when it exists, scaled to the small icon preset. Otherwise it
     * downloads the bitmap, writes it to icon.png for next time and returns the full-size
     * download. A failed download returns null and caches nothing.
     */
    public Bitmap getThumbnailSync(Context context) {
        if (getThumbnailImageFile().exists()) {
            return FileIconLoader.loadIconForSize(context, getThumbnailImageFile(), true, FileIconLoader.SizePresets.smallIconSize);
        } else {
            try {
                Bitmap bmp = ImageDownloader.downloadBitmap(thumbnailImageUrl);
                if (bmp != null) {
                    createFilesAndFolders(bmp);
                }
                return bmp;
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static void log(String msg) {
        Logger.log("TemplateCategory", msg);
    }

    /**
     * Only the first element of clipArtCategories and of backgroundFrameCategories is used; if
     * either array is missing or empty, JSONException is thrown. taggedImages is optional, and
     * entries that fail to parse are dropped one by one, so three entries with one bad one yield a
     * list of two.
     */
    public static AMTemplateCategory from(JSONObject jsonObject) throws JSONException {
        AMClipArtCategory clipArtCategory = AMClipArtCategory.from(jsonObject.getJSONArray("clipArtCategories").getJSONObject(0));
        AMBackgroundFrameCategory backgroundFrameCategory = AMBackgroundFrameCategory.from(jsonObject.getJSONArray("backgroundFrameCategories").getJSONObject(0));
        ArrayList<AMTaggedImage> taggedImages = new ArrayList<>();
        if(jsonObject.has("taggedImages") && !jsonObject.isNull("taggedImages")) {
            JSONArray taggedImagesJson = jsonObject.getJSONArray("taggedImages");
            for(int i=0; i<taggedImagesJson.length(); i++){
                try {
                    taggedImages.add(AMTaggedImage.from(taggedImagesJson.getJSONObject(i)));
                }catch (JSONException e){

                }
            }
        }
        // isInstantTemplate defaults to false when absent; every other field here is required and
        // throws if missing.
        return new AMTemplateCategory(
                jsonObject.getLong("id"),
                jsonObject.getString("displayName"),
                jsonObject.optBoolean("isInstantTemplate", false),
                jsonObject.getInt("numberOfItems"),
                jsonObject.getInt("orderByIndex"),
                jsonObject.getString("thumbnailImageUrl"),
                jsonObject.getString("archiveToDownloadUrl"),
                jsonObject.getLong("sizeInBytes"),
                clipArtCategory,
                backgroundFrameCategory,
                taggedImages);
    }

    public AMTemplateCategory(long id, String displayName, boolean isInstantTemplate, int numberOfItems, int orderByIndex, String thumbnailImageUrl, String archiveToDownloadUrl, long sizeInBytes,
                              AMClipArtCategory clipArtCategory, AMBackgroundFrameCategory backgroundFrameCategory, ArrayList<AMTaggedImage> taggedImages) {
        this.id = id;
        this.displayName = displayName;
        this.isInstantTemplate = isInstantTemplate;
        this.numberOfItems = numberOfItems;
        this.orderByIndex = orderByIndex;
        // The thumbnail path is always prefixed with the base URL. The archive URL is prefixed
        // only when it starts with a slash, so /zips/a.zip gains the base while a full URL is kept
        // as given.
        this.thumbnailImageUrl = FbbApi.baseUrlPort80 + thumbnailImageUrl;
        if(archiveToDownloadUrl.startsWith("/")) {
            this.archiveToDownloadUrl = FbbApi.baseUrlPort80 + archiveToDownloadUrl;
        }else{
            this.archiveToDownloadUrl = archiveToDownloadUrl;
        }
        this.sizeOfArchiveFile = sizeInBytes;
        this.clipArtCategory = clipArtCategory;
        this.backgroundFrameCategory = backgroundFrameCategory;
        this.taggedImages = taggedImages;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getId() {
        return id;
    }

    public String getArchiveToDownloadUrl() {
        return archiveToDownloadUrl;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public ArrayList<AMTaggedImage> getTaggedImages() {
        return taggedImages;
    }

    /**
     * The folder name is the display name with spaces turned into underscores, so Cute Cats
     * becomes Cute_Cats; names that differ only in this way share one folder.
     */
    public File getWorkingFolder(){
        return new File(FbbFileSystem.getTemplatesDir().getAbsolutePath(),
                displayName.replace(" ", "_"));
    }

    public File getConfigurationFile(){
        return new File(getWorkingFolder().getAbsolutePath(), "configuration.json");
    }

    public File getThumbnailImageFile(){
        return new File(getWorkingFolder().getAbsolutePath(), "icon.png");
    }

    public File getDownloadedArchiveFile() {
        return new File(getWorkingFolder().getAbsolutePath(), "temp.zip");
    }

    /**
     * Counts every entry in the folder, icon.png and configuration.json included, against
     * numberOfItems. With numberOfItems 10, a folder holding 8 images plus those two files counts
     * as downloaded.
     */
    public boolean isDownloaded() {
        boolean isDownloaded = (getWorkingFolder().exists() && getWorkingFolder().list().length >= numberOfItems);
        return isDownloaded;
    }

    /**
     * Adds the background frame and clip art archive sizes only while they are not yet downloaded.
     * For example, 2,000,000 bytes, plus an undownloaded 500,000-byte frame archive, plus a clip
     * art archive that is already downloaded, gives 2,500,000.
     */
    public long getSizeOfArchiveFilePlusDependenciesInBytes(){
        long total = sizeOfArchiveFile;
        if(!backgroundFrameCategory.isDownloaded()){
            total += backgroundFrameCategory.getSizeOfArchiveFileInBytes();
        }
        if(!clipArtCategory.isDownloaded()){
            total += clipArtCategory.getSizeOfArchiveFileInBytes();
        }
        return total;
    }

    public long getSizeOfArchiveFileInBytes() {
        return sizeOfArchiveFile;
    }

    /**
     * Builds the list once: empty if the category is not yet downloaded, otherwise loaded from
     * disk. Later calls return the cached list, so after a download it is loadTemplatesFromDisk
     * that refreshes it.
     */
    public ArrayList<AMTemplate> getTemplates(){
        if(templates == null){
            templates = new ArrayList<>();
            if(isDownloaded()){
                loadTemplatesFromDisk();
            }
        }
        return templates;
    }

    /**
     * Loads from disk on first use even when the category is not downloaded, then returns the
     * first template whose filename matches exactly, or null.
     */
    public AMTemplate getTemplate(String filename){
        if(templates == null){
            loadTemplatesFromDisk();
        }
        for (AMTemplate template : templates) {
            if(template.getFilename().equals(filename)){
                return template;
            }
        }
        return null;
    }

    public boolean isInstantTemplate() {
        return isInstantTemplate;
    }

    public AMClipArtCategory getClipArtCategory() {
        return clipArtCategory;
    }

    public AMBackgroundFrameCategory getBackgroundFrameCategory() {
        return backgroundFrameCategory;
    }

    /**
     * Each top-level key of configuration.json is a template name, and its value is that
     * template's JSON. The list is cleared first and any read or parse error is swallowed, so a
     * failure midway leaves only the templates added before it.
     */
    public void loadTemplatesFromDisk(){
        if(templates == null){
            templates = new ArrayList<>();
        }else{
            templates.clear();
        }
        try {
            JSONObject obj = new JSONObject(Logger.readFile(getConfigurationFile()));
            JSONArray namesArray = obj.names();
            for(int i=0; i<namesArray.length(); i++){
                String name = namesArray.getString(i);
                templates.add(new AMTemplate(name, obj.getJSONObject(name), this));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof AMTemplateCategory)){
            log("TemplateCategory equals, this should not happen");
            throw new RuntimeException("TemplateCategory equals, this should not happen" + " : " + this +",, "+o);
        }
        return ((AMTemplateCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of id into the low ones, the same result as Long.hashCode, so it
        // agrees with equality on id; an id of 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Creates the working folder first so that the temp.zip path returned by getFilePathToSave has
     * a parent directory. The returned task comes from FbbApi.downloadFile.
     */
    public FbbApi.FileDownloadTask downloadArchiveFromServerAndExtract(final DownloadAndExtractArchiveListener listener){
        getWorkingFolder().mkdirs();
        return FbbApi.downloadFile(new FbbApi.FileDownloadListener() {
            @Override
            public String getDownloadUrl() {
                log("getDownloadUrl" + getArchiveToDownloadUrl());
                return getArchiveToDownloadUrl();
            }

            @Override
            public void onDownloadSuccessful() {
                log("onDownloadSuccessful : ");
                // Extraction runs inside the success callback. The listener therefore hears
                // success only after the archive is unpacked, and an extraction failure is
                // reported as an error instead.
                if (!extractDownloadedArchiveFile()) {
                    listener.onDownloadAndExtractArchiveError("Extraction failed");
                    return;
                }
                listener.onDownloadAndExtractArchiveSuccess();
            }

            @Override
            public void onDownloadFailed(String msg) {
                log("onDownloadFailed : " + msg);
                listener.onDownloadAndExtractArchiveError(msg);
            }

            @Override
            public int getFileLengthInBytes() {
                // The long size is narrowed to int for the download helper.
                return (int) sizeOfArchiveFile;
            }

            @Override
            public void onBeforeStart() {
                log("onBeforeStart");
            }

            @Override
            public void onDownloadProgress(int progress) {
                log("onDownloadProgress : " + progress);
                listener.onDownloadAndExtractArchiveProgress(progress);
            }

            @Override
            public void onDownloadAlways(String msg) {
                log("onDownloadAlways : " + msg);
            }

            @Override
            public String getFilePathToSave() {
                log("getFilePathToSave");
                return getDownloadedArchiveFile().getAbsolutePath();
            }
        });
    }



    /**
     * Unpacks temp.zip into the working folder, copying each entry in 1024-byte chunks. Any
     * IOException returns false and leaves temp.zip in place; the archive is deleted only after
     * every entry has been processed.
     */
    public boolean extractDownloadedArchiveFile() {
        try{
            File productFolder = getWorkingFolder();
            log("extractTemplatesFromZip : " + getDownloadedArchiveFile().getAbsolutePath());
            try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(getDownloadedArchiveFile())))) {
            ZipEntry zipEntry = null;
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                log("extracting Item : " + productFolder.getAbsolutePath() + File.separator +fileName);
                // icon.png and configuration.json keep their names so the fixed paths of
                // getThumbnailImageFile and getConfigurationFile find them. Every other entry is
                // stored under the name FileIconLoader.cacheFileName gives it.
                if(!fileName.contains("icon.png") && !fileName.contains("configuration.json")){
                    fileName = FileIconLoader.cacheFileName(fileName);
                    log("extracting Item by changing name : " + productFolder.getAbsolutePath() + File.separator +fileName);
                }else{
                    log(" ,,,,, not changing name : " + productFolder.getAbsolutePath() + File.separator +fileName);
                }
                File outputFile = new File(productFolder.getAbsolutePath() + File.separator +fileName);
                // Entries whose resolved path leaves the working folder, such as one named ../x,
                // are skipped rather than written.
                if(!isInsideFolder(productFolder, outputFile)){
                    log("skipping Item outside folder : " + fileName);
                    zipInputStream.closeEntry();
                    continue;
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                while ((len = zipInputStream.read(buffer)) != -1){
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.close();
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            }
            getDownloadedArchiveFile().delete();
            return true;
        }catch(IOException ex){
            return false;
        }
    }

    /**
     * Compares canonical paths with a trailing separator added, so a folder Cats does not count as
     * containing a sibling Cats_old whose path merely starts with the same text.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Writes the bitmap as a PNG to icon.png after making sure the working folder exists. A null
     * bitmap only creates the folder, and a file that cannot be opened is ignored.
     */
    public void createFilesAndFolders(Bitmap bitmap){
        try {
            getWorkingFolder().mkdirs();
            FileOutputStream out = null;
            try {
                if(bitmap != null) {
                    out = new FileOutputStream(getThumbnailImageFile().getAbsolutePath());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {

        }
    }

    @Override
    public String toString() {
        return id + " --- "+ displayName+ " --  -- "+archiveToDownloadUrl +" ,, " + numberOfItems+ " ,, "+ sizeOfArchiveFile;
    }
}
