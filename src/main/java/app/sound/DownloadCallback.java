/*
 * Finishes a sound download started by StoragePermissionCallback. On success it stores the
 * downloaded file path as the current sound, applies and plays it, and refreshes the list. On
 * success or error it hides the row's progress bar, clears the shared downloading flag and runs
 * the adapter's ad check.
 */
package app.sound;

import app.background.PrefsHelper;
import com.androidnetworking.interfaces.DownloadListener;

import android.view.View;

import com.androidnetworking.error.ANError;

import krk.anime.animekeyboard.sounds.AMSoundListActivity;

public class DownloadCallback implements DownloadListener {
    public final StoragePermissionCallback permissionCallback;
    /**
     * Full local path of the file, built by the permission callback before the download starts and
     * shared with it.
     */
    public final StringBuilder fullPath;

    public DownloadCallback(StoragePermissionCallback storagePermissionCallback, StringBuilder fullPath) {
        this.permissionCallback = storagePermissionCallback;
        this.fullPath = fullPath;
    }

    @Override
    public void onDownloadComplete() {
        this.permissionCallback.listener.holder.progressBar.setVisibility(View.GONE);
        this.permissionCallback.listener.adapter.selectedSoundPath = this.fullPath.toString();
        this.permissionCallback.listener.adapter.applySound();
        PrefsHelper.putString(this.permissionCallback.listener.adapter.activity, "sound_path_tmp", this.fullPath.toString());
        this.permissionCallback.listener.adapter.playSound(this.permissionCallback.listener.position, this.fullPath.toString());
        // Rebinding reads the sound_path_tmp value written above, so the checkmark moves to the
        // downloaded row.
        this.permissionCallback.listener.adapter.activity.runOnUiThread(new DownloadDoneNotifyRunnable(this));
        AMSoundListActivity.isDownloading = false;
        SoundThemeAdapter.runAdCheck(this.permissionCallback.listener.adapter);
    }

    @Override
    public void onError(ANError error) {
        this.permissionCallback.listener.holder.progressBar.setVisibility(View.GONE);
        // Clearing the flag lets a later tap start another download.
        AMSoundListActivity.isDownloading = false;
        SoundThemeAdapter.runAdCheck(this.permissionCallback.listener.adapter);
    }
}
