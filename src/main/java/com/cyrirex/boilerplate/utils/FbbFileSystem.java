/*
 * Lays out and prepares the app's storage tree. initPaths fills the static path fields from
 * AppConfig's storage root, and each getter wraps one of those strings in a new File, so initPaths
 * must run before any getter except getPatternsDir. initialize uses a stored flag and the
 * permission check to decide whether createRequiredDirectories must create the folders and start a
 * background task that unpacks the bundled zips. Progress is reported through
 * FileSystemInitCallback. Zip extraction checks each entry with isInsideDir before writing it, and
 * the remaining methods save and load compressed bitmaps or copy and delete folder trees.
 */
package com.cyrirex.boilerplate.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import common.Logger;
import config.AppConfig;
import app.fileicons.FileIconLoader;
import app.sticker.content.ExportedImageManager;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.stickermodel.AMExportedEditorImage;

public class FbbFileSystem {

  /**
   * Each path field stays null until initPaths runs; all of them except baseDir are built from
   * rootDir, and baseDir comes from AppConfig.
   */
  public static String rootDir;
  public static String baseDir;
  public static String logFilePath;
  public static String watermarksDir;
  public static String myWorksDir;
  public static String editorAssetsDir;
  public static String fontsDir;
  public static String localFontsDir;
  public static String templatesDir;
  public static String clipArtsDir;
  public static String taggedImagesDir;
  public static String draftWorksDir;
  public static String savedMemeImagesDir;
  public static String fabookPageInfosDir;
  public static String backgroundFramesDir;
  public static String cacheDir;
  public static String erpUpdatesDir;
  public static String legacyMyWorksDir;
  /**
   * Key of the stored boolean that marks directory setup as done; initialize reads it, and the
   * background extraction sets it back to false when something in it throws.
   */
  public static final String FILE_SYSTEM_INITIALIZED_KEY = "FILE_SYSTEM_INITIALIZED";

  public static void log(String message) {
    Logger.log("FbbFileSystem", message);
  }

  /**
   * The flag is set only when directories were handled with permission granted. Without
   * permission, the callback gets (false, false), the flag stays unset, and the next call tries
   * again. After the flag is set, each call gets onInitializeResult(false, true) once.
   */
  public static void initialize(Context mContext, FileSystemInitCallback callback) {
    // Paths are filled on every call, even when the flag says setup is done, because static fields
    // start empty in each new process.
    initPaths(mContext);
    // The flag reads as false on first run, when it was never stored.
    if (!Logger.getBoolean(mContext, FILE_SYSTEM_INITIALIZED_KEY, false)) {
      try {
        if (MyKeyboardApplication.arePermissionsAlreadyGranted(mContext)) {
          // createRequiredDirectories calls the callback itself, either at once or from its
          // background task's onPreExecute and onPostExecute.
          createRequiredDirectories(mContext, callback);
          // Stored as true as soon as createRequiredDirectories returns, which can be before its
          // background extraction has finished.
          Logger.putBoolean(mContext, FILE_SYSTEM_INITIALIZED_KEY, true);
        } else {
          FbbFileSystem.log("Permissions are not yet granted, so no setting FILE_SYSTEM_INITIALIZED to true");
          callback.onInitializeResult(false, false);
        }
      } catch (Exception ex) {
        // An exception here only goes to reportNonNetworkException; the callback is not called for
        // it.
        NetworkExceptionUtils.reportNonNetworkException(mContext, ex, "FileSystem initialize ");
      }
    } else {
      if (MyKeyboardApplication.arePermissionsAlreadyGranted(mContext)) {
        // Moves a folder found at getLegacyMyWorksDir() to getMyWorksDir(), and the log line
        // records whether renameTo succeeded.
        if (getLegacyMyWorksDir().exists()) {
          FbbFileSystem.log("rename gifFile status : " + getLegacyMyWorksDir().renameTo(getMyWorksDir()));
        }
      }
      callback.onInitializeResult(false, true);
    }
  }

