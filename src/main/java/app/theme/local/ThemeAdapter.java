/*
 * Shows the keyboard themes as an expandable grid of groups, one header per ThemeGroup and one
 * card per theme, and handles the per-card apply and delete actions. A header whose title is "Ads"
 * holds a native ad instead of a label. Each card's preview comes from one of three sources: files
 * on storage for themes marked "sdcard", bundled drawables for themes in this app's own package,
 * or drawables looked up by name in another installed package. Deleting a packaged theme opens the
 * system uninstaller and registers a receiver that drops the theme from its group once the package
 * is gone; deleting a stored theme goes through a preview dialog that removes its directory and
 * hands off to ThemeManager.
 */
package app.theme.local;

import app.prefs.ListUtils;
import app.prefs.DefaultPreviewProvider;
import app.prefs.DisplayUtils;
import app.background.NetworkUtils;
import core.ThemeManager;
import adapter.RecyclerAdapterBase;
import androidx.core.content.ContextCompat;
import util.ToastUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;

import pl.droidsonroids.gif.GifDrawable;

public class ThemeAdapter extends RecyclerAdapterBase<ThemeGroup, AMKeyboardThemeAddOn,
        ThemeAdapter.HeaderViewHolder, ThemeAdapter.ThemeViewHolder> {

    public Activity activity;
    /**
     * Card size in pixels: half the screen width, with height at a 3:2 ratio, e.g. a 1080 px
     * screen gives 540 x 360.
     */
    public int itemWidth, itemHeight;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    /**
     * Backing list for the group rows; replaced in place by setGroups and pruned by
     * PackageRemovedReceiver when a group loses its last theme.
     */
    public ArrayList<ThemeGroup> groups = new ArrayList<>();
    /**
     * The one uninstall listener currently registered, if any; uninstallTheme swaps it and the
     * receiver clears it after unregistering itself.
     */
    public BroadcastReceiver packageReceiver;
    /**
     * Ids of the active theme(s); a card whose theme id is in here shows the badge and refuses
     * deletion.
     */
    public final Set<CharSequence> selectedIds = new HashSet<>();
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public AdManager adManager;

    /**
     * Header row that holds either the group title with expand arrow and divider, or a native ad
     * container, depending on the group.
     */
    public static class HeaderViewHolder extends GroupViewHolder {

        public TextView titleView;
        public ImageView arrowView;
        public View divider;
        public RelativeLayout adContainer, nativeAdContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.theme_title);
            arrowView = (ImageView) itemView.findViewById(R.id.theme_arrow);
            divider = itemView.findViewById(R.id.theme_divider);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.native_frame_layout);
            nativeAdContainer = itemView.findViewById(R.id.native_ad_container);
        }

        @Override
        public void onExpansionChanged(RecyclerView.Adapter expandableGroup, boolean isExpanded) {
            arrowView.setImageResource(isExpanded ? R.drawable.ch_arrow_down : R.drawable.ch_arrow_right);
            divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Card for one theme: preview layers, active badge and the apply and delete buttons.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public final ImageView previewImage;
        public final ImageView badgeImage;
        public final ImageView iconImage;
        public ImageView applyButton, deleteButton;

        public ThemeViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.theme_drawable);
            previewImage = (ImageView) v.findViewById(R.id.theme_preview);
            badgeImage = (ImageView) v.findViewById(R.id.theme_current);
            iconImage = (ImageView) v.findViewById(R.id.theme_thumbnail);
            applyButton = (ImageView) v.findViewById(R.id.theme_apply);
            deleteButton = (ImageView) v.findViewById(R.id.theme_delete);
        }
    }

    public ThemeAdapter(Activity activity) {
        this.activity = activity;
        this.itemWidth = DisplayUtils.getScreenWidth(activity) / 2;
        this.itemHeight = (int) (itemWidth / 1.5);
        this.inflater = LayoutInflater.from(activity);
        this.requestManager = Glide.with(activity);

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();

        // Preferences and the ad manager are set up once here because every "Ads" header bind
        // reads and writes them.
        adManager = new AdManager(activity);
    }

    /**
     * The "AllNative" preference picks the ad loader; with no or an unknown value the container is
     * emptied and hidden.
     */
    private void loadNativeAd(RelativeLayout adContainer) {
        if (prefs.getString("AllNative", "none").equals("admob")) {
            adManager.loadAdmobNative(activity, activity, adContainer, true);
        } else if (prefs.getString("AllNative", "none").equals("adx")) {
            adManager.loadAdxNative(activity, activity, adContainer, true);
        } else if (prefs.getString("AllNative", "none").equals("ad-adx")) {
            // Alternate between the two ad networks on each load
            if (prefs.getBoolean("AllNativeAds", true)) {
                prefsEditor.putBoolean("AllNativeAds", false);
                adManager.loadAdmobNative(activity, activity, adContainer, true);
            } else {
                prefsEditor.putBoolean("AllNativeAds", true);
                adManager.loadAdxNative(activity, activity, adContainer, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public ThemeGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public ThemeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.widget_ch_item, parent, false);
        // The inflated row is resized to the fixed card size so every card in the grid has the
        // same dimensions regardless of the layout file.
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        view.setLayoutParams(lp);
        return new ThemeViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.inc_layout, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(HeaderViewHolder holder, ThemeGroup group, boolean expanded) {
        // Groups are told apart by title; the "Ads" group shows only the ad container and skips
        // the title, arrow and divider.
        if (group.getTitle().equals("Ads")) {
            holder.adContainer.setVisibility(View.GONE);
            holder.nativeAdContainer.setVisibility(View.VISIBLE);
            loadNativeAd(holder.nativeAdContainer);
        } else {
            holder.nativeAdContainer.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
            if (group.hasItems()) {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(expanded ? R.drawable.ch_arrow_down : R.drawable.ch_arrow_right);
                // The divider stays visible unless the group is both expanded and non-empty.
                holder.divider.setVisibility(expanded && group.getCount() != 0 ? View.GONE : View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
            holder.titleView.setText(group.getTitle());
        }

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindChildViewHolder(ThemeViewHolder holder,
                                      final ThemeGroup group,
                                      final AMKeyboardThemeAddOn theme,
                                      int[] childPositions) {

        // Captured at bind time; the delete listener below uses this value, so a change in
        // selection only takes effect after the next rebind.
        final boolean isSelected = selectedIds.contains(theme.getId());
        holder.badgeImage.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        // A placeholder picked by childPositions[1] is set first; loadPreview may then replace it
        // with the theme's own preview.
        holder.iconImage.setImageDrawable(DefaultPreviewProvider.getInstance().getPreview(activity, childPositions[1]));
        loadPreview(holder.iconImage, theme, holder.previewImage);

        // Themes in the group titled with the DIY string cannot be deleted from here.
        if (group.getTitle().equals(activity.getResources().getString(R.string.diy_theme))) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active theme cannot be removed; otherwise stored themes go to the preview
                // dialog, and packaged themes go to the uninstall flow only when the package name
                // is non-empty and still installed.
                if (isSelected) {
                    ToastUtils.show(activity, "", activity.getString(R.string.active_theme_warning));
                } else {
                    String pkgName = theme.mPackageName;
                    if (theme.from != null && theme.from.equals("sdcard")) {
                        showThemeDialog(theme, group);
                    } else {
                        if (pkgName != null && !pkgName.equals("")) {
                            if (ListUtils.isPackageInstalled(activity.getApplicationContext(), pkgName)) {
                                uninstallTheme(pkgName, group, theme);
                            }
                        }
                    }
                }
            }
        });

        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context themeContext = theme.getPackageContext();
                Drawable drawable = null;
                // The image handed to ImageSaveTask depends on the group: the package's
                // "keyboard_theme_preview" drawable for the default group, NetworkUtils' preview
                // for the DIY group, and null for any other group or when the lookup returns 0.
                if (group.getTitle().equals(activity.getResources().getString(R.string.default_theme))) {
                    int previewId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
                    if (previewId != 0) {
                        drawable = ContextCompat.getDrawable(themeContext, previewId);
                    }
                } else if (group.getTitle().equals(activity.getResources().getString(R.string.diy_theme))) {
                    drawable = NetworkUtils.getThemePreview(theme, themeContext);
                }
                new NetworkUtils.ImageSaveTask(activity, theme.previewThumb, activity.getPackageName(), drawable).execute();
            }
        });
    }

    /**
     * Replaces the contents rather than the set itself, since the field is final, then rebinds
     * every row so badges match.
     */
    public void setSelectedIds(Set<CharSequence> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        notifyDataSetChanged();
    }

    /**
     * Nothing happens when the theme or its package context is null. The extra previewImage layer
     * is hidden first and shown again only for a stored GIF theme.
     */
    public final void loadPreview(ImageView iconImage, final AMKeyboardThemeAddOn theme, ImageView previewImage) {
        if (theme != null && theme.getPackageContext() != null) {
            Context themeContext = theme.getPackageContext();
            previewImage.setVisibility(View.GONE);
            if (theme.from.equals("sdcard")) {
                if (theme.isGifBg) {
                    // Stored GIF themes keep a small animated preview beside their files, drawn
                    // over the static thumbnail.
                    String gifPath = theme.themePath + "/DiySmallPreview.gif";
                    // Disk caching is off, so each bind loads the file from its path again instead
                    // of from the cache.
                    Glide.with(activity).load(gifPath).placeholder(R.drawable.not_found_small).diskCacheStrategy(DiskCacheStrategy.NONE).into(previewImage);
                    previewImage.setVisibility(View.VISIBLE);
                } else {
                    previewImage.setVisibility(View.GONE);
                }

                Glide.with(activity).load(theme.previewThumb).placeholder(R.drawable.not_found_small).diskCacheStrategy(DiskCacheStrategy.NONE).into(iconImage);
            } else if (activity.getPackageName().equals(themeContext.getPackageName())) {
                loadDefaultPreview(themeContext, iconImage, theme);
            } else {
                loadAnimatedPreview(themeContext, iconImage);
            }
        }
    }

    /**
     * Looks up both drawables by name in the theme's package, where a result of 0 means the
     * resource is missing. Without a static preview the view is left unchanged; without the
     * animated one the static one is shown.
     */
    public final void loadAnimatedPreview(Context themeContext, ImageView iconImage) {
        int previewId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
        int animPreviewId = themeContext.getResources().getIdentifier("keyboard_theme_preview_anim", "drawable", themeContext.getPackageName());
        if (previewId == 0) return;
        if (animPreviewId == 0) {
            Drawable previewDrawable = ContextCompat.getDrawable(themeContext, previewId);
            applyDrawable(iconImage, previewDrawable);
            return;
        }
        try {
            // The GIF is decoded from the package resource and shown through Glide with the static
            // preview as placeholder; any failure while decoding falls back to the static
            // drawable.
            GifDrawable gif = new GifDrawable(themeContext.getResources(), animPreviewId);
            Drawable previewDrawable = ContextCompat.getDrawable(themeContext, previewId);
            Glide.with(activity).load(gif).placeholder(previewDrawable).into(iconImage);
        } catch (Exception e) {
            Drawable previewDrawable = ContextCompat.getDrawable(themeContext, previewId);
            applyDrawable(iconImage, previewDrawable);
        }
    }

    public final void loadDefaultPreview(Context themeContext, ImageView iconImage, AMKeyboardThemeAddOn theme) {
        Drawable previewDrawable;
        // Sort indexes 2 through 6 each map to their own bundled drawable; every other index, e.g.
        // 0 or 7, gets R.drawable.none.
        switch (theme.getSortIndex()) {
            case 2:
                previewDrawable = ContextCompat.getDrawable(themeContext, R.drawable.zero);
                break;
            case 3:
                previewDrawable = ContextCompat.getDrawable(themeContext, R.drawable.one);
                break;
            case 4:
                previewDrawable = ContextCompat.getDrawable(themeContext, R.drawable.two);
                break;
            case 5:
                previewDrawable = ContextCompat.getDrawable(themeContext, R.drawable.three);
                break;
            case 6:
                previewDrawable = ContextCompat.getDrawable(themeContext, R.drawable.four);
                break;
            default:
                previewDrawable = ContextCompat.getDrawable(themeContext, R.drawable.none);
                break;
        }
        applyDrawable(iconImage, previewDrawable);
    }

    public final void applyDrawable(final ImageView iconImage, final Drawable previewDrawable) {
        iconImage.setImageDrawable(previewDrawable);
    }

    /**
     * Builds the preview dialog used when deleting a stored theme; the fields passed to it depend
     * on where the theme lives.
     */
    public void showThemeDialog(final AMKeyboardThemeAddOn theme, final ThemeGroup group) {
        Context themeContext;
        String previewPath = "", gifBgPath = "";
        String themeName = "";
        boolean isGifBg = false;
        Drawable previewDrawable = null;
        if (theme.from.equals("sdcard")) {
            if (theme.mPackageName.equals(activity.getPackageName())) {
                isGifBg = theme.isGifBg;
                // Takes the directory of previewThumb and appends the background file name, e.g.
                // "/t/a/thumb.png" becomes "/t/a/DiyBg.jpg".
                previewPath = theme.previewThumb.substring(0, theme.previewThumb.lastIndexOf("/") + 1) + "DiyBg.jpg";
                if (isGifBg) {
                    gifBgPath = theme.previewThumb.substring(0, theme.previewThumb.lastIndexOf("/") + 1) + "DiyPreview.gif";
                }
                themeName = theme.mName.toString();
            } else {
                themeName = theme.mName.toString();
                previewPath = theme.previewThumb;
            }
        } else {
            // A non-stored theme from another package passes the "apk" marker with its package
            // drawable; one from this package leaves the path, name and drawable empty.
            if (!theme.mPackageName.equals(activity.getPackageName())) {
                themeContext = theme.getPackageContext();
                previewPath = "apk";
                themeName = theme.mName.toString();
                int previewId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
                if (previewId != 0) {
                    previewDrawable = ContextCompat.getDrawable(themeContext, previewId);
                }
            }
        }
        AddOnPreviewDialog dialog = new AddOnPreviewDialog(activity, previewPath, gifBgPath, false, isGifBg, R.drawable.not_found_small, previewDrawable);
        dialog.setTitle(themeName);
        dialog.setApplyListener(new AddOnPreviewDialog.ApplyListener() {
            @Override
            public void onApply(AddOnPreviewDialog dialog) {
                // The theme's directory is deleted before ThemeManager is given the theme, this
                // adapter and the group.
                NetworkUtils.deleteDirectory(theme.themePath);
                ThemeManager manager = ThemeManager.getInstance();
                manager.applyTheme(theme, ThemeAdapter.this, group);
            }
        });
        dialog.setCancelListener(new AddOnPreviewDialog.CancelListener() {
            @Override
            public void onCancel(AddOnPreviewDialog dialog) {

            }
        });
        dialog.show(false, false);
    }

    /**
     * Copies the given groups into the adapter's own list, so the adapter keeps working on its own
     * list even if the caller later changes theirs, then refreshes all rows.
     */
    public void setGroups(List<ThemeGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    /**
     * Shows a confirmation dialog with the package's preview, the animated one first, then the
     * static one, or none when the static lookup returns 0; confirming starts the system uninstall
     * flow.
     */
    public void uninstallTheme(String pkgName, final ThemeGroup group, final AMKeyboardThemeAddOn theme) {
        Drawable previewDrawable = null;
        Context themeContext = theme.getPackageContext();
        String themeName = theme.mName.toString();
        int previewId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
        int animPreviewId = themeContext.getResources().getIdentifier("keyboard_theme_preview_anim", "drawable", themeContext.getPackageName());
        if (previewId != 0) {
            if (animPreviewId != 0) {
                try {
                    GifDrawable gif = new GifDrawable(themeContext.getResources(), animPreviewId);
                    previewDrawable = gif;
                } catch (Exception e) {
                    previewDrawable = ContextCompat.getDrawable(themeContext, previewId);
                }
            } else {
                previewDrawable = ContextCompat.getDrawable(themeContext, previewId);
            }
        }

        AddOnPreviewDialog confirmDialog = new AddOnPreviewDialog(activity, "apk", "", false, false, R.drawable.not_found_small, previewDrawable);
        confirmDialog.setTitle(themeName);
        final String packageName = pkgName;
        confirmDialog.setApplyListener(new AddOnPreviewDialog.ApplyListener() {
            @Override
            public void onApply(AddOnPreviewDialog dialog) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The uninstall screen runs on its own, so the result is only learned later
                // through the package-removed broadcast registered below.
                activity.startActivity(intent);
                try {
                    // Drop the theme from its group once the package is gone
                    if (packageReceiver != null) activity.unregisterReceiver(packageReceiver);
                    packageReceiver = new PackageRemovedReceiver(packageName, group, theme);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    // Package broadcasts carry a "package:" data URI, so without this scheme the
                    // filter would match nothing.
                    intentFilter.addDataScheme("package");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.registerReceiver(packageReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                    } else {
                        activity.registerReceiver(packageReceiver, intentFilter);
                    }
                } catch (Exception ex) {
                    // no op
                }
            }
        });
        confirmDialog.setCancelListener(new AddOnPreviewDialog.CancelListener() {
            @Override
            public void onCancel(AddOnPreviewDialog dialog) {

            }
        });
        confirmDialog.show(false, false);
    }


    /**
     * Listens for package removal and updates the adapter's groups when the tracked package is
     * really gone.
     */
    public class PackageRemovedReceiver extends BroadcastReceiver {
        public String packageName;
        public AMKeyboardThemeAddOn theme;
        public ThemeGroup group;

        public PackageRemovedReceiver(String pkgName, ThemeGroup group, AMKeyboardThemeAddOn theme) {
            this.packageName = pkgName;
            this.theme = theme;
            this.group = group;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The filter matches every removed package, so the tracked one is checked
                // directly; broadcasts for other packages are ignored and the receiver stays
                // registered.
                if (!ListUtils.isPackageInstalled(context.getApplicationContext(), packageName)) {
                    activity.unregisterReceiver(this);
                    // Clears the shared field only when it still points here, so a newer receiver
                    // registered since is left alone.
                    if (packageReceiver == this) packageReceiver = null;
                    if (group.items.contains(theme)) {
                        group.items.remove(theme);
                        // A group left empty is removed from the list so no header without cards
                        // remains.
                        if (group.items.size() == 0) if (groups.contains(group)) groups.remove(group);
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
