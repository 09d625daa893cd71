/*
 * Continues a pack tap once storage permission is granted. It builds the pack folder path from the
 * animation folder plus the item's file name without its extension, so "packs/snow.zip" gives the
 * folder followed by "/snow". If that folder exists, the pack is applied at once. Otherwise
 * "/snow.zip" is downloaded into packDir, with one listener object per download stage and
 * completion handled by PackDownloadCompleteListener. onResult does nothing.
 */
package app.diy.adapter;

import android.view.View;

import com.meldevan.PermissionDialogs;
import com.downloader.PRDownloader;

import java.io.File;

import config.AppConfig;
import krk.anime.animekeyboard.diy.AMDiyActivity;

public class StoragePermissionCallback implements PermissionDialogs.PermissionResultListener {

    public final PackClickListener clickListener;

    public StoragePermissionCallback(PackClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean bl) {
    }

    @Override
    public void onGranted() {
        if (!clickListener.adapter.packDir.exists()) {
            // mkdir creates only this last folder, so its parent must already exist.
            clickListener.adapter.packDir.mkdir();
        }
        // startIdx is the last '/' and endIdx the last '.', so the substring keeps the leading
        // slash, as in "/snow".
        int startIdx = clickListener.adapter.items.get(clickListener.position).getFilePath().lastIndexOf('/');
        int endIdx = clickListener.adapter.items.get(clickListener.position).getFilePath().lastIndexOf('.');
        StringBuilder builder = new StringBuilder();
        builder.append(AppConfig.getAnimationFolder());
        builder.append(clickListener.adapter.items.get(clickListener.position).getFilePath().substring(startIdx, endIdx));
        File file = new File(builder.toString());
        if (file.exists()) {
            // already extracted: apply it directly
            clickListener.holder.progressBar.setVisibility(View.GONE);
            // The same path form that PackDownloadCompleteListener stores, so the adapter's
            // check-mark parse treats both cases alike.
            clickListener.adapter.editor.putString("animation_path_tmp", builder.toString());
            clickListener.adapter.editor.commit();
            AMDiyActivity.instance.runOnUiThread(new RefreshAfterApplyRunnable(this));
            (((AMDiyActivity) clickListener.adapter.context)).showAnimation(builder.toString());
        } else {
            // Shown before the download starts; the progress listener then fills it in.
            clickListener.holder.progressBar.setVisibility(View.VISIBLE);
            // The item's file path is passed to PRDownloader as the download URL.
            String string = clickListener.adapter.items.get(clickListener.position).getFilePath();
            String string2 = clickListener.adapter.packDir.getAbsolutePath();
            StringBuilder builder2 = new StringBuilder();
            builder2.append(clickListener.adapter.items.get(clickListener.position).getFilePath().substring(startIdx, endIdx));
            builder2.append(".zip");
            // The archive is saved as "/snow.zip" in packDir, the same name extractPack rebuilds.
            // The folder path without ".zip" goes to the completion listener to be stored as the
            // selection.
            PRDownloader.download(string, string2, builder2.toString()).build().setOnStartOrResumeListener(new PackDownloadStartListener(this)).setOnPauseListener(new PackDownloadPauseListener(this)).setOnCancelListener(new PackDownloadCancelListener(this)).setOnProgressListener(new PackDownloadProgressListener(this)).start(new PackDownloadCompleteListener(this, builder));
        }
    }
}