  public static void initPaths(Context context) {
    try {
      rootDir = AppConfig.getStoragePath();
      // This lookup is only used to check that some storage root exists; any exception it throws
      // lands in the catch below.
      File defaultStorageRootFileObject = AMDeviceStorageType.getDefaultStorageType(context).getRootFileObject();
      boolean doesRootStorageDirExist = defaultStorageRootFileObject.exists();
      boolean doesRootDirExist = new File(rootDir).exists();
      if(!doesRootStorageDirExist && !doesRootDirExist){
        throw new Exception("ROOT OF MAIN STORAGE NOT FOUND ");
      }
    } catch (Exception ex) {
      // Either way rootDir ends up as AppConfig.getStoragePath(), so a missing root does not stop
      // path setup.
      rootDir = AppConfig.getStoragePath();
    }

    // Example: with rootDir "/s/App", myWorksDir is "/s/App/My_Works" and draftWorksDir is
    // "/s/App/.DRAFT_WORKS".
    myWorksDir = rootDir + File.separator + "My_Works";
    legacyMyWorksDir = rootDir + File.separator + "My_Works";
    baseDir = AppConfig.getStickerPackDir(); // the user's own sticker pack, where the gallery reads it
    draftWorksDir = rootDir + File.separator + ".DRAFT_WORKS";
    // Fonts, templates, clip arts, tagged images, page infos, frames, watermarks and updates all
    // sit under this folder, so editorAssetsDir must be assigned before them; fontsDir becomes
    // "/s/App/Editor_Assets/Fonts".
    editorAssetsDir = rootDir + File.separator + "Editor_Assets";
    fontsDir = editorAssetsDir + File.separator + "Fonts";
    localFontsDir = editorAssetsDir + File.separator + "Local_Fonts";
    templatesDir = editorAssetsDir + File.separator + "Templates";
    clipArtsDir = editorAssetsDir + File.separator + "Clip_Arts";
    taggedImagesDir = editorAssetsDir + File.separator + "Tagged_Images";
    savedMemeImagesDir = rootDir + File.separator + "Saved_Meme_Images";
    fabookPageInfosDir = editorAssetsDir + File.separator + "Fabook_Page_Infos";
    backgroundFramesDir = editorAssetsDir + File.separator + "Background_Frames";
    watermarksDir = editorAssetsDir + File.separator + "Watermarks";
    erpUpdatesDir = editorAssetsDir + File.separator + "Erp_Updates";
    cacheDir = rootDir + File.separator + ".CACHE";
    logFilePath = rootDir + File.separator + "log.dat";
    // The pack's contents.json and folder, which the editor's export adds its stickers to.
    if (!new File(baseDir, "contents.json").exists()) extractStickerPacksFromAssets(context);
  }

  /**
   * Each getter below builds a fresh File from a field set by initPaths; before initPaths the
   * field is null and new File(null) throws NullPointerException.
   */
  public static File getTemplatesDir() {
    return new File(templatesDir);
  }

  public static File getEditorAssetsDir() {
    return new File(editorAssetsDir);
  }

  public static File getClipArtsDir() {
    return new File(clipArtsDir);
  }

  public static File getTaggedImagesDir() {
    return new File(taggedImagesDir);
  }

  public static File getSavedMemeImagesDir() {
    return new File(savedMemeImagesDir);
  }

  public static File getBackgroundFramesDir() {
    return new File(backgroundFramesDir);
  }

  public static File getFontsDir() {
    return new File(fontsDir);
  }

  /**
   * Unlike the other getters, this one reads AppConfig on each call instead of a field, so it
   * works before initPaths.
   */
  public static File getPatternsDir() {
    return new File(AppConfig.getPatternsDirPath());
  }

  public static File getErpUpdatesDir() {
    return new File(erpUpdatesDir);
  }

  public static File getDraftWorksDir() {
    return new File(draftWorksDir);
  }

  public static File getWatermarksDir() {
    return new File(watermarksDir);
  }

  public static File getLocalFontsDir() {
    return new File(localFontsDir);
  }

  public static File getRootDir() {
    return new File(rootDir);
  }

  public static File getLegacyMyWorksDir() {
    return new File(legacyMyWorksDir);
  }

