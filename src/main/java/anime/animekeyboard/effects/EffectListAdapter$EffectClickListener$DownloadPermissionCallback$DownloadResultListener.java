package anime.animekeyboard.effects;

import download.DownloadError;
import download.DownloadListener;

/**
 * onComplete unpacks and applies the effect. onError only frees the download slot and ticks the ad
 * counter, leaving the progress bar visible.
 */
public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadResultListener implements DownloadListener {
    public final EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadResultListener(EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onComplete() {
        this.permissionCallback.clickListener.adapter.installEffect(this.permissionCallback.clickListener.holder, this.permissionCallback.clickListener.position);
    }

    @Override
    public void onError(DownloadError error) {
        AMEffectListActivity.downloadInProgress = false;
        EffectListAdapter.tickAds(this.permissionCallback.clickListener.adapter);
    }
}
