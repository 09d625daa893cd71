/*
 * Runs after storage permission is granted for a non-default font. It builds the local path as the
 * font directory plus the last segment of the font URL. If that file exists, the path is saved
 * under font_path_tmp, the font is applied and the list is refreshed. Otherwise the progress bar
 * is shown and the file is downloaded, with FontDownloadProgressListener and FontDownloadCallback
 * finishing the work.
 */
package app.diy.adapter;

import android.view.View;

import java.io.File;

import com.meldevan.PermissionDialogs;
import com.androidnetworking.common.Priority;

import app.background.PrefsHelper;
import config.AppConfig;
import com.androidnetworking.AndroidNetworking;
import krk.anime.animekeyboard.diy.AMDiyActivity;

public class FontPermissionCallback implements PermissionDialogs.PermissionResultListener {
    public final FontClickListener clickListener;

    public FontPermissionCallback(FontClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean allGranted) {

    }

    @Override
    public void onGranted() {
        // mkdir creates only the last path level and does nothing if the parent is missing.
        if (!new File(AppConfig.getStoragePath()).exists()) {
            new File(AppConfig.getStoragePath()).mkdir();
        }


        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getFontDirectory() + "/");


        if (!new File(sb.toString()).exists()) {
            new File(sb.toString()).mkdir();
        }


        sb.append((new File(clickListener.adapter.fonts.get(clickListener.position).getFont_file()).getName()));
        if (new File(sb.toString()).exists()) {

            PrefsHelper.putString(clickListener.adapter.context, "font_path_tmp", sb.toString());

            clickListener.activity.applyFont(sb.toString());
            AMDiyActivity.instance.runOnUiThread(new FontSelectRefreshRunnable(this));

        } else {

            clickListener.holder.progressBar.setVisibility(View.VISIBLE);

            // The saved file name is the text after the last '/' of the URL, the same segment that
            // File.getName put into sb. As a result, the StringBuilder handed to
            // FontDownloadCallback points at the downloaded file.
            AndroidNetworking.download(clickListener.adapter.fonts.get(clickListener.position).getFont_file(), AppConfig.getFontDirectory() + "/", "" + clickListener.adapter.fonts.get(clickListener.position).getFont_file().substring(clickListener.adapter.fonts.get(clickListener.position).getFont_file().lastIndexOf("/") + 1))
                    .setTag("downloadTest")
                    .setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new FontDownloadProgressListener(this)).startDownload(new FontDownloadCallback(this, sb));

        }
    }
}
