/*
 * Backs a RecyclerView list of downloadable keyboard animations: each row shows a preview
 * thumbnail, a selected mark and a download progress ring, and a tap hands off to
 * ItemClickListener. Row 0 is a fixed "none" entry that clears the animation. After a download,
 * applyAnimation extracts the zip into the animation folder, stores the folder path in the
 * "anim_path_tmp" preference and calls applyThemeAnimation, which writes the path into the enabled
 * theme and the per-theme animation settings. The static AMAnimationListActivity.isDownloading
 * flag, shared with the listener classes, lets one download run at a time, and interstitials are
 * loaded before downloads and shown after them.
 */
package animlist;

import ads.AdCounter;
import config.AppConfig;

import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.prefs.SettingsPrefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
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
import krk.anime.animekeyboard.animation.AMAnimationListActivity;
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;

import org.json.JSONObject;

import archive.ZipUtils;

public class AnimationListAdapter extends RecyclerView.Adapter<AnimationListAdapter.AnimationViewHolder> {
    public Activity activity;
    public SharedPreferences prefs;
    /**
     * One editor shared with the listener classes, which write "anim_path_tmp" through it.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * The keyboard theme enabled when the adapter was built; every animation setting is saved
     * under its id.
     */
    public AMKeyboardThemeAddOn enabledAddOn;
    /**
     * Index 0 is the "none" row: it gets a fixed thumbnail, and clicking it clears the animation
     * instead of downloading.
     */
    public ArrayList<AMSoundThemeModel> themeModels;
    public AdManager adManager;
    public AdCounter adCounter;
    /**
     * Folder that downloads are saved into and zips are extracted into, built from
     * AppConfig.getAnimationFolder() plus a slash.
     */
    public File animDir;

    public AnimationListAdapter(Activity activity, ArrayList<AMSoundThemeModel> themes) {
        this.activity = activity;
        themeModels = themes;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(this.activity);
        adCounter = new AdCounter(this.activity);
        // Clears the static download flag on construction; while it is true, PermissionCallback
        // refuses to start another download.
        AMAnimationListActivity.isDownloading = false;
        String animFolder = AppConfig.getAnimationFolder();
        this.animDir = new File(animFolder + "/");

        enabledAddOn = MyKeyboardApplication.getKeyboardThemeFactory(this.activity).getEnabledAddOn();
        // Seeds "anim_path_tmp" with only the last path segment of the stored animation id, so
        // "/sd/anims/wave" becomes "wave"; an empty id stores an empty string.
        String currentAnimId = SettingsPrefs.getAnimId(this.activity, enabledAddOn.getId().toString());
        if (currentAnimId.equals("")) {
            PrefsHelper.putString(this.activity, "anim_path_tmp", "");
        } else {
            if (currentAnimId.contains("/"))
                PrefsHelper.putString(this.activity, "anim_path_tmp", currentAnimId.substring(currentAnimId.lastIndexOf("/") + 1));
            else
                PrefsHelper.putString(this.activity, "anim_path_tmp", currentAnimId);
        }
    }

    /**
     * Static entry points that DownloadCallback and PermissionCallback call on the adapter.
     */
    public static void afterDownloadAd(AnimationListAdapter animationListAdapter){
        animationListAdapter.maybeShowAd();
    }

    public static void loadAdsForDownload(AnimationListAdapter animationListAdapter){
        animationListAdapter.loadAdsByConfig();
    }

    @Override
    public int getItemCount() {
        return themeModels.size();
    }

    // Shows an interstitial once every interval downloads
    public final void maybeShowAd() {
        // The check runs before the increment, so with interval 3 a count of 0, 3 or 6 at call
        // time shows an ad and 1, 2, 4 or 5 do not; the counter advances either way.
        if (adCounter.getCount() % adCounter.getInterval() == 0)
            showAdsOnChange();

        adCounter.increment();
    }

    /**
     * Called from DownloadCallback once the zip is on disk; position picks the model whose file
     * path names the zip.
     */
    public void applyAnimation(final AnimationViewHolder holder, final int position) {
        String zipPath = "";
        String animDirPath = "";
        try {
            new ZipUtils();
            // The zip name comes from the model's file path between its last '/' and last '.': for
            // "dl/wave.zip" this is "/wave", so zipPath is animDir + "/wave.zip", the name
            // PermissionCallback downloaded to.
            zipPath = animDir.getAbsolutePath() + themeModels.get(position).getFilePath().substring(themeModels.get(position).getFilePath().lastIndexOf('/'), themeModels.get(position).getFilePath().lastIndexOf('.')) + ".zip";
            // A failed extraction deletes the zip and any partial folder, and applies nothing.
            ZipUtils.extract(zipPath, animDir.getAbsolutePath(), "");
        } catch (Exception e) {
            new File(zipPath).delete();
            org.apache.commons.io.FileUtils.deleteQuietly(new File(zipPath.replaceFirst("\\.zip$", "")));
            holder.progressBar.setVisibility(View.GONE);
            return;
        }
        File file = new File(zipPath);
        // The zip is deleted only after a successful extraction; the extracted folder stays.
        file.delete();

        holder.progressBar.setVisibility(View.GONE);
        // The same "/wave" slice, appended to AppConfig.getAnimationFolder(), names the extracted
        // folder; PermissionCallback checks this folder to skip a second download.
        animDirPath = AppConfig.getAnimationFolder()+themeModels.get(position).getFilePath().substring(themeModels.get(position).getFilePath().lastIndexOf(
                '/'),themeModels.get(position).getFilePath().lastIndexOf('.'));

        PrefsHelper.putString(activity, "anim_path_tmp", animDirPath);
        applyThemeAnimation(animDirPath);

        // The refresh is posted to the UI thread so the selected mark moves to the new row
        // whichever thread runs this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        // The keyboard is told last, after the preference and theme settings already hold the new
        // path.
        LatinIME.lIme.setAnimation();
    }

