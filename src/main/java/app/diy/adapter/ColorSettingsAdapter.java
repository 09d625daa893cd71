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
 * Adapter for one settings row in the DIY screen. The row shows exactly one of several panels
 * (font color, menu color, hint color, popup text color, shadow, key transparency, top
 * transparency). The panel is chosen by the "from" string of an item in the list. Context must be
 * an AMDiyActivity, because every listener casts it to that type to apply the change.
 */
public class ColorSettingsAdapter extends BaseAdapter {

    public int pickedColor;
    public Context context;
    public ArrayList<AMCustomBgClass> items;
    public final LayoutInflater inflater;
    // The first color-change callback of a bar comes from its initial setup and is skipped.
    public boolean barPrimed = false;
    /**
     * Plays the same role as barPrimed for the hint bar. The text bar also uses this flag when
     * AppConfig.textColorSelected is false, so the first callback from either bar consumes it for
     * both.
     */
    public boolean hintPrimed = false;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public ColorSettingsAdapter(Context context, ArrayList<AMCustomBgClass> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
    }

    /**
     * Stores the menu color together with a flag marking it as set. commit() writes synchronously,
     * so both values are on disk before the caller continues.
     */
    public void saveMenuColor(int color) {
        this.prefsEditor.putBoolean("menu_color_check", true);
        this.prefsEditor.putInt("menu_color", color);
        this.prefsEditor.commit();
    }

