/*
 * Pause callback attached to every effect download. It has an empty body, so pausing leaves the
 * progress bar and the shared download flag unchanged.
 */
package anime.animekeyboard.effects;

import com.downloader.OnPauseListener;

public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadPauseListener implements OnPauseListener {
    public final EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback$DownloadPauseListener(EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onPause() {
    }
}
