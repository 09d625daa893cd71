/*
 * Drives one settings row of a keyboard-theme editor. getView looks up the row kind through an
 * indirect lookup, then either fills a ColorViewHolder (text, menu, background, hint or popup
 * color, or blur) or passes the row to getFontView, which fills a FontRowHolder (font color,
 * shadow, key or top transparency). Each control gets a listener that updates selectedColor or a
 * tint value, writes through one shared SharedPreferences editor and pushes the change to the
 * hosting AMDiyActivity. Color bars drop their first callback through ready flags: colorSeekReady
 * is shared by the text, hint, popup and font bars, bgSeekReady is used only by the background
 * bar, and the menu bar uses the static AppConfig.menuSeekReady. Static state crosses the
 * adapter's boundary: BackgroundUtils tint values, and AMDiyActivity's popupColorSet and
 * hintColorSet, which stop text color changes from overriding popup or hint colors chosen on their
 * own.
 */
package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import androidx.annotation.NonNull;
import app.background.BackgroundUtils;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewSubTitle;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.diy.views.AMColorSeekBar;
import androidx.core.content.ContextCompat;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * Adapter that shows one settings row of a keyboard-theme editor, either a color bar with a picker
 * icon for one target (text, menu, background, hint, popup text, font), a blur slider, or a
 * shadow, key transparency or top transparency slider. The row is picked by the item's "from". Every applied
 * change sets BackgroundUtils.bgCopyPending and commits to the default SharedPreferences at once.
 * The context must be an AMDiyActivity, because the listeners cast it.
 */
public class ColorSettingsAdapter extends BaseAdapter {

    /**
     * Holds the last color received from any picker dialog or color bar in this adapter. Every
     * color listener overwrites it, including on the dropped arming callback, and then passes it
     * to the activity setter or save method.
     */
    public int selectedColor;

    /**
     * Row descriptors. getView and getFontView index into this list twice, first at the row
     * position and then at that item's getPosition() value, so both indexes must be valid.
     */
    public ArrayList<AMCustomBgClass> items;
    /**
     * Resolves palette colors and shows Toasts. In edit mode the ColorViewHolder constructor
     * already casts it to AMDiyActivity when a row is inflated, not only when a change is applied.
     */
    public Context context;
    /**
     * Obtained from the system service in the constructor. Both row layouts are inflated through
     * it with a null parent, so layout params from the list's parent are not applied to the row
     * root.
     */
    public final LayoutInflater inflater;
    // The first change callback of a seek bar (fired during setup) only arms it.
    public boolean bgSeekReady = false;
    /**
     * Arming flag shared by TextColorSeekListener, HintColorSeekListener, PopupColorSeekListener
     * and TextColorBarListener. Whichever of them gets the first callback only sets it, and every
     * later callback from any of them is applied. Nothing in this adapter sets it back to false.
     */
    public boolean colorSeekReady = false;
    public int selectedIndex = -1;

    /**
     * Default SharedPreferences. Holders read it when they are built, and rows read it when they
     * are bound, to restore bar positions and the blur and shadow values.
     */
    public SharedPreferences prefs;
    /**
     * A single editor kept for the adapter's life. Puts from any listener stay pending until the
     * next commit(), so a commit in one listener also writes values that another listener put
     * earlier. commit() writes synchronously on the calling thread.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Caches the inflater, the preferences and one editor, which every later bind and listener
     * uses.
     */
    public ColorSettingsAdapter(Context context, ArrayList<AMCustomBgClass> items, boolean bgSeekReady) {
        this.context = context;
        this.items = items;
        // Resets the static menu arming flag, so the menu bar's first callback after this adapter
        // is created is dropped even if an earlier adapter had already armed it.
        AppConfig.menuSeekReady = false;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }

    // ================= MENU COLOR =================
    public void saveMenuColor(int clr) {
        // Stores the menu color together with a menu_color_check flag set to true and commits both
        // at once. Both the menu picker and the menu bar call this.
        prefsEditor.putBoolean("menu_color_check", true);
        prefsEditor.putInt("menu_color", clr);
        prefsEditor.commit();
    }

