/*
 * Finishes a download started by PermissionCallback: on success it saves the folder path to
 * "anim_path_tmp" and has the adapter extract and apply the zip. On success or error it clears the
 * shared isDownloading flag and counts the download toward the next interstitial.
 */
package animlist;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import krk.anime.animekeyboard.animation.AMAnimationListActivity;

public class DownloadCallback implements OnDownloadListener {
    public final PermissionCallback callback;
    /**
     * Full folder path that PermissionCallback computed before the download began.
     */
    public final StringBuilder animFolderPath;

    public DownloadCallback(PermissionCallback callback, StringBuilder animFolderPath) {
        this.callback = callback;
        this.animFolderPath = animFolderPath;
    }

    @Override
    public void onDownloadComplete() {
        callback.listener.adapter.prefsEditor.putString("anim_path_tmp", animFolderPath.toString());
        callback.listener.adapter.prefsEditor.commit();
        callback.listener.adapter.applyAnimation(callback.listener.holder, callback.listener.position);
        AMAnimationListActivity.isDownloading=false;
        AnimationListAdapter.afterDownloadAd(callback.listener.adapter);
    }

    @Override
    public void onError(Error error) {
        AMAnimationListActivity.isDownloading = false;
        AnimationListAdapter.afterDownloadAd(callback.listener.adapter);
    }
}