    // Loads the interstitial(s) chosen by the "AnimationFull" setting
    public final void loadAdsByConfig(){
        // Any other value, "none" by default, loads nothing; "ad-adx" loads both networks so
        // showAdsOnChange can show either.
        if (prefs.getString("AnimationFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(activity, activity);
        } else if (prefs.getString("AnimationFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(activity, activity);
        } else if (prefs.getString("AnimationFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(activity, activity);
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    // Shows the loaded interstitial; "ad-adx" alternates between both networks
    public final void showAdsOnChange(){

        if (prefs.getString("AnimationFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("AnimationFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("AnimationFull", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first show is AdMob; each show flips and saves it,
            // giving AdMob, Adx, AdMob across calls.
            if (prefs.getBoolean("AnimationFullAds", true)) {
                prefsEditor.putBoolean("AnimationFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("AnimationFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final AnimationViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A failed lookup leaves an empty name, which matches an empty selection.
        String currentAnimId = "";
        try {
            currentAnimId = themeModels.get(position).getName();
        } catch (Exception e) {
            currentAnimId = "";
        }

        String selectedAnim = "";
        try {
            // Only the last path segment is compared, so both "wave" and "/sd/anims/wave" select
            // the row named "Wave"; the match ignores case.
            String anim = prefs.getString("anim_path_tmp", "");
            if (anim.contains("/"))
                anim = anim.substring(anim.lastIndexOf("/") + 1);
            selectedAnim = anim;
        } catch (Exception e) {
        }

        if (currentAnimId.equalsIgnoreCase(selectedAnim)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        // Row 0 always shows the fixed none thumbnail and hides the ring; other rows load their
        // model preview with thumb_error as placeholder.
        if (position == 0) {
            Glide.with(activity).load(R.drawable.none_thumb).placeholder(R.drawable.thumb_error).into(holder.preview);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(activity).load(themeModels.get(position).getPreview()).placeholder(R.drawable.thumb_error).into(holder.preview);
        }

        // A new listener is made on every bind, capturing this position and holder for the click
        // and any download that follows.
        holder.preview.setOnClickListener(new ItemClickListener(this, position, holder));
    }

    @NonNull
    @Override
    public AnimationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new AnimationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.animation_recycler_child, viewGroup, false));
    }

    /**
     * Stores pathname as the enabled theme's animation; an empty pathname turns the animation off.
     */
    public void applyThemeAnimation(String pathname) {

        // Themes from the sd card also keep the path in their own JSON file: it is memory-mapped,
        // decoded with the default charset, its "animation_path" replaced, parsed into
        // AppConfig.sdCardTheme and written back.
        if (enabledAddOn.from.equals("sdcard")) {
            String themePath = enabledAddOn.themePath;

            try {
                File file = new File(themePath + AppConfig.themeFileName);
                FileInputStream stream = new FileInputStream(file);

                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                String jsonStr = Charset.defaultCharset().decode(bb).toString();
                stream.close();

                JSONObject jsonObject = new JSONObject(jsonStr);

                jsonObject.remove("animation_path");
                jsonObject.put("animation_path", pathname);

                // The in-memory theme is built from the same JSON that is written to disk, so both
                // hold the new path.
                AppConfig.sdCardTheme = new Gson().fromJson(jsonObject.toString(), AThemeSdCard.class);

                NetworkUtils.writeFile(themePath, jsonObject.toString(), AppConfig.themeFileName);
                SettingsPrefs.setAnimId(activity, pathname, enabledAddOn.mId.toString());
            } catch (Exception e) {
                // On failure the theme file is left as it is, but the animation id and the on/off
                // flag below are still set.
                Log.v("asd", "applyThemeAnimation", e);
                SettingsPrefs.setAnimId(activity, pathname, enabledAddOn.mId.toString());
            }

        } else {
            // Other themes record the path only in SettingsPrefs.
            if (!pathname.equals(""))
                SettingsPrefs.setAnimId(activity, pathname, enabledAddOn.mId.toString());
            else
                SettingsPrefs.setAnimId(activity, "", enabledAddOn.mId.toString());
        }

        // An empty pathname, as the none row sends, turns animation off for this theme; any other
        // value turns it on.
        if (pathname.equals("")) {
            SettingsPrefs.setAnimOnOff(activity, false, enabledAddOn.getId().toString());
        } else {
            SettingsPrefs.setAnimOnOff(activity, true, enabledAddOn.getId().toString());
        }
    }

    /**
     * Holds one row's views; progressBar is the ring that ProgressListener fills during a
     * download.
     */
    public class AnimationViewHolder extends RecyclerView.ViewHolder {
        public ImageView preview, selectedMark;
        public final CircleProgressBar progressBar;

        public AnimationViewHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.preview);
            selectedMark = (ImageView) itemView.findViewById(R.id.selectedMark);
            progressBar = itemView.findViewById(R.id.progress1);
        }
    }
}
