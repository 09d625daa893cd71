/*
 * Click handler for a GIF theme tile. It keeps the adapter and the tapped position, then requests
 * storage write permission on the adapter's activity, passing a GifPermissionCallback built from
 * this listener to carry out the selection.
 */
package app.diy.adapter;

import android.app.Activity;
import android.view.View;

import com.meldevan.PermissionDialogs;

public class GifClickListener implements View.OnClickListener {
    public final LorroViaAdapter adapter;
    public final int position;

    public GifClickListener(LorroViaAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        Activity activity = adapter._activity;
        PermissionDialogs.requestWithRationale(0, activity, new GifPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }
}
