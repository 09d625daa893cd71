/*
 * Handles a tap on one effect row, holding the adapter, the row's bound position and its holder
 * for the callbacks it creates. A tap on the effect already named in "effect_new_path_tmp" only
 * shows a toast. Row 0 turns the effect off without any permission request. Any other row asks for
 * write access to external storage and continues in PermissionCallback.onGranted.
 */
package app.effects.ui;

import app.background.PrefsHelper;

import com.meldevan.PermissionDialogs;

import android.Manifest;
import android.view.View;
import android.widget.Toast;

public class EffectClickListener implements View.OnClickListener {
    public final EffectAdapter adapter;
    public final int position;
    public final EffectAdapter.ViewHolder holder;

    public EffectClickListener(EffectAdapter adapter, int position, EffectAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.effects.get(position).getName().equals(EffectAdapter.getPrefs(adapter).getString("effect_new_path_tmp", ""))) {
            Toast.makeText(adapter.activity, "Already applied..!", Toast.LENGTH_SHORT).show();
        } else {
            if (position == 0) {
                // The empty name makes applySelectedEffect store an empty id and switch the effect
                // off; the stored name is then cleared so no downloaded row stays marked.
                adapter.jsonFileName = "";
                adapter.applySelectedEffect();
                PrefsHelper.putString(adapter.activity, "effect_new_path_tmp", "");
                adapter.activity.runOnUiThread(new RefreshRunnable(this));
            } else {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionCallback permissionCallback = new PermissionCallback(this);
                PermissionDialogs.requestWithRationale(0,
                        adapter.activity,
                        permissionCallback,
                        permissions);
            }
        }


    }
}