  public static File getMyWorksDir() {
    return new File(myWorksDir);
  }

  public static File getBaseDir() {
    return new File(baseDir);
  }

  /**
   * Finds a readable removable-storage root or returns null. Example:
   * SECONDARY_STORAGE="/mnt/a:/mnt/b" where only /mnt/b is a directory gives "/mnt/b".
   */
  public static String getSecondaryStorageDir() {
    String secondaryStorage = System.getenv("SECONDARY_STORAGE");
    String sdCard = null;

    if (!TextUtils.isEmpty(secondaryStorage)) {
      // The variable holds colon-separated paths, and the first one that is an existing directory
      // wins.
      String[] storages = secondaryStorage.split(":");
      for (String storage : storages) {
        File rootDir = new File(storage);
        if (rootDir.isDirectory()) {
          sdCard = rootDir.getAbsolutePath();
          break;
        }
      }
    }

    // Fallback probes of two fixed paths; when both exist the second check runs last, so
    // "/storage/sdcard1/" wins.
    if (sdCard == null) {

      if (new File("/storage/extSdCard/").exists()) {
        sdCard = "/storage/extSdCard/";
      }

      if (new File("/storage/sdcard1/").exists()) {
        sdCard = "/storage/sdcard1/";
      }
    }

    if (sdCard != null) {
      File path = new File(sdCard);
      // A found path is returned only if it can be read; otherwise the result is null.
      if (path.canRead()) {
        return path.getAbsolutePath();
      }
    }

    return null;
  }

  /**
   * Returns true when the root already exists (callback called at once with false, true) or once
   * the background task has been submitted, and false only when an exception stops setup.
   */
  @SuppressLint("StaticFieldLeak")
  public static boolean createRequiredDirectories(final Context mContext, FileSystemInitCallback callback) {
    File rootFile = getRootDir();
    FbbFileSystem.log("createRequiredDirectories called ("
        + rootFile.getAbsolutePath()
        + ") | "
        + rootFile.exists()
    );
    // An existing root is taken as finished setup: no folders are created and no assets are
    // extracted, and only the legacy rename runs.
    if (rootFile.exists()) {
      if (getLegacyMyWorksDir().exists()) {
        getLegacyMyWorksDir().renameTo(getMyWorksDir());
      }

      callback.onInitializeResult(false, true);
      return true;
    }
    try {
      // rootFile.mkdir() runs inside this log message, so building the string creates the root
      // folder; removing the log line would remove that step.
      FbbFileSystem.log(
          "createRequiredDirectories ROOT_DIRECTORY  ("
              + rootDir
              + " == "
              + rootFile.exists()
              + ") :  - "
              + rootFile.mkdir());
      // mkdirs returns false without throwing when a folder exists or cannot be made, so one
      // failing folder does not stop the rest.
      getMyWorksDir().mkdirs();
      getBaseDir().mkdirs();
      getWatermarksDir().mkdirs();
      getEditorAssetsDir().mkdirs();
      getFontsDir().mkdirs();
      getPatternsDir().mkdirs();
      getBackgroundFramesDir().mkdirs();
      getClipArtsDir().mkdirs();
      getTemplatesDir().mkdirs();
      getErpUpdatesDir().mkdirs();

      // Set before the background work runs. doInBackground resets it only for exceptions that
      // escape its calls, because the extract methods catch their own IOExceptions and just return
      // false.
      Logger.putBoolean(mContext, FILE_SYSTEM_INITIALIZED_KEY, true);

      PreferredExecutorAsyncTask<Object, Object, Object> initializeFbbFileAsync = new PreferredExecutorAsyncTask<Object, Object, Object>() {

        @Override
        public Executor getPreferredExecutor() {
          // Returning null makes executeOnPreferredExecutor fall back to
          // AsyncTask.THREAD_POOL_EXECUTOR.
          return null;
        }

        @Override
        public void cancelAsyncTask(boolean mayInterruptIfRunning) {

        }

        @Override
        public Object doInBackground(Object... params) {
          try {
            // Runs off the main thread in this order: sticker packs, then My Works, then
            // ExportedImageManager's getAllExportedImages.
            extractStickerPacksFromAssets(mContext);

            extractMyWorksFromAssets(mContext); // My Works Stickers

            ExportedImageManager.getInstance(mContext).getAllExportedImages();

          } catch (Exception ex) {
            NetworkExceptionUtils.reportNonNetworkException(mContext,
                ex,
                "During initialize Fbb Extracting from assets ");
            Logger.putBoolean(mContext, FILE_SYSTEM_INITIALIZED_KEY, false);
          }
          return null;
        }

        @Override
        public void onPreExecute() {
          // AsyncTask calls this on the main thread before doInBackground starts.
          callback.onInitializeStart();
        }

        @Override
        public void onPostExecute(Object o) {
          // Called after doInBackground unless the task is cancelled, with (true, true) whether or
          // not extraction failed.
          callback.onInitializeResult(true, true);
        }
      };

      // The boolean result is not checked; if the executor rejects the task, neither callback
      // method runs.
      initializeFbbFileAsync.executeOnPreferredExecutor();
      return true;
    } catch (Exception ex) {
      NetworkExceptionUtils.reportNonNetworkException(null, ex, "FbbFileSystem createRequiredDirectories ");
      return false;
    }
  }