    /**
     * Opens a color picker dialog for the menu color. A pick is committed through saveMenuColor
     * before the activity is told to apply it.
     */
    @SuppressLint("ResourceType")
    public void showMenuColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        // The dialog opens on green with alpha editing turned off. Every picker in this adapter
        // uses these same settings.
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        // Fifty palette colors are resolved from resources against the context and offered as
        // presets. The same list is built again in each picker in this adapter.
        builder.withPresets(
                ContextCompat.getColor(context, R.color.palette_1),
                ContextCompat.getColor(context, R.color.palette_2),
                ContextCompat.getColor(context, R.color.palette_3),
                ContextCompat.getColor(context, R.color.palette_4),
                ContextCompat.getColor(context, R.color.palette_5),
                ContextCompat.getColor(context, R.color.palette_6),
                ContextCompat.getColor(context, R.color.palette_7),
                ContextCompat.getColor(context, R.color.palette_8),
                ContextCompat.getColor(context, R.color.palette_9),
                ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11),
                ContextCompat.getColor(context, R.color.palette_12),
                ContextCompat.getColor(context, R.color.palette_13),
                ContextCompat.getColor(context, R.color.palette_14),
                ContextCompat.getColor(context, R.color.palette_15),
                ContextCompat.getColor(context, R.color.palette_16),
                ContextCompat.getColor(context, R.color.palette_17),
                ContextCompat.getColor(context, R.color.palette_18),
                ContextCompat.getColor(context, R.color.palette_19),
                ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21),
                ContextCompat.getColor(context, R.color.palette_22),
                ContextCompat.getColor(context, R.color.palette_23),
                ContextCompat.getColor(context, R.color.palette_24),
                ContextCompat.getColor(context, R.color.palette_25),
                ContextCompat.getColor(context, R.color.palette_26),
                ContextCompat.getColor(context, R.color.palette_27),
                ContextCompat.getColor(context, R.color.palette_28),
                ContextCompat.getColor(context, R.color.palette_29),
                ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31),
                ContextCompat.getColor(context, R.color.palette_32),
                ContextCompat.getColor(context, R.color.palette_33),
                ContextCompat.getColor(context, R.color.palette_34),
                ContextCompat.getColor(context, R.color.palette_35),
                ContextCompat.getColor(context, R.color.palette_36),
                ContextCompat.getColor(context, R.color.palette_37),
                ContextCompat.getColor(context, R.color.palette_38),
                ContextCompat.getColor(context, R.color.palette_39),
                ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41),
                ContextCompat.getColor(context, R.color.palette_42),
                ContextCompat.getColor(context, R.color.palette_43),
                ContextCompat.getColor(context, R.color.palette_44),
                ContextCompat.getColor(context, R.color.palette_45),
                ContextCompat.getColor(context, R.color.palette_46),
                ContextCompat.getColor(context, R.color.palette_47),
                ContextCompat.getColor(context, R.color.palette_48),
                ContextCompat.getColor(context, R.color.palette_49),
                ContextCompat.getColor(context, R.color.palette_50));
        // Runs once for each pick. It shows a confirmation Toast, marks the background copy as
        // pending, records the color and applies it.
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                saveMenuColor(selectedColor);
                ((AMDiyActivity) context).setMenuColor(selectedColor);
            }
        });
        // The dialog is shown through the static AMDiyActivity.instance rather than through the
        // adapter's context, so that static instance must be set by the time the icon is tapped.
        // The string is the fragment tag.
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Menu Color");
    }

    @Override
    public int getCount() {
        // Reports a single row, so the list only asks for position 0. Other entries in items are
        // reached only through the getPosition() lookup in getView and getFontView.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw item at position, without the indirect lookup that getView uses.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    /**
     * Holds the views of the item_fragment_home_category layout: five color rows, each with an
     * icon and an AMColorSeekBar, plus the blur row. It extends RecyclerView.ViewHolder but is
     * used here only as a view tag for BaseAdapter recycling.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public LinearLayout textRow;
        public ImageView textIcon;
        public AMColorSeekBar textSeekBar;
        public LinearLayout menuRow;
        public ImageView menuIcon;
        public AMColorSeekBar menuSeekBar;
        public LinearLayout bgRow;
        public ImageView bgIcon;
        public AMColorSeekBar bgSeekBar;
        public LinearLayout suggestRow;
        public ImageView suggestIcon;
        public AMColorSeekBar suggestSeekBar;
        public LinearLayout popupRow;
        public ImageView popupIcon;
        public AMColorSeekBar popupSeekBar;
        public LinearLayout blurRow;
        public SeekBar blurSeekBar;
        public AMCustomTextViewSubTitle blurLabel;

        /**
         * Looks up the views of every row and configures all five color bars, even though getView
         * shows only one row. Bar positions are restored from preferences here, so they are read
         * only when a new view is inflated, not on each bind.
         */
        public ColorViewHolder(View v) {
            super(v);
            itemView = v;
            textRow = itemView.findViewById(R.id.textRow);
            textIcon = itemView.findViewById(R.id.textIcon);
            textSeekBar = itemView.findViewById(R.id.textSeekBar);
            menuRow = itemView.findViewById(R.id.menuRow);
            menuIcon = itemView.findViewById(R.id.menuIcon);
            menuSeekBar = itemView.findViewById(R.id.menuSeekBar);
            bgRow = itemView.findViewById(R.id.bgRow);
            bgIcon = itemView.findViewById(R.id.bgIcon);
            bgSeekBar = itemView.findViewById(R.id.bgSeekBar);
            suggestRow = itemView.findViewById(R.id.suggestRow);
            suggestIcon = itemView.findViewById(R.id.suggestIcon);
            suggestSeekBar = itemView.findViewById(R.id.suggestSeekBar);
            popupRow = itemView.findViewById(R.id.popupRow);
            popupIcon = itemView.findViewById(R.id.popupIcon);
            popupSeekBar = itemView.findViewById(R.id.popupSeekBar);
            blurRow = itemView.findViewById(R.id.blurRow);
            blurSeekBar = itemView.findViewById(R.id.blurSeekBar);
            blurLabel = itemView.findViewById(R.id.blurLabel);

            // Each bar has 100 positions over the text_colors seed array and the same bar height,
            // thumb height and margin.
            textSeekBar.setMaxPosition(100);
            textSeekBar.setColorSeeds(R.array.text_colors);
            // In edit mode the text bar is set to the key label color of the activity's current
            // theme. Otherwise it restores the saved position, or 15 when nothing is stored.
            if (AMDiyActivity.isEditMode) {
                textSeekBar.setColor(((AMDiyActivity) context).themeResources.keyLabel.normal.getDefaultColor());
            } else {
                textSeekBar.setColorBarPosition(prefs.getInt("colorBarTextPosition", 15));
            }
            textSeekBar.setBarHeight(3f);
            textSeekBar.setThumbHeight(20f);
            textSeekBar.setBarMargin(10f);

            menuSeekBar.setMaxPosition(100);
            menuSeekBar.setColorSeeds(R.array.text_colors);
            // The menu, background, hint and popup bars always restore their saved positions, with
            // 15 as the default when no position is stored.
            menuSeekBar.setColorBarPosition(prefs.getInt("colorBarMenuPosition", 15));
            menuSeekBar.setBarHeight(3f);
            menuSeekBar.setThumbHeight(20f);
            menuSeekBar.setBarMargin(10f);

            bgSeekBar.setMaxPosition(100);
            bgSeekBar.setColorSeeds(R.array.text_colors);
            bgSeekBar.setColorBarPosition(prefs.getInt("colorBarBgPosition", 15));
            bgSeekBar.setBarHeight(3f);
            bgSeekBar.setThumbHeight(20f);
            bgSeekBar.setBarMargin(10f);

            suggestSeekBar.setMaxPosition(100);
            suggestSeekBar.setColorSeeds(R.array.text_colors);
            suggestSeekBar.setColorBarPosition(prefs.getInt("colorBarHintPosition", 15));
            suggestSeekBar.setBarHeight(3f);
            suggestSeekBar.setThumbHeight(20f);
            suggestSeekBar.setBarMargin(10f);

            popupSeekBar.setMaxPosition(100);
            popupSeekBar.setColorSeeds(R.array.text_colors);
            popupSeekBar.setColorBarPosition(prefs.getInt("colorBarPopTextPosition", 15));
            popupSeekBar.setBarHeight(3f);
            popupSeekBar.setThumbHeight(20f);
            popupSeekBar.setBarMargin(10f);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Finds the row kind indirectly: the item at position gives an index, and the from string
        // of the item at that index decides the row. For example, if items.get(0).getPosition() is
        // 3, the from value of items.get(3) picks the layout.
        String from = items.get(items.get(position).getPosition()).getFrom();
        // Substring tests send the font color, shadow and both transparency options to the other
        // layout. This check runs before the equality tests below, so a value containing
        // "font_color" never reaches them.
        if (from.contains("font_color") || from.contains("font_shaddow") || from.contains("key_trans") || from.contains("top_trans")) {
            return getFontView(position, convertView);
        }
        View view = convertView;
        ColorViewHolder holder;
        // The tag check rejects null views and also recycled views built by getFontView, whose tag
        // is a FontRowHolder. Each layout therefore reuses only its own holder.
        if (view == null || !(view.getTag() instanceof ColorViewHolder)) {
            // Inflating a new view runs the ColorViewHolder constructor, which restores every bar
            // position from preferences.
            view = inflater.inflate(R.layout.item_fragment_home_category, null);
            holder = new ColorViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ColorViewHolder) view.getTag();
        }

        // Both icons get the image of the item at position itself, not of the item found
        // indirectly, whichever row becomes visible.
        holder.menuIcon.setImageResource(items.get(position).getImageView());
        holder.textIcon.setImageResource(items.get(position).getImageView());

        // Every branch makes one row visible and hides the other five, because a recycled view may
        // still show the row of an earlier bind. Listeners are replaced on each bind. When from
        // matches none of the names, visibilities stay as inflated or as last bound.
        if (items.get(items.get(position).getPosition()).getFrom().equals("text_color")) {
            holder.textRow.setVisibility(View.VISIBLE);
            holder.menuRow.setVisibility(View.GONE);
            holder.bgRow.setVisibility(View.GONE);
            holder.suggestRow.setVisibility(View.GONE);
            holder.popupRow.setVisibility(View.GONE);
            holder.blurRow.setVisibility(View.GONE);
            holder.textIcon.setOnClickListener(new TextColorClickListener());
            holder.textSeekBar.setOnColorChangeListener(new TextColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getFrom().equals("menu_color")) {
            // Records in AppConfig that the menu row has been shown. Nothing in this adapter
            // clears it.
            AppConfig.menuRowVisible = true;
            holder.textRow.setVisibility(View.GONE);
            holder.menuRow.setVisibility(View.VISIBLE);
            holder.bgRow.setVisibility(View.GONE);
            holder.suggestRow.setVisibility(View.GONE);
            holder.popupRow.setVisibility(View.GONE);
            holder.blurRow.setVisibility(View.GONE);
            holder.menuIcon.setOnClickListener(new MenuColorClickListener());
            holder.menuSeekBar.setOnColorChangeListener(new MenuColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getFrom().equals("bg_color")) {
            holder.textRow.setVisibility(View.GONE);
            holder.menuRow.setVisibility(View.GONE);
            holder.bgRow.setVisibility(View.VISIBLE);
            holder.suggestRow.setVisibility(View.GONE);
            holder.popupRow.setVisibility(View.GONE);
            holder.blurRow.setVisibility(View.GONE);
            // The background icon opens its picker directly through an anonymous listener instead
            // of a named listener class.
            holder.bgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBgColorPicker();
                }
            });
            // The background bar arms through its own bgSeekReady flag, so it does not use the
            // shared colorSeekReady.
            holder.bgSeekBar.setOnColorChangeListener(new BgColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getFrom().equals("suggest_text_color")) {
            holder.textRow.setVisibility(View.GONE);
            holder.menuRow.setVisibility(View.GONE);
            holder.bgRow.setVisibility(View.GONE);
            holder.suggestRow.setVisibility(View.VISIBLE);
            holder.popupRow.setVisibility(View.GONE);
            holder.blurRow.setVisibility(View.GONE);
            holder.suggestIcon.setOnClickListener(new HintColorClickListener());
            holder.suggestSeekBar.setOnColorChangeListener(new HintColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getFrom().equals("popup_text_color")) {
            holder.textRow.setVisibility(View.GONE);
            holder.menuRow.setVisibility(View.GONE);
            holder.bgRow.setVisibility(View.GONE);
            holder.suggestRow.setVisibility(View.GONE);
            holder.popupRow.setVisibility(View.VISIBLE);
            holder.blurRow.setVisibility(View.GONE);
            holder.popupIcon.setOnClickListener(new PopupColorClickListener());
            holder.popupSeekBar.setOnColorChangeListener(new PopupColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getFrom().equals("blur")) {
            holder.textRow.setVisibility(View.GONE);
            holder.menuRow.setVisibility(View.GONE);
            holder.bgRow.setVisibility(View.GONE);
            holder.suggestRow.setVisibility(View.GONE);
            holder.popupRow.setVisibility(View.GONE);
            holder.blurRow.setVisibility(View.VISIBLE);

            // The bar and its label are restored from two separate stored values: the raw
            // progress, and the percentage computed when the progress was last saved. Both are set
            // before this bind's listener is attached.
            holder.blurSeekBar.setProgress(prefs.getInt("blur_progress", 0));
            holder.blurLabel.setText(prefs.getInt("blur_progress_per", 0) + "%");
            // The listener is given this row's label so that every progress change can rewrite the
            // percentage text.
            holder.blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener(holder.blurLabel));
        }

        return view;
    }

    // ================= Text Color =================
    public class TextColorClickListener implements View.OnClickListener {
        /**
         * The same listener class is also attached to the font color icon in getFontView, so both
         * icons open the same text color dialog.
         */
        @Override
        public void onClick(View view) {
            showTextColorPicker();
        }
    }

    /**
     * Opens the color picker for key label text. A pick is applied to the activity and, outside
     * edit mode, is also copied to the popup text and hint colors unless those were chosen on
     * their own.
     */
    @SuppressLint("ResourceType")
    public void showTextColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ContextCompat.getColor(context, R.color.palette_1),
                ContextCompat.getColor(context, R.color.palette_2),
                ContextCompat.getColor(context, R.color.palette_3),
                ContextCompat.getColor(context, R.color.palette_4),
                ContextCompat.getColor(context, R.color.palette_5),
                ContextCompat.getColor(context, R.color.palette_6),
                ContextCompat.getColor(context, R.color.palette_7),
                ContextCompat.getColor(context, R.color.palette_8),
                ContextCompat.getColor(context, R.color.palette_9),
                ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11),
                ContextCompat.getColor(context, R.color.palette_12),
                ContextCompat.getColor(context, R.color.palette_13),
                ContextCompat.getColor(context, R.color.palette_14),
                ContextCompat.getColor(context, R.color.palette_15),
                ContextCompat.getColor(context, R.color.palette_16),
                ContextCompat.getColor(context, R.color.palette_17),
                ContextCompat.getColor(context, R.color.palette_18),
                ContextCompat.getColor(context, R.color.palette_19),
                ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21),
                ContextCompat.getColor(context, R.color.palette_22),
                ContextCompat.getColor(context, R.color.palette_23),
                ContextCompat.getColor(context, R.color.palette_24),
                ContextCompat.getColor(context, R.color.palette_25),
                ContextCompat.getColor(context, R.color.palette_26),
                ContextCompat.getColor(context, R.color.palette_27),
                ContextCompat.getColor(context, R.color.palette_28),
                ContextCompat.getColor(context, R.color.palette_29),
                ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31),
                ContextCompat.getColor(context, R.color.palette_32),
                ContextCompat.getColor(context, R.color.palette_33),
                ContextCompat.getColor(context, R.color.palette_34),
                ContextCompat.getColor(context, R.color.palette_35),
                ContextCompat.getColor(context, R.color.palette_36),
                ContextCompat.getColor(context, R.color.palette_37),
                ContextCompat.getColor(context, R.color.palette_38),
                ContextCompat.getColor(context, R.color.palette_39),
                ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41),
                ContextCompat.getColor(context, R.color.palette_42),
                ContextCompat.getColor(context, R.color.palette_43),
                ContextCompat.getColor(context, R.color.palette_44),
                ContextCompat.getColor(context, R.color.palette_45),
                ContextCompat.getColor(context, R.color.palette_46),
                ContextCompat.getColor(context, R.color.palette_47),
                ContextCompat.getColor(context, R.color.palette_48),
                ContextCompat.getColor(context, R.color.palette_49),
                ContextCompat.getColor(context, R.color.palette_50));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                ((AMDiyActivity) context).setTextColor(selectedColor);
                // Outside edit mode, the popup and hint colors follow the text color until their
                // own picker or bar sets popupColorSet or hintColorSet. After that, later text
                // picks leave them unchanged.
                if (!AMDiyActivity.isEditMode) {
                    if (!AMDiyActivity.popupColorSet) {
                        ((AMDiyActivity) context).setPopupTextColor(selectedColor);
                    }
                    if (!AMDiyActivity.hintColorSet) {
                        ((AMDiyActivity) context).setHintColor(selectedColor);
                    }
                    // Commits the shared editor, which writes any values that other listeners put
                    // but had not yet committed. This pick itself puts nothing.
                    prefsEditor.commit();
                }
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Text Color");
    }

    /**
     * Applies moves of the text bar in the ColorViewHolder. Once armed, it saves the bar position,
     * applies the color and, outside edit mode, copies both the position and the color to popup
     * and hint unless each was chosen on its own.
     */
    public class TextColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            // selectedColor is updated even on the dropped arming callback.
            selectedColor = color;
            if (colorSeekReady) {
                BackgroundUtils.bgCopyPending = true;
                // The text position is committed before the activity is updated and before the
                // copied positions are put.
                prefsEditor.putInt("colorBarTextPosition", position);
                prefsEditor.commit();
                ((AMDiyActivity) context).setTextColor(selectedColor);
                if (!AMDiyActivity.isEditMode) {
                    // Copying the position keeps the popup and hint bars, which restore from their
                    // own keys when a holder is built, in line with the text bar. For example,
                    // dragging to 40 with neither flag set stores 40 under the text, popup and
                    // hint keys.
                    if (!AMDiyActivity.popupColorSet) {
                        prefsEditor.putInt("colorBarPopTextPosition", position);
                        ((AMDiyActivity) context).setPopupTextColor(selectedColor);
                    }
                    if (!AMDiyActivity.hintColorSet) {
                        prefsEditor.putInt("colorBarHintPosition", position);
                        ((AMDiyActivity) context).setHintColor(selectedColor);
                    }
                    // A second commit is needed because the copied positions were put after the
                    // first commit.
                    prefsEditor.commit();
                }
            } else {
                // The first callback from any bar that shares colorSeekReady ends here, and
                // nothing else happens.
                colorSeekReady = true;
            }
        }
    }

    // ================= Menu Color =================
    public class MenuColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showMenuColorPicker();
        }
    }

    /**
     * Handles the menu bar. It arms through the static AppConfig.menuSeekReady, which the
     * constructor resets, instead of through an adapter field. Until armed, only selectedColor
     * changes.
     */
    public class MenuColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (AppConfig.menuSeekReady) {
                BackgroundUtils.bgCopyPending = true;
                // The bar position is committed first. saveMenuColor then stores the color and the
                // menu_color_check flag in a second commit.
                prefsEditor.putInt("colorBarMenuPosition", position);
                prefsEditor.commit();
                saveMenuColor(selectedColor);
                ((AMDiyActivity) context).setMenuColor(selectedColor);
            } else {
                AppConfig.menuSeekReady = true;
            }
        }
    }

    // ================= Background Color =================
    @SuppressLint("ResourceType")
    public void showBgColorPicker() {
        // Opens the picker for the keyboard background color. A pick commits gif_select as false
        // and passes the color to AMDiyActivity.applyPreviewColor. Unlike the bar, it stores no
        // bar position.
        ColorPickerDialog builder = new ColorPickerDialog();
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ContextCompat.getColor(context, R.color.palette_1),
                ContextCompat.getColor(context, R.color.palette_2),
                ContextCompat.getColor(context, R.color.palette_3),
                ContextCompat.getColor(context, R.color.palette_4),
                ContextCompat.getColor(context, R.color.palette_5),
                ContextCompat.getColor(context, R.color.palette_6),
                ContextCompat.getColor(context, R.color.palette_7),
                ContextCompat.getColor(context, R.color.palette_8),
                ContextCompat.getColor(context, R.color.palette_9),
                ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11),
                ContextCompat.getColor(context, R.color.palette_12),
                ContextCompat.getColor(context, R.color.palette_13),
                ContextCompat.getColor(context, R.color.palette_14),
                ContextCompat.getColor(context, R.color.palette_15),
                ContextCompat.getColor(context, R.color.palette_16),
                ContextCompat.getColor(context, R.color.palette_17),
                ContextCompat.getColor(context, R.color.palette_18),
                ContextCompat.getColor(context, R.color.palette_19),
                ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21),
                ContextCompat.getColor(context, R.color.palette_22),
                ContextCompat.getColor(context, R.color.palette_23),
                ContextCompat.getColor(context, R.color.palette_24),
                ContextCompat.getColor(context, R.color.palette_25),
                ContextCompat.getColor(context, R.color.palette_26),
                ContextCompat.getColor(context, R.color.palette_27),
                ContextCompat.getColor(context, R.color.palette_28),
                ContextCompat.getColor(context, R.color.palette_29),
                ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31),
                ContextCompat.getColor(context, R.color.palette_32),
                ContextCompat.getColor(context, R.color.palette_33),
                ContextCompat.getColor(context, R.color.palette_34),
                ContextCompat.getColor(context, R.color.palette_35),
                ContextCompat.getColor(context, R.color.palette_36),
                ContextCompat.getColor(context, R.color.palette_37),
                ContextCompat.getColor(context, R.color.palette_38),
                ContextCompat.getColor(context, R.color.palette_39),
                ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41),
                ContextCompat.getColor(context, R.color.palette_42),
                ContextCompat.getColor(context, R.color.palette_43),
                ContextCompat.getColor(context, R.color.palette_44),
                ContextCompat.getColor(context, R.color.palette_45),
                ContextCompat.getColor(context, R.color.palette_46),
                ContextCompat.getColor(context, R.color.palette_47),
                ContextCompat.getColor(context, R.color.palette_48),
                ContextCompat.getColor(context, R.color.palette_49),
                ContextCompat.getColor(context, R.color.palette_50));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                prefsEditor.putBoolean("gif_select", false);
                prefsEditor.commit();
                // Called on the class here, while BgColorSeekListener reaches the same method
                // through the context cast.
                AMDiyActivity.applyPreviewColor(selectedColor);
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    /**
     * Once armed through bgSeekReady, every move saves the background bar position and gif_select
     * as false in one commit, then applies the color as a preview.
     */
    public class BgColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (bgSeekReady) {
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarBgPosition", position);
                prefsEditor.putBoolean("gif_select", false);
                prefsEditor.commit();
                (((AMDiyActivity) context)).applyPreviewColor(selectedColor);
            } else {
                bgSeekReady = true;
            }
        }
    }

    // ================= Hint Color =================
    public class HintColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showHintColorPicker();
        }
    }

    /**
     * Opens the hint color picker. A pick sets AMDiyActivity.hintColorSet, so later text color
     * changes outside edit mode stop overwriting the hint. The color goes to the activity, but
     * nothing is put into preferences here.
     */
    @SuppressLint("ResourceType")
    public void showHintColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        // Uses the same starting color, alpha setting and preset list as the other pickers.
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ContextCompat.getColor(context, R.color.palette_1),
                ContextCompat.getColor(context, R.color.palette_2),
                ContextCompat.getColor(context, R.color.palette_3),
                ContextCompat.getColor(context, R.color.palette_4),
                ContextCompat.getColor(context, R.color.palette_5),
                ContextCompat.getColor(context, R.color.palette_6),
                ContextCompat.getColor(context, R.color.palette_7),
                ContextCompat.getColor(context, R.color.palette_8),
                ContextCompat.getColor(context, R.color.palette_9),
                ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11),
                ContextCompat.getColor(context, R.color.palette_12),
                ContextCompat.getColor(context, R.color.palette_13),
                ContextCompat.getColor(context, R.color.palette_14),
                ContextCompat.getColor(context, R.color.palette_15),
                ContextCompat.getColor(context, R.color.palette_16),
                ContextCompat.getColor(context, R.color.palette_17),
                ContextCompat.getColor(context, R.color.palette_18),
                ContextCompat.getColor(context, R.color.palette_19),
                ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21),
                ContextCompat.getColor(context, R.color.palette_22),
                ContextCompat.getColor(context, R.color.palette_23),
                ContextCompat.getColor(context, R.color.palette_24),
                ContextCompat.getColor(context, R.color.palette_25),
                ContextCompat.getColor(context, R.color.palette_26),
                ContextCompat.getColor(context, R.color.palette_27),
                ContextCompat.getColor(context, R.color.palette_28),
                ContextCompat.getColor(context, R.color.palette_29),
                ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31),
                ContextCompat.getColor(context, R.color.palette_32),
                ContextCompat.getColor(context, R.color.palette_33),
                ContextCompat.getColor(context, R.color.palette_34),
                ContextCompat.getColor(context, R.color.palette_35),
                ContextCompat.getColor(context, R.color.palette_36),
                ContextCompat.getColor(context, R.color.palette_37),
                ContextCompat.getColor(context, R.color.palette_38),
                ContextCompat.getColor(context, R.color.palette_39),
                ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41),
                ContextCompat.getColor(context, R.color.palette_42),
                ContextCompat.getColor(context, R.color.palette_43),
                ContextCompat.getColor(context, R.color.palette_44),
                ContextCompat.getColor(context, R.color.palette_45),
                ContextCompat.getColor(context, R.color.palette_46),
                ContextCompat.getColor(context, R.color.palette_47),
                ContextCompat.getColor(context, R.color.palette_48),
                ContextCompat.getColor(context, R.color.palette_49),
                ContextCompat.getColor(context, R.color.palette_50));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                AMDiyActivity.hintColorSet = true;
                ((AMDiyActivity) context).setHintColor(selectedColor);
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Hint Color");
    }

    /**
     * Once armed, marks the hint color as chosen on its own, saves the hint bar position and
     * applies the color.
     */
    public class HintColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (colorSeekReady) {
                // hintColorSet is set before anything else, so the text listeners stop copying
                // into the hint from this change on.
                AMDiyActivity.hintColorSet = true;
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarHintPosition", position);
                prefsEditor.commit();
                ((AMDiyActivity) context).setHintColor(selectedColor);
            } else {
                colorSeekReady = true;
            }
        }
    }

    // ================= Popup Color =================
    public class PopupColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPopupColorPicker();
        }
    }

    /**
     * Opens the popup text color picker. A pick sets AMDiyActivity.popupColorSet, which stops text
     * color changes outside edit mode from overriding the popup color.
     */
    @SuppressLint("ResourceType")
    public void showPopupColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ContextCompat.getColor(context, R.color.palette_1),
                ContextCompat.getColor(context, R.color.palette_2),
                ContextCompat.getColor(context, R.color.palette_3),
                ContextCompat.getColor(context, R.color.palette_4),
                ContextCompat.getColor(context, R.color.palette_5),
                ContextCompat.getColor(context, R.color.palette_6),
                ContextCompat.getColor(context, R.color.palette_7),
                ContextCompat.getColor(context, R.color.palette_8),
                ContextCompat.getColor(context, R.color.palette_9),
                ContextCompat.getColor(context, R.color.palette_10),
                ContextCompat.getColor(context, R.color.palette_11),
                ContextCompat.getColor(context, R.color.palette_12),
                ContextCompat.getColor(context, R.color.palette_13),
                ContextCompat.getColor(context, R.color.palette_14),
                ContextCompat.getColor(context, R.color.palette_15),
                ContextCompat.getColor(context, R.color.palette_16),
                ContextCompat.getColor(context, R.color.palette_17),
                ContextCompat.getColor(context, R.color.palette_18),
                ContextCompat.getColor(context, R.color.palette_19),
                ContextCompat.getColor(context, R.color.palette_20),
                ContextCompat.getColor(context, R.color.palette_21),
                ContextCompat.getColor(context, R.color.palette_22),
                ContextCompat.getColor(context, R.color.palette_23),
                ContextCompat.getColor(context, R.color.palette_24),
                ContextCompat.getColor(context, R.color.palette_25),
                ContextCompat.getColor(context, R.color.palette_26),
                ContextCompat.getColor(context, R.color.palette_27),
                ContextCompat.getColor(context, R.color.palette_28),
                ContextCompat.getColor(context, R.color.palette_29),
                ContextCompat.getColor(context, R.color.palette_30),
                ContextCompat.getColor(context, R.color.palette_31),
                ContextCompat.getColor(context, R.color.palette_32),
                ContextCompat.getColor(context, R.color.palette_33),
                ContextCompat.getColor(context, R.color.palette_34),
                ContextCompat.getColor(context, R.color.palette_35),
                ContextCompat.getColor(context, R.color.palette_36),
                ContextCompat.getColor(context, R.color.palette_37),
                ContextCompat.getColor(context, R.color.palette_38),
                ContextCompat.getColor(context, R.color.palette_39),
                ContextCompat.getColor(context, R.color.palette_40),
                ContextCompat.getColor(context, R.color.palette_41),
                ContextCompat.getColor(context, R.color.palette_42),
                ContextCompat.getColor(context, R.color.palette_43),
                ContextCompat.getColor(context, R.color.palette_44),
                ContextCompat.getColor(context, R.color.palette_45),
                ContextCompat.getColor(context, R.color.palette_46),
                ContextCompat.getColor(context, R.color.palette_47),
                ContextCompat.getColor(context, R.color.palette_48),
                ContextCompat.getColor(context, R.color.palette_49),
                ContextCompat.getColor(context, R.color.palette_50));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                AMDiyActivity.popupColorSet = true;
                ((AMDiyActivity) context).setPopupTextColor(selectedColor);
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Popup Color");
    }

    /**
     * Works like HintColorSeekListener for popup text: once armed, it sets popupColorSet, saves
     * colorBarPopTextPosition and applies the color.
     */
    public class PopupColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (colorSeekReady) {
                AMDiyActivity.popupColorSet = true;
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarPopTextPosition", position);
                prefsEditor.commit();
                ((AMDiyActivity) context).setPopupTextColor(selectedColor);
            } else {
                colorSeekReady = true;
            }
        }
    }

    // ================= Blur =================
    public class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The label that shows the blur percentage. getView passes it in so that the listener
         * updates the row it belongs to.
         */
        public AMCustomTextViewSubTitle progressLabel;

        public BlurSeekListener(AMCustomTextViewSubTitle progressLabel) {
            this.progressLabel = progressLabel;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs on every progress change, including ones set from code. Each call marks the
            // copy as pending, updates the activity and commits both stored blur values. This
            // listener has no arming step.
            BackgroundUtils.bgCopyPending = true;
            // The value is read back from the bar rather than taken from the parameter.
            progress = seekBar.getProgress();
            ((AMDiyActivity) context).updateProgress(progress);
            // Scales progress so that 25 reads as 100 percent, using integer division. Progress 10
            // gives 1000/25 = 40, and progress 7 gives 700/25 = 28.
            int progressPer = progress * 100 / 25;
            // Both the raw progress and the percentage are stored. getView restores the bar from
            // the first and the label from the second.
            prefsEditor.putInt("blur_progress", progress);
            prefsEditor.putInt("blur_progress_per", progressPer);
            progressLabel.setText(progressPer + "%");
            prefsEditor.commit();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Rows of the font, shadow and transparency options, drawn from their own layout.
     */
    @SuppressLint("WrongConstant")
    public View getFontView(int i, View convertView) {
        // FontRowHolder views come from item_bg_color. The tag check keeps ColorViewHolder rows
        // from being reused here, and inflating a new view restores the font color bar position.
        FontRowHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof FontRowHolder)) {
            convertView = inflater.inflate(R.layout.item_bg_color, null);
            holder = new FontRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FontRowHolder) convertView.getTag();
        }
        // The row kind is looked up indirectly: the item at i holds a position, and the "from"
        // string of the item at that position picks the panel.
        if (items.get(items.get(i).getPosition()).getFrom().contains("font_color")) {
            // Each branch shows one of the four rows and hides the other three. When from contains
            // none of the names, no visibility is changed.
            holder.fontColorRow.setVisibility(View.VISIBLE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.GONE);
            // The font color icon reuses TextColorClickListener, so it opens the same dialog as
            // the text row's icon.
            holder.fontColorIcon.setOnClickListener(new TextColorClickListener());
            // TextColorBarListener can edit either the text or the hint color, depending on
            // AppConfig.textColorSelected.
            holder.textColorBar.setOnColorChangeListener(new TextColorBarListener());
        } else if (items.get(items.get(i).getPosition()).getFrom().contains("font_shaddow")) {
            holder.fontColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.VISIBLE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.GONE);
            // The shadow bar runs from 0 to 100.
            holder.shadowSeekBar.setMax(100);
            final FontRowHolder finalHolder = holder;
            // The stored shadow value is pushed into the bar only when the activity's pager shows
            // this item's position. The label below is set from the stored value in every case.
            if (AMDiyActivity.pager.getCurrentItem() == items.get(i).getPosition()) {
                holder.shadowSeekBar.setProgress((int) prefs.getFloat("shadow_progress", 0.0f));
            }
            // A one-element array lets the anonymous listener change the captured value, because
            // captured locals must be effectively final. The stored float is truncated to an int,
            // so 42.0 becomes 42.
            int[] itemProgress = {(int) prefs.getFloat("shadow_progress", 0.0f)};
            holder.shadowLabel.setText(itemProgress[0] + "%");
            // A new anonymous listener is created on every bind and replaces the one set before.
            holder.shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BackgroundUtils.bgCopyPending = true;
                    // Progress is stored as a float, and the same value fills the label.
                    prefsEditor.putFloat("shadow_progress", (float) progress);
                    itemProgress[0] = progress;
                    finalHolder.shadowLabel.setText(itemProgress[0] + "%");
                    // After the commit, the shadow is applied to the activity as a tenth of the
                    // progress, so progress 35 becomes 3.5f and 100 becomes 10.0f.
                    prefsEditor.commit();
                    ((AMDiyActivity) context).applyTextShadow(((float) progress) / 10.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else if (items.get(items.get(i).getPosition()).getFrom().contains("key_trans")) {
            holder.fontColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.VISIBLE);
            holder.topTransRow.setVisibility(View.GONE);
            final FontRowHolder finalHolder2 = holder;
            // Key transparency is read from the static BackgroundUtils.tintGreen and shown as a
            // percentage of 255 with integer division. For example, 128 gives 12800/255 = 50, and
            // 255 gives 100.
            int keyTransp = (BackgroundUtils.tintGreen * 100) / 255;
            holder.keyTransLabel.setText(keyTransp + "%");
            // The progress is set from the same static value before this bind's listener is
            // attached, so the new listener does not handle this restore.
            holder.keyTransSeekBar.setProgress(BackgroundUtils.tintGreen);
            holder.keyTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BackgroundUtils.bgCopyPending = true;
                    // Every change writes straight into BackgroundUtils.tintGreen, the same field
                    // the row reads when it is bound again, and sets the key_trans flag in
                    // preferences. The tint value itself is not put into preferences here.
                    BackgroundUtils.tintGreen = progress;
                    int keyTransp = (progress * 100) / 255;
                    finalHolder2.keyTransLabel.setText(keyTransp + "%");
                    prefsEditor.putBoolean("key_trans", true);
                    prefsEditor.commit();
                    ((AMDiyActivity) context).setKeyAlpha(BackgroundUtils.tintGreen);
                    prefsEditor.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else if (items.get(items.get(i).getPosition()).getFrom().contains("top_trans")) {
            holder.fontColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.GONE);
            // Only this branch touches the extra row, and no branch shows it.
            holder.extraRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.VISIBLE);
            final FontRowHolder finalHolder3 = holder;
            // Works like the key transparency row but with BackgroundUtils.tintBlue. The label
            // shows tintBlue*100/255, so 64 reads as 25 percent.
            int topTrans = (BackgroundUtils.tintBlue * 100) / 255;
            holder.topTransLabel.setText(topTrans + "%");
            holder.topTransSeekBar.setProgress(BackgroundUtils.tintBlue);
            holder.topTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BackgroundUtils.bgCopyPending = true;
                    // Every move stores the new tint in tintBlue, sets the top_trans flag and
                    // passes the value to setBackgroundAlpha.
                    BackgroundUtils.tintBlue = progress;
                    int topTrans = (progress * 100) / 255;
                    finalHolder3.topTransLabel.setText(topTrans + "%");
                    prefsEditor.putBoolean("top_trans", true);
                    prefsEditor.commit();
                    ((AMDiyActivity) context).setBackgroundAlpha(BackgroundUtils.tintBlue);
                    prefsEditor.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Returns the recycled or newly inflated view with its listeners replaced.
        return convertView;
    }

    /**
     * Handles the font color bar. When AppConfig.textColorSelected is false, the same bar edits
     * the hint color instead; both share the colorSeekReady arming flag.
     */
    public class TextColorBarListener implements AMColorSeekBar.ColorChangeListener {
        /**
         * dragPosition is the bar position that gets saved under the preference keys.
         */
        @Override
        public void onColorChanged(int dragPosition, int step, int color) {
            selectedColor = color;
            // The first callback while colorSeekReady is false only sets the flag; no color is
            // applied or saved.
            if (AppConfig.textColorSelected) {
                // Text path: once armed, it saves and applies the text color and, outside edit
                // mode, copies the position and color to popup and hint unless each was chosen on
                // its own. A second commit writes the copied positions.
                if (colorSeekReady) {
                    BackgroundUtils.bgCopyPending = true;
                    prefsEditor.putInt("colorBarTextPosition", dragPosition);
                    prefsEditor.commit();
                    ((AMDiyActivity) context).setTextColor(selectedColor);
                    if (!AMDiyActivity.isEditMode) {
                        if (!AMDiyActivity.popupColorSet) {
                            prefsEditor.putInt("colorBarPopTextPosition", dragPosition);
                            ((AMDiyActivity) context).setPopupTextColor(selectedColor);
                        }
                        if (!AMDiyActivity.hintColorSet) {
                            prefsEditor.putInt("colorBarHintPosition", dragPosition);
                            ((AMDiyActivity) context).setHintColor(selectedColor);
                        }
                        prefsEditor.commit();
                        // Both returns end the call after an applied change, so the arming line
                        // below runs only on the first callback.
                        return;
                    }
                    return;
                }
                colorSeekReady = true;
            } else if (colorSeekReady) {
                // Hint path: once armed, it saves the hint bar position and applies the hint
                // color. Unlike HintColorSeekListener, it leaves hintColorSet unchanged, so a
                // later text change outside edit mode can still replace this hint color.
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarHintPosition", dragPosition);
                prefsEditor.commit();
                ((AMDiyActivity) context).setHintColor(selectedColor);
            } else {
                colorSeekReady = true;
            }
        }
    }

    /**
     * Holds the views of item_bg_color: the font color row, the shadow row, an extra row with its
     * own label and bar, and the two transparency rows.
     */
    public class FontRowHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public LinearLayout fontColorRow,shadowRow,extraRow,keyTransRow,topTransRow;
        public ImageView fontColorIcon;
        public AMCustomTextViewSubTitle shadowLabel,extraLabel,keyTransLabel,topTransLabel;
        public AMColorSeekBar textColorBar;
        public SeekBar shadowSeekBar,extraSeekBar,keyTransSeekBar,topTransSeekBar;

        /**
         * Binds every view by id and configures the font color bar. The shadow and transparency
         * bars get their values when getFontView binds the row.
         */
        public FontRowHolder(View view) {
            super(view);
            itemView = view;

            fontColorRow = (LinearLayout) view.findViewById(R.id.font_color_row);
            fontColorIcon = (ImageView) itemView.findViewById(R.id.font_colOr);
            textColorBar = (AMColorSeekBar) itemView.findViewById(R.id.leaf_color_bar);

            shadowRow = (LinearLayout) itemView.findViewById(R.id.shadow_row);
            shadowLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.shadow_progress);
            shadowSeekBar = (SeekBar) itemView.findViewById(R.id.shadow_seekbar);

            extraRow = (LinearLayout) itemView.findViewById(R.id.menu_height_row);
            extraLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.menu_height_progress);
            extraSeekBar = (SeekBar) itemView.findViewById(R.id.menu_height_seekbar);

            keyTransRow = (LinearLayout) itemView.findViewById(R.id.key_trans_row);
            keyTransLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.key_trans_progress);
            keyTransSeekBar = (SeekBar) itemView.findViewById(R.id.key_trans_seekbar);

            topTransRow = (LinearLayout) itemView.findViewById(R.id.top_trans_row);
            topTransLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.top_trans_progress);
            topTransSeekBar = (SeekBar) itemView.findViewById(R.id.top_trans_seekbar);

            // The color bar has 100 positions over the material_colors array and starts at
            // position 15 when nothing is stored for it.
            textColorBar.setMaxPosition(100);
            textColorBar.setColorSeeds(R.array.material_colors);
            textColorBar.setColorBarPosition(prefs.getInt("colorBarTextPosition", 15));
            textColorBar.setBarHeight(3f);
            textColorBar.setThumbHeight(20f);
            textColorBar.setBarMargin(10f);
        }
    }
}
