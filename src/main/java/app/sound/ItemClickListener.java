/*
 * Handles a tap on one sound row. Row 0 selects no sound and row 1 the built-in default sound; any
 * other row asks for storage permission, and StoragePermissionCallback then plays or downloads
 * that row's file. A tap on the row already marked as applied only shows a toast.
 */
package app.sound;

import app.background.PrefsHelper;

import android.view.View;
import android.widget.Toast;

import com.meldevan.PermissionDialogs;

public class ItemClickListener implements View.OnClickListener {

    public final SoundThemeAdapter adapter;
    public final int position;
    public final SoundThemeAdapter.SoundViewHolder holder;

    public ItemClickListener(SoundThemeAdapter adapter, int position, SoundThemeAdapter.SoundViewHolder holder) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        // Stored on every tap, before the checks below, including taps on the already applied row.
        PrefsHelper.putBoolean(adapter.activity, "isSoundExternal", true);
        // cachedSoundPath holds whatever the most recent bind of any row read from sound_path_tmp.
        if (adapter.sounds.get(position).getName().equals(adapter.cachedSoundPath)) {
            Toast.makeText(adapter.activity, "Already applied..!", Toast.LENGTH_SHORT).show();
        } else if (position == 0) {
            // An empty path means silence; applySound then turns sound_on off.
            adapter.selectedSoundPath = "";
            adapter.applySound();
            PrefsHelper.putString(adapter.activity, "sound_path_tmp", "");
            adapter.activity.runOnUiThread(new ItemNotifyRunnable(this));
        } else if (position == 1) {
            adapter.selectedSoundPath = "Default";
            adapter.applySound();
            PrefsHelper.putString(adapter.activity, "sound_path_tmp", "Default");
            adapter.playSound(position, "");
            adapter.activity.runOnUiThread(new DefaultNotifyRunnable(this));



        } else {
            PermissionDialogs.requestWithRationale(
                    0,
                    adapter.activity,
                    new StoragePermissionCallback(this),
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }
}
