/*
 * Binds a list of sticker categories into store rows, each shown as either a pack card or a native
 * ad slot depending on the category title. A pack card hosts a nested horizontal PreviewAdapter
 * and shows a download, delete or progress indicator taken from StickerManager's summary status.
 * Taps on the card's actions and previews go to the StickerCallback. Taps on the pack icon go to
 * the StickerClickListener with a freshly read status, but only after a network check and an
 * in-progress check. Ad slots pick their source from shared preferences, and refreshItem and
 * refreshAll post their notifications to the UI thread.
 */
package krk.anime.animekeyboard.ui.sticker;

import prefs.AppPrefs;
import app.prefs.StickerManager;
import app.background.NetworkUtils;
import app.prefs.StickerManager.StickerCallback;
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
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public LayoutInflater inflater;
    public Activity activity;
    public AdManager adHelper;
    public AdCounter connectionHelper;
    public StickerCallback callback;
    /**
     * Passed unchanged as the last argument of every onItemClick call this adapter makes.
     */
    public int type = 0;
    /**
     * Holds the caller's own list, not a copy, so addStickers and getStickers work on the same
     * list the caller passed in.
     */
    public ArrayList<StickerCategory> stickers = new ArrayList<>();
    public StickerClickListener listener;
    public SharedPreferences prefs;
    /**
     * One editor is created in the constructor and reused for every write that loadNativeAd makes.
     */
    public SharedPreferences.Editor prefsEditor;

    public StickerAdapter2(Activity activity, ArrayList<StickerCategory> stickerList,
                           RequestManager requestManager,
                           StickerCallback callback, int type) {

        this.activity = activity;
        this.stickers = stickerList;
        this.inflater = LayoutInflater.from(activity);
        this.callback = callback;
        this.type = type;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefsEditor = prefs.edit();

        // Both helpers are built once per adapter from the activity: adHelper fills ad containers,
        // and connectionHelper decides in onBindViewHolder whether pack descriptions are shown.
        this.adHelper = new AdManager(activity);
        this.connectionHelper = new AdCounter(activity);
    }

    /**
     * Reads the StickerNative preference on every call. admob and adx each load that one source,
     * and ad-adx alternates between them. Any other value, including the default none, makes the
     * container transparent, removes its children and hides it.
     */
    private void loadNativeAd(RelativeLayout adView) {

        if (prefs.getString("StickerNative", "none").equals("admob")) {
            adHelper.loadAdmobNative(activity, activity, adView, true);
        }

        else if (prefs.getString("StickerNative", "none").equals("adx")) {
            adHelper.loadAdxNative(activity, activity, adView, true);
        }

        else if (prefs.getString("StickerNative", "none").equals("ad-adx")) {
            // alternates between the two ad sources on each load
            if (prefs.getBoolean("StickerNativeAds", true)) {
                prefsEditor.putBoolean("StickerNativeAds", false);
                adHelper.loadAdmobNative(activity, activity, adView, true);
            } else {
                prefsEditor.putBoolean("StickerNativeAds", true);
                adHelper.loadAdxNative(activity, activity, adView, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adView.setBackgroundColor(Color.TRANSPARENT);
            adView.removeAllViews();
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; a position equal to NO_POSITION
     * is skipped rather than passed to notifyItemChanged.
     */
    public void refreshItem(int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(position);
                }
            }
        });
    }

    public List<StickerCategory> getStickers() {
        return stickers;
    }

    public void refreshAll(int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Only states 1 and 2 switch the row to its progress bar; every other state leaves the
     * holder's views as they are.
     */
    public void onStateChanged(int state, StickerViewHolder holder) {
        if ((state == 2 || state == 1)) {
            showProgress(holder);
        }
    }

    public void resetState(StickerViewHolder holder) {
    }

    public void showReadyState(StickerViewHolder holder) {
        // A downloaded pack keeps its icon as the delete button.
        holder.packIcon.setImageResource(R.drawable.ams_store_delete);
        holder.packIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the pack icon behind the progress bar; showContent and showReadyState do the reverse,
     * each setting its own icon.
     */
    public final void showProgress(StickerViewHolder holder) {
        holder.packIcon.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    public void setClickListener(StickerClickListener listener) {
        this.listener = listener;
    }

    public final void showContent(StickerViewHolder holder) {
        holder.packIcon.setImageResource(R.drawable.ams_store_download);
        holder.packIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
    }

    public void setCallback(StickerCallback callback) {
        this.callback = callback;
    }

    public void addStickers(List<StickerCategory> list) {
        int oldSize = 0;
        synchronized (stickers) {

            // The size is read and the items appended under the list's lock. The notified range
            // starts at the old size, so with 10 items and 3 added, rows 10 to 12 are inserted.
            oldSize = stickers.size();
            stickers.addAll(list);
        }
        // Appending never shifts existing rows, so positions captured by listeners bound earlier
        // still point at the same categories.
        notifyItemRangeInserted(oldSize, list.size());
    }

    /**
     * Forwards a tap on a pack's action area to the StickerCallback. The position is fixed at bind
     * time and the category is read from the list at click time; nothing happens while no callback
     * is set.
     */
    public final class ItemClickListener implements View.OnClickListener {

        public final int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (null != StickerAdapter2.this.callback) {
                StickerAdapter2.this.callback.onItemClick(v, position,
                        StickerAdapter2.this.stickers.get(position), StickerAdapter2.this.type);
            }
        }

    }

    public final void notifyItemClick(StickerViewHolder holder, StickerCategory category,
                                      int state, int position) {
        // the listener gets the pack's current status, not the one captured at bind time
        int currentState = StickerManager.getSummaryStatus(category);
        if (null != listener) {
            listener.onDownloadClick(holder, category, currentState, position);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // An AdViewHolder row only gets a click handler, which opens AppPrefs.showOptions with the
        // activity.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.showOptions(activity);
                }
            });
        }

        else if (holder instanceof StickerViewHolder) {
            StickerViewHolder stickerHolder = (StickerViewHolder) holder;
            // The category title must not be null, because the Ads check below calls equals on it.
            StickerCategory category = stickers.get(position);

            // an entry titled "Ads" is a slot for a native ad
            if (!category.getTitle().equals("Ads")) {
                stickerHolder.packLayout.setVisibility(View.VISIBLE);
                stickerHolder.adContainer.setVisibility(View.GONE);

                if (connectionHelper.isAdEnabled() && !connectionHelper.isPurchased()) {
                    stickerHolder.descriptionView.setText(category.getDescription());
                } else {
                    stickerHolder.descriptionView.setVisibility(View.GONE);
                }

                // PreviewAdapter
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false);
                stickerHolder.previewList.setLayoutManager(layoutManager);
                stickerHolder.previewList.setAdapter(new PreviewAdapter(activity, category));
                // Taps on the preview strip go to the same callback as the action area, using the
                // position captured when this row was bound.
                stickerHolder.previewList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != callback) {
                            callback.onItemClick(v, position, stickers.get(position), type);
                        }
                    }
                });

                stickerHolder.actionLayout.setOnClickListener(new ItemClickListener(position));

                // The status is read once per bind and stored in the DownloadClickListener along
                // with the holder and position.
                int state = StickerManager.getSummaryStatus(category);
                stickerHolder.titleView.setText(category.getTitle());

                stickerHolder.packIcon.setOnClickListener(new DownloadClickListener(stickerHolder, category, state, position));
                // status codes as returned by StickerManager.getSummaryStatus
                if (state == 2 || state == 1 || state == 3) {
                    showContent(stickerHolder);
                } else if (state == 0) {
                    showReadyState(stickerHolder);
                } else if (state == 4) {
                    showProgress(stickerHolder);
                }
            } else {
                // Ad slots hide the pack card and leave the ad container to loadNativeAd, which
                // either fills it or hides it.
                stickerHolder.packLayout.setVisibility(View.GONE);
                stickerHolder.adContainer.setVisibility(View.VISIBLE);
                loadNativeAd(stickerHolder.adContainer);
            }
        }
    }

    /**
     * Handles taps on the pack icon. Without a network it shows a toast. With a network it reaches
     * the StickerClickListener only while the static KeyboardMainActivity.downloadInProgress flag
     * is false; taps during a running download just show a wait message.
     */
    public final class DownloadClickListener implements View.OnClickListener {

        public final StickerViewHolder holder;
        public final StickerCategory category;
        public final int state;
        public final int position;

        public DownloadClickListener(StickerViewHolder holder, StickerCategory category, int state, int position) {
            this.holder = holder;
            this.category = category;
            this.state = state;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The network check comes first, so a tap while offline shows the no-internet message
            // even while a download is running.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (!KeyboardMainActivity.downloadInProgress) {
                    notifyItemClick(holder, category, state, position);
                } else {
                    Toast.makeText(activity, "Please Wait! Download in Progress", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "No Internet..!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from item_sticker_store as a StickerViewHolder; onBindViewHolder
        // then shows either its pack layout or its ad container.
        return new StickerViewHolder(inflater.inflate(R.layout.item_sticker_store, parent, false));
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout actionLayout;
        public RelativeLayout adContainer;
        public RelativeLayout packLayout;
        public RecyclerView previewList;
        public TextView descriptionView;
        public ImageView packIcon;
        public CircleProgressBar progressBar;
        public TextView titleView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            actionLayout = itemView.findViewById(R.id.sticker_pack_actions);
            adContainer = itemView.findViewById(R.id.adView);
            packLayout = itemView.findViewById(R.id.stickerPackLayout);
            previewList = itemView.findViewById(R.id.preview_list);
            packIcon = itemView.findViewById(R.id.iconView);
            descriptionView = itemView.findViewById(R.id.descriptionView);
            titleView = itemView.findViewById(R.id.titleView);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public View adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adv_nativeView);
        }
    }

    /**
     * Called from notifyItemClick with the row's holder, category, status and position; no call is
     * made while no listener is set.
     */
    public interface StickerClickListener {
        void onDownloadClick(StickerViewHolder holder, StickerCategory category, int state, int position);
    }
}