  /**
   * Unpacks a patterns zip flat into getPatternsDir(), keeping only "icon.png" and entries with
   * supported extensions, then deletes the zip and stores a done flag. It returns false and keeps
   * the zip on any IOException.
   */
  public static boolean extractBackgroundPatternsZip(Context mContext, File zipFile) {
    int BUFFER_SIZE = 1024;
    getPatternsDir().mkdirs();
    ZipInputStream zipInputStream = null;
    FileOutputStream fileOutputStream = null;
    try {
      zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
      ZipEntry nextEntry;
      byte[] buffer = new byte[BUFFER_SIZE];
      while ((nextEntry = zipInputStream.getNextEntry()) != null) {
        String extractedZipFileName = nextEntry.getName();

        // The extension is the text after the last dot, lowercased, so "bg.PNG" gives "png". A
        // name without a dot gives the whole name, because lastIndexOf returns -1 and substring
        // starts at 0.
        if (!extractedZipFileName.equalsIgnoreCase("icon.png") && !FileIconLoader.isSupportedExtension(
            extractedZipFileName.substring(extractedZipFileName.lastIndexOf('.') + 1).toLowerCase())) {
          zipInputStream.closeEntry();
          continue;
        }

        File outputFile = new File(
            AppConfig.getPatternsDirPath()
                + File.separator
                + extractedZipFileName
        );
        // Entries whose path resolves outside the patterns folder, such as "../x.png", are skipped
        // instead of written.
        if (!isInsideDir(getPatternsDir(), outputFile)) {
          zipInputStream.closeEntry();
          continue;
        }
        // The file is opened by its entry name under the patterns folder; if that name points into
        // a subfolder that does not exist, this throws and the method returns false.
        fileOutputStream = new FileOutputStream(outputFile);
        for (int c = zipInputStream.read(buffer); c != -1; c = zipInputStream.read(buffer)) {
          fileOutputStream.write(buffer, 0, c);
        }
        fileOutputStream.close();
        zipInputStream.closeEntry();
      }
      zipInputStream.close();
      // The zip is deleted only after every entry was handled without an IOException.
      zipFile.delete();
      Logger.putBoolean(mContext, "IS_BACKGROUND_PATTERNS_EXTRACTED_FOR_PATTERNS_MANAGER", true);
      return true;
    } catch (IOException ex) {
      //ignore
    } finally {
      // Closes whatever is still open after a failure; closeQuietly swallows errors from streams
      // that are already closed.
      IOUtils.closeQuietly(fileOutputStream);
      IOUtils.closeQuietly(zipInputStream);
    }
    return false;
  }

