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

import annotation.NonNull2;
import app.background.BackgroundUtils;
import config.AppConfig;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewSubTitle;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.diy.views.AMColorSeekBar;
import util.ColorResources;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * Adapter that shows one settings row of a keyboard-theme editor, either a color bar with a picker
 * icon for one target (text, menu, background, hint, popup text) or a blur slider. Every applied
 * change sets BackgroundUtils.bgCopyPending and commits to the default SharedPreferences at once.
 * The context must be an AMDiyActivity, because the listeners cast it.
 */
public class ColorOptionAdapter extends BaseAdapter {

    /**
     * Last color from any picker or bar, whichever target it was for. Seek listeners overwrite it
     * even on the arming callback that applies nothing.
     */
    public int selectedColor;

    public ArrayList<AMCustomBgClass> items;
    public Context context;
    public final LayoutInflater inflater;
    // The first change callback of a seek bar (fired during setup) only arms it.
    public boolean bgSeekReady = false;
    /**
     * Shared by the text, hint and popup bar listeners, so whichever of them fires first arms all
     * three. The menu bar uses the static AppConfig.menuSeekReady instead.
     */
    public boolean colorSeekReady = false;
    public int selectedIndex = -1;

    /**
     * One editor is shared by every listener. Each write path calls commit(), which is
     * synchronous, so values are on disk before the activity is updated.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Resets the static menu arming flag, so the menu bar's first callback after a new adapter is
     * built is ignored again.
     */
    public ColorOptionAdapter(Context context, ArrayList<AMCustomBgClass> items, boolean bgSeekReady) {
        this.context = context;
        this.items = items;
        AppConfig.menuSeekReady = false;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }

    // ================= MENU COLOR =================
    public void saveMenuColor(int clr) {
        prefsEditor.putBoolean("menu_color_check", true);
        prefsEditor.putInt("menu_color", clr);
        prefsEditor.commit();
    }

