/*
 * Stores the latest ERP update and its version, and trims the ERP updates folder. saveUpdate
 * writes the update's JSON through Logger, stores its id as the version and keeps the object in
 * erpUpdate; getSavedVersion reads that version back. trimDiskCache runs at most once per
 * twelve-hour window, recorded by a stored timestamp. It removes old files only from a folder with
 * more than ten entries.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;

import com.cyrirex.boilerplate.utils.AppLogger;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

import java.io.File;
import java.util.Date;

import krk.anime.animekeyboard.stickermodel.AMErpUpdate;

import org.json.JSONObject;

import common.Logger;

public class ErpUpdateManager implements AppLogger {

    public Context context;
    /**
     * Null until saveUpdate runs in this process; the stored JSON is not read back into it here.
     */
    public AMErpUpdate erpUpdate = null;
    public static ErpUpdateManager instance;

    public ErpUpdateManager(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;
    }

    public static ErpUpdateManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new ErpUpdateManager(context);
        return instance;
    }

    /**
     * Returns 1 when no version has been saved.
     */
    public long getSavedVersion() {
        return Logger.getLong(context, "ERP_UPDATES_VERSION_SHARED_PREFS_KEY", 1L);
    }

    public boolean isDiskCacheTrimmedRecently() {
        long lastCheckedAt = Logger.getLong(context, "ERP_UPDATE_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT", 0L);
        if (lastCheckedAt == 0L) {
            return false;
        }
        long now = new Date().getTime();
        // 1000*60*60*24/2 = 43,200,000 ms, twelve hours; a trim exactly that long ago still counts
        // as recent.
        return (now - lastCheckedAt) <= (((1000 * 60) * 60) * 24)/2;
    }

    public void trimDiskCache() {
        try {
            if (isDiskCacheTrimmedRecently()) {
                log("isDiskCacheTrimmingCheckedAlready: Checked already true");
                return;
            }

            // Files last modified before this cutoff, twelve hours ago, are the ones removed.
            long oldest = (new Date().getTime()) - (((1000 * 60) * 60) * 24)/2;
            File dir = FbbFileSystem.getErpUpdatesDir();
            File[] files = dir.listFiles();
            // With ten files or fewer nothing is deleted, yet the time is still stored below, so
            // the next try waits twelve hours.
            if (files != null && files.length > 10) {
                for (File file : files) {
                    if (file.lastModified() < oldest) {
                        log("This file should be deleted : " + file.getName() + " : " + file.lastModified());
                        file.delete();
                    }
                }
            }

            // This is reached only when nothing above throws; a failure, such as a null folder,
            // skips it, so the next call tries again.
            Logger.putLong(context, "ERP_UPDATE_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT", new Date().getTime());
        } catch (Exception e) {}
    }

    /**
     * The update's id doubles as the saved version; the result is always true.
     */
    public boolean saveUpdate(AMErpUpdate erpUpdate, JSONObject jsonObj) {
        Logger.putString(context, "LATEST_ERP_UPDATE_DATA_SHARED_PREFS_KEY", jsonObj.toString());
        saveVersion(erpUpdate.getId());
        this.erpUpdate = erpUpdate;
        return true;
    }

    public void saveVersion(long newVersionCode) {
        Logger.putLong(context, "ERP_UPDATES_VERSION_SHARED_PREFS_KEY", newVersionCode);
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
}
