/*
 * Settings page that lists saved clipboard strings in a RecyclerView, where each row can expand
 * into insert, share and delete actions. loadContent reads the stored list, adds two default
 * strings on the first show, and hands that same list object to a ClipboardAdapter styled with the
 * page's palette. The adapter tracks one expanded row by the MD5 hex of its text; clicking a
 * closed row expands it and rebinds all rows so that any other open row closes. Insert sends the
 * text to the input method, share opens a system chooser, and delete removes the row and writes a
 * copy of the remaining list back to preferences.
 */
package krk.anime.animekeyboard.setting;

import app.prefs.DisplayUtils;
import app.prefs.ListUtils;
import util.RecyclerDecorations;
import app.prefs.SettingsPrefs;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;

import page.SettingPage;

public class AMSettingPageClipboardView extends SettingPage {

    public RecyclerView recyclerView;
    /**
     * Puts 8dp of spacing between rows; it is kept as a field so that the same instance can be
     * removed before it is added again.
     */
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerDecorations.SpaceDecoration(DisplayUtils.dpToPx(getContext(), 8.0f));
    public SharedPreferences preferences;

    public AMSettingPageClipboardView(Context context) {
        super(context);
    }

    public AMSettingPageClipboardView(Context context, AttributeSet att) {
        super(context, att);
    }

    public AMSettingPageClipboardView(Context context, AttributeSet att, int defStyle) {
        super(context, att, defStyle);
    }

