/*
 * Shows a bottom-sheet dialog that downloads a theme archive, unpacks it into the themes
 * directory, registers it with the keyboard and applies its settings. The constructor inflates and
 * binds the header and footer views, then setupState derives themePath and picks the first button
 * label from what is already on disk. After that, the text of actionText drives the flow: "APPLY"
 * runs ApplyThemeTask, a label containing "QUICK DOWNLOAD" asks for storage permission and then
 * opens the reward dialog or calls downloadTheme, and any other text shows a wait or
 * already-applied toast. The downloading and dismissed flags are shared by the download callbacks
 * and the close, back and button handlers. Interstitial ads are counted through AdCounter only for
 * free themes or when ads are off.
 */
package app.theme.download;

import app.prefs.ListUtils;
import app.prefs.SettingsPrefs;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.background.PrefsHelper;

import ads.AdCounter;
import config.AdRewardCallback;
import config.AppConfig;
import core.ThemeManager;

import com.downloader.Error;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnStartOrResumeListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.gson.Gson;

import com.meldevan.PermissionDialogs;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.themes.AMKeyboardOpenTestActivity;
import krk.anime.animekeyboard.ui.themes.online_themes.AMShimmerLayout;

import org.json.JSONObject;

/**
 * Bottom-sheet dialog for downloading and applying a theme.
 * Handles theme downloads, ad integration, and theme application.
 */
public class ThemeDownloadDialog {

    // Dialog components
    public CFAlertDialog dialog;
    /**
     * Header view from emoji_download_dialog_header; bindViews takes the price, preview image and
     * close button from it, and showDialog sets it as the dialog header.
     */
    public View dialogView;
    /**
     * Footer view from emoji_download_dialog_content; it holds the status icon, both shimmer
     * buttons, the hint, the status text, the progress bar and the action label.
     */
    public View previewView;
    public ImageView previewImage;
    public ImageView closeButton;
    public TextView statusText;
    public ImageView statusIcon;
    /**
     * Hidden by setupState when ads are off or the user has purchased; otherwise it shows the
     * theme's price string.
     */
    public TextView priceText;

    // Theme actions
    public AMShimmerLayout storeButton;
    public AMShimmerLayout downloadButton;
    /**
     * Its text acts as the dialog state: "APPLY", "APPLIED", "QUICK DOWNLOAD", or digits for a
     * percentage while downloading. The click handler and downloadTheme both compare against this
     * text, so the exact spelling matters.
     */
    public TextView actionText;
    public ProgressBar progressBar;
    /**
     * Hidden once the theme folder exists, or when the theme cannot be downloaded.
     */
    public View hintView;

    // Theme data
    public ThemeManager themeRepository;
    public Activity activity;
    public ThemeItem themeInfo;
    /**
     * May be null; Glide loads it in the constructor, and openPreview copies its file extension.
     */
    public String previewPath;
    /**
     * Set by setupState to themesDir/themeName. The zip is unpacked into this folder, and the
     * folder's existence is taken to mean the theme is downloaded.
     */
    public String themePath;
    public String themeKey;
    /**
     * Passed to Glide's placeholder(int), which takes a drawable resource id.
     */
    public int thumbSize;
    public String themeName;
    /**
     * Add-on id from the theme item; it is compared against themeRepository.enabledIds and used as
     * the key for per-theme settings.
     */
    public String themeId;
    /**
     * Put directly before "Theme" in the dialog message; if it is not set before showDialog,
     * string concatenation prints "null".
     */
    public String themeType;

    // State management
    public int downloadId = 0;
    /**
     * Set when a download begins and cleared on cancel, on error, on extraction failure or when
     * DownloadThemeTask finishes; while it is true, the close and back handlers refuse to close
     * the dialog.
     */
    public boolean downloading = false;
    /**
     * Set whenever the dialog is closed, so a repeated back-key event does nothing; showDialog
     * resets it after showing.
     */
    public boolean dismissed = false;

