/*
 * Shows one sticker pack in a four-column grid and lets the user download, share, send to WhatsApp
 * or delete it, with interstitial, native and rewarded ads picked by preference strings. Callers
 * go through start(), which puts the pack and the calling list's adapter in static fields;
 * onCreate, the views and every handler then read those fields, and without a pack onCreate binds
 * no views. The add button either opens the agreement dialog for a stored pack or, when online,
 * asks for storage permission and then downloads at once or behind a rewarded-ad dialog.
 * downloadPack fetches the zip into the sticker directory, and ExtractPackTask unpacks it off the
 * main thread and deletes the zip. Every finished path clears downloadInProgress, refreshes the
 * buttons and the shared adapter, and may show an interstitial; while the flag is set it blocks a
 * second download, the back button and the refresh on resume.
 */
package krk.anime.animekeyboard.ui.sticker;

import helpers.AgreementDialog;
import app.prefs.StickerManager;
import app.background.NetworkUtils;

import archive.ZipUtils;

import ads.AdCounter;
import config.AdRewardCallback;
import config.AppConfig;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevan.PermissionDialogs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.Progress;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import recycler.GlideRecyclerListener;

import androidx.annotation.NonNull;

import java.io.File;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.whatsstk.StickerContentProvider;

import stickerpack.StickerPack;

import base.BaseActivity;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;

/**
 * Implements the grid adapter's click listener, so a tap on a sticker in the grid arrives at
 * onItemClick below.
 */
public class AMStickerDetailActivity2 extends BaseActivity implements StickerAdapter.OnItemClickListener {

    //  sticker grid
    public RecyclerView recyclerView;

    /**
     * Built in setupRecycler with four columns per row.
     */
    public GridLayoutManager gridLayoutManager;
    /**
     * Adapter for the current pack's stickers; this activity registers itself as its click
     * listener.
     */
    public StickerAdapter stickerGridAdapter;

    /**
     * Request code for the WhatsApp add-pack intent; onActivityResult only reacts to results
     * carrying this code.
     */
    public static final int REQUEST_CODE_ADD_PACK = 200;
    /**
     * Supplies every ad decision here: whether ads are on, whether the user purchased, whether a
     * pack description counts as free, and the count and interval that space interstitials.
     */
    public AdCounter adCounter;
    public SharedPreferences prefs;
    /**
     * One editor shared by the ad methods; each "ad-adx" alternation writes its flip through it
     * and commits right away, so the next call reads the other value.
     */
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;

    /**
     * Value of the "stickerFrom" extra, 0 when the extra is missing; it is only passed on to the
     * grid adapter.
     */
    public int stickerSource;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView addButton;
    public ImageView shareButton;
    public ImageView backButton;
    public ImageView whatsAppButton;
    /**
     * Receives a percentage from the download progress listener.
     */
    public CircleProgressBar downloadProgress;
    /**
     * Overlay shown by showLoading and hidden by hideLoading, showAddedState and
     * showNotAddedState.
     */
    public RelativeLayout loadingLayout;
    /**
     * Extra keys the WhatsApp enable-pack intent carries: the pack identifier, the content
     * provider authority and the pack name.
     */
    public static final String EXTRA_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_PACK_NAME = "sticker_pack_name";


    /**
     * Last path segment of the pack's banner URL, set by downloadPack; ExtractPackTask uses it to
     * find and delete the zip after unpacking.
     */
    public String fileName;
    /**
     * Sticker directory set at the start of downloadPack; the download callbacks and
     * ExtractPackTask read it, so downloadPack must run before either of them.
     */
    public File downloadDir;
    /**
     * True from the start of a download until its success, failure or cancel callback; onCreate
     * resets it to false.
     */
    public boolean downloadInProgress = false;

    /**
     * These static helpers only forward to instance methods of the given activity, so anonymous
     * listeners and the inner task can reach them by the same route.
     */
    public static void openDownloadDialog(AMStickerDetailActivity2 activity, StickerCategory pack) {
        activity.showDownloadDialog(pack);
    }

    public static void launchWhatsAppFor(AMStickerDetailActivity2 activity, String packId, String packName) {
        activity.sendToWhatsApp(packId, packName);
    }

