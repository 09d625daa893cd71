/*
 * Reacts to broadcasts by calling ConnectivityHandler when the device is online, and offers static
 * helpers to trim disk caches in the background and to decide whether an incoming AMErpUpdate is
 * saved and shown as a notification. handleErpUpdate filters an update by a fixed app version
 * code, the last saved update id and an expiry time. Template and clip-art updates whose category
 * is not found locally go through syncDataFromErp first, and saving and notifying wait for the
 * ErpSyncListener callback. Every manager is reached through getInstance(context).
 */
package app.erp.receiver;

import app.sticker.content.BackgroundFrameManager;
import app.sticker.content.ClipArtManager;
import app.sticker.content.ErpUpdateManager;
import app.sticker.content.ExportedImageManager;
import app.sticker.content.TaggedImagesManager;
import app.sticker.content.TemplatesManager;

import core.BaseReceiver;
import core.ConnectivityHandler;

import common.Logger;

import android.content.Context;
import android.content.Intent;

import com.cyrirex.boilerplate.utils.AMBasicNetworkType;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import krk.anime.animekeyboard.stickermodel.AMBackgroundFrameCategory;
import krk.anime.animekeyboard.stickermodel.AMClipArtCategory;
import krk.anime.animekeyboard.stickermodel.AMErpUpdate;

import org.json.JSONObject;

