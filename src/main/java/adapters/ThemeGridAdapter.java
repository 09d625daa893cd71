/*
 * Binds ThemeItem entries into grid cards. Items of type "Ads" hide the card and load a native ad
 * into the item's container. Other items load their image with Glide, with a default preview as
 * placeholder, and show their name and count. Tapping a theme card builds a ThemeDownloadDialog
 * for that item and shows it. The activity is the context for preferences, ads, image loading and
 * dialogs.
 */
package adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.theme.download.ThemeDownloadDialog;
import app.theme.download.ThemeItem;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;

/**
 * Search results grid: each theme card opens ThemeDownloadDialog; "Ads" items become native ad
 * slots of the network chosen by preference "SearchThemeNative".
 */
public class ThemeGridAdapter extends RecyclerView.Adapter<ThemeGridAdapter.ViewHolder> {
    public final Activity activity;
    public final ArrayList<ThemeItem> items;
    public final SharedPreferences prefs;
    public final AdManager adManager;

    public ThemeGridAdapter(Activity activity, ArrayList<ThemeItem> items) {
        this.activity = activity;
        this.items = items;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // One AdManager is created per adapter and reused for every ad slot it binds.
        adManager = new AdManager(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.triangle_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ThemeItem item = items.get(position);
        boolean isAd = item.getType().equals("Ads");
        // Both visibilities are set on every bind because holders are recycled between ad rows and
        // theme rows. Setting only one would leave a recycled card or ad container showing.
        holder.card.setVisibility(isAd ? View.GONE : View.VISIBLE);
        holder.adContainer.setVisibility(isAd ? View.VISIBLE : View.GONE);
        if (isAd) {
            // Only the exact value compared here picks the first loader. Any other value,
            // including the default "none", uses the other native loader.
            if (prefs.getString("SearchThemeNative", "none").equals("admob"))
                adManager.loadAdmobNative(activity, activity, holder.adContainer, false);
            else adManager.loadAdxNative(activity, activity, holder.adContainer, false);
            // Ad rows return before the theme fields are bound, so text, image and click listener
            // from an earlier bind stay on the hidden card.
            return;
        }
        // Glide shows the default preview while the image loads.
        Glide.with(activity).load(item.getImageUrl()).placeholder(R.drawable.previews_default).into(holder.thumbnail);
        holder.nameView.setText(item.getName());
        holder.countView.setText(item.getCount());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's image URL is passed for both URL arguments, with the default preview
                // drawable last.
                ThemeDownloadDialog dialog = new ThemeDownloadDialog(activity, item, item.getImageUrl(), item.getImageUrl(), R.drawable.previews_default);
                // The item's name is also passed as the theme type.
                dialog.setThemeType(item.getName());
                dialog.showDialog();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View card;
        public final ImageView thumbnail;
        public final TextView nameView, countView;
        public final RelativeLayout adContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            thumbnail = itemView.findViewById(R.id.theme_thumbnail);
            nameView = itemView.findViewById(R.id.theme_name);
            countView = itemView.findViewById(R.id.theme_assets);
            adContainer = itemView.findViewById(R.id.RelativeLayout);
        }
    }
}
