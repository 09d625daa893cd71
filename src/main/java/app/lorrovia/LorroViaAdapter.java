/*
 * RecyclerView adapter that shows a grid of animated backgrounds and downloads the chosen one.
 * Each thumbnail is loaded with Glide from a base URL kept in preferences plus the item's small
 * GIF name. A tap, when no download is running, asks for storage permission; once granted, it
 * fetches a preview image, the big GIF and the small GIF into one folder, saving each under its
 * name with "Animated" removed. Only the big GIF drives the progress bar and the shared
 * isDownloading flags; if it is already on disk, its path is stored under "simple_gif_bg" and the
 * activity is closed. The big download's start loads interstitials, and its end, success or error,
 * counts it toward showing one.
 */
package app.lorrovia;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import ads.AdCounter;
import config.AppConfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMLorroViaThemeModel;
import krk.anime.animekeyboard.diy_simple.gif_backgrounds.AMGifBackgroundsActivity;

import com.androidnetworking.error.ANError;
import com.androidnetworking.common.Priority;

import com.meldevan.PermissionDialogs;

import com.androidnetworking.AndroidNetworking;

import com.androidnetworking.interfaces.DownloadListener;

@SuppressLint("NewApi")
public class LorroViaAdapter extends RecyclerView.Adapter<LorroViaAdapter.GifViewHolder> {
    public AMGifBackgroundsActivity activity;
    /**
     * Shared by every holder, so all items get the same size: half the screen width by a third of
     * it.
     */
    public RelativeLayout.LayoutParams thumbnailLayoutParams;
    public ArrayList<AMLorroViaThemeModel> themes;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Overwritten on each bind, so it holds the item bound last, not necessarily the one tapped.
     */
    public AMLorroViaThemeModel selectedItem = null;
    /**
     * True while a big GIF download runs; taps are ignored while it is set. It is kept in step
     * with the static AMGifBackgroundsActivity.isDownloading.
     */
    public boolean isDownloading = false;

    // AD
    public AdManager adManager;
    /**
     * Supplies the count and interval that showAdWhenDue uses to decide when to show an ad.
     */
    public AdCounter adCounter;


