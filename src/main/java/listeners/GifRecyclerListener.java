package listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/** Holds GIF loading while a list is flung, and resumes it when the list settles. */
public class GifRecyclerListener extends RecyclerView.OnScrollListener {
    private final RequestManager glide;

    public GifRecyclerListener(RequestManager glide) {
        this.glide = glide;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) glide.pauseRequests();
        else glide.resumeRequests();
    }
}