    @Override
    public int getCount() {
        // Always one row, so getView and getItem are only asked for position 0. The items list
        // must therefore hold at least one element.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout params from the XML are not
            // applied. A ViewHolder is built only here, so the color bar positions read from
            // preferences are loaded once per inflated view, not on reuse.
            convertView = inflater.inflate(R.layout.item_bg_color, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row kind is looked up indirectly: the item at i holds a position, and the "from"
        // string of the item at that position picks the panel. Tests run in order, and some use
        // contains, so a string containing "font_color" is handled here before any later branch
        // can match it.
        if (items.get(items.get(i).getPosition()).getFrom().contains("font_color")) {
            holder.fontColorRow.setVisibility(View.VISIBLE);
            holder.menuColorRow.setVisibility(View.GONE);
            holder.hintColorRow.setVisibility(View.GONE);
            holder.popupTextColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.GONE);
            holder.fontColorIcon.setOnClickListener(new TextColorClickListener());
            holder.textColorBar.setOnColorChangeListener(new TextColorBarListener());
        } else if (items.get(items.get(i).getPosition()).getFrom().equals("menu_color")) {
            // Records globally that the menu color panel is the one showing.
            AppConfig.menuColorSelected = true;
            holder.fontColorRow.setVisibility(View.GONE);
            holder.menuColorRow.setVisibility(View.VISIBLE);
            holder.hintColorRow.setVisibility(View.GONE);
            holder.popupTextColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.GONE);
            holder.menuColorIcon.setOnClickListener(new MenuColorClickListener());
            holder.menuColorBar.setOnColorChangeListener(new MenuColorBarListener());
        } else if (items.get(items.get(i).getPosition()).getFrom().contains("suggest_text_color")) {
            holder.fontColorRow.setVisibility(View.GONE);
            holder.menuColorRow.setVisibility(View.GONE);
            holder.hintColorRow.setVisibility(View.VISIBLE);
            holder.popupTextColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.GONE);
            holder.hintColorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHintColorDialog();
                }
            });
            holder.hintColorBar.setOnColorChangeListener(new HintColorBarListener());
        } else if (items.get(items.get(i).getPosition()).getFrom().equals("popup_text_color")) {
            holder.fontColorRow.setVisibility(View.GONE);
            holder.menuColorRow.setVisibility(View.GONE);
            holder.hintColorRow.setVisibility(View.GONE);
            holder.popupTextColorRow.setVisibility(View.VISIBLE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.GONE);
            holder.popupColorIcon.setOnClickListener(new PopupColorClickListener());
            holder.popupTextColorBar.setOnColorChangeListener(new PopupTextColorBarListener());
        } else if (items.get(items.get(i).getPosition()).getFrom().contains("font_shaddow")) {
            holder.fontColorRow.setVisibility(View.GONE);
            holder.menuColorRow.setVisibility(View.GONE);
            holder.hintColorRow.setVisibility(View.GONE);
            holder.popupTextColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.VISIBLE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.GONE);
            // The shadow bar range is 0 to 100; stored and applied values follow from this.
            holder.shadowSeekBar.setMax(100);
            final ViewHolder finalHolder = holder;
            // The stored shadow value is restored into the bar only when the pager is on this
            // item's page. The label is refreshed either way. This happens before this block's
            // listener is attached, so restoring the value does not run it.
            if (AMDiyActivity.pager.getCurrentItem() == items.get(i).getPosition()) {
                holder.shadowSeekBar.setProgress((int) prefs.getFloat("shadow_progress", 0.0f));
            }
            // One-element array so the anonymous listener below can update the value. A captured
            // local must be effectively final.
            int[] itemProgress = {(int) prefs.getFloat("shadow_progress", 0.0f)};
            holder.shadowLabel.setText(itemProgress[0] + "%");
            holder.shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Any change here marks the background as needing to be copied again; every
                    // color and transparency path below does the same.
                    BackgroundUtils.bgCopyPending = true;
                    // Stored as a float under "shadow_progress" and read back with a 0 default, so
                    // a fresh install shows 0%.
                    prefsEditor.putFloat("shadow_progress", (float) progress);
                    itemProgress[0] = progress;
                    finalHolder.shadowLabel.setText(itemProgress[0] + "%");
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
            holder.menuColorRow.setVisibility(View.GONE);
            holder.hintColorRow.setVisibility(View.GONE);
            holder.popupTextColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.VISIBLE);
            holder.topTransRow.setVisibility(View.GONE);
            final ViewHolder finalHolder2 = holder;
            // Integer percent of a 0 to 255 value, rounded down: 128 gives 50, 255 gives 100, 1
            // gives 0.
            int keyTransp = (BackgroundUtils.tintGreen * 100) / 255;
            holder.keyTransLabel.setText(keyTransp + "%");
            holder.keyTransSeekBar.setProgress(BackgroundUtils.tintGreen);
            holder.keyTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BackgroundUtils.bgCopyPending = true;
                    // The transparency value itself lives only in BackgroundUtils.tintGreen; the
                    // preferences record just that key transparency was changed.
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
            holder.menuColorRow.setVisibility(View.GONE);
            holder.hintColorRow.setVisibility(View.GONE);
            holder.popupTextColorRow.setVisibility(View.GONE);
            holder.shadowRow.setVisibility(View.GONE);
            holder.extraRow.setVisibility(View.GONE);
            holder.keyTransRow.setVisibility(View.GONE);
            holder.topTransRow.setVisibility(View.VISIBLE);
            final ViewHolder finalHolder3 = holder;
            // Same 0 to 255 to percent conversion as key transparency: 64 gives 25.
            int topTrans = (BackgroundUtils.tintBlue * 100) / 255;
            holder.topTransLabel.setText(topTrans + "%");
            holder.topTransSeekBar.setProgress(BackgroundUtils.tintBlue);
            holder.topTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BackgroundUtils.bgCopyPending = true;
                    // As with key transparency, the value is held in BackgroundUtils.tintBlue and
                    // only the "top_trans" flag is persisted.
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
        return convertView;
    }

    @SuppressLint("ResourceType")
    public void showPopupColorDialog() {
        // Opens the color picker for popup text. The picker starts on green with alpha off and
        // offers the same preset list as the other three dialogs; keep all four lists in step.
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(
                ColorResources.getColor(context,2131099735),
                ColorResources.getColor(context,2131099746),
                ColorResources.getColor(context,2131099757),
                ColorResources.getColor(context,2131099768),
                ColorResources.getColor(context,2131099779),
                ColorResources.getColor(context,2131099781),
                ColorResources.getColor(context,2131099782),
                ColorResources.getColor(context,2131099783),
                ColorResources.getColor(context,2131099784),
                ColorResources.getColor(context,2131099736),
                ColorResources.getColor(context,2131099737),
                ColorResources.getColor(context,2131099738),
                ColorResources.getColor(context,2131099739),
                ColorResources.getColor(context,2131099740),
                ColorResources.getColor(context,2131099741),
                ColorResources.getColor(context,2131099742),
                ColorResources.getColor(context,2131099743),
                ColorResources.getColor(context,2131099744),
                ColorResources.getColor(context,2131099745),
                ColorResources.getColor(context,2131099747),
                ColorResources.getColor(context,2131099748),
                ColorResources.getColor(context,2131099749),
                ColorResources.getColor(context,2131099750),
                ColorResources.getColor(context,2131099751),
                ColorResources.getColor(context,2131099752),
                ColorResources.getColor(context,2131099753),
                ColorResources.getColor(context,2131099754),
                ColorResources.getColor(context,2131099755),
                ColorResources.getColor(context,2131099756),
                ColorResources.getColor(context,2131099758),
                ColorResources.getColor(context,2131099759),
                ColorResources.getColor(context,2131099760),
                ColorResources.getColor(context,2131099761),
                ColorResources.getColor(context,2131099762),
                ColorResources.getColor(context,2131099763),
                ColorResources.getColor(context,2131099764),
                ColorResources.getColor(context,2131099765),
                ColorResources.getColor(context,2131099766),
                ColorResources.getColor(context,2131099767),
                ColorResources.getColor(context,2131099769),
                ColorResources.getColor(context,2131099770),
                ColorResources.getColor(context,2131099771),
                ColorResources.getColor(context,2131099772),
                ColorResources.getColor(context,2131099773),
                ColorResources.getColor(context,2131099774),
                ColorResources.getColor(context,2131099775),
                ColorResources.getColor(context,2131099776),
                ColorResources.getColor(context,2131099777),
                ColorResources.getColor(context,2131099778),
                ColorResources.getColor(context,2131099780)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, "Color Successfully Set", 0).show();
                BackgroundUtils.bgCopyPending = true;
                pickedColor = color;
                // Marks the popup color as user-set so text color changes no longer overwrite it.
                AMDiyActivity.popupColorSet = true;
                ((AMDiyActivity) context).setPopupTextColor(pickedColor);
            }
        });
        // Shown through the fragment manager of the static AMDiyActivity.instance, which must be
        // set while this adapter is in use.
        dialog.show(AMDiyActivity.instance.getSupportFragmentManager(), "Popup Color");
    }

    @SuppressLint("ResourceType")
    public void showHintColorDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(
                ColorResources.getColor(context,2131099735),
                ColorResources.getColor(context,2131099746),
                ColorResources.getColor(context,2131099757),
                ColorResources.getColor(context,2131099768),
                ColorResources.getColor(context,2131099779),
                ColorResources.getColor(context,2131099781),
                ColorResources.getColor(context,2131099782),
                ColorResources.getColor(context,2131099783),
                ColorResources.getColor(context,2131099784),
                ColorResources.getColor(context,2131099736),
                ColorResources.getColor(context,2131099737),
                ColorResources.getColor(context,2131099738),
                ColorResources.getColor(context,2131099739),
                ColorResources.getColor(context,2131099740),
                ColorResources.getColor(context,2131099741),
                ColorResources.getColor(context,2131099742),
                ColorResources.getColor(context,2131099743),
                ColorResources.getColor(context,2131099744),
                ColorResources.getColor(context,2131099745),
                ColorResources.getColor(context,2131099747),
                ColorResources.getColor(context,2131099748),
                ColorResources.getColor(context,2131099749),
                ColorResources.getColor(context,2131099750),
                ColorResources.getColor(context,2131099751),
                ColorResources.getColor(context,2131099752),
                ColorResources.getColor(context,2131099753),
                ColorResources.getColor(context,2131099754),
                ColorResources.getColor(context,2131099755),
                ColorResources.getColor(context,2131099756),
                ColorResources.getColor(context,2131099758),
                ColorResources.getColor(context,2131099759),
                ColorResources.getColor(context,2131099760),
                ColorResources.getColor(context,2131099761),
                ColorResources.getColor(context,2131099762),
                ColorResources.getColor(context,2131099763),
                ColorResources.getColor(context,2131099764),
                ColorResources.getColor(context,2131099765),
                ColorResources.getColor(context,2131099766),
                ColorResources.getColor(context,2131099767),
                ColorResources.getColor(context,2131099769),
                ColorResources.getColor(context,2131099770),
                ColorResources.getColor(context,2131099771),
                ColorResources.getColor(context,2131099772),
                ColorResources.getColor(context,2131099773),
                ColorResources.getColor(context,2131099774),
                ColorResources.getColor(context,2131099775),
                ColorResources.getColor(context,2131099776),
                ColorResources.getColor(context,2131099777),
                ColorResources.getColor(context,2131099778),
                ColorResources.getColor(context,2131099780)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", 0).show();
                BackgroundUtils.bgCopyPending = true;
                pickedColor = color;
                // Marks the hint color as user-set so text color changes no longer overwrite it.
                AMDiyActivity.hintColorSet = true;
                ((AMDiyActivity) context).setHintColor(pickedColor);
            }
        });
        dialog.show(AMDiyActivity.instance.getSupportFragmentManager(), "Hint Color");
    }

    @SuppressLint("ResourceType")
    public void showTextColorDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(
                ColorResources.getColor(context,2131099735),
                ColorResources.getColor(context,2131099746),
                ColorResources.getColor(context,2131099757),
                ColorResources.getColor(context,2131099768),
                ColorResources.getColor(context,2131099779),
                ColorResources.getColor(context,2131099781),
                ColorResources.getColor(context,2131099782),
                ColorResources.getColor(context,2131099783),
                ColorResources.getColor(context,2131099784),
                ColorResources.getColor(context,2131099736),
                ColorResources.getColor(context,2131099737),
                ColorResources.getColor(context,2131099738),
                ColorResources.getColor(context,2131099739),
                ColorResources.getColor(context,2131099740),
                ColorResources.getColor(context,2131099741),
                ColorResources.getColor(context,2131099742),
                ColorResources.getColor(context,2131099743),
                ColorResources.getColor(context,2131099744),
                ColorResources.getColor(context,2131099745),
                ColorResources.getColor(context,2131099747),
                ColorResources.getColor(context,2131099748),
                ColorResources.getColor(context,2131099749),
                ColorResources.getColor(context,2131099750),
                ColorResources.getColor(context,2131099751),
                ColorResources.getColor(context,2131099752),
                ColorResources.getColor(context,2131099753),
                ColorResources.getColor(context,2131099754),
                ColorResources.getColor(context,2131099755),
                ColorResources.getColor(context,2131099756),
                ColorResources.getColor(context,2131099758),
                ColorResources.getColor(context,2131099759),
                ColorResources.getColor(context,2131099760),
                ColorResources.getColor(context,2131099761),
                ColorResources.getColor(context,2131099762),
                ColorResources.getColor(context,2131099763),
                ColorResources.getColor(context,2131099764),
                ColorResources.getColor(context,2131099765),
                ColorResources.getColor(context,2131099766),
                ColorResources.getColor(context,2131099767),
                ColorResources.getColor(context,2131099769),
                ColorResources.getColor(context,2131099770),
                ColorResources.getColor(context,2131099771),
                ColorResources.getColor(context,2131099772),
                ColorResources.getColor(context,2131099773),
                ColorResources.getColor(context,2131099774),
                ColorResources.getColor(context,2131099775),
                ColorResources.getColor(context,2131099776),
                ColorResources.getColor(context,2131099777),
                ColorResources.getColor(context,2131099778),
                ColorResources.getColor(context,2131099780)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", 0).show();
                BackgroundUtils.bgCopyPending = true;
                pickedColor = color;
                ((AMDiyActivity) context).setTextColor(pickedColor);
                // Unless syncing is disabled, a new text color also becomes the popup and hint
                // color. It does so only for whichever of those the user has not set on their own
                // (popupColorSet / hintColorSet).
                if (!AMDiyActivity.textColorSyncDisabled) {
                    if (!AMDiyActivity.popupColorSet) {
                        prefsEditor.putInt("colorBarPopTextPosition", color);
                        ((AMDiyActivity) context).setPopupTextColor(pickedColor);
                    }
                    if (!AMDiyActivity.hintColorSet) {
                        prefsEditor.putInt("colorBarHintPosition", color);
                        ((AMDiyActivity) context).setHintColor(pickedColor);
                    }
                    prefsEditor.commit();
                }
            }
        });
        dialog.show(AMDiyActivity.instance.getSupportFragmentManager(), "Text Color");
    }

    @SuppressLint("ResourceType")
    public void showMenuColorDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(
                ColorResources.getColor(context,2131099735),
                ColorResources.getColor(context,2131099746),
                ColorResources.getColor(context,2131099757),
                ColorResources.getColor(context,2131099768),
                ColorResources.getColor(context,2131099779),
                ColorResources.getColor(context,2131099781),
                ColorResources.getColor(context,2131099782),
                ColorResources.getColor(context,2131099783),
                ColorResources.getColor(context,2131099784),
                ColorResources.getColor(context,2131099736),
                ColorResources.getColor(context,2131099737),
                ColorResources.getColor(context,2131099738),
                ColorResources.getColor(context,2131099739),
                ColorResources.getColor(context,2131099740),
                ColorResources.getColor(context,2131099741),
                ColorResources.getColor(context,2131099742),
                ColorResources.getColor(context,2131099743),
                ColorResources.getColor(context,2131099744),
                ColorResources.getColor(context,2131099745),
                ColorResources.getColor(context,2131099747),
                ColorResources.getColor(context,2131099748),
                ColorResources.getColor(context,2131099749),
                ColorResources.getColor(context,2131099750),
                ColorResources.getColor(context,2131099751),
                ColorResources.getColor(context,2131099752),
                ColorResources.getColor(context,2131099753),
                ColorResources.getColor(context,2131099754),
                ColorResources.getColor(context,2131099755),
                ColorResources.getColor(context,2131099756),
                ColorResources.getColor(context,2131099758),
                ColorResources.getColor(context,2131099759),
                ColorResources.getColor(context,2131099760),
                ColorResources.getColor(context,2131099761),
                ColorResources.getColor(context,2131099762),
                ColorResources.getColor(context,2131099763),
                ColorResources.getColor(context,2131099764),
                ColorResources.getColor(context,2131099765),
                ColorResources.getColor(context,2131099766),
                ColorResources.getColor(context,2131099767),
                ColorResources.getColor(context,2131099769),
                ColorResources.getColor(context,2131099770),
                ColorResources.getColor(context,2131099771),
                ColorResources.getColor(context,2131099772),
                ColorResources.getColor(context,2131099773),
                ColorResources.getColor(context,2131099774),
                ColorResources.getColor(context,2131099775),
                ColorResources.getColor(context,2131099776),
                ColorResources.getColor(context,2131099777),
                ColorResources.getColor(context,2131099778),
                ColorResources.getColor(context,2131099780)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@NonNull2 ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", 0).show();
                BackgroundUtils.bgCopyPending = true;
                pickedColor = color;
                saveMenuColor(pickedColor);
                ((AMDiyActivity) context).setMenuColor(pickedColor);
            }
        });
        dialog.show(AMDiyActivity.instance.getSupportFragmentManager(), "Menu Color");
    }

    public class TextColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showTextColorDialog();
        }
    }

    /**
     * Handles the font color bar. When AppConfig.textColorSelected is false, the same bar edits
     * the hint color instead and is gated by hintPrimed rather than barPrimed.
     */
    public class TextColorBarListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int dragPosition, int step, int color) {
            pickedColor = color;
            // The first callback while barPrimed is false only sets the flag; no color is applied
            // or saved.
            if (AppConfig.textColorSelected) {
                if (barPrimed) {
                    BackgroundUtils.bgCopyPending = true;
                    prefsEditor.putInt("colorBarTextPosition", dragPosition);
                    prefsEditor.commit();
                    ((AMDiyActivity) context).setTextColor(pickedColor);
                    // Mirrors the text bar position into the popup and hint position keys, so
                    // those bars open at the same spot. This is skipped for any of them the user
                    // has set on their own.
                    if (!AMDiyActivity.textColorSyncDisabled) {
                        if (!AMDiyActivity.popupColorSet) {
                            prefsEditor.putInt("colorBarPopTextPosition", dragPosition);
                            ((AMDiyActivity) context).setPopupTextColor(pickedColor);
                        }
                        if (!AMDiyActivity.hintColorSet) {
                            prefsEditor.putInt("colorBarHintPosition", dragPosition);
                            ((AMDiyActivity) context).setHintColor(pickedColor);
                        }
                        prefsEditor.commit();
                        return;
                    }
                    return;
                }
                barPrimed = true;
            } else if (hintPrimed) {
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarHintPosition", dragPosition);
                prefsEditor.commit();
                ((AMDiyActivity) context).setHintColor(pickedColor);
            } else {
                hintPrimed = true;
            }
        }
    }

    public class MenuColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showMenuColorDialog();
        }
    }

    public class MenuColorBarListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int dragPosition, int step, int color) {
            pickedColor = color;
            // barPrimed is shared with the text and popup bars, so once any of them has fired,
            // this bar's first callback is applied rather than skipped.
            if (barPrimed) {
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarMenuPosition", dragPosition);
                prefsEditor.commit();
                // Saves both the bar position, so the bar reopens there, and the resulting color,
                // which saveMenuColor stores with its flag.
                saveMenuColor(pickedColor);
                ((AMDiyActivity) context).setMenuColor(pickedColor);
            } else {
                barPrimed = true;
            }
        }
    }

    public class HintColorBarListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int dragPosition, int step, int color) {
            pickedColor = color;
            if (hintPrimed) {
                // Marking the hint color as user-set stops later text color changes from
                // overwriting it.
                AMDiyActivity.hintColorSet = true;
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarHintPosition", dragPosition);
                prefsEditor.commit();
                ((AMDiyActivity) context).setHintColor(pickedColor);
            } else {
                hintPrimed = true;
            }
        }
    }

    public class PopupColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPopupColorDialog();
        }
    }

    /**
     * The popup bar shares barPrimed with the text and menu bars.
     */
    public class PopupTextColorBarListener implements AMColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int dragPosition, int step, int color) {
            pickedColor = color;
            if (barPrimed) {
                // Marking the popup color as user-set stops later text color changes from
                // overwriting it.
                AMDiyActivity.popupColorSet = true;
                BackgroundUtils.bgCopyPending = true;
                prefsEditor.putInt("colorBarPopTextPosition", dragPosition);
                prefsEditor.commit();
                ((AMDiyActivity) context).setPopupTextColor(pickedColor);
                return;
            }
            barPrimed = true;
        }
    }

    /**
     * Holds the views of one inflated row and is stored as the view's tag for reuse. The itemView
     * field hides the inherited one; both refer to the same view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public LinearLayout fontColorRow,menuColorRow,hintColorRow,popupTextColorRow,shadowRow,extraRow,keyTransRow,topTransRow;
        public ImageView fontColorIcon,menuColorIcon,hintColorIcon,popupColorIcon;
        public AMCustomTextViewSubTitle shadowLabel,extraLabel,keyTransLabel,topTransLabel;
        public AMColorSeekBar textColorBar,menuColorBar,hintColorBar,popupTextColorBar;
        public SeekBar shadowSeekBar,extraSeekBar,keyTransSeekBar,topTransSeekBar;

        public ViewHolder(View view) {
            super(view);
            itemView = view;

            fontColorRow = (LinearLayout) view.findViewById(R.id.font_color_row);
            fontColorIcon = (ImageView) itemView.findViewById(R.id.font_colOr);
            textColorBar = (AMColorSeekBar) itemView.findViewById(R.id.leaf_color_bar);

            menuColorRow = (LinearLayout) itemView.findViewById(R.id.menu_color_row);
            menuColorIcon = (ImageView) itemView.findViewById(R.id.menu_color_icon);
            menuColorBar = (AMColorSeekBar) itemView.findViewById(R.id.menu_color_bar);

            hintColorRow = (LinearLayout) itemView.findViewById(R.id.hint_color_row);
            hintColorIcon = (ImageView) itemView.findViewById(R.id.hint_color_icon);
            hintColorBar = (AMColorSeekBar) itemView.findViewById(R.id.h_color_bar);

            popupTextColorRow = (LinearLayout) itemView.findViewById(R.id.popup_row);
            popupColorIcon = (ImageView) itemView.findViewById(R.id.popup_icon);
            popupTextColorBar = (AMColorSeekBar) itemView.findViewById(R.id.popup_bar);

            shadowRow = (LinearLayout) itemView.findViewById(R.id.shadow_row);
            shadowLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.shadow_progress);
            shadowSeekBar = (SeekBar) itemView.findViewById(R.id.shadow_seekbar);

            // These views use the menu height ids; only the top transparency branch hides this
            // row.
            extraRow = (LinearLayout) itemView.findViewById(R.id.menu_height_row);
            extraLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.menu_height_progress);
            extraSeekBar = (SeekBar) itemView.findViewById(R.id.menu_height_seekbar);

            keyTransRow = (LinearLayout) itemView.findViewById(R.id.key_trans_row);
            keyTransLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.key_trans_progress);
            keyTransSeekBar = (SeekBar) itemView.findViewById(R.id.key_trans_seekbar);

            topTransRow = (LinearLayout) itemView.findViewById(R.id.top_trans_row);
            topTransLabel = (AMCustomTextViewSubTitle) itemView.findViewById(R.id.top_trans_progress);
            topTransSeekBar = (SeekBar) itemView.findViewById(R.id.top_trans_seekbar);

            // Every color bar has 100 positions over the material_colors array and starts at
            // position 15 when nothing is stored for it.
            textColorBar.setMaxPosition(100);
            textColorBar.setColorSeeds(R.array.material_colors);
            textColorBar.setColorBarPosition(prefs.getInt("colorBarTextPosition", 15));
            textColorBar.setBarHeight(3f);
            textColorBar.setThumbHeight(20f);
            textColorBar.setBarMargin(10f);

            menuColorBar.setMaxPosition(100);
            menuColorBar.setColorSeeds(R.array.material_colors);
            menuColorBar.setColorBarPosition(prefs.getInt("colorBarMenuPosition", 15));
            menuColorBar.setBarHeight(3f);
            menuColorBar.setThumbHeight(20f);
            menuColorBar.setBarMargin(10f);

            hintColorBar.setMaxPosition(100);
            hintColorBar.setColorSeeds(R.array.material_colors);
            hintColorBar.setColorBarPosition(prefs.getInt("colorBarHintPosition", 15));
            hintColorBar.setBarHeight(3f);
            hintColorBar.setThumbHeight(20f);
            hintColorBar.setBarMargin(10f);

            popupTextColorBar.setMaxPosition(100);
            popupTextColorBar.setColorSeeds(R.array.material_colors);
            popupTextColorBar.setColorBarPosition(prefs.getInt("colorBarPopTextPosition", 15));
            popupTextColorBar.setBarHeight(3f);
            popupTextColorBar.setThumbHeight(20f);
            popupTextColorBar.setBarMargin(10f);
        }
    }
}
