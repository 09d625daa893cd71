/*
 * Runs once storage permission is granted for a tapped sound row. If a download is already running
 * it only shows a toast. Otherwise it builds a local path from the sounds directory and the file
 * name of the row's remote path. An existing file is applied, saved and played at once; a missing
 * one is downloaded there with progress shown, and DownloadCallback finishes the same steps.
 */
package app.sound;

import app.background.PrefsHelper;
import config.AppConfig;
import com.androidnetworking.AndroidNetworking;

import android.view.View;
import android.widget.Toast;

import com.androidnetworking.common.Priority;
import com.meldevan.PermissionDialogs;

import java.io.File;

import krk.anime.animekeyboard.sounds.AMSoundListActivity;

public class StoragePermissionCallback implements PermissionDialogs.PermissionResultListener {
    public final ItemClickListener listener;

    public StoragePermissionCallback(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public void onGranted() {
        if (!listener.adapter.soundDirectory.exists()) {
            listener.adapter.soundDirectory.mkdir();
        }
        // The static flag allows one download at a time across all rows; DownloadCallback clears
        // it on completion or error.
        if (AMSoundListActivity.isDownloading) {
            Toast.makeText(listener.adapter.activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(AppConfig.getSoundsPath());
            String filePath = listener.adapter.sounds.get(listener.position).getFilePath();
            // Keeps the leading slash: a remote path ending in "/rain.mp3" gives "/rain.mp3",
            // which is appended to the sounds directory.
            String path = filePath.substring(listener.adapter.sounds.get(listener.position).getFilePath().lastIndexOf('/'));
            stringBuilder.append(path);
            if (new File(stringBuilder.toString()).exists()) {
                listener.holder.progressBar.setVisibility(View.GONE);
                listener.adapter.selectedSoundPath = stringBuilder.toString();
                listener.adapter.applySound();
                PrefsHelper.putString(listener.adapter.activity, "sound_path_tmp", stringBuilder.toString());
                // Clicks only reach here from rows 2 and up, so the position passed as type is
                // never 1 and playSound loads from this path.
                listener.adapter.playSound(listener.position, stringBuilder.toString());
                listener.adapter.activity.runOnUiThread(new DownloadNotifyRunnable(this));
            } else {
                // Set before the request starts, so another tap while it runs gets the toast
                // above.
                AMSoundListActivity.isDownloading = true;
                filePath = listener.adapter.sounds.get(listener.position).getFilePath();
                listener.holder.progressBar.setVisibility(View.VISIBLE);
                SoundThemeAdapter.runFullAdLoad(listener.adapter);
                // Saves into the sounds directory under the same file name; the full path goes to
                // DownloadCallback.
                AndroidNetworking.download(filePath, AppConfig.getSoundsPath(), path)
                        .setTag("downloadTest")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressUpdater(this))
                        .startDownload(new DownloadCallback(this, stringBuilder));
            }
        }
    }

    @Override
    public void onResult(boolean isGranted) {
    }
}
