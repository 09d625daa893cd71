/*
 * Base fragment that shows a list of child fragments in a ViewPager with a scrollable title strip.
 * Subclasses fill tabTitles and fragments. onViewCreated then binds the views, builds
 * TabPagerAdapter over those lists and attaches the indicator, whose title taps switch pages and
 * whose position follows the pager. The two arrow image views are published through static fields
 * so BackgroundFragment can attach its picker listeners. Their visibility follows the selected
 * inner tab while the outer DIY pager is on its first page.
 */
package app.diy.fragments;

import app.prefs.ListUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import base.BaseFragment;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.view.indicator.AMMagicIndicator;

public class BackgroundTabsBase extends BaseFragment {

    public List<String> tabTitles = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Static and overwritten by each bindViews call, so they point to the arrows of the most
     * recently bound instance.
     */
    public static ImageView rightArrow;
    public static ImageView leftArrow;
    public ViewPager viewPager;
    public AMMagicIndicator tabIndicator;
    public Context appContext;
    public CommonNavigator navigator;
    public Typeface typeface;

    public TabPagerAdapter pagerAdapter;

    public void initIndicator() {
        tabIndicator.setBackgroundColor(getResources().getColor(R.color.dark10));
        this.navigator = new CommonNavigator(getContext());
        this.navigator.setScrollPivotX(0.65f);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Null-safe count, read from the subclass's title list at call time.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Tab labels are upper-cased, and tapping one selects the page with the same
                // index.
                colorTransitionPagerTitleView.setText(tabTitles.get(index).toUpperCase());
                colorTransitionPagerTitleView.setTextSize(15.0f);
                colorTransitionPagerTitleView.setTypeface(typeface);
                colorTransitionPagerTitleView.setNormalColor(BackgroundTabsBase.this.getResources().getColor(R.color.dark55));
                colorTransitionPagerTitleView.setSelectedColor(BackgroundTabsBase.this.getResources().getColor(R.color.dark70));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 0.0d));
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 30.0d));
                linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 3.0d));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                linePagerIndicator.setColors(BackgroundTabsBase.this.getResources().getColor(R.color.dark70));
                return linePagerIndicator;
            }
        };
        this.navigator.setAdapter(commonNavigatorAdapter);
        this.navigator.measure(0, 0);
        // Measures every title view and keeps the widest measured width, with i2 holding the
        // maximum before each step; widths 80, 120, 100 end at 120.
        int largestWidth = 0;
        int i = 0;
        while (true) {
            int i2 = largestWidth;
            if (i >= commonNavigatorAdapter.getCount()) {
                break;
            }
            ColorTransitionPagerTitleView itemView = (ColorTransitionPagerTitleView) commonNavigatorAdapter.getTitleView(getActivity(), i);
            itemView.measure(0, 0);
            if (i2 <= itemView.getMeasuredWidth()) {
                largestWidth = itemView.getMeasuredWidth();
            } else {
                largestWidth = i2;
            }
            i++;
        }
        this.navigator.setAdjustMode(false);
        this.tabIndicator.setNavigator(this.navigator);
        // Binds the indicator to the pager so it follows swipes as well as taps.
        ViewPagerHelper.bind(this.tabIndicator, this.viewPager);
    }

    public void initViewPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        this.pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), this.fragments, this.tabTitles);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps every page alive: with two tabs the limit is 2, so neither child view is destroyed
        // when switching tabs.
        this.viewPager.setOffscreenPageLimit(this.pagerAdapter.getCount());
        this.initIndicator();
        this.viewPager.setCurrentItem(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.background_tabs_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.appContext = MyKeyboardApplication.getContext();
        // The typeface is loaded before initViewPager because each title view reads it when it is
        // created.
        this.typeface = Typeface.createFromAsset(MyKeyboardApplication.getContext().getAssets(), "rotunda_medium.otf");

        this.bindViews(view);

        this.initViewPager();
    }

    public void bindViews(View view) {
        final ImageView ownLeftArrow = view.findViewById(R.id.left_arrow);
        final ImageView ownRightArrow = view.findViewById(R.id.right_arrow);
        // The static copies expose the arrows to BackgroundFragment, while the final locals keep
        // the page listener below working on this instance's own arrows.
        leftArrow = ownLeftArrow;
        rightArrow = ownRightArrow;
        viewPager = view.findViewById(R.id.pager);
        tabIndicator = view.findViewById(R.id.indicator);
        tabIndicator.setVisibility(View.VISIBLE);
        // The image picker arrows are only shown on the first DIY page
        if (AMDiyActivity.pager2.getCurrentItem() != 0){
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only while the outer DIY pager is on page 0: the arrows show on inner tab 0 and
                // hide on others, with the right arrow copying the left's visibility.
                if (AMDiyActivity.pager2.getCurrentItem() == 0){
                    if (i == 0) {
                        ownLeftArrow.setVisibility(View.VISIBLE);
                    } else {
                        ownLeftArrow.setVisibility(View.GONE);
                    }
                    ownRightArrow.setVisibility(ownLeftArrow.getVisibility());
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    public class TabPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> pageFragments;
        public List<String> pageTitles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.pageFragments = fragments;
            this.pageTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty list or a position past its end.
            if (ListUtils.isListEmpty(this.pageFragments) || position >= this.pageFragments.size()) {
                return null;
            }
            Fragment fragment = this.pageFragments.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the titles list, so both lists must be the same length;
            // fragments [BG, GIF] with titles ["BG", "GIF BG"] give 2.
            if (ListUtils.isListEmpty(this.pageFragments)) {
                return 0;
            }
            return this.pageTitles.size();
        }

    }

    /**
     * The null checks let this be called before the view exists, in which case it does nothing.
     */
    public void selectTab(int index) {
        if (this.tabIndicator != null) {
            this.tabIndicator.setCurrentIndex(index);
        }
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(index);
        }
    }

}
