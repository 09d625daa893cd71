package base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.R;

/**
 * A fragment of tabs: a MagicIndicator over a ViewPager of fragments, with the three source
 * buttons of the media panel. A subclass fills titles and fragments, draws the indicator in
 * initIndicator(), and calls selectDefaultTab() to (re)build the pages.
 */
public class BaseTabFragment extends BaseFragment {

    public List<String> titles = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();
    public MagicIndicator magicIndicator;
    public CommonNavigator commonNavigator;
    public Typeface typeface;
    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public ImageView toggleButton;
    public ImageView stickerButton;
    public ImageView gifButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base_tab, container, false);
        magicIndicator = rootView.findViewById(R.id.tab_indicator);
        viewPager = rootView.findViewById(R.id.tab_pager);
        toggleButton = rootView.findViewById(R.id.tab_toggle_button);
        stickerButton = rootView.findViewById(R.id.tab_sticker_button);
        gifButton = rootView.findViewById(R.id.tab_gif_button);
        typeface = Typeface.DEFAULT_BOLD;
        return rootView;
    }

    /** Sets up the tab indicator for the current titles; subclasses draw their own. */
    public void initIndicator() {
    }

    /** Puts the current fragments in the pager, redraws the indicator and opens the first tab. */
    public void selectDefaultTab() {
        final List<Fragment> pages = new ArrayList<>(fragments);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public long getItemId(int position) {
                return System.identityHashCode(pages.get(position));
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        initIndicator();
        viewPager.setCurrentItem(0);
    }

    public void showPage(int index) {
        viewPager.setCurrentItem(index);
    }
}
