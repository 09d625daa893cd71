package util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decorations for the lists.
 */
public class RecyclerDecorations {
    /** Keeps the given space around every item. */
    public static class SpaceDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }
}
