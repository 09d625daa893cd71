/*
 * Cancel callback for a pack download; onCancel does nothing, so cancelling changes neither the
 * row nor the preference.
 */
package app.diy.adapter;

import com.downloader.OnCancelListener;

public class PackDownloadCancelListener implements OnCancelListener {

    public final StoragePermissionCallback callback;

    public PackDownloadCancelListener(StoragePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {

    }
}
