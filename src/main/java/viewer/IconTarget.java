package viewer;

import android.widget.ImageView;

/**
 * The image view an icon is being loaded into. cancel() ends the pending load's hold on it (a
 * late result is no longer shown); release() also drops the view and its image.
 */
public class IconTarget {
    private ImageView target;
    private boolean loading;

    public IconTarget(ImageView target) {
        this.target = target;
        this.loading = true;
    }

    public boolean isLoading() {
        return loading && target != null;
    }

    public void cancel() {
        loading = false;
    }

    public void release() {
        cancel();
        if (target != null) {
            target.setImageDrawable(null);
            target = null;
        }
    }
}
