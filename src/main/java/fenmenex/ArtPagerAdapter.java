package fenmenex;

import android.view.View;

import pager.ViewPagerAdapter;

/** The emoji art pages, added one by one as their folders are read. */
public class ArtPagerAdapter extends ViewPagerAdapter {

    public void insertView(View view, int index) {
        addPage(view, index);
    }
}
