/*
 * Lists the effect themes in a RecyclerView and carries the chosen effect through to the
 * preferences that the tap-effect controller reads. Each bound row gets a click listener, which
 * either clears the effect or downloads, unpacks and applies it. applyEffectPath writes
 * effect_path together with the per-add-on on/off state and click id. Rows mark the effect whose
 * name equals old_effect_tmp, which the constructor derives from the saved click id and which is
 * updated on each apply. Ads are loaded when a download starts and the ad counter is ticked when
 * it ends.
 */
package anime.animekeyboard.effects;

import app.background.NetworkUtils;
import app.background.PrefsHelper;
import ads.AdCounter;
import config.AppConfig;
import app.prefs.SettingsPrefs;
import archive.ZipUtils;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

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

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.diy.models.AMEffectThemeModel;

import org.json.JSONObject;
import krk.anime.animekeyboard.R;

public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {
    /**
     * Index 0 is treated as the "none" entry: it shows a fixed thumbnail and clears the effect
     * when tapped.
     */
    public ArrayList<AMEffectThemeModel> themes;
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public Activity activity;
    public AdManager adManager;
    public AdCounter adCounter;
    public AMKeyboardThemeAddOn addOn;
    /**
     * Holds each downloaded "<name>.zip" until it is unpacked, and the "<name>" folder whose path
     * is applied.
     */
    public File themesDir;

    // Accessors used by the click and download listener classes
    public static SharedPreferences getPrefs(EffectListAdapter adapter) {
        return adapter.prefs;
    }

    public static void tickAds(EffectListAdapter adapter) {
        adapter.tickAdCounter();
    }

    public static void loadInterstitials(EffectListAdapter adapter) {
        adapter.loadInterstitials();
    }

    /**
     * Shows an ad when the count is a multiple of the interval, then increments. Example: with
     * interval 3, counts 0, 3 and 6 show one. An interval of 0 throws ArithmeticException.
     */
    private void tickAdCounter() {
        if (this.adCounter.getCount() % this.adCounter.getInterval() == 0) {
            this.showInterstitial();
        }

        this.adCounter.increment();
    }

    /**
     * "EffectFull" picks the network. "none" or any unknown value loads nothing, and "ad-adx"
     * loads both.
     */
    private void loadInterstitials() {
        if (this.prefs.getString("EffectFull", "none").equals("admob")) {
            this.adManager.loadAdmobInterstitial(this.activity, this.activity);
        } else if (this.prefs.getString("EffectFull", "none").equals("adx")) {
            this.adManager.loadAdxInterstitial(this.activity, this.activity);
        } else if (this.prefs.getString("EffectFull", "none").equals("ad-adx")) {
            this.adManager.loadAdmobInterstitial(this.activity, this.activity);
            this.adManager.loadAdxInterstitial(this.activity, this.activity);
        }

    }

    private void showInterstitial() {
        if (this.prefs.getString("EffectFull", "none").equals("admob")) {
            this.adManager.showAdmobInterstitial();
        } else if (this.prefs.getString("EffectFull", "none").equals("adx")) {
            this.adManager.showAdxInterstitial();
        } else if (this.prefs.getString("EffectFull", "none").equals("ad-adx")) {
            // "ad-adx" alternates shows between the two networks through EffectFullAds, starting
            // with admob when the flag is unset.
            if (this.prefs.getBoolean("EffectFullAds", true)) {
                // The flag is flipped before the ad is shown, so the next show uses the other
                // network.
                this.editor.putBoolean("EffectFullAds", false);
                this.adManager.showAdmobInterstitial();
            } else {
                this.editor.putBoolean("EffectFullAds", true);
                this.adManager.showAdxInterstitial();
            }

            this.editor.commit();
            this.editor.apply();
        }

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(@NonNull EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Rows are matched by name against old_effect_tmp, so notifyDataSetChanged after an apply
        // moves the mark.
        if (this.themes.get(position).getName().equals(this.prefs.getString("old_effect_tmp", ""))) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }

        if (position == 0) {
            Glide.with(this.activity).load(R.drawable.none_thumb).placeholder(R.drawable.thumb_error).into(holder.preview);
            // Row 0 never downloads, so its progress bar is always hidden.
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(this.activity).load(this.themes.get(position).getPreview()).placeholder(R.drawable.thumb_error).into(holder.preview);
        }

        // A new listener is made on each bind so that it holds this exact position and holder.
        holder.preview.setOnClickListener(new EffectListAdapter$EffectClickListener(this, position, holder));
    }

    @Override
    @NonNull
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.am_effect_theme_item, parent, false));
    }

    @SuppressLint("WrongConstant")
    public void installEffect(EffectViewHolder holder, int position) {
        try {
            ZipUtils.extract(this.themesDir.getAbsolutePath() + "/" + this.themes.get(position).getName() + ".zip", this.themesDir.getAbsolutePath(), "");
        } catch (Exception e) {
            (new File(this.themesDir.getAbsolutePath() + "/" + this.themes.get(position).getName() + ".zip")).delete();
            FbbFileSystem.deleteRecursively(new File(this.themesDir.getAbsolutePath() + "/" + this.themes.get(position).getName()), true);
            holder.progressBar.setVisibility(View.GONE);
            AMEffectListActivity.downloadInProgress = false;
            return;
        }

        (new File(this.themesDir.getAbsolutePath() + "/" + this.themes.get(position).getName() + ".zip")).delete();
        holder.progressBar.setVisibility(View.GONE);
        String effectName = this.themes.get(position).getName();
        this.applyEffectPath(this.themesDir.getAbsolutePath() + "/" + effectName);
        PrefsHelper.putString(this.activity, "old_effect_tmp", effectName);
        // The refresh is posted to the UI thread, where RecyclerView updates have to run.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EffectListAdapter.this.notifyDataSetChanged();
            }
        });
        AMEffectListActivity.downloadInProgress = false;
        this.tickAdCounter();
    }

    /**
     * An empty path means "none": effects are switched off for the enabled add-on and loadEffects
     * later loads nothing. For add-ons loaded from "sdcard", the path is also written into the
     * theme's JSON file and AppConfig.sdCardTheme is rebuilt from it.
     */
    public void applyEffectPath(String effectPath) {
        String sdcardPath;
        if (this.addOn.from.equals("sdcard")) {
            sdcardPath = this.addOn.themePath;

            try {
                File themeFile = new File(sdcardPath + AppConfig.themeFileName);
                FileInputStream stream = new FileInputStream(themeFile);
                FileChannel fc = stream.getChannel();
                // The whole theme file is mapped read-only and decoded with the platform's default
                // charset.
                MappedByteBuffer bb = fc.map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0L, fc.size());
                String jsonString = Charset.defaultCharset().decode(bb).toString();
                stream.close();
                JSONObject jsonSdcard = new JSONObject(jsonString);
                // Removing and then putting replaces any existing effect_path and keeps every
                // other key.
                jsonSdcard.remove("effect_path");
                jsonSdcard.put("effect_path", effectPath);
                AppConfig.sdCardTheme = (new Gson()).fromJson(jsonSdcard.toString(), AThemeSdCard.class);
                NetworkUtils.writeFile(sdcardPath, jsonSdcard.toString(), AppConfig.themeFileName);
                SettingsPrefs.setClickOldEffectId(this.activity, effectPath, this.addOn.mId.toString());
            } catch (Exception e) {
                // An exception here skips the JSON rewrite; the click id and the preferences
                // below are still written.
                Log.v("asd", "applyEffectPath", e);
                SettingsPrefs.setClickOldEffectId(this.activity, effectPath, this.addOn.mId.toString());
            }
        } else if (!effectPath.equals("")) {
            SettingsPrefs.setClickOldEffectId(this.activity, effectPath, this.addOn.mId.toString());
        } else {
            SettingsPrefs.setClickOldEffectId(this.activity, "", this.addOn.mId.toString());
        }

        // commit writes synchronously, so a reload that follows reads the new effect_path.
        this.editor.putString("effect_path", effectPath);
        this.editor.commit();
        boolean effectOn = !effectPath.equals("");
        String addOnId = this.addOn.getId().toString();
        SettingsPrefs.setOldEffectOnOff(this.activity, effectOn, addOnId);
    }

    public EffectListAdapter(Activity activity, ArrayList<AMEffectThemeModel> effects) {
        this.activity = activity;
        this.themes = effects;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.editor = this.prefs.edit();
        this.adManager = new AdManager(activity);
        this.adCounter = new AdCounter(activity);
        String mediaPath = AppConfig.getEffectsPath();
        this.themesDir = new File(mediaPath + "/");
        // Clears the static download flag every time the list is built.
        AMEffectListActivity.downloadInProgress = false;
        this.addOn = MyKeyboardApplication.getKeyboardThemeFactory(activity).getEnabledAddOn();
        String oldEffectTemp = SettingsPrefs.getClickOldEffectId(activity, this.addOn.getId().toString());
        if (oldEffectTemp.equals("")) {
            PrefsHelper.putString(activity, "old_effect_tmp", "");
        } else {
            // Keeps only the last path segment, because rows are matched by name. For example,
            // "/x/effects/sakura" becomes "sakura".
            if (oldEffectTemp.contains("/")) {
                oldEffectTemp = oldEffectTemp.substring(oldEffectTemp.lastIndexOf("/") + 1);
            }

            PrefsHelper.putString(activity, "old_effect_tmp", oldEffectTemp);
        }

    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the row position.
        return i;
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView preview;
        public ImageView selected;
        public final CircleProgressBar progressBar;

        public EffectViewHolder(View itemView) {
            super(itemView);
            this.preview = (ImageView)itemView.findViewById(R.id.effect_preview);
            this.selected = (ImageView)itemView.findViewById(R.id.effect_selected_mark);
            this.progressBar = (CircleProgressBar)itemView.findViewById(R.id.effect_progress);
        }
    }
}