    @Override
    public void loadContent(Context context) {

        // Removing the old decoration first stops the spacing from stacking when loadContent runs
        // again through refresh.
        if (this.recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        this.recyclerView = (RecyclerView) AMSettingPageClipboardView.this.findViewById(R.id.clipboard_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Preferences are looked up once and reused on later loads.
        if(preferences == null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        boolean clipboard_first_show = preferences.getBoolean("clipboard_first_show", true);
        List<String> items = SettingsPrefs.getClipboardEncryption(context);
        // On first show, seed the list with the default entries
        if (clipboard_first_show) {
            items.add(context.getString(R.string.setting_palette_title));
            items.add(context.getString(R.string.setting_clipboard_encryption_alert));
            // This copy is what gets saved, while the adapter below keeps the original items list.
            ArrayList<String> defaultValue = new ArrayList(items);

            // The flag is cleared here, so the two defaults are appended at most once across
            // loads.
            preferences.edit().putBoolean("clipboard_first_show", false).apply();
            SettingsPrefs.setClipboardEncryption(context, defaultValue);
        }

        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addItemDecoration(itemDecoration);
        // The adapter receives the items list itself, not a copy, so its deletions change this
        // list.
        this.recyclerView.setAdapter(new ClipboardAdapter(context,items,ime,palette));
        this.recyclerView.setBackgroundColor(palette.backgroundColor);
    }

    @Override
    public void refresh() {
        loadContent(getContext());
    }


    /**
     * Binds clipboard strings to rows. selectedItem holds the MD5 hex of the expanded row's text,
     * or null when every row is closed; because it is a hash of the text, rows with identical text
     * open and close together.
     */
    public static class ClipboardAdapter extends RecyclerView.Adapter<ClipboardViewHolder> implements View.OnClickListener {

        public Context context;
        public List<String> items;
        public LatinIME ime;
        public  String selectedItem = null;
        public AMSettingPalettesViewParam palette;

        public ClipboardAdapter(Context context, List<String> items, LatinIME ime,AMSettingPalettesViewParam palette) {
            this.palette = palette;
            this.context = context;
            this.items = items;
            this.ime = ime;
        }

        @Override
        public ClipboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClipboardViewHolder(LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.setting_pane_item_clipboard, parent, false));
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(final ClipboardViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // txtColor is a colour resource id; it is resolved to white just below and used as the
            // base for every label and icon tint.
            int txtColor = android.R.color.white;
            int outlineWidth = context.getResources().getDimensionPixelSize(R.dimen.aps_stroke_thickness);
            int secondaryColor = context.getResources().getColor(txtColor);

            // mutate() gives this row its own drawable state, so changing the stroke does not
            // alter other users of the same resource.
            Drawable inputBackground = ContextCompat.getDrawable(context, R.drawable.background_button_round).mutate();//环形按钮背景
            ((GradientDrawable) inputBackground).setStroke(outlineWidth, this.palette.contentColor);

            Drawable cornerShapeDrawable = ContextCompat.getDrawable(context, R.drawable.teclado_corner_shape);
            // SRC_IN keeps the corner shape's alpha but replaces its colour with the palette's
            // content background.
            cornerShapeDrawable.setColorFilter(palette.contentBackgroundColor, PorterDuff.Mode.SRC_IN);

            holder.textInput.setBackground(inputBackground);
            holder.textInput.setTextColor(palette.contentColor);
            holder.textInput.setHintTextColor(palette.contentDisabledColor);
            holder.inputCornerView.setBackground(cornerShapeDrawable);
            GradientDrawable backgroundDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.background_editpane_gradient).mutate();

            backgroundDrawable.setStroke(outlineWidth, palette.contentColor);
            // The bottom panel takes the palette's outline colour, but its fill comes from a fixed
            // colour resource that does not follow the palette.
            backgroundDrawable.setColor(context.getResources().getColor(R.color.feed_shard_background));

            holder.bottomPanel.setBackground(backgroundDrawable);


            // Pressed/normal colours: same colour, normal state at ~70% alpha
            ColorStateList colorStateList = ListUtils.createColorStateList(secondaryColor, (secondaryColor & 0x00ffffff) | 0xB2000000);
            // For white, 0xFFFFFFFF, the second colour is 0xB2FFFFFF: the RGB bits are kept and
            // the alpha becomes 0xB2, which is 178 of 255.
            holder.titleView.setTextColor(colorStateList);
            holder.tagView.setTextColor(colorStateList);
            holder.subtitleView.setTextColor(colorStateList);
            holder.iconSecondary.setSupportImageTintList(colorStateList);
            holder.iconPrimary.setSupportImageTintList(colorStateList);
            holder.iconTertiary.setSupportImageTintList(colorStateList);

            String text = this.items.get(position);
            // Empty entries get only the styling above: no text, a closed panel and no click handlers.
            if (TextUtils.isEmpty(text)) {
                holder.textInput.setHint("");
                holder.textInput.setText(null);
                holder.editPanel.setVisibility(View.GONE);
                holder.containerLayout.setOnClickListener(null);
                holder.insertPanel.setOnClickListener(null);
                holder.sharePanel.setOnClickListener(null);
                holder.deletePanel.setOnClickListener(null);
                return;
            }

            // Entries that begin with the encryption hint string are shown in the hint colour with
            // empty text; all others are shown as the text itself.
            if (text.startsWith(this.context.getString(R.string.setting_clipboard_encryption_hint))) {
                holder.textInput.setHint(text);
                holder.textInput.setText(null);
            } else {
                holder.textInput.setHint("");
                holder.textInput.setText(text);
            }

            // The panel is open only for rows whose text hashes to selectedItem, and every other
            // row is closed on each bind.
            if (selectedItem != null && selectedItem.equals(ListUtils.md5Hex(text))) {
                holder.editPanel.setVisibility(View.VISIBLE);
            } else {
                holder.editPanel.setVisibility(View.GONE);
            }

            //item点击事件
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening sets the selection and rebinds all rows, so a previously open row
                    // closes; closing clears the selection and rebinds only this row.
                    if (holder.editPanel.getVisibility() == View.GONE) {
                        selectedItem = ListUtils.md5Hex(text);
                        ClipboardAdapter.this.notifyItemRangeChanged(0, getItems(ClipboardAdapter.this).size());
                    } else {
                        selectedItem = null;
                        ClipboardAdapter.this.notifyItemChanged(position);
                    }
                }
            });

