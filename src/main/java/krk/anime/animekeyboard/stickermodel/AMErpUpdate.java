/*
 * Models one server-pushed update that the keyboard app shows as a notification with a picture.
 * `from` reads a JSON object into an instance, keeping only the target field that matches the
 * update's type, and the constructor resolves the thumbnail URL. `getPictureAndShowNotification`
 * loads the thumbnail off the main thread and then posts a big-picture notification. When no PNG
 * is cached in the updates folder, the load downloads one and writes it there first. Tapping the
 * notification opens `KeyboardMainActivity` with either the update id or its timing method.
 * `ActionStatusRequest` reports the update's id and type to the server, and equality is by id
 * alone.
 */
package krk.anime.animekeyboard.stickermodel;

import app.fileicons.FileIconLoader;

import common.Logger;

import imagedownload.ImageDownloader;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;

import com.cyrirex.boilerplate.utils.AMOrientation;
import com.cyrirex.boilerplate.utils.FbbApi;
import com.cyrirex.boilerplate.utils.FbbFileSystem;
import com.cyrirex.boilerplate.utils.IntSize;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

import krk.anime.animekeyboard.ui.KeyboardMainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import krk.anime.animekeyboard.R;

public class AMErpUpdate {

    /**
     * Intent extra key that carries the update id when the timing method is DEFAULT.
     */
    public static final String INCOMING_ERP_UPDATE_ID = "INCOMING_ERP_UPDATE_ID";
    /**
     * Intent extra key that carries the timing method name when it is MORNING or EVENING, in place
     * of the id.
     */
    public static final String INCOMING_ERP_UPDATE_TIMING_METHOD = "INCOMING_ERP_UPDATE_TIMING_METHOD";
    /**
     * Local broadcast action sent by getPictureAndShowNotification, with the id under
     * "erpUpdateId".
     */
    public static final String NEW_ERP_UPDATE_SHOWING_NOTIFICATION = "NEW_ERP_UPDATE_SHOWING_NOTIFICATION";

    public static void log(String aLogMessage) {
        Logger.log("ErpUpdate", aLogMessage);
    }

    /**
     * Inner (non-static) class, so each request reads getId and getType from the AMErpUpdate that
     * created it. Its callbacks only log, so a failed report is not retried.
     */
    public class ActionStatusRequest implements FbbApi.ObjectResultListener {


        @Override
        public FbbApi.ApiEndpoints getApiRequestEndPoint() {
            return FbbApi.ApiEndpoints.TRACK_ERP_UPDATE_ACTION_STATUS;
        }

        @Override
        public JSONObject getApiRequestPayloadConfig() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            // The type is put as the enum object itself, not as a name string.
            jsonObject.put("erpUpdateId", getId());
            jsonObject.put("erpUpdateType", getType());
            return jsonObject;
        }

        @Override
        public void onApiRequestError(String aErrorMessage) {
            log("onApiRequestError : " + aErrorMessage);
        }

        @Override
        public void onApiRequestAlways(String aRawResponse) {
            log("onApiRequestAlways : doSendActionStatusToServer");
        }

