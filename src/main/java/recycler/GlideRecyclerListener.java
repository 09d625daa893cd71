package recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/**
 * Pauses Glide's image loads while a list is flung and resumes them once it settles or is dragged.
 */
public class GlideRecyclerListener extends RecyclerView.OnScrollListener {
    public final RequestManager requestManager;

    public GlideRecyclerListener(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            requestManager.pauseRequests();
        } else {
            requestManager.resumeRequests();
        }
    }
}