  /**
   * Unpacks the bundled asset stickers/initial_stickers.zip into baseDir, keeping its folder
   * structure and overwriting files with the same names. Both initPaths (when baseDir has no
   * contents.json) and the background setup call it.
   */
  public static boolean extractStickerPacksFromAssets(Context context) {
    int BUFFER_SIZE = 1024;

    getBaseDir().mkdirs();

    ZipInputStream zin = null;
    FileOutputStream fout = null;
    try {
      log(
          "extractStickerPacksFromAssets : stickers"
              + File.separator + "initial_stickers.zip");
      // BufferedInputStream wraps the asset stream so ZipInputStream reads it in larger chunks.
      zin = new ZipInputStream(new BufferedInputStream(
          context.getAssets().open("stickers" + File.separator + "initial_stickers.zip")
      ));
      ZipEntry ze;
      byte[] buffer = new byte[BUFFER_SIZE];
      while ((ze = zin.getNextEntry()) != null) {
        String entryName = ze.getName();
        log(
            "extracting Item : " + baseDir + File.separator + entryName);
        // Same containment check as for patterns: entries that resolve outside baseDir are
        // skipped.
        if (!isInsideDir(getBaseDir(), new File(baseDir + File.separator + entryName))) {
          zin.closeEntry();
          continue;
        }
        // Directory entries become folders here, so a file entry inside a folder needs that
        // folder's entry to come earlier in the zip.
        if (ze.isDirectory()) {
          new File(baseDir + File.separator + entryName)
              .mkdirs();
        } else {
          fout = new FileOutputStream(
              baseDir
                  + File.separator
                  + entryName
          );
          for (int c = zin.read(buffer); c != -1; c = zin.read(buffer)) {
            fout.write(buffer, 0, c);
          }
          // Each file stream is closed before the next entry, and the finally block covers a
          // stream left open when writing throws.
          fout.close();
          zin.closeEntry();
        }
      }
      zin.close();
      return true;
    } catch (IOException ex) {
      //ignore
    } finally {
      IOUtils.closeQuietly(fout);
      IOUtils.closeQuietly(zin);
    }
    return false;
  }

  /**
   * Same steps as extractStickerPacksFromAssets, but for stickers/initial_my_works.zip into
   * myWorksDir.
   */
  public static boolean extractMyWorksFromAssets(Context context) {
    int BUFFER_SIZE = 1024;
    getMyWorksDir().mkdirs();
    ZipInputStream zin = null;
    FileOutputStream fout = null;
    try {
      String compressedFileName = "stickers"
          + File.separator
          + "initial_my_works.zip";

      log("extractMyWorksFromAssets : " + compressedFileName);
      zin = new ZipInputStream(new BufferedInputStream(
          context.getAssets().open(compressedFileName)
      ));
      ZipEntry ze;
      byte[] buffer = new byte[BUFFER_SIZE];
      while ((ze = zin.getNextEntry()) != null) {
        String entryName = ze.getName();
        log(
            "extracting Item : " + myWorksDir + File.separator + entryName);
        if (!isInsideDir(getMyWorksDir(), new File(myWorksDir + File.separator + entryName))) {
          zin.closeEntry();
          continue;
        }
        if (ze.isDirectory()) {
          new File(myWorksDir + File.separator + entryName)
              .mkdirs();
        } else {
          fout =
              new FileOutputStream(myWorksDir + File.separator + entryName);
          for (int c = zin.read(buffer); c != -1; c = zin.read(buffer)) {
            fout.write(buffer, 0, c);
          }
          fout.close();
          zin.closeEntry();
        }
      }
      zin.close();
      return true;
    } catch (IOException ex) {
      //ignore
    } finally {
      IOUtils.closeQuietly(fout);
      IOUtils.closeQuietly(zin);
    }
    return false;
  }

  /**
   * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator keeps
   * "/a/dir2/x" from counting as inside "/a/dir", while the folder itself counts as inside. It
   * throws IOException if a canonical path cannot be computed, and the extract methods treat that
   * as failure.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
  }

  /**
   * Deletes depth first, so each folder is empty before its own delete. Called with false, it
   * empties dir but keeps dir itself, since every recursive call passes true;
   * deleteRecursively(cache, false) removes cache/a/b.png, then cache/a, and leaves cache.
   */
  public static void deleteRecursively(File dir, boolean doingForSubFolder) {
    if (dir.isDirectory()) {
      for (File file : dir.listFiles()) {
        
        FbbFileSystem.deleteRecursively(file, true);
      }
    }
    if (doingForSubFolder) {
      dir.delete();
    }
  }

