/*
 * Binds background models to square thumbnail cells and, on a tap, makes the chosen image the
 * keyboard background of the hosting AMDiyActivity. A tap passes a network check and a
 * storage-permission request. Once permission is granted, the choice is saved to shared
 * preferences. The full image is then loaded from local storage, or downloaded there first. The
 * shared pendingBackgroundPath lets late download callbacks tell whether they are still the latest
 * choice. Full-screen ads are preloaded before a download and shown by a counter after it ends,
 * with the ad calls picked by the "BgFull" preference.
 */
package ui.background;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.squareup.picasso.Picasso;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMBackgroundThemeModel;

import app.background.BackgroundUtils;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.diy.fragments.LorroViaFragment;

import ads.AdCounter;
import config.AppConfig;

import com.meldevan.PermissionDialogs;
import com.meldevan.PermissionDialogs.PermissionResultListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    /**
     * Static and rebuilt by every constructor, so holders of every instance use the size from the
     * most recently created adapter.
     */
    public static FrameLayout.LayoutParams itemLayoutParams;
    public Activity activity;
    public AdCounter adCounter;
    public AdManager adManager;
    public List<AMBackgroundThemeModel> backgrounds = new ArrayList<>();
    /**
     * One editor made in the constructor is shared by every preference write in this adapter.
     */
    public SharedPreferences.Editor editor;
    public String pendingBackgroundPath;
    public SharedPreferences prefs;
    public ProgressDialog progressDialog;

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public ImageView selectedMark;
        public ImageView thumbnail;

        public BackgroundViewHolder(View view) {
            super(view);
            this.root = (RelativeLayout) view.findViewById(R.id.root);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.selectedMark = (ImageView) view.findViewById(R.id.selectedMark);
            // Every cell is forced to the square size computed in the adapter constructor.
            this.root.setLayoutParams(BackgroundAdapter.itemLayoutParams);
        }
    }

    public BackgroundAdapter(Activity activity, List<AMBackgroundThemeModel> backgrounds) {
        this.activity = activity;
        this.backgrounds = backgrounds;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.editor = this.prefs.edit();
        this.adManager = new AdManager(this.activity);
        this.adCounter = new AdCounter(this.activity);
        this.progressDialog = new ProgressDialog(this.activity);
        // The stored screen width, 720 by default, is split into six to match the six grid columns
        // of the category rows; 720 gives cells of 120 by 120.
        int screenWidth = PrefsHelper.getInt(activity, "screenWidth", 720) / 6;
        itemLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
    }

    /**
     * Shows the full-screen ad when the counter is a multiple of the interval, then increments the
     * counter either way; with an interval of 3, a count of 3 shows the ad and a count of 4 does
     * not.
     */
    private void showInterstitialIfDue() {
        if (this.adCounter.getCount() % this.adCounter.getInterval() == 0) {
            showInterstitialAd();
        }
        this.adCounter.increment();
    }

    /**
     * Loads the interstitial named by "BgFull" before it is needed: "admob" runs the Admob load,
     * "adx" the Adx load, and "ad-adx" reaches both loads; any other value, including the "none"
     * default, loads nothing.
     */
    private void preloadFullScreenAd() {
        if (this.prefs.getString("BgFull", "none").equals("admob")) {
            AdManager adManager = this.adManager;
            Activity activity = this.activity;
            adManager.loadAdmobInterstitial(activity, activity);
        } else {
            if (!this.prefs.getString("BgFull", "none").equals("adx")) {
                if (!this.prefs.getString("BgFull", "none").equals("ad-adx")) {
                    return;
                }
                AdManager adManager = this.adManager;
                Activity activity = this.activity;
                adManager.loadAdmobInterstitial(activity, activity);
            }
            AdManager adManager = this.adManager;
            Activity activity = this.activity;
            adManager.loadAdxInterstitial(activity, activity);
        }
    }

    /**
     * With "ad-adx" the "BgFullAds" flag, true by default, is flipped and saved before each show,
     * so calls alternate and the first one uses the Admob method.
     */
    private void showInterstitialAd() {
        String adSourceKey = "BgFull";
        if (this.prefs.getString(adSourceKey, "none").equals("admob")) {
            this.adManager.showAdmobInterstitial();
        } else if (this.prefs.getString(adSourceKey, "none").equals("adx")) {
            this.adManager.showAdxInterstitial();
        } else if (this.prefs.getString(adSourceKey, "none").equals("ad-adx")) {
            if (this.prefs.getBoolean("BgFullAds", true)) {
                this.editor.putBoolean("BgFullAds", false);
                this.adManager.showAdmobInterstitial();
            } else {
                this.editor.putBoolean("BgFullAds", true);
                this.adManager.showAdxInterstitial();
            }
            this.editor.commit();
            this.editor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return this.backgrounds.size();
    }

    /**
     * Dismisses only when the dialog exists; the download callbacks call this more than once.
     */
    public void hideProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder backgroundViewHolder, @SuppressLint("RecyclerView") int i) {
        // The thumbnail URL is the stored base URL, empty by default, followed by the model's
        // preview path; the loading drawable shows until Picasso finishes.
        Picasso.get().load(this.prefs.getString(BackgroundUtils.baseUrlKey, "") + this.backgrounds.get(i).getPreview()).placeholder(R.drawable.loading).into(backgroundViewHolder.thumbnail);
        ImageView selectedMark = backgroundViewHolder.selectedMark;
        // The mark is VISIBLE (0) only for the model whose background equals the saved
        // "bg_name_tmp" and GONE (8) otherwise, so a notifyDataSetChanged after a choice moves it.
        int visibility = this.prefs.getString("bg_name_tmp", "").equals(this.backgrounds.get(i).getBackground()) ? 0 : 8;
        selectedMark.setVisibility(visibility);
        backgroundViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundAdapter.this.applyBackground(backgrounds.get(i));
            }
        });
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item root's own layout params are ignored; the holder
        // sets the square params instead.
        return new BackgroundViewHolder(((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.item_background, null, false));
    }

    public void applyBackground(final AMBackgroundThemeModel model) {
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            // All work happens in onGranted; onResult has an empty body.
            PermissionDialogs.requestWithRationale(0, this.activity, new PermissionResultListener() {
                @Override
                public void onGranted() {
                    // The choice is saved before any image loads: a background is marked selected,
                    // the GIF choice and both blur values are cleared, and the name drives the
                    // thumbnail mark.
                    editor.putBoolean("bg_select", true);
                    editor.putBoolean("gif_select", false);
                    editor.putString("bg_name_tmp", model.getBackground());
                    editor.putString("from_bg", "sdcard");
                    editor.putInt("blur_progress", 0);
                    editor.putInt("blur_progress_per", 0);
                    editor.putString("gif_name_tmp", "");
                    editor.commit();
                    // The GIF list, if one exists, is refreshed so it reflects the cleared GIF
                    // choice.
                    RecyclerView.Adapter gifAdapter = LorroViaFragment.gifAdapter;
                    if (gifAdapter != null) {
                        gifAdapter.notifyDataSetChanged();
                    }
                    String fullBasePath = AppConfig.getStoragePath();
                    // The storage root and its DIYBackground folder are created before a download
                    // targets them; the storage path is joined to "DIYBackground" with no
                    // separator added.
                    new File(AppConfig.getStoragePath()).mkdirs();
                    new File(fullBasePath + "DIYBackground").mkdirs();
                    String fullBasePath2 = AppConfig.getStoragePath();
                    // Keeps the text after the last '/' (char 47); "bg/sky.png" gives "sky.png",
                    // and a name with no '/' is kept whole because lastIndexOf returns -1.
                    String backgroundName = model.getBackground().substring(model.getBackground().lastIndexOf(47) + 1);
                    StringBuilder sb = new StringBuilder();
                    sb.append(fullBasePath2);
                    sb.append("DIYBackground/");
                    sb.append(backgroundName);
                    // The latest choice. A download's callback applies its own targetPath only
                    // while it is still the latest choice.
                    pendingBackgroundPath = sb.toString();
                    final String targetPath = pendingBackgroundPath;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("/");
                    sb2.append(new File(model.getBackground()).getName());
                    String backgroundFileName = sb2.toString();
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(AppConfig.getStoragePath());
                    sb3.append("DIYBackground");
                    // This folder plus "/name" is the same file as pendingBackgroundPath, so a
                    // file already on storage skips the download.
                    if (!new File(sb3.toString(), backgroundFileName).exists()) {
                        // The spinner cannot be closed by touching outside; the callbacks and the
                        // local-file branch close it.
                        ProgressDialog dialog = progressDialog;
                        if (dialog != null) {
                            dialog.setTitle("Downloading Background");
                            progressDialog.setMessage("Loading...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                        }
                        // The full image URL is the base URL plus the model's background path,
                        // while the thumbnail used the preview path.
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append(prefs.getString(BackgroundUtils.baseUrlKey, ""));
                        sb4.append(model.getBackground());
                        String url = sb4.toString();
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append(AppConfig.getStoragePath());
                        sb5.append("DIYBackground");
                        // Preloading while the download runs lets the ad be ready when
                        // showInterstitialIfDue runs in the callbacks.
                        preloadFullScreenAd();
                        // The file is saved as backgroundFileName inside DIYBackground, which is
                        // exactly targetPath; progress updates are ignored.
                        AndroidNetworking.download(url, sb5.toString(), backgroundFileName).setTag("downloadTest").setPriority(Priority.IMMEDIATE).build().setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long done, long total) {
                            }
                        }).startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                Log.w("msg", "DownloadListener== ");
                                // Applied only while no other background was chosen meanwhile.
                                if (targetPath.equals(pendingBackgroundPath)) {
                                // The downloaded file is decoded to a bitmap and handed to the
                                // activity; success and failure both count toward the ad interval.
                                Glide.with(activity).asBitmap().load(targetPath).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        Log.w("msg", "onResourceReady");
                                        ((AMDiyActivity) activity).setKeyboardBackground(bitmap);
                                        showInterstitialIfDue();
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable drawable) {
                                        showInterstitialIfDue();
                                        Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                                        super.onLoadFailed(drawable);
                                    }
                                });
                                } else {
                                    // A superseded download still counts toward the ad interval
                                    // but leaves the current background alone.
                                    showInterstitialIfDue();
                                }
                                // These run without waiting for the Glide load: the dialog closes,
                                // thumbnails redraw so the mark moves, and the activity reloads
                                // its custom list.
                                hideProgressDialog();
                                notifyDataSetChanged();
                                AppConfig.backgroundRefresh = false;
                                ((AMDiyActivity) activity).loadCustomBgList();
                                try {
                                    hideProgressDialog();
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // A failed download closes the dialog and counts toward the ad
                                // interval, but the choice already saved in preferences stays.
                                showInterstitialIfDue();
                                Log.w("msg", String.valueOf(error.getMessage()));
                                hideProgressDialog();
                            }
                        });
                    } else {
                        // An existing file is decoded straight away; this branch neither shows an
                        // interstitial nor counts toward one.
                        Glide.with(activity).asBitmap().load(pendingBackgroundPath).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable drawable) {
                                Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                                super.onLoadFailed(drawable);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                Log.w("msg", "onResourceReady");
                                ((AMDiyActivity) activity).setKeyboardBackground(bitmap);
                            }
                        });
                        // The dialog was not shown in this branch, so this closes one left open by
                        // an earlier download.
                        progressDialog.dismiss();
                        notifyDataSetChanged();
                        AppConfig.backgroundRefresh = false;
                        ((AMDiyActivity) activity).loadCustomBgList();
                    }
                    // In both branches these run right after the load or download starts, so
                    // "bg_bitmap_tmp" holds this choice before any callback arrives, even one that
                    // later fails.
                    BackgroundUtils.bgCopyPending = true;
                    editor.putString("bg_bitmap_tmp", pendingBackgroundPath);
                    editor.commit();
                }

                @Override
                public void onResult(boolean result) {
                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        } else {
            Toast.makeText(this.activity, "Network Error...!", Toast.LENGTH_SHORT).show();
        }
    }
}
