/*
 * Shows a grid of downloadable keyboard fonts, marks the one currently applied, and applies a
 * tapped font to the enabled keyboard theme. A tap on the first item applies the built-in default
 * directly. Any other tap asks for storage permission, and StoragePermissionListener then either
 * reuses a file already on disk or downloads it with a progress ring before calling
 * applyThemeFont. applyThemeFont sets themeFontApplied, and callers check that flag before
 * recording the choice under "font_path_tmp". The static AMFontsActivity.isDownloading flag blocks
 * new taps while a download runs, and a download counter decides when a preloaded interstitial is
 * shown.
 */
package font;

import app.prefs.SettingsPrefs;

import app.background.NetworkUtils;
import app.background.PrefsHelper;

import config.AppConfig;
import ads.AdCounter;

import com.androidnetworking.AndroidNetworking;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.meldevan.PermissionDialogs;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.diy.models.AMFontFreeModel;
import krk.anime.animekeyboard.fonts.AMFontsActivity;

import org.json.JSONObject;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.MyViewHolder> {
    public Activity activity;
    /**
     * Base name of the applied font, recomputed from "font_path_tmp" on every bind; click handlers
     * compare against it to refuse re-applying the same font.
     */
    public String appliedFontName;
    /**
     * Counts completed downloads; its count and interval together decide when an interstitial is
     * shown.
     */
    public AdCounter downloadTracker;
    public ArrayList<AMFontFreeModel> fonts;
    /**
     * Local font path or "Default", set just before each applyThemeFont call, which reads it.
     */
    public String fontPath;
    public AMKeyboardThemeAddOn themeAddOn;
    public AdManager adManager;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Result of the most recent applyThemeFont call, read right after it to decide whether the
     * choice is recorded under "font_path_tmp".
     */
    private boolean themeFontApplied;

    /**
     * Handles a permission grant for one grid item, identified by the holder and position captured
     * when the click listener was bound.
     */
    class StoragePermissionListener implements PermissionDialogs.PermissionResultListener {
        final MyViewHolder holder;
        final int position;

        StoragePermissionListener(MyViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onGranted() {
            if (!new File(AppConfig.getStoragePath()).exists()) {
                new File(AppConfig.getStoragePath()).mkdir();
            }
            // The local path is the font directory plus the last segment of the font URL, e.g. a
            // URL ending in "/Sample.ttf" maps to the font directory followed by "/Sample.ttf".
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(AppConfig.getFontDirectory());
            pathBuilder.append("/");
            if (!new File(pathBuilder.toString()).exists()) {
                new File(pathBuilder.toString()).mkdir();
            }
            pathBuilder.append(new File(FontListAdapter.this.fonts.get(this.position).getFont_file()).getName());
            // A font file already on disk is applied straight away, without downloading it again.
            if (new File(pathBuilder.toString()).exists()) {
                FontListAdapter.this.fontPath = pathBuilder.toString();
                FontListAdapter.this.applyThemeFont();
                if (FontListAdapter.this.themeFontApplied) {
                    PrefsHelper.putString(FontListAdapter.this.activity, "font_path_tmp", pathBuilder.toString());
                }
                // Rebinds every row so the tick moves to the newly applied font.
                FontListAdapter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FontListAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                this.holder.progressBar.setVisibility(View.VISIBLE);
                String fontFile = FontListAdapter.this.fonts.get(this.position).getFont_file();
                String fontDirectory = AppConfig.getFontDirectory() + "/";
                // Preloads an interstitial before the download starts, so one can be ready when
                // the download completes.
                loadAdsOf(FontListAdapter.this);
                // Set before the download starts and cleared in both the completion and the error
                // callback; onClick refuses taps while it is set.
                AMFontsActivity.isDownloading = true;
                // Saves into the font directory under the URL's last path segment, the same name
                // pathBuilder ends with, so the completion callback can apply pathBuilder as is.
                AndroidNetworking.download(fontFile, "" + fontDirectory,
                        FontListAdapter.this.fonts.get(this.position).getFont_file().substring(FontListAdapter.this.fonts.get(this.position).getFont_file().lastIndexOf("/") + 1)).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Skips zero or unknown totals, which avoids dividing by zero; e.g. 512 of
                        // 2048 bytes gives 25 percent.
                        if (totalBytes > 0) {
                            holder.progressBar.setProgress((int) ((bytesDownloaded * 100) / totalBytes));
                        }
                    }
                }).startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        FontListAdapter.this.fontPath = pathBuilder.toString();
                        FontListAdapter.this.applyThemeFont();
                        if (FontListAdapter.this.themeFontApplied) {
                            PrefsHelper.putString(FontListAdapter.this.activity, "font_path_tmp", pathBuilder.toString());
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        FontListAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FontListAdapter.this.notifyDataSetChanged();
                            }
                        });
                        // Tests the count before it is incremented: with interval 3, downloads
                        // completing at counts 0, 3 and 6 show an ad and the others do not.
                        if (FontListAdapter.this.downloadTracker.getCount() % FontListAdapter.this.downloadTracker.getInterval() == 0) {
                            FontListAdapter.toggleAdsOf(FontListAdapter.this);
                        }
                        FontListAdapter.this.downloadTracker.increment();
                        AMFontsActivity.isDownloading = false;
                    }

                    @Override
                    public void onError(ANError aNError) {
                        // On failure only the progress ring and the download flag are reset; no
                        // font is applied.
                        holder.progressBar.setVisibility(View.GONE);
                        AMFontsActivity.isDownloading = false;
                    }
                });
            }
        }

        @Override
        public void onResult(boolean granted) {
        }
    }

    /**
     * One grid cell: the preview image, the applied-font tick and the download progress ring.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkView;
        public RelativeLayout itemContainer;
        public CircleProgressBar progressBar;
        public ImageView tickImageView;

        public MyViewHolder(View view) {
            super(view);
            this.tickImageView = (ImageView) view.findViewById(R.id.img_cardview);
            this.itemContainer = (RelativeLayout) view.findViewById(R.id.rl_cardview);
            this.checkView = (ImageView) view.findViewById(R.id.ivItemTick);
            this.progressBar = (CircleProgressBar) view.findViewById(R.id.pbar_download_progress);
            // A cell is a third of the stored screen width, and its height is that width divided
            // by 1.08; with the 720 default this gives 240 by 222 pixels.
            int itemWidth = PrefsHelper.getInt(FontListAdapter.this.activity, "screenWidth", 720) / 3;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, (int) (itemWidth / 1.08d));
            this.itemContainer.setLayoutParams(layoutParams);
        }
    }


    /**
     * Reduces the stored click font id of the enabled theme to a bare font name under
     * "font_path_tmp", so onBindViewHolder can match it against item names.
     */
    public FontListAdapter(Activity activity, ArrayList<AMFontFreeModel> arrayList) {
        this.activity = activity;
        this.fonts = arrayList;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.prefsEditor = this.prefs.edit();
        this.adManager = new AdManager(this.activity);
        this.downloadTracker = new AdCounter(this.activity);
        this.themeAddOn = MyKeyboardApplication.getKeyboardThemeFactory(activity).getEnabledAddOn();
        String clickFontId = SettingsPrefs.getClickFontId(activity, this.themeAddOn.getId().toString());
        // An empty id, or a path containing "/font.", is recorded as the default font.
        if (clickFontId.equals("") || clickFontId.contains("/font.")) {
            PrefsHelper.putString(activity, "font_path_tmp", "Default");
            return;
        }
        // Strips the directory and the extension, e.g. "a/b/Sample.ttf" becomes "Sample".
        if (clickFontId.contains("/") && clickFontId.contains(".")) {
            clickFontId = clickFontId.substring(clickFontId.lastIndexOf("/") + 1, clickFontId.lastIndexOf("."));
        }
        PrefsHelper.putString(activity, "font_path_tmp", clickFontId);
    }

    /**
     * Static entry points that forward to the private ad methods; the download listener calls
     * them.
     */
    public static void loadAdsOf(FontListAdapter fontListAdapter) {
        fontListAdapter.loadAdsForStyle();
    }

    public static void toggleAdsOf(FontListAdapter fontListAdapter) {
        fontListAdapter.toggleAdsForStyle();
    }

    /**
     * Preloads interstitials according to the "FontStyleFull" preference: "admob" or "adx" loads
     * one, and "ad-adx" loads both. Any other value, including the "none" default, loads nothing.
     */
    private void loadAdsForStyle() {
        if (this.prefs.getString("FontStyleFull", "none").equals("admob")) {
            this.adManager.loadAdmobInterstitial(this.activity, this.activity);
        } else if (this.prefs.getString("FontStyleFull", "none").equals("adx")) {
            this.adManager.loadAdxInterstitial(this.activity, this.activity);
        } else if (this.prefs.getString("FontStyleFull", "none").equals("ad-adx")) {
            this.adManager.loadAdmobInterstitial(this.activity, this.activity);
            this.adManager.loadAdxInterstitial(this.activity, this.activity);
        }
    }

    /**
     * Shows the interstitial that matches "FontStyleFull". For "ad-adx" the "FontStyleFullAds"
     * flag defaults to true, so the first call shows the "admob" one and flips the flag for the
     * next call.
     */
    private void toggleAdsForStyle() {
        if (this.prefs.getString("FontStyleFull", "none").equals("admob")) {
            this.adManager.showAdmobInterstitial();
        } else if (this.prefs.getString("FontStyleFull", "none").equals("adx")) {
            this.adManager.showAdxInterstitial();
        } else if (this.prefs.getString("FontStyleFull", "none").equals("ad-adx")) {
            // Alternate between the two ad networks on each call
            if (this.prefs.getBoolean("FontStyleFullAds", true)) {
                this.prefsEditor.putBoolean("FontStyleFullAds", false);
                this.adManager.showAdmobInterstitial();
            } else {
                this.prefsEditor.putBoolean("FontStyleFullAds", true);
                this.adManager.showAdxInterstitial();
            }
            this.prefsEditor.commit();
            this.prefsEditor.apply();
        }
    }

    /**
     * Writes fontPath into the enabled theme, records it as that theme's click font id and resets
     * the cool font style to "cool_font_default". For themes loaded from "sdcard" it also rewrites
     * the theme's JSON file and refreshes AppConfig.sdCardTheme. Any exception on that path leaves
     * themeFontApplied false, shows a toast and skips the preference updates.
     */
    public void applyThemeFont() {
        this.themeFontApplied = false;
        if (this.themeAddOn.from.equals("sdcard")) {
            String themePath = this.themeAddOn.themePath;
            try {
                File file = new File(themePath + AppConfig.themeFileName);
                FileInputStream fileInputStream = new FileInputStream(file);
                FileChannel channel = fileInputStream.getChannel();
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                // Decodes the whole mapped file using the platform default charset.
                String charBuffer = Charset.defaultCharset().decode(map).toString();
                fileInputStream.close();
                JSONObject themeJson = new JSONObject(charBuffer);
                // Replaces the "fontStyle" key, so both the rewritten file and the parsed
                // AThemeSdCard carry the new font path.
                themeJson.remove("fontStyle");
                themeJson.put("fontStyle", this.fontPath);
                AppConfig.sdCardTheme = (AThemeSdCard) new Gson().fromJson(themeJson.toString(), AThemeSdCard.class);
                NetworkUtils.writeFile(themePath, themeJson.toString(), AppConfig.themeFileName);
                SettingsPrefs.setClickFontId(this.activity, this.fontPath, this.themeAddOn.mId.toString());
                SettingsPrefs.setCoolFontStyle(this.activity, "cool_font_default");
                this.themeFontApplied = true;
            } catch (Exception exception) {
                Log.v("asd", "theme font not applied", exception);
                Toast.makeText(this.activity, "Font could not be applied", Toast.LENGTH_SHORT).show();
            }
        } else {
            SettingsPrefs.setClickFontId(this.activity, this.fontPath, this.themeAddOn.mId.toString());
            SettingsPrefs.setCoolFontStyle(this.activity, "cool_font_default");
            this.themeFontApplied = true;
        }
    }

    @Override
    public int getItemCount() {
        return this.fonts.size();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") int position) {
        // Read on every bind so the ticks follow the latest stored choice after
        // notifyDataSetChanged; a full path is cut to its base name the same way as in the
        // constructor.
        this.appliedFontName = this.prefs.getString("font_path_tmp", "");
        if (this.appliedFontName.contains("/") && this.appliedFontName.contains(".")) {
            String fontPath = this.appliedFontName;
            this.appliedFontName = fontPath.substring(fontPath.lastIndexOf("/") + 1, this.appliedFontName.lastIndexOf("."));
        }
        if (this.fonts.get(position).getName().equals(this.appliedFontName)) {
            myViewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.checkView.setVisibility(View.GONE);
        }
        RequestManager requestManager = Glide.with(this.activity);
        (position == 0 ? requestManager.load(Integer.valueOf(R.drawable.img_font_default)) : requestManager.load(this.fonts.get(position).getPreview_img())).into(myViewHolder.tickImageView);
        myViewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters: a running download blocks every tap, and a tap on the already
                // applied font is refused before any work is done.
                if (AMFontsActivity.isDownloading) {
                    Toast.makeText(FontListAdapter.this.activity, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
                } else if (FontListAdapter.this.fonts.get(position).getName().equals(FontListAdapter.this.appliedFontName)) {
                    Toast.makeText(FontListAdapter.this.activity, "Already applied..!", Toast.LENGTH_SHORT).show();
                } else {
                    // The first item is the default font, so it needs no file, no permission and
                    // no download.
                    if (position == 0) {
                        FontListAdapter.this.fontPath = "Default";
                        FontListAdapter.this.applyThemeFont();
                        if (FontListAdapter.this.themeFontApplied) {
                            PrefsHelper.putString(FontListAdapter.this.activity, "font_path_tmp", "Default");
                        }
                        FontListAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FontListAdapter.this.notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                    // Every other item asks for write storage permission; the listener's onGranted
                    // then reuses the local file or downloads it.
                    PermissionDialogs.requestWithRationale(0, FontListAdapter.this.activity, new StoragePermissionListener(myViewHolder, position), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                }
            }
        });
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates ks_item_card without attaching it to the parent; the holder then sets the cell
        // size.
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ks_item_card, viewGroup, false));
    }
}