    // Listeners
    public DismissListener dismissListener;
    public ApplyListener applyListener;

    // Ad preferences
    public SharedPreferences prefs;
    /**
     * One editor shared by showInterstitialAd and showRewardedAd to save the alternation flags.
     */
    public SharedPreferences.Editor prefsEditor;

    // Ad management
    public AdManager adManager;
    /**
     * Supplies the ad count and interval, whether ads are enabled, whether the user has purchased,
     * and whether a given price counts as free.
     */
    public AdCounter adPolicy;

    /**
     * Callback for dialog dismissal events
     */
    public interface DismissListener {
        void onDismiss(ThemeDownloadDialog dialog);
    }

    /**
     * Callback for theme apply events
     */
    public interface ApplyListener {
        void onApply(ThemeDownloadDialog dialog);
    }

    /**
     * Constructor for the ThemeDownloadDialog
     */
    public ThemeDownloadDialog(Activity activity, ThemeItem theme, String previewPath,
                               String themeKey, int thumbSize) {
        // Store parameters
        this.activity = activity;
        // The theme item is read by setupState and by every download and apply step below.
        this.themeInfo = theme;
        this.previewPath = previewPath;
        this.themeKey = themeKey;
        this.thumbSize = thumbSize;

        // Initialize views
        this.dialogView = View.inflate(activity.getApplicationContext(), R.layout.emoji_download_dialog_header, null);
        this.previewView = View.inflate(activity.getApplicationContext(), R.layout.emoji_download_dialog_content, null);

        // Setup preferences and ads
        prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
        adPolicy = new AdCounter(activity);

        // Bind views
        bindViews();

        // Initialize theme repository
        themeRepository = ThemeManager.getInstance();

        // Load preview if available
        if (previewPath != null) {
            // Preview load failures are swallowed so that a bad preview path cannot stop the
            // dialog from being built.
            try {
                Glide.with(this.activity)
                        .load(previewPath)
                        .placeholder(this.thumbSize)
                        .into(previewImage);
            } catch (Exception e) {
                // Ignore preview load failures
            }
        }

        // Must run last: it reads the views bound by bindViews and the enabledIds of
        // themeRepository, which is assigned just before it.
        setupState();
    }

    /**
     * Dismisses the given dialog
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        // Used as the Cancel action of the reward dialog; it only closes that dialog.
        dialog.dismiss();
    }

    /**
     * Handles the logic for show full ad based on the ad count
     */
    public final void runCountAd() {
        // Check if we should show ad based on frequency
        if (adPolicy.getCount() % adPolicy.getInterval() == 0) {
            // Shows an ad when the count is a multiple of the interval. With an interval of 3,
            // counts 0, 3 and 6 show one, while counts 1 and 2 do not.
            showInterstitialAd();
        }

        // The count goes up after the test, so the call that reaches a multiple of the interval is
        // the one that shows the ad.
        adPolicy.increment();
    }

    /**
     * Dismisses the dialog if no download is in progress
     */
    public void dismissIfIdle() {
        // Does nothing while a download runs, which matches the close and back handlers.
        if (!downloading) {
            dialog.dismiss();
            dismissed = true;
        }
    }