    public static void refreshStateStatic(AMStickerDetailActivity2 activity) {
        activity.updateButtonState();
    }

    public static void handleAddClick(AMStickerDetailActivity2 activity) {
        activity.onAddClicked();
    }

    /**
     * Set by start() before the activity exists and read by every instance; being static, a second
     * start() replaces it for any detail screen still open.
     */
    public static StickerCategory currentPack;
    /**
     * Adapter of the list that opened this screen; notifyAdapterChanged refreshes it after a
     * download so that list shows the new state.
     */
    public static StickerAdapter2 sharedAdapter;

    /**
     * Glide request manager tied to this activity, shared by the grid adapter and the scroll
     * listener that pauses and resumes loads.
     */
    public RequestManager glideManager;

    public static void showInterstitialStatic(AMStickerDetailActivity2 activity) {
        activity.maybeShowFullAd();
    }

    /**
     * Shows an interstitial when the count is a multiple of the interval, then counts this call.
     * With an interval of 3, calls that see counts 0, 3 and 6 show an ad and the calls in between
     * only increment.
     */
    private void maybeShowFullAd() {
        if (adCounter.getCount() % adCounter.getInterval() == 0) showFullAd();
        adCounter.increment();
    }

    /**
     * The only entry point: it hands the pack and adapter over through static fields, because the
     * intent carries just "stickerFrom". With a null context or pack nothing is started.
     */
    @SuppressLint("WrongConstant")
    public static void start(Context context, StickerCategory stickerPack, int stickerFrom, StickerAdapter2 adapter) {
        if (context != null && stickerPack != null) {
            Intent intent = new Intent(context, AMStickerDetailActivity2.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("stickerFrom", stickerFrom);
            currentPack = stickerPack;
            sharedAdapter = adapter;
            context.startActivity(intent);
        }
    }

    /**
     * Builds the WhatsApp enable-pack intent; the authority is the app package plus
     * ".stickercontentprovider", and it must name the provider that serves the pack's files.
     */
    @NonNull
    private Intent createWhatsAppIntent(String packId, String packName) {
        Intent iw = new Intent();
        iw.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        iw.putExtra(EXTRA_PACK_ID, packId);
        iw.putExtra(EXTRA_PACK_AUTHORITY, "krk.anime.animekeyboard" + ".stickercontentprovider");
        iw.putExtra(EXTRA_PACK_NAME, packName);
        return iw;
    }

    /**
     * Needs currentPack and adCounter to be set; onCreate creates adCounter first and calls this
     * only when a pack exists.
     */
    private void bindViews() {
        titleView = findViewById(R.id.sticker_detail_title);
        subtitleView = findViewById(R.id.sticker_detail_subtitle);
        addButton = findViewById(R.id.sticker_detail_add);
        shareButton = findViewById(R.id.sticker_detail_share);
        whatsAppButton = findViewById(R.id.sticker_detail_whatsapp);
        backButton = findViewById(R.id.sticker_detail_back);
        loadingLayout = findViewById(R.id.downloadLayout);
        downloadProgress = findViewById(R.id.downloadProgress);

        titleView.setText(currentPack.getTitle());

        // The description appears only when ads are on and nothing was purchased; in every other
        // case the subtitle is removed from the layout.
        if (adCounter.isAdEnabled() && !adCounter.isPurchased()) {
            subtitleView.setText(currentPack.getDescription());
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMStickerDetailActivity2.handleAddClick(AMStickerDetailActivity2.this);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is treated as the path of the extracted pack folder. If the folder is
                // missing, the tap does nothing; if loading it fails, an error message is shown.
                File stickerDir = new File(currentPack.getLabel());
                if (stickerDir.exists()) try {
                    StickerPack stickerPack = StickerContentProvider.INSTANCE.loadFromDirectory(currentPack.getLabel());
                    AMStickerDetailActivity2.launchWhatsAppFor(AMStickerDetailActivity2.this, "" + stickerPack.getIdentifier(), stickerPack.getName());
                } catch (Exception exception) {
                    Toast.makeText(AMStickerDetailActivity2.this, "Error in Sticker Adding", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Cancel in the download dialog ends the wait that requestStorageAndDownload began with
     * showLoading, so the add button works again.
     */
    private void onCancelDialog(DialogInterface dialogInterface, int i) {
        hideLoading();
        dialogInterface.dismiss();
    }

    /**
     * Sends the pack to WhatsApp; the identifier and name come from the pack loaded from the
     * extracted folder.
     */
    private void sendToWhatsApp(String identifier, String stickerPackName) {
        Intent whatsAppIntent = createWhatsAppIntent(identifier, stickerPackName);
        // Setting the package sends the intent only to WhatsApp, so when it is absent
        // startActivityForResult throws ActivityNotFoundException instead of offering other apps.
        whatsAppIntent.setPackage("com.whatsapp");
        try {
            // The result comes back through onActivityResult below.
            startActivityForResult(whatsAppIntent, REQUEST_CODE_ADD_PACK);
        } catch (ActivityNotFoundException e) {
            // A missing WhatsApp gets its own message, separate from other
            // failures.
            Toast.makeText(this, "Please Install Whatsapp..!", Toast.LENGTH_LONG).show();
        } catch (Exception e2) {
            Toast.makeText(this, "Error in Sticker Adding", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Preloads the interstitial chosen by "GifStickerFull". "ad-adx" loads both kinds, because
     * showFullAd alternates between them and either may be needed. Any other value, including the
     * default "none", loads nothing.
     */
    private void loadFullAd() {
        if (this.prefs.getString("GifStickerFull", "none").equals("admob")) {
            this.adManager.loadAdmobInterstitial(this, this);
        } else if (this.prefs.getString("GifStickerFull", "none").equals("adx")) {
            this.adManager.loadAdxInterstitial(this, this);
        } else if (this.prefs.getString("GifStickerFull", "none").equals("ad-adx")) {
            this.adManager.loadAdmobInterstitial(this, this);
            this.adManager.loadAdxInterstitial(this, this);
        }
    }

    /**
     * Picks the native ad source from "GifStickerNative". With "ad-adx" the stored flag flips on
     * each call, so visits alternate: the first (flag missing, read as true) uses the admob
     * loader, the next the adx one.
     */
    private void loadNativeAd(RelativeLayout nativeAdContainer) {
        if (this.prefs.getString("GifStickerNative", "none").equals("admob")) {
            this.adManager.loadAdmobNative(this, this, nativeAdContainer, true);
        } else if (this.prefs.getString("GifStickerNative", "none").equals("adx")) {
            this.adManager.loadAdxNative(this, this, nativeAdContainer, true);
        } else if (this.prefs.getString("GifStickerNative", "none").equals("ad-adx")) {
            if (this.prefs.getBoolean("GifStickerNativeAds", true)) {
                this.prefsEditor.putBoolean("GifStickerNativeAds", false);
                this.adManager.loadAdmobNative(this, this, nativeAdContainer, true);
            } else {
                this.prefsEditor.putBoolean("GifStickerNativeAds", true);
                this.adManager.loadAdxNative(this, this, nativeAdContainer, true);
            }
            this.prefsEditor.commit();
            this.prefsEditor.apply();
        } else {
            // For any other value, including "none", the ad container is emptied, made transparent
            // and hidden.
            nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows whichever interstitial "GifStickerFull" selects; with "ad-adx" it alternates through
     * "GifStickerFullAds" in the same way the native loader does. Any other value shows nothing.
     */
    private void showFullAd() {
        if (this.prefs.getString("GifStickerFull", "none").equals("admob")) {
            this.adManager.showAdmobInterstitial();
        } else if (this.prefs.getString("GifStickerFull", "none").equals("adx")) {
            this.adManager.showAdxInterstitial();
        } else if (this.prefs.getString("GifStickerFull", "none").equals("ad-adx")) {
            if (this.prefs.getBoolean("GifStickerFullAds", true)) {
                this.prefsEditor.putBoolean("GifStickerFullAds", false);
                this.adManager.showAdmobInterstitial();
            } else {
                this.prefsEditor.putBoolean("GifStickerFullAds", true);
                this.adManager.showAdxInterstitial();
            }
            this.prefsEditor.commit();
            this.prefsEditor.apply();
        }
    }

    /**
     * Run from the agreement dialog: it deletes the stored pack by id and title, redraws the
     * buttons for the not-added state and closes the screen.
     */
    public void addPackAndFinish() {
        StickerManager.deleteStickerByName(currentPack.getId(), currentPack.getTitle());
        showNotAddedState();
        finish();
    }


    /**
     * Unpacks the downloaded zip into downloadDir on a background thread and then updates the UI
     * on the main thread.
     */
    public class ExtractPackTask extends AsyncTask<Void, Void, Void> {
        public StickerCategory stickerPack;
        public String zipPath;
        /**
         * Carries a RuntimeException from doInBackground to onPostExecute, where it is rethrown
         * into the failure branch; other throwables are not caught here.
         */
        public RuntimeException failure;

        public ExtractPackTask(StickerCategory stickerPack, String zipPath) {
            this.stickerPack = stickerPack;
            this.zipPath = zipPath;
        }

        @Override
        public Void doInBackground(Void... unused) {
            try {
                ZipUtils.extract(this.zipPath, AMStickerDetailActivity2.this.downloadDir.getAbsolutePath(), "");
            } catch (RuntimeException e) {
                failure = e;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                // The zip is deleted before the failure check, so it is gone whether or not
                // extraction worked, and a retry downloads it again.
                new File(AMStickerDetailActivity2.this.downloadDir.getAbsolutePath() + File.separator + AMStickerDetailActivity2.this.fileName).delete();
                // A failed extraction goes to the failure branch below.
                if (failure != null) throw failure;
                Toast.makeText(AMStickerDetailActivity2.this, "Sticker Pack" + " Downloaded..", Toast.LENGTH_SHORT).show();
                notifyAdapterChanged();
                refreshStateStatic(AMStickerDetailActivity2.this);
                downloadInProgress = false;

                // Same rule as the preload in downloadPack: only free packs, or any pack while ads
                // are off, get an interstitial, so this shows an ad that was loaded when the
                // download began.
                if (adCounter.isFree(this.stickerPack.getDescription()) || !adCounter.isAdEnabled()) {
                    showInterstitialStatic(AMStickerDetailActivity2.this);

                }

            } catch (Exception unused2) {
                // Failure branch; if updating the UI here throws as well, the innermost catch
                // repeats the same steps with the flag cleared first.
                try {

                    Toast.makeText(AMStickerDetailActivity2.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    notifyAdapterChanged();
                    refreshStateStatic(AMStickerDetailActivity2.this);
                    downloadInProgress = false;

                    if (adCounter.isFree(this.stickerPack.getDescription()) || !adCounter.isAdEnabled()) {
                        showInterstitialStatic(AMStickerDetailActivity2.this);

                    }

                } catch (Exception unused3) {
                    downloadInProgress = false;
                    Toast.makeText(AMStickerDetailActivity2.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    notifyAdapterChanged();
                    refreshStateStatic(AMStickerDetailActivity2.this);


                    if (adCounter.isFree(this.stickerPack.getDescription()) || !adCounter.isAdEnabled()) {
                        showInterstitialStatic(AMStickerDetailActivity2.this);

                    }


                }
            }
        }
    }

    /**
     * Shows the loading overlay before asking for storage permission; it is hidden again when the
     * permission is refused, or later by the download, the dialog's cancel or the button state.
     */
    public void requestStorageAndDownload() {
        showLoading();


        PermissionDialogs.requestWithRationale(0, this, new PermissionDialogs.PermissionResultListener() {
            @Override
            public void onGranted() {
                // A pack that is not free while ads are on must pass the reward dialog; free
                // packs, and all packs when ads are off, download straight away.
                if (adCounter.isAdEnabled() && !adCounter.isFree(currentPack.getDescription()))
                    AMStickerDetailActivity2.this.showDownloadDialog(AMStickerDetailActivity2.currentPack);
                else
                    downloadPack(AMStickerDetailActivity2.currentPack);
            }

            @Override
            public void onResult(boolean granted) {
                // A refused permission ends the wait.
                if (!granted) hideLoading();
            }
        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

    }

    /**
     * Downloads the pack's sample image into the app storage folder as "sample_share.webp",
     * replacing any earlier copy, then shares it. Exceptions thrown while setting up the download
     * are dropped without a message.
     */
    public void shareSampleImage(String packUrl) {
        File shareDir = new File(AppConfig.getStoragePath() + "/");
        if (!shareDir.exists()) shareDir.mkdir();
        try {
            StringBuilder sb = new StringBuilder();
            final File imageFile = new File(sb.append(shareDir.getAbsolutePath()).append(File.separator).append("sample_share.webp").toString());
            PRDownloader.download(packUrl, shareDir.getAbsolutePath(), "sample_share.webp").build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                }
            }).setOnPauseListener(new OnPauseListener() {
                @Override
                public void onPause() {
                }
            }).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                }
            }).start(new OnDownloadListener() {
                @Override
                @SuppressLint("WrongConstant")
                public void onDownloadComplete() {
                    // Turns the file into a content URI through the app's FileProvider authority,
                    // so the receiving app can read it.
                    AMStickerDetailActivity2.this.shareImage(FileProvider.getUriForFile(AMStickerDetailActivity2.this, AMStickerDetailActivity2.this.getString(R.string.file_provider_authority), imageFile));
                }

                @Override
                @SuppressLint("WrongConstant")
                public void onError(Error error) {
                    Toast.makeText(AMStickerDetailActivity2.this, "No internet or failed..!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Starts the pack download unless one is running or the zip is already present. Success hands
     * off to ExtractPackTask unless a folder named after the pack title exists; every exception in
     * here is dropped silently.
     */
    public void downloadPack(StickerCategory category) {
        this.downloadDir = new File(StickerManager.getStickerDir() + "/");
        if (!this.downloadDir.exists()) {
            this.downloadDir.mkdir();
        }
        try {
            // The banner URL's last segment becomes the zip name, for example a URL ending in
            // "/packs/cats.zip" gives "cats.zip".
            this.fileName = new File(category.getBannerUrl()).getName();
            StringBuilder sb = new StringBuilder();
            sb.append(this.fileName);
            // Only one download at a time; the overlay and flag of the running one stay as they
            // are.
            if (this.downloadInProgress) {
                Toast.makeText(this, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Nothing is downloaded when the zip already exists, either as the bare relative name
            // or inside downloadDir. In that case the loading view is hidden and downloadInProgress
            // stays false.
            if (!new File(sb.toString()).exists() && !new File(this.downloadDir.getAbsolutePath() + File.separator + this.fileName).exists()) {
                final StickerCategory stickerPack = category;
                String dir = this.downloadDir.getAbsolutePath();
                StringBuilder sb2 = new StringBuilder();
                sb2.append(this.fileName);
                final String zipName = sb2.toString();
                // Set before the download starts, so onBackPressed and onResume see it for the
                // whole transfer.
                this.downloadInProgress = true;
                showLoading();

                // Preloads the interstitial that the completion and error handlers may show under
                // the same condition.
                if (this.adCounter.isFree(category.getDescription()) || !this.adCounter.isAdEnabled()) {
                    loadFullAd();
                }

                PRDownloader.download(category.getBannerUrl(), dir, zipName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        try {
                            // Percentage with integer division, for example 512 of 2048 bytes
                            // gives 51200 / 2048 = 25. When totalBytes is 0 the division throws
                            // and the update is skipped.
                            AMStickerDetailActivity2.this.downloadProgress.setProgress((int) ((progress.currentBytes * 100) / progress.totalBytes));
                        } catch (Exception e) {
                        }
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // A cancel clears only the flag; the overlay and the buttons are left as
                        // they are.
                        AMStickerDetailActivity2.this.downloadInProgress = false;
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    @SuppressLint("WrongConstant")
                    public void onDownloadComplete() {
                        // The title is treated as the name of an already extracted folder; when it
                        // exists the zip is not unpacked and the screen goes straight to the
                        // finished state.
                        if (!new File(AMStickerDetailActivity2.this.downloadDir.getAbsolutePath() + File.separator + stickerPack.getTitle()).exists()) {
                            new ZipUtils();
                            // The task gets the full zip path; the flag stays set until its
                            // onPostExecute clears it.
                            new ExtractPackTask(stickerPack, AMStickerDetailActivity2.this.downloadDir.getAbsolutePath() + File.separator + AMStickerDetailActivity2.this.fileName).execute(new Void[0]);
                            return;
                        }
                        downloadInProgress = false;
                        refreshStateStatic(AMStickerDetailActivity2.this);
                        notifyAdapterChanged();
                        if (adCounter.isFree(stickerPack.getDescription()) || !adCounter.isAdEnabled()) {
                            AMStickerDetailActivity2.showInterstitialStatic(AMStickerDetailActivity2.this);

                        }
                    }

                    @Override
                    @SuppressLint("WrongConstant")
                    public void onError(Error error) {
                        // A failed download clears the flag and refreshes the state, so the add
                        // button offers the download again.
                        AMStickerDetailActivity2.this.downloadInProgress = false;
                        Toast.makeText(AMStickerDetailActivity2.this, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                        notifyAdapterChanged();
                        refreshStateStatic(AMStickerDetailActivity2.this);

                        if (adCounter.isFree(stickerPack.getDescription()) || !adCounter.isAdEnabled()) {
                            AMStickerDetailActivity2.showInterstitialStatic(AMStickerDetailActivity2.this);

                        }

                    }
                });
            } else {
                // The zip is already there, so only the overlay shown earlier by
                // requestStorageAndDownload is hidden.
                hideLoading();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Bottom-sheet dialog that cannot be dismissed by tapping outside; the watch button leads to
     * showRewardGate and cancel hides the loading overlay.
     */
    public final void showDownloadDialog(final StickerCategory category) {
        View view = View.inflate(this, R.layout.material_dialog, null);
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).setHeaderView(view).setTitle("Download Emoji Pack").setMessage("Watch Reward Video Or Subscribe Premium Version").setCancelable(false);
        CFAlertDialog.CFAlertActionStyle positiveStyle = CFAlertDialog.CFAlertActionStyle.POSITIVE;
        CFAlertDialog.CFAlertActionAlignment alignment = CFAlertDialog.CFAlertActionAlignment.JUSTIFIED;
        CFAlertDialog.Builder dialogBuilder = builder.addButton("Watch Video to Download", -1, -16711936, positiveStyle, alignment, (dialogInterface, i) -> onWatchVideoClicked(category, dialogInterface, i));
        dialogBuilder.addButton("Cancel", -1, -65536, CFAlertDialog.CFAlertActionStyle.NEGATIVE, alignment, (dialogInterface, i) -> onCancelDialog(dialogInterface, i));
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Reads the only extra start() puts in the intent.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.stickerSource = intent.getIntExtra("stickerFrom", 0);
        }
    }

    /**
     * Needs glideManager and stickerSource set first; onCreate creates the manager and reads the
     * extras before calling this.
     */
    public final void setupRecycler() {
        this.recyclerView = findViewById(R.id.sticker_detail_recycler);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.gridLayoutManager = new GridLayoutManager(this, 4);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.stickerGridAdapter = new StickerAdapter(this, this.glideManager, currentPack, this.stickerSource);
        this.stickerGridAdapter.setItemClickListener(this);
        this.recyclerView.setAdapter(this.stickerGridAdapter);
        this.recyclerView.addOnScrollListener(new GlideRecyclerListener(this.glideManager));
    }

    /**
     * Starts the reward flow for the pack, then dismisses the dialog.
     */
    public final void onWatchVideoClicked(StickerCategory category, DialogInterface dialogInterface, int i) {
        showRewardGate(category);
        dialogInterface.dismiss();
    }

    /**
     * Refreshes the calling list, if one was given, so its rows show the newly downloaded state.
     */
    public void notifyAdapterChanged() {
        StickerAdapter2 stickerAdapter = AMStickerDetailActivity2.sharedAdapter;
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads the pack state on return, so changes made elsewhere, such as in WhatsApp, are
     * shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        // While a download runs, the loading view must stay visible, so the button state is not
        // recomputed on resume. Without a pack (a new process) there are no views to refresh.
        if (!this.downloadInProgress && currentPack != null) {
            updateButtonState();
        }
    }

    /**
     * A pack counts as added when StickerManager finds its package JSON; any other state falls to
     * showNotAddedState.
     */
    public final void updateButtonState() {
        if (StickerManager.hasPackageJson(this, currentPack.getId())) {
            showAddedState();
        } else {
            showNotAddedState();
        }
    }

    /**
     * Added state: overlay hidden, WhatsApp button visible and the add button drawn as remove.
     */
    @SuppressLint("WrongConstant")
    public void showAddedState() {
        this.loadingLayout.setVisibility(View.GONE);
        this.addButton.setEnabled(true);
        this.whatsAppButton.setVisibility(View.VISIBLE);
        this.addButton.setBackgroundResource(R.drawable.det_btn_remove);
    }

    @SuppressLint("WrongConstant")
    public final void showNotAddedState() {
        this.loadingLayout.setVisibility(View.GONE);
        if (currentPack.getLabel() == null || !StickerManager.fileExists(currentPack.getLabel())) {
            this.addButton.setEnabled(true);
            this.whatsAppButton.setVisibility(View.GONE);
            this.addButton.setBackgroundResource(R.drawable.det_btn_download);
            return;
        }

        this.addButton.setEnabled(true);
        this.whatsAppButton.setVisibility(View.VISIBLE);
        this.addButton.setBackgroundResource(R.drawable.det_btn_remove);
    }

    /**
     * Disabling the add button keeps a second tap from starting another permission request or
     * download during the wait.
     */
    @SuppressLint("WrongConstant")
    public final void showLoading() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.addButton.setEnabled(false);
    }

    @SuppressLint("WrongConstant")
    public final void hideLoading() {
        this.loadingLayout.setVisibility(View.GONE);
        this.addButton.setEnabled(true);
    }

    /**
     * Shares the image along with the app's install text and store page link built from the
     * package name, through a chooser.
     */
    public void shareImage(Uri imageUri) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        // The chooser itself is started with FLAG_ACTIVITY_NEW_TASK.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The store link uses getPackageName(), so it always points at the running app.
        String shareMessage = getString(R.string.share_app_install_link_text) + ("\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
        shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
        shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent, "Share via");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * A status of 0 is the stored case; a missing icon.png falls back to the sample download just
     * as any other status does.
     */
    public void onShareClicked() {
        Uri imageUri;
        // A stored pack shares its local icon.png. Otherwise a sample image is first downloaded from
        // packUrl.
        if (StickerManager.getSummaryStatus(currentPack) == 0) {
            String stickerImagePath = currentPack.getLabel() + "/icon.png";
            if (new File(stickerImagePath).exists()) {
                imageUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), new File(stickerImagePath));
            } else {
                shareSampleImage(currentPack.getPackUrl());
                return;
            }
            shareImage(imageUri);
        } else {
            shareSampleImage(currentPack.getPackUrl());
        }
    }

    /**
     * Status 0 opens the agreement dialog, whose confirm deletes the pack and closes the screen;
     * any other status needs a network and then goes to the permission and download path.
     */
    public final void onAddClicked() {
        if (StickerManager.getSummaryStatus(currentPack) == 0) {
            AgreementDialog.showAgreement(AMStickerDetailActivity2.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addPackAndFinish();
                }
            });

        } else if (NetworkUtils.isNetworkAvailable(this)) {
            requestStorageAndDownload();
        } else {
            Toast.makeText(this, "No Internet..!", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Shows the rewarded ad that "GifStickerFull" selects before downloading. With "ad-adx" it
     * alternates through the same "GifStickerFullAds" flag that showFullAd uses, so the two share
     * one rotation.
     */
    public final void showRewardGate(StickerCategory category) {
        if (this.prefs.getString("GifStickerFull", "none").equals("admob")) {
            // The download starts either when the reward is earned or when the callback reports no
            // reward. With any other preference value, no ad is shown and the pack downloads.
            this.adManager.showAdmobRewarded(this, this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadPack(category);
                }
            }, new AdRewardCallback() {
                @Override
                public void onResult(boolean isAdRewarded) {
                    if (!isAdRewarded) {
                        downloadPack(category);
                    }
                }
            });
        } else if (this.prefs.getString("GifStickerFull", "none").equals("adx")) {
            this.adManager.showAdxRewarded(this, this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadPack(category);
                }
            }, new AdRewardCallback() {
                @Override
                public void onResult(boolean isAdRewarded) {
                    if (!isAdRewarded) {
                        downloadPack(category);
                    }
                }
            });
        } else if (this.prefs.getString("GifStickerFull", "none").equals("ad-adx")) {
            // The flag, read as true when missing, picks the admob rewarded ad and is flipped to
            // false, so the next "ad-adx" call uses the adx one.
            if (this.prefs.getBoolean("GifStickerFullAds", true)) {
                this.prefsEditor.putBoolean("GifStickerFullAds", false);
                this.adManager.showAdmobRewarded(this, this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadPack(category);
                    }
                }, new AdRewardCallback() {
                    @Override
                    public void onResult(boolean isAdRewarded) {
                        if (!isAdRewarded) {
                            downloadPack(category);
                        }
                    }
                });
            } else {
                this.prefsEditor.putBoolean("GifStickerFullAds", true);
                this.adManager.showAdxRewarded(this, this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadPack(category);
                    }
                }, new AdRewardCallback() {
                    @Override
                    public void onResult(boolean isAdRewarded) {
                        if (!isAdRewarded) {
                            downloadPack(category);
                        }
                    }
                });
            }
            this.prefsEditor.commit();
            this.prefsEditor.apply();
        } else {
            // With no matching ad setting, the pack downloads without any ad.
            downloadPack(category);
        }
    }

    /**
     * Opens the share screen for the tapped sticker, passing both URLs and a bundle of analytics
     * names.
     */
    @Override
    public void onItemClick(Sticker sticker, String fullUrl, String thumbUrl) {
        // Taps without a sticker or a sticker URL are ignored. The analytics names combine id
        // and title, as in "12_Cats".
        if (sticker == null || TextUtils.isEmpty(fullUrl)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("DetailShareStickerPackName", currentPack.getId() + "_" + currentPack.getTitle());
        bundle.putString("DetailShareStickerName", sticker.getId() + "_" + sticker.getName());

        AMStickerShareActivity.start(this, fullUrl, thumbUrl, bundle);
    }

    /**
     * WhatsApp reports a rejected pack by cancelling with a "validation_error" extra; that message
     * is shown and logged, while a cancel without it passes silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A validation error is reported only when WhatsApp returns the "validation_error" extra.
        if (requestCode == REQUEST_CODE_ADD_PACK && resultCode == Activity.RESULT_CANCELED && data != null) {
            String message = data.getStringExtra("validation_error");
            if (message != null) {
                Toast.makeText(getApplicationContext(), "Error " + message, Toast.LENGTH_SHORT).show();
                Log.e("AddStickerPackActivity", "Validation failed:" + message);
            }
        }
    }

    /**
     * Leaving during a download is refused with a message; otherwise the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (!downloadInProgress) {
            finish();
        } else {
            Toast.makeText(this, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up Glide, the extras, the ad counter, the preferences and the ad manager before any
     * view work, because bindViews, setupRecycler and loadNativeAd read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The screen is locked to portrait and stays awake during a download. Failures here are ignored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_sticker_detail);
        this.glideManager = Glide.with(this);
        readIntentExtras();
        this.adCounter = new AdCounter(getApplicationContext());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        this.adManager = new AdManager(getApplicationContext());
        if (currentPack != null) {
            bindViews();
            setupRecycler();
            loadNativeAd((RelativeLayout) findViewById(R.id.banner_sticker));
        }
        // A new instance starts with no download running, even though currentPack may carry over
        // from an earlier screen.
        this.downloadInProgress = false;

    }
}
