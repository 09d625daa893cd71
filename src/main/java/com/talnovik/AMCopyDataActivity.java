/*
 * Copies bundled assets into app directories and unpacks the zip archives among them, showing a
 * loading animation until the work is done. onCreate starts CopyAssetsTask on the thread pool. It
 * copies the theme, sticker and font asset folders in that order, and its onPostExecute then
 * starts ExtractZipsTask, so unzipping only begins after every copy has returned. When extraction
 * finishes, font defaults are initialised and, four seconds later, the done animation, back button
 * and an interstitial ad appear. Banner and interstitial choices come from the default
 * SharedPreferences, which also store the alternation flags shared by loadBannerAd and showFullAd
 * through one editor.
 */
package com.talnovik;

import krk.anime.animekeyboard.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import archive.ZipUtils;
import config.AppConfig;
import app.textsticker.fonts.FontSettings;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class AMCopyDataActivity extends AppCompatActivity {

    public LinearLayout container;
    public android.widget.ImageView backButton;
    public LottieAnimationView loadingAnimation;
    public LottieAnimationView doneAnimation;
    /**
     * Source of the ad placement strings ("CopyDataBanner", "CopyDataFull") and of the boolean
     * flags that alternate between the two ad networks.
     */
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;
    /**
     * A single editor kept for the activity's lifetime; loadBannerAd and showFullAd both write
     * through it.
     */
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_copydata);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());

        backButton = (ImageView) findViewById(R.id.bt_settings);
        container = findViewById(R.id.CopyDataContainer);
        loadingAnimation = findViewById(R.id.LoadingAnimation);
        doneAnimation = findViewById(R.id.DoneAnimation);
        container.setBackgroundResource(R.drawable.bg_dialog);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // executeOnExecutor puts the task on the thread pool instead of the default serial
        // executor, so it does not queue behind other AsyncTasks in the app.
        new CopyAssetsTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The button only becomes visible in the delayed runnable after extraction, so this
        // routing runs once the data is in place. It uses the same input-method test as the intro
        // screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentInputMethodId = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                if (currentInputMethodId != null && currentInputMethodId.contains(getPackageName())) {
                    startActivity(new Intent(AMCopyDataActivity.this, KeyboardMainActivity.class));
                } else {
                    startActivity(new Intent(AMCopyDataActivity.this, SplashActivity.class).putExtra("isComeFresh", false));
                }
                // Called after startActivity so the next screen is already launching when this one
                // finishes through the default back handling.
                onBackPressed();
            }
        });

        loadBannerAd((RelativeLayout) findViewById(R.id.bannerContainer));

        // Preloads the interstitial now so it has the whole copy and extraction time to load
        // before showFullAd runs.
        loadFullAd();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Copies the three asset folders on a background thread. It holds a context but copies through
     * the outer activity's getAssets.
     */
    public class CopyAssetsTask extends AsyncTask<Void, String, Void> {

        public Context context;
        public String[] assetNames;


        public CopyAssetsTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {

            // A single try covers all three folders, so an IOException from listAssets stops the
            // copy of any folders after the failing one. The fonts folder is copied last, so the
            // intro screen's font probe succeeds only after this whole sequence has run.
            try {

                String dirName = "DiyDefaultTheme";
                assetNames = listAssets(dirName);
                File fileA = new File(AppConfig.getThemesDir());
                // mkdirs also creates missing parents. Without the folder, every FileOutputStream
                // in copyAssetFiles would fail and each file would only be logged.
                if (!fileA.exists()) {
                    fileA.mkdirs();
                }
                copyAssetFiles(assetNames, AppConfig.getThemesDir(), dirName);

                String stickerDirName = "custom_sticker/Sticker";
                assetNames = listAssets(stickerDirName);
                File fileB = new File(AppConfig.getStickersDir());
                if (!fileB.exists()) {
                    fileB.mkdirs();
                }
                copyAssetFiles(assetNames, AppConfig.getStickersDir(), stickerDirName);

                String fontsDirName = "TextStickerFonts";
                assetNames = listAssets(fontsDirName);
                File fileC = new File(AppConfig.getTextStickerFontsDir());
                if (!fileC.exists()) {
                    fileC.mkdirs();
                }
                copyAssetFiles(assetNames, AppConfig.getTextStickerFontsDir(), fontsDirName);

            } catch (IOException e) {
                Log.v("abcdefg", e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread after doInBackground returns, which guarantees
            // the zip files are fully written before extraction starts.
            new ExtractZipsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Copies each named asset from srcFolder to the same name in destFolder and overwrites
     * existing files. Failures are caught per file, so one entry that cannot be opened or written
     * is logged and the loop moves on to the rest. try-with-resources closes both streams even
     * when the copy throws.
     */
    public final void copyAssetFiles(final String[] names, final String destFolder, final String srcFolder) {
        AssetManager thisManager = getAssets();
        for (String name : names) {
            try (final InputStream in = thisManager.open(srcFolder + "/" + name);
                 OutputStream out = new FileOutputStream(destFolder + "/" + name)) {
                streamCopy(in, out);
                out.flush();
            } catch (Exception e) {
                Log.v("abcdefg", e.getMessage());
            }
        }
    }

    /**
     * Copies until read returns -1 and writes only the bytes actually read. A 2500-byte asset goes
     * out as 1024, 1024 and 452 bytes. The caller owns and closes both streams.
     */
    public final void streamCopy(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while ((count = from.read(buffer)) != -1) {
            to.write(buffer, 0, count);
        }
    }

    /**
     * Returns entry names relative to path, not full paths; copyAssetFiles adds the folder prefix
     * again itself.
     */
    public final String[] listAssets(final String path) throws IOException {
        final AssetManager assetManager = getAssets();
        return assetManager.list(path);
    }

    /**
     * Unpacks every top-level .zip file in the sticker directory into that same directory and then
     * deletes the archive, so a later run finds no zip to extract twice. Subdirectories, including
     * those just extracted, are skipped. If listFiles fails, the exception reaches the catch in
     * ExtractZipsTask.doInBackground.
     */
    public void extractStickerZips() {
        File dir = new File(AppConfig.getStickersDir());
        for (File f : dir.listFiles()) {
            if (!f.isDirectory() && f.getName().endsWith(".zip")) {
                ZipUtils.extract(f.getPath(), AppConfig.getStickersDir(), "");
                f.delete();
            }
        }
    }

    /**
     * Same unpack-then-delete pass as extractStickerZips, applied to the themes directory.
     */
    public void extractThemeZips() {
        File dir = new File(AppConfig.getThemesDir());
        for (File f : dir.listFiles()) {
            if (!f.isDirectory() && f.getName().endsWith(".zip")) {
                ZipUtils.extract(f.getPath(), AppConfig.getThemesDir(), "");
                f.delete();
            }
        }
    }

    /**
     * Second stage of the chain, started only by CopyAssetsTask.onPostExecute.
     */
    public class ExtractZipsTask extends AsyncTask<Void, String, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Themes are extracted before stickers, and both calls share one catch, so an
            // exception during theme extraction also skips sticker extraction.
            try {
                extractThemeZips();
                extractStickerZips();
            } catch (Exception e) {
                Log.v("abcdefg", e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Runs only after the fonts folder has been copied. Its failures are ignored so
                // the done screen still appears.
                FontSettings.initDefaults(AMCopyDataActivity.this);
            } catch (Exception ignored) {
            }
            // The no-argument Handler binds to the current thread's looper. Because onPostExecute
            // runs on the main thread, the runnable can touch views safely.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    container.setBackgroundResource(R.drawable.bg_dailog_shape1);
                    loadingAnimation.setVisibility(View.GONE);
                    doneAnimation.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    // The interstitial was requested in onCreate, so it has had at least the copy
                    // time plus the 4000 ms delay to load.
                    showFullAd();
                }
            }, 4000);
        }

    }

    /**
     * "admob" and "adx" pick a fixed network. "ad-adx" alternates using the CopyDataBannerAds
     * flag: with the default true, the first visit loads AdMob and stores false, and the next
     * visit loads AdX and stores true. "none" or any other value hides and empties the container.
     */
    private void loadBannerAd(RelativeLayout adContainer) {
        if (prefs.getString("CopyDataBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), this, adContainer, true);
        } else if (prefs.getString("CopyDataBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), this, adContainer, true);
        } else if (prefs.getString("CopyDataBanner", "none").equals("ad-adx")) {
            if (prefs.getBoolean("CopyDataBannerAds", true)) {
                prefsEditor.putBoolean("CopyDataBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), this, adContainer, true);
            } else {
                prefsEditor.putBoolean("CopyDataBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), this, adContainer, true);
            }
            // commit writes synchronously, so the flipped flag is already stored when the ad
            // loads.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In "ad-adx" mode both networks are preloaded, because showFullAd only decides at display
     * time which one to show.
     */
    private void loadFullAd() {
        if (prefs.getString("CopyDataFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
        } else if (prefs.getString("CopyDataFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (prefs.getString("CopyDataFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadAdxInterstitial(this, getApplicationContext());
        }
    }

    /**
     * Uses its own flag, CopyDataFullAds, so interstitial alternation runs independently of banner
     * alternation. An unknown placement value shows nothing.
     */
    private void showFullAd() {
        if (prefs.getString("CopyDataFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("CopyDataFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("CopyDataFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("CopyDataFullAds", true)) {
                prefsEditor.putBoolean("CopyDataFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("CopyDataFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

}
