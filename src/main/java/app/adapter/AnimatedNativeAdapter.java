/*
 * Feeds a RecyclerView grid of theme cards, where list entries whose type is "Ads" become native
 * ad slots instead. onCreateViewHolder inflates one layout that holds both a card and an ad
 * container, and the holder sizes the card from a stored screen width. onBindViewHolder then shows
 * either the card or the ad container. Theme cards load their thumbnail with Glide and open a
 * ThemeDownloadDialog when tapped, while ad slots go through loadNativeAd, which picks an ad
 * network from the "AnimatedNative" preference. The item list is static, so every instance reads
 * whichever list the latest constructor stored.
 */
package app.adapter;

import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.theme.download.ThemeDownloadDialog;
import app.theme.download.ThemeItem;

import ads.AdCounter;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AnimatedNativeAdapter extends RecyclerView.Adapter<AnimatedNativeAdapter.AnimatedViewHolder> {
    /**
     * Holds the last image URL read during a bind or a click; each bind and click overwrites it,
     * and Glide or the dialog reads it right after it is set.
     */
    public String imageUrl;
    public Activity activity;
    public long lastClickTime = 0;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;
    public AdCounter userState;
    /**
     * Static, so every instance of this adapter shares it; each constructor replaces it, and
     * getItemCount, binds and click handlers all read the current list.
     */
    public static ArrayList<ThemeItem> items;
    public AnimatedNativeAdapter(Activity activity, ArrayList<ThemeItem> items) {
        this.activity = activity;
        AnimatedNativeAdapter.items = items;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // One editor is kept for the adapter's whole life and reused by every loadNativeAd call
        // that flips the alternation flag.
        prefsEditor = prefs.edit();
        adManager = new AdManager(this.activity);
        userState = new AdCounter(this.activity);
    }
    /**
     * Chooses the ad source from the "AnimatedNative" string preference: "admob", "adx" and
     * "ad-adx" each load a native ad into the container, and any other value, including the "none"
     * default for a missing key, empties and hides the container.
     */
    private void loadNativeAd(RelativeLayout adContainer) {
        if(prefs.getString("AnimatedNative","none").equals("admob")){
            adManager.loadAdmobNative(activity, activity, adContainer, false);
        } else if(prefs.getString("AnimatedNative","none").equals("adx")) {
            adManager.loadAdxNative(activity, activity, adContainer, false);
        } else if(prefs.getString("AnimatedNative","none").equals("ad-adx")) {
            // alternate between AdMob and AdX on each load
            if (prefs.getBoolean("AnimatedNativeAds",true)) {
                // The flag defaults to true, so the first load uses AdMob and stores false, and
                // the next load uses AdX and stores true.
                prefsEditor.putBoolean("AnimatedNativeAds", false);
                adManager.loadAdmobNative(activity, activity, adContainer, false);
            } else {
                prefsEditor.putBoolean("AnimatedNativeAds", true);
                adManager.loadAdxNative(activity, activity, adContainer, false);
            }
            // The flipped flag is written back to the shared preferences, so the alternation
            // carries over to other adapters and to later app runs.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // Clearing the colour and the child views leaves nothing from an earlier ad in a
            // holder that is reused for this slot.
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no rows.
        if (items != null) return items.size();
        return 0;
    }
    @Override
    public AnimatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The one layout holds both the theme card and the ad container, and each bind decides
        // which of them is visible.
        View subView = inflater.inflate(R.layout.triangle_theme_item, parent, false);
        return new AnimatedViewHolder(subView);
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(AnimatedViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Any unexpected exception ends the bind with no report and leaves the
        // views as far as they were set.
        try {
            ThemeItem item = items.get(position);
            // Comparing from the literal side lets a null type fall into the theme branch instead
            // of throwing.
            if (!"Ads".equals(item.getType())) {
                holder.card.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
                this.imageUrl = item.getImageUrl();
                // The description text is set only while ads are enabled and nothing has been
                // purchased; in any other state the view is hidden.
                if (userState.isAdEnabled() && !userState.isPurchased()) {
                    holder.descView.setText(item.getDescription());
                } else {
                    holder.descView.setVisibility(View.GONE);
                }
                Glide.with(activity)
                    .load(imageUrl)
                    .placeholder(R.drawable.img_theme_placeholder)
                    .into(holder.thumbnail);
                // Names longer than 20 characters are cut to their first 19 characters plus "...",
                // so a 25-character name shows as 22 characters, and a name of exactly 20 is shown
                // whole. A null name skips the cut and goes to setText as it is.
                if (item.getName() != null && item.getName().length() > 20) {
                    holder.nameView.setText(item.getName().substring(0,19)+"...");
                } else { holder.nameView.setText(item.getName()); }
                // A count that parses to a positive int gets a "+" suffix, so "12" shows as "12+",
                // while "0", "-3" or non-numeric text is shown as it is.
                if (isPositiveCount(item.getCount())) {
                    holder.countView.setText("" + item.getCount() + "+");
                } else { holder.countView.setText("" + item.getCount()); }
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener looks up the item again using the position captured at bind
                        // time, and reads the static list only when the card is tapped.
                        ThemeItem clickedItem = items.get(position);
                        imageUrl = clickedItem.getImageUrl();
                        // The same URL goes to both image arguments, and the item's name is set as
                        // the theme type before the dialog is shown.
                        ThemeDownloadDialog download = new ThemeDownloadDialog(activity, clickedItem, imageUrl, imageUrl,  R.drawable.img_theme_placeholder);
                        download.setThemeType(clickedItem.getName());
                        download.showDialog();
                    }
                });
            } else {
                holder.card.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);
                // The container is made visible first, but loadNativeAd hides it again when the
                // preference names no ad source.
                loadNativeAd(holder.adContainer);
            }
        } catch (Exception e) {}
    }
    /**
     * An inner class rather than a static one, so its constructor can reach the adapter's activity
     * through getActivity.
     */
    public class AnimatedViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView thumbnail;
        public TextView nameView, countView, descView;
        public RelativeLayout adContainer;
        public View root;
        public AnimatedViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            adContainer = itemView.findViewById(R.id.RelativeLayout);
            card = root.findViewById(R.id.card);
            nameView = root.findViewById(R.id.theme_name);
            countView = root.findViewById(R.id.theme_assets);
            descView = root.findViewById(R.id.theme_description);
            thumbnail = root.findViewById(R.id.theme_thumbnail);
            // Each card is half the stored screen width minus dpToPx(2) wide, and two thirds of
            // that half plus dpToPx(30) tall. With the 720 default, the half is 360, so the card
            // is 360 minus dpToPx(2) wide and 240 plus dpToPx(30) tall.
            int screenWidth = PrefsHelper.getInt(getActivity(AnimatedNativeAdapter.this),"screenWidth", 720);
            int halfScreenWidth = (screenWidth/2);
            int finalCardHeight = (int) (halfScreenWidth / 1.5) + NetworkUtils.dpToPx(getActivity(AnimatedNativeAdapter.this),30);
            RelativeLayout.LayoutParams cardRelativeLayoutParams = new RelativeLayout.LayoutParams(halfScreenWidth - NetworkUtils.dpToPx(getActivity(AnimatedNativeAdapter.this),2),finalCardHeight);
            // These margins are raw pixels and are not converted through dpToPx.
            cardRelativeLayoutParams.setMargins(5,5,5,5);
            card.setLayoutParams(cardRelativeLayoutParams);
        }
    }
    /**
     * Integer.parseInt throws NumberFormatException for null, empty, decimal or out-of-range text,
     * so each of those counts as not positive.
     */
    private static boolean isPositiveCount(String count) {
        try {
            return Integer.parseInt(count) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /**
     * Static accessor for the adapter's activity, used by the holder constructor to read the
     * screen width and convert dp values.
     */
    public static Activity getActivity(AnimatedNativeAdapter adapter) {
        return adapter.activity;
    }
}