            //插入按钮
            holder.insertPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the row's text to the input method, then closes the panel.
                    ime.onTextInput(text);
                    selectedItem = null;
                    ClipboardAdapter.this.notifyItemChanged(position);
                }
            });
            //分享按钮
            holder.sharePanel.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, contextOf(ClipboardAdapter.this).getString(R.string.popup_share));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        Intent chooser = Intent.createChooser(sendIntent,  contextOf(ClipboardAdapter.this).getString(R.string.popup_share));
                        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                        // context that is not an Activity.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextOf(ClipboardAdapter.this).startActivity(chooser);
                    } catch (Exception e) {
                        // A failure to start the chooser is only logged, and the panel closes
                        // either way.
                        Log.v("aa", e.getMessage());
                    }

                    selectedItem = null;
                    ClipboardAdapter.this.notifyItemChanged(position);
                }
            });
            //删除按钮
            holder.deletePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItem = null;
                    // Click handlers capture the position from bind time, so the rows after the
                    // removed one are rebound to refresh their captured positions. For example,
                    // removing index 2 of 5 leaves 4 items and rebinds indexes 2 and 3.
                    getItems(ClipboardAdapter.this).remove(position);
                    ClipboardAdapter.this.notifyItemRemoved(position);
                    ClipboardAdapter.this.notifyItemRangeChanged(position, getItems(ClipboardAdapter.this).size() - position);

                    // A new list copy is saved, so the stored value does not share this adapter's
                    // list.
                    SettingsPrefs.setClipboardEncryption(ClipboardAdapter.contextOf(ClipboardAdapter.this), new ArrayList<String>(getItems(ClipboardAdapter.this)));
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count reflects removals made by the delete action.
            return this.items.size();
        }

        @Override
        public void onClick(View view) {
            view.getId();
        }

        /**
         * Static accessors for the adapter's fields; the row listeners above use contextOf and
         * getItems.
         */
        public static Context contextOf(ClipboardAdapter adapter) {
            return adapter.context;
        }
        public static LatinIME getIme(ClipboardAdapter adapter) {
            return adapter.ime;
        }
        public static List getItems(ClipboardAdapter adapter) { return adapter.items; }
        public static void setSelectedItem(ClipboardAdapter adapter, String selectedItem) {
            adapter.selectedItem = selectedItem;
        }

    }

    /**
     * Holds the views of one setting_pane_item_clipboard row; they are found by id once, when the
     * holder is created, so binding does not search the layout again.
     */
    public static class ClipboardViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView iconPrimary;
        public AppCompatImageView iconSecondary;
        public AppCompatImageView iconTertiary;
        public LinearLayout   insertPanel;
        public LinearLayout   deletePanel;
        public LinearLayout   sharePanel;
        public LinearLayout   bottomPanel;
        public LinearLayout   editPanel;
        public TextView inputCornerView;
        public TextView subtitleView;
        public TextView titleView;
        public TextView tagView;
        public RelativeLayout containerLayout;
        public TextView textInput;

        public ClipboardViewHolder(View view) {
            super(view);
            this.textInput = (TextView) view.findViewById(R.id.item_input);
            this.containerLayout = view.findViewById(R.id.item_container);
            this.tagView = view.findViewById(R.id.tag);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.titleView = view.findViewById(R.id.title);
            this.inputCornerView = view.findViewById(R.id.corner);
            this.editPanel = view.findViewById(R.id.editpanel);
            this.bottomPanel = view.findViewById(R.id.bottompanel);
            this.iconSecondary = view.findViewById(R.id.icon_secondary);
            this.iconTertiary = view.findViewById(R.id.icon_tertiary);
            this.iconPrimary = view.findViewById(R.id.icon_primary);

            this.insertPanel = view.findViewById(R.id.textpin_insert_button);
            this.deletePanel = view.findViewById(R.id.textpin_delete_button);
            this.sharePanel = view.findViewById(R.id.textpin_share_button);
        }
    }
}
