/*
 * Builds small preview bitmaps for files, choosing a source by lowercase extension: sampled image
 * decodes or media store thumbnails, video frames, APK launcher icons, MP3 embedded pictures, or
 * bundled per-type PNG icons. Decoding can run off the main thread through the FileIconLoader
 * task, which hands the result to a listener, or be called directly through the static load
 * methods that all end in decodeIcon. Image icons requested at exactly the default icon size are
 * cached in a static two-level map, keyed by folder path and then by file path or extension.
 * Video, APK and audio icons are reused through FbbFileSystem's loadEditorAsset and
 * saveEditorAsset. The SizePresets values are mutable statics that initSizesForDevice replaces, so
 * it should run before any loader captures a preset.
 */
package app.fileicons;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import common.Logger;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.utils.NetworkExceptionUtils;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.stickermodel.AMExportedEditorImage;

/**
 * One task instance loads one file's icon: the constructor fixes the file, listener and target
 * size, and doInBackground returns the bitmap that onPostExecute passes to the listener.
 */
public class FileIconLoader extends PreferredExecutorAsyncTask<String,Integer,Bitmap> {

    public Context context;
    public File sourceFile;
    public IconLoadListener listener;
    /**
     * Passed to decodeIcon as its forceUseThumbnailUtils argument. For images, true means a direct
     * sampled decode of the file; false means a media store thumbnail lookup.
     */
    public boolean exifRotate=false;


    /**
     * Exactly one callback fires per task that is not cancelled: the error callback when the
     * result is null, otherwise the complete callback.
     */
    public interface IconLoadListener {
        void onFileIconLoadingComplete(Bitmap bmJustReadWillLoadLater);
        void onFileIconLoadingError();
    }
    /**
     * Listeners implementing this opt in to EXIF-based rotation of JPEG results, which
     * doInBackground checks after decoding.
     */
    public interface ExifIconLoadListener extends IconLoadListener{
        boolean shallDoExifRotate();
    }


    /**
     * Defaults used until initSizesForDevice replaces them. Because decodeIcon compares sizes by
     * reference, a fresh IntSize(256, 256) never counts as iconSize, even when the values match.
     */
    public static class SizePresets {
        public static IntSize iconSize = new IntSize(256, 256);
        public static IntSize mediumSize = new IntSize(512, 512);
        public static IntSize largeSize = new IntSize(768, 768);
        public static IntSize smallIconSize = new IntSize(156, 156);
        public static IntSize thumbnailSize = new IntSize(384, 384);
        public static IntSize tinySize = new IntSize(200, 200);
        public static IntSize compactSize = new IntSize(300, 300);
        public static IntSize previewSize = new IntSize(400, 400);
        public static IntSize standardSize = new IntSize(512, 512);
        public static IntSize largeIconSize = new IntSize(768, 768);
        public static IntSize maxSize = new IntSize(896, 896);
    }


    /**
     * Takes the current iconSize reference as the target, so image results of this task are
     * cache-eligible when a folder path is supplied to execute.
     */
    public FileIconLoader(Context context, File file, IconLoadListener listener){
        sourceFile = file;
        this.context = context;
        this.listener = listener;
        exifRotate=false;
        targetSize=getIconSize();
    }
    public FileIconLoader(Context context, File file, IconLoadListener listener, boolean exifRotate){
        sourceFile = file;
        this.context = context;
        this.listener = listener;
        this.exifRotate= exifRotate;
        targetSize=getIconSize();
    }
    /**
     * A requiredSize that is not the iconSize object itself turns off caching, and makes the old
     * bitmap get recycled after an EXIF rotation.
     */
    public FileIconLoader(Context context, File file, IconLoadListener listener, boolean exifRotate, IntSize requiredSize){
        sourceFile = file;
        this.context = context;
        this.listener = listener;
        this.exifRotate= exifRotate;
        targetSize=requiredSize;
    }
    /**
     * Cancels only while the task has not finished, so cancelling after delivery does nothing.
     */
    @Override
    public void cancelAsyncTask(boolean mayInterruptIfRunning){
        if(getStatus()!=Status.FINISHED){
            cancel(mayInterruptIfRunning);
        }
    }
    @Override
    public void onPreExecute() {
    }