        @Override
        public void onApiRequestDone(JSONObject aResultData) {
            log( "onApiRequestDone : doSendActionStatusToServer");
        }

    }




    public enum Type {

        OPEN_CUSTOM_APP_IN_PLAY_STORE,
        NEW_TEMPLATE_AVAILABLE, OPEN_CUSTOM_WEBSITE_IN_BROWSER,
        OTHER, NEW_CLIP_ART_AVAILABLE, NEW_QUOTE_AVAILABLE, NEW_PAGE_POST_AVAILABLE;

        /**
         * Matches case-insensitively against space-separated words, e.g. "new clip art available"
         * gives NEW_CLIP_ART_AVAILABLE. Any unknown text gives OTHER, and a null argument throws
         * from toUpperCase.
         */
        public static Type from(String aTypeString) {
            switch (aTypeString.toUpperCase()) {
                case "OPEN CUSTOM APP IN PLAY STORE":
                    return OPEN_CUSTOM_APP_IN_PLAY_STORE;
                case "NEW TEMPLATE AVAILABLE":
                    return NEW_TEMPLATE_AVAILABLE;
                case "NEW CLIP ART AVAILABLE":
                    return NEW_CLIP_ART_AVAILABLE;
                case "NEW QUOTE AVAILABLE":
                    return NEW_QUOTE_AVAILABLE;
                case "NEW PAGE POST AVAILABLE":
                    return NEW_PAGE_POST_AVAILABLE;
                case "OPEN CUSTOM WEBSITE IN BROWSER":
                    return OPEN_CUSTOM_WEBSITE_IN_BROWSER;
                default:
                    return OTHER;
            }
        }

        /**
         * Title-case text that from maps back to the same constant, e.g. "New Quote Available".
         */
        public String toString() {
            switch (this) {
                case OPEN_CUSTOM_APP_IN_PLAY_STORE:
                    return "Open Custom App In Play Store";
                case NEW_TEMPLATE_AVAILABLE:
                    return "New Template Available";
                case NEW_CLIP_ART_AVAILABLE:
                    return "New Clip Art Available";
                case OPEN_CUSTOM_WEBSITE_IN_BROWSER:
                    return "Open Custom Website In Browser";
                case NEW_PAGE_POST_AVAILABLE:
                    return "New Page Post Available";
                case NEW_QUOTE_AVAILABLE:
                    return "New Quote Available";
                case OTHER:
                    return "Other";
            }
            return null;
        }
    }

    public enum TimingMethod {
        MORNING, EVENING, DEFAULT;

        /**
         * Returns the same text as name(), so from(toString()) round-trips.
         */
        public String toString() {
            switch (this) {
                case DEFAULT:
                    return "DEFAULT";
                case MORNING:
                    return "MORNING";
                case EVENING:
                    return "EVENING";
            }
            return null;
        }

        /**
         * Case-insensitive, e.g. "evening" gives EVENING; anything else, including a missing key
         * defaulted by the caller, gives DEFAULT.
         */
        public static TimingMethod from(String aTypeString) {
            switch (aTypeString.toUpperCase()) {
                case "MORNING":
                    return MORNING;
                case "EVENING":
                    return EVENING;
                default:
                    return DEFAULT;
            }
        }
    }

    /**
     * Of the target fields below, from sets at most one, chosen by type; the long ids stay -1 and
     * the strings null when unused.
     */
    protected Type type;
    protected String title;
    protected String description;
    protected String primaryActionText;
    protected long templateCategoryToDownloadId;
    protected String appPackageNameToOpen;
    protected String websiteLinkToOpen;
    protected long clipArtCategoryToDownloadId;
    protected long quoteCategoryToShowId;
    protected long facebookPageToShowId;
    protected TimingMethod timingMethod;


    /**
     * Sole identity of an update: equals, hashCode and the cached file name all derive from it.
     */
    protected long id;
    /**
     * Orientation and size stay null until parseOriginalImageJson is called; the constructor does
     * not call it.
     */
    protected AMOrientation imageOrientation;
    protected IntSize imageSize;
    protected JSONObject thumbnailImageJsonObject;
    protected String thumbnailImageUrl;

    /**
     * Always built in the constructor from maxDateInUtcMilliseconds, so the two fields describe
     * the same instant.
     */
    protected Date maxDate;
    protected long maxDateInUtcMilliseconds;

    /**
     * Bounds are only stored here; nothing in this class compares them with the running app.
     */
    protected int minimumAppVersionCode;
    protected int maximumAppVersionCode;

    /**
     * from always starts this as false; callers record the outcome through setNotificationShown.
     */
    protected boolean isNotificationShown;
    protected boolean doActionDirectly;


    /**
     * Throws JSONException when a required key is missing: type, id, title, description,
     * primaryActionText, both version codes, maxDateInUtcMilliseconds or thumbnailImage. Only
     * timingMethod (default DEFAULT) and doActionDirectly (default false) are optional. For
     * example, type "Open Custom Website In Browser" also requires websiteLinkToOpen, while the
     * category ids stay -1.
     */
    public static AMErpUpdate from(JSONObject aUpdateObject) throws JSONException {

        Type lType = Type.from(aUpdateObject.getString("type"));
        TimingMethod lTimingMethod = TimingMethod.from(aUpdateObject.optString("timingMethod", "DEFAULT"));

        long lTemplateCategoryToDownload = -1L;
        long lClipArtCategoryToDownload = -1L;
        long lQuoteCategoryToShow = -1L;
        long lFacebookPageToShow = -1L;
        String lAppPackageNameToOpen = null;
        String lWebsiteLinkToOpen = null;

        // OTHER has no case, so it reads no extra key and leaves every target at -1 or null.
        switch (lType) {
            case OPEN_CUSTOM_APP_IN_PLAY_STORE:
                lAppPackageNameToOpen = aUpdateObject.getString("appPackageNameToOpen");
                break;
            case OPEN_CUSTOM_WEBSITE_IN_BROWSER:
                lWebsiteLinkToOpen = aUpdateObject.getString("websiteLinkToOpen");
                break;
            case NEW_TEMPLATE_AVAILABLE:
                lTemplateCategoryToDownload = aUpdateObject.getLong("templateCategoryToDownload");
                break;
            case NEW_CLIP_ART_AVAILABLE:
                lClipArtCategoryToDownload = aUpdateObject.getLong("clipArtCategoryToDownload");
                break;
            case NEW_QUOTE_AVAILABLE:
                lQuoteCategoryToShow = aUpdateObject.getLong("quoteCategoryToShow");
                break;
            case NEW_PAGE_POST_AVAILABLE:
                lFacebookPageToShow = aUpdateObject.getLong("facebookPageToShow");
                break;
        }

        return new AMErpUpdate(
                aUpdateObject.getLong("id"),
                lType,
                aUpdateObject.getString("title"),
                aUpdateObject.getString("description"),
                aUpdateObject.getString("primaryActionText"),
                lTemplateCategoryToDownload,
                lAppPackageNameToOpen,
                lWebsiteLinkToOpen,
                lClipArtCategoryToDownload,
                lQuoteCategoryToShow,
                lFacebookPageToShow,
                aUpdateObject.getInt("minimumAppVersionCode"),
                aUpdateObject.getInt("maximumAppVersionCode"),
                aUpdateObject.getLong("maxDateInUtcMilliseconds"),
                false,
                aUpdateObject.getJSONObject("thumbnailImage"),
                lTimingMethod,
                aUpdateObject.optBoolean("doActionDirectly", false)
        );
    }


    /**
     * Argument order matters: three longs and two ints sit side by side, and swapping them
     * compiles silently.
     */
    public AMErpUpdate(long id, Type aType, String aTitle, String aDetailsText, String aPrimaryActionText, long aTemplateCategoryToDownload, String aAppPackageNameToOpen, String aWebsiteLinkToOpen, long aClipArtCategoryToDownloadId, long aQuoteCategoryToShowId, long aFacebookPageToShowId, int aMinimumAppVersionCode, int aMaximumAppVersionCode, long aMaxDateInUtcMilliseconds, boolean aNotificationShown, JSONObject aThumbnailImageObject, TimingMethod aTimingMethod, boolean aDoActionDirectly) {

        this.id = id;
        this.type = aType;
        this.title = aTitle;
        this.description = aDetailsText;
        this.primaryActionText = aPrimaryActionText;
        this.templateCategoryToDownloadId = aTemplateCategoryToDownload;
        this.appPackageNameToOpen = aAppPackageNameToOpen;
        this.websiteLinkToOpen = aWebsiteLinkToOpen;
        this.clipArtCategoryToDownloadId = aClipArtCategoryToDownloadId;
        this.quoteCategoryToShowId = aQuoteCategoryToShowId;
        this.facebookPageToShowId = aFacebookPageToShowId;
        this.minimumAppVersionCode = aMinimumAppVersionCode;
        this.maximumAppVersionCode = aMaximumAppVersionCode;
        this.maxDateInUtcMilliseconds = aMaxDateInUtcMilliseconds;
        this.maxDate = new Date(aMaxDateInUtcMilliseconds);
        this.isNotificationShown = aNotificationShown;
        this.doActionDirectly = aDoActionDirectly;
        this.timingMethod = aTimingMethod;

        // A missing "url" is swallowed here, leaving thumbnailImageUrl null although
        // thumbnailImageJsonObject is already set. A null object throws a NullPointerException,
        // which this catch does not handle.
        try {
            parseThumbnailImageJson(aThumbnailImageObject);
        } catch (JSONException e) {
        }
    }

    public File getWorkingFolder() {
        return FbbFileSystem.getErpUpdatesDir();
    }

    /**
     * Both listener paths post the notification; on error the picture is null, so the default
     * drawable is used.
     */
    public void getPictureAndShowNotification(Context aContext) {
        getThumbnailAsync(aContext, null, new FileIconLoader.IconLoadListener() {
            @Override
            public void onFileIconLoadingComplete(Bitmap aLoadedIcon) {
                postBigPictureStyleNotification(aContext, aLoadedIcon);
            }

            @Override
            public void onFileIconLoadingError() {
                log("onFileIconLoadingError, showing notification without id");
                postBigPictureStyleNotification(aContext, null);
            }
        });

        // Sent right away, before the background load finishes, so receivers learn of the update
        // before the notification appears.
        Intent lIntent = new Intent(NEW_ERP_UPDATE_SHOWING_NOTIFICATION);
        lIntent.putExtra("erpUpdateId", id);
        LocalBroadcastManager.getInstance(aContext).sendBroadcast(lIntent);
    }

    public void doSendActionStatusToServer(Context aContext) {
        log("doSendActionStatusToServer : " );

        // Each call builds a new request bound to this update; the result only reaches the log.
        FbbApi.executeApiRequest(new ActionStatusRequest());

    }

    /**
     * Runs getThumbnailSync on AsyncTask.THREAD_POOL_EXECUTOR. The listener gets complete for a
     * non-null bitmap and error for null, and nothing once the task is cancelled. A null preferred
     * size means FileIconLoader.SizePresets.mediumSize.
     */
    public void getThumbnailAsync(final Context aContext, final IntSize aPreferredSize, final FileIconLoader.IconLoadListener aListener) {

        new PreferredExecutorAsyncTask<String, String, Bitmap>() {

            @Override
            public Bitmap doInBackground(String... params) {
                return getThumbnailSync(aContext, aPreferredSize);
            }

            @Override
            public void onPostExecute(Bitmap result) {
                if (!isCancelled()) {
                    if (result != null) {
                        aListener.onFileIconLoadingComplete(result);
                    } else {
                        aListener.onFileIconLoadingError();
                    }
                }
            }

            @Override
            public void cancelAsyncTask(boolean aMayInterrupt) {
                this.cancel(true);
            }

            @Override
            public Executor getPreferredExecutor() {
                return AsyncTask.THREAD_POOL_EXECUTOR;
            }

        }.executeOnPreferredExecutor();
    }

    /**
     * Blocking; call it off the main thread, since it may download. The cached PNG from
     * getOriginalImageFile is reused when present; otherwise the thumbnail is downloaded and
     * written there before loading.
     */
    public Bitmap getThumbnailSync(Context aContext, IntSize aPreferredSize) {

        if (!getOriginalImageFile().exists()) {
            try {
                // Requires thumbnailImageUrl, which is set only when the constructor parsed the
                // thumbnail JSON.
                Bitmap lDownloaded = ImageDownloader.downloadBitmap(getThumbnailUrl());
                if (lDownloaded != null) {
                    createFilesAndFolders(lDownloaded);
                }

            } catch (IOException aE) {
                // A network failure returns null, which getThumbnailAsync turns into
                // onFileIconLoadingError.
                return null;
            }
        }

        // The size default is applied after the download, so it affects only the decoded icon, not
        // the cached PNG.
        if (aPreferredSize == null) {
            aPreferredSize = FileIconLoader.SizePresets.mediumSize;
        }


        log("Getting getThumbnailSync for " + getOriginalImageFile().getAbsolutePath());

        // Always decodes from the cached file, even right after a download, so every path decodes
        // the same way.
        Bitmap lLoadedIcon = FileIconLoader.loadIconForSize(aContext, getOriginalImageFile(), true, aPreferredSize);

        return lLoadedIcon;
    }

    /**
     * Writes the bitmap as a PNG at getOriginalImageFile, creating the updates folder if needed. A
     * FileNotFoundException when opening the file is ignored, so no cache file is left.
     */
    public void createFilesAndFolders(Bitmap aBitmap) {
        try {
            // Create folders of thumbs
            getWorkingFolder().mkdirs();

            // Original Image
            FileOutputStream lOS = new FileOutputStream(getOriginalImageFile().getAbsolutePath());
            boolean lWritten = false;
            try {
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                lWritten = aBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOS);
            } finally {
                try {
                    lOS.close();
                } catch (IOException aE) {
                    lWritten = false;
                }
                // Deleting a failed or unclosed write keeps getThumbnailSync's exists() check from
                // treating a partial file as a valid cache.
                if (!lWritten) {
                    getOriginalImageFile().delete();
                }
            }

        } catch (FileNotFoundException aE) {
        }
    }

    /**
     * Path inside the updates folder, e.g. id 42 gives thumb_42.png.
     */
    public File getOriginalImageFile() {
        return new File(FbbFileSystem.getErpUpdatesDir().getAbsolutePath(), getFileName());
    }

    /**
     * Compares ids with another AMErpUpdate or with a boxed Long, so collection lookups by a Long
     * id match. Any other argument, including null, throws a RuntimeException instead of returning
     * false.
     */
    @Override
    public boolean equals(Object aAnother) {

        if (aAnother instanceof AMErpUpdate) {
            return ((AMErpUpdate) aAnother).getId() == getId();
        } else if (aAnother instanceof Long) {
            // The cast unboxes the Long; comparing the boxed objects with == would test identity
            // instead.
            return getId() == (long) aAnother;
        }
        log("ErpUpdate equals, this should not happen");
        throw new RuntimeException("ErpUpdate equals, this should not happen : " + this + ",, " + aAnother);
    }

    @Override
    public int hashCode() {
        // Same formula as Long.hashCode, so an update and a Long holding its id hash alike,
        // matching equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Debug text for logs and the equals exception message; imageSize shows null unless
     * parseOriginalImageJson was called.
     */
    @Override
    public String toString() {
        StringBuilder lSB = new StringBuilder();
        lSB.append(id).append(" --- ");
        lSB.append(description).append(" --  -- ").append(title).append(" ,, ");
        lSB.append(imageSize).append(" ,, ");
        lSB.append(type).append(" ,, ");
        lSB.append(maxDateInUtcMilliseconds);

        return lSB.toString();
    }

    public String getFileName() {
        return "thumb_" + id + ".png";
    }

    public Date getMaxDate() {
        return maxDate;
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

    public JSONObject getThumbnailImageJsonObject() {
        return thumbnailImageJsonObject;
    }

    /**
     * Reads "orientation" plus whatever IntSize.fromJson reads; a missing key throws before
     * imageSize is set.
     */
    public void parseOriginalImageJson(JSONObject aOriginalImageJson) throws JSONException {
        imageOrientation = AMOrientation.from(aOriginalImageJson.getString("orientation"));
        imageSize = IntSize.fromJson(aOriginalImageJson);
    }

    public void parseThumbnailImageJson(JSONObject aThumbnailImageJson) throws JSONException {
        thumbnailImageJsonObject = aThumbnailImageJson;
        String lUrl = aThumbnailImageJson.getString("url");
        // A URL starting with "/" is taken as relative to FbbApi.baseUrlPort80, e.g. "/t/5.png"
        // gets that base prefixed; any other value is kept as is.
        thumbnailImageUrl = !lUrl.startsWith("/") ? lUrl : FbbApi.baseUrlPort80 + lUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailImageUrl;
    }

    public boolean isNotificationShown() {
        return isNotificationShown;
    }

    /**
     * The stored flag changes only here after construction.
     */
    public void setNotificationShown(boolean aNotificationShownSuccess) {
        isNotificationShown = aNotificationShownSuccess;
    }

    public long getMaxDateInUtcMilliseconds() {
        return maxDateInUtcMilliseconds;
    }

    public int getMinimumAppVersionCode() {
        return minimumAppVersionCode;
    }

    public int getMaximumAppVersionCode() {
        return maximumAppVersionCode;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getPrimaryActionText() {
        return primaryActionText;
    }

    public long getTemplateCategoryToDownloadId() {
        return templateCategoryToDownloadId;
    }

    public String getAppPackageNameToOpen() {
        return appPackageNameToOpen;
    }

    public String getWebsiteLinkToOpen() {
        return websiteLinkToOpen;
    }

    public long getClipArtCategoryToDownloadId() {
        return clipArtCategoryToDownloadId;
    }

    public long getQuoteCategoryToShowId() {
        return quoteCategoryToShowId;
    }

    public long getFacebookPageToShowId() {
        return facebookPageToShowId;
    }

    /**
     * Called from getThumbnailAsync's callbacks, with a null picture meaning the thumbnail could
     * not be loaded.
     */
    public void postBigPictureStyleNotification(Context aContext, Bitmap aLoadedPicture) {
        NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and posting on an unregistered channel
        // there shows nothing. Re-creating the same channel id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel-01", "Erp Updates", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent lIntent = new Intent(aContext, KeyboardMainActivity.class);
        // The receiving activity sees exactly one of the two extras: the id for DEFAULT, or the
        // timing name, e.g. "MORNING", for the other values.
        switch (timingMethod) {
            case DEFAULT:
                lIntent.putExtra(INCOMING_ERP_UPDATE_ID, getId());
                break;
            default:
                lIntent.putExtra(INCOMING_ERP_UPDATE_TIMING_METHOD, timingMethod.toString());
        }

        NotificationCompat.BigPictureStyle lBigPictureStyle = new NotificationCompat.BigPictureStyle();
        lBigPictureStyle.setBigContentTitle(getTitle());
        // The expanded summary strips HTML through Html.fromHtml, while the collapsed content text
        // uses the raw description string.
        lBigPictureStyle.setSummaryText(Html.fromHtml(getDescription()).toString());
        // Falls back to the notification icon drawable when no thumbnail bitmap was loaded.
        lBigPictureStyle.bigPicture(aLoadedPicture == null ? Logger.getBitmapFromResource(aContext, R.drawable.am_erp_notification_icon) : aLoadedPicture);

        // Posted on the channel created above, so it shows on API 26+.
        NotificationCompat.Builder lBuilder = new NotificationCompat.Builder(aContext, "channel-01")
                .setContentTitle(getTitle())
                .setContentText(getDescription())
                .setStyle(lBigPictureStyle)
                .setSmallIcon(R.drawable.am_erp_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(aContext.getResources(), R.drawable.am_erp_notification_icon))
                .setAutoCancel(true)
                .setOngoing(false);

        // Adds the activity's declared parent stack so Back from the opened screen leads into the
        // app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(aContext);
        stackBuilder.addNextIntentWithParentStack(lIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the newest
        // extras. FLAG_IMMUTABLE supplies the mutability flag that API 31 and later require.
        lBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Notification id 1 is fixed, so posting a newer update replaces the one already shown.
        notificationManager.notify(1, lBuilder.build());
    }
}
