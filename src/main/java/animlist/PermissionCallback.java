/*
 * Continues a row tap once storage permission is granted. While another download is marked as
 * running, it only shows a toast. Otherwise, if the row's extracted folder already exists, it
 * applies that folder directly. If not, it shows the progress ring, sets the shared isDownloading
 * flag, loads interstitials and starts downloading the row's file into the animation folder, wired
 * to StartListener, PauseListener, CancelListener, ProgressListener and DownloadCallback.
 */
package animlist;

import com.downloader.PRDownloader;

import android.view.View;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.meldevan.PermissionDialogs;

import config.AppConfig;

import java.io.File;

import krk.anime.animekeyboard.animation.AMAnimationListActivity;

public class PermissionCallback implements PermissionDialogs.PermissionResultListener {
    public final ItemClickListener listener;

    public PermissionCallback(ItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Left empty; all the work happens in onGranted.
     */
    @Override
    public void onResult(boolean isGranted) {

    }

    @Override
    public void onGranted() {
        // mkdir creates only this one folder, not any missing parents.
        if (!listener.adapter.animDir.exists()) {
            listener.adapter.animDir.mkdir();
        }

        if(AMAnimationListActivity.isDownloading){
            Toast.makeText(listener.adapter.activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
        }else{
            // Same slice as in the adapter: for "dl/wave.zip" the folder is
            // AppConfig.getAnimationFolder() + "/wave", and its existence marks a finished
            // download.
            String animFolderPath = AppConfig.getAnimationFolder()+listener.adapter.themeModels.get(listener.position).getFilePath().substring(listener.adapter.themeModels.get(listener.position).getFilePath().lastIndexOf(
                    '/'),listener.adapter.themeModels.get(listener.position).getFilePath().lastIndexOf('.'));
            File f = new File(animFolderPath);
            if(f.exists()){
                // Already downloaded: apply it directly
                listener.holder.progressBar.setVisibility(View.GONE);
                listener.adapter.prefsEditor.putString("anim_path_tmp",animFolderPath);
                listener.adapter.prefsEditor.commit();
                listener.adapter.applyThemeAnimation(animFolderPath);
                listener.adapter.activity.runOnUiThread(new RefreshRunnable(this));
                LatinIME.lIme.setAnimation();
            }
            else{
                listener.holder.progressBar.setVisibility(View.VISIBLE);
                String url = listener.adapter.themeModels.get(listener.position).getFilePath();
                String dirPath = listener.adapter.animDir.getAbsolutePath();
                AMAnimationListActivity.isDownloading = true;
                AnimationListAdapter.loadAdsForDownload(listener.adapter);
                // The file name keeps the leading slash, so it is "/wave.zip", the same name that
                // applyAnimation extracts from animDir.
                PRDownloader.download(url, dirPath, animFolderPath.substring(animFolderPath.lastIndexOf('/')) +".zip")
                    .build()
                    .setOnStartOrResumeListener(new StartListener(this))
                    .setOnPauseListener(new PauseListener(this))
                    .setOnCancelListener(new CancelListener(this))
                    .setOnProgressListener(new ProgressListener(this))
                    .start(new DownloadCallback(this, new StringBuilder(animFolderPath)));
            }
        }
    }
}