    /**
     * The first execute parameter, if present, is used as the cache folder key. Decode failures,
     * including OutOfMemoryError, end as a null result, which onPostExecute reports as an error.
     */
    @Override
    public Bitmap doInBackground(String ... params) {
        if(isCancelled()){return null;}
        Bitmap bitmap = null;
        String display_path= params!=null && params.length>0 ? params[0] : null;
        try {
            // Extension matching is case-insensitive because the extension is lowercased with the
            // app locale before the switch in decodeIcon.
            bitmap = FileIconLoader.decodeIcon(this.context, sourceFile, exifRotate, display_path, targetSize, Logger.getExtension(sourceFile).toLowerCase(Logger.getLocale()),true);
            if (bitmap != null) {
                // Rotation needs both listener conditions. The exifRotate field does not control
                // it, since that field only picks the decode path.
                if(listener instanceof ExifIconLoadListener){
                    if(((ExifIconLoadListener) listener).shallDoExifRotate()){
                        try{
                            log("Checking orientation : "+sourceFile.getAbsolutePath());
                            // Only JPEG files are checked. Other formats keep their decoded
                            // orientation.
                            if (Logger.getExtension(sourceFile).equalsIgnoreCase("jpg")||Logger.getExtension(sourceFile).equalsIgnoreCase("jpeg")){
                                ExifInterface exif = new ExifInterface(sourceFile.getAbsolutePath());
                                int orientation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);

                                int rotationInDegrees = exifOrientationToDegrees(orientation);
                                log("rotationInDegrees: "+rotationInDegrees);
                                // Bitmap.createBitmap may hand back the source itself when no
                                // transform applies. Recycling the old bitmap is only done once a
                                // real rotation has produced a new one, and never at icon size,
                                // where the old bitmap may be shared through the cache.
                                if (rotationInDegrees != 0) {
                                    Bitmap tempBitmap = bitmap;
                                    bitmap = rotateBitmap(bitmap, rotationInDegrees);
                                    if (targetSize != getIconSize()) {
                                        tempBitmap.recycle();
                                    }
                                }
                            }
                        }
                        catch (Error|Exception re){}
                    }
                }
            }
        }
        catch (Error outofmemory){
            // Catching Error here also covers OutOfMemoryError from large decodes, which then
            // reaches the listener as an error rather than crashing the task.
            log(" outOfMemoryError ("+sourceFile+") : "+outofmemory);
            bitmap=null;
        }
        catch (Exception e){
            log(" exception ("+sourceFile+") : "+e);
            bitmap=null;
        }
        return bitmap;
    }

    /**
     * Skipped when cancelled, so a cancelled task calls neither listener method.
     */
    @Override
    public void onPostExecute(Bitmap bitmap) {
        if(!isCancelled()) {
            if (bitmap == null) {
                listener.onFileIconLoadingError();
            } else {
                listener.onFileIconLoadingComplete(bitmap);
            }
        }
    }

    @Override
    public Executor getPreferredExecutor() {
        return PreferredExecutorAsyncTask.AsyncTaskExecutors.SERIAL_EXECUTOR;
    }


    private static final String LOG_TAG="FileIconLoader";
    /**
     * Joins all arguments with single spaces into one log line under LOG_TAG.
     */
    public static void log(String ... strings){
        Logger.log(LOG_TAG, android.text.TextUtils.join(" ", strings));
    }
    /**
     * Returns the shared preset object, not a copy. Callers rely on this reference to match it in
     * identity checks.
     */
    public static IntSize getIconSize() {
        return SizePresets.iconSize;
    }




    /**
     * Reads a frame straight from the file path, so it works for videos the media store has not
     * indexed. It may return null when no frame can be extracted.
     */
    public static Bitmap createVideoThumbnailFromPath(String fileUrl){
        return ThumbnailUtils.createVideoThumbnail(fileUrl,MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private static final String FILE_TYPE_ICONS_FOLDER ="file_type_icons";
    private static final String FILE_TYPE_ICONS_BLANK ="_blank.png";

    /**
     * Outer key is a folder path, inner key is a file path or an extension. Entries are never
     * evicted automatically and stay until clearCache or a recycled-entry lookup removes them.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Bitmap>> bitmapCache = new LinkedHashMap<>();

    /** use this method carefully .. better if you use {@link #loadIconForSize(Context, File, boolean, IntSize)}
     *  specifying required width and height so that the file does not eat memory than required
     */
    public static Bitmap loadIcon(Context context, File sourceFile, boolean getThumbNailUsingApi) {
        // Passes a null folder, so a cached icon is searched for in every folder, but a newly
        // decoded one is never stored.
        return decodeIcon(context,sourceFile,getThumbNailUsingApi, null,getIconSize(), Logger.getExtension(sourceFile).toLowerCase(Logger.getLocale()),true);
    }
    public static Bitmap loadIconForSize(Context context, File sourceFile, boolean getThumbNailUsingApi, IntSize preferredSize) {
        return decodeIcon(context,sourceFile,getThumbNailUsingApi, null, preferredSize,Logger.getExtension(sourceFile).toLowerCase(Logger.getLocale()),true);
    }
    /**
     * When rgb_mode_for_thumbnail_utils is false, the sampled decode uses RGB_565, which takes
     * half the memory of ARGB_8888 but drops alpha.
     */
    public static Bitmap loadIconWithOptions(Context context, File sourceFile, boolean getThumbNailUsingApi, IntSize preferredSize, boolean rgb_mode_for_thumbnail_utils) {
        return decodeIcon(context,sourceFile,getThumbNailUsingApi,null, preferredSize,Logger.getExtension(sourceFile).toLowerCase(Logger.getLocale()),rgb_mode_for_thumbnail_utils);
    }

    /**
     * Scales uniformly so the result fits inside preferredSize. For example, 1000x500 into 256x256
     * gives scales 0.256 and 0.512, and the smaller one, 0.256, yields 256x128. A null size falls
     * back to the icon size.
     */
    public static Bitmap resizeBitmapToPreferredSize(Bitmap bm, @NonNull IntSize preferredSize){
        if(preferredSize==null){
            preferredSize=getIconSize();
        }
        int originalWidth = bm.getWidth();
        int origHeight = bm.getHeight();
        int desiredWidth = preferredSize.getWidth();
        int desiredHeight = preferredSize.getHeight();

        double widthScale = desiredWidth*1.0 / originalWidth;
        double heightScale = desiredHeight*1.0 / origHeight;
        log("New R : "+widthScale+","+heightScale+" -- "+Math.min(widthScale,heightScale));
        double minScale =Math.min(widthScale,heightScale);
        int newWidth = new Double(originalWidth*minScale).intValue();
        int newHeight= new Double(origHeight*minScale).intValue();
        // Very thin images can round a side to zero, for example 1000x2 at scale 0.256 gives a
        // height of 0. The original bitmap is then returned unchanged and the case is reported.
        if(newWidth==0||newHeight==0){
            NetworkExceptionUtils.reportNonNetworkException(null,new Exception("width and height must be > 0 in resizeBitmapToPreferredSize "),"Desired :- "+desiredWidth+" , "+desiredHeight+" ===  scale :- "+widthScale+","+heightScale+" ===  New : - "+newWidth+","+ newHeight);
            log("Not resizing the thumbnail. returning original bitmap");
            return bm;
        }
        log("Resizing from : "+bm.getWidth()+","+bm.getHeight() +" => "+newWidth +","+ newHeight + " - for "+preferredSize);
        // extractThumbnail with the already aspect-fitted size scales without cropping anything.
        return ThumbnailUtils.extractThumbnail(bm, newWidth, newHeight);
    }
    /**
     * The filter flag is true, so rotated pixels are smoothed. Rotating by 90 or 270 swaps width
     * and height.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        //Describe the transformation to be applied to the bitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        //Create a new bitmap with the transformations. Note that this
        // method does not modify the original object 'original'.
        original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return original;
    }

    /**
     * Forces 512x512 without filtering and ignores the aspect ratio, so non-square input is
     * stretched.
     */
    public static Bitmap createSquareThumbnail(Bitmap bm){
        return Bitmap.createScaledBitmap(bm, 512, 512, false);
    }

    /**
     * @param tag this is key to put a bitmap in cache.. since we are using a Map<F,B>, this key is the F
     *            {@link LinkedHashMap#put(Object, Object)}
     */
    public static void putCachedBitmap(String parentFolder, String tag, Bitmap bitmap){
        // Creates the folder's map on first use. A second put with the same tag replaces the
        // earlier bitmap without recycling it.
        LinkedHashMap<String, Bitmap> map = getOrCreateFolderCache(parentFolder);
        map.put(tag,bitmap);
    }

    /**
     * Appends the ".mtmi" cache extension to the name Logger derives from the path. decodeIcon
     * treats that extension like an image type.
     */
    public static String cacheFileName(String absoluteFilePath){
        return Logger.toFileName(absoluteFilePath)+("."+ cacheExtension);
    }

    /** recycles and removes every cached bitmap of the given folder; does nothing for a null folder
     * @param parentFolderPath folder whose cache is cleared
     * */
    public static void clearCache(String parentFolderPath){
        if(parentFolderPath==null){
            return;
        }
        LinkedHashMap<String, Bitmap> folderCache = getOrCreateFolderCache(parentFolderPath);
        Set<String> keySet = folderCache.keySet();
        // Keys are copied into an array first because entries are removed inside the loop, which
        // would break iteration over the live key set.
        String[] keys = keySet.toArray(new String[keySet.size()]);

        int length = keys.length;
        for (int i=0;i<length;i++){
            try {
                // Already recycled or null entries are only removed, since recycling twice is not
                // needed.
                if (folderCache.get(keys[i])!=null&&!folderCache.get(keys[i]).isRecycled()){
                    folderCache.get(keys[i]).recycle();
                }
                folderCache.remove(keys[i]);
            }
            catch(Error| Exception e){
            }
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The garbage collection request runs one second later.
        new Handler().postDelayed(new GcRunnable(), 1000);
    }

    /**
     * Convert Exif orientation to degrees.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        // Any value other than the three rotate tags, including flipped or transposed
        // orientations, maps to 0, so no rotation is applied.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Folders are searched in insertion order and the first one that holds the key decides the
     * result. A recycled hit is removed and yields null without searching further.
     */
    public static Bitmap findCachedBitmap(String filePathOrTag){
        for (LinkedHashMap<String,Bitmap> map : bitmapCache.values()){
            if(map.containsKey(filePathOrTag)){
                Bitmap b = map.get(filePathOrTag);
                if(b!=null && b.isRecycled()){
                    map.remove(filePathOrTag);
                    return null;
                }
                else {
                    return b;
                }
            }
        }
        return null;
    }
    /** finds the cached icon in the cache of the given folder; with a null folder every folder's cache is searched
     *  @param tag this is key to find a bitmap in cache.. since we are using a Map<F,B>, this key is the F
     */
    public static Bitmap getCachedBitmapInFolder(String pathFirstAvailableFolder, String tag){
        // With a non-null folder, asking creates an empty map for that folder as a side effect.
        if(pathFirstAvailableFolder==null){
            return findCachedBitmap(tag);
        }
        LinkedHashMap<String, Bitmap> map = getOrCreateFolderCache(pathFirstAvailableFolder);
        if(!map.containsKey(tag)){
            return null;
        }
        Bitmap b =map.get(tag);
        if(b!=null && b.isRecycled()){
            map.remove(tag);
            return null;
        }
        else {
            return b;
        }
    }
    public static final String cacheExtension ="mtmi";

    /**
     * Decodes only the header, so no pixel memory is used. Any exception returns null instead of a
     * size.
     */
    public static IntSize getImageDimensions(File file){
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            // don't load the image. just get dimensions
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(),options);
            // here after decodefile, the h and w are automatically put into options
            return new IntSize(options.outWidth,options.outHeight);
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Posted by clearCache so collection is requested after the recycled bitmaps have been
     * released. Failures are ignored.
     */
    public static class GcRunnable implements Runnable{
        @Override
        public void run() {
            try{
                System.gc();
                System.runFinalization();
            }
            catch (Error|Exception e){
            }
        }
    }



    /**
     * The extension is fixed to "jpg", so editor images always take the sampled image decode.
     * thumbnailSize is not the iconSize object, so the result is never cached.
     */
    public static Bitmap loadEditorImageIcon(Context context, AMExportedEditorImage editorImage){
        return decodeIcon(context, editorImage.getOriginalImageFile(), true, null,SizePresets.thumbnailSize,"jpg",true);
    }
    public static Bitmap loadEditorImageIconForSize(Context context, AMExportedEditorImage editorImage, IntSize size){
        return decodeIcon(context, editorImage.getOriginalImageFile(), true, null,size,"jpg",true);
    }

    /**
     * Recreates the outer map if it was set to null. A null folder path is accepted as an ordinary
     * key.
     */
    public static LinkedHashMap<String, Bitmap> getOrCreateFolderCache(String parentFolderPath) {
        if(bitmapCache ==null){
            bitmapCache = new LinkedHashMap<>();
        }
        LinkedHashMap<String, Bitmap> map;
        if(bitmapCache.containsKey(parentFolderPath)){
            map = bitmapCache.get(parentFolderPath);
        }
        else {
            map = new LinkedHashMap<>();
            bitmapCache.put(parentFolderPath, map);
        }
        return map;
    }
    // audio files already known to have no embedded picture
    public static List<String> noThumbnailPaths = new ArrayList<>();
    /**
     * decodeIcon's APK branch falls back to this, so APK icon failures currently come back as
     * null.
     */
    public static Bitmap loadFallbackIcon(Context context, File sourceFile){
        return null;
    }

    /**
     * Returns the smaller of the two fit ratios. A value above 1 means the size must grow to fit
     * desired, and below 1 means it must shrink.
     */
    public static double computeScale(int currentWidth,int currentHeight, IntSize desired){
        double widthScale = desired.getWidth()*1.0 / currentWidth;
        double heightScale = desired.getHeight()*1.0 / currentHeight;
        return Math.min(widthScale,heightScale);
    }

    /**
     * The second argument is treated as the maximum size to fit into.
     */
    public static IntSize getScaledSizeForBitmap(Bitmap bm,IntSize currentSize){
        return computeScaledSize(IntSize.fromBitmap(bm),currentSize);
    }
    /**
     * Finds a divisor by stepping in factors of 1.005 until the larger overflow ratio is reached.
     * For example, 1000x500 into 256x256 gives ratios 3.906 and 1.953, and about 274 steps give a
     * divisor just above 3.906, so the result is roughly 255x127. Small inputs grow instead:
     * 128x64 gives scale 0.5 and a divisor near 0.5, so the result is about 256x128.
     */
    public static IntSize computeScaledSize(IntSize currentSize,IntSize maxSize){
        log("getScaledSizeForBitmap : "+ "maxSize :  "+maxSize);
        log("getScaledSizeForBitmap : "+ "current :  "+ currentSize);
        float widthRatio = currentSize.getWidth()*1f / maxSize.getWidth();
        float heightRatio = currentSize.getHeight()*1f / maxSize.getHeight();
        float scale =Math.max(widthRatio,heightRatio);
        log("getScaledSizeForBitmap : "+ "scale :  "+ widthRatio+","+heightRatio+"  => "+scale);
        if(scale<=1f){
            scale =Math.max(widthRatio,heightRatio);
            log("getScaledSizeForBitmap changing" + " scale :  "+ widthRatio+","+heightRatio+"  => "+scale);
        }
        // The step size of 1.005 keeps the result within about 0.5% of the exact fit, at the cost
        // of hundreds of loop passes for large ratios.
        float sampleSize = 1f;
        float outScale = 1.005f;
        if(scale>1.0){
            sampleSize = 1f;
            while (sampleSize<scale){
                sampleSize *=outScale;
            }
        }
        else {
            float tempScale = scale;
            sampleSize = 1f;
            while (tempScale<1.0){
                tempScale *= outScale;
                sampleSize /=outScale;
            }
            // One extra step upward keeps the enlarged size from overshooting the maximum after
            // the loop.
            sampleSize *= outScale;
        }
        log("sampleSize :  "+sampleSize);
        // Truncation toward zero keeps each side at or below the exact scaled value.
        int newWidth=(int) (currentSize.getWidth()/sampleSize);
        int newHeight = (int) (currentSize.getHeight()/sampleSize);
        return new IntSize(newWidth,newHeight);
    }

    /**
     * @param sourceFile :- source file
     */
    public static Bitmap decodeIcon(Context context, final File sourceFile, final boolean forceUseThumbnailUtils, String parentFolderPath, IntSize requiredSize, final String extension, boolean rgb_mode_for_thumbnail_utils){
        // Dispatches on the lowercase extension. Only image types use requiredSize for sampling.
        // APK and audio icons come out at icon size and videos at the platform thumbnail size.
        // Unknown extensions get a bundled per-type icon.
        final String fileFullPath = sourceFile.getPath();
        // only icons of the default size are cached or stored
        final boolean defaultSizeRequired= requiredSize == FileIconLoader.getIconSize();
        switch (extension){
            case "jpg":
            case "gif":
            case "png":
            case "jpeg":
            case cacheExtension:
            {
                // A null parentFolderPath searches every folder's cache, while a non-null one
                // looks only in that folder.
                if(defaultSizeRequired){
                    Bitmap b = getCachedBitmapInFolder(parentFolderPath,fileFullPath);
                    if(b!=null){
                        return b;
                    }
                }
                Bitmap bitmap=null;
                // The direct decode needs no media store entry. The lookup path returns null for
                // files the media store has not indexed, and its exceptions are silently dropped.
                if(forceUseThumbnailUtils){
                    try{
                        bitmap = decodeSampledBitmap(sourceFile,requiredSize,rgb_mode_for_thumbnail_utils);
                    }
                    catch (Exception e){
                        NetworkExceptionUtils.reportNonNetworkException(context,e,"Image icon loader forceUseThumbnailUtils : "+forceUseThumbnailUtils);
                    }
                }
                else{
                    try{
                        bitmap = loadImageThumbnail(context.getContentResolver(), fileFullPath,requiredSize);
                    }
                    catch (Exception e){
                    }
                }
                if(bitmap==null){
                    return null;
                }
                // Storing requires a folder key, so calls with a null folder decode again each
                // time.
                if(defaultSizeRequired && parentFolderPath!=null){
                    putCachedBitmap(parentFolderPath, fileFullPath, bitmap);
                }
                return bitmap;
            }
            // The APK icon is stored through saveEditorAsset and reused on the next call. Any
            // failure, including an unreadable archive, goes to loadFallbackIcon.
            case "apk":{
                try {
                    Bitmap bitmap = loadApkIcon(context, sourceFile, null);
                    if (bitmap != null) {
                        return bitmap;
                    } else {
                        return loadFallbackIcon(context, sourceFile);
                    }
                }        catch (Exception e){
                    return loadFallbackIcon(context, sourceFile);
                }
            }
            case "3gp":
            case "avi":
            case "mp4":
            case "mkv":
            case "mpg":
            {
                Bitmap bitmap=null;
                // A stored frame is reused only for default-size requests, and only those requests
                // store a new one.
                if(defaultSizeRequired) {
                    try {
                        bitmap = FbbFileSystem.loadEditorAsset(context, sourceFile);
                        if(bitmap!=null){
                            return bitmap;
                        }
                    }
                    catch (Exception e){
                        NetworkExceptionUtils.reportNonNetworkException(context,e,"Video icon loader forceUseThumbnailUtils : "+forceUseThumbnailUtils);
                    }
                }
                // Reduces to forceUseThumbnailUtils or a file outside the media store: both read
                // the frame from the path, and only indexed files without the flag query the media
                // store.
                if( (!forceUseThumbnailUtils&&Logger.isOutsideMediaStore(sourceFile))||forceUseThumbnailUtils){
                    bitmap = createVideoThumbnailFromPath(fileFullPath);
                }
                else{
                    try{
                        bitmap = loadVideoThumbnail(context.getContentResolver(), fileFullPath);
                    }
                    catch (Exception e){
                    }
                }
                if(bitmap==null){
                    return null;
                }
                if(defaultSizeRequired){
                    FbbFileSystem.saveEditorAsset(context, sourceFile, bitmap);
                }
                return bitmap;
            }
            // Album art is sampled to icon size whatever requiredSize was, and any exception
            // yields null.
            case "mp3":{
                Bitmap bitmap=null;
                    try {
                    bitmap = loadAudioAlbumArt(context, sourceFile, parentFolderPath);
                }catch (Exception e){
                }
                return bitmap;
            }
        }
        // The bundled icon is named after the extension, for example "pdf" opens
        // file_type_icons/pdf.png. The stream is closed even when decoding throws.
        try {
            InputStream iconStream = context.getAssets().open(FILE_TYPE_ICONS_FOLDER+"/"+extension+".png");
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(iconStream);
            } finally {
                IOUtils.closeQuietly(iconStream);
            }
            // Cached under the extension rather than the file path, so every file of that type in
            // the folder shares one bitmap object.
            if(parentFolderPath!=null){
                putCachedBitmap(parentFolderPath,extension,bitmap);
            }
            return bitmap;
        } catch (IOException e){
            // A missing per-type asset surfaces as IOException and falls back to the generic blank
            // icon, which is also cached under the extension so the failed open is not retried.
            InputStream inputStream=null;
            try{
                inputStream = context.getAssets().open(FILE_TYPE_ICONS_FOLDER+"/"+FILE_TYPE_ICONS_BLANK);
            }
            catch (IOException ie){
            }
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            if(parentFolderPath!=null){
                putCachedBitmap(parentFolderPath,extension,bitmap);
            }
            return bitmap;
        }
        catch (Throwable e){
            return null;
        }
    }

    /**
     * Checks the stored copy first because extracting an icon from an archive is costly. A newly
     * extracted icon is center-cropped to the icon size and then stored.
     */
    public static Bitmap loadApkIcon(Context context, File file, String parentFolder) {
        // try the stored icon first
        Bitmap bm = FbbFileSystem.loadEditorAsset(context, file);
        if(bm!=null){
            return bm;
        }
        PackageManager pm = context.getPackageManager ();
        PackageInfo packageInfo = pm.getPackageArchiveInfo (file.getPath(), 0);
        // Both source paths must point at the archive for loadIcon to read its resources.
        // Otherwise the icon typically comes back as the default application icon.
        packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
        packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();

        Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
        if(icon!=null) {
            Bitmap b = Logger.drawableToBitmap(icon, false);
            if(b!=null){
                b =ThumbnailUtils.extractThumbnail(b,getIconSize().getWidth(),getIconSize().getHeight());
                FbbFileSystem.saveEditorAsset(context, file, b);
                return b;
            }
            else
                return null;
        }
        else {
            return  null;
        }
    }

    /**
     * Looks up the media store row whose DATA column equals the path and asks for its MINI_KIND
     * thumbnail. The cursor is closed on both branches.
     */
    public static Bitmap loadImageThumbnail(ContentResolver resolver, String path, IntSize preferredDimens) throws Exception {
        Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[] {path}, null);
        if (imageCursor != null&&imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageCursor.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if(preferredDimens==null){
                options.inSampleSize = 2;
            }
            else{
                // The divisors are fixed reference dimensions, not the real image size. For a
                // 256x256 request the factors are 2 and 1.5, the smaller is 1.5, and the sample
                // size rounds up to the power of two 2. A null size also uses 2.
                float factorWidth = 512f / preferredDimens.getWidth();
                float factorHeight = 384f / preferredDimens.getHeight();
                int scale=1;
                float factor = Math.min(factorWidth,factorHeight);
                while (scale<factor){
                    scale *=2;
                }
                options.inSampleSize= scale;
            }
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, options);
        }
        else{
            if (imageCursor != null) {
                imageCursor.close();
            }
            return null;
        }
    }

    /**
     * A bounds-only pass reads the image size, then the real decode uses a power-of-two sample
     * size.
     */
    public static Bitmap decodeSampledBitmap(File file, IntSize preferredDimens, boolean rgb_mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int scale=1;
        int w=preferredDimens.getWidth();
        int h=preferredDimens.getHeight();

        float factorWidth = (float) options.outWidth/ w;
        float factorHeight = (float) options.outHeight / h;

        // Using the smaller factor and rounding up means one side may end below the request. For
        // example, 2000x1500 into 256x256 gives factors 7.81 and 5.86, so the sample is 8 and the
        // decode is about 250x188.
        float factor = Math.min(factorWidth,factorHeight);
        while (scale<factor){
            scale *=2;
        }
        options.inSampleSize= scale;
        options.inJustDecodeBounds = false;
        // ARGB_8888 keeps alpha at 4 bytes per pixel. RGB_565 uses 2 bytes and has no alpha.
        options.inPreferredConfig = rgb_mode ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
    /**
     * Decodes at full resolution with no sampling, so memory grows with the image's pixel count.
     */
    public static Bitmap decodeFullBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
    public static Bitmap loadAudioAlbumArt(final Context context, File file,  final String parentFolder) throws Exception {
        // Paths known to have no picture return immediately, so the file is not reopened with the
        // metadata retriever.
        if(noThumbnailPaths.contains(file.getAbsolutePath())){
            return null;
        }
        Bitmap bm = FbbFileSystem.loadEditorAsset(context, file);
        if(bm!=null){
            return bm;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        byte[] bytes;
        try {
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            bytes = mediaMetadataRetriever.getEmbeddedPicture();
        } finally {
            // Released in finally so the native retriever is freed even when setDataSource throws
            // on unreadable files.
            mediaMetadataRetriever.release();
        }
        // A null picture means the file has no embedded art, which is remembered by path.
        if (bytes == null){
            noThumbnailPaths.add(file.getAbsolutePath());
            return null;
        }
        else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            int scale=1;
            // Samples against the icon size, so for example 1000x1000 art gives factors of 3.9 and
            // a sample of 4, which decodes to 250x250.
            int w=FileIconLoader.getIconSize().getWidth();
            int h=FileIconLoader.getIconSize().getHeight();

            float factorWidth = (float) options.outWidth/ w;
            float factorHeight = (float) options.outHeight / h;

            float factor = Math.min(factorWidth,factorHeight);
            while (scale<factor){
                scale *=2;
            }
            options.inSampleSize= scale;
            options.inJustDecodeBounds = false;
           Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,  0, bytes.length, options);
            if(bitmap==null){
                return null;
            }
            else {
                FbbFileSystem.saveEditorAsset(context, file, bitmap);
                return bitmap;
            }
        }
    }
    /**
     * Same media store lookup as loadImageThumbnail, but against video rows, always with sample
     * size 2 and no target size.
     */
    public static Bitmap loadVideoThumbnail(ContentResolver resolver, String path) throws Exception{
        Cursor imageCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[] {path}, null);
        if (imageCursor != null&&imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Video.Media._ID));
            imageCursor.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize=2;
            return MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                    MediaStore.Video.Thumbnails.MINI_KIND, options);
        }
        else {
            if (imageCursor != null) {
                imageCursor.close();
            }
            return null;
        }
    }

    /**
     * Matches the extension case-insensitively and returns false for null. "mov" is listed here,
     * but decodeIcon has no branch for it, so such files get the bundled per-type icon.
     */
    public static boolean isSupportedExtension(String extension){
        if(extension==null){
            return false;
        }
        boolean returnValue = true;
        switch (extension.toLowerCase(Logger.getLocale())){
            case "jpg" :
            case "gif" :
            case "png" :
            case "jpeg" :
            case "apk" :
            case "avi" :
            case "mp4" :
            case "mkv" :
            case "mov" :
            case "mpg" :
            case "mp3" :
            case "3gp"  :
                returnValue=true;
                break;
            default:{
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * The support check depends only on the file name's extension, not on the file's contents.
     */
    public static boolean isSupportedFile(File file){
        return isSupportedExtension(Logger.getExtension(file));
        }

    /**
     * Replaces six presets with new IntSize objects for the detected performance tier and leaves
     * the other presets as they were. An unknown tier changes nothing. Any earlier reference to
     * iconSize stops being identical to getIconSize afterwards, which turns off caching for
     * loaders built before this call.
     */
    public static void initSizesForDevice(Context context){
        IntSize maxSize ;
        switch (MyKeyboardApplication.getCurrentPhonePerformanceType()){
            case DOUBLE_EXCELLENT:{
                SizePresets.iconSize = new IntSize(256, 256);
                SizePresets.smallIconSize = new IntSize(300, 300);
                SizePresets.thumbnailSize = new IntSize(512,512);
                maxSize = new IntSize(1408, 1408);
                SizePresets.mediumSize = new IntSize(896, 896);
                SizePresets.maxSize = maxSize;
                SizePresets.largeSize = new IntSize(1280, 1280);
                break;
            }
            // Same values as DOUBLE_EXCELLENT.
            case EXCELLENT:{
                SizePresets.iconSize = new IntSize(256, 256);
                SizePresets.smallIconSize = new IntSize(300, 300);
                SizePresets.thumbnailSize = new IntSize(512,512);
                maxSize = new IntSize(1408, 1408);
                SizePresets.mediumSize = new IntSize(896, 896);
                SizePresets.maxSize = maxSize;
                SizePresets.largeSize = new IntSize(1280, 1280);
                break;
            }
            case VERY_GOOD:{
                SizePresets.iconSize = new IntSize(250, 250);
                SizePresets.smallIconSize = new IntSize(250, 250);
                SizePresets.thumbnailSize = new IntSize(512,512);
                maxSize = new IntSize(1280, 1280);
                SizePresets.mediumSize = new IntSize(768, 768);
                SizePresets.maxSize = maxSize;
                SizePresets.largeSize = new IntSize(1024, 1024);

                break;
            }
            case GOOD:{
                SizePresets.iconSize = new IntSize(200, 200);
                SizePresets.smallIconSize = new IntSize(200, 200);
                SizePresets.thumbnailSize = new IntSize(384,384);
                maxSize = new IntSize(896, 896);
                SizePresets.mediumSize = new IntSize(512, 512);
                SizePresets.maxSize = maxSize;
                SizePresets.largeSize = new IntSize(768, 768);
                break;
            }
            // The lowest listed tier shrinks the default icon to 120x120.
            case NORMAL:{
                SizePresets.iconSize = new IntSize(120, 120);
                SizePresets.smallIconSize = new IntSize(156, 156);
                SizePresets.thumbnailSize = new IntSize(300, 300);
                maxSize = new IntSize(768, 768);
                SizePresets.mediumSize = new IntSize(448, 448);
                SizePresets.maxSize = maxSize;
                SizePresets.largeSize = new IntSize(576, 576);
                break;
            }
            default:{
                return;
            }
        }
    }
    /**
     * Decides both the sampling target and, through reference equality with the current iconSize,
     * whether caching and skipping recycle after rotation apply.
     */
    public IntSize targetSize;

}
