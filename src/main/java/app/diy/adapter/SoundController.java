package app.diy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.AMCustomTextViewSubTitle;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.models.AMCustomBgClass;
import krk.anime.animekeyboard.diy.views.AMColorSeekBar;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

import config.AppConfig;
import util.ColorResources;
import app.background.BackgroundUtils;

/**
 * Adapter for a one-row list. The row shows one color or transparency control, chosen by the
 * item's "from" key, and writes each change to preferences and to the activity preview.
 */
public class SoundController extends BaseAdapter {
    /**
     * Color seeds shared by all five color bars.
     */
    private static final int color = 2130903074;
    public Context context;
    public final LayoutInflater inflater;
    public ArrayList<AMCustomBgClass> items;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    /**
     * Last color from any picker or bar, whichever fired most recently.
     */
    public int selectedColor;
    // Each color bar listener ignores the first change it gets and applies the ones after it.
    public boolean bgArmed = false;
    /**
     * This flag is shared by the text, menu, suggestion and popup color bar listeners, so only the
     * first change among all four is ignored. bgArmed is kept separate for the background bar.
     */
    public boolean seekArmed = false;
    public int itemHeight = 0;



    public SoundController(Context context, ArrayList<AMCustomBgClass> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Metrics come from the application context's window manager, so they describe the default
        // display, not the activity window.
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // A third of the screen height in pixels. For example, a 1920 px tall display gives 640.
        itemHeight = dm.heightPixels / 3;

        // One editor is shared by every listener here. Values put by one handler are written by
        // whichever commit runs next.
        editor = prefs.edit();
    }



    /**
     * Holds every control of the shared row layout. getView shows one group and hides the rest.
     */
    public class RowHolder extends RecyclerView.ViewHolder {
        public LinearLayout textRow;
        public ImageView textIcon;
        public AMColorSeekBar textBar;

        public LinearLayout menuRow;
        public ImageView menuIcon;
        public AMColorSeekBar menuBar;

        public LinearLayout bgRow;
        public ImageView bgIcon;
        public AMColorSeekBar bgBar;

        public LinearLayout suggestRow;
        public ImageView suggestIcon;
        public AMColorSeekBar suggestBar;

        public LinearLayout popupRow;
        public ImageView popupIcon;
        public AMColorSeekBar popupBar;
        public View rootView;

        public LinearLayout transRow;
        public AMCustomTextViewSubTitle transLabel;
        public SeekBar transSeek;

        public LinearLayout topRow;
        public AMCustomTextViewSubTitle topLabel;
        public SeekBar topSeek;

