/*
 * Handles a tap on a font tile. Position 0 applies the built-in default font at once: it saves
 * "Default" under font_path_tmp, applies it and refreshes the list. Any other position first asks
 * for storage write permission and passes a FontPermissionCallback built from this listener, which
 * finds or downloads the font file.
 */
package app.diy.adapter;

import android.view.View;

import com.meldevan.PermissionDialogs;

import app.background.BackgroundUtils;
import app.background.PrefsHelper;
import krk.anime.animekeyboard.diy.AMDiyActivity;

public class FontClickListener implements View.OnClickListener {
    public final FontListAdapter adapter;
    public final int position;
    public final FontListAdapter.FontViewHolder holder;
    public AMDiyActivity activity;

    public FontClickListener(FontListAdapter adapter, int position, FontListAdapter.FontViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        // The adapter's context must be an AMDiyActivity, or this cast throws while the listener
        // is being built during binding.
        this.activity = (AMDiyActivity) adapter.context;
    }

    @Override
    public void onClick(View v) {

        BackgroundUtils.bgCopyPending = true;

        // Position 0 is the same item that FontListAdapter draws with the bundled default-font
        // icon.
        if (position == 0) {

            PrefsHelper.putString(adapter.context, "font_path_tmp", "Default");

            activity.applyFont("Default");
            AMDiyActivity.instance.runOnUiThread(new FontDefaultRefreshRunnable(this));

        } else {

            PermissionDialogs.requestWithRationale(0, adapter.context, new FontPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }

    }

}
