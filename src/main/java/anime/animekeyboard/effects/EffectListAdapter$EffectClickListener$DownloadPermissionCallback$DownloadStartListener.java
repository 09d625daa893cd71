/*
 * Start and resume callback attached to every effect download. It has an empty body, so nothing
 * changes when a download begins or resumes.
 */
package anime.animekeyboard.effects;

import com.downloader.OnStartOrResumeListener;

public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadStartListener implements OnStartOrResumeListener {
    public final EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadStartListener(EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onStartOrResume() {
    }
}