  /**
   * Builds a thumbnail file name as extension_name_length_parent.jpg. Example: if
   * Logger.getExtension gives "ttf" and removeExtension gives "a" for a 2048-byte file in "Fonts",
   * the result is "ttf_a_2048_Fonts.jpg". The length is left out for mp3, "nullParent" stands in
   * when there is no parent, and same-named files in other folders or of other sizes map to other
   * names.
   */
  public static String getEditorAssetFileName(File editorAssetPath) {
    final File parentFile = editorAssetPath.getParentFile();
    final String extension = Logger.getExtension(
        editorAssetPath);

    final String editorAssetParentFileName = editorAssetPath.getName();
    final String editorAssetName = Logger.removeExtension(
        editorAssetParentFileName);
    final String editorAssetFileName;
    if (extension.equalsIgnoreCase("mp3")) {
      if (parentFile != null) {
        editorAssetFileName = (extension + '_' + editorAssetName
            + "_" + parentFile.getName() + ".jpg");
      } else {
        editorAssetFileName = extension + '_' + editorAssetName + "_nullParent.jpg";
      }
    } else if (parentFile != null) {
      editorAssetFileName = extension + '_' + editorAssetName + "_"
          + editorAssetPath.length() + "_" + parentFile.getName() + ".jpg";
    } else {
      editorAssetFileName = extension + '_' + editorAssetName + "_"
          + editorAssetPath.length() + "_nullParent.jpg";
    }
    return editorAssetFileName;
  }

  /**
   * Within this class the flags come in three pairs: (false, false) when permission is missing,
   * (false, true) when setup is already done, and (true, true) after the background extraction.
   */
  public interface FileSystemInitCallback {

    void onInitializeResult(boolean shouldRestartSticker, boolean shouldContinueInitializingSticker);

    /**
     * Called on the main thread just before the background extraction; it is not called when the
     * root already exists.
     */
    void onInitializeStart();
  }

