/*
 * Backs a RecyclerView list of click sounds for the enabled keyboard theme. Row 0 is silence, row
 * 1 the built-in default sound, and later rows are downloadable sounds with preview images. The
 * constructor turns the theme's saved click sound into the sound_path_tmp preference, and each
 * bind reads it back to place the checkmark. Click listeners and download callbacks set
 * selectedSoundPath, then call applySound to persist it and playSound to preview it. Every
 * download outcome runs an interstitial ad check through the static helpers.
 */
package app.sound;

import app.prefs.SettingsPrefs;

import androidx.annotation.NonNull;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import ads.AdCounter;
import config.AppConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import krk.anime.animekeyboard.diy.models.AMSoundThemeModel;
import krk.anime.animekeyboard.sounds.AMSoundListActivity;

import org.json.JSONObject;

public class SoundThemeAdapter extends RecyclerView.Adapter<SoundThemeAdapter.SoundViewHolder> {

    public Activity activity;
    public ArrayList<AMSoundThemeModel> sounds;
    /**
     * Path chosen by the last tap: empty for silence, "Default" for the built-in sound, or a local
     * file path. applySound saves it.
     */
    public String selectedSoundPath;
    /**
     * Value of sound_path_tmp with any directory and extension removed. It is refreshed on every
     * bind and compared with row names.
     */
    public String cachedSoundPath;
    /**
     * Stream id from the last play call, stopped before the next preview starts.
     */
    public int soundStreamId;
    public File soundDirectory;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public AdCounter adCounter;
    public AdManager adManager;
    /**
     * One pool serves all previews, with up to 15 simultaneous streams on the music stream.
     */
    public SoundPool soundPool;
    public AMKeyboardThemeAddOn themeAddOn;
    /**
     * Sample id of the last loaded preview, unloaded before the next one is loaded.
     */
    private int loadedSoundId;


    public SoundThemeAdapter(Activity activity, ArrayList<AMSoundThemeModel> sounds) {
        this.activity = activity;
        this.sounds = sounds;
        soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesEditor = preferences.edit();
        adManager = new AdManager(activity);
        adCounter = new AdCounter(activity);


        // File drops the trailing slash, so this names the sounds directory itself.
        soundDirectory = new File(AppConfig.getSoundsPath() + "/");

        // Resets the static flag so taps on this list can start a download.
        AMSoundListActivity.isDownloading = false;
        themeAddOn = MyKeyboardApplication.getKeyboardThemeFactory(activity).getEnabledAddOn();

        // The saved click sound id is stored per theme, keyed by the enabled theme's id.
        final String soundPath = SettingsPrefs.getClickSoundId(activity, themeAddOn.getId().toString());
        // Maps the saved value to the sound_path_tmp form. Empty stays empty, a value containing
        // "/sounds" becomes "Default", and anything else is reduced to its base name.
        if (soundPath.equals("")) {
            PrefsHelper.putString(activity, "sound_path_tmp", "");
        } else if (soundPath.contains("/sounds")) {
            PrefsHelper.putString(activity, "sound_path_tmp", "Default");
        } else {
            // keep only the file name without its extension
            String soundName;
            // Example: "/data/files/rain.mp3" takes the text between the last '/' and the last
            // '.', giving "rain". A value lacking either character is kept whole.
            if (soundPath.contains("/") && soundPath.contains(".")) {
                int start = soundPath.lastIndexOf("/");
                int end = soundPath.lastIndexOf(".");
                soundName = soundPath.substring(start + 1, end);
            } else {
                soundName = soundPath;
            }

            PrefsHelper.putString(activity, "sound_path_tmp", soundName);
        }
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Read on every bind, so a tap or a finished download shows up once notifyDataSetChanged
        // rebinds the rows.
        cachedSoundPath = preferences.getString("sound_path_tmp", "");
        // Same stripping as the constructor: "/data/files/rain.mp3" gives "rain", while "Default"
        // and "" are kept as they are.
        if (cachedSoundPath.contains("/") && cachedSoundPath.contains(".")) {
            int start = cachedSoundPath.lastIndexOf("/");
            int end = cachedSoundPath.lastIndexOf(".");
            cachedSoundPath = cachedSoundPath.substring(start + 1, end);
        }


        // Rows 0 and 1 get the checkmark only if their model names equal "" and "Default", the
        // values their taps store.
        if (sounds.get(position).getName().equals(cachedSoundPath)) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }

