/*
 * Builds a two-page sticker panel on top of BaseTabFragment. Index 0 is a reused local page, and
 * index 1 is a remote list that starts on the "stk" source. setupTabButtons fills the parallel
 * titles, tabNames and fragments lists, then opens index 1. After that, the toggle button swaps
 * only index 1 between the "gif" and "stk" sources through switchStickerSource. initIndicator
 * draws the tab strip from titles and ties it to the view pager, so titles must be filled by the
 * time the strip asks for its count and labels.
 */
package krk.anime.animekeyboard.ui.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import base.BaseTabFragment;

import krk.anime.animekeyboard.R;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class AMStickerFragment2 extends BaseTabFragment {
    /**
     * Kept parallel to titles, so the same index names the same page in both lists.
     */
    public List<String> tabNames = new ArrayList<>();
    /**
     * Created once and reused across calls to setupTabs, so the local page keeps its state when
     * the tabs are rebuilt.
     */
    public LocalStickerFragment localFragment;

    private void setupTabs() {
        titles.clear();
        tabNames.clear();

        titles.add("local");
        tabNames.add("local");
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        if (localFragment == null) {
            localFragment = LocalStickerFragment.newInstance(1);
        }
        fragments.add(localFragment);

        titles.add("Hot");
        tabNames.add("Hot");
        // The remote list always starts on the "stk" source; switchStickerSource replaces this
        // entry later.
        fragments.add((StickerListFragment.newInstance(getActivity(), "stk")));


    }

    @Override
    public void initIndicator() {
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.media_background));
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // A zero-dp line height leaves the indicator line with no visible height, so the
                // selected tab shows mainly through the title color change.
                indicator.setLineHeight(UIUtil.dip2px(context, 0));
                indicator.setLineWidth(UIUtil.dip2px(context, 30));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.tabview_selected));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView cptv = new ColorTransitionPagerTitleView(context);
                // Titles are shown in upper case, so "local" appears as "LOCAL".
                cptv.setText(titles.get(index).toUpperCase());
                cptv.setTextSize(15);
                cptv.setTypeface(typeface);
                cptv.setNormalColor(getResources().getColor(R.color.tabview_normal));
                cptv.setSelectedColor(getResources().getColor(R.color.tabview_selected));
                cptv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return cptv;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes page swipes move the indicator and title colors along with the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void selectDefaultTab() {
        super.selectDefaultTab();
        // With both pages present, the second page ("Hot") opens by default instead of the local
        // page.
        if (pagerAdapter.getCount() > 1) {
            viewPager.setCurrentItem(1);
        }
    }

    public void setupTabButtons() {
        toggleButton.setSelected(false);
        stickerButton.setSelected(true);
        gifButton.setSelected(false);

        setupTabs();
        selectDefaultTab();

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sticker button's selected state records the current source: selected means
                // "stk" is shown, so a tap switches to "gif", and the other way round.
                if (stickerButton.isSelected()) {
                    switchStickerSource("gif");

                    toggleButton.setSelected(true);
                    stickerButton.setSelected(false);
                    gifButton.setSelected(true);
                } else {
                    switchStickerSource("stk");

                    toggleButton.setSelected(false);
                    stickerButton.setSelected(true);
                    gifButton.setSelected(false);
                }
            }
        });
    }

    public void trackTab(int position) {
        final Bundle event = new Bundle();
        // Position 0 always maps to "local"; other positions are looked up in tabNames, so
        // position 1 gives "Hot".
        event.putString("TabName", position == 0 ? "local" : tabNames.get(position));
    }

    public boolean hasLocalPacks() {
        // Returns whatever exitEditMode reports, and false when the local page was never created.
        if (localFragment != null) {
            return localFragment.exitEditMode();
        }
        return false;
    }

    public void switchStickerSource(String href) {
        // Needs at least two entries. With exactly two, removing index 1 and appending puts the
        // new list back at index 1 and leaves the local page untouched.
        fragments.remove(1);
        fragments.add(StickerListFragment.newInstance(getActivity(), href));

        selectDefaultTab();
    }
}
