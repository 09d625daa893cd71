/*
 * Fills a grid of art previews mixed with native ad slots. Any item whose stk_name is "Ads"
 * becomes an ad row; every other item shows its preview image and an optional label badge, and
 * opens the detail screen when tapped. The choice of ad source and its alternation state live in
 * the default shared preferences, written through one editor created in the constructor. A single
 * lastClickTime shared by all rows throttles taps, so at most one detail screen opens per 300 ms.
 */
package fenmenex;

import app.background.PrefsHelper;
import app.background.BackgroundUtils;
import app.background.NetworkUtils;

import config.AppConfig;
import ads.AdCounter;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.diy.models.AMLEDFenmeNexModel;
import krk.anime.animekeyboard.quicktext.fenmenex.AMLEDFenmeNexDetailActivity;

public class FenmeNexAdapter extends RecyclerView.Adapter<FenmeNexAdapter.FenmeNexViewHolder> {
    public Activity activity;
    public ArrayList<AMLEDFenmeNexModel> items;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adHelper;
    public AdCounter premiumHelper;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap on any row; the starting value of
     * zero lets the first tap through.
     */
    public long lastClickTime = 0;

    public FenmeNexAdapter(Activity activity, ArrayList<AMLEDFenmeNexModel> items) {
        this.activity = activity;
        this.items = items;
        this.premiumHelper = new AdCounter(activity);
        // The editor is created once and reused for every ad-source flip in loadAds.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adHelper = new AdManager(activity);
    }

    /**
     * The "FenmeNexNative" preference picks the source: "admob", "adx", or "ad-adx" to alternate.
     * Any other value, including the default "none", hides the slot.
     */
    private void loadAds(RelativeLayout frameLayout) {
        if (prefs.getString("FenmeNexNative", "none").equals("admob")) {
            adHelper.loadAdmobNative(activity, activity, frameLayout, false);
        } else if (prefs.getString("FenmeNexNative", "none").equals("adx")) {
            adHelper.loadAdxNative(activity, activity, frameLayout, false);
        } else if (prefs.getString("FenmeNexNative", "none").equals("ad-adx")) {
            // Alternate between the two ad sources on each load.
            if (prefs.getBoolean("FenmeNexNativeAds", true)) {
                // An unset flag reads as true, so the first load uses the admob source and stores
                // false. The next load sees false, uses adx and stores true again.
                prefsEditor.putBoolean("FenmeNexNativeAds", false);
                adHelper.loadAdmobNative(activity, activity, frameLayout, false);
            } else {
                prefsEditor.putBoolean("FenmeNexNativeAds", true);
                adHelper.loadAdxNative(activity, activity, frameLayout, false);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // Clearing and hiding the slot keeps a recycled ad row from still showing an old ad
            // when ads are turned off.
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            frameLayout.removeAllViews();
            frameLayout.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public FenmeNexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.am_emoji_art_items, parent, false);
        return new FenmeNexViewHolder(view);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull FenmeNexViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The "Ads" check is an exact, case-sensitive match on the item name.
        if (!items.get(position).getStk_name().equals("Ads")) {
            // Both layouts are set on every bind because a recycled holder may last have shown the
            // other kind of row.
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);
            String dirPath = AppConfig.getArtDir();
            String fileName = items.get(position).getStk_name();
            File file = new File(dirPath + "/" + fileName);
            if (file.exists()) {
                items.remove(items.get(position).getStk_name());
            }
            // A pending load and a failed load both show the same placeholder color.
            Glide.with(activity)
                    .load(items.get(position).getStk_preview())
                    .placeholder(R.color.wallpaper_placeholder)
                    .error(R.color.wallpaper_placeholder)
                    .into(holder.preview);
            // When badges are shown, the label is the item's is_show value upper-cased if
            // premiumHelper accepts it, and "Premium" otherwise; either way it gets a trailing
            // space.
            if (premiumHelper.showsBadge()) {
                holder.badge.setVisibility(View.VISIBLE);
                if (premiumHelper.isValidLabel(items.get(position).getIs_show())) {
                    holder.label.setText(items.get(position).getIs_show().toUpperCase() + " ");
                } else {
                    holder.label.setText("Premium ");
                }
            } else {
                holder.badge.setVisibility(View.GONE);
            }
            holder.preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTime = SystemClock.elapsedRealtime();

                    // Taps closer than 300 ms to the last accepted tap are ignored. For example,
                    // after a tap at 1000 ms, a tap at 1200 ms is dropped and a tap at 1300 ms
                    // opens the screen.
                    if (currentTime - lastClickTime >= 300L) {
                        lastClickTime = SystemClock.elapsedRealtime();

                        try {
                            Intent intent = new Intent(activity, AMLEDFenmeNexDetailActivity.class);
                            // The extra carries the adapter index captured at bind time, and that
                            // index counts ad rows as well.
                            intent.putExtra("position", position);
                            activity.startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            // Tapping the item's frame does exactly what tapping its preview does, and shares the
            // same throttle.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long currentTime = SystemClock.elapsedRealtime();

                    if (currentTime - lastClickTime >= 300L) {
                        lastClickTime = SystemClock.elapsedRealtime();

                        try {
                            Intent intent = new Intent(activity, AMLEDFenmeNexDetailActivity.class);
                            intent.putExtra("position", position);
                            activity.startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } else {
            holder.itemLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.VISIBLE);
            loadAds(holder.adLayout);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FenmeNexViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView preview;
        public RelativeLayout badge;
        public TextView label;
        public RelativeLayout adLayout;

        public FenmeNexViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.fenmeNex_preview);
            itemLayout = itemView.findViewById(R.id.itemFenmeNex);
            label = itemView.findViewById(R.id.labelFenmeNex);
            badge = itemView.findViewById(R.id.badgeFenmeNex);
            adLayout = itemView.findViewById(R.id.EmojiNativeAds);

            // Each tile is half the stored screen width wide. Its height is that half minus
            // NetworkUtils.dpToPx of textSizeSp. With the default width of 720 px, a tile is 360
            // px wide.
            int width = PrefsHelper.getInt(activity, "screenWidth", 720);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width / 2, width / 2 - NetworkUtils.dpToPx(activity, BackgroundUtils.textSizeSp));
            itemLayout.setLayoutParams(p);
        }
    }
}
