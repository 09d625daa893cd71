package background;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over ready-made views: the DIY editor builds one settings grid per carousel title
 * and adds it at the title's index.
 */
public class SettingsPagerAdapter extends PagerAdapter {
    private final ArrayList<View> pages = new ArrayList<>();

    public void addPage(View page, int position) {
        pages.add(Math.min(position, pages.size()), page);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = pages.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
