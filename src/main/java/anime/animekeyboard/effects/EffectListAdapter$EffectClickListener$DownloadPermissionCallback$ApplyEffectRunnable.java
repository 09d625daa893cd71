/*
 * Posted to the UI thread after an effect that is already downloaded has been applied. It rebinds
 * every row so the selected mark follows the new old_effect_tmp value.
 */
package anime.animekeyboard.effects;

public class EffectListAdapter$EffectClickListener$DownloadPermissionCallback$ApplyEffectRunnable implements Runnable {
    public final EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback;

    public EffectListAdapter$EffectClickListener$DownloadPermissionCallback$ApplyEffectRunnable(EffectListAdapter$EffectClickListener$DownloadPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void run() {
        this.permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
