/*
 * Shows the recently used fonts for one language in a grid, and hands the tapped font to the pick
 * listener. Building the view runs onCreateView → inflateLayout → initViews → setupViews →
 * setupGrid, which creates the adapter. The adapter fetches the recently used list once, builds
 * each font's cell one time and caches it by font id. Each cell shows the family name, a sample in
 * that font, and a Unicode header and a bundled-font header where they apply.
 */
package com.cyrirex.image_editor.fragments;

import app.transliteration.CustomFont;
import app.transliteration.CustomFontsManager;
import base.BaseFragment;
import krk.anime.animekeyboard.R;
import common.Logger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

public class FontGridFragment extends BaseFragment {
    public AMCustomFontLanguage language;
    public GridView gridView;
    public FontPickListener listener;
    public String highlightText;
    public String plainText;

    private void setupGrid() {
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        // The constructor takes highlightText first, so the fragment's plainText becomes the
        // adapter's highlightText, used for Unicode fonts, and its highlightText becomes the
        // adapter's plainText.
        FontGridAdapter adapter = new FontGridAdapter(getActivity(), this.plainText, this.highlightText, this.language);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The font at the tapped position is passed on; the item id is ignored because it
                // is always 0.
                listener.onRecentlyUsedFontSelected((CustomFont) adapter.getItem(position));
            }
        });
    }

    /**
     * Values are set directly on the new fragment's fields and are read only when setupGrid runs.
     */
    public static FontGridFragment newInstance(AMCustomFontLanguage amCustomFontLanguage, String plainText, String highlightText, FontPickListener fontPickListener) {
        FontGridFragment fGridFragment = new FontGridFragment();
        fGridFragment.listener = fontPickListener;
        fGridFragment.language = amCustomFontLanguage;
        fGridFragment.plainText = plainText;
        fGridFragment.highlightText = highlightText;
        return fGridFragment;
    }

    public interface FontPickListener {
        void onRecentlyUsedFontSelected(CustomFont customFont);

        void onRecentlyUsedFontCancelled();
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.fragment_grid_fonts, container, false);
        return this.rootView;
    }

    @Override
    public void initViews() {
        setupViews();
    }

    @Override
    public void setupViews() {
        setupGrid();
    }

    public static class FontGridAdapter extends BaseAdapter {
        public Context context;
        public String highlightText;
        /**
         * Holds one inflated cell per font id; a cached cell is returned without rebinding and
         * convertView is never reused.
         */
        public HashMap<String, View> viewCache = new HashMap<>();
        public LayoutInflater inflater;
        public ArrayList<CustomFont> items;
        public AMCustomFontLanguage language;
        public String plainText;

        public FontGridAdapter(Context context, String highlightText, String plainText, AMCustomFontLanguage amCustomFontLanguage) {
            this.context = context;
            this.highlightText = highlightText;
            this.plainText = plainText;
            this.language = amCustomFontLanguage;
            inflater = LayoutInflater.from(context);
            // The list is taken once when the adapter is built, so fonts used later appear only in
            // a new adapter.
            items = CustomFontsManager.getInstance(context, amCustomFontLanguage).getRecentlyUsedFonts();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener relies on the position instead.
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomFont item = items.get(position);
            if (viewCache.containsKey(item.getFontId())) {
                return viewCache.get(item.getFontId());
            }

            View view = inflater.inflate(R.layout.item_font_fp, parent, false);

            TextView tvSample = (TextView) view.findViewById(R.id.tv_sample);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(item.getFontFamily());

            // For HINDI the Unicode header is only ever made visible, never hidden; other
            // languages keep the layout default.
            if (language == AMCustomFontLanguage.HINDI) {
                if (item.isUnicodeSupported()) {
                    view.findViewById(R.id.unicode_header).setVisibility(View.VISIBLE);
                }
            }

            // The bundled-font header is set in both directions, so each cell shows it for bundled
            // fonts and hides it for the rest.
            if (item.isBundled()) {
                view.findViewById(R.id.bundle_header).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.bundle_header).setVisibility(View.GONE);
            }
            if (item.isUnicodeSupported()) {
                Logger.log("Setting u value for " + item.getFontFamily() + " - (" + highlightText + ")");
                // Upper-case-only fonts get the sample upper-cased with the Logger locale, for
                // example "ab" becomes "AB".
                tvSample.setText(item.isUpperCaseOnly() ? highlightText.toUpperCase(Logger.getLocale()) : highlightText);
            } else {
                Logger.log("Setting a value for " + item.getFontFamily() + " - (" + plainText + ")");
                tvSample.setText(plainText);
            }
            tvSample.setTypeface(item.loadTypeface(context));
            viewCache.put(item.getFontId(), view);
            return view;
        }
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be inflated before initViews, because setupGrid looks up the grid inside
        // it.
        inflateLayout(inflater, container);
        initViews();
        return this.rootView;
    }
}
