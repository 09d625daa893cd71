/*
 * Background service that handles three kinds of start request: downloading and unpacking a
 * dictionary archive for a locale, refreshing the base sticker set, and checking installed sticker
 * packs for newer versions. The intent's "local" extra selects the dictionary path; otherwise the
 * "type" extra chooses between the base refresh and the version check. The version check reads
 * each installed pack's id and version from the sticker directory, sends them as JSON, and updates
 * each pack the server reports back. Dictionary archives are downloaded beside their target
 * folder, checked so that no entry resolves outside it, extracted, and then deleted.
 */
package krk.anime.animekeyboard.service;

import app.prefs.BackgroundExecutor;
import app.prefs.DictionaryPaths;
import app.prefs.DictionaryUtils;
import common.Logger;
import util.StickerApi;
import app.prefs.StickerManager;
import util.StickerParser;

import archive.ZipUtils;

import app.background.BackgroundUtils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import krk.anime.animekeyboard.ui.setting.AMLanguageManageActivity;
import krk.anime.animekeyboard.ui.sticker.StickerAddOn;
import krk.anime.animekeyboard.ui.sticker.StickerPack;

import data.StickerRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadService extends Service {
    public static final String TAG = "DownloadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system passes when it restarts a sticky service; nothing is
        // done then.
        if (intent == null) {
            return START_NOT_STICKY;
        }


        final String locale = intent.getStringExtra("local");
        // A non-empty locale always wins over the type extra; any type other than
        // base_sticker_update, including none, runs the version check.
        if (!TextUtils.isEmpty(locale)) {
            downloadDictionary(locale);
        }  else {
            String type = intent.getStringExtra("type");
            if("base_sticker_update".equals(type)){
                refreshBaseStickers();
            }else {
                updateStickers();
            }
        }
        // START_STICKY is passed in the flags position, and the value returned is whatever the
        // base Service implementation gives.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    public final void updateStickers() {
        // The directory scan and JSON building run on the shared default pool instead of the main
        // thread that delivers onStartCommand.
        BackgroundExecutor.getInstance().getDefaultPool().execute(new Runnable() {
            @Override
            public void run() {
                uploadStickerVersions();
            }
        });
    }

    public final void uploadStickerVersions() {
        try {
            File sticker_dir = new File(StickerManager.getStickerDirFromContext(this));
            File[] files = sticker_dir.listFiles();
            // listFiles gives null when the path is not a readable directory, and an empty array
            // when no packs are installed; in both cases the check ends without a request.
            if (files == null) {
                return;
            }

            if(files.length ==0) return;

            JSONArray arr = new JSONArray();
            final ArrayList<StickerAddOn> addOns = new ArrayList<>();
            for (File f : files) {
                // Files that do not parse into a StickerAddOn are skipped, so they are neither
                // reported nor matched later.
                StickerAddOn sa = StickerManager.parseStickerInfo(f);
                if (sa != null) {
                    JSONObject versionEntry = new JSONObject();
                    versionEntry.put("id", sa.getId());
                    versionEntry.put("ver", sa.getInfo().getVersion());

                    // Each entry has the form {"id":12,"ver":3}; addOns keeps the parsed packs so
                    // that the response can be matched back to them by id.
                    arr.put(versionEntry);
                    addOns.add(sa);
                }
            }

            String sendParam = arr.toString();
            Logger.logError(TAG, "sticker update param = " + sendParam);
            StickerApi.checkUpdates(sendParam, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String res = response.body();
                    if (res != null) {
                        Logger.logError(TAG, "sticker update = " + res);
                        // Every returned pack is compared with every installed add-on, so a pack
                        // is updated once for each installed add-on with an equal id.
                        ArrayList<StickerPack> packs = StickerParser.parseStickerPacks(res);

                        for (StickerPack pack : packs) {
                            for (StickerAddOn addOn : addOns) {
                                if (pack.getId() == addOn.getId()) {
                                    StickerManager.updateSticker(getApplicationContext(), pack, addOn.getInfo());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Logger.logError(TAG, "sticker update = " + t.getMessage());
                }
            });

        } catch (JSONException e) {
            Log.v("aa", e.getMessage());
        }
    }

    public final void refreshBaseStickers() {
        StickerRepository.getInstance().refresh();
    }

    /**
     * Opens the archive and resolves every entry name against the canonical target directory,
     * refusing names such as "../x" that land outside it. For example, with dir /d/en, the entry
     * "a/b.dict" becomes /d/en/a/b.dict and passes, while "../x" becomes /d/x and fails. The
     * trailing separator in basePrefix stops a sibling such as /d/enx from passing a plain prefix
     * test. An archive that cannot be opened or read counts as not contained, and an archive with
     * no entries passes.
     */
    private static boolean entriesWithinDir(File zip, File dir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            String base = dir.getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String path = new File(dir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(basePrefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The archive is closed on every path, including the early return; a failure to close
            // is ignored because the result is already decided.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }



    public final void downloadDictionary(final String locale) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String host = sp.getString(BackgroundUtils.baseUrlKey, "");
        final String dirName = DictionaryUtils.getDictionaryBaseName(getApplicationContext(), locale);
        final String fileName = dirName + ".zip";
        final String url = host + "Dictionaries/" + fileName;
        Logger.logError(TAG, "start download dictionary url:" + url);
        // The unpacked folder is <dictionary dir>/<name>/<name>, and its existence alone decides
        // whether the download is skipped.
        final File unpackedDir = new File(DictionaryPaths.getDictionaryDir(getApplicationContext()), dirName + "/" + dirName);

        if (!unpackedDir.exists()) {
            //开始下载
            try {
                // The dialog is reached through a static activity instance; any exception, such as
                // one from a null instance, is swallowed so the download still starts.
                AMLanguageManageActivity.instance.showDownloadDialog();
            }catch ( Exception c){}
            // The archive is saved as <dictionary dir>/<name>/<name>.zip, inside the same folder
            // it is later extracted into.
            AndroidNetworking.download(url, DictionaryPaths.getDictionaryDir(getApplicationContext()) + "/" + dirName, fileName)
                    .setTag("downloadTest")
                    .setPriority(Priority.IMMEDIATE).build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                        }
                    }).startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    Logger.logError(locale, "onDownloadSuccess:");

                    String outdir = DictionaryPaths.getDictionaryDir(getApplicationContext()) + "/" + dirName;
                    File f = new File(outdir, fileName);

                    // The archive is extracted only if every entry stays inside outdir; extraction
                    // errors are logged, and the zip is deleted in either case.
                    if (f.exists() && !f.isDirectory()) {
                        if (entriesWithinDir(f, new File(outdir))) {
                            try {
                                ZipUtils.extract(f.getPath(), outdir, "");
                            } catch (RuntimeException e) {
                                Logger.logError(TAG, "dictionary archive could not be extracted: " + e);
                            }
                        } else {
                            Logger.logError(TAG, "dictionary archive has entries outside " + outdir);
                        }
                        f.delete();
                    }
                    try {
                        AMLanguageManageActivity.instance.dismissDialog();
                    }catch ( Exception c){}

                }

                @Override
                public void onError(ANError anError) {
                    try {
                        // The dialog is closed on failure as well, with the same swallowed
                        // exceptions as when it was shown.
                        AMLanguageManageActivity.instance.dismissDialog();
                    }catch ( Exception c){}
                    Logger.logError(TAG, "onDownloadFailed:");
                }
            });
        }
    }
}
