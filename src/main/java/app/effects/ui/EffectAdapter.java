/*
 * Shows effect models in a RecyclerView and applies the chosen one to the enabled keyboard theme.
 * Each bound row gets an EffectClickListener. Picking an effect goes through a storage-permission
 * request and, if its file is not yet in effectDir, a PRDownloader download. After that,
 * applySelectedEffect stores the choice and the list is redrawn. A row is marked selected when its
 * model's name equals the "effect_new_path_tmp" preference, which the constructor seeds from the
 * stored effect id. Interstitials are loaded when a download starts and shown on a counter each
 * time one ends.
 */
package app.effects.ui;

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

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;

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
import krk.anime.animekeyboard.diy.models.AMEffectNewThemeModel;
import krk.anime.animekeyboard.effects.new_effects.AMNewEffectsActivity;

import org.json.JSONObject;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    public Activity activity;
   /**
    * Indexed by adapter position; row 0 is the entry that turns the effect off, drawn with a fixed
    * image.
    */
   public ArrayList<AMEffectNewThemeModel> effects;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
   /**
    * Shared slot read by applySelectedEffect. PermissionCallback sets it to the picked file name
    * and EffectClickListener sets it to "" for row 0; it is null until one of them does.
    */
   public String jsonFileName;
    public AMKeyboardThemeAddOn themeAddOn;
    /**
     * PermissionCallback downloads each effect file into this folder and checks it for an existing
     * copy.
     */
    public File effectDir;
    public AdManager adManager;
    public AdCounter adFrequencyCounter;

    public EffectAdapter(Activity activity, ArrayList<AMEffectNewThemeModel> effects) {
        this.activity = activity;
        this.effects = effects;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefsEditor = prefs.edit();
        effectDir = new File(AppConfig.getEffectsPath() + "/");
        // Resets the static flag shared with PermissionCallback and DownloadCallback, so a new
        // adapter starts with downloads allowed.
        AMNewEffectsActivity.isDownloading = false;
        adManager = new AdManager(activity);
        adFrequencyCounter = new AdCounter(activity);
        themeAddOn = MyKeyboardApplication.getKeyboardThemeFactory(activity).getEnabledAddOn();
        // applySelectedEffect saves this id as a file name with its extension for "sdcard" themes
        // and without it for other themes.
        String curr = SettingsPrefs.getClickNewEffectId(activity, themeAddOn.getId().toString());

        String currentTheme;
        // Reduces the stored id to the bare name compared with model names: "dir/fire.json" and
        // "fire.json" both give "fire", "fire" stays as it is, and "" stays empty.
        if(curr.equals("")){
           currentTheme = "";
        }else {
            String delimiter = "/";
            int index;
            if (curr.contains(delimiter)) {
                // When a '/' is present, the part after the last one must contain a '.', or
                // substring gets an end before its start and throws.
                index = curr.lastIndexOf(delimiter) + 1;
            } else {
                String dot = ".";
                if (curr.contains(dot)) {
                    index = 0;
                } else {
                    currentTheme = curr;
                    PrefsHelper.putString(activity, "effect_new_path_tmp", currentTheme);
                    return;
                }
            }
            String delim = ".";
            int dotIndex = curr.lastIndexOf(delim);
            currentTheme = curr.substring(index,dotIndex);
        }


        PrefsHelper.putString(activity, "effect_new_path_tmp", currentTheme);

    }

    /**
     * These static helpers let the listener classes reach the preferences and the two private ad
     * methods.
     */
    public static SharedPreferences getPrefs(EffectAdapter adapter) {
        return adapter.prefs;
    }

    public static void triggerAdCheck(EffectAdapter adapter) {
        adapter.checkAdFrequency();
    }

    public static void loadInterstitials(EffectAdapter adapter) {
        adapter.loadInterstitials();
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        int placeholder = R.drawable.ic_ph_square;
// Row 0 always shows the fixed "original off" image and hides its progress bar. Other rows load
// the model's preview, with a square placeholder until it arrives.
if (position==0){
    int prev = R.drawable.ic_effect_original_off;
    Glide.with(activity).load(prev).placeholder(placeholder).into(holder.previewImage);
    holder.progressBar.setVisibility(View.GONE);
}else {
    Glide.with(activity).load(effects.get(position).getPreview()).placeholder(placeholder).into(holder.previewImage);
}

        // EffectClickListener uses the same test, so the marked row only answers a tap with a
        // toast.
        if (effects.get(position).getName().equals(prefs.getString("effect_new_path_tmp", ""))) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }

        // A new listener is made on each bind, holding this position and holder; the download
        // callbacks later drive that holder's progress bar.
        holder.previewImage.setOnClickListener(new EffectClickListener(this, position, holder));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_effect_item_layout, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage, selectedIcon;
        public final CircleProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.themePreview);
            selectedIcon = itemView.findViewById(R.id.selectedOverlay);
            progressBar = itemView.findViewById(R.id.iv_progress);

        }
    }

    /**
     * Stores jsonFileName as this theme's effect and turns the effect on or off. For "sdcard"
     * themes it also rewrites the theme JSON with "effect_new_path" set to the full file name,
     * reloads AppConfig.sdCardTheme and re-applies the theme. Other themes store the name with its
     * extension cut off, e.g. "fire.json" becomes "fire".
     */
    public void applySelectedEffect() {
        if (themeAddOn.from.equals("sdcard")) {
            String filePath = themeAddOn.themePath;
            try {
                File f = new File(filePath + AppConfig.themeFileName);
                FileInputStream fis = new FileInputStream(f);
                FileChannel fc = fis.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                Charset cs = Charset.defaultCharset();
                String data = cs.decode(bb).toString();
                fis.close();
                JSONObject jsonObject = new JSONObject(data);
                jsonObject.remove("effect_new_path");
                jsonObject.put("effect_new_path", jsonFileName);
                AppConfig.sdCardTheme = new Gson().fromJson(jsonObject.toString(), AThemeSdCard.class);
                NetworkUtils.writeFile(filePath, jsonObject.toString(), AppConfig.themeFileName);
                SettingsPrefs.setClickNewEffectId(activity, jsonFileName, themeAddOn.mId.toString());
                KeyboardSwitcher.instance.getThemeTarget().applyTheme(themeAddOn, true);
            } catch (Exception e) {
                // Failures are logged, and the effect id and the on/off flag below are still
                // written.
                Log.v("asd", "applySelectedEffect", e);
                SettingsPrefs.setClickNewEffectId(activity, jsonFileName, themeAddOn.mId.toString());
            }
        } else {
            if (!jsonFileName.equals("")) {
                // This cuts the field itself, so the check below sees the shortened name. A
                // non-empty name must contain '.', or substring(0, -1) throws.
                jsonFileName = jsonFileName.substring(0, jsonFileName.lastIndexOf("."));
                SettingsPrefs.setClickNewEffectId(activity, jsonFileName, themeAddOn.mId.toString());
            } else {
                SettingsPrefs.setClickNewEffectId(activity, "", themeAddOn.mId.toString());
            }
        }
        boolean status;
        // Any non-empty name switches the effect on; row 0's empty name switches it off.
        if(jsonFileName.equals("")){
            status = false;
        }else {
            status = true;
        }
        SettingsPrefs.setNewEffectOnOff(activity, status, themeAddOn.getId().toString());
    }

    private void checkAdFrequency() {
        // Shows an ad when the count is a multiple of the interval, then counts this call. For
        // example, with interval 3 and counts 0 to 5, ads show at counts 0 and 3.
        if (adFrequencyCounter.getCount() % adFrequencyCounter.getInterval() == 0) {
            showFullscreenAd();
        }
        adFrequencyCounter.increment();
    }

    /**
     * Effect1Full picks the network. "ad-adx" loads both, and any other value, including the
     * "none" default, loads nothing.
     */
    private void loadInterstitials() {
        if (prefs.getString("Effect1Full", /* Default value */ "none").equals("admob")) {

            adManager.loadAdmobInterstitial(activity, activity);

        } else if (prefs.getString("Effect1Full", /* Default value */ "none").equals("adx")) {

            adManager.loadAdxInterstitial(activity, activity);


        } else if (prefs.getString("Effect1Full", /* Default value */ "none").equals("ad-adx")) {

            adManager.loadAdmobInterstitial(activity, activity);
            adManager.loadAdxInterstitial(activity, activity);
        }
    }


    /**
     * Shows an interstitial. In "ad-adx" mode it alternates networks using Effect1FullAds, which
     * defaults to true, so the first one shown is admob's.
     */
    private void showFullscreenAd() {


        if (prefs.getString("Effect1Full", /* Default value */ "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("Effect1Full", /* Default value */ "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("Effect1Full", /* Default value */ "none").equals("ad-adx")) {
            if (prefs.getBoolean("Effect1FullAds", true)) {
                prefsEditor.putBoolean("Effect1FullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("Effect1FullAds", true);
                adManager.showAdxInterstitial();
            }
            // Saves the toggled flag so the next ad in this mode comes from the other network.
            prefsEditor.commit();
            prefsEditor.apply();

        }
    }

}