    /**
     * Handles theme download process
     */
    public void downloadTheme() {
        // Check network availability first
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Returns before downloading is set, so the dialog can still be closed.
            Toast.makeText(activity, "No Internet..!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the file checks so that close and back stay blocked while the request is
        // being set up.
        downloading = true;

        // Setup path if needed
        if (!new File(AppConfig.getThemesDir()).exists()) {
            // mkdir creates only the last directory level; the download writes into this
            // directory.
            new File(AppConfig.getThemesDir()).mkdir();
        }

        // Check if theme already exists
        if (new File(themePath).exists()) {
            // If the theme folder already exists, the dialog switches to the apply state and
            // clears the flag without making any network request.
            actionText.setText("APPLY");
            statusIcon.setBackgroundResource(R.drawable.ic_download_apply);
            storeButton.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            downloading = false;
            return;
        }

        // Skip the download if the theme is ready to apply
        if (actionText.getText().equals("APPLY")) {
            // When the label already reads "APPLY", the method returns without starting a
            // download.
            return;
        }

        // Download the theme
        downloadId = PRDownloader.download(themeInfo.url, AppConfig.getThemesDir(), themeName + ".zip")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // A resume after a pause sets the flag again, before the ad logic that the
                        // comment below describes.
                        downloading = true;
                        // Full-screen ads on start are loaded only when the reward dialog was
                        // skipped. onGranted opens that dialog exactly when ads are enabled and
                        // the price is not unlocked.
                        if (adPolicy.isFree(themeInfo.getPrice()) ||
                                !adPolicy.isAdEnabled()) {
                            loadInterstitials();
                        }
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        // Nothing to do on pause
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // A cancelled download frees the close button and counts an ad under the
                        // same condition used when the download starts.
                        downloading = false;
                        if (adPolicy.isFree(themeInfo.getPrice()) ||
                                !adPolicy.isAdEnabled()) {
                            runCountAd();
                        }
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onProgress(com.downloader.Progress progress) {
                        // Only the first progress event finds the bar GONE, so the switch from the
                        // label to the progress bar happens once.
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);
                            downloadButton.stopShimmerAnimation();
                            actionText.setVisibility(View.GONE);
                        }

                        // Computed in float, e.g. 512000 of 2048000 bytes gives 512000 * 100 /
                        // 2048000 = 25, which the label shows as "25".
                        int progressPercent = (int) ((int) progress.currentBytes * 100.0F / (int) progress.totalBytes);
                        // At 0 percent the label stays hidden, so no "0" is ever shown.
                        if (progressPercent > 0) {
                            actionText.setText("" + progressPercent);
                            actionText.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progressPercent);
                        } else {
                            actionText.setVisibility(View.GONE);
                        }

