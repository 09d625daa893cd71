/*
 * Finishes an effect download started by PermissionCallback, reaching the adapter, row holder and
 * position through PermissionCallback and its EffectClickListener. Success hides the row's
 * progress bar, applies the effect, stores the row's name as selected and redraws the list on the
 * UI thread. Error only hides the bar. Both outcomes clear the shared download flag and run the
 * ad-frequency check.
 */
package app.effects.ui;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import android.view.View;

import app.background.PrefsHelper;

import krk.anime.animekeyboard.effects.new_effects.AMNewEffectsActivity;

public class DownloadCallback implements OnDownloadListener {
    public final PermissionCallback permissionCallback;

    public DownloadCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onDownloadComplete() {
        permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
        // Applies whatever jsonFileName holds now, which PermissionCallback.onGranted set on the
        // latest tap.
        permissionCallback.clickListener.adapter.applySelectedEffect();
        PrefsHelper.putString(
                permissionCallback.clickListener.adapter.activity,
                "effect_new_path_tmp",
                permissionCallback.clickListener.adapter.effects.get(permissionCallback.clickListener.position).getName());
        permissionCallback.clickListener.adapter.activity.runOnUiThread(new NestedRefreshRunnable(this));
        AMNewEffectsActivity.isDownloading = false;
        EffectAdapter.triggerAdCheck(permissionCallback.clickListener.adapter);
    }

    @Override
    public void onError(Error error) {
        permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
        AMNewEffectsActivity.isDownloading = false;
        EffectAdapter.triggerAdCheck(permissionCallback.clickListener.adapter);


    }


}
