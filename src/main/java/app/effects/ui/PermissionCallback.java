/*
 * Continues an effect pick once storage permission is granted; onResult does nothing. onGranted
 * makes sure effectDir exists and puts the chosen model's file name into the adapter's
 * jsonFileName. It then takes one of three paths. If another download is running, it shows a
 * toast. If no file of that name is in effectDir yet, it starts a PRDownloader download there.
 * Otherwise it applies the effect at once, records its name and redraws the list.
 */
package app.effects.ui;

import app.background.PrefsHelper;

import com.meldevan.PermissionDialogs;

import com.downloader.PRDownloader;

import android.view.View;
import android.widget.Toast;

import java.io.File;

import krk.anime.animekeyboard.effects.new_effects.AMNewEffectsActivity;

public class PermissionCallback implements PermissionDialogs.PermissionResultListener {
    public final EffectClickListener clickListener;

    public PermissionCallback(EffectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean isGranted) {
    }

    @Override
    public void onGranted() {
        if (!clickListener.adapter.effectDir.exists()) {
            clickListener.adapter.effectDir.mkdir();
        } //Create the download folder if it is missing
        clickListener.adapter.jsonFileName =  clickListener.adapter.effects.get(clickListener.position).getJsonFilePath();
        // For example, "effects/fire.json" becomes "fire.json". A path without '/' stays whole,
        // since lastIndexOf returns -1 and adding 1 gives 0.
        clickListener.adapter.jsonFileName =  clickListener.adapter.jsonFileName.substring( clickListener.adapter.jsonFileName.lastIndexOf("/") + 1); //Keep only the file name
        String jsonFilePath = clickListener.adapter.effectDir.getAbsolutePath() + "/" + clickListener.adapter.jsonFileName;
        // The flag is static, set below and cleared by DownloadCallback, so only one effect
        // downloads at a time.
        if (AMNewEffectsActivity.isDownloading) {
            Toast.makeText(clickListener.adapter.activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
        } else if (!new File(jsonFilePath).exists()) { //Check if content already downloaded
            clickListener.holder.progressBar.setVisibility(View.VISIBLE);
            // The variable now holds the model's source path, passed as the download URL rather
            // than the local path.
            jsonFilePath =  clickListener.adapter.effects.get(clickListener.position).getJsonFilePath();
            String downloadDirectoryPath = clickListener.adapter.effectDir.getAbsolutePath();
            String jsonFileName = clickListener.adapter.jsonFileName;
            // This is set before the download starts, so a tap during the download reaches the
            // toast branch.
            AMNewEffectsActivity.isDownloading = true;
            // Interstitials are loaded each time a download starts.
            EffectAdapter.loadInterstitials(clickListener.adapter);
            // The file is saved as effectDir/jsonFileName, the same path checked above, so a later
            // pick of this effect skips the download.
            PRDownloader.download(jsonFilePath, downloadDirectoryPath, jsonFileName)
                    .build()
                    .setOnStartOrResumeListener(new StartListener(this))
                    .setOnPauseListener(new PauseListener(this))
                    .setOnCancelListener(new CancelListener(this))
                    .setOnProgressListener(new ProgressListener(this))
                    .start(new DownloadCallback(this));
        } else {
            clickListener.adapter.applySelectedEffect();
            PrefsHelper.putString( clickListener.adapter.activity, "effect_new_path_tmp",  clickListener.adapter.effects.get(clickListener.position).getName());
            clickListener.adapter.activity.runOnUiThread(new UiRefreshRunnable(this));
        }
    }

}
