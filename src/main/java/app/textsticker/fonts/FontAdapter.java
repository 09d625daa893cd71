/*
 * Binds a list of font entries to rows that show a preview image and one of three states: a
 * download icon when the font file is absent from the font directory, a checkbox when it is
 * present, or a progress ring while it downloads. Tapping a row first asks for storage permission.
 * It then either downloads the file under the last path segment of its URL, or toggles that name
 * in a selection list that FontSettings persists in SharedPreferences. Only one download runs at a
 * time, guarded by the static AMTextStkFontsActivity.isDownloading flag and the
 * downloadingFileName field. Interstitials are loaded when a download starts and may be shown when
 * it ends, each time the AdCounter count is a multiple of its interval.
 */
package app.textsticker.fonts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.meldevan.PermissionDialogs;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;

import androidx.annotation.NonNull;

import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMFontFreeModel;
import krk.anime.animekeyboard.text_sticker.AMTextStkFontsActivity;

import com.androidnetworking.AndroidNetworking;

import ads.AdCounter;
import config.AppConfig;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public ArrayList<AMFontFreeModel> fonts;
    public Activity activity;
    public String fontDir;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * File names, not URLs, of the chosen fonts, written back under fontsKey after each change;
     * manual toggles never drop it below one entry or push it past maxSelectedFonts.
     */
    public ArrayList<String> selectedFonts;
    public AdManager ads;
    public AdCounter adCounter;
    /**
     * Name of the file whose download is running, or null; onBindViewHolder checks it so a rebound
     * row keeps its progress ring.
     */
    private String downloadingFileName;

    public FontAdapter(Activity activity, ArrayList<AMFontFreeModel> fonts) {
        this.activity = activity;
        this.fonts = fonts;

        this.fontDir = AppConfig.getFontDirectory() + "/";
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = prefs.edit();

        ads = new AdManager(activity);
        adCounter = new AdCounter(activity);
        // Resets the shared static flag whenever an adapter is built, so a new screen starts with
        // downloads allowed.
        AMTextStkFontsActivity.isDownloading = false;

        // The selection is read from preferences only here; later changes live in selectedFonts
        // and are saved with saveList.
        selectedFonts = FontSettings.loadList(FontSettings.fontsKey, prefs);
        onSelectionChanged();
    }

    /**
     * Shows an ad when the stored count is a multiple of the interval, then increments the count;
     * with interval 3, a count of 6 shows an ad and leaves 7, while counts 7 and 8 show none.
     */
    private void countAdTrigger() {
        int opens = adCounter.getCount();
        int threshold = adCounter.getInterval();

        if (opens % threshold == 0) {
            showInterstitial();
        }
        adCounter.increment();
    }

    /**
     * Driven by the TextStickerFull preference: "admob" and "adx" each load one interstitial,
     * "ad-adx" loads both so the alternation in showInterstitial can use either, and "none" or any
     * other value loads nothing.
     */
    private void loadInterstitials(){
        if (prefs.getString("TextStickerFull", "none").equals("admob"))
            ads.loadAdmobInterstitial(activity, activity);

        else if (prefs.getString("TextStickerFull", "none").equals("adx"))
            ads.loadAdxInterstitial(activity, activity);

        else if (prefs.getString("TextStickerFull", "none").equals("ad-adx")){
            ads.loadAdmobInterstitial(activity, activity);
            ads.loadAdxInterstitial(activity, activity);
        }
    }

    private void showInterstitial() {
        if (prefs.getString("TextStickerFull", "none").equals("admob"))
            ads.showAdmobInterstitial();

        else if (prefs.getString("TextStickerFull", "none").equals("adx"))
            ads.showAdxInterstitial();

        else if (prefs.getString("TextStickerFull", "none").equals("ad-adx")) {
            // In "ad-adx" mode the TextStickerFullAds flag alternates the source: from its default
            // true, the first show calls showAdmobInterstitial and stores false, and the next
            // calls showAdxInterstitial and stores true.
            if(prefs.getBoolean("TextStickerFullAds", true)) {
                editor.putBoolean("TextStickerFullAds", false);
                ads.showAdmobInterstitial();
            }
            else {
                editor.putBoolean("TextStickerFullAds", true);
                ads.showAdxInterstitial();
            }
            editor.commit();
            editor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, @SuppressLint("RecyclerView") int position) {
        int adapterPosition = position;

        // The local name is the last path segment of the font URL, so a URL ending in
        // /fonts/Bold.ttf maps to Bold.ttf in fontDir; selection entries use this same name.
        final String fileName = new File(fonts.get(position).getFont_file()).getName();
        File postFile = new File(fontDir, fileName);

        if (postFile.exists()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(View.VISIBLE);

            if (selectedFonts.contains(fileName))
                holder.selectedIcon.setImageResource(R.drawable.ic_check_box_selected);
            else
                holder.selectedIcon.setImageResource(R.drawable.ic_check_box_unselected);

        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }

        // Every bind hides the progress bar, except on the row whose file is still downloading.
        if (fileName.equals(downloadingFileName)) {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else
            holder.progressBar.setVisibility(View.GONE);
        Glide.with(activity).load(fonts.get(position).getPreview_img()).into(holder.previewImage);

        holder.itemLayout.setOnClickListener(v -> {

            // Row actions run only in onGranted, after the write-storage permission request with
            // code 0 succeeds.
            PermissionDialogs.requestWithRationale(0, activity, new PermissionDialogs.PermissionResultListener() {
                @Override
                public void onGranted() {
                    File postFile = new File(fontDir);
                    if (!postFile.exists())
                        new File(fontDir).mkdir();

                    final String fileName = new File(fonts.get(position).getFont_file()).getName();
                    postFile = new File(AppConfig.getFontDirectory() + "/", fileName);

                    if (!postFile.exists()) {
                        // The static flag allows one download at a time across the screen; a tap
                        // while another file downloads only shows a toast.
                        if (!AMTextStkFontsActivity.isDownloading) {
                            AMTextStkFontsActivity.isDownloading = true;
                            // Recorded before the ring is shown, so any rebind during the download
                            // keeps this row in its downloading state.
                            downloadingFileName = fileName;

                            holder.selectedIcon.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);

                            String fontUrl = fonts.get(adapterPosition).getFont_file();
                            // Loaded at download start so an interstitial can be ready when
                            // tryShowAd runs on completion or error.
                            loadInterstitials();

                            AndroidNetworking.download(fontUrl, fontDir, fileName).setTag("downloadTest")
                                    .setPriority(Priority.MEDIUM)
                                    .build()
                                    .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                                        // The guard skips the division when the size is unknown
                                        // and totalBytes is not positive. Otherwise 512 of 2048
                                        // bytes gives 100*512/2048 = 25 percent; multiplying first
                                        // keeps integer division from truncating to 0.
                                        if (totalBytes > 0) {
                                            holder.progressBar.setProgress((int) (100 * bytesDownloaded / totalBytes));
                                        }
                                    })
                                    .startDownload(new DownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            // A finished download is selected automatically only
                                            // while fewer than maxSelectedFonts are chosen; at the
                                            // cap the file stays downloaded but unselected.
                                            if (selectedFonts.size() < FontSettings.maxSelectedFonts) {
                                                selectedFonts.add(fileName);
                                                onSelectionChanged();

                                                FontSettings.saveList(selectedFonts,
                                                        FontSettings.fontsKey,
                                                        prefs.edit());
                                            }

                                            holder.progressBar.setVisibility(View.GONE);
                                            AMTextStkFontsActivity.isDownloading = false;
                                            // Cleared before notifyDataSetChanged so the rebind
                                            // shows the checkbox instead of the progress ring.
                                            downloadingFileName = null;

                                            // runOnUiThread makes the rebind run on the UI thread
                                            // whichever thread delivers this callback.
                                            activity.runOnUiThread(() -> notifyDataSetChanged());
                                            // Completion and error both count toward the
                                            // interstitial interval.
                                            tryShowAd(FontAdapter.this);

                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // A rebind follows here, so the row shows its icon
                                            // again.
                                            AMTextStkFontsActivity.isDownloading = false;
                                            downloadingFileName = null;
                                            holder.progressBar.setVisibility(View.GONE);
                                            activity.runOnUiThread(() -> notifyDataSetChanged());
                                            tryShowAd(FontAdapter.this);
                                        }
                                    });
                        } else {
                            Toast.makeText(activity, "Downloading in progress..", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Removing is refused when this is the last selected font, so at least one
                        // font stays chosen.
                        if (selectedFonts.contains(fileName)) {
                            if (selectedFonts.size() <= 1)
                                Toast.makeText(activity, "You must have to select atleast 1 font..!", Toast.LENGTH_SHORT).show();
                            else {
                                selectedFonts.remove(fileName);
                                onSelectionChanged();
                                FontSettings.saveList(selectedFonts, FontSettings.fontsKey, prefs.edit());
                            }
                        } else {
                            // Adding is refused at the cap: with maxSelectedFonts at 10, an
                            // eleventh pick shows the toast and changes nothing.
                            if (selectedFonts.size() >= FontSettings.maxSelectedFonts)
                                Toast.makeText(activity, "You can select only " + FontSettings.maxSelectedFonts + " fonts..!", Toast.LENGTH_SHORT).show();
                            else {
                                selectedFonts.add(fileName);
                                onSelectionChanged();
                                FontSettings.saveList(selectedFonts, FontSettings.fontsKey, prefs.edit());
                            }
                        }

                        // Refreshes all rows even when a toast refused the change; the rebind then
                        // shows the unchanged state.
                        activity.runOnUiThread(() -> notifyDataSetChanged());
                    }
                }

                @Override
                public void onResult(boolean granted) {

                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

        });

    }

    /**
     * Static entry points let callers holding an adapter reach the private ad logic.
     */
    public static void tryShowAd(FontAdapter adapter) {
        adapter.countAdTrigger();
    }

    public static void loadInterstitials(FontAdapter adapter) {
        adapter.loadInterstitials();
    }

    // Called after the selection changes; empty here.
    public void onSelectionChanged() {
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
        return new FontViewHolder(LayoutInflater.from(activity).inflate(R.layout.font_item_view, parent, false));
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        public ImageView previewImage, selectedIcon, downloadIcon;
        public CircleProgressBar progressBar;
        public RelativeLayout itemLayout;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.selectedIcon);
            downloadIcon = itemView.findViewById(R.id.downloadIcon);
            previewImage = itemView.findViewById(R.id.previewImage);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