    /**
     * Inner, not static, so the constructor can read the adapter's thumbnailLayoutParams.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView thumbnail;
        public CircleProgressBar progressBar;
        public LottieAnimationView lottieView;
        public View downloadMark;

        public GifViewHolder(View view) {
            super(view);
            downloadMark = view.findViewById(R.id.downloadMark);
            itemLayout = view.findViewById(R.id.itemLayout);
            thumbnail = view.findViewById(R.id.thumbnail);
            lottieView = view.findViewById(R.id.lottieView);
            progressBar = view.findViewById(R.id.progressBar);
            // With a stored width of 720 each item becomes 360 by 240 pixels.
            itemLayout.setLayoutParams(thumbnailLayoutParams);
        }
    }

    /**
     * Every step sits in one try block; an exception is caught and ignored, so fields assigned
     * after the failing step stay null.
     */
    public LorroViaAdapter(AMGifBackgroundsActivity activity, ArrayList<AMLorroViaThemeModel> themes) {
        try {
            this.activity = activity;
            this.themes = themes;
            this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            this.prefsEditor = prefs.edit();
            adManager = new AdManager(this.activity);
            adCounter = new AdCounter(this.activity);

            // Falls back to 720 when no width has been stored.
            int screenWidth = PrefsHelper.getInt(this.activity, "screenWidth", 720);
            thumbnailLayoutParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 3);

            // Check Cache Dir
            if (!new File(AppConfig.getStoragePath()).exists())
                new File(AppConfig.getStoragePath()).mkdir();

            // Both flags are cleared so a new adapter starts with taps allowed even if the static
            // flag was left set.
            isDownloading = false;
            AMGifBackgroundsActivity.isDownloading = false;
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // selectedItem is reassigned here on every bind, whichever item is later tapped.
        selectedItem = themes.get(position);

        // With no stored base URL the empty default leaves the file name alone as the URL.
        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        String fileName = selectedItem.getGIF_Small_Bg();
        // The il_loading drawable shows until Glide has the thumbnail.
        Glide.with(activity).load(baseUrl + fileName).placeholder(R.drawable.il_loading).into(holder.thumbnail);

        // Both branches set visibility because holders are recycled; a state left from another
        // item would otherwise carry over.
        if (themes.get(position).isDownloaded) {
            holder.downloadMark.setVisibility(View.GONE);
            holder.lottieView.setVisibility(View.GONE);
        } else {
            holder.lottieView.setVisibility(View.VISIBLE);
            holder.downloadMark.setVisibility(View.VISIBLE);
        }

        // A new listener per bind captures this position and holder, so the download updates the
        // views of the row that was tapped.
        holder.thumbnail.setOnClickListener(new ThumbnailClickListener(LorroViaAdapter.this, position, holder));
    }

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.am_animated_background_item, parent, false);
        return new GifViewHolder(mItemView);
    }

    private class ThumbnailClickListener implements View.OnClickListener {
        private final LorroViaAdapter adapter;
        private final int position;
        private final GifViewHolder holder;

        ThumbnailClickListener(LorroViaAdapter adapter, int position, GifViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // While a big GIF download is running a tap does nothing, which keeps at most one
            // progress-tracked download at a time.
            if (!adapter.isDownloading) {
                // Check WRITE_EXTERNAL_STORAGE Permission
                PermissionDialogs.requestWithRationale(0, adapter.activity, new DownloadPermissionCallback(ThumbnailClickListener.this),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }

        /**
         * Downloads the selected background once the storage permission is granted.
         */
        private class DownloadPermissionCallback implements PermissionDialogs.PermissionResultListener {
            /**
             * Reference back to the click listener, through which the adapter, position and holder
             * are reached.
             */
            private final ThumbnailClickListener listener;

            DownloadPermissionCallback(ThumbnailClickListener thumbnailClickListener) {
                listener = thumbnailClickListener;
            }

            @Override
            public void onGranted() {
                /*
                 * ##########################################
                 * # [ IMAGE PREVIEW ]
                 * ##########################################
                 */
                String dirPath = AppConfig.getStoragePath() + "DIYGIFBackground";
                // mkdirs also creates any missing parent folders.
                File projDir = new File(dirPath);
                if (!projDir.exists())
                    projDir.mkdirs();

                // Image Preview -> Thumbnail
                // Remove Animated String from Name
                String filename = listener.adapter.themes.get(listener.position).getImgPreview().replace("Animated", "");
                // The check uses the stripped name but the URL keeps the full one; a preview named
                // "AnimatedSky.png" is fetched from baseUrl + "AnimatedSky.png" and saved as
                // "Sky.png". replace removes every occurrence, not just a prefix.
                if (!new File(dirPath, filename).exists()) {
                    String baseUrl = listener.adapter.prefs.getString(BackgroundUtils.baseUrlKey, "");
                    String url = baseUrl + listener.adapter.themes.get(listener.position).getImgPreview();
                    // The preview download runs without feedback; its listeners ignore progress,
                    // completion and errors. All three requests share the tag "downloadTest".
                    AndroidNetworking.download(url, dirPath, filename)
                            .setTag("downloadTest")
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .setDownloadProgressListener(new NoopProgressListener(this)) // do nothing
                            .startDownload(new NoopImageDownloadListener(this));  // do nothing
                }

                /*
                 * ##########################################
                 * # [ GIF BIG ]
                 * ##########################################
                 */

                // Image Preview -> Big
                filename = listener.adapter.themes.get(listener.position).getGIF_Big_Bg().replace("Animated", "");
                // Only when the big GIF is missing does the download and progress path run;
                // otherwise the existing file is selected at once.
                if (!new File(dirPath, filename).exists()) {
                    // Flags are raised before the request so taps made during the download are
                    // ignored.
                    listener.adapter.isDownloading = true;
                    AMGifBackgroundsActivity.isDownloading = true;
                    listener.holder.progressBar.setVisibility(View.VISIBLE);
                    listener.holder.lottieView.setVisibility(View.GONE);
                    String baseUrl = listener.adapter.prefs.getString(BackgroundUtils.baseUrlKey, "");
                    String url = baseUrl + listener.adapter.themes.get(listener.position).getGIF_Big_Bg();
                    // Interstitials start loading before the request is built, giving them the
                    // download's duration to be ready.
                    onDownloadStarted(listener.adapter);
                    AndroidNetworking.download(url, dirPath, filename)
                            .setTag("downloadTest")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .setDownloadProgressListener(new DownloadProgressListener(this))
                            .startDownload(new ImageDownloadListener(this));
                } else {
                    // commit writes synchronously, so the stored path is in place before the
                    // activity is closed on the next line.
                    listener.adapter.prefsEditor.putString("simple_gif_bg",
                            new File(dirPath, filename).getPath()).commit();
                    // The small GIF step below still runs after this call, since nothing returns
                    // here.
                    listener.adapter.activity.closeWithResult();
                }

                // Image Preview -> Small
                filename = listener.adapter.themes.get(listener.position).getGIF_Small_Bg().replace("Animated", "");
                // The small GIF is fetched in both branches above, whether the big GIF was
                // downloaded or already present.
                if (!new File(dirPath, filename).exists()) {
                    String baseUrl = listener.adapter.prefs.getString(BackgroundUtils.baseUrlKey, "");
                    String url = baseUrl + listener.adapter.themes.get(listener.position).getGIF_Small_Bg();
                    AndroidNetworking.download(url, dirPath, filename)
                            .setTag("downloadTest")
                            .setPriority(Priority.IMMEDIATE)
                            .build()
                            .setDownloadProgressListener(new NoopThumbnailProgressListener(this)) // do nothing
                            .startDownload(new NoopThumbnailDownloadListener(this));  // do nothing
                }
            }

            /**
             * Left empty; the download path runs only from onGranted.
             */
            @Override
            public void onResult(boolean isGranted) {
            }

            /**
             * Receives the preview download's outcome and discards it.
             */
            private class NoopImageDownloadListener implements DownloadListener {
                private final DownloadPermissionCallback callback;

                private NoopImageDownloadListener(DownloadPermissionCallback downloadPermissionCallback) {
                    callback = downloadPermissionCallback;
                }

                @Override
                public void onDownloadComplete() {
                    // do nothing
                }

                @Override
                public void onError(ANError e) {
                    // do nothing
                }
            }

            private class NoopProgressListener implements com.androidnetworking.interfaces.DownloadProgressListener {
                private final DownloadPermissionCallback callback;

                private NoopProgressListener(DownloadPermissionCallback downloadPermissionCallback) {
                    callback = downloadPermissionCallback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    // do nothing
                }
            }

            /**
             * Handles the outcome of the big GIF download, restoring the row's views and the flags
             * either way.
             */
            private class ImageDownloadListener implements DownloadListener {
                private final DownloadPermissionCallback callback;

                private ImageDownloadListener(DownloadPermissionCallback downloadPermissionCallback) {
                    callback = downloadPermissionCallback;
                }

                @Override
                public void onDownloadComplete() {
                    // The holder fields are touched directly, on whatever thread the library
                    // delivers this callback.
                    callback.listener.holder.progressBar.setVisibility(View.GONE);
                    callback.listener.holder.downloadMark.setVisibility(View.GONE);
                    // Marking the model makes later binds hide the mark and Lottie view for this
                    // item.
                    callback.listener.adapter.themes.get(callback.listener.position).isDownloaded = true;
                    // notifyDataSetChanged is posted to the UI thread so every row rebinds against
                    // the updated model.
                    callback.listener.adapter.activity.runOnUiThread(new NotifyDataChangedRunnable(this));
                    // Clearing both flags lets the next tap start a download.
                    callback.listener.adapter.isDownloading = false;
                    AMGifBackgroundsActivity.isDownloading = false;
                    // Counts this download and may show an interstitial.
                    onDownloadFinished(callback.listener.adapter);
                }

                @Override
                public void onError(ANError e) {
                    // Restores the undownloaded look; isDownloaded stays false, so the item can be
                    // tapped and tried again.
                    callback.listener.holder.progressBar.setVisibility(View.GONE);
                    callback.listener.holder.downloadMark.setVisibility(View.VISIBLE);
                    callback.listener.holder.lottieView.setVisibility(View.VISIBLE);
                    // Flags are cleared on error too, otherwise taps would stay blocked.
                    callback.listener.adapter.isDownloading = false;
                    AMGifBackgroundsActivity.isDownloading = false;
                    // A failed download is counted toward the ad interval just like a finished
                    // one.
                    onDownloadFinished(callback.listener.adapter);
                }

                /**
                 * Runnable handed to runOnUiThread so the data change is announced from the main
                 * thread.
                 */
                private class NotifyDataChangedRunnable implements Runnable {
                    private final ImageDownloadListener listener;

                    private NotifyDataChangedRunnable(ImageDownloadListener imageDownloadListener) {
                        listener = imageDownloadListener;
                    }

                    @Override
                    public void run() {
                        // Reaches the adapter through the listener chain built at tap time.
                        listener.callback.listener.adapter.notifyDataSetChanged();
                    }
                }
            }

            /**
             * Turns byte counts of the big GIF download into a percentage on the holder's progress
             * bar.
             */
            private class DownloadProgressListener implements com.androidnetworking.interfaces.DownloadProgressListener {
                private final DownloadPermissionCallback callback;

                private DownloadProgressListener(DownloadPermissionCallback downloadPermissionCallback) {
                    callback = downloadPermissionCallback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    // A total of zero or less means the size is unknown; skipping avoids dividing
                    // by zero. For 512 of 2048 bytes: 100 * 512 / 2048 = 25.
                    if (totalBytes > 0) {
                        // The product is computed in long before the cast, so large files do not
                        // overflow the multiplication.
                        callback.listener.holder.progressBar.setProgress((int) (100 * bytesDownloaded / totalBytes));
                    }
                }
            }

            /**
             * Receives the small GIF download's outcome and discards it.
             */
            private class NoopThumbnailDownloadListener implements DownloadListener {
                private final DownloadPermissionCallback callback;

                private NoopThumbnailDownloadListener(DownloadPermissionCallback downloadPermissionCallback) {
                    callback = downloadPermissionCallback;
                }

                @Override
                public void onDownloadComplete() {
                    // do nothing
                }

                @Override
                public void onError(ANError e) {
                    // do nothing
                }
            }

            /**
             * Ignores progress of the small GIF download.
             */
            private class NoopThumbnailProgressListener implements com.androidnetworking.interfaces.DownloadProgressListener {
                private final DownloadPermissionCallback callback;

                private NoopThumbnailProgressListener(DownloadPermissionCallback downloadPermissionCallback) {
                    callback = downloadPermissionCallback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Loads the interstitials according to LEDGifBgFull. Any value other than admob, adx or ad-adx,
     * including a missing key, loads nothing.
     */
    public static void onDownloadStarted(LorroViaAdapter adapter) {
        // Called once per big GIF download, just before the request is built.
        adapter.loadInterstitials();
    }

    public static void onDownloadFinished(LorroViaAdapter lorroViaAdapter) {
        // Called from both the success and error paths of the big GIF download.
        lorroViaAdapter.showAdWhenDue();
    }

    /**
     * Show Ad every time the download counter reaches the configured interval
     */
    private void showAdWhenDue() {
        // Shows an ad when the count is a multiple of the interval, then counts this download.
        // With interval 3, counts 0, 3 and 6 show. The interval must not be 0.
        if (adCounter.getCount() % adCounter.getInterval() == 0)
            showInterstitial();
        adCounter.increment();
    }

    /**
     * Load Ad
     */
    private void loadInterstitials() {
        // AdMob
        if (prefs.getString("LEDGifBgFull", "none").equals("admob")) {
            // Each branch reads the same preference again; an unrecognised value falls through
            // every branch.
            adManager.loadAdmobInterstitial(activity, activity);
        }
        // Google Ad Manager
        else if (prefs.getString("LEDGifBgFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(activity, activity);
        }
        // Both AdMob & Google Ad Manager
        else if (prefs.getString("LEDGifBgFull", "none").equals("ad-adx")) {
            // ad-adx loads both interstitials, one after the other.
            adManager.loadAdmobInterstitial(activity, activity);
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    /**
     * Show Ad
     */
    private void showInterstitial() {
        // AdMob
        if (prefs.getString("LEDGifBgFull", "none").equals("admob")) {
            // Shows an interstitial only if the matching load earlier produced one; nothing here
            // checks.
            adManager.showAdmobInterstitial();
        }
        // Google Ad Manager
        else if (prefs.getString("LEDGifBgFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        }
        // Both AdMob & Google Ad Manager, alternating between them
        else if (prefs.getString("LEDGifBgFull", "none").equals("ad-adx")) {
            // A missing flag reads as true, so the first show takes the admob path. After that the
            // flag flips on every show.
            if (prefs.getBoolean("LEDGifBgFullAds", true)) {
                // The flipped value is stored so the next show in ad-adx mode uses the other
                // network.
                prefsEditor.putBoolean("LEDGifBgFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("LEDGifBgFullAds", true);
                adManager.showAdxInterstitial();
            }
            // Writing to preferences keeps the alternation across adapters and app restarts, not
            // just within this list.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }
}
