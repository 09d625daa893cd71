/*
 * Runnable posted at the end of a GIF selection that redraws BackgroundFragment's static shared
 * adapter on the UI thread, and does nothing when that adapter has not been set.
 */
package app.diy.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.diy.fragments.BackgroundFragment;

public class GifAdapterRefreshRunnable implements Runnable {
    public final GifPermissionCallback permissionCallback;

    public GifAdapterRefreshRunnable(GifPermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void run() {
        RecyclerView.Adapter sharedAdapter = BackgroundFragment.sharedAdapter;
        if (sharedAdapter != null) sharedAdapter.notifyDataSetChanged();
    }
}