        /**
         * Bars are set up once per inflated row. Each starts at its saved position, or 15 when no
         * position is stored yet.
         */
        public RowHolder(View row) {
            super(row);
            this.rootView = row;
            this.textRow =  (LinearLayout) row.findViewById(R.id.sb_text_row);
            this.textIcon =  (ImageView) this.rootView.findViewById(R.id.sb_text_color_icon);
            this.textBar =  (AMColorSeekBar) this.rootView.findViewById(R.id.sb_text_color_bar);

            this.menuRow =  (LinearLayout) this.rootView.findViewById(R.id.sb_menu_row);
            this.menuIcon =  (ImageView) this.rootView.findViewById(R.id.sb_menu_color_icon);
            this.menuBar =  (AMColorSeekBar) this.rootView.findViewById(R.id.sb_menu_color_bar);

            this.bgRow =  (LinearLayout) this.rootView.findViewById(R.id.sb_bg_row);
            this.bgIcon =  (ImageView) this.rootView.findViewById(R.id.sb_bg_color_icon);
            this.bgBar =  (AMColorSeekBar) this.rootView.findViewById(R.id.sb_bg_color_bar);

            this.suggestRow =  (LinearLayout) this.rootView.findViewById(R.id.sb_suggest_text_color_row);
            this.suggestIcon =  (ImageView) this.rootView.findViewById(R.id.sb_suggest_text_color_icon);
            this.suggestBar =  (AMColorSeekBar) this.rootView.findViewById(R.id.sb_suggest_text_color_bar);

            this.popupRow =  (LinearLayout) this.rootView.findViewById(R.id.sb_popup_text_color_row);
            this.popupIcon =  (ImageView) this.rootView.findViewById(R.id.sb_popup_text_color_icon);
            this.popupBar =  (AMColorSeekBar) this.rootView.findViewById(R.id.sb_popup_text_color_bar);

            this.transRow =  (LinearLayout) this.rootView.findViewById(R.id.sb_keyboard_transparency_row);
            this.transLabel =  (AMCustomTextViewSubTitle) this.rootView.findViewById(R.id.transparency_title);
            this.transSeek =  (SeekBar) this.rootView.findViewById(R.id.trans_seek_bar);

            this.topRow =  (LinearLayout) this.rootView.findViewById(R.id.sb_top_transparency_row);
            this.topLabel =  (AMCustomTextViewSubTitle) this.rootView.findViewById(R.id.top_transp_title);
            this.topSeek =  (SeekBar) this.rootView.findViewById(R.id.top_trans_seek_bar);

            // All five color bars use the same range, seeds and sizes, so a position means the
            // same color on each bar.
            this.textBar.setMaxPosition(100);
            this.textBar.setColorSeeds(color);
            this.textBar.setColorBarPosition(prefs.getInt("colorBarTextPosition", 15));
            this.textBar.setBarHeight(3.0f);
            this.textBar.setThumbHeight(20.0f);
            this.textBar.setBarMargin(10.0f);

            this.menuBar.setMaxPosition(100);
            this.menuBar.setColorSeeds(color);
            this.menuBar.setColorBarPosition(prefs.getInt("colorBarMenuPosition", 15));
            this.menuBar.setBarHeight(3.0f);
            this.menuBar.setThumbHeight(20.0f);
            this.menuBar.setBarMargin(10.0f);

            this.bgBar.setMaxPosition(100);
            this.bgBar.setColorSeeds(color);
            this.bgBar.setColorBarPosition(prefs.getInt("colorBarBgPosition", 15));
            this.bgBar.setBarHeight(3.0f);
            this.bgBar.setThumbHeight(20.0f);
            this.bgBar.setBarMargin(10.0f);

            this.suggestBar.setMaxPosition(100);
            this.suggestBar.setColorSeeds(color);
            this.suggestBar.setColorBarPosition(prefs.getInt("colorBarHintPosition", 15));
            this.suggestBar.setBarHeight(3.0f);
            this.suggestBar.setThumbHeight(20.0f);
            this.suggestBar.setBarMargin(10.0f);

            this.popupBar.setMaxPosition(100);
            this.popupBar.setColorSeeds(color);
            this.popupBar.setColorBarPosition(prefs.getInt("colorBarPopTextPosition", 15));
            this.popupBar.setBarHeight(3.0f);
            this.popupBar.setThumbHeight(20.0f);
            this.popupBar.setBarMargin(10.0f);
        }
    }

    /**
     * The check flag is saved with the value so readers can tell a stored menu color from no
     * choice at all.
     */
    public void saveMenuColor(int i) {
        editor.putBoolean("menu_color_check", true);
        editor.putInt("menu_color", i);
        // commit writes synchronously, so the value is stored before the preview is updated.
        editor.commit();
    }

