/*
 * Theme editor screen with a live keyboard preview above an eight-page ViewPager of settings
 * pages, each of which is given this fragment. When its view is created, it copies the saved
 * indexes and LED effect settings from DiySimpleThemeManager into static fields and starts the LED
 * effect on the preview keyboard. Tab icons and page swipes stay in step through highlightTab,
 * which uses one fixed order of tab ids. refreshPreview rebuilds theme resources from the
 * manager's current scheme and applies them to the preview keyboard, suggestion strip and
 * backgrounds. saveAndFinish and cancelAndFinish end editing by either applying the selected slot
 * or restoring the previous one, and they return to the main activity when the editor was opened
 * from the keyboard.
 */
package krk.anime.animekeyboard.diy_simple;

import app.keyboard.background.BackgroundColorFragment;
import app.keyboard.background.BackgroundPickerFragment;
import app.keyboard.background.ColorPickerFragment;
import app.keyboard.background.ColorPickerFragment2;
import app.keyboard.background.FontColorFragment;
import app.keyboard.background.GradientPreviewFragment;
import app.keyboard.background.GradientSettingsFragment;
import app.keyboard.background.KeyColorFragment;
import app.background.PrefsHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.ResourceUtils;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy_simple.keyboard_view.AMMainKeyboardView2;
import krk.anime.animekeyboard.diy_simple.keyboard_view.AMSuggestionStripView2;
import krk.anime.animekeyboard.diy_simple.keyboard_view.ThemeResourcesFactory;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class KeyboardThemeFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * These static fields hold the current editing values and can be read without an instance. The
     * initial values here hold only until onCreateView overwrites them.
     */
    public static int ledEffectType;

    public static int ledEffectAngle;
    public static int keyColorIndex;
    public static int keyShapeIndex;
    public static int backgroundIndex;
    public static int keyLabelColorIndex;
    public static int funcKeyLabelColorIndex;
    public static Shader.TileMode ledEffectMode = Shader.TileMode.MIRROR;
    public static int ledEffectColorRange = 50;
    public static int ledEffectSpeed = 20;
    /**
     * Set only by the one-argument constructor, and null when the fragment is created with the
     * no-argument constructor.
     */
    public AMCustomActivity activity;
    public View rootView;
    public RelativeLayout rootLayout;
    public LinearLayout backgroundLayout, keyboardContainer;
    public AMMainKeyboardView2 keyboardView;
    public AMSuggestionStripView2 suggestionStrip;
    public ViewPager pager;
    /**
     * The numbering differs from the view ids: tabIcon3 is tab4, tabIcon4 is tabh and tabIcon5 is
     * tab3.
     */
    public ImageView tabIcon0, tabIcon1, tabIcon2, tabIcon3, tabIcon4, tabIcon5, tabIcon6, tabIcon7;
    public ArrayList<Integer> rgbColors;

    public ThemePagerAdapter pagerAdapter;

    /**
     * An empty public constructor lets the fragment framework recreate this fragment.
     */
    public KeyboardThemeFragment() {
    }

    public KeyboardThemeFragment(AMCustomActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_keyboard_theme, viewGroup, false);
        // initViews must run first, because it finds keyboardView, which the LED effect call below
        // uses, and it also refreshes the preview once.
        initViews();

        DiySimpleThemeManager themeManager = DiySimpleThemeManager.getInstance();
        backgroundIndex = themeManager.backgroundIndex;
        keyLabelColorIndex = themeManager.keyLabelColorIndex;
        keyColorIndex = themeManager.keyColorIndex;
        keyShapeIndex = themeManager.keyShapeIndex;
        funcKeyLabelColorIndex = themeManager.funcKeyLabelColorIndex;
        ledEffectType = themeManager.getSavedLedEffectType();
        ledEffectSpeed = themeManager.getSavedLedEffectSpeed();
        ledEffectColorRange = themeManager.getSavedLedEffectColorRange();
        ledEffectAngle = themeManager.getSavedLedEffectAngle();
        ledEffectMode = themeManager.getTileMode();

        rgbColors = themeManager.getAlRgbColors();
        // The preview keyboard starts with the LED settings that were just loaded.
        keyboardView.setLedEffect(ledEffectType, ledEffectMode, ledEffectSpeed, ledEffectColorRange, ledEffectAngle, rgbColors);
        return this.rootView;
    }

    private void initViews() {
        pager = (ViewPager) this.rootView.findViewById(R.id.pageLayout);
        // The child fragment manager makes the pages belong to this fragment.
        pagerAdapter = new ThemePagerAdapter(getChildFragmentManager());
        pager.setAdapter(this.pagerAdapter);
        pager.addOnPageChangeListener(this);
        // The first highlighted tab matches page 0, which is shown first.
        highlightTab(R.id.tab0);
        setupTabListeners();
        keyboardContainer = (LinearLayout) this.rootView.findViewById(R.id.keyboard_container);
        // Height is the default keyboard height plus the bottom padding dimension.
        keyboardContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ResourceUtils.getDefaultKeyboardHeight(getResources()) + getResources().getDimension(R.dimen.padding_bottom_keyboard))));
        suggestionStrip = (AMSuggestionStripView2) this.rootView.findViewById(R.id.suggestion_strip_view);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.background_layout);
        keyboardView = (AMMainKeyboardView2) this.rootView.findViewById(R.id.keyboard_view);
        AMCustomThemeScheme diyTheme = DiySimpleThemeManager.getInstance().getThemeScheme();
        AMKeyboardThemeResources theme = ThemeResourcesFactory.create(getContext(), diyTheme);
        keyboardView.setKeyboardTheme(theme);
        // refreshPreview needs suggestionStrip, backgroundLayout and keyboardContainer, so it must
        // come after they are found above. It also sets the keyboard theme again.
        refreshPreview();
        keyboardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setupTabListeners() {
        tabIcon0 = (ImageView) rootView.findViewById(R.id.tab0);
        tabIcon1 = (ImageView) rootView.findViewById(R.id.tab1);
        tabIcon2 = (ImageView) rootView.findViewById(R.id.tab2);
        // The order of pages is tab0, tab1, tab2, tab4, tabh, tab3, tabg, tabi. The same order is
        // used in highlightTab and onPageSelected, and all three must be changed together.
        tabIcon3 = (ImageView) rootView.findViewById(R.id.tab4);
        tabIcon4 = (ImageView) rootView.findViewById(R.id.tabh);
        tabIcon5 = (ImageView) rootView.findViewById(R.id.tab3);
        tabIcon6 = (ImageView) rootView.findViewById(R.id.tabg);
        tabIcon7 = (ImageView) rootView.findViewById(R.id.tabi);

        tabIcon0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tab0);
                pager.setCurrentItem(0);
            }
        });
        tabIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tab1);
                pager.setCurrentItem(1);
            }
        });
        tabIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tab2);
                pager.setCurrentItem(2);
            }
        });
        tabIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tab4);
                pager.setCurrentItem(3);
            }
        });
        tabIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tabh);
                pager.setCurrentItem(4);
            }
        });
        tabIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tab3);
                pager.setCurrentItem(5);
            }
        });
        tabIcon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tabg);
                pager.setCurrentItem(6);
            }
        });
        tabIcon7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(R.id.tabi);
                pager.setCurrentItem(7);
            }
        });
    }


    /**
     * Quit without saving: the previous slot is selected again. The keyboard is reloaded only
     * after the theme manager call, so it sees the result.
     */
    public void cancelAndFinish() {
        DiySimpleThemeManager.getInstance().restoreSlot();
        // The keyboard is reloaded after the restore so that it shows the restored slot.
        KeyboardSwitcher.instance.reloadKeyboard();

        boolean isFromKeyboard = AMCustomActivity.isFromKeyboard;
        if (isFromKeyboard) {
            Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
            // Activities above an existing main
            // activity in the task are cleared. This happens only when the editor was opened from
            // the keyboard.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // The activity finishes in every case, and a cancel sets no result.
        getActivity().finish();
    }

    public void saveAndFinish() {
        // The flag is cleared before the selected slot is applied.
        PrefsHelper.putBoolean(getContext(), "isSwipeColorExternal", false);
        // The preview container view is passed along with the apply call.
        DiySimpleThemeManager.getInstance().applySelectedSlot(keyboardContainer);
        Intent intent = new Intent();
        // RESULT_OK is returned with an empty intent, so the caller only learns that the theme was
        // saved.
        getActivity().setResult(Activity.RESULT_OK, intent);

        boolean isFromKeyboard = AMCustomActivity.isFromKeyboard;
        if (isFromKeyboard) {
            Intent mainScreenIntent = new Intent(getActivity(), KeyboardMainActivity.class);
            mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainScreenIntent);
        }
        getActivity().finish();
    }

    public void highlightTab(int selectedId) {
        // This array must keep the page order, so tab4 comes before tabh and tab3.
        int[] tabIds = new int[]{R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab4, R.id.tabh, R.id.tab3, R.id.tabg, R.id.tabi};
        for (int id : tabIds) {
            if (selectedId == id) {
                ((ImageView) rootView.findViewById(id)).setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
            } else {
                ((ImageView) rootView.findViewById(id)).clearColorFilter();
            }
        }
    }

    public void refreshPreview() {
        AMCustomThemeScheme diyTheme = DiySimpleThemeManager.getInstance().getThemeScheme();
        AMKeyboardThemeResources theme = ThemeResourcesFactory.create(getContext(), diyTheme);
        keyboardView.setKeyboardTheme(theme);
        suggestionStrip.applyTheme(theme, diyTheme);

        // The keyboard container always gets the light color. The outer layout shows the
        // background image when the scheme has one, and otherwise its base color.
        keyboardContainer.setBackgroundColor(diyTheme.background.lightColor);
        if (diyTheme.background.isBackgroundImage()) {
            backgroundLayout.setBackground(diyTheme.background.backgroundImage);
        } else {
            backgroundLayout.setBackgroundColor(diyTheme.background.baseColor);
        }
        // Asks the input method held in LatinIME.lIme to reload its keyboard so that it picks up
        // the change.
        LatinIME.lIme.loadKB();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pager.setCurrentItem(position);
        switch (position) {
            case 0:
                highlightTab(R.id.tab0);
                return;
            case 1:
                highlightTab(R.id.tab1);
                return;
            case 2:
                highlightTab(R.id.tab2);
                return;
            case 3:
                highlightTab(R.id.tab4);
                return;
            case 4:
                highlightTab(R.id.tabh);
                return;
            case 5:
                highlightTab(R.id.tab3);
                return;
            case 6:
                highlightTab(R.id.tabg);
                return;
            case 7:
                highlightTab(R.id.tabi);
                return;
            // Positions outside 0 to 7 fall back to tab0, though getCount never produces them.
            default:
                highlightTab(R.id.tab0);
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the eight settings pages in the same order as the tabs. Each page is given this
     * fragment and the context so it can call back, for example into refreshPreview.
     */
    public class ThemePagerAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            return 8;
        }

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new ColorPickerFragment(KeyboardThemeFragment.this, getContext());
                case 1:
                    return new BackgroundPickerFragment(KeyboardThemeFragment.this, getContext());
                case 2:
                    return new FontColorFragment(KeyboardThemeFragment.this, getContext());
                case 3:
                    return new KeyColorFragment(KeyboardThemeFragment.this, getContext());
                case 4:
                    return new ColorPickerFragment2(KeyboardThemeFragment.this, getContext());
                case 5:
                    return new BackgroundColorFragment(KeyboardThemeFragment.this, getContext());
                case 6:
                    return new GradientSettingsFragment(KeyboardThemeFragment.this, getContext());
                case 7:
                    return new GradientPreviewFragment(KeyboardThemeFragment.this, getContext());
                default:
                    return new ColorPickerFragment(KeyboardThemeFragment.this, getContext());
            }
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Titles are empty because the tabs are separate ImageViews.
            return "";
        }
    }
}
