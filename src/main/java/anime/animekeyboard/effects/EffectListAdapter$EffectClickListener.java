/*
 * Handles a tap on one row's preview; it is built in onBindViewHolder with that row's position and
 * holder. Tapping the effect that is already applied shows a toast. Row 0 applies an empty path
 * and clears old_effect_tmp, which turns effects off. Any other row asks for the storage
 * permission, and DownloadPermissionCallback continues from there.
 */
package anime.animekeyboard.effects;

import app.background.PrefsHelper;

import android.view.View;
import android.widget.Toast;

import com.meldevan.PermissionDialogs;

public class EffectListAdapter$EffectClickListener implements View.OnClickListener {
    public final EffectListAdapter adapter;
    public final int position;
    public final EffectListAdapter.EffectViewHolder holder;

    public EffectListAdapter$EffectClickListener(EffectListAdapter adapter, int position, EffectListAdapter.EffectViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.themes.get(this.position).getName().equals(EffectListAdapter.getPrefs(this.adapter).getString("old_effect_tmp", ""))) {
            Toast.makeText(this.adapter.activity, "Already applied..!", Toast.LENGTH_SHORT).show();
        } else {
            if (this.position == 0) {
                this.adapter.applyEffectPath("");
                PrefsHelper.putString(this.adapter.activity, "old_effect_tmp", "");
                this.adapter.activity.runOnUiThread(new EffectListAdapter$EffectClickListener$ClearEffectRunnable(this));
            } else {
                PermissionDialogs.requestWithRationale(0, this.adapter.activity, new EffectListAdapter$EffectClickListener$DownloadPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        }

    }
}
