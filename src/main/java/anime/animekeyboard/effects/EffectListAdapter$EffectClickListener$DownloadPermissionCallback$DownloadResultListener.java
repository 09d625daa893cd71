/*
 * Ends an effect download. On success it passes the clicked row to installEffect, which unpacks
 * the zip, applies the effect and clears the download flag. On error it clears the flag and ticks
 * the ad counter, and leaves the progress bar as it was.
 */
package anime.animekeyboard.effects;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadResultListener implements OnDownloadListener {
    public final EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadResultListener(EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onDownloadComplete() {
        this.permissionCallback.clickListener.adapter.installEffect(this.permissionCallback.clickListener.holder, this.permissionCallback.clickListener.position);
    }

    @Override
    public void onError(Error error) {
        AMEffectListActivity.downloadInProgress = false;
        EffectListAdapter.tickAds(this.permissionCallback.clickListener.adapter);
    }
}
