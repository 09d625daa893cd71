/*
 * RecyclerView adapter for GIF keyboard backgrounds. Each tile shows the theme's small GIF from
 * the base URL stored in preferences, and the theme whose name is saved under gif_name_tmp gets
 * the check icon. A tap starts the chain of GifClickListener, GifPermissionCallback and the
 * download callbacks, which reach back into this adapter's public fields. It also paces
 * interstitial ads: the GifBgFull preference picks the network, an ad is loaded before a large GIF
 * download, and it is shown when that download ends if the counter is on its interval. The static
 * gifSelected and currentPosition fields are shared by all instances.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import ads.AdCounter;
import config.AppConfig;
import app.diy.fragments.BackgroundTabFragment;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMLorroViaThemeModel;

/**
 * Adapter for GIF backgrounds in the DIY keyboard screen.
 */
public class LorroViaAdapter extends RecyclerView.Adapter<LorroViaAdapter.GifViewHolder> {


    public Activity _activity;
    public ArrayList<AMLorroViaThemeModel> themes;

    /**
     * currentTheme and the static currentPosition hold whichever item was bound last, not the
     * tapped or selected one.
     */
    public AMLorroViaThemeModel currentTheme = null;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public static boolean gifSelected;
    public File backgroundDir;
    /**
     * Written by GifPermissionCallback before the large GIF download and read by
     * GifBigDownloadCallback to load the background.
     */
    public String bigPreviewPath;
    public RelativeLayout.LayoutParams itemLayoutParams;
    public static int currentPosition;

    public BackgroundTabFragment.DownloadListener downloadDialog;

    // Ads
    public AdManager adManager;
    public AdCounter adPacer;

    public LorroViaAdapter(Activity _activity, ArrayList<AMLorroViaThemeModel> themes, BackgroundTabFragment.DownloadListener dialog) {

        // Any exception here is swallowed, leaving every field after the failing step null.
        try {
            this._activity = _activity;
            this.themes = themes;
            prefs = PreferenceManager.getDefaultSharedPreferences(_activity);
            prefsEditor = prefs.edit();

            adManager = new AdManager(this._activity);
            adPacer = new AdCounter(this._activity);

            downloadDialog = dialog;
            // Tile width is half the saved screen width; with the 720 default, the width is 360
            // and the height is 360 / 1.52 = 236.84, truncated to 236.
            int screenW = PrefsHelper.getInt(_activity, "screenWidth", 720) / 2;
            itemLayoutParams = new RelativeLayout.LayoutParams(screenW, (int) (screenW / 1.52));
        } catch (Exception ignored) {}
    }

    /**
     * These static entry points let the download callbacks drive the private ad methods.
     */
    public static void showAdIfDue(LorroViaAdapter adapter) {
        adapter.showAdOnInterval();
    }

    public static void loadAdForDownload(LorroViaAdapter adapter) {
        adapter.loadInterstitial();
    }

    // Shows an interstitial every time the counter reaches a multiple of its interval
    private void showAdOnInterval() {
        // The check runs before increment, so a count of 0 shows an ad; with an interval of 3,
        // counts 0, 3 and 6 each show one. An interval of 0 throws ArithmeticException.
        if (adPacer.getCount() % adPacer.getInterval() == 0) {
            showInterstitial();
        }
        adPacer.increment();
    }

    private void loadInterstitial() {
        // GifBgFull selects the network: "admob" loads AdMob, "adx" loads Adx only, "ad-adx" loads
        // AdMob and then Adx, and any other value, including the "none" default, loads nothing.
        if (prefs.getString("GifBgFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(_activity, _activity);
        } else {
            if (!prefs.getString("GifBgFull", "none").equals("adx")) {
                if (!prefs.getString("GifBgFull", "none").equals("ad-adx")) {
                    return;
                }
                adManager.loadAdmobInterstitial(_activity, _activity);
            }
            adManager.loadAdxInterstitial(_activity, _activity);
        }
    }

    private void showInterstitial() {
        if (prefs.getString("GifBgFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("GifBgFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("GifBgFull", "none").equals("ad-adx")) {
            // Alternate between the two networks
            if (prefs.getBoolean("GifBgFullAds", true)) {
                prefsEditor.putBoolean("GifBgFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("GifBgFullAds", true);
                adManager.showAdxInterstitial();
            }
            // commit stores the flip synchronously, so the alternation carries over between calls.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    @Override public int getItemCount() { return themes.size(); }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, @SuppressLint("RecyclerView") int position) {

        currentTheme = themes.get(position);
        currentPosition = position;

        if (!new File(AppConfig.getStoragePath()).exists()) {
            new File(AppConfig.getStoragePath()).mkdir();
        }

        // The thumbnail URL is the stored base URL plus the theme's small GIF path, loaded from
        // the network on each bind; a failed load shows the broken-image drawable.
        String baseUrl = prefs.getString(BackgroundUtils.baseUrlKey, "");
        String previewUrl = baseUrl + currentTheme.getGIF_Small_Bg();
        Glide.with(_activity).load(previewUrl).error(R.drawable.ic_broken_image_fill).into(holder.thumbnail);

        // The stored name must equal the theme name exactly.
        if (prefs.getString("gif_name_tmp", "").equals(themes.get(position).getName())) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // The click is attached to the thumbnail rather than itemLayout, and it captures the
        // position at bind time.
        holder.thumbnail.setOnClickListener(new GifClickListener(this, position));


    }


    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.diy_gif_list_item, parent, false));
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public ImageView thumbnail, selectedIcon, checkIcon;

        public GifViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            selectedIcon = view.findViewById(R.id.selectedIcon);
            checkIcon = view.findViewById(R.id.checkIcon);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
            itemLayout.setLayoutParams(itemLayoutParams);
        }
    }
    /**
     * Posts notifyDataSetChanged to the UI thread through AMDiyActivity.instance, which has to be
     * set when this is called.
     */
    public void refreshAdapter(){
        AMDiyActivity amDiyActivity = AMDiyActivity.instance;
        amDiyActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
