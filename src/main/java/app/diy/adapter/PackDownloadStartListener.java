/*
 * Start or resume callback for a pack download; it keeps the permission callback and takes no
 * action when the download starts or resumes.
 */
package app.diy.adapter;

import com.downloader.OnStartOrResumeListener;

public class PackDownloadStartListener implements OnStartOrResumeListener {

    public final StoragePermissionCallback callback;

    public PackDownloadStartListener(StoragePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStartOrResume() {
    }
}
