/*
 * Cancel callback attached to every effect download. It has an empty body, so a cancelled download
 * changes no view, flag or preference here.
 */
package anime.animekeyboard.effects;

import com.downloader.OnCancelListener;

public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadCancelListener implements OnCancelListener {
    public final EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadCancelListener(EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onCancel() {
    }
}