public class ErpUpdateReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // When the device is offline the broadcast is dropped with no further action.
        if (AMBasicNetworkType.isConnectedToInternet(context)) {
            log("onReceive with internet connection : " + intent.getAction());
            ConnectivityHandler.onInternetConnected();
        }
    }

    public static void scheduleCleanUp(Context context) {
        Logger.log("Main activity not running, removing old trending images and erp update images , tagged images manager");
        new CleanUpTask(context).executeOnPreferredExecutor();
    }

    public static class CleanUpTask extends PreferredExecutorAsyncTask<String, String, String> {

        /**
         * A null context makes doInBackground skip all work and return null.
         */
        public Context context;

        public CleanUpTask(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(String... parameters) {
            if (context != null) {

                Logger.log("Doing clean up tasks in background if necessary");
                // All three trims share one try block, so an exception in an earlier trim skips
                // the later ones, is swallowed, and "done" is still logged.
                try {
                    ErpUpdateManager.getInstance(context).trimDiskCache();
                    TaggedImagesManager.getInstance(context).trimDiskCache();
                    ExportedImageManager.getInstance(context).trimDiskCache();
                } catch (Exception ignored) {
                }
                Logger.log("Disk clean up tasks done");
            }
            return null;
        }

        @Override
        public void cancelAsyncTask(boolean mayInterruptIfRunning) {

        }

        @Override
        public Executor getPreferredExecutor() {
            return AsyncTaskExecutors.POOL_EXECUTOR;
        }
    }

    /**
     * Returns false when the update is rejected by the version range, the saved id, the expiry
     * time or an already downloaded clip-art category, and true otherwise. True means accepted,
     * not that a notification appeared, because the deferred paths return before their callback
     * runs.
     */
    public static boolean handleErpUpdate(Context context, final AMErpUpdate erpUpdate, final JSONObject payloadData) {
        String message;
        final ErpUpdateManager erpUpdateManager = ErpUpdateManager.getInstance(context);
        // The range check is inclusive on both ends: with min 10 and max 20, version 20 is
        // accepted, while with min 21 it is rejected.
        int appVersionCode = 20;

        if (appVersionCode < erpUpdate.getMinimumAppVersionCode() || appVersionCode > erpUpdate.getMaximumAppVersionCode()) {
            message = "versionCode is not supported for this erp update notification between min and max : " + appVersionCode;
            Logger.log(message);
            return false;
        } else {
            Logger.log("versionCode is in between min and max : " + appVersionCode);
        }

        // The id must be strictly greater than the saved version: with saved 5, an update with id
        // 5 is ignored and one with id 6 goes on.
        if (erpUpdateManager.getSavedVersion() >= erpUpdate.getId()) {
            Logger.log("Ignoring Erp Update due to version getCurrentErpUpdateVersion : "
                    + erpUpdateManager.getSavedVersion() + " | latestVersion : " + erpUpdate.getId());
            return false;
        }

        long currentDeviceTime = System.currentTimeMillis();
        long maxDeviceTimeMilliseconds = erpUpdate.getMaxDateInUtcMilliseconds();
        Logger.log(" time diff : currentDeviceTime - " + currentDeviceTime +
                " , maxDeviceTime - " + maxDeviceTimeMilliseconds);
        // Both values are epoch milliseconds, since currentTimeMillis counts from the UTC epoch;
        // an update whose maximum equals the current time is still accepted.
        if (currentDeviceTime > maxDeviceTimeMilliseconds) {
            message = "Ignoring erp update since it's old";

            Logger.log(message);
            return false;
        }
        if (erpUpdate.getType() == AMErpUpdate.Type.NEW_TEMPLATE_AVAILABLE) {
            Object templateCategory = TemplatesManager.getInstance(context).getTemplateById(erpUpdate.getTemplateCategoryToDownloadId());
            if (templateCategory == null) {
                Logger.log("Template Category is null : " + erpUpdate.getId() + "," + erpUpdate.getTemplateCategoryToDownloadId());
                // Only onSuccess acts, and a notification appears only when saveUpdate returns
                // true. A failed sync leaves the update unsaved, but the version written below
                // still lets a redelivered update 42 pass the id check, since 41 is less than 42.
                ErpSyncListener erpSyncListener = new ErpSyncListener() {
                    @Override
                    public void onSuccess() {
                        Logger.log("posting notification after onSyncDataFromErpComplete : ");
                        // If fetchLatest calls back before returning, this saveUpdate runs before
                        // the saveVersion(id - 1) call that follows syncDataFromErp.
                        if (erpUpdateManager.saveUpdate(erpUpdate, payloadData)) {
                            erpUpdate.getPictureAndShowNotification(context);
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                };

                //sync data from erp with complete
                syncDataFromErp(context, false, erpSyncListener);
                //store the version just below this update
                ErpUpdateManager.getInstance(context).saveVersion(erpUpdate.getId() - 1);
            } else {
                //otherwise show notification
                if (erpUpdateManager.saveUpdate(erpUpdate, payloadData)) {
                    erpUpdate.getPictureAndShowNotification(context);

                }
            }
        } else if (erpUpdate.getType() == AMErpUpdate.Type.NEW_CLIP_ART_AVAILABLE) {
            AMClipArtCategory clipArtCategory = ClipArtManager.getInstance(context).getCategoryById(erpUpdate.getClipArtCategoryToDownloadId());
            // Same deferred path as for templates, with a notification only after a successful
            // sync.
            if (clipArtCategory == null) {
                Logger.log("clipArtCategory is null : " + erpUpdate.getId() + "," + erpUpdate.getClipArtCategoryToDownloadId());
                ErpSyncListener erpSyncListener = new ErpSyncListener() {
                    @Override
                    public void onSuccess() {
                        Logger.log("posting notification after onSyncDataFromErpComplete : clipArtCategory ");
                        if (erpUpdateManager.saveUpdate(erpUpdate, payloadData)) {
                            erpUpdate.getPictureAndShowNotification(context);
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                };

                //sync data from erp with complete
                syncDataFromErp(context, false, erpSyncListener);
                //store the version just below this update
                ErpUpdateManager.getInstance(context).saveVersion(erpUpdate.getId() - 1);
            } else {
                //otherwise show notification
                if (clipArtCategory.isDownloaded()) {
                    message = "clipArtCategory  is already downloaded : " + clipArtCategory;
                    Logger.log(message);
                    return false;
                } else {
                    if (erpUpdateManager.saveUpdate(erpUpdate, payloadData)) {
                        erpUpdate.getPictureAndShowNotification(context);
                    }
                }
            }
        } else {//otherwise if not any of above type show notification
            if (erpUpdateManager.saveUpdate(erpUpdate, payloadData)) {
                erpUpdate.getPictureAndShowNotification(context);
            }
        }

        // Also reached after the deferred sync has only been started.
        Logger.log("onGetLatestErpUpdateSuccessful showing notification : " + erpUpdate + " ... ");
        return true;
    }

    /**
     * isForce is passed straight to fetchLatest, and handleErpUpdate always passes false. The
     * loaded categories are ignored; only success or failure reaches the listener. An exception
     * thrown while starting the fetch becomes an onError with an "Error : " prefix, and a null
     * listener turns every outcome into a no-op.
     */
    public static void syncDataFromErp(Context context, boolean isForce, final ErpSyncListener listener) {
        try {

            Logger.log("syncDataFromErpIfRequired starting ");
            BackgroundFrameManager.getInstance(context).fetchLatest(isForce, new BackgroundFrameManager.CategoriesCallback() {
                @Override
                public void onLoaded(ArrayList<AMBackgroundFrameCategory> data) {
                    Logger.log("syncDataFromErp onGetAllBackgroundFramesDataSuccessful");
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(String message) {
                    if (listener != null) {
                        listener.onError("onGetAllBackgroundFramesDataError : " + message);
                    }
                }
            });
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError("Error : " + ex.toString());
            }
        }
    }

    /**
     * Callback pair for syncDataFromErp; onError receives a message prefixed to show where the
     * failure came from.
     */
    public interface ErpSyncListener {

        void onSuccess();

        void onError(String message);
    }
}
