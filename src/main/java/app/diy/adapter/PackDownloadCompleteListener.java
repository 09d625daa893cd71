/*
 * Runs when a pack download finishes. It stores the pack folder path built by
 * StoragePermissionCallback (for example ".../snow") as the selection, extracts the archive
 * through the adapter, and then has the activity show that animation.
 */
package app.diy.adapter;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import krk.anime.animekeyboard.diy.AMDiyActivity;

public class PackDownloadCompleteListener implements OnDownloadListener {

    public final StoragePermissionCallback callback;
    public final StringBuilder builder;

    public PackDownloadCompleteListener(StoragePermissionCallback callback, StringBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onDownloadComplete() {
        // The preference is committed before extractPack, so the list refresh at the end of
        // extraction already moves the check mark to this row.
        callback.clickListener.adapter.editor.putString("animation_path_tmp", builder.toString());
        callback.clickListener.adapter.editor.commit();
        callback.clickListener.adapter.extractPack(callback.clickListener.holder, callback.clickListener.position);
        (((AMDiyActivity) callback.clickListener.adapter.context)).showAnimation(builder.toString());
    }

    @Override
    public void onError(Error e) {

    }
}
