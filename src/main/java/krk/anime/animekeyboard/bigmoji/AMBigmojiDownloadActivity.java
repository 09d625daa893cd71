/*
 * Lets the user download the bigmoji archive and install it, and blocks leaving while that work
 * runs. The download button asks for storage permission and checks the network. It then streams
 * the zip from the stored base URL into the bigmoji directory while a progress bar shows the
 * percentage. On completion DecryptTask unpacks and deletes the zip on a background thread, and if
 * the repository reports no bigmoji yet, ExtractTask runs the install step. Each end point
 * (download error, failed unpack, finished install) clears downloadInProgress and resets the
 * layouts, and the install counts as done only when the sticker JSON file exists. Interstitial ads
 * are preloaded in onCreate and shown after tasks or on back, chosen by the EmojiFull preference.
 */
package krk.anime.animekeyboard.bigmoji;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.background.PrefsHelper;

import config.AppConfig;
import bigmoji.BigmojiImageUtils;
import archive.ZipUtils;
import data.BigmojiRepository;
import com.meldevan.PermissionDialogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.File;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class AMBigmojiDownloadActivity extends AppCompatActivity {

    public TextView installedText;
    public SharedPreferences.Editor prefsEditor;
    /**
     * After unpacking, its bigmoji count decides whether ExtractTask still has to run.
     */
    public BigmojiRepository counter;
    /**
     * Set from the isFromKb intent extra; when true, going back relaunches KeyboardMainActivity
     * instead of only finishing.
     */
    public boolean fromKeyboard = false;

    public ImageView downloadButton, backButton;
    public LinearLayout offlineLayout;
    /**
     * True from the start of a download until a download error, a failed unpack or the end of the
     * install; while it is set, onBackPressed refuses to leave.
     */
    public boolean downloadInProgress = false;

    public RelativeLayout downloadLayout, toggleLayout, onlineLayout, readyLayout;
    public RelativeLayout progressLayout;
    public CircleProgressBar progressBar;

    public SharedPreferences prefs;

    public AdManager adManager;

    /**
     * Shows the interstitial chosen by the EmojiFull preference on the given activity; the
     * download listener and both tasks call it when they finish.
     */
    public static void showAdsAfterTask(AMBigmojiDownloadActivity context) {
        context.showAds();
    }

    /**
     * Picks which interstitials to preload from EmojiFull: admob, adx, or ad-adx, which loads
     * both. Any other value, including the default none, loads nothing. It runs in onCreate,
     * before any showAds call can happen.
     */
    private void loadAds() {
        if (prefs.getString("EmojiFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, this);
        } else if (prefs.getString("EmojiFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, this);
        } else if (prefs.getString("EmojiFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
        }
    }

    /**
     * Uses the same EmojiFull values as loadAds; for ad-adx it alternates on the EmojiFullAds
     * flag, which defaults to true. Example: the first call reads true, stores false and shows
     * AdMob; the next call reads false, stores true and shows AdX.
     */
    private void showAds() {
        if (prefs.getString("EmojiFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("EmojiFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("EmojiFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("EmojiFullAds", true)) {
                prefsEditor.putBoolean("EmojiFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("EmojiFullAds", true);
                adManager.showAdxInterstitial();
            }

            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Shows onlineLayout or offlineLayout according to NetworkUtils.isNetworkAvailable; onCreate
     * calls it, and so does the toggle layout, so the user can check again after reconnecting.
     */
    public void updateLayoutVisibility() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            offlineLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.VISIBLE);
        } else {
            onlineLayout.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While downloadInProgress is set, back only shows a toast, so the activity is not
        // finished mid-download or mid-install.
        if (!downloadInProgress) {
            // Opened from the keyboard: KeyboardMainActivity is started with CLEAR_TOP, which
            // removes activities above it. Both paths show an ad only when ShowOnBackPressFull is
            // true (default false), then finish.
            if (fromKeyboard) {
                Intent overviewIntent = new Intent(this, KeyboardMainActivity.class);
                overviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(overviewIntent);

                if (prefs.getBoolean("ShowOnBackPressFull", false)) {
                    showAds();
                }
            } else {
                if (prefs.getBoolean("ShowOnBackPressFull", false)) {
                    showAds();
                }
            }
            finish();
        } else {
            Toast.makeText(this, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {}

        setContentView(R.layout.activity_bigmoji_download);
        // Keeps the display on while this activity is visible, so it does not turn off during a
        // long download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        counter = new BigmojiRepository(this);

        // The extra is read inside a try; if reading throws, fromKeyboard stays false.
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception ignored) {
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor =  prefs.edit();

        adManager = new AdManager(getApplicationContext());
        loadAds();

        installedText = findViewById(R.id.installed_text);
        offlineLayout = findViewById(R.id.offlineLayout);
        downloadButton = findViewById(R.id.download_button);
        backButton = findViewById(R.id.bigmoji_back_button);
        downloadLayout = findViewById(R.id.downloadLayout);
        toggleLayout = findViewById(R.id.toggleLayout);
        onlineLayout = findViewById(R.id.onlineLayout);
        readyLayout = findViewById(R.id.readyLayout);
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progress_bar);

        updateLayoutVisibility();

        // The sticker JSON inside the bigmoji directory marks a finished install; if it exists,
        // the installed text replaces the download controls.
        File file = new File(AppConfig.getBigmojiDir(), BackgroundUtils.emojiStickerJsonPath);

        if (file.exists()) {

            installedText.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the toggle re-checks connectivity and swaps the online and offline layouts.
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLayoutVisibility();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PermissionDialogs.requestWithRationale(0, AMBigmojiDownloadActivity.this, new PermissionDialogs.PermissionResultListener() {
                            @Override
                            public void onGranted() {
                                // This runs only after the permission is granted; with no network
                                // it shows a toast and leaves the UI unchanged.
                                if (NetworkUtils.isNetworkAvailable(AMBigmojiDownloadActivity.this)) {
                                    final String zipFileName = BackgroundUtils.emojiStickerZipFile;
                                    // The URL is the base URL stored under baseUrlKey with the zip
                                    // name appended. The same name is used for the saved file, so
                                    // DecryptTask can find it at bigmoji directory plus that name.
                                    final String downloadUrl = PrefsHelper.getString(AMBigmojiDownloadActivity.this, BackgroundUtils.baseUrlKey) + zipFileName;
                                    // The flag is set before the request starts, so back is
                                    // blocked at once, and the progress layout replaces the
                                    // button.
                                    downloadInProgress = true;
                                    readyLayout.setVisibility(View.GONE);
                                    installedText.setVisibility(View.GONE);
                                    downloadButton.setVisibility(View.GONE);
                                    progressLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);

                                    AndroidNetworking
                                            .download(downloadUrl, AppConfig.getBigmojiDir(), zipFileName)
                                            .setTag("downloadTest")
                                            .setPriority(Priority.MEDIUM)
                                            .build()
                                            .setDownloadProgressListener(new DownloadProgressListener() {
                                                // Download progress update
                                                @Override
                                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                                    // The check avoids a division by zero when the total
                                                    // size is unknown or zero. Multiplying before
                                                    // dividing keeps integer precision: 512000 of
                                                    // 2048000 bytes gives 51200000 / 2048000 = 25.
                                                    if (totalBytes > 0) {
                                                        int progress = (int) (bytesDownloaded * 100 / totalBytes);
                                                        progressBar.setProgress(progress);
                                                    }
                                                }
                                            })
                                            .startDownload(new DownloadListener() {
                                                // Download finished: unpack the archive
                                                @Override
                                                public void onDownloadComplete() {
                                                    progressBar.setVisibility(View.GONE);
                                                    readyLayout.setVisibility(View.VISIBLE);
                                                    // Unpacking runs off the main thread;
                                                    // downloadInProgress stays true until DecryptTask or
                                                    // ExtractTask resets it.
                                                    new DecryptTask(AppConfig.getBigmojiDir() + "/" + zipFileName).execute();
                                                }

                                                @Override
                                                public void onError(ANError error) {
                                                    // A failed download restores the download button and
                                                    // clears the flag, so the user can retry or go back;
                                                    // an ad is still shown.
                                                    readyLayout.setVisibility(View.GONE);
                                                    progressLayout.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                    installedText.setVisibility(View.GONE);
                                                    downloadButton.setVisibility(View.VISIBLE);
                                                    showAdsAfterTask(AMBigmojiDownloadActivity.this);
                                                    downloadInProgress=false;
                                                }
                                            });
                                } else {
                                    Toast.makeText(AMBigmojiDownloadActivity.this, "No Internet..!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onResult(boolean granted) {

                            }
                        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                );
            }
        });
    }

    /**
     * Unpacks the downloaded zip into the bigmoji directory and deletes it on a background thread,
     * then decides in onPostExecute whether the install step is needed.
     */
    public class DecryptTask extends AsyncTask<Void, String, Void> {

        public String path;
        /**
         * Written on the background thread when unpacking throws, and read in onPostExecute on the
         * main thread after the task completes.
         */
        private boolean extractFailed = false;

        public DecryptTask(String path) {
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Extracts to the extract path. The zip is deleted only when extract returns without
            // throwing. Any exception is recorded, and onPostExecute reports it.
            try {
                File file = new File(path);
                if (file.exists()) {
                    ZipUtils.extract(file.getPath(), AppConfig.getBigmojiDir(), "");
                    file.delete();
                }
            } catch (Exception ignored) {
                extractFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A failed unpack resets the UI to the download button, shows a toast and returns; no
            // ad is shown and the install step does not run.
            if (extractFailed) {
                downloadInProgress=false;
                progressLayout.setVisibility(View.GONE);
                readyLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                Toast.makeText(AMBigmojiDownloadActivity.this, "Extraction Failed! Please Try Again.", Toast.LENGTH_SHORT).show();
                return;
            }

            // A zero count means nothing is installed yet, so ExtractTask runs and takes over the
            // UI. Otherwise the UI is settled here, using the JSON marker to choose between the
            // installed text and the download button.
            if (counter.getBigmojiCount() == 0) {
                new ExtractTask().execute();
            } else {
                downloadInProgress=false;
                progressLayout.setVisibility(View.GONE);
                File file = new File(AppConfig.getBigmojiDir(), BackgroundUtils.emojiStickerJsonPath);

                if (file.exists()) {
                    installedText.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }

                showAdsAfterTask(AMBigmojiDownloadActivity.this);
            }
        }
    }

    /**
     * Runs BigmojiImageUtils.installBigmoji off the main thread. Afterwards it clears the busy
     * flag, shows the installed state or the download button depending on whether the JSON marker
     * exists, and shows an ad.
     */
    public class ExtractTask extends AsyncTask<Void, String, Void> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            BigmojiImageUtils.installBigmoji(AMBigmojiDownloadActivity.this);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            downloadInProgress=false;
            progressLayout.setVisibility(View.GONE);

            File file = new File(AppConfig.getBigmojiDir(), BackgroundUtils.emojiStickerJsonPath);

            if (file.exists()) {
                installedText.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
            }

            showAdsAfterTask(AMBigmojiDownloadActivity.this);
        }
    }
}