    /**
     * Lint is silenced because the picker presets below are passed as raw resource integers.
     */
    @SuppressLint("ResourceType")
    public void showBgColorPicker() {
        ColorPickerDialog colorPickerDialogBuilder = new ColorPickerDialog();
        // The picker opens on the same fixed starting color each time, not on the current color.
        // Alpha is turned off, so picked colors are opaque.
        colorPickerDialogBuilder.withColor(-16711936)
                .withAlphaEnabled(false)
                .withPresets(ColorResources.getColor(context, 2131099735), ColorResources.getColor(context, 2131099746),
                        ColorResources.getColor(context, 2131099757), ColorResources.getColor(context, 2131099768),
                        ColorResources.getColor(context, 2131099779), ColorResources.getColor(context, 2131099781),
                        ColorResources.getColor(context, 2131099782), ColorResources.getColor(context, 2131099783),
                        ColorResources.getColor(context, 2131099784), ColorResources.getColor(context, 2131099736),
                        ColorResources.getColor(context, 2131099737), ColorResources.getColor(context, 2131099738),
                        ColorResources.getColor(context, 2131099739), ColorResources.getColor(context, 2131099740),
                        ColorResources.getColor(context, 2131099741), ColorResources.getColor(context, 2131099742),
                        ColorResources.getColor(context, 2131099743), ColorResources.getColor(context, 2131099744),
                        ColorResources.getColor(context, 2131099745), ColorResources.getColor(context, 2131099747),
                        ColorResources.getColor(context, 2131099748), ColorResources.getColor(context, 2131099749),
                        ColorResources.getColor(context, 2131099750), ColorResources.getColor(context, 2131099751),
                        ColorResources.getColor(context, 2131099752), ColorResources.getColor(context, 2131099753),
                        ColorResources.getColor(context, 2131099754), ColorResources.getColor(context, 2131099755),
                        ColorResources.getColor(context, 2131099756), ColorResources.getColor(context, 2131099758),
                        ColorResources.getColor(context, 2131099759), ColorResources.getColor(context, 2131099760),
                        ColorResources.getColor(context, 2131099761), ColorResources.getColor(context, 2131099762),
                        ColorResources.getColor(context, 2131099763), ColorResources.getColor(context, 2131099764),
                        ColorResources.getColor(context, 2131099765), ColorResources.getColor(context, 2131099766),
                        ColorResources.getColor(context, 2131099767), ColorResources.getColor(context, 2131099769),
                        ColorResources.getColor(context, 2131099770), ColorResources.getColor(context, 2131099771),
                        ColorResources.getColor(context, 2131099772), ColorResources.getColor(context, 2131099773),
                        ColorResources.getColor(context, 2131099774), ColorResources.getColor(context, 2131099775),
                        ColorResources.getColor(context, 2131099776), ColorResources.getColor(context, 2131099777),
                        ColorResources.getColor(context, 2131099778), ColorResources.getColor(context, 2131099780))
                .withListener(new OnColorPickedListener<ColorPickerDialog>() {
                    // Callbacks cast context to AMDiyActivity, so this adapter must be built with
                    // that activity as its context.
                    @Override
                    public void onColorPicked(@h.P_2 ColorPickerDialog dialog, int color) {
                        Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                        // Any color change sets this pending flag, so the background is copied
                        // again later.
                        BackgroundUtils.bgCopyPending = true;
                        selectedColor = color;
                        // Picking a background color clears the GIF selection flag, so the solid
                        // color takes over.
                        editor.putBoolean("gif_select", false);
                        editor.commit();

                        AMDiyActivity.applyPreviewColor(selectedColor);
                    }
                });
        // The dialog is shown through the static activity instance, which must be set and alive
        // when a picker opens.
        colorPickerDialogBuilder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    @SuppressLint("ResourceType")
    public void showPopupColorPicker() {
        ColorPickerDialog colorPickerDialogBuilder = new ColorPickerDialog();
        colorPickerDialogBuilder.withColor(-16711936)
                .withAlphaEnabled(false)
                .withPresets(ColorResources.getColor(context, 2131099735), ColorResources.getColor(context, 2131099746),
                        ColorResources.getColor(context, 2131099757), ColorResources.getColor(context, 2131099768),
                        ColorResources.getColor(context, 2131099779), ColorResources.getColor(context, 2131099781),
                        ColorResources.getColor(context, 2131099782), ColorResources.getColor(context, 2131099783),
                        ColorResources.getColor(context, 2131099784), ColorResources.getColor(context, 2131099736),
                        ColorResources.getColor(context, 2131099737), ColorResources.getColor(context, 2131099738),
                        ColorResources.getColor(context, 2131099739), ColorResources.getColor(context, 2131099740),
                        ColorResources.getColor(context, 2131099741), ColorResources.getColor(context, 2131099742),
                        ColorResources.getColor(context, 2131099743), ColorResources.getColor(context, 2131099744),
                        ColorResources.getColor(context, 2131099745), ColorResources.getColor(context, 2131099747),
                        ColorResources.getColor(context, 2131099748), ColorResources.getColor(context, 2131099749),
                        ColorResources.getColor(context, 2131099750), ColorResources.getColor(context, 2131099751),
                        ColorResources.getColor(context, 2131099752), ColorResources.getColor(context, 2131099753),
                        ColorResources.getColor(context, 2131099754), ColorResources.getColor(context, 2131099755),
                        ColorResources.getColor(context, 2131099756), ColorResources.getColor(context, 2131099758),
                        ColorResources.getColor(context, 2131099759), ColorResources.getColor(context, 2131099760),
                        ColorResources.getColor(context, 2131099761), ColorResources.getColor(context, 2131099762),
                        ColorResources.getColor(context, 2131099763), ColorResources.getColor(context, 2131099764),
                        ColorResources.getColor(context, 2131099765), ColorResources.getColor(context, 2131099766),
                        ColorResources.getColor(context, 2131099767), ColorResources.getColor(context, 2131099769),
                        ColorResources.getColor(context, 2131099770), ColorResources.getColor(context, 2131099771),
                        ColorResources.getColor(context, 2131099772), ColorResources.getColor(context, 2131099773),
                        ColorResources.getColor(context, 2131099774), ColorResources.getColor(context, 2131099775),
                        ColorResources.getColor(context, 2131099776), ColorResources.getColor(context, 2131099777),
                        ColorResources.getColor(context, 2131099778), ColorResources.getColor(context, 2131099780))
                .withListener(new OnColorPickedListener<ColorPickerDialog>() {
                    @Override
                    public void onColorPicked(@h.P_2 ColorPickerDialog dialog, int color) {
                        Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                        BackgroundUtils.bgCopyPending = true;
                        selectedColor = color;
                        // Marks the popup color as chosen by the user, so the text color picker
                        // and text bar stop copying their color into it.
                        AMDiyActivity.popupColorSet = true;
                        ((AMDiyActivity) context).setPopupTextColor(color);
                    }
                });
        colorPickerDialogBuilder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Popup Color");
    }

    @SuppressLint("ResourceType")
    public void showHintColorPicker() {
        ColorPickerDialog colorPickerDialogBuilder = new ColorPickerDialog();
        colorPickerDialogBuilder.withColor(-16711936)
                .withAlphaEnabled(false)
                .withPresets(ColorResources.getColor(context, 2131099735), ColorResources.getColor(context, 2131099746),
                        ColorResources.getColor(context, 2131099757), ColorResources.getColor(context, 2131099768),
                        ColorResources.getColor(context, 2131099779), ColorResources.getColor(context, 2131099781),
                        ColorResources.getColor(context, 2131099782), ColorResources.getColor(context, 2131099783),
                        ColorResources.getColor(context, 2131099784), ColorResources.getColor(context, 2131099736),
                        ColorResources.getColor(context, 2131099737), ColorResources.getColor(context, 2131099738),
                        ColorResources.getColor(context, 2131099739), ColorResources.getColor(context, 2131099740),
                        ColorResources.getColor(context, 2131099741), ColorResources.getColor(context, 2131099742),
                        ColorResources.getColor(context, 2131099743), ColorResources.getColor(context, 2131099744),
                        ColorResources.getColor(context, 2131099745), ColorResources.getColor(context, 2131099747),
                        ColorResources.getColor(context, 2131099748), ColorResources.getColor(context, 2131099749),
                        ColorResources.getColor(context, 2131099750), ColorResources.getColor(context, 2131099751),
                        ColorResources.getColor(context, 2131099752), ColorResources.getColor(context, 2131099753),
                        ColorResources.getColor(context, 2131099754), ColorResources.getColor(context, 2131099755),
                        ColorResources.getColor(context, 2131099756), ColorResources.getColor(context, 2131099758),
                        ColorResources.getColor(context, 2131099759), ColorResources.getColor(context, 2131099760),
                        ColorResources.getColor(context, 2131099761), ColorResources.getColor(context, 2131099762),
                        ColorResources.getColor(context, 2131099763), ColorResources.getColor(context, 2131099764),
                        ColorResources.getColor(context, 2131099765), ColorResources.getColor(context, 2131099766),
                        ColorResources.getColor(context, 2131099767), ColorResources.getColor(context, 2131099769),
                        ColorResources.getColor(context, 2131099770), ColorResources.getColor(context, 2131099771),
                        ColorResources.getColor(context, 2131099772), ColorResources.getColor(context, 2131099773),
                        ColorResources.getColor(context, 2131099774), ColorResources.getColor(context, 2131099775),
                        ColorResources.getColor(context, 2131099776), ColorResources.getColor(context, 2131099777),
                        ColorResources.getColor(context, 2131099778), ColorResources.getColor(context, 2131099780))
                .withListener(new OnColorPickedListener<ColorPickerDialog>() {
                    @Override
                    public void onColorPicked(@h.P_2 ColorPickerDialog dialog, int color) {
                        Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                        BackgroundUtils.bgCopyPending = true;
                        selectedColor = color;
                        // Marks the hint color as chosen by the user, so the text color picker and
                        // text bar stop copying their color into it.
                        AMDiyActivity.hintColorSet = true;
                        ((AMDiyActivity) context).setHintColor(color);

                    }
                });
        colorPickerDialogBuilder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Hint Color");
    }

    /**
     * Unlike the other pickers, this one may also change the popup and hint colors, following the
     * link rule below.
     */
    @SuppressLint("ResourceType")
    public void showTextColorPicker() {
        ColorPickerDialog colorPickerDialogBuilder = new ColorPickerDialog();
        colorPickerDialogBuilder.withColor(-16711936)
                .withAlphaEnabled(false)
                .withPresets(ColorResources.getColor(context, 2131099735), ColorResources.getColor(context, 2131099746),
                        ColorResources.getColor(context, 2131099757), ColorResources.getColor(context, 2131099768),
                        ColorResources.getColor(context, 2131099779), ColorResources.getColor(context, 2131099781),
                        ColorResources.getColor(context, 2131099782), ColorResources.getColor(context, 2131099783),
                        ColorResources.getColor(context, 2131099784), ColorResources.getColor(context, 2131099736),
                        ColorResources.getColor(context, 2131099737), ColorResources.getColor(context, 2131099738),
                        ColorResources.getColor(context, 2131099739), ColorResources.getColor(context, 2131099740),
                        ColorResources.getColor(context, 2131099741), ColorResources.getColor(context, 2131099742),
                        ColorResources.getColor(context, 2131099743), ColorResources.getColor(context, 2131099744),
                        ColorResources.getColor(context, 2131099745), ColorResources.getColor(context, 2131099747),
                        ColorResources.getColor(context, 2131099748), ColorResources.getColor(context, 2131099749),
                        ColorResources.getColor(context, 2131099750), ColorResources.getColor(context, 2131099751),
                        ColorResources.getColor(context, 2131099752), ColorResources.getColor(context, 2131099753),
                        ColorResources.getColor(context, 2131099754), ColorResources.getColor(context, 2131099755),
                        ColorResources.getColor(context, 2131099756), ColorResources.getColor(context, 2131099758),
                        ColorResources.getColor(context, 2131099759), ColorResources.getColor(context, 2131099760),
                        ColorResources.getColor(context, 2131099761), ColorResources.getColor(context, 2131099762),
                        ColorResources.getColor(context, 2131099763), ColorResources.getColor(context, 2131099764),
                        ColorResources.getColor(context, 2131099765), ColorResources.getColor(context, 2131099766),
                        ColorResources.getColor(context, 2131099767), ColorResources.getColor(context, 2131099769),
                        ColorResources.getColor(context, 2131099770), ColorResources.getColor(context, 2131099771),
                        ColorResources.getColor(context, 2131099772), ColorResources.getColor(context, 2131099773),
                        ColorResources.getColor(context, 2131099774), ColorResources.getColor(context, 2131099775),
                        ColorResources.getColor(context, 2131099776), ColorResources.getColor(context, 2131099777),
                        ColorResources.getColor(context, 2131099778), ColorResources.getColor(context, 2131099780))
                .withListener(new OnColorPickedListener<ColorPickerDialog>() {
                    @Override
                    public void onColorPicked(@h.P_2 ColorPickerDialog dialog, int color) {
                        Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                        BackgroundUtils.bgCopyPending = true;
                        selectedColor = color;
                        ((AMDiyActivity) context).setTextColor(color);

                        // Same linking rule as the text bar: popup and hint follow the text color
                        // only while colors are linked and only if the user has not set them on
                        // their own.
                        if (!AMDiyActivity.colorsUnlinked) {

                            if (!AMDiyActivity.popupColorSet) {

                                editor.putInt("colorBarPopTextPosition", color);
                                ((AMDiyActivity) context).setPopupTextColor(selectedColor);
                            }
                            if (!AMDiyActivity.hintColorSet) {
                                editor.putInt("colorBarHintPosition", color);
                                ((AMDiyActivity) context).setHintColor(selectedColor);
                            }

                            // One commit covers both optional puts above. It runs even when
                            // neither branch wrote anything.
                            editor.commit();

                        }
                    }
                });
        colorPickerDialogBuilder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Text Color");
    }

    @SuppressLint("ResourceType")
    public void showMenuColorPicker() {
        ColorPickerDialog colorPickerDialogBuilder = new ColorPickerDialog();
        colorPickerDialogBuilder.withColor(-16711936)
                .withAlphaEnabled(false)
                .withPresets(ColorResources.getColor(context, 2131099735), ColorResources.getColor(context, 2131099746),
                        ColorResources.getColor(context, 2131099757), ColorResources.getColor(context, 2131099768),
                        ColorResources.getColor(context, 2131099779), ColorResources.getColor(context, 2131099781),
                        ColorResources.getColor(context, 2131099782), ColorResources.getColor(context, 2131099783),
                        ColorResources.getColor(context, 2131099784), ColorResources.getColor(context, 2131099736),
                        ColorResources.getColor(context, 2131099737), ColorResources.getColor(context, 2131099738),
                        ColorResources.getColor(context, 2131099739), ColorResources.getColor(context, 2131099740),
                        ColorResources.getColor(context, 2131099741), ColorResources.getColor(context, 2131099742),
                        ColorResources.getColor(context, 2131099743), ColorResources.getColor(context, 2131099744),
                        ColorResources.getColor(context, 2131099745), ColorResources.getColor(context, 2131099747),
                        ColorResources.getColor(context, 2131099748), ColorResources.getColor(context, 2131099749),
                        ColorResources.getColor(context, 2131099750), ColorResources.getColor(context, 2131099751),
                        ColorResources.getColor(context, 2131099752), ColorResources.getColor(context, 2131099753),
                        ColorResources.getColor(context, 2131099754), ColorResources.getColor(context, 2131099755),
                        ColorResources.getColor(context, 2131099756), ColorResources.getColor(context, 2131099758),
                        ColorResources.getColor(context, 2131099759), ColorResources.getColor(context, 2131099760),
                        ColorResources.getColor(context, 2131099761), ColorResources.getColor(context, 2131099762),
                        ColorResources.getColor(context, 2131099763), ColorResources.getColor(context, 2131099764),
                        ColorResources.getColor(context, 2131099765), ColorResources.getColor(context, 2131099766),
                        ColorResources.getColor(context, 2131099767), ColorResources.getColor(context, 2131099769),
                        ColorResources.getColor(context, 2131099770), ColorResources.getColor(context, 2131099771),
                        ColorResources.getColor(context, 2131099772), ColorResources.getColor(context, 2131099773),
                        ColorResources.getColor(context, 2131099774), ColorResources.getColor(context, 2131099775),
                        ColorResources.getColor(context, 2131099776), ColorResources.getColor(context, 2131099777),
                        ColorResources.getColor(context, 2131099778), ColorResources.getColor(context, 2131099780))
                .withListener(new OnColorPickedListener<ColorPickerDialog>() {
                    @Override
                    public void onColorPicked(@h.P_2 ColorPickerDialog dialog, int color) {
                        Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                        BackgroundUtils.bgCopyPending = true;
                        selectedColor = color;
                        // Saves the menu color before the preview so the stored value and the
                        // preview agree.
                        saveMenuColor(color);
                        ((AMDiyActivity) context).setMenuColor(selectedColor);

                    }
                });
        colorPickerDialogBuilder.show(AMDiyActivity.instance.getSupportFragmentManager(), "Menu Color");
    }

    @Override
    public int getCount() {
        // Only one row is ever shown, so getView is only called with position 0 and items must
        // hold at least one entry.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        // Only index 0 is requested, because getCount is 1.
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * WrongConstant is suppressed because visibility is set with raw integers.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RowHolder rowHolder;
        // Standard view recycling. A new row is inflated only when there is none to reuse, and the
        // holder travels in the view tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.sb_color_row, (ViewGroup) null);

            rowHolder = new RowHolder(view);
            view.setTag(rowHolder);
        } else {

            // A reused view must have been tagged with a RowHolder by the branch above, or this
            // cast fails.
            rowHolder = (RowHolder) view.getTag();
        }
        // Row choice goes through two lookups: the item at this position gives an index, and the
        // item at that index supplies the "from" key. Both indexes must be inside items, or get
        // throws.
        if (this.items.get(this.items.get(position).getPosition()).getFrom().equals("text_color")) {
            // 0 is View.VISIBLE and 8 is View.GONE. Exactly one of the seven rows is visible after
            // each branch.
            rowHolder.textRow.setVisibility(0);
            rowHolder.menuRow.setVisibility(8);
            rowHolder.bgRow.setVisibility(8);
            rowHolder.suggestRow.setVisibility(8);
            rowHolder.popupRow.setVisibility(8);
            rowHolder.transRow.setVisibility(8);
            rowHolder.topRow.setVisibility(8);

            // A fresh listener is attached on every bind, replacing the one from the previous bind
            // of a reused view.
            rowHolder.textIcon.setOnClickListener(new TextColorClickListener());
            rowHolder.textBar.setOnColorChangeListener(new TextColorSeekListener());

        } else if (this.items.get(this.items.get(position).getPosition()).getFrom().equals("menu_color")) {
            // Set every time the menu row is bound, before the user changes anything.
            AppConfig.updateFile = true;
            rowHolder.textRow.setVisibility(8);
            rowHolder.menuRow.setVisibility(0);
            rowHolder.bgRow.setVisibility(8);
            rowHolder.suggestRow.setVisibility(8);
            rowHolder.popupRow.setVisibility(8);
            rowHolder.transRow.setVisibility(8);
            rowHolder.topRow.setVisibility(8);

            rowHolder.menuIcon.setOnClickListener(new MenuColorClickListener());
            rowHolder.menuBar.setOnColorChangeListener(new MenuColorSeekListener());

        } else if (this.items.get(this.items.get(position).getPosition()).getFrom().equals("bg_color")) {
            rowHolder.textRow.setVisibility(8);
            rowHolder.menuRow.setVisibility(8);
            rowHolder.bgRow.setVisibility(0);
            rowHolder.suggestRow.setVisibility(8);
            rowHolder.popupRow.setVisibility(8);
            rowHolder.transRow.setVisibility(8);
            rowHolder.topRow.setVisibility(8);

            rowHolder.bgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBgColorPicker();
                }
            });
            rowHolder.bgBar.setOnColorChangeListener(new BgColorSeekListener());

        } else if (this.items.get(this.items.get(position).getPosition()).getFrom().equals("suggest_text_color")) {
            rowHolder.textRow.setVisibility(8);
            rowHolder.menuRow.setVisibility(8);
            rowHolder.bgRow.setVisibility(8);
            rowHolder.suggestRow.setVisibility(0);
            rowHolder.popupRow.setVisibility(8);
            rowHolder.transRow.setVisibility(8);
            rowHolder.topRow.setVisibility(8);

            rowHolder.suggestIcon.setOnClickListener(new SuggestColorClickListener());
            rowHolder.suggestBar.setOnColorChangeListener(new SuggestColorSeekListener());

        } else if (this.items.get(this.items.get(position).getPosition()).getFrom().equals("popup_text_color")) {
            rowHolder.textRow.setVisibility(8);
            rowHolder.menuRow.setVisibility(8);
            rowHolder.bgRow.setVisibility(8);
            rowHolder.suggestRow.setVisibility(8);
            rowHolder.popupRow.setVisibility(0);
            rowHolder.transRow.setVisibility(8);
            rowHolder.topRow.setVisibility(8);

            rowHolder.popupIcon.setOnClickListener(new PopupColorClickListener());
            rowHolder.popupBar.setOnColorChangeListener(new PopupColorSeekListener());

        } else if (this.items.get(this.items.get(position).getPosition()).getFrom().contains("key_trans")) {
            rowHolder.textRow.setVisibility(8);
            rowHolder.menuRow.setVisibility(8);
            rowHolder.bgRow.setVisibility(8);
            rowHolder.suggestRow.setVisibility(8);
            rowHolder.popupRow.setVisibility(8);
            rowHolder.transRow.setVisibility(0);
            rowHolder.topRow.setVisibility(8);

            // Integer percent where 255 shows as 100%. For example, 128 gives 12800 / 255 = 50%,
            // and 0 gives 0%.
            int percent = (BackgroundUtils.tintGreen * 100) / 255;
            rowHolder.transLabel.setText(percent + "%");
            // On a freshly inflated row no seek listener is attached yet, so setting the starting
            // progress here does not save anything.
            rowHolder.transSeek.setProgress(BackgroundUtils.tintGreen);
            // The anonymous listener needs a final reference. rowHolder is assigned in two
            // branches, so it cannot be captured directly.
            final RowHolder transHolder = rowHolder;
            rowHolder.transSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                // The fromUser flag is not checked, so programmatic progress changes also save the
                // key flag and update the preview.
                public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                    BackgroundUtils.bgCopyPending = true;

                    BackgroundUtils.tintGreen = i;
                    int percent = (i * 100) / 255;
                    transHolder.transLabel.setText(percent + "%");
                    // Records that the key transparency was changed by the user. tintGreen itself
                    // is kept in BackgroundUtils, not in preferences.
                    editor.putBoolean("key_trans", true);
                    editor.commit();

                    ((AMDiyActivity) context).setKeyAlpha(BackgroundUtils.tintGreen);

                    editor.commit();
                }
            });
        } else if (this.items.get(this.items.get(position).getPosition()).getFrom().contains("top_trans")) {
            rowHolder.textRow.setVisibility(8);
            rowHolder.menuRow.setVisibility(8);
            rowHolder.bgRow.setVisibility(8);
            rowHolder.suggestRow.setVisibility(8);
            rowHolder.popupRow.setVisibility(8);
            rowHolder.transRow.setVisibility(8);
            rowHolder.topRow.setVisibility(0);

            // Same 0–255 to percent mapping as the key row. For example, 64 gives 6400 / 255 =
            // 25%.
            int percent = (BackgroundUtils.tintBlue * 100) / 255;
            rowHolder.topLabel.setText(percent + "%");
            rowHolder.topSeek.setProgress(BackgroundUtils.tintBlue);
            final RowHolder topHolder = rowHolder;
            rowHolder.topSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }


                // As with the key row, this runs for programmatic changes too, because the
                // fromUser flag is ignored.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean z) {

                    BackgroundUtils.bgCopyPending = true;

                    BackgroundUtils.tintBlue = progress;

                    int percent = (progress * 100) / 255;
                    topHolder.topLabel.setText(percent + "%");

                    // Records that the top transparency was changed by the user. tintBlue itself
                    // is kept in BackgroundUtils.
                    editor.putBoolean("top_trans", true);
                    editor.commit();

                    ((AMDiyActivity) context).setBackgroundAlpha(BackgroundUtils.tintBlue);

                    editor.commit();
                }
            });
        }
        return view;
    }

    /**
     * Opens the text color picker from the row icon.
     */
    public class TextColorClickListener implements View.OnClickListener {
        public TextColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            SoundController.this.showTextColorPicker();
        }
    }

    /**
     * Stores the bar position, not the color. The color is rebuilt from the position when the row
     * is inflated again.
     */
    public class TextColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        public TextColorSeekListener() {
        }

        @Override
        public void onColorChange(int pos, int step, int color) {
            selectedColor = color;

            // The first change after the flag is reset only records the color. Later changes save
            // the bar position and update the preview.
            if (seekArmed) {
                BackgroundUtils.bgCopyPending = true;
                editor.putInt("colorBarTextPosition", pos);
                editor.commit();

                ((AMDiyActivity) context).setTextColor(selectedColor);

                // While text and the other colors are linked, a new text color also goes to the
                // popup and hint colors. A color the user has set on its own, which the popup or
                // hint flag marks, is left alone.
                if (!AMDiyActivity.colorsUnlinked) {
                    if (!AMDiyActivity.popupColorSet) {
                        editor.putInt("colorBarPopTextPosition", pos);
                        ((AMDiyActivity) context).setPopupTextColor(selectedColor);
                    }
                    if (!AMDiyActivity.hintColorSet) {
                        editor.putInt("colorBarHintPosition", pos);
                        ((AMDiyActivity) context).setHintColor(selectedColor);
                    }
                    editor.commit();
                }
            } else {
                seekArmed = true;
            }
        }
    }

    /**
     * Opens the menu color picker from the row icon.
     */
    public class MenuColorClickListener implements View.OnClickListener {
        public MenuColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            SoundController.this.showMenuColorPicker();
        }
    }

    /**
     * Shares seekArmed with the text, suggestion and popup bars, so it may skip its first change
     * or apply it, depending on which bar fired first.
     */
    public class MenuColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        public MenuColorSeekListener() {
        }

        @Override
        public void onColorChange(int pos, int step, int color) {
            selectedColor = color;

            if (seekArmed) {
                BackgroundUtils.bgCopyPending = true;
                editor.putInt("colorBarMenuPosition", pos);
                editor.commit();

                saveMenuColor(selectedColor);
                ((AMDiyActivity) context).setMenuColor(selectedColor);
            } else {
                seekArmed = true;
            }
        }
    }

    /**
     * Saves the bar position and clears the GIF flag, like the background picker, then updates the
     * preview.
     */
    public class BgColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        public BgColorSeekListener() {
        }

        @Override
        public void onColorChange(int pos, int step, int color) {
            selectedColor = color;

            // The background bar has its own flag, so its first change is always the one ignored.
            if (bgArmed) {
                BackgroundUtils.bgCopyPending = true;
                editor.putInt("colorBarBgPosition", pos);
                editor.putBoolean("gif_select", false);
                editor.commit();

                ((AMDiyActivity) context).applyPreviewColor(selectedColor);
            } else {
                bgArmed = true;
            }
        }
    }

    public class SuggestColorClickListener implements View.OnClickListener {
        public SuggestColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            SoundController.this.showHintColorPicker();
        }
    }

    public class SuggestColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        public SuggestColorSeekListener() {
        }

        /**
         * Changing the hint bar counts as a user choice, so from then on the hint no longer
         * follows the text color.
         */
        @Override
        public void onColorChange(int pos, int step, int color) {
            selectedColor = color;
            if (seekArmed) {
                // Marking the hint color as set by the user stops later text color changes from
                // overwriting it while colors are linked.
                AMDiyActivity.hintColorSet = true;
                BackgroundUtils.bgCopyPending = true;
                editor.putInt("colorBarHintPosition", pos);
                editor.commit();

                ((AMDiyActivity) context).setHintColor(selectedColor);
            } else {
                seekArmed = true;
            }

        }
    }

    public class PopupColorClickListener implements View.OnClickListener {
        public PopupColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            SoundController.this.showPopupColorPicker();
        }
    }

    public class PopupColorSeekListener implements AMColorSeekBar.ColorChangeListener {
        public PopupColorSeekListener() {
        }

        /**
         * Changing the popup bar counts as a user choice, so from then on the popup no longer
         * follows the text color.
         */
        @Override
        public void onColorChange(int pos, int step, int color) {
            selectedColor = color;
            if (seekArmed) {
                // Marking the popup color as set by the user stops later text color changes from
                // overwriting it while colors are linked.
                AMDiyActivity.popupColorSet = true;
                BackgroundUtils.bgCopyPending = true;
                editor.putInt("colorBarPopTextPosition", pos);
                editor.commit();

                ((AMDiyActivity) context).setPopupTextColor(selectedColor);
            } else {
                seekArmed = true;
            }
        }
    }
}
