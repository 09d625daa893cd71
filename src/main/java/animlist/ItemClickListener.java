/*
 * Handles a tap on a row preview. Row 0 clears the animation at once: it empties the theme's
 * animation setting and "anim_path_tmp", refreshes the list on the UI thread and tells the
 * keyboard. Any other row first asks for storage write permission, and PermissionCallback
 * continues once it is granted.
 */
package animlist;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.meldevan.PermissionDialogs;

public class ItemClickListener implements View.OnClickListener {
    public final AnimationListAdapter adapter;
    public final int position;
    public final AnimationListAdapter.AnimationViewHolder holder;

    public ItemClickListener(AnimationListAdapter adapter, int position, AnimationListAdapter.AnimationViewHolder holder){
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (position == 0) {
            adapter.applyThemeAnimation("");
            adapter.prefsEditor.putString("anim_path_tmp", "");
            adapter.prefsEditor.commit();
            adapter.activity.runOnUiThread(new NotifyRunnable(this));

            LatinIME.lIme.setAnimation();
        } else {
            PermissionDialogs.requestWithRationale(
                0,
                adapter.activity,
                new PermissionCallback(this),
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
            );
        }
    }
}
