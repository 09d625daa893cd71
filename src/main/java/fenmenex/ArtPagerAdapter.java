package fenmenex;

import android.view.View;

import java.util.ArrayList;

import pager.ViewPagerAdapter;

/** The emoji art pages, added one by one as their folders are read. */
public class ArtPagerAdapter extends ViewPagerAdapter {
    private final ArrayList<View> views;

    public ArtPagerAdapter() {
        this(new ArrayList<>());
    }

    private ArtPagerAdapter(ArrayList<View> views) {
        super(views);
        this.views = views;
    }

    public void insertView(View view, int index) {
        views.add(Math.min(index, views.size()), view);
    }
}
