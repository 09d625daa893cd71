/*
 * Handles a tap on a pack row, and always raises bgCopyPending first. Row 0 clears the selected
 * pack, refreshes the list and tells the activity to show no animation. Any other row asks for
 * write-storage permission, and StoragePermissionCallback continues once it is granted.
 */
package app.diy.adapter;

import android.Manifest;
import android.view.View;

import com.meldevan.PermissionDialogs;

import app.background.BackgroundUtils;
import krk.anime.animekeyboard.diy.AMDiyActivity;

public class PackClickListener implements View.OnClickListener {

    public final AnimationPackAdapter adapter;
    public final int position;
    /**
     * Captured at bind time, so later progress updates go to this holder's bar.
     */
    public final AnimationPackAdapter.PackViewHolder holder;

    public PackClickListener(AnimationPackAdapter adapter, int position, AnimationPackAdapter.PackViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        BackgroundUtils.bgCopyPending = true;
        if (position == 0) {
            // An empty preference makes the adapter's check-mark parse fail, which puts the mark
            // on the "none" row.
            adapter.editor.putString("animation_path_tmp", "");
            adapter.editor.commit();
            AMDiyActivity.instance.runOnUiThread(new RefreshRunnable(this));
            ((AMDiyActivity) adapter.context).showAnimation("");
        } else {
            // Request code 0, with StoragePermissionCallback taking the result for this position
            // and holder.
            PermissionDialogs.requestWithRationale(0, adapter.context, new StoragePermissionCallback(this), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
            );

        }
    }
}
