/*
 * Completion listener for a font download started by FontPermissionCallback. On success it saves
 * the path held in the shared StringBuilder under font_path_tmp, applies that font, hides the
 * tile's progress bar and posts a list refresh to the UI thread. On error it only hides the
 * progress bar, so the saved font path is left unchanged.
 */
package app.diy.adapter;

import com.androidnetworking.interfaces.DownloadListener;
import android.view.View;

import com.androidnetworking.error.ANError;

import app.background.PrefsHelper;
import krk.anime.animekeyboard.diy.AMDiyActivity;

public class FontDownloadCallback implements DownloadListener {
    public final StringBuilder builder;
    public final FontPermissionCallback permissionCallback;

    public FontDownloadCallback(FontPermissionCallback permissionCallback, StringBuilder builder) {
        this.permissionCallback = permissionCallback;
        this.builder = builder;
    }

    @Override
    public void onDownloadComplete() {

        PrefsHelper.putString(permissionCallback.clickListener.adapter.context, "font_path_tmp", builder.toString());

        permissionCallback.clickListener.activity.applyFont(builder.toString());
        permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
        AMDiyActivity.instance.runOnUiThread(new FontDownloadRefreshRunnable(this));

    }

    @Override
    public void onError(ANError anError) {

        permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);

    }
}
