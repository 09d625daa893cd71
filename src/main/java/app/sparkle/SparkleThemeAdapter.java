/*
 * Lists sparkle items, marks the one applied to the enabled keyboard theme, and on tap applies,
 * downloads or clears a sparkle. Selection state lives in the "spark_path_tmp" preference. The
 * constructor seeds it from the stored sparkle id, taps overwrite it, and onBindViewHolder
 * compares its last path segment with each item's file name. Position 0 is a fixed "none" entry
 * that clears the sparkle. Other positions ask for storage permission, then either reuse an
 * existing file under the sparkle directory or download it, while
 * AMSparkleListActivity.isDownloading blocks a second download. applySparkle records the choice
 * for the enabled add-on, and interstitial ads are loaded before a download and shown by a counter
 * after it ends.
 */
package app.sparkle;

import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.prefs.SettingsPrefs;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import ads.AdCounter;
import config.AppConfig;

import com.androidnetworking.AndroidNetworking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.meldevan.PermissionDialogs;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;
import krk.anime.animekeyboard.sparkle.AMSparkleListActivity;

import org.json.JSONObject;

public class SparkleThemeAdapter extends RecyclerView.Adapter<SparkleThemeAdapter.ThemeViewHolder> {

   /**
    * Read once in the constructor, so every applySparkle call targets this add-on.
    */
   public AMKeyboardThemeAddOn enabledAddOn;
    public ArrayList<AMSoundThemeModel> items;
    public AdCounter adCounter;
    public File themeDir;
    public Activity activity;
    public AdManager adManager;
    /**
     * A single editor shared by the click handlers, the download callbacks and showPreferredAd.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;

    public SparkleThemeAdapter(Activity activity, ArrayList<AMSoundThemeModel> items) {
        this.activity = activity;
        this.items = items;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(this.activity);
        adCounter = new AdCounter(this.activity);
        // Resets the static single-download guard whenever a new adapter is built.
        AMSparkleListActivity.isDownloading = false;
        this.themeDir = new File(AppConfig.getSparklePath() + "/");
        enabledAddOn = MyKeyboardApplication.getKeyboardThemeFactory(this.activity).getEnabledAddOn();
        // Stored sparkle path for the enabled add-on. Only its last segment is kept in
        // spark_path_tmp, so "S/c.png" becomes "c.png", matching how onBindViewHolder trims item
        // paths.
        String spath = SettingsPrefs.getSparkleId(this.activity, enabledAddOn.getId().toString());
        if (spath.equals("")) {
            PrefsHelper.putString(this.activity, "spark_path_tmp", "");
        } else {
            PrefsHelper.putString(this.activity, "spark_path_tmp", spath.contains("/") ? spath.substring(spath.lastIndexOf("/") + 1) : spath);
        }
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wallpaper, parent, false));
    }

    private void maybeShowAd() {
        // Shows an ad when the counter is a multiple of the interval, then advances the counter.
        // With interval 3, counts 0, 3 and 6 show an ad. getInterval must be non-zero or the
        // modulo throws.
        if (adCounter.getCount() % adCounter.getInterval() == 0) {
            showPreferredAd();
        }
        adCounter.increment();
    }

    private void loadInterstitials() {
        // SparkleFull selects the network: "admob", "adx", or "ad-adx" for both. Any other value,
        // including the default "none", loads nothing.
        if (prefs.getString("SparkleFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this.activity, this.activity);
        } else if (prefs.getString("SparkleFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this.activity, this.activity);
        } else if (prefs.getString("SparkleFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(this.activity, this.activity);
            adManager.loadAdxInterstitial(this.activity, this.activity);
        }
    }

    private void showPreferredAd() {
        if (prefs.getString("SparkleFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("SparkleFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("SparkleFull", "none").equals("ad-adx")) {
            // For "ad-adx" this flag alternates the network on each call, starting with AdMob
            // because the default is true.
            if (prefs.getBoolean("SparkleFullAds", true)) {
                prefsEditor.putBoolean("SparkleFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("SparkleFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ThemeViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Both stay "" if extraction fails, so a row whose path cannot be read is marked selected
        // while no sparkle is stored.
        String spath = "";
        String global_path = "";
        try {
            // Exceptions, such as one from a null path, are swallowed. With no '/' the whole path
            // is kept; otherwise "x/y/star.png" yields "star.png".
            global_path = items.get(position).getFilePath().substring(items.get(position).getFilePath().lastIndexOf('/') + 1);
        } catch (Exception e) {
        }
        try {
            String keypath = prefs.getString("spark_path_tmp", "");
            // Trimmed again because the click handlers store a full path here, while the
            // constructor stores only the name.
            spath = keypath.contains("/") ? keypath.substring(keypath.lastIndexOf("/") + 1) : keypath;
        } catch (Exception e) {
        }
        if (global_path.equalsIgnoreCase(spath)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        // Row 0 is the fixed "none" entry, shown with a bundled image and no progress bar.
        if (position == 0) {
            Glide.with(this.activity).load(R.drawable.none_50).placeholder(R.drawable.thumb_error).into(holder.preview);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(this.activity).load(items.get(position).getPreview()).placeholder(R.drawable.thumb_error).into(holder.preview);
        }

        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applySparkle("") turns the sparkle off, then the empty selection is saved and
                // all rows are rebound to update the mark.
                if (position == 0) {
                    applySparkle("");
                    prefsEditor.putString("spark_path_tmp", "");
                    prefsEditor.commit();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    LatinIME.lIme.setSparkle();
                } else {
                    PermissionDialogs.requestWithRationale(0, activity, new PermissionDialogs.PermissionResultListener() {
                                @Override
                                public void onGranted() {
                                    if (!themeDir.exists()) {
                                        themeDir.mkdir();
                                    }
                                    // Allows only one download at a time; the static flag is
                                    // shared with AMSparkleListActivity.
                                    if (AMSparkleListActivity.isDownloading) {
                                        Toast.makeText(activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                                    } else {


                                        // fileName is appended to this builder when newFile is
                                        // built, so every later outputFile.toString() returns the
                                        // full file path, not the directory.
                                        StringBuilder outputFile = new StringBuilder();
                                        outputFile.append(AppConfig.getSparklePath());

                                        final String downloadUrlOfFile = items.get(position).getFilePath();
                                        // Keeps the leading '/', so "a/b/c.png" gives "/c.png" and
                                        // the target becomes the sparkle path followed by
                                        // "/c.png". A path with no '/' makes substring(-1) throw.
                                        final String fileName = downloadUrlOfFile.substring(items.get(position).getFilePath().lastIndexOf('/'));
                                        final File newFile = new File(outputFile.append(fileName).toString());
                                        // A file that is already present is applied directly, with
                                        // no download and no ad.
                                        if (newFile.exists()) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            prefsEditor.putString("spark_path_tmp", outputFile.toString());
                                            prefsEditor.commit();
                                            applySparkle(outputFile.toString());
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });
                                            LatinIME.lIme.setSparkle();
                                        } else {
                                            String downloadUrl = items.get(position).getFilePath();

                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            // Set before the download starts, so further taps are
                                            // refused until onDownloadComplete or onError clears
                                            // it.
                                            AMSparkleListActivity.isDownloading = true;
                                            // Loaded now so an interstitial can be ready when the
                                            // download ends.
                                            loadInterstitials();
                                            AndroidNetworking.download(downloadUrl, AppConfig.getSparklePath(), fileName).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
                                                @Override
                                                public void onProgress(long downloadedBytes, long totalBytes) {
                                                    // Skips updates while the total size is unknown or
                                                    // zero, which avoids dividing by zero. For example,
                                                    // 512 of 2048 bytes gives 25.
                                                    if (totalBytes > 0) {
                                                        int percentage = (int) (downloadedBytes * 100 / totalBytes);
                                                        holder.progressBar.setProgress(percentage);
                                                    }
                                                }
                                            }).startDownload(new DownloadListener() {

                                                @Override
                                                public void onDownloadComplete() {
                                                    holder.progressBar.setVisibility(View.GONE);
                                                    // Stores the full path; onBindViewHolder compares
                                                    // only its last segment.
                                                    prefsEditor.putString("spark_path_tmp", outputFile.toString());
                                                    prefsEditor.commit();
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                    // Errors while applying are ignored, so the guard
                                                    // below is still cleared.
                                                    try {
                                                        applySparkle(outputFile.toString());
                                                    } catch (Exception e) {
                                                    }
                                                    AMSparkleListActivity.isDownloading = false;
                                                    maybeShowAd();
                                                }

                                                @Override
                                                public void onError(ANError error) {
                                                    // On failure the stored selection is left unchanged,
                                                    // and the ad counter still advances just as after a
                                                    // success.
                                                    holder.progressBar.setVisibility(View.GONE);
                                                    AMSparkleListActivity.isDownloading = false;
                                                    maybeShowAd();
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onResult(boolean isGranted) {

                                }
                            }
                            , new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

                }
            }
        });

    }

    /**
     * Saves sparklePath for the enabled add-on, where "" means no sparkle. For add-ons whose from
     * is "sdcard", the theme JSON is read, its sparkle_path is replaced, the result is parsed into
     * AppConfig.sdCardTheme and written back; on any error the id is still saved. The on/off
     * setting is true only for a non-empty path, and the keyboard is refreshed afterwards.
     */
    public void applySparkle(String sparklePath) {
        if (enabledAddOn.from.equals("sdcard")) {
            String path = enabledAddOn.themePath;
            try {
                File file = new File(path + AppConfig.themeFileName);
                FileInputStream fis = new FileInputStream(file);
                FileChannel fc = fis.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String jsonStr = Charset.defaultCharset().decode(bb).toString();
                fis.close();

                JSONObject jsonObj = new JSONObject(jsonStr);

                jsonObj.remove("sparkle_path");
                jsonObj.put("sparkle_path", sparklePath);
                // Refreshes the in-memory theme from the edited JSON so it matches the file
                // written next.
                AppConfig.sdCardTheme = new Gson().fromJson(jsonObj.toString(), AThemeSdCard.class);
                NetworkUtils.writeFile(path, jsonObj.toString(), AppConfig.themeFileName);
                SettingsPrefs.setSparkleId(this.activity, sparklePath, enabledAddOn.mId.toString());
            } catch (Exception ex) {
                // Still saves the id, so the preference changes even when the theme file could not
                // be edited.
                Log.v("asd", "applySparkle", ex);
                SettingsPrefs.setSparkleId(this.activity, sparklePath, enabledAddOn.mId.toString());
            }
        } else {
            if (!sparklePath.equals("")) {
                SettingsPrefs.setSparkleId(this.activity, sparklePath, enabledAddOn.mId.toString());
            } else {
                SettingsPrefs.setSparkleId(this.activity, "", enabledAddOn.mId.toString());
            }
        }
        boolean val = false;
        if (!sparklePath.equals("")) {
            val = true;
        }
        // Keyed by add-on id, like the sparkle id.
        SettingsPrefs.setSparkleOnOff(this.activity, val, enabledAddOn.getId().toString());
        LatinIME.lIme.setSparkle();
    }

    /**
     * Inner class holding a row's preview image, selection mark and download progress bar.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedMark;
        public ImageView preview;
        public final CircleProgressBar progressBar;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.preview);
            selectedMark = itemView.findViewById(R.id.selectedMark);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
