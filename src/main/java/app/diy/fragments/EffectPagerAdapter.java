/*
 * Holds two effect tabs, EffectFragment and EffectThemeFragment, in its base class's title and
 * fragment lists. It forwards menu visibility to whichever tab the pager currently shows.
 */
package app.diy.fragments;

import android.app.Activity;

import java.util.ArrayList;

import krk.anime.animekeyboard.diy.AMDiyActivity;

public class EffectPagerAdapter extends BackgroundTabsBase {
    public Activity activity;
    public EffectFragment effectFragment;
    public EffectThemeFragment pageFragment;

    public EffectPagerAdapter(Activity activity) {
        this.activity = activity;
        initPages();
    }

    /**
     * Rebuilds both lists in matching order so title i labels fragment i. tabTitles must already
     * exist, while fragments is created if null.
     */
    private void initPages() {
        this.tabTitles.clear();
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments.clear();
        }
        // The callback asks the activity to refresh its effect view.
        this.effectFragment = new EffectFragment(this.activity, new AMDiyActivity.Callback() {
            @Override
            public void onFinished() {
                AMDiyActivity.instance.refreshEffect();
            }
        });
        this.tabTitles.add("EFFECT 1");
        this.fragments.add(this.effectFragment);
        this.pageFragment = new EffectThemeFragment(this.activity);
        this.tabTitles.add("EFFECT 2");
        this.fragments.add(this.pageFragment);
    }

    /**
     * Only a visible call is forwarded: page 0 goes to the effect fragment and any other page to
     * the theme fragment. viewPager must already be set.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.viewPager.getCurrentItem() == 0) {
                this.effectFragment.setMenuVisibility(isVisibleToUser);
            } else {
                this.pageFragment.setMenuVisibility(isVisibleToUser);
            }
        }
    }
}
