/*
 * Continues a tap on any row except the "none" row once the storage permission request has
 * finished. onGranted makes sure the effects folder exists, then chooses one of three cases. If
 * the shared download flag is set, it only shows a toast. If no folder with the effect's name
 * exists, it starts downloading "<name>.zip" into the effects folder with the listeners that drive
 * progress and installation. Otherwise it applies the existing folder at once. onResult does
 * nothing.
 */
package anime.animekeyboard.effects;

import app.background.PrefsHelper;

import android.widget.Toast;

import com.meldevan.PermissionDialogs;

import java.io.File;

import com.downloader.PRDownloader;
import android.view.View;

public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback implements PermissionDialogs.PermissionResultListener {
    public final EffectListAdapter$EffectClickListener clickListener;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback(EffectListAdapter$EffectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onGranted() {
        if (!this.clickListener.adapter.themesDir.exists()) {
            // File.mkdir creates only the last level of the path, so the parent folders must
            // already exist.
            this.clickListener.adapter.themesDir.mkdir();
        }

        String themePath = this.clickListener.adapter.themesDir.getAbsolutePath() + "/" + this.clickListener.adapter.themes.get(this.clickListener.position).getName();
        if (AMEffectListActivity.downloadInProgress) {
            Toast.makeText(this.clickListener.adapter.activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
        } else {
            File themeFile = new File(themePath);
            // The check looks for the unpacked folder, not the zip, so an effect that has already
            // been installed is applied without downloading it again.
            if (!themeFile.exists()) {
                this.clickListener.holder.progressBar.setVisibility(View.VISIBLE);
                // The flag is static and shared by all rows, so only one download can run at a
                // time until installEffect or onError clears it.
                AMEffectListActivity.downloadInProgress = true;
                // The ad is loaded when the download starts. The ad counter is ticked only after
                // the download ends.
                EffectListAdapter.loadInterstitials(this.clickListener.adapter);
                PRDownloader.download(this.clickListener.adapter.themes.get(this.clickListener.position).getZipFilePath(), this.clickListener.adapter.themesDir.getAbsolutePath(), this.clickListener.adapter.themes.get(this.clickListener.position).getName() + ".zip").build().setOnStartOrResumeListener(new EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadStartListener(this)).setOnPauseListener(new EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadPauseListener(this)).setOnCancelListener(new EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadCancelListener(this)).setOnProgressListener(new EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadProgressListener(this)).start(new EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadResultListener(this));
            } else {
                String effectName = this.clickListener.adapter.themes.get(this.clickListener.position).getName();
                String path = this.clickListener.adapter.themesDir.getAbsolutePath();
                // This is the same path that installEffect applies after a download: the effects
                // folder plus the effect's name.
                this.clickListener.adapter.applyEffectPath(path + "/" + effectName);
                PrefsHelper.putString(this.clickListener.adapter.activity, "old_effect_tmp", effectName);
                this.clickListener.adapter.activity.runOnUiThread(new EffectListAdapter$EffectClickListener$DownloadPermissionCallback$ApplyEffectRunnable(this));
            }

        }
    }

    @Override
    public void onResult(boolean flag) {
    }
}
