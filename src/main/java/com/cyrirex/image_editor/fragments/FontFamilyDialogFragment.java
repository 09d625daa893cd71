/*
 * Shows a full-screen font picker for one language as tabbed pages in a ViewPager. newInstance
 * sets the language, sample texts and listener directly on the fields, and the pager builds each
 * page lazily with those values and the dialog itself as the page callback. A pick from either
 * page is marked recently used in the language's CustomFontsManager, reported to the listener, and
 * the dialog then closes. The cancel button and the back key both report a cancel before
 * dismissing, so the listener always hears one outcome.
 */
package com.cyrirex.image_editor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.transliteration.CustomFont;
import app.transliteration.CustomFontsManager;

import krk.anime.animekeyboard.R;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;
import com.google.android.material.tabs.TabLayout;

import base.BaseDialogFragment;
import base.BaseFragment;
import pager.BaseFragmentPagerAdapter;

import androidx.annotation.NonNull;

public class FontFamilyDialogFragment extends BaseDialogFragment implements
        DownloadedFontsFragment.FontSelectionListener, FontGridFragment.FontPickListener {

   

    /**
     * Pages are cached here so that createFragment returns the same instance each time it is asked
     * for a position.
     */
    public DownloadedFontsFragment inbuiltFragment=null;
    public FontGridFragment recentFragment=null;

    public AMCustomFontLanguage language;
    public String defaultDisplayText;
    public String defaultDisplayTextInAscii;
    public FontPagerAdapter pagerAdapter;
    public FontFamilyListener listener;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Reports the cancel before dismissing; the opener's callback uses it to clear its reference
     * to this dialog.
     */
    private void dismissAsCancelled() {
        listener.onFontFamilyCancelled();
        dismiss();
    }

    /**
     * The values are put on the fields, not in arguments, so they exist only in the instance
     * created here.
     */
    public static FontFamilyDialogFragment newInstance(
            AMCustomFontLanguage language,
            String defaultDisplayText,
            String defaultDisplayTextInAscii,
            FontFamilyListener listener) {

        FontFamilyDialogFragment f = new FontFamilyDialogFragment();
        f.listener = listener;
        f.language = language;
        f.defaultDisplayText = defaultDisplayText;
        f.defaultDisplayTextInAscii = defaultDisplayTextInAscii;
        return f;

    }

    @Override
    public void onRecentlyUsedFontCancelled() {
        log("onRecentlyUsedFontCancelled : ");
    }

    @Override
    public void onInbuiltFontCancelled() {
        log("onInbuiltFontCancelled : ");
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.dialog_fragment_fonts_picker, container, false);
        return rootView;
    }

    @Override
    public void initViews() {
        setupViews();
        setupViewPager();
    }

    /**
     * Marks the font recently used for this dialog's language before reporting it, then closes the
     * dialog.
     */
    @Override
    public void onInbuiltFontSelected(CustomFont customFont) {
        log("onInbuiltFontSelected : " + customFont);
        CustomFontsManager.getInstance(getActivity(), language).markRecentlyUsed(customFont);
        listener.onFontFamilySelected(customFont);
        dismiss();
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupViewPager() {

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        pagerAdapter = new FontPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The limit exceeds the two pages, so both pages stay created while the dialog is open.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);

        // Cancel Button
        rootView.findViewById(R.id.ib_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAsCancelled();
            }
        });
    }

    /**
     * Same steps as an inbuilt pick: mark recently used, report the font, dismiss.
     */
    @Override
    public void onRecentlyUsedFontSelected(CustomFont customFont) {
        log("onRecentlyUsedFontSelected : " + customFont);
        CustomFontsManager.getInstance(getActivity(), language).markRecentlyUsed(customFont);
        listener.onFontFamilySelected(customFont);
        dismiss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its pages are not restored with it when it lacks what newInstance gave it: they would
        // lack the same language and texts.
        super.onCreate(listener == null ? null : savedInstanceState);
    }

    @SuppressLint("ResourceType")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is routed through dismissAsCancelled so the listener hears a cancel; otherwise the
        // opener's single-dialog reference would stay set.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissAsCancelled();
            }
        };
        // Has to be requested before any content is added; the transparent background lets the
        // layout draw the visible dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflateLayout(inflater, container);
        if (closesWhenRestoredWithout(listener)) {
            return rootView;
        }
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window size is set after super.onStart so the dialog fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public interface FontFamilyListener {

        void onFontFamilySelected(CustomFont customFont);

        void onFontFamilyCancelled();

    }

    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            log(" vp page changed :  " + position);
        }
    }

    /**
     * Titles are defined for four positions, but getCount limits the pager to "Recent" and
     * "In-built".
     */
    public class FontPagerAdapter extends BaseFragmentPagerAdapter {

        public FontPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence pageTitle;
            switch (position) {

                case 0:
                    pageTitle = "Recent";
                    break;
                case 1:
                    pageTitle = "In-built";
                    break;
                case 2:
                    pageTitle = "Downloaded";
                    break;
                case 3:
                    pageTitle = "Custom";
                    break;

                default:
                    pageTitle = "To Be Implemented";

            }
            return pageTitle;
        }



        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Position 0 builds a FontGridFragment and position 1 a DownloadedFontsFragment, both with
         * this dialog's language and texts; any other position returns null.
         */
        @Override
        public BaseFragment createFragment(int position) {
            BaseFragment fragment= null;
            switch (position) {

                case 0:
                    if (recentFragment == null) {
                        recentFragment = FontGridFragment.newInstance(language,  defaultDisplayText,
                                defaultDisplayTextInAscii,  FontFamilyDialogFragment.this);
                    }
                    return recentFragment;

                case 1:
                    if (inbuiltFragment == null) {
                        inbuiltFragment = DownloadedFontsFragment.newInstance(
                                language,
                                defaultDisplayText,
                                defaultDisplayTextInAscii,
                                FontFamilyDialogFragment.this);
                    }
                    return inbuiltFragment;


            }
            return fragment;
        }
    }


}