    /**
     * The presets are passed as raw integer resource ids, which the ResourceType lint check would
     * otherwise flag.
     */
    @SuppressLint("ResourceType")
    public void showMenuColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        // The dialog opens on green, not on the current menu color. Alpha is disabled, so the
        // picker offers no alpha control.
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        // The same preset ids, in the same order, appear in all five pickers in this class. Keep
        // them in step if the palette changes.
        builder.withPresets(
                ColorResources.getColor(context, 2131099735),
                ColorResources.getColor(context, 2131099746),
                ColorResources.getColor(context, 2131099757),
                ColorResources.getColor(context, 2131099768),
                ColorResources.getColor(context, 2131099779),
                ColorResources.getColor(context, 2131099781),
                ColorResources.getColor(context, 2131099782),
                ColorResources.getColor(context, 2131099783),
                ColorResources.getColor(context, 2131099784),
                ColorResources.getColor(context, 2131099736),
                ColorResources.getColor(context, 2131099737),
                ColorResources.getColor(context, 2131099738),
                ColorResources.getColor(context, 2131099739),
                ColorResources.getColor(context, 2131099740),
                ColorResources.getColor(context, 2131099741),
                ColorResources.getColor(context, 2131099742),
                ColorResources.getColor(context, 2131099743),
                ColorResources.getColor(context, 2131099744),
                ColorResources.getColor(context, 2131099745),
                ColorResources.getColor(context, 2131099747),
                ColorResources.getColor(context, 2131099748),
                ColorResources.getColor(context, 2131099749),
                ColorResources.getColor(context, 2131099750),
                ColorResources.getColor(context, 2131099751),
                ColorResources.getColor(context, 2131099752),
                ColorResources.getColor(context, 2131099753),
                ColorResources.getColor(context, 2131099754),
                ColorResources.getColor(context, 2131099755),
                ColorResources.getColor(context, 2131099756),
                ColorResources.getColor(context, 2131099758),
                ColorResources.getColor(context, 2131099759),
                ColorResources.getColor(context, 2131099760),
                ColorResources.getColor(context, 2131099761),
                ColorResources.getColor(context, 2131099762),
                ColorResources.getColor(context, 2131099763),
                ColorResources.getColor(context, 2131099764),
                ColorResources.getColor(context, 2131099765),
                ColorResources.getColor(context, 2131099766),
                ColorResources.getColor(context, 2131099767),
                ColorResources.getColor(context, 2131099769),
                ColorResources.getColor(context, 2131099770),
                ColorResources.getColor(context, 2131099771),
                ColorResources.getColor(context, 2131099772),
                ColorResources.getColor(context, 2131099773),
                ColorResources.getColor(context, 2131099774),
                ColorResources.getColor(context, 2131099775),
                ColorResources.getColor(context, 2131099776),
                ColorResources.getColor(context, 2131099777),
                ColorResources.getColor(context, 2131099778),
                ColorResources.getColor(context, 2131099780));
        // Runs only when the user confirms a color. The value is saved before the activity is
        // told, so the menu color is persisted even if applying it fails.
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                saveMenuColor(selectedColor);
                ((AMDiyActivity) context).setMenuColor(selectedColor);
            }
        });
        // Shown through the static AMDiyActivity.instance, not through context. Both must refer to
        // a live activity with a usable fragment manager.
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Menu Color");
    }

    @Override
    public int getCount() {
        // Exactly one row is ever shown, so the list view asks only for position 0. The rest of
        // items serves only as a lookup target for that row's getPosition().
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException if items is shorter than position + 1. With a count of
        // 1, items must hold at least one element.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Used only as the tag of the inflated row, so the view lookups and bar setup in the
     * constructor run once per inflation, not once per bind.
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

            // Each bar runs from 0 to 100 over the text_colors seed array. A missing saved
            // position defaults to 15. Saved values are bar positions, not colors, so they can be
            // restored here with setColorBarPosition.
            textSeekBar.setMaxPosition(100);
            textSeekBar.setColorSeeds(R.array.text_colors);
            // While a theme is being edited, the text bar starts from the theme's default
            // key-label color instead of the saved bar position.
            if ((((AMDiyActivity) context)).editingTheme) {
                textSeekBar.setColor(((AMDiyActivity) context).themeResources.keyLabel.normal.getDefaultColor());
            } else {
                textSeekBar.setColorBarPosition(prefs.getInt("colorBarTextPosition", 15));
            }
            textSeekBar.setBarHeight(3f);
            textSeekBar.setThumbHeight(20f);
            textSeekBar.setBarMargin(10f);

            menuSeekBar.setMaxPosition(100);
            menuSeekBar.setColorSeeds(R.array.text_colors);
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
        View view = convertView;
        ColorViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so root layout params from the XML are not applied.
            view = inflater.inflate(R.layout.item_fragment_home_category, null);
            holder = new ColorViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ColorViewHolder) view.getTag();
        }

        // Both icons get the item's image whatever the row type. Only one of them is visible after
        // the branch below.
        holder.menuIcon.setImageResource(items.get(position).getImageView());
        holder.textIcon.setImageResource(items.get(position).getImageView());

        // The row type comes from the item that this item's getPosition() points to, not from the
        // item itself. That index must be valid in items, and getFrom() must not return null. If
        // no type matches, row visibility is left as it was, so a recycled view keeps its previous
        // row.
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
            // Static flag set whenever the menu row is bound. This adapter never clears it.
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
            holder.bgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBgColorPicker();
                }
            });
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

            // Restores both the raw slider value and the stored percentage label. A missing key
            // shows 0 and "0%".
            holder.blurSeekBar.setProgress(prefs.getInt("blur_progress", 0));
            holder.blurLabel.setText(prefs.getInt("blur_progress_per", 0) + "%");
            holder.blurSeekBar.setOnSeekBarChangeListener(new BlurSeekListener(holder.blurLabel));
        }

        return view;
    }

    // ================= Text Color =================
    public class TextColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showTextColorPicker();
        }
    }

    @SuppressLint("ResourceType")
    public void showTextColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ColorResources.getColor(context, 2131099735),
                ColorResources.getColor(context, 2131099746),
                ColorResources.getColor(context, 2131099757),
                ColorResources.getColor(context, 2131099768),
                ColorResources.getColor(context, 2131099779),
                ColorResources.getColor(context, 2131099781),
                ColorResources.getColor(context, 2131099782),
                ColorResources.getColor(context, 2131099783),
                ColorResources.getColor(context, 2131099784),
                ColorResources.getColor(context, 2131099736),
                ColorResources.getColor(context, 2131099737),
                ColorResources.getColor(context, 2131099738),
                ColorResources.getColor(context, 2131099739),
                ColorResources.getColor(context, 2131099740),
                ColorResources.getColor(context, 2131099741),
                ColorResources.getColor(context, 2131099742),
                ColorResources.getColor(context, 2131099743),
                ColorResources.getColor(context, 2131099744),
                ColorResources.getColor(context, 2131099745),
                ColorResources.getColor(context, 2131099747),
                ColorResources.getColor(context, 2131099748),
                ColorResources.getColor(context, 2131099749),
                ColorResources.getColor(context, 2131099750),
                ColorResources.getColor(context, 2131099751),
                ColorResources.getColor(context, 2131099752),
                ColorResources.getColor(context, 2131099753),
                ColorResources.getColor(context, 2131099754),
                ColorResources.getColor(context, 2131099755),
                ColorResources.getColor(context, 2131099756),
                ColorResources.getColor(context, 2131099758),
                ColorResources.getColor(context, 2131099759),
                ColorResources.getColor(context, 2131099760),
                ColorResources.getColor(context, 2131099761),
                ColorResources.getColor(context, 2131099762),
                ColorResources.getColor(context, 2131099763),
                ColorResources.getColor(context, 2131099764),
                ColorResources.getColor(context, 2131099765),
                ColorResources.getColor(context, 2131099766),
                ColorResources.getColor(context, 2131099767),
                ColorResources.getColor(context, 2131099769),
                ColorResources.getColor(context, 2131099770),
                ColorResources.getColor(context, 2131099771),
                ColorResources.getColor(context, 2131099772),
                ColorResources.getColor(context, 2131099773),
                ColorResources.getColor(context, 2131099774),
                ColorResources.getColor(context, 2131099775),
                ColorResources.getColor(context, 2131099776),
                ColorResources.getColor(context, 2131099777),
                ColorResources.getColor(context, 2131099778),
                ColorResources.getColor(context, 2131099780));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                ((AMDiyActivity) context).setTextColor(selectedColor);
                // Outside theme editing, a text color also becomes the popup and hint color,
                // unless the user has set those separately. The customized flags are set by the
                // hint and popup pickers and bars.
                if (!AMDiyActivity.editingTheme) {
                    if (!AMDiyActivity.popupColorCustomized) {
                        prefsEditor.putInt("colorBarPopTextPosition", color);
                        ((AMDiyActivity) context).setPopupTextColor(selectedColor);
                    }
                    if (!AMDiyActivity.hintColorCustomized) {
                        prefsEditor.putInt("colorBarHintPosition", color);
                        ((AMDiyActivity) context).setHintColor(selectedColor);
                    }
                    // One commit covers both conditional writes. It runs even when neither was
                    // made.
                    prefsEditor.commit();
                }
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Text Color");
    }

    /**
     * The first callback, fired while the bar is being set up, only arms the shared flag. Later
     * callbacks store the bar position and apply the color.
     */
    public class TextColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (colorSeekReady) {
                BackgroundUtils.bgCopyPending = true;
                // The position is stored rather than the color, because ColorViewHolder restores
                // bars with setColorBarPosition.
                prefsEditor.putInt("colorBarTextPosition", position);
                prefsEditor.commit();
                ((AMDiyActivity) context).setTextColor(selectedColor);
                if (!AMDiyActivity.editingTheme) {
                    if (!AMDiyActivity.popupColorCustomized) {
                        // Popup and hint bars are moved to the same position as the text bar, so
                        // all three restore to the same spot next time.
                        prefsEditor.putInt("colorBarPopTextPosition", position);
                        ((AMDiyActivity) context).setPopupTextColor(selectedColor);
                    }
                    if (!AMDiyActivity.hintColorCustomized) {
                        prefsEditor.putInt("colorBarHintPosition", position);
                        ((AMDiyActivity) context).setHintColor(selectedColor);
                    }
                    prefsEditor.commit();
                }
            } else {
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
     * Same arming pattern as the text bar, but using the static AppConfig.menuSeekReady that the
     * constructor resets.
     */
    public class MenuColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (AppConfig.menuSeekReady) {
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarMenuPosition", position);
                prefsEditor.commit();
                // Saves the bar position and then the resulting color through saveMenuColor. Each
                // write path commits separately.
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
        ColorPickerDialog builder = new ColorPickerDialog();
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ColorResources.getColor(context, 2131099735),
                ColorResources.getColor(context, 2131099746),
                ColorResources.getColor(context, 2131099757),
                ColorResources.getColor(context, 2131099768),
                ColorResources.getColor(context, 2131099779),
                ColorResources.getColor(context, 2131099781),
                ColorResources.getColor(context, 2131099782),
                ColorResources.getColor(context, 2131099783),
                ColorResources.getColor(context, 2131099784),
                ColorResources.getColor(context, 2131099736),
                ColorResources.getColor(context, 2131099737),
                ColorResources.getColor(context, 2131099738),
                ColorResources.getColor(context, 2131099739),
                ColorResources.getColor(context, 2131099740),
                ColorResources.getColor(context, 2131099741),
                ColorResources.getColor(context, 2131099742),
                ColorResources.getColor(context, 2131099743),
                ColorResources.getColor(context, 2131099744),
                ColorResources.getColor(context, 2131099745),
                ColorResources.getColor(context, 2131099747),
                ColorResources.getColor(context, 2131099748),
                ColorResources.getColor(context, 2131099749),
                ColorResources.getColor(context, 2131099750),
                ColorResources.getColor(context, 2131099751),
                ColorResources.getColor(context, 2131099752),
                ColorResources.getColor(context, 2131099753),
                ColorResources.getColor(context, 2131099754),
                ColorResources.getColor(context, 2131099755),
                ColorResources.getColor(context, 2131099756),
                ColorResources.getColor(context, 2131099758),
                ColorResources.getColor(context, 2131099759),
                ColorResources.getColor(context, 2131099760),
                ColorResources.getColor(context, 2131099761),
                ColorResources.getColor(context, 2131099762),
                ColorResources.getColor(context, 2131099763),
                ColorResources.getColor(context, 2131099764),
                ColorResources.getColor(context, 2131099765),
                ColorResources.getColor(context, 2131099766),
                ColorResources.getColor(context, 2131099767),
                ColorResources.getColor(context, 2131099769),
                ColorResources.getColor(context, 2131099770),
                ColorResources.getColor(context, 2131099771),
                ColorResources.getColor(context, 2131099772),
                ColorResources.getColor(context, 2131099773),
                ColorResources.getColor(context, 2131099774),
                ColorResources.getColor(context, 2131099775),
                ColorResources.getColor(context, 2131099776),
                ColorResources.getColor(context, 2131099777),
                ColorResources.getColor(context, 2131099778),
                ColorResources.getColor(context, 2131099780));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                // Picking a solid background clears gif_select, so the chosen color is used
                // instead of an animated background.
                prefsEditor.putBoolean("gif_select", false);
                prefsEditor.commit();
                AMDiyActivity.applyPreviewColor(selectedColor);
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    /**
     * Arms on its first callback through bgSeekReady, which starts false. After that every move
     * saves the position, clears gif_select and previews the color.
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

    @SuppressLint("ResourceType")
    public void showHintColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ColorResources.getColor(context, 2131099735),
                ColorResources.getColor(context, 2131099746),
                ColorResources.getColor(context, 2131099757),
                ColorResources.getColor(context, 2131099768),
                ColorResources.getColor(context, 2131099779),
                ColorResources.getColor(context, 2131099781),
                ColorResources.getColor(context, 2131099782),
                ColorResources.getColor(context, 2131099783),
                ColorResources.getColor(context, 2131099784),
                ColorResources.getColor(context, 2131099736),
                ColorResources.getColor(context, 2131099737),
                ColorResources.getColor(context, 2131099738),
                ColorResources.getColor(context, 2131099739),
                ColorResources.getColor(context, 2131099740),
                ColorResources.getColor(context, 2131099741),
                ColorResources.getColor(context, 2131099742),
                ColorResources.getColor(context, 2131099743),
                ColorResources.getColor(context, 2131099744),
                ColorResources.getColor(context, 2131099745),
                ColorResources.getColor(context, 2131099747),
                ColorResources.getColor(context, 2131099748),
                ColorResources.getColor(context, 2131099749),
                ColorResources.getColor(context, 2131099750),
                ColorResources.getColor(context, 2131099751),
                ColorResources.getColor(context, 2131099752),
                ColorResources.getColor(context, 2131099753),
                ColorResources.getColor(context, 2131099754),
                ColorResources.getColor(context, 2131099755),
                ColorResources.getColor(context, 2131099756),
                ColorResources.getColor(context, 2131099758),
                ColorResources.getColor(context, 2131099759),
                ColorResources.getColor(context, 2131099760),
                ColorResources.getColor(context, 2131099761),
                ColorResources.getColor(context, 2131099762),
                ColorResources.getColor(context, 2131099763),
                ColorResources.getColor(context, 2131099764),
                ColorResources.getColor(context, 2131099765),
                ColorResources.getColor(context, 2131099766),
                ColorResources.getColor(context, 2131099767),
                ColorResources.getColor(context, 2131099769),
                ColorResources.getColor(context, 2131099770),
                ColorResources.getColor(context, 2131099771),
                ColorResources.getColor(context, 2131099772),
                ColorResources.getColor(context, 2131099773),
                ColorResources.getColor(context, 2131099774),
                ColorResources.getColor(context, 2131099775),
                ColorResources.getColor(context, 2131099776),
                ColorResources.getColor(context, 2131099777),
                ColorResources.getColor(context, 2131099778),
                ColorResources.getColor(context, 2131099780));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                // Marks the hint as user-chosen. From then on, text color changes no longer
                // overwrite it.
                AMDiyActivity.hintColorCustomized = true;
                ((AMDiyActivity) context).setHintColor(selectedColor);
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Hint Color");
    }

    public class HintColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (colorSeekReady) {
                // Moving the hint bar after arming counts as a user choice, just like the picker.
                AMDiyActivity.hintColorCustomized = true;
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

    @SuppressLint("ResourceType")
    public void showPopupColorPicker() {
        ColorPickerDialog builder = new ColorPickerDialog();
        builder.withColor(Color.GREEN);
        builder.withAlphaEnabled(false);
        builder.withPresets(
                ColorResources.getColor(context, 2131099735),
                ColorResources.getColor(context, 2131099746),
                ColorResources.getColor(context, 2131099757),
                ColorResources.getColor(context, 2131099768),
                ColorResources.getColor(context, 2131099779),
                ColorResources.getColor(context, 2131099781),
                ColorResources.getColor(context, 2131099782),
                ColorResources.getColor(context, 2131099783),
                ColorResources.getColor(context, 2131099784),
                ColorResources.getColor(context, 2131099736),
                ColorResources.getColor(context, 2131099737),
                ColorResources.getColor(context, 2131099738),
                ColorResources.getColor(context, 2131099739),
                ColorResources.getColor(context, 2131099740),
                ColorResources.getColor(context, 2131099741),
                ColorResources.getColor(context, 2131099742),
                ColorResources.getColor(context, 2131099743),
                ColorResources.getColor(context, 2131099744),
                ColorResources.getColor(context, 2131099745),
                ColorResources.getColor(context, 2131099747),
                ColorResources.getColor(context, 2131099748),
                ColorResources.getColor(context, 2131099749),
                ColorResources.getColor(context, 2131099750),
                ColorResources.getColor(context, 2131099751),
                ColorResources.getColor(context, 2131099752),
                ColorResources.getColor(context, 2131099753),
                ColorResources.getColor(context, 2131099754),
                ColorResources.getColor(context, 2131099755),
                ColorResources.getColor(context, 2131099756),
                ColorResources.getColor(context, 2131099758),
                ColorResources.getColor(context, 2131099759),
                ColorResources.getColor(context, 2131099760),
                ColorResources.getColor(context, 2131099761),
                ColorResources.getColor(context, 2131099762),
                ColorResources.getColor(context, 2131099763),
                ColorResources.getColor(context, 2131099764),
                ColorResources.getColor(context, 2131099765),
                ColorResources.getColor(context, 2131099766),
                ColorResources.getColor(context, 2131099767),
                ColorResources.getColor(context, 2131099769),
                ColorResources.getColor(context, 2131099770),
                ColorResources.getColor(context, 2131099771),
                ColorResources.getColor(context, 2131099772),
                ColorResources.getColor(context, 2131099773),
                ColorResources.getColor(context, 2131099774),
                ColorResources.getColor(context, 2131099775),
                ColorResources.getColor(context, 2131099776),
                ColorResources.getColor(context, 2131099777),
                ColorResources.getColor(context, 2131099778),
                ColorResources.getColor(context, 2131099780));
        builder.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                BackgroundUtils.bgCopyPending = true;
                selectedColor = color;
                // Marks the popup text color as user-chosen. From then on, text color changes no
                // longer overwrite it.
                AMDiyActivity.popupColorCustomized = true;
                ((AMDiyActivity) context).setPopupTextColor(selectedColor);
            }
        });
        builder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Popup Color");
    }

    public class PopupColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int alphaValue, int color) {
            selectedColor = color;
            if (colorSeekReady) {
                // Moving the popup bar after arming counts as a user choice, just like the picker.
                AMDiyActivity.popupColorCustomized = true;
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
        public AMCustomTextViewSubTitle progressLabel;

        public BlurSeekListener(AMCustomTextViewSubTitle progressLabel) {
            this.progressLabel = progressLabel;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BackgroundUtils.bgCopyPending = true;
            // Reads the bar's current value. This is the same value the callback was given.
            progress = seekBar.getProgress();
            ((AMDiyActivity) context).updateProgress(progress);
            // The percentage is progress * 4, computed as progress * 100 / 25. For example, 10
            // gives 40% and 25 gives 100%. Both the raw value and the percentage are saved, so the
            // label can be restored without recomputing it.
            int progressPer = progress * 100 / 25;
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
}