        // Rows 0 and 1 show bundled images. Other rows load their preview through Glide, with an
        // animated placeholder shown while loading.
        if (position == 0) {
            RequestBuilder<Drawable> drawableTypeRequest =
                    Glide
                            .with(activity)
                            .load(R.drawable.sound_silent_sdk_exo);
            drawableTypeRequest
                    .placeholder(R.drawable.animated_loading)
                    .into(holder.thumbnail);
            // Only row 0 hides its progress bar during binding. Other rows keep the visibility
            // that the click and download code set.
            holder.progressBar.setVisibility(View.GONE);
        } else {
            RequestBuilder<Drawable> drawableTypeRequest;
            if (position == 1) {
                drawableTypeRequest =
                        Glide
                                .with(activity)
                                .load(R.drawable.tbyb_sound_default);
            } else {
                String previewStr = sounds.get(position).getPreview();
                drawableTypeRequest =
                        Glide
                                .with(activity)
                                .load(previewStr);
            }
            drawableTypeRequest
                    .placeholder(R.drawable.animated_loading)
                    .into(holder.thumbnail);
        }

        // A new listener is made on every bind and captures this position and holder for the
        // click, permission and download chain.
        holder.thumbnail.setOnClickListener(new ItemClickListener(this, position, holder));
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates row_sound without attaching it, because RecyclerView attaches the view itself.
        return new SoundViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sound, parent, false));
    }

    /**
     * Stops and unloads the previous preview, loads the new sample, and plays it 350 ms after
     * loading finishes. Type 1 loads the bundled raw resource and ignores path; any other type
     * loads the file at path. The Runnable is run directly on the calling thread.
     */
    public void playSound(final int type, final String path) {
        soundPool.stop(soundStreamId);
        soundPool.unload(loadedSoundId);
        new Runnable() {
            @Override
            public void run() {
                final int loadedId = type == 1 ?
                        soundPool.load(activity, R.raw.regular, 1)
                        : soundPool.load(path, 1);
                loadedSoundId = loadedId;
                // Each call replaces the pool's single load listener. It plays loadedId captured
                // from this call, not the sampleId passed in.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        // Volume is the saved soundProgress (default 0.66) divided by the music
                        // stream's maximum index. With a maximum of 15 that gives 0.66 / 15 ≈
                        // 0.044.
                        final float volume = preferences.getFloat("soundProgress", 0.66f) / ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Plays with priority 1, no loop and normal rate. The stream id is
                                // kept so the next call can stop this playback.
                                soundStreamId = soundPool.play(loadedId, volume, volume, 1, 0, 1.0f);
                            }
                        }, 350);
                    }
                });
            }
        }.run();
    }

    /**
     * Holds a row's preview image, checkmark and circular download bar. It is an inner class, so
     * each holder belongs to an adapter instance.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, checkmark;
        public final CircleProgressBar progressBar;

        public SoundViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            checkmark = view.findViewById(R.id.checkmark);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * For sdcard themes, the theme file's soundPath is replaced, re-parsed into
     * AppConfig.sdCardTheme and written back. Any exception is logged, and the click sound id is
     * still saved.
     */
    public void applySound() {
        if (themeAddOn.from.equals("sdcard")) {
            String pathSd = themeAddOn.themePath;
            try {
                File file = new File(pathSd + AppConfig.themeFileName);
                FileInputStream stream = new FileInputStream(file);
                FileChannel fc = stream.getChannel();
                // Maps the whole theme file read-only and decodes it with the platform default
                // charset.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String json = Charset.defaultCharset().decode(bb).toString();
                stream.close();
                JSONObject themeJson = new JSONObject(json);
                themeJson.remove("soundPath");
                themeJson.put("soundPath", selectedSoundPath);
                // The in-memory sdcard theme is rebuilt from the edited JSON before the file is
                // rewritten, so both hold the new soundPath.
                AppConfig.sdCardTheme = new Gson().fromJson(themeJson.toString(), AThemeSdCard.class);
                NetworkUtils.writeFile(pathSd, themeJson.toString(), AppConfig.themeFileName);
                SettingsPrefs.setClickSoundId(activity, selectedSoundPath, themeAddOn.mId.toString());
            } catch (Exception e) {
                Log.v("asd", "applySound", e);
                SettingsPrefs.setClickSoundId(activity, selectedSoundPath, themeAddOn.mId.toString());

            }
        } else {
            SettingsPrefs.setClickSoundId(activity, selectedSoundPath, themeAddOn.mId.toString());
        }

        // An empty path (the silent row) sets sound_on to false and clears the sound style. Any
        // other value, "Default" or a file path, sets it to true with the "default_system_sound"
        // style. commit writes synchronously.
        if (selectedSoundPath.equals("")) {
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putBoolean("sound_on", false)
                    .commit();
            SettingsPrefs.setCurrentSoundStyle(activity, "");
        } else {
            PreferenceManager.getDefaultSharedPreferences(
                    activity)
                    .edit().putBoolean("sound_on", true)
                    .commit();
            SettingsPrefs.setCurrentSoundStyle(activity, "default_system_sound");
        }
    }

    /**
     * Static entry points that let the download and permission callbacks reach the private ad
     * methods.
     */
    public static void runAdCheck(SoundThemeAdapter adapter) {
        adapter.maybeShowAd();
    }

    public static void runFullAdLoad(SoundThemeAdapter adapter) {
        adapter.loadFullAds();
    }

    private void maybeShowAd() {
        // An ad shows when the count is a multiple of the interval, and the count is incremented
        // afterwards. With interval 3, counts 0, 3 and 6 show an ad; 1, 2, 4 and 5 do not.
        if (this.adCounter.getCount() % this.adCounter.getInterval() == 0) {
            this.showAd();
        }
        this.adCounter.increment();
    }
    private void loadFullAds() {
        // SoundFull chooses what loads: each of the two single-network values loads one
        // interstitial, "ad-adx" loads both, and any other value, including the default "none",
        // loads nothing.
        if (this.preferences.getString("SoundFull", "none").equals("admob")) {
            this.adManager.loadAdmobInterstitial(this.activity, this.activity);
        } else if (this.preferences.getString("SoundFull", "none").equals("adx")) {
            this.adManager.loadAdxInterstitial(this.activity, this.activity);
        } else if (this.preferences.getString("SoundFull", "none").equals("ad-adx")) {
            this.adManager.loadAdmobInterstitial(this.activity, this.activity);
            this.adManager.loadAdxInterstitial(this.activity, this.activity);
        }
    }

    private void showAd() {
        // Uses the same SoundFull values as loadFullAds, which StoragePermissionCallback calls
        // when a download starts.
        if (this.preferences.getString("SoundFull", "none").equals("admob")) {
            this.adManager.showAdmobInterstitial();
        } else if (this.preferences.getString("SoundFull", "none").equals("adx")) {
            this.adManager.showAdxInterstitial();
        } else if (this.preferences.getString("SoundFull", "none").equals("ad-adx")) {
            // alternate between the two ad networks
            if (this.preferences.getBoolean("SoundFullAds", true)) {
                this.preferencesEditor.putBoolean("SoundFullAds", false);
                this.adManager.showAdmobInterstitial();
            } else {
                this.preferencesEditor.putBoolean("SoundFullAds", true);
                this.adManager.showAdxInterstitial();
            }

            this.preferencesEditor.commit();
            this.preferencesEditor.apply();
        }
    }
}