                        // At 100 percent the bar and label are hidden and the button shimmers
                        // again while onDownloadComplete unpacks the archive.
                        if (progressPercent == 100) {
                            progressBar.setVisibility(View.GONE);
                            statusText.setVisibility(View.GONE);
                            actionText.setVisibility(View.GONE);
                            statusText.setText("Extracting...");
                            downloadButton.startShimmerAnimation();
                        }
                    }
                })
                .start(new OnDownloadListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onDownloadComplete() {
                        // Runs after PRDownloader has saved themesDir/themeName.zip.
                        Log.w("msg", "onDownloadComplete");
                        File tempFile = null;
                        try {
                            // Update UI and extract the theme
                            statusText.setText("Extracting...");
                            progressBar.setVisibility(View.GONE);
                            actionText.setVisibility(View.GONE);

                            // themePath plus ".zip" is the same file the download wrote, because
                            // both are built from the themes dir and themeName.
                            String zipFilePath = themePath + ".zip";
                            tempFile = new File(zipFilePath);

                            // Unzip the theme
                            BackgroundUtils.unzip(zipFilePath, themePath);

                            // Delete the temp file
                            tempFile.delete();

                            // Update UI after successful extraction
                            statusText.setVisibility(View.GONE);
                            // The label changes to "APPLY" before DownloadThemeTask runs, but
                            // downloading stays true until that task's onPostExecute clears it.
                            actionText.setText("APPLY");
                            statusIcon.setBackgroundResource(R.drawable.ic_download_apply);

                            // Process theme files
                            new DownloadThemeTask(themePath).execute();
                        } catch (Exception e) {
                            // An unpack failure puts back the "QUICK DOWNLOAD" label so that the
                            // next tap retries, and counts an ad.
                            downloading = false;
                            actionText.setText("QUICK DOWNLOAD");
                            statusIcon.setBackgroundResource(R.drawable.ic_download_white);

                            if (adPolicy.isFree(themeInfo.getPrice()) ||
                                    !adPolicy.isAdEnabled()) {
                                runCountAd();
                            }
                        } catch (Throwable t) {
                            // For Errors, which are not Exceptions, the archive is deleted and the
                            // error is rethrown.
                            tempFile.delete();
                            throw t;
                        }
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onError(Error error) {
                        // A failed request clears the flag and restores the retry label and icon
                        // so the user can tap again.
                        downloading = false;
                        Toast.makeText(activity, "Server not connected !", Toast.LENGTH_SHORT).show();
                        actionText.setText("QUICK DOWNLOAD");
                        statusIcon.setBackgroundResource(R.drawable.ic_download_white);
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Binds and initializes all UI components
     */
    public void bindViews() {
        // Initialize views from inflated dialog and preview
        priceText = (TextView) dialogView.findViewById(R.id.price);
        previewImage = (ImageView) dialogView.findViewById(R.id.preview_image);
        closeButton = (ImageView) dialogView.findViewById(R.id.close);

        statusIcon = (ImageView) previewView.findViewById(R.id.status_icon);
        storeButton = (AMShimmerLayout) previewView.findViewById(R.id.store_button);
        downloadButton = (AMShimmerLayout) previewView.findViewById(R.id.download_button);
        hintView = previewView.findViewById(R.id.hint_text);
        statusText = (TextView) previewView.findViewById(R.id.status_text);
        progressBar = (ProgressBar) previewView.findViewById(R.id.progress_bar);
        actionText = (TextView) previewView.findViewById(R.id.action_text);

        // Configure shimmer effects
        storeButton.startShimmerAnimation();
        // Both buttons start shimmering here. The first progress event stops the download shimmer,
        // and setupState stops it when the theme is already applied.
        downloadButton.startShimmerAnimation();
    }

    /**
     * Shows ad dialog options for theme download
     */
    public final void openRewardDialog() {
        // Create dialog content
        View rootView = View.inflate(activity, R.layout.dialog_emoji_download_bottom, null);
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setHeaderView(rootView);


        // Setup positive button (watch video)
        builder.setTitle("Download Emoji Pack").setMessage("Watch Reward Video Or Subscribe Premium Version")
                .setCancelable(false)
                .addButton("Watch Video to Download", -1, -16711936, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {
                    // Starts the rewarded ad and then closes this sheet.
                    onRewardConfirmed(dialog, which);
                })
                .addButton("Cancel", -1, -65536, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> dismissDialog(dialog, which))
                .create();


        builder.show();
    }

    /**
     * Sets up the state of the dialog based on theme data
     */
    public void setupState() {
        // Set theme information
        // The add-on id, so the applied check, the enabled add-on and the per-theme settings below
        // all use the id the keyboard pages read.
        themeId = themeInfo.getAddOnId();
        // The name is also the folder name and the zip base name, so every path below depends on
        // it.
        themeName = themeInfo.name;
        // For example, a themes dir of /files/themes and a name of Neon give /files/themes/Neon.
        themePath = AppConfig.getThemesDir() + "/" + themeName;

        // Setup download button visibility
        if (!(themeInfo.downloadable == null) && themeInfo.downloadable.equals("true") &&
                !themeInfo.url.equals("")) {
            // Shown only when downloadable is exactly "true" and the URL is non-empty; a null
            // downloadable hides the download button and the hint.
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }

        // Setup store button visibility
        if (!(themeInfo.storeAvailable == null) && themeInfo.storeAvailable.equals("true")) {
            // Shown only when storeAvailable is exactly "true"; null hides it.
            storeButton.setVisibility(View.VISIBLE);
        } else {
            storeButton.setVisibility(View.GONE);
        }

        // Update state based on whether theme is already downloaded
        if (new File(themePath).exists()) {
            // The folder exists, so the label is "APPLIED" if this add-on is in enabledIds and
            // "APPLY" otherwise.
            if (!this.themeRepository.enabledIds.contains(themeId)) {
                actionText.setText("APPLY");
                statusIcon.setBackgroundResource(R.drawable.ic_download_apply);
            } else {
                actionText.setText("APPLIED");
                statusIcon.setBackgroundResource(R.drawable.ic_download_success);
                downloadButton.stopShimmerAnimation();
            }
            // Any downloaded theme hides the store button and the hint, whatever the earlier
            // visibility checks chose.
            storeButton.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }

        // Setup price display
        if (!adPolicy.isAdEnabled() || adPolicy.isPurchased()) {
            // The price is shown only while ads are enabled and the user has not purchased.
            priceText.setVisibility(View.GONE);
        } else {
            priceText.setText(themeInfo.getPrice());
        }
    }

    /**
     * Handles confirm button click in reward dialog
     */
    public final void onRewardConfirmed(DialogInterface dialog, int which) {
        // The download is started later by the rewarded ad callbacks, not by this method.
        showRewardedAd();
        dialog.dismiss();
    }

    /**
     * Loads a fancy full screen ad
     */
    public final void loadInterstitials() {
        // An unknown or missing "FancyFull" value loads nothing. "ad-adx" requests both networks
        // in turn.
        if (prefs.getString("FancyFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(activity, activity);
        } else if (prefs.getString("FancyFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(activity, activity);
        } else if (prefs.getString("FancyFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(activity, activity);
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    /**
     * Sets the listener for dialog dismissal events
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Sets the listener for apply events
     */
    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Sets the theme type
     */
    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    /**
     * Shows the theme dialog
     */
    public void showDialog() {
        // Any exception while building or showing the dialog is swallowed, so on failure the
        // dialog simply does not appear.
        try {
            // Create and configure the main dialog
            dialog = new CFAlertDialog.Builder(activity)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                    .setHeaderView(dialogView)
                    .setFooterView(previewView)
                    .setTitle("Powered by " + activity.getResources().getString(R.string.developer))
                    .setTextGravity(Gravity.CENTER)
                    .setCornerRadius(25.0F)
                    .setMessage(themeType + "Theme")
                    .setCancelable(false)
                    .create();

            // Setup key dismiss listener
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // onKey fires for both the key-down and key-up events. The first back event
                    // closes the dialog and sets dismissed, so the second is ignored. Returning
                    // false leaves default handling, which does not close a non-cancelable dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !dismissed) {
                        if (!downloading) {
                            dialogInterface.dismiss();
                            dismissed = true;
                        } else {
                            Toast.makeText(activity, "Download in progress!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });

            // Setup close button listener
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as dismissIfIdle: a running download keeps the dialog open and
                    // shows a toast.
                    if (!downloading) {
                        dialog.dismiss();
                        dismissed = true;
                    } else {
                        Toast.makeText(activity, "Download in progress!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Setup store button listener
            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the store listing for themeInfo.packageName through a VIEW intent;
                        // the dialog closes whether or not an activity handled it.
                        activity.startActivity(new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id=" +
                                        themeInfo.packageName)
                        ));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "Error,Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    dismissed = true;
                }
            });

            // Setup download button listener
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exact match on "APPLY". The apply task runs only when
                    // ListUtils.checkInputMethodEnabled returns true; otherwise this tap does
                    // nothing more here.
                    if (actionText.getText().equals("APPLY")) {
                        if (ListUtils.checkInputMethodEnabled(activity)) {
                            new ApplyThemeTask().execute();
                        }
                    } else if (actionText.getText().toString().contains("QUICK DOWNLOAD")) {
                        try {
                            // A second tap during a download does nothing.
                            if (!downloading) {
                                // Asks for storage write permission with request code 0; only
                                // onGranted continues the flow.
                                PermissionDialogs.requestWithRationale(
                                        0,
                                        activity,
                                        new PermissionDialogs.PermissionResultListener() {
                                            @Override
                                            public void onResult(boolean isGranted) {
                                                // Not used
                                            }

                                            @Override
                                            public void onGranted() {
                                                // Paid themes with ads enabled go through the reward
                                                // dialog, and every other case downloads straight
                                                // away.
                                                if (adPolicy.isAdEnabled() &&
                                                        !adPolicy.isFree(themeInfo.getPrice())) {
                                                    openRewardDialog();
                                                } else {
                                                    downloadTheme();
                                                }
                                            }
                                        },
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                                );
                            }
                        } catch (Exception e) {
                            // Permission request failures are ignored
                        }
                    } else {
                        // Reached for labels such as "APPLIED" or a percentage. A visible status
                        // text is read as a download in progress; otherwise the theme is treated
                        // as already applied.
                        if (statusText.getVisibility() == View.VISIBLE) {
                            Toast.makeText(activity, "Please Wait..Download in Progress..!", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            dismissed = true;
                            Toast.makeText(activity, "Already Applied...!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Show the dialog
            dialog.show();
            // Reset after show so the same instance can be shown again after an earlier close.
            dismissed = false;
        } catch (Exception ex) {
            // Failures while showing the dialog are ignored
        }
    }

    /**
     * Shows interstitial ad based on preferences
     */
    public final void showInterstitialAd() {
        // With "ad-adx", calls alternate between networks through the "FancyFullAds" flag. It
        // defaults to true, so the first call shows the admob ad and stores false, and the next
        // call shows the adx ad and stores true. Any other value shows nothing.
        if (prefs.getString("FancyFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("FancyFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("FancyFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("FancyFullAds", true)) {
                prefsEditor.putBoolean("FancyFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("FancyFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Opens the theme preview
     */
    public void openPreview() {
        // A Handler built with no arguments posts to the current thread's looper; this is called
        // from onPostExecute on the UI thread, and the preview opens 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final String PREVIEW_DIR = "preview";
                // Builds themesDir/themeName/preview plus the preview's extension, e.g.
                // ".../name/preview.png" for a ".png" preview. A null previewPath adds no
                // extension; otherwise it must contain a '.'.
                String thumbPath = AppConfig.getThemesDir() + "/" + themeName + "/" + PREVIEW_DIR +
                        (previewPath == null ? "" : previewPath.substring(previewPath.lastIndexOf(".")));

                // The test activity receives the preview path, the theme name and the package name
                // as extras.
                Intent intent = new Intent(activity, AMKeyboardOpenTestActivity.class);
                intent.putExtra("thumb_path", thumbPath);
                intent.putExtra("theme_name", themeName);
                intent.putExtra("theme_pkg", themeInfo.packageName);

                activity.startActivity(intent);
            }
        }, 200L);
    }

    /**
     * Shows a rewarded ad
     */
    public final void showRewardedAd() {
        // In each branch, downloadTheme runs when a reward is earned and also when the result
        // callback reports no reward. An unknown "SimpleFull" value shows no ad and starts no
        // download.
        if (prefs.getString("SimpleFull", "none").equals("admob")) {
            adManager.showAdmobRewarded(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadTheme();
                }
            }, new AdRewardCallback() {
                @Override
                public void onResult(boolean rewarded) {
                    if (!rewarded) {
                        downloadTheme();
                    }
                }
            });
        } else if (prefs.getString("SimpleFull", "none").equals("adx")) {
            adManager.showAdxRewarded(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadTheme();
                }
            }, new AdRewardCallback() {
                @Override
                public void onResult(boolean rewarded) {
                    if (!rewarded) {
                        downloadTheme();
                    }
                }
            });
        } else if (prefs.getString("SimpleFull", "none").equals("ad-adx")) {
            // Same alternation as showInterstitialAd, using the "SimpleFullAds" flag: true shows
            // the admob rewarded ad and stores false, and false shows the adx one and stores true.
            if (prefs.getBoolean("SimpleFullAds", true)) {
                prefsEditor.putBoolean("SimpleFullAds", false);
                adManager.showAdmobRewarded(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadTheme();
                    }
                }, new AdRewardCallback() {
                    @Override
                    public void onResult(boolean rewarded) {
                        if (!rewarded) {
                            downloadTheme();
                        }
                    }
                });
            } else {
                prefsEditor.putBoolean("SimpleFullAds", true);
                adManager.showAdxRewarded(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadTheme();
                    }
                }, new AdRewardCallback() {
                    @Override
                    public void onResult(boolean rewarded) {
                        if (!rewarded) {
                            downloadTheme();
                        }
                    }
                });
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * AsyncTask that installs an extracted theme and registers it in the background
     */
    public class DownloadThemeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Receives themePath from onDownloadComplete, despite its name.
         */
        public String packageName;
        public ProgressDialog progressDialog;

        public DownloadThemeTask(String packageName) {
            this.packageName = packageName;
            this.progressDialog = new ProgressDialog(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            // A non-cancelable spinner covers the dialog while files are installed.
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Runs off the UI thread: it installs the unpacked files, then registers themeName
            // with the keyboard theme factory.
            NetworkUtils.installThemeFiles(activity, packageName);

            MyKeyboardApplication.mKeyboardThemeFactory.AddDownloadedTheme(themeName);

            // The result is always false, and onPostExecute does not read it.
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            statusText.setVisibility(View.GONE);
            actionText.setText("APPLY");
            actionText.setVisibility(View.VISIBLE);
            statusIcon.setBackgroundResource(R.drawable.ic_download_apply);
            // This is where downloading is cleared after a successful download, which re-enables
            // close and back.
            downloading = false;
            storeButton.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);

            progressDialog.dismiss();

            // Counts an interstitial under the same free-or-ads-off rule used by the download
            // callbacks.
            if (adPolicy.isFree(themeInfo.getPrice()) ||
                    !adPolicy.isAdEnabled()) {
                runCountAd();
            }
        }
    }

    /**
     * AsyncTask to apply the theme to the keyboard
     */
    public class ApplyThemeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Spinner shown while the theme JSON is read and its settings are written.
         */
        public ProgressDialog progressDialog;

        public ApplyThemeTask() {
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String jsonString = "";

            try {
                // Skip if already applied
                if (themeRepository.enabledIds.contains(themeId)) {
                    return false;
                }

                try {
                    // Load theme JSON file
                    File jsonFile = new File(themePath + AppConfig.themeFileName);
                    // The file name is appended straight to themePath, so AppConfig.themeFileName
                    // must carry its own leading separator.
                    FileInputStream fileStream = new FileInputStream(jsonFile);
                    FileChannel fileChannel = fileStream.getChannel();
                    // Maps the whole file read-only and decodes it with the platform default
                    // charset.
                    MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY,
                            0L, fileChannel.size());
                    String content = Charset.defaultCharset().decode(buffer).toString();
                    fileStream.close();

                    // Parse JSON to theme object
                    jsonString = new JSONObject(content).toString();

                    // The JSONObject round trip above makes malformed JSON throw here, which the
                    // catch turns into a null result. The parsed theme is then also stored
                    // globally in AppConfig.
                    AThemeSdCard currentTheme = (new Gson()).fromJson(jsonString, AThemeSdCard.class);
                    AppConfig.sdCardTheme = currentTheme;

                    // Apply theme effects
                    if (currentTheme.effect_path.equals("") ||
                            currentTheme.effect_path.contains("/")) {
                        // Direct effect path
                        SettingsPrefs.setClickOldEffectId(activity, currentTheme.effect_path, themeId);
                        PrefsHelper.putString(activity, "effect_path", currentTheme.effect_path);
                    } else {
                        // Relative effect path
                        String fullEffectPath = themePath + "/" + currentTheme.effect_path;

                        // An empty effect_path, or one containing '/', is stored as it is. A bare
                        // name such as "click" is resolved to themePath/click and stored only if
                        // that file exists; otherwise an empty path is stored.
                        if (new File(fullEffectPath).exists()) {
                            SettingsPrefs.setClickOldEffectId(activity, fullEffectPath, themeId);
                            PrefsHelper.putString(activity, "effect_path", fullEffectPath);
                        } else {
                            SettingsPrefs.setClickOldEffectId(activity, "", themeId);
                            PrefsHelper.putString(activity, "effect_path", "");
                        }
                    }

                    // Set all other theme elements
                    String effectUriPath = currentTheme.effect_new_path;
                    // The remaining paths are stored raw, both under fixed PrefsHelper keys and
                    // through SettingsPrefs keyed by themeId.
                    PrefsHelper.putString(activity, "effect_new_path", effectUriPath);
                    SettingsPrefs.setClickNewEffectId(activity, effectUriPath, themeId);

                    String animationPath = currentTheme.animation_path;
                    PrefsHelper.putString(activity, "animation_path", animationPath);
                    SettingsPrefs.setAnimId(activity, animationPath, themeId);

                    String fallingPath = currentTheme.falling_path;
                    PrefsHelper.putString(activity, "falling_path", fallingPath);
                    SettingsPrefs.setFallingId(activity, fallingPath, themeId);

                    String sparklePath = currentTheme.sparkle_path;
                    PrefsHelper.putString(activity, "sparkle_path", sparklePath);
                    SettingsPrefs.setSparkleId(activity, sparklePath, themeId);

                    // Apply font, sound and volume settings
                    SettingsPrefs.setClickFontId(activity, currentTheme.fontStyle, themeId);
                    SettingsPrefs.setClickSoundId(activity, currentTheme.soundPath, themeId);

                    // commit writes synchronously, which is acceptable here because this runs on a
                    // background thread.
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit()
                            .putFloat("pref_keypress_sound_volume", currentTheme.SoundVolume)
                            .commit();

                    // Configure sound settings
                    String soundPath = currentTheme.soundPath;
                    // A null soundPath leaves the sound switch and style untouched. An empty path
                    // turns sound off with style "", and any other path turns it on with
                    // "default_system_sound".
                    if (soundPath != null) {
                        boolean noSound = soundPath.equals("");
                        if (noSound) {
                            PreferenceManager.getDefaultSharedPreferences(activity)
                                    .edit()
                                    .putBoolean("sound_on", false)
                                    .commit();
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(activity)
                                    .edit()
                                    .putBoolean("sound_on", true)
                                    .commit();
                        }

                        String soundStyle = noSound ? "" : "default_system_sound";
                        SettingsPrefs.setCurrentSoundStyle(activity, soundStyle);
                    }

                } catch (Exception e) {
                    // A missing or unreadable theme JSON is logged, and the theme is not applied.
                    Log.v("asd", "theme config", e);
                    // null is the failure signal that onPostExecute checks for.
                    return null;
                }

                // Only one add-on stays enabled: the set is cleared and then holds this theme's
                // add-on id, the same value as themeId.
                PrefsHelper.putBoolean(activity, "isSwipeColorExternal", false);
                themeRepository.enabledIds.clear();
                themeRepository.enabledIds.add(themeInfo.getAddOnId());

                ThemeManager.themeFactory.setAddOnEnabled(themeInfo.getAddOnId(), true);
            } catch (Exception e) {
                // Failures after the JSON step dismiss the spinner and fall through to false, so
                // onPostExecute takes the applied path.
                progressDialog.dismiss();
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A null result means the theme file could not be read and nothing was applied.
            if (result == null) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Could not apply theme", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any non-null result is shown as applied: the label and icon change and the shimmer
            // stops.
            actionText.setText("APPLIED");
            statusIcon.setBackgroundResource(R.drawable.ic_download_success);
            downloadButton.stopShimmerAnimation();

            progressDialog.dismiss();
            // The theme dialog closes before openPreview launches the keyboard test screen after
            // its short delay.
            dialog.dismiss();
            dismissed = true;

            openPreview();
        }
    }
}
