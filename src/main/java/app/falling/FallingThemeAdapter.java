/*
 * Binds a list of falling-effect themes to RecyclerView rows. Each row shows a preview, a check
 * mark when its file name matches the stored selection, and a progress ring while its file
 * downloads. Tapping the first row switches the effect off. Tapping any other row asks for storage
 * permission, then applies a file already in the download directory or downloads it first. A
 * static flag on AMFallingListActivity allows one download at a time. The selection lives in the
 * "fall_path_tmp" preference, which the constructor seeds from the enabled theme's stored falling
 * id. Download start and end drive interstitial loading and the counted display.
 */
package app.falling;

import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.prefs.SettingsPrefs;

import ads.AdCounter;
import config.AppConfig;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import androidx.annotation.NonNull;

import com.meldevan.PermissionDialogs;

import android.Manifest;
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
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;
import krk.anime.animekeyboard.falling.AMFallingListActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class FallingThemeAdapter extends RecyclerView.Adapter<FallingThemeAdapter.ThemeViewHolder> {

    /**
     * Preference key for the current selection. Clicks store a full path and the constructor
     * stores only the file name, so every reader compares just the part after the last '/'.
     */
    private static final String F_PATH_T = "fall_path_tmp";

    /**
     * Index 0 is the off entry: it shows a bundled drawable and clears the effect when tapped, but
     * its file path still takes part in the check-mark comparison.
     */
    public ArrayList<AMSoundThemeModel> themes;
    public Activity activity;
    public SharedPreferences prefs;
    /**
     * Download directory; it is created on demand only after storage permission is granted.
     */
    public File themeDir;
    /**
     * A single editor taken once in the constructor; every write to prefs in this adapter goes
     * through it.
     */
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;
    /**
     * Captured once at construction, so every falling id and on/off write targets this add-on's
     * id.
     */
    public AMKeyboardThemeAddOn enabledAddOn;
    /**
     * Static hooks take the adapter explicitly so the anonymous download listeners can pass
     * FallingThemeAdapter.this; a start loads interstitials, and each completion or error goes
     * through the counted display.
     */
    public static void onDownloadStarted(FallingThemeAdapter adapter) { adapter.loadInterstitials(); }
    public static void onDownloadFinished(FallingThemeAdapter adapter) { adapter.maybeShowInterstitial(); }
    /**
     * Advanced once per finished or failed download, never on a reuse of an existing file.
     */
    public AdCounter interstitialCounter;

    /**
     * Shows an interstitial only when the count is a multiple of the interval. For example,
     * interval 3 fires at counts 0, 3 and 6. The count advances on every call, and the interval
     * must be non-zero.
     */
    private void maybeShowInterstitial() {
        if (interstitialCounter.getCount() % interstitialCounter.getInterval() == 0) {
            maybeShowFallingAd();
        }
        // The check reads the count before it advances, so only the call that finds the count on a
        // multiple shows an ad.
        interstitialCounter.increment();
    }

    /**
     * Runs when a download starts, chosen by the FallingFull preference. "ad-adx" loads both, and
     * any other value, including the default "none", loads nothing.
     */
    private void loadInterstitials() {
        // "admob" and "adx" each load only their own interstitial, matching the same branches in
        // maybeShowFallingAd.
        if (prefs.getString("FallingFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(activity, activity);
        } else if (prefs.getString("FallingFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(activity, activity);
        } else if (prefs.getString("FallingFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(activity, activity);
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    /**
     * Shows an interstitial chosen by the same FallingFull value that loadInterstitials used; an
     * unrecognised value shows nothing.
     */
    private void maybeShowFallingAd() {
        if (prefs.getString("FallingFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("FallingFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("FallingFull", "none").equals("ad-adx")) {
            // In "ad-adx" mode, FallingFullAds switches between the two networks on each call. When
            // the flag is unset, showAdmobInterstitial goes first.
            if (prefs.getBoolean("FallingFullAds", true)) {
                // The flag is flipped before showing, so the next call takes the other branch.
                // Example: with the flag unset, the first call writes false and takes the admob
                // branch, and the second writes true and takes the adx branch.
                prefsEditor.putBoolean("FallingFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("FallingFullAds", true);
                adManager.showAdxInterstitial();
            }
            // The flag sits in the default preferences, so the alternation carries over to
            // adapters created later.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    public FallingThemeAdapter(Activity activity, ArrayList<AMSoundThemeModel> themeModels) {
        this.activity = activity;
        themes = themeModels;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
        interstitialCounter = new AdCounter(activity);
        // Resets the flag shared with the list activity, so a new adapter starts with taps allowed
        // even if an earlier one left it set.
        AMFallingListActivity.isDownloading = false;
        themeDir = new File(AppConfig.getDownloadDir() + "/");

        enabledAddOn = MyKeyboardApplication.getKeyboardThemeFactory(activity).getEnabledAddOn();
        // Keeps only the file name, e.g. "a/b/snow.png" becomes "snow.png"; an empty id stays
        // empty, and then only rows whose extracted name is also empty get the check mark.
        String fallPath = SettingsPrefs.getFallingId(activity, enabledAddOn.getId().toString());
        if (fallPath.equals("")) {
            PrefsHelper.putString(activity, F_PATH_T, "");
        } else {
            if (fallPath.contains("/")) {
                fallPath = fallPath.substring(fallPath.lastIndexOf("/") + 1);
                PrefsHelper.putString(activity, F_PATH_T, fallPath);
            } else {
                PrefsHelper.putString(activity, F_PATH_T, fallPath);
            }
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }


    /**
     * The click listener captures this bind-time position; the annotation suppresses the lint
     * check on that capture.
     */
    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, @SuppressLint("RecyclerView") int position) {


        String pathFile = "";
        String pathFileLocal = "";
        try {
            // File name after the last '/'; any exception here leaves it empty, so the row matches
            // an empty selection.
            pathFile = themes.get(position).getFilePath().substring(themes.get(position).getFilePath().lastIndexOf('/') + 1);
        } catch (Exception ignored) {
        }

        try {
            // Reread on every bind because clicks store the full path, e.g. "/dl/snow.zip" is
            // trimmed to "snow.zip" before comparing.
            pathFileLocal = prefs.getString(F_PATH_T, "");
            if (pathFileLocal.contains("/")) {
                pathFileLocal = pathFileLocal.substring(pathFileLocal.lastIndexOf("/") + 1);
            }
        } catch (Exception ignored) {
        }


        // Case-insensitive, so "Snow.PNG" still matches "snow.png".
        if (pathFile.equalsIgnoreCase(pathFileLocal)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // Every bind hides the progress ring; only the download branch below shows it again.
        if (position == 0) {
            Glide.with(activity).load(R.drawable.falling_berry).placeholder(R.drawable.ic_placeholder).into(holder.previewImage);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(activity).load(themes.get(position).getPreview()).placeholder(R.drawable.ic_placeholder).into(holder.previewImage);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    // Clears the effect first, then stores an empty selection so the next rebind
                    // moves the check mark.
                    applyFallingPath("");
                    prefsEditor.putString(F_PATH_T, "");
                    prefsEditor.commit();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebinding all rows is what moves the check mark to the newly
                            // selected row.
                            FallingThemeAdapter.this.notifyDataSetChanged();
                        }
                    });
                    LatinIME.lIme.setFalling();
                } else {

                    PermissionDialogs.requestWithRationale(0,
                            activity, new PermissionDialogs.PermissionResultListener() {
                                @Override
                                public void onResult(boolean isGranted) {

                                }

                                @Override
                                public void onGranted() {
                                    // Only onGranted acts; a denial does nothing, since onResult
                                    // is empty.
                                    if (!themeDir.exists()) {
                                        themeDir.mkdir();
                                    }


                                    // One download at a time across all rows; a tap during a
                                    // download only shows a toast.
                                    if (AMFallingListActivity.isDownloading) {
                                        Toast.makeText(activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        File file;

                                        StringBuilder sb = new StringBuilder();


                                        sb.append(AppConfig.getDownloadDir());
                                        // The substring keeps its leading '/', so the download
                                        // directory plus "/snow.png" forms the local path, and the
                                        // same piece is the file name given to the downloader.
                                        String substring = themes.get(position).getFilePath().substring(themes.get(position).getFilePath().lastIndexOf('/'));
                                        sb.append(substring);


                                        file = new File(sb.toString());

                                        // A file already present is applied at once, with no
                                        // download and no ad hooks.
                                        if (file.exists()) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            prefsEditor.putString(F_PATH_T, sb.toString());
                                            prefsEditor.commit();
                                            applyFallingPath(sb.toString());
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    FallingThemeAdapter.this.notifyDataSetChanged();
                                                }
                                            });
                                            LatinIME.lIme.setFalling();
                                        } else {


                                            // The theme's file path doubles as the download URL.
                                            String url = themes.get(position).getFilePath();
                                            holder.progressBar.setVisibility(View.VISIBLE);

                                            // Set before the request starts; both
                                            // onDownloadComplete and onError clear it.
                                            AMFallingListActivity.isDownloading = true;
                                            onDownloadStarted(FallingThemeAdapter.this);

                                            AndroidNetworking.download(url,
                                                    AppConfig.getDownloadDir(), substring).setTag("downloadTest")
                                                    .setPriority(Priority.MEDIUM)
                                                    .build()
                                                    .setDownloadProgressListener(new DownloadProgressListener() {
                                                        @Override
                                                        public void onProgress(long bytesDownloaded, long totalBytes) {
                                                            // The guard skips updates when the total length is
                                                            // unknown and avoids dividing by zero. The multiply
                                                            // happens in long before the divide, e.g. 512 of
                                                            // 2048 bytes gives 25.
                                                            if (totalBytes > 0) {
                                                                int progress = (int) ((bytesDownloaded * 100) / totalBytes);
                                                                holder.progressBar.setProgress(progress);
                                                            }
                                                        }
                                                    })
                                                    .startDownload(new DownloadListener() {
                                                        @Override
                                                        public void onDownloadComplete() {
                                                            holder.progressBar.setVisibility(View.GONE);
                                                            // The path is stored before the refresh so the
                                                            // rebind puts the check mark on the downloaded row.
                                                            prefsEditor.putString(F_PATH_T, sb.toString());
                                                            prefsEditor.commit();
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    FallingThemeAdapter.this.notifyDataSetChanged();
                                                                }
                                                            });
                                                            // A failure while applying is ignored, so the flag
                                                            // is still cleared and the download still counts
                                                            // toward the interstitial.
                                                            try {
                                                                applyFallingPath(sb.toString());
                                                            } catch (Exception ignored) {
                                                            }

                                                            AMFallingListActivity.isDownloading = false;
                                                            onDownloadFinished(FallingThemeAdapter.this);
                                                        }

                                                        @Override
                                                        public void onError(ANError error) {
                                                            // On error the selection is left unchanged; the flag
                                                            // is cleared and the attempt still counts.
                                                            holder.progressBar.setVisibility(View.GONE);
                                                            AMFallingListActivity.isDownloading = false;
                                                            onDownloadFinished(FallingThemeAdapter.this);
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

                }
            }
        });
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching, since RecyclerView adds the row itself.
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.am_theme_item_falling, parent, false));
    }

    /**
     * Sets fallingPath as the enabled theme's falling effect, and an empty path switches the effect
     * off. Themes from "sdcard" also get their JSON rewritten and reloaded into
     * AppConfig.sdCardTheme. Any failure there is only logged and leaves the stored falling id
     * unchanged.
     */
    public void applyFallingPath(String fallingPath) {
        if (enabledAddOn.from.equals("sdcard")) {
            String path = enabledAddOn.themePath;
            try {
                File f = new File(path + AppConfig.themeFileName);
                // Maps the whole theme file read-only and decodes it with the platform default
                // charset.
                FileInputStream stream = new FileInputStream(f);
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String jsonString = Charset.defaultCharset().decode(bb).toString();
                stream.close();

                JSONObject json = new JSONObject(jsonString);
                // Replaces the key, so the rewritten JSON holds exactly one falling_path.
                json.remove("falling_path");
                json.put("falling_path", fallingPath);

                Gson gson = new Gson();
                // The in-memory theme is rebuilt from the edited JSON before the file is written
                // back.
                AppConfig.sdCardTheme = gson.fromJson(json.toString(), AThemeSdCard.class);
                NetworkUtils.writeFile(path, json.toString(), AppConfig.themeFileName);
                SettingsPrefs.setFallingId(activity, fallingPath, enabledAddOn.mId.toString());
            } catch (Exception e) {
                Log.v("asd", "applyFallingPath", e);
                // Even when reading or writing the theme file fails, the falling id is still
                // stored for the add-on.
                SettingsPrefs.setFallingId(activity, fallingPath, enabledAddOn.mId.toString());
            }
        } else {
            // Both branches store fallingPath for the add-on; an empty path stores "".
            if (!fallingPath.equals("")) SettingsPrefs.setFallingId(activity, fallingPath, enabledAddOn.mId.toString());
            else SettingsPrefs.setFallingId(activity, "", enabledAddOn.mId.toString());
        }
        // On/off always follows fallingPath, and is written even when the sdcard branch failed.
        boolean status = false;
        if (!fallingPath.equals("")) status = true;
        SettingsPrefs.setFallingOnOff(activity, status, enabledAddOn.getId().toString());
        // Asks the running input method, held in a static field, to apply the new falling
        // settings.
        LatinIME.lIme.setFalling();
    }


    /**
     * Looks up the row's three views once per inflated row, so binds can reuse them.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        public final CircleProgressBar progressBar;
        public ImageView checkIcon;
        public ImageView previewImage;


        public ThemeViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.previewImage);
            checkIcon = itemView.findViewById(R.id.checkIcon);
            progressBar = itemView.findViewById(R.id.progress_bar_theme);
        }
    }
}
