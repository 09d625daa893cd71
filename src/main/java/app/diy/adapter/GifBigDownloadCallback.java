/*
 * Finishes the large GIF background download started by GifPermissionCallback. On success it loads
 * the file at the adapter's bigPreviewPath as the keyboard background, flags the change in
 * AppConfig and refreshes the list. On either outcome it dismisses the download dialog and lets
 * LorroViaAdapter decide whether to show an interstitial.
 */
package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.error.ANError;

import config.AppConfig;
import krk.anime.animekeyboard.diy.AMDiyActivity;

public class GifBigDownloadCallback implements DownloadListener {
    public final GifPermissionCallback permissionCallback;

    public GifBigDownloadCallback(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onDownloadComplete() {
        ((AMDiyActivity) permissionCallback.clickListener.adapter._activity).loadBackgroundImage(permissionCallback.clickListener.adapter.bigPreviewPath);
        permissionCallback.clickListener.adapter.downloadDialog.dismiss();
        AppConfig.lorroViaChanged = true;
        AMDiyActivity.instance.runOnUiThread(new GifApplyRunnable(this));

        // Show ad after GIF big image finished download
        LorroViaAdapter.showAdIfDue(permissionCallback.clickListener.adapter);
    }

    @Override
    public void onError(ANError anError) {
        LorroViaAdapter.showAdIfDue(permissionCallback.clickListener.adapter);

        permissionCallback.clickListener.adapter.downloadDialog.dismiss();
    }
}