  /**
   * Writes the thumbnail under the name from getEditorAssetFileName in getExternalCacheImagesDir.
   * Any failure, including an Error such as running out of memory, returns false.
   */
  public static boolean saveEditorAsset(Context context, File editorAssetPath, Bitmap editorAssetImage) {
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(
          getExternalCacheImagesDir(context).getAbsolutePath()
              + File.separator
              + getEditorAssetFileName(
              editorAssetPath));
      final String extension = Logger.getExtension(
          editorAssetPath);

      Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
      // png and apk sources are saved as PNG, which keeps transparency and ignores the quality of
      // 50; all others are saved as JPEG. The name still ends in .jpg, which BitmapFactory does
      // not mind because it reads the format from the content.
      if ("png".equalsIgnoreCase(extension) || "apk".equalsIgnoreCase(extension)) {
        compressFormat = Bitmap.CompressFormat.PNG;
      }

      editorAssetImage.compress(compressFormat, 50, fileOutputStream);
      fileOutputStream.close();
      return true;
    } catch (IOException ex) {
    } catch (Error ex) {
    } catch (Exception ex) {
    }
    return false;
  }

  /**
   * Returns null when the file is missing, cannot be decoded or anything is thrown; it finds the
   * file because saveEditorAsset uses the same getEditorAssetFileName name.
   */
  public static Bitmap loadEditorAsset(Context context, File editorAssetPath) {
    Bitmap result = null;
    try {
      String imagePath = getExternalCacheImagesDir(context).getAbsolutePath()
          + File.separator
          + getEditorAssetFileName(editorAssetPath);
      File imageFile = new File(
          imagePath);
      if (imageFile.exists()) {
        result = BitmapFactory.decodeFile(imagePath);
      }
    } catch (Error ignore) {
    } catch (Exception ignore) {
    }
    return result;
  }

  /**
   * Prefers a "files" folder in the app's external cache. When that storage is unavailable, it
   * falls back to cacheDir from initPaths, which getExportedImagesDir shares.
   */
  public static File getExternalCacheImagesDir(Context context) {
    File externalCacheDir = context.getExternalCacheDir();
    if (externalCacheDir != null && externalCacheDir.exists()) {
      final File result = new File(externalCacheDir.getAbsolutePath()
          + File.separator
          + "files");
      result.mkdirs();
      return result;
    } else {
      final File localCacheDir = new File(cacheDir);
      if (!localCacheDir.exists()) {
        localCacheDir.mkdirs();
      }
      return localCacheDir;
    }
  }

  /**
   * The name depends only on the unique id, so saving the same image again replaces the earlier
   * file.
   */
  public static String getExportedImageFileName(
      AMExportedEditorImage prevExportedImage) {
    return (prevExportedImage.getUniqueId() + ".jpg");
  }

  public static boolean saveExportedEditorImage(Context context, AMExportedEditorImage prevExportedImage, Bitmap exportedImage) {
    try {
      File exportedImagesDir = getExportedImagesDir(context);
      String localUriPath = exportedImagesDir.getAbsolutePath()
          + File.separator
          + getExportedImageFileName(prevExportedImage);
      FileOutputStream fileOutputStream = new FileOutputStream(localUriPath);
      // JPEG at quality 60; any transparency in the bitmap is not kept.
      exportedImage.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
      fileOutputStream.close();
      return true;
    } catch (IOException ex) {
    } catch (Error ex) {
    } catch (Exception ex) {
    }
    return false;
  }

  public static Bitmap loadExportedEditorImage(Context context, AMExportedEditorImage prevExportedImage) {
    Bitmap result = null;
    try {
      File exportedImagesDir = getExportedImagesDir(context);
      String imagePath = exportedImagesDir.getAbsolutePath()
          + File.separator
          + getExportedImageFileName(prevExportedImage);
      File imageFile = new File(
          imagePath);
      if (imageFile.exists()) {
        result = BitmapFactory.decodeFile(imagePath);
      }
    } catch (Error ignore) {
    } catch (Exception ignore) {
    }
    return result;
  }

  /**
   * Uses an "exportedEditorImages" folder in the app's external files folder; without external
   * storage it falls back to the same cacheDir as the thumbnails.
   */
  public static File getExportedImagesDir(Context context) {
    File externalFilesDir = context.getExternalFilesDir(null);
    if (externalFilesDir != null && externalFilesDir.exists()) {
      final File result = new File(externalFilesDir.getAbsolutePath(),
          "exportedEditorImages"
      );
      result.mkdirs();
      return result;
    } else {
      final File localCacheDir = new File(cacheDir);
      if (!localCacheDir.exists()) {
        localCacheDir.mkdirs();
      }
      return localCacheDir;
    }
  }

  /**
   * Copies a file or a whole tree to fileToBeCreated, making missing folders and overwriting
   * existing target files. It throws IOException when a folder cannot be created or a copy fails.
   */
  public static void copyRecursively(File sourceFile, File fileToBeCreated)
      throws IOException {
    if (sourceFile.isDirectory()) {
      // An existing target folder is reused, so the copy merges with what is already there.
      if (!fileToBeCreated.exists()) {
        if (!fileToBeCreated.mkdirs()) {
          throw new IOException("Cannot create dir "
              + fileToBeCreated.getAbsolutePath());
        }
      }

      String[] children = sourceFile.list();
      for (int i = 0; i < children.length; i++) {
        copyRecursively(new File(sourceFile, children[i]), new File(fileToBeCreated, children[i]));
      }
    } else {

      File parentFile = fileToBeCreated.getParentFile();

      // make sure the target's parent directory exists
      if (parentFile != null && !parentFile.exists()) {
        if (!parentFile.mkdirs()) {
          throw new IOException(
              "Cannot create dir " + parentFile.getAbsolutePath());
        }
      }

      InputStream in = new FileInputStream(sourceFile);
      OutputStream out = new FileOutputStream(fileToBeCreated);

      byte[] buf = new byte[1024];
      int len;
      // Copies in 1 KB chunks until read signals the end of the file.
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      in.close();
      out.close();
    }
  }
}
