/*
 * Lists background categories as rows, each showing either a titled six-column grid of backgrounds
 * or a native ad. A row titled "Ads" becomes an ad slot filled according to the "BgNative"
 * preference. Any other row gets a new BackgroundAdapter over that category's list. The six
 * columns match the one-sixth cell width that BackgroundAdapter computes, so a full row spans the
 * stored screen width.
 */
package ui.background;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

public class BackgroundCategoryAdapter extends RecyclerView.Adapter<BackgroundCategoryAdapter.CategoryViewHolder> {
    public Activity activity;
    public AdManager adManager;
    public ArrayList<BackgroundCategory> categories;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;


    /**
     * Inner rather than static because its constructor reads the adapter's activity to build the
     * grid layout manager.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;
        public LinearLayout container;
        public RecyclerView recyclerView;
        public TextView title;

        public CategoryViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.titleTextView);
            this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            this.container = (LinearLayout) view.findViewById(R.id.container);
            this.adContainer = (RelativeLayout) view.findViewById(R.id.llAdView);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(BackgroundCategoryAdapter.this.activity, 6, GridLayoutManager.VERTICAL, false);
            this.recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    public BackgroundCategoryAdapter(Activity activity, ArrayList<BackgroundCategory> categories) {
        this.activity = activity;
        this.categories = categories;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.editor = this.prefs.edit();
        this.adManager = new AdManager(this.activity);
    }

    /**
     * Fills the given container with a native ad chosen by "BgNative": "admob" and "adx" each pick
     * one set of AdManager calls, while "ad-adx" alternates them through the "BgNativeAds" flag.
     * That flag is true by default and is flipped and saved before each load, so the first load
     * uses the Admob call.
     */
    public final void loadNativeAd(RelativeLayout relativeLayout) {
        if (this.prefs.getString("BgNative", "none").equals("admob")) {
            AdManager adManager = this.adManager;
            Activity activity = this.activity;
            adManager.loadAdmobNative(activity, activity, relativeLayout, true);
        } else if (this.prefs.getString("BgNative", "none").equals("adx")) {
            AdManager adManager = this.adManager;
            Activity activity = this.activity;
            adManager.loadAdxNative(activity, activity, relativeLayout, true);
        } else if (this.prefs.getString("BgNative", "none").equals("ad-adx")) {
            if (this.prefs.getBoolean("BgNativeAds", true)) {
                this.editor.putBoolean("BgNativeAds", false);
                AdManager adManager = this.adManager;
                Activity activity = this.activity;
                adManager.loadAdmobNative(activity, activity, relativeLayout, true);
            } else {
                this.editor.putBoolean("BgNativeAds", true);
                AdManager adManager = this.adManager;
                Activity activity = this.activity;
                adManager.loadAdxNative(activity, activity, relativeLayout, true);
            }
            this.editor.commit();
            this.editor.apply();
        } else {
            // Cleared and set to GONE so the row takes no space.
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(@NonNull CategoryViewHolder categoryViewHolder, @SuppressLint("RecyclerView") int i) {
        // A row is an ad slot only when its title is exactly "Ads"; the title must not be null,
        // since equals is called on it.
        if (!this.categories.get(i).title.equals("Ads")) {
            // Both containers are set on every bind because a recycled holder may have shown the
            // other kind of row.
            categoryViewHolder.adContainer.setVisibility(View.GONE);
            categoryViewHolder.container.setVisibility(View.VISIBLE);
            categoryViewHolder.title.setText(this.categories.get(i).title);
            // A fresh BackgroundAdapter is created on each bind, and its constructor also resets
            // the shared cell size.
            categoryViewHolder.recyclerView.setAdapter(new BackgroundAdapter(this.activity, this.categories.get(i).backgrounds));
            return;
        }
        categoryViewHolder.container.setVisibility(View.GONE);
        categoryViewHolder.adContainer.setVisibility(View.VISIBLE);
        // Each bind of an ad row loads a new ad, and with "ad-adx" it also flips the alternation
        // flag.
        loadNativeAd(categoryViewHolder.adContainer);
    }

    @Override
    @NonNull
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the layout's own params apply.
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_background_category, viewGroup, false));
    }
}
