package background;

import androidx.annotation.NonNull;

import pager.ViewPagerAdapter;

/**
 * Pager adapter over ready-made views: the DIY editor builds one settings grid per carousel title
 * and adds it at the title's index.
 */
public class SettingsPagerAdapter extends ViewPagerAdapter {

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = pages.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
