/*
 * Holds the working state of the simple DIY keyboard theme editor as a process-wide singleton. It
 * keeps a theme scheme built from the preset indices or custom colours of the slot
 * CustomThemeManager has selected, plus a preview scheme. reloadTheme rebuilds both from the saved
 * slot; the apply*Index and set* methods change themeScheme, while the apply*Preset and
 * setPreview* methods change previewScheme, and after reloadTheme both fields point to one object.
 * An edit starts with selectSlotAndRun or runWithSavedSlot and ends either with applySelectedSlot,
 * which stores a new slot and hands its id to SaveSimpleDiyTask, or with restoreSlot, which
 * reloads the saved slots and reselects the earlier one. init must run once before getInstance,
 * and the constructor already reads CustomThemeManager.getInstance().
 */
package krk.anime.animekeyboard.diy_simple;

import app.prefs.InputMethodUtils;
import app.prefs.ListUtils;
import app.background.NetworkUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.keyboard.StreamLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy_simple.shape.AMCustomKeyShape;

import pl.droidsonroids.gif.GifDrawable;

import base.BaseActivity;
import actions.IntentActions;
import dialogs.ResultDialog;
import storage.DiyFileUtils;
import config.AppConfig;
import core.ThemeManager;

public class DiySimpleThemeManager {
    /**
     * The single instance set by init; it stays null until then, and getInstance throws while it
     * is null.
     */
    public static DiySimpleThemeManager instance;
    /**
     * Scheme changed by the apply*Index, set* and LED setters; saveSlot reads it when it builds
     * the stored slot.
     */
    public AMCustomThemeScheme themeScheme;
    /**
     * Preset position for each theme part; -1 means the part uses a custom colour instead of a
     * preset, and saveSlot uses that to decide whether to store the colour or 0.
     */
    public int backgroundIndex;
    public int keyColorIndex;
    public int keyLabelColorIndex;
    public int funcKeyLabelColorIndex;
    public int keyShapeIndex;
    /**
     * Scheme drawn by the editor preview. reloadTheme, and saveSimpleDiy when it proceeds, make it
     * the same object as themeScheme, so until setThemeScheme assigns another object, writes
     * through either field change both.
     */
    public AMCustomThemeScheme previewScheme;
    /**
     * Slot being edited, or -1 when no edit is open; previousSlot holds the slot selected before
     * the edit so restoreSlot can go back to it.
     */
    public int selectedSlot = -1;
    public int previousSlot = -1;
    /**
     * Custom colours copied from a slot by loadSlot; 0 means no custom colour, and the builders
     * for index -1 then fall back to a fixed preset.
     */
    public int customBgColor = 0;
    public int customFontColor = 0;
    public int customKeyColor = 0;
    public int customFuncFontColor = 0;
    public Context context;

    public DiySimpleThemeManager(Context context) {
        // The application context is stored so the static instance keeps no reference to a
        // caller's activity.
        this.context = context.getApplicationContext();
        // Builds both schemes from the selected slot at once, so CustomThemeManager.getInstance()
        // must already be usable here.
        reloadTheme(false);
    }

    /**
     * Must run exactly once; a second call throws IllegalStateException instead of replacing the
     * instance.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new DiySimpleThemeManager(context);
    }

    /**
     * Returns true only when the keyboard is both enabled and the current input method. Otherwise
     * it returns false at once; when the context is an Activity it also shows a dialog whose OK
     * button later opens the system input method settings or the picker.
     */
    @SuppressLint("ResourceType")
    public static boolean checkInputMethodEnabled(final Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isInputMethodEnabled = InputMethodUtils.isImeEnabled(context, imm);
        // isImeSelected is asked only when the keyboard is enabled; because of the short-circuit,
        // a disabled keyboard also counts as not selected.
        boolean isKeyboardSelected = isInputMethodEnabled && InputMethodUtils.isImeSelected(context, imm);

        if (!isInputMethodEnabled || !isKeyboardSelected) {
            // A dialog needs an activity window, so for any other context the method only reports
            // false.
            if (context instanceof Activity) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                String message = String.format(context.getString(R.string.setup_guide_main_dialog_message), context.getString(R.string.english_ime_name));
                
                // Cancel only closes the dialog.
                alertDialogBuilder.setMessage(message)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The enabled state is read again when OK is pressed, so the choice
                            // follows the state at that moment.
                            if (!InputMethodUtils.isImeEnabled(context, imm)) {
                                // Not enabled yet: the BaseActivity flag records that settings
                                // were opened, NO_HISTORY keeps the settings screen off the back
                                // stack once left, and a result dialog shows the enable
                                // instruction with the keyboard name in upper case.
                                BaseActivity.openedImeSettings = true;
                                Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                context.startActivity(i);
                                
                                ResultDialog resultDialog = new ResultDialog(context);
                                String resultMessage = String.format(context.getResources().getString(R.string.custom_result_instructionenabled1), context.getResources().getString(R.string.english_ime_name).toUpperCase());
                                resultDialog.showResult(false, resultMessage);
                                
                            } else {
                                // Enabled but not current: the system picker opens, an instruction
                                // dialog follows, and ACTION_IME_PICKER_SHOWN is broadcast so
                                // receivers know the picker is up.
                                BaseActivity.openedImePicker = true;
                                imm.showInputMethodPicker();
                                
                                ResultDialog resultDialog = new ResultDialog(context);
                                String resultMessage = String.format(context.getResources().getString(R.string.custom_result_instructionenabled2), context.getResources().getString(R.string.english_ime_name).toUpperCase());
                                resultDialog.showResult(true, resultMessage);
                                
                                Intent i = new Intent(IntentActions.ACTION_IME_PICKER_SHOWN);
                                context.sendBroadcast(i);
                            }
                        }
                    })
                    .create()
                    .show();
            }
            // False is returned before the user answers; the dialog's outcome never changes this
            // result.
            return false;
        }
        return true;
    }

    /**
     * Same as readBytes, but an IOException becomes an unchecked RuntimeException whose message is
     * "Missing " followed by source.getPath(name); the builder is sized for those 8 extra
     * characters.
     */
    public static byte[] loadBytes(StreamLoader.Source source, String name) {
        try {
            return readBytes(source, name);
        } catch (IOException e) {
            String fullPath = String.valueOf(source.getPath(name));
            throw new RuntimeException(new StringBuilder(fullPath.length() + 8).append("Missing ").append(fullPath).toString());
        }
    }

    /**
     * Copies the whole stream into memory one byte at a time, through a buffer so that each read()
     * does not reach the underlying source. An IOException from open propagates to the caller. One
     * raised during the copy ends it quietly and returns the bytes read so far, so a damaged file
     * can give a short array. Any other throwable closes the stream and is rethrown.
     */
    public static byte[] readBytes(StreamLoader.Source source, String name) throws IOException {
        InputStream stream = source.open(name);
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
            byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int read = bufferedInputStream.read();
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
        } catch (IOException e) {
            // A read error ends the copy; the bytes read so far are returned.
        } catch (Throwable th) {
            if (stream != null) {
                stream.close();
            }
            throw th;
        }
        // Reached after a full read or a swallowed IOException; the stream is closed only after
        // the bytes are taken.
        byte[] bytes = byteArrayOutputStream.toByteArray();
        if (stream != null) {
            stream.close();
        }
        return bytes;
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static DiySimpleThemeManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Each getSaved* method reads the value stored for CustomThemeManager's selected slot, not the
     * edited themeScheme.
     */
    public int getSavedLedEffectColorRange() {
        return CustomThemeManager.getInstance().getLedEffectColorRange();
    }

    /**
     * Opens an edit on a new slot. CustomThemeManager adds a slot, the caller's action runs, and
     * the slots are saved. The free slot index then becomes selectedSlot, and the slot selected
     * before becomes previousSlot; it must be read before selectSlot changes the selection.
     * reloadTheme(true) finally replaces -1 background, key colour and label indices with preset
     * defaults.
     */
    public void runWithSavedSlot(Runnable action) {
        CustomThemeManager.getInstance().addSlot();
        action.run();
        CustomThemeManager.getInstance().saveSlots();
        this.selectedSlot = CustomThemeManager.getInstance().getFreeSlotIndex();
        this.previousSlot = CustomThemeManager.getInstance().getSelectedSlotIndex();
        CustomThemeManager.getInstance().selectSlot(this.selectedSlot);
        reloadTheme(true);
    }

    public Shader.TileMode getTileMode() {
        return CustomThemeManager.getInstance().getLedEffectMode();
    }

    /**
     * Copies a stored slot into both schemes, each part to themeScheme and then to previewScheme.
     * Order matters: applyKeyColorIndex resets funcKeyLabelColorIndex and the top colour, so the
     * slot's function label colour is applied after it, and setPreviewTopColor runs late to
     * restore the slot's own top bar colour.
     */
    public void loadSlot(int slotIndex) {
        CustomThemeManager.getInstance().selectSlot(slotIndex);
        AMCustomSlot slot = CustomThemeManager.getInstance().getSlot(slotIndex);
        // The custom colours must be in place before the apply calls, which read them when an
        // index is -1.
        this.customBgColor = slot.bg_color;
        this.customFontColor = slot.font_color;
        this.customKeyColor = slot.key_color;
        this.customFuncFontColor = slot.func_font_color;
        
        applyBackgroundIndex(slot.indexBackground);
        applyBackgroundPreset(slot.indexBackground);
        applyKeyColorIndex(slot.indexKeyColor);
        applyKeyColorPreset(slot.indexKeyColor);
        applyKeyLabelIndex(slot.indexKeyLabelColor);
        applyKeyLabelPreset(slot.indexKeyLabelColor);
        applyFuncKeyLabelIndex(slot.indexFuncKeyLabelColor);
        applyFuncKeyLabelPreset(slot.indexFuncKeyLabelColor);
        applyKeyShapeIndex(slot.indexKeyShape);
        applyKeyShapePreset(slot.indexKeyShape);
        setTransparency(slot.transparency);
        setPreviewTransparency(slot.transparency);
        setTopTransparency(slot.top_transparancy);
        setPreviewTopTransparency(slot.top_transparancy);
        // The image shows only if the slot's flag is set and the background file exists; otherwise
        // both schemes use solid colours.
        applyBackgroundImage(slot.hasImage);
        updatePreviewBackground(slot.hasImage);
        setPreviewTopColor(slot.topBarColor);
        setPreviewTopMenuColor(slot.topMenuColor);
        // LED settings go to both schemes, which then share the slot's colour list.
        applyLedEffects(slot);
    }

    public int getSavedLedEffectSpeed() {
        return CustomThemeManager.getInstance().getLedEffectSpeed();
    }

    public int getSavedLedEffectType() {
        return CustomThemeManager.getInstance().getLedEffectType();
    }

    public AMCustomThemeScheme getThemeScheme() {
        return this.themeScheme;
    }

    /**
     * Gradient colour list of the selected slot, read through CustomThemeManager.
     */
    public ArrayList<Integer> getAlRgbColors() {
        return CustomThemeManager.getInstance().getSelectedRgbColors();
    }

    public AMCustomThemeScheme getPreviewScheme() {
        return this.previewScheme;
    }

    /**
     * Rebuilds themeScheme from the selected slot's saved values. With restoreSlot true, -1
     * indices become defaults (0 for background and key colour, 1 for both label colours) and
     * every part comes from a preset. With false, a -1 index builds that part from the slot's
     * custom colour. The old scheme objects are dropped either way, and previewScheme ends as the
     * same object as themeScheme.
     */
    public void reloadTheme(boolean restoreSlot) {
        CustomThemeManager manager = CustomThemeManager.getInstance();
        this.backgroundIndex = manager.getBackgroundIndex();
        this.keyColorIndex = manager.getKeyColorIndex();
        this.keyLabelColorIndex = manager.getKeyLabelColorIndex();
        this.keyShapeIndex = manager.getKeyShapeIndex();
        this.funcKeyLabelColorIndex = manager.getFuncKeyLabelColorIndex();
        
        // Transparency and LED values are read before the scheme is built and written into it once
        // all parts are set.
        int transparency = manager.getTransparency();
        int topTransparency = manager.getTopTransparency();
        int ledEffectType = manager.getLedEffectType();
        int ledEffectSpeed = manager.getLedEffectSpeed();
        int ledEffectAngle = manager.getLedEffectAngle();
        int ledEffectColorRange = manager.getLedEffectColorRange();
        Shader.TileMode tileMode = manager.getLedEffectMode();
        ArrayList<Integer> alRgbColors = manager.getSelectedRgbColors();
        
        this.themeScheme = new AMCustomThemeScheme();
        // Set this early because createKeyColors, called further down, compares
        // themeScheme.transparency with 70.
        this.themeScheme.transparency = transparency;
        
        if (restoreSlot) {
            if (this.backgroundIndex == -1) {
                this.backgroundIndex = 0;
            }
            if (this.keyColorIndex == -1) {
                this.keyColorIndex = 0;
            }
            if (this.keyLabelColorIndex == -1) {
                this.keyLabelColorIndex = 1;
            }
            if (this.funcKeyLabelColorIndex == -1) {
                this.funcKeyLabelColorIndex = 1;
            }
            
            // Each part is a new object built from the preset entry.
            this.themeScheme.background = new AMCustomBackground(PresetRegistry.getBackgrounds(this.context).get(this.backgroundIndex));
            // keyShapeIndex gets no default here, so it must already be a valid preset position.
            this.themeScheme.keyShape = new AMCustomKeyShape(PresetRegistry.getKeyShapes().get(this.keyShapeIndex));
            this.themeScheme.keyLabelColor = new AMCustomKeyLabelColors(PresetRegistry.getKeyLabelColors(this.context).get(this.keyLabelColorIndex));
            this.themeScheme.keyColor = new AMCustomKeyColors(PresetRegistry.getKeyColors(this.context).get(this.keyColorIndex));
            this.themeScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(PresetRegistry.getFuncKeyLabelColors(this.context).get(this.funcKeyLabelColorIndex));
        } else {
            AMCustomSlot slot = manager.getSelectedSlot();
            
            if (this.backgroundIndex == -1) {
                // Custom background: all its colours are derived from slot.bg_color.
                this.themeScheme.background = createBackgroundFromSlot(slot);
            } else {
                this.themeScheme.background = new AMCustomBackground(PresetRegistry.getBackgrounds(this.context).get(this.backgroundIndex));
            }
            
            // The slot's saved top bar and menu colours override the background's dark colours;
            // any exception, such as a null selected slot, is swallowed and leaves the earlier
            // values.
            try {
                this.themeScheme.background.darkColor = slot.topBarColor;
            } catch (Exception e) {
            }
            try {
                this.themeScheme.background.darkFontColor = slot.topMenuColor;
            } catch (Exception e2) {
            }
            
            // Shape and label colours must be set before the key colours, because createKeyColors
            // reads themeScheme.keyShape, keyLabelColor and background to pick its font colour.
            this.themeScheme.keyShape = new AMCustomKeyShape(PresetRegistry.getKeyShapes().get(this.keyShapeIndex));
            
            if (this.keyLabelColorIndex == -1) {
                this.themeScheme.keyLabelColor = createKeyLabelColors(slot.font_color);
            } else {
                this.themeScheme.keyLabelColor = new AMCustomKeyLabelColors(PresetRegistry.getKeyLabelColors(this.context).get(this.keyLabelColorIndex));
            }
            
            if (this.keyColorIndex == -1) {
                this.themeScheme.keyColor = createKeyColors(slot.key_color);
            } else {
                this.themeScheme.keyColor = new AMCustomKeyColors(PresetRegistry.getKeyColors(this.context).get(this.keyColorIndex));
            }
            
            if (this.funcKeyLabelColorIndex == -1) {
                // A custom function label colour needs just one colour value.
                this.themeScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(slot.func_font_color);
            } else {
                this.themeScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(PresetRegistry.getFuncKeyLabelColors(this.context).get(this.funcKeyLabelColorIndex));
            }
        }
        
        // Transparency and LED settings always come from the saved slot, whichever branch ran.
        this.themeScheme.transparency = transparency;
        this.themeScheme.top_transparency = topTransparency;
        this.themeScheme.led_effect_type = ledEffectType;
        this.themeScheme.led_effect_speed = ledEffectSpeed;
        this.themeScheme.led_effect_angle = ledEffectAngle;
        this.themeScheme.led_effect_color_range = ledEffectColorRange;
        this.themeScheme.led_effect_mode = tileMode;
        this.themeScheme.al_rbg_colors = alRgbColors;
        // From here the preview and the editing scheme are one object; preview writes also change
        // themeScheme until a field is reassigned.
        this.previewScheme = this.themeScheme;
        
        // When the selected slot's background file exists, its drawable is attached to the
        // background. If the slot's image flag is off, the background is then switched to solid so
        // the colours show.
        if (manager.getSelectedSlot() != null && hasBackgroundImageFile()) {
            Drawable drawable = createBackgroundDrawable();
            if (drawable != null) {
                this.themeScheme.background.setBackgroundImage(drawable);
                // previewScheme is the same object at this point, so this repeats the call above.
                this.previewScheme.background.setBackgroundImage(drawable);
                if (!manager.getSelectedSlot().hasImage) {
                    this.themeScheme.background.setBackgroundSolid();
                    this.previewScheme.background.setBackgroundSolid();
                }
            }
        }
    }

    /**
     * Reads the flag of CustomThemeManager's selected slot, not the slot stored in selectedSlot.
     */
    public boolean hasImage() {
        return CustomThemeManager.getInstance().getSelectedSlot().hasImage;
    }

    /**
     * Theme ids for slots are "simple_" plus the slot index, so slot 3 matches "simple_3".
     */
    public boolean isSimpleSlot(int slotIndex) {
        // True when the slot's theme is the enabled (applied) keyboard theme.
        for (CharSequence id : ThemeManager.getInstance().enabledIds)
            if (id.toString().equals("simple_" + slotIndex)) return true;
        return false;
    }

    public boolean isSlotDeleted(int slotIndex) {
        return CustomThemeManager.getInstance().getSlot(slotIndex).isDeleted();
    }

    /**
     * Puts the selected slot's background image on the singleton's themeScheme. An empty
     * gif_bg_path means a still image under the app files directory. Any other path is used as it
     * stands, as a GIF when it ends in .gif and as a plain drawable otherwise.
     */
    public void loadBackgroundImage() {
        String bgPath = CustomThemeManager.getInstance().getSelectedSlot().gif_bg_path;
        
        if (bgPath.equals("")) {
            // ARGB_8888 keeps full colour and alpha in the decoded bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap fullBitmap = BitmapFactory.decodeFile(this.context.getFilesDir() + CustomThemeManager.getInstance().getCurrentBackgroundPath(), options);
            
            // The second drawable is the bottom 40% of the image, starting at 60% of its height. A
            // 1000-pixel image gives a strip from y 600 with height 400. Casts truncate, so a
            // 1001-pixel image gives 600 and 400 and drops one row.
            Double heightRatio = Double.valueOf(fullBitmap.getHeight());
            int width = fullBitmap.getWidth();
            double scaledHeight = heightRatio.doubleValue() * 0.6d;
            heightRatio = Double.valueOf(fullBitmap.getHeight());
            Bitmap scaledBitmap = Bitmap.createBitmap(fullBitmap, 0, (int) scaledHeight, width, (int) (heightRatio.doubleValue() * 0.4d));
            
            getInstance().getThemeScheme().background.setBackgroundImage(new AMThemeBackgroundDrawable(
                this.context,
                new BitmapDrawable(this.context.getResources(), fullBitmap),
                new BitmapDrawable(this.context.getResources(), scaledBitmap)
            ));
        } else {
            try {
                if (bgPath.endsWith(".gif")) {
                    // 47 is the character code of '/', so dir is everything before the last slash
                    // and file keeps that slash: "/a/b/c.gif" gives "/a/b" and "/c.gif".
                    String dir = bgPath.substring(0, bgPath.lastIndexOf(47));
                    String file = bgPath.substring(bgPath.lastIndexOf(47));
                    GifDrawable gifDrawable = new GifDrawable(loadBytes(new StreamLoader.FileSource(dir), file));
                    getInstance().getThemeScheme().background.setBackgroundImage(gifDrawable);
                } else {
                    getInstance().getThemeScheme().background.setBackgroundImage(Drawable.createFromPath(bgPath));
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Edits the selected slot object in place; restoreSlot discards such edits by reloading the
     * slots.
     */
    public void setHasImage(boolean hasImage) {
        CustomThemeManager.getInstance().getSelectedSlot().hasImage = hasImage;
    }

    /**
     * Deletes the slot through CustomThemeManager and writes the slot list at once.
     */
    public void deleteSlot(int slotIndex) {
        CustomThemeManager.getInstance().deleteSlot(slotIndex);
        CustomThemeManager.getInstance().saveSlots();
    }

    public void restoreSlot() {
        // The pages change some slot fields in place (image flag, GIF path, gradient colours):
        // the slots are read back as saved, so quitting discards those edits too.
        CustomThemeManager.getInstance().slots = null;
        CustomThemeManager.getInstance().loadSlots();
        CustomThemeManager.getInstance().selectSlot(this.previousSlot);
        // the scheme too, which the keyboard draws when that slot is the applied one
        reloadTheme(false);
        // Both markers go back to -1, so a later applySelectedSlot without a new selection saves
        // to a free slot.
        this.selectedSlot = -1;
        this.previousSlot = -1;
    }

    /**
     * Builds a new slot from the current editing state and stores it at slotIndex. A part with a
     * preset index (>= 0) keeps that index and stores colour 0; a part with -1 stores its base
     * colour. Example: keyColorIndex 2 stores key colour 0 with index 2, while -1 stores
     * themeScheme.keyColor.baseColor. The GIF path comes from CustomThemeManager's selected slot.
     */
    public void saveSlot(View view, int slotIndex) {
        CustomThemeManager manager = CustomThemeManager.getInstance();
        AMCustomSlot newSlot = new AMCustomSlot(
            manager.getSelectedSlot().gif_bg_path,
            this.backgroundIndex,
            this.themeScheme.background.isBackgroundImage(),
            this.keyColorIndex,
            this.keyLabelColorIndex,
            this.keyShapeIndex,
            this.themeScheme.transparency,
            this.themeScheme.top_transparency,
            null,
            this.backgroundIndex >= 0 ? 0 : this.themeScheme.background.baseColor,
            this.keyLabelColorIndex >= 0 ? 0 : this.themeScheme.keyLabelColor.baseColor,
            this.keyColorIndex >= 0 ? 0 : this.themeScheme.keyColor.baseColor,
            this.funcKeyLabelColorIndex < 0 ? this.themeScheme.keyFuncLabelColor.baseColor : 0,
            this.funcKeyLabelColorIndex,
            this.themeScheme.background.darkColor,
            this.themeScheme.background.darkFontColor,
            this.themeScheme.led_effect_type,
            this.themeScheme.led_effect_speed,
            this.themeScheme.led_effect_angle,
            this.themeScheme.led_effect_color_range,
            this.themeScheme.led_effect_mode,
            this.themeScheme.al_rbg_colors
        );
        // CustomThemeManager also gets the view and the scheme; saveSlots then writes the whole
        // list.
        manager.saveSlot(slotIndex, newSlot, view, this.themeScheme);
        CustomThemeManager.getInstance().saveSlots();
    }

    /**
     * Preview-only counterpart of applyBackgroundImage: image when asked and the file exists,
     * solid colours otherwise.
     */
    public void updatePreviewBackground(boolean showBackground) {
        if (showBackground && hasBackgroundImageFile()) {
            Drawable drawable = createBackgroundDrawable();
            this.previewScheme.background.setBackgroundImage(drawable);
        } else {
            this.previewScheme.background.setBackgroundSolid();
        }
    }

    /**
     * Sets custom background colours directly on themeScheme; index -1 makes saveSlot store
     * baseColor. The top bar takes darkColor and the menu takes darkFontColor.
     */
    public void setCustomBackground(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.backgroundIndex = -1;
        this.themeScheme.background.name = "custom";
        this.themeScheme.background.baseColor = baseColor;
        this.themeScheme.background.lightColor = lightColor;
        this.themeScheme.background.darkColor = darkColor;
        this.themeScheme.background.baseFontColor = baseFontColor;
        this.themeScheme.background.lightFontColor = lightFontColor;
        this.themeScheme.background.darkFontColor = darkFontColor;
        this.themeScheme.topColor = darkColor;
        this.themeScheme.topMenuColor = darkFontColor;
    }

    /**
     * Preview-only form of applyBackgroundIndex: the same colour choice, but backgroundIndex is
     * left as it is. Only name and colour fields are written into the existing background object,
     * so the object and the image set on it stay.
     */
    public void applyBackgroundPreset(int index) {
        AMCustomBackground background;
        // For -1, a non-zero customBgColor gives lighter and darker fills with factor 0.8, font
        // shades with factor 1.0 and the colour itself as base font colour; without a custom
        // colour the first preset is used.
        if (index == -1) {
            if (this.customBgColor != 0) {
                int lightColor = NetworkUtils.lightenColor(this.customBgColor, 0.8f);
                int darkColor = NetworkUtils.darkenColor(this.customBgColor, 0.8f);
                int baseFontColor = this.customBgColor;
                int darkFontColor = NetworkUtils.darkenColor(this.customBgColor, 1.0f);
                int lightFontColor = NetworkUtils.lightenColor(this.customBgColor, 1.0f);
                background = new AMCustomBackground("custom", this.customBgColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
            } else {
                background = PresetRegistry.getBackgrounds(this.context).get(0);
            }
        } else {
            background = PresetRegistry.getBackgrounds(this.context).get(index);
        }
        
        this.previewScheme.background.name = background.name;
        this.previewScheme.background.baseColor = background.baseColor;
        this.previewScheme.background.lightColor = background.lightColor;
        this.previewScheme.background.darkColor = background.darkColor;
        this.previewScheme.background.baseFontColor = background.baseFontColor;
        this.previewScheme.background.lightFontColor = background.lightFontColor;
        this.previewScheme.background.darkFontColor = background.darkFontColor;
        this.previewScheme.topColor = background.darkColor;
        this.previewScheme.topMenuColor = background.darkFontColor;
    }

    /**
     * Preview only; for -1 with no custom colour it uses preset 1, the same default
     * reloadTheme(true) picks.
     */
    public void applyFuncKeyLabelPreset(int index) {
        AMCustomFuncKeyLabelColors funcKeyLabelColors;
        if (index == -1) {
            if (this.customFuncFontColor != 0) {
                funcKeyLabelColors = new AMCustomFuncKeyLabelColors(this.customFuncFontColor);
            } else {
                funcKeyLabelColors = PresetRegistry.getFuncKeyLabelColors(this.context).get(1);
            }
        } else {
            funcKeyLabelColors = PresetRegistry.getFuncKeyLabelColors(this.context).get(index);
        }
        this.previewScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(funcKeyLabelColors);
    }

    /**
     * Preview only. Choosing key colours also sets the preview's function label colour to their
     * baseFontColor and its background dark and top colour to their darkColor.
     */
    public void applyKeyColorPreset(int index) {
        AMCustomKeyColors keyColors;
        if (index == -1) {
            if (this.customKeyColor != 0) {
                int lightColor = NetworkUtils.lightenColor(this.customKeyColor, 0.8f);
                int darkColor = NetworkUtils.darkenColor(this.customKeyColor, 0.8f);
                // The custom key font colour comes from the singleton's current themeScheme, not
                // from the custom key colour.
                int baseFontColor = getInstance().themeScheme.getFunctionalFont();
                int darkFontColor = NetworkUtils.darkenColor(this.customKeyColor, 0.8f);
                int lightFontColor = NetworkUtils.lightenColor(this.customKeyColor, 0.8f);
                keyColors = new AMCustomKeyColors(this.customKeyColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
            } else {
                keyColors = PresetRegistry.getKeyColors(this.context).get(0);
            }
        } else {
            keyColors = PresetRegistry.getKeyColors(this.context).get(index);
        }
        
        this.previewScheme.keyColor = new AMCustomKeyColors(keyColors);
        this.previewScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(keyColors.baseFontColor);
        this.previewScheme.background.darkColor = keyColors.darkColor;
        this.previewScheme.topColor = keyColors.darkColor;
    }

    /**
     * Preview only; for -1 with no custom colour it uses preset 1.
     */
    public void applyKeyLabelPreset(int index) {
        AMCustomKeyLabelColors keyLabelColors;
        if (index == -1) {
            if (this.customFontColor != 0) {
                int lightColor = NetworkUtils.lightenColor(this.customFontColor, 0.8f);
                int darkColor = NetworkUtils.darkenColor(this.customFontColor, 0.8f);
                int baseFontColor = this.customFontColor;
                int darkFontColor = NetworkUtils.darkenColor(this.customFontColor, 1.0f);
                int lightFontColor = NetworkUtils.lightenColor(this.customFontColor, 1.0f);
                keyLabelColors = new AMCustomKeyLabelColors(this.customFontColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
            } else {
                keyLabelColors = PresetRegistry.getKeyLabelColors(this.context).get(1);
            }
        } else {
            keyLabelColors = PresetRegistry.getKeyLabelColors(this.context).get(index);
        }
        this.previewScheme.keyLabelColor = new AMCustomKeyLabelColors(keyLabelColors);
    }

    /**
     * Loads the slot into both schemes, then applies it as the keyboard theme under the id stored
     * in its description.
     */
    public void applySlot(int slotIndex) {
        loadSlot(slotIndex);
        String shapeId = CustomThemeManager.getInstance().slots.get(slotIndex).description.simple_id;
        saveSimpleDiy(shapeId);
    }

    /**
     * Preview only; shapes have no -1 case, so the index must be a valid preset position.
     */
    public void applyKeyShapePreset(int index) {
        AMCustomKeyShape keyShape = PresetRegistry.getKeyShapes().get(index);
        this.previewScheme.keyShape = new AMCustomKeyShape(keyShape);
    }

    /**
     * The background task runs only when ListUtils.checkInputMethodEnabled reports true. In that case the
     * preview is first pointed back at themeScheme.
     */
    public void saveSimpleDiy(String shapeId) {
        if (ListUtils.checkInputMethodEnabled(this.context)) {
            this.previewScheme = this.themeScheme;
            // The database write runs on a worker thread; selecting the theme and notifying
            // listeners follow in onPostExecute.
            new SaveSimpleDiyTask(shapeId).execute(new Void[0]);
        }
    }

    public void setPreviewTopTransparency(int transparency) {
        this.previewScheme.top_transparency = transparency;
    }

    /**
     * Ends an edit. With no slot being edited, the state is saved to the free slot and applied,
     * and the markers are left alone. Otherwise the edited slot is overwritten and applied, and
     * both markers go back to -1. simple_id is read after saveSlot, so it comes from the slot just
     * written.
     */
    public void applySelectedSlot(View view) {
        if (this.selectedSlot == -1) {
            int freeSlot = CustomThemeManager.getInstance().getFreeSlotIndex();
            saveSlot(view, freeSlot);
            String shapeId = CustomThemeManager.getInstance().slots.get(freeSlot).description.simple_id;
            saveSimpleDiy(shapeId);
        } else {
            saveSlot(view, this.selectedSlot);
            String shapeId = CustomThemeManager.getInstance().slots.get(this.selectedSlot).description.simple_id;
            saveSimpleDiy(shapeId);
            this.previousSlot = -1;
            this.selectedSlot = -1;
        }
    }

    public void setPreviewTransparency(int transparency) {
        this.previewScheme.transparency = transparency;
    }

    /**
     * Builds the on-disk path of the current background: GIF paths and paths already under
     * AppConfig's storage path are used as given, and any other path is taken relative to the app
     * files directory. Returns whether that file exists.
     */
    public boolean hasBackgroundImageFile() {
        StringBuilder path = new StringBuilder();
        String bgPath = CustomThemeManager.getInstance().getCurrentBackgroundPath();
        if (!(bgPath.endsWith(".gif") || bgPath.contains(AppConfig.getStoragePath()))) {
            path.append(this.context.getFilesDir());
            bgPath = CustomThemeManager.getInstance().getCurrentBackgroundPath();
        }
        path.append(bgPath);
        return new File(path.toString()).exists();
    }

    /**
     * Opens an edit on an existing slot: it remembers the slot selected before, selects this one
     * and reloads the scheme. A slot whose five indices are all -1 and whose four custom colours
     * are all 0 holds no choices, so reloadTheme(true) fills in defaults; any other slot reloads
     * as saved. The action runs once the scheme is ready.
     */
    public void selectSlotAndRun(int slotIndex, Runnable action) {
        this.selectedSlot = slotIndex;
        this.previousSlot = CustomThemeManager.getInstance().getSelectedSlotIndex();
        CustomThemeManager.getInstance().selectSlot(slotIndex);
        AMCustomSlot slot = CustomThemeManager.getInstance().getSlot(slotIndex);
        boolean restoreDefaults = slot.indexBackground == -1 && slot.indexKeyColor == -1 && slot.indexKeyLabelColor == -1
                && slot.indexKeyShape == -1 && slot.indexFuncKeyLabelColor == -1
                && slot.bg_color == 0 && slot.key_color == 0 
                && slot.font_color == 0 && slot.func_font_color == 0;
        reloadTheme(restoreDefaults);
        action.run();
    }

    /**
     * Returns the current background as a drawable. A .gif path is decoded from its bytes as an
     * animated GifDrawable, and if that fails the same path is decoded as a still drawable. Other
     * paths not under the storage path are first made relative to the app files directory.
     */
    public Drawable createBackgroundDrawable() {
        String bgPath = CustomThemeManager.getInstance().getCurrentBackgroundPath();
        if (bgPath.endsWith(".gif")) {
            // Same split at the last '/' as in loadBackgroundImage.
            String dir = bgPath.substring(0, bgPath.lastIndexOf(47));
            String file = bgPath.substring(bgPath.lastIndexOf(47));
            try {
                return new GifDrawable(loadBytes(new StreamLoader.FileSource(dir), file));
            } catch (Exception e) {
                // Falls back to decoding the path as a plain drawable.
            }
        } else if (!bgPath.contains(AppConfig.getStoragePath())) {
            bgPath = this.context.getFilesDir() + bgPath;
        }
        return Drawable.createFromPath(bgPath);
    }

    public void setKeyLabelColors(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.keyLabelColorIndex = -1;
        this.themeScheme.keyLabelColor = new AMCustomKeyLabelColors(baseColor, lightColor, darkColor, baseFontColor, lightFontColor, darkFontColor);
    }

    /**
     * The path is always taken relative to the files directory, and the parent directories are
     * created so callers can write the file straight away.
     */
    public File getBackgroundImageFile() {
        String filesDir = String.valueOf(this.context.getFilesDir());
        String relativePath = CustomThemeManager.getInstance().getCurrentBackgroundPath();
        File file = new File(filesDir + relativePath);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Custom function label colour on themeScheme; index -1 tells saveSlot to store the colour.
     */
    public void setFuncKeyLabelColor(int color) {
        this.funcKeyLabelColorIndex = -1;
        this.themeScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(color);
    }

    public int getSavedBackgroundIndex() {
        return CustomThemeManager.getInstance().getBackgroundIndex();
    }

    /**
     * Edits the selected slot in place, like setHasImage.
     */
    public void setGifBgPath(String path) {
        CustomThemeManager.getInstance().getSelectedSlot().gif_bg_path = path;
    }

    public int getSavedFuncKeyLabelColorIndex() {
        return CustomThemeManager.getInstance().getFuncKeyLabelColorIndex();
    }

    /**
     * Custom key colours; also makes the function label colour custom with baseFontColor and sets
     * the background dark and top colours to darkColor, as applyKeyColorIndex does for presets.
     */
    public void setKeyColors(int baseColor, int lightColor, int darkColor, int baseFontColor, int lightFontColor, int darkFontColor) {
        this.keyColorIndex = -1;
        this.themeScheme.keyColor = new AMCustomKeyColors(baseColor, lightColor, darkColor, baseFontColor, lightFontColor, darkFontColor);
        this.funcKeyLabelColorIndex = -1;
        this.themeScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(baseFontColor);
        this.themeScheme.background.darkColor = darkColor;
        this.themeScheme.topColor = darkColor;
    }

    public int getSavedKeyColorIndex() {
        return CustomThemeManager.getInstance().getKeyColorIndex();
    }

    /**
     * The LED setters change only themeScheme, never the preview.
     */
    public void setLedEffectAngle(int angle) {
        this.themeScheme.led_effect_angle = angle;
    }

    public int getSavedKeyLabelColorIndex() {
        return CustomThemeManager.getInstance().getKeyLabelColorIndex();
    }

    public void setLedEffectColorRange(int colorRange) {
        this.themeScheme.led_effect_color_range = colorRange;
    }

    public int getSavedKeyShapeIndex() {
        return CustomThemeManager.getInstance().getKeyShapeIndex();
    }

    public void setLedEffectMode(Shader.TileMode mode) {
        this.themeScheme.led_effect_mode = mode;
    }

    /**
     * Position of CustomThemeManager's selected slot in the list loadSlots returns; -1 when it is
     * not in that list.
     */
    public int getSlotPosition() {
        return CustomThemeManager.getInstance().loadSlots().indexOf(CustomThemeManager.getInstance().getSelectedSlot());
    }

    public void setLedEffectSpeed(int speed) {
        this.themeScheme.led_effect_speed = speed;
    }

    public int getSavedTopTransparency() {
        return CustomThemeManager.getInstance().getTopTransparency();
    }

    public void setLedEffectType(int type) {
        this.themeScheme.led_effect_type = type;
    }

    public int getSavedTransparency() {
        return CustomThemeManager.getInstance().getTransparency();
    }

    /**
     * Copies the slot's LED settings into both schemes. The colour list is assigned, not copied,
     * so both schemes and the slot share one list.
     */
    public void applyLedEffects(AMCustomSlot slot) {
        this.themeScheme.led_effect_type = slot.led_effect_type;
        this.themeScheme.led_effect_speed = slot.led_effect_speed;
        this.themeScheme.led_effect_angle = slot.led_effect_angle;
        this.themeScheme.led_effect_color_range = slot.led_effect_color_range;
        this.themeScheme.led_effect_mode = slot.led_effect_mode;
        this.themeScheme.al_rbg_colors = slot.al_rbg_colors;
        this.previewScheme.led_effect_type = slot.led_effect_type;
        this.previewScheme.led_effect_speed = slot.led_effect_speed;
        this.previewScheme.led_effect_angle = slot.led_effect_angle;
        this.previewScheme.led_effect_color_range = slot.led_effect_color_range;
        this.previewScheme.led_effect_mode = slot.led_effect_mode;
        this.previewScheme.al_rbg_colors = slot.al_rbg_colors;
    }

    public List<AMCustomBackground> getBackgroundList() {
        return PresetRegistry.getBackgrounds(this.context);
    }

    /**
     * themeScheme shows the background image only when asked and the file exists; otherwise it
     * uses solid colours.
     */
    public void applyBackgroundImage(boolean hasImage) {
        if (hasImage && hasBackgroundImageFile()) {
            Drawable drawable = createBackgroundDrawable();
            this.themeScheme.background.setBackgroundImage(drawable);
        } else {
            this.themeScheme.background.setBackgroundSolid();
        }
    }

    public List<AMCustomFuncKeyLabelColors> getFuncKeyLabelColorList() {
        return PresetRegistry.getFuncKeyLabelColors(this.context);
    }

    /**
     * Sets themeScheme's background from a preset or, for -1, from customBgColor, and records the
     * index. The fields are written into the existing background object, which keeps its image.
     * The top bar and menu take the dark and dark font colours; applyKeyColorIndex and
     * setPreviewTopColor may overwrite them afterwards.
     */
    public void applyBackgroundIndex(int index) {
        AMCustomBackground background;
        if (index == -1) {
            if (this.customBgColor != 0) {
                int lightColor = NetworkUtils.lightenColor(this.customBgColor, 0.8f);
                int darkColor = NetworkUtils.darkenColor(this.customBgColor, 0.8f);
                int baseFontColor = this.customBgColor;
                int darkFontColor = NetworkUtils.darkenColor(this.customBgColor, 1.0f);
                int lightFontColor = NetworkUtils.lightenColor(this.customBgColor, 1.0f);
                background = new AMCustomBackground("custom", this.customBgColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
            } else {
                background = PresetRegistry.getBackgrounds(this.context).get(0);
            }
        } else {
            background = PresetRegistry.getBackgrounds(this.context).get(index);
        }
        
        this.backgroundIndex = index;
        this.themeScheme.background.name = background.name;
        this.themeScheme.background.baseColor = background.baseColor;
        this.themeScheme.background.lightColor = background.lightColor;
        this.themeScheme.background.darkColor = background.darkColor;
        this.themeScheme.background.baseFontColor = background.baseFontColor;
        this.themeScheme.background.lightFontColor = background.lightFontColor;
        this.themeScheme.background.darkFontColor = background.darkFontColor;
        this.themeScheme.topColor = background.darkColor;
        this.themeScheme.topMenuColor = background.darkFontColor;
    }

    public List<AMCustomKeyColors> getKeyColorList() {
        return PresetRegistry.getKeyColors(this.context);
    }

    /**
     * For -1 with no custom colour, preset 1 is used but the index stays -1, so saveSlot then
     * stores that preset's base colour as a custom colour.
     */
    public void applyFuncKeyLabelIndex(int index) {
        AMCustomFuncKeyLabelColors funcKeyLabelColors;
        if (index == -1) {
            if (this.customFuncFontColor != 0) {
                funcKeyLabelColors = new AMCustomFuncKeyLabelColors(this.customFuncFontColor);
            } else {
                funcKeyLabelColors = PresetRegistry.getFuncKeyLabelColors(this.context).get(1);
            }
        } else {
            funcKeyLabelColors = PresetRegistry.getFuncKeyLabelColors(this.context).get(index);
        }
        this.funcKeyLabelColorIndex = index;
        this.themeScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(funcKeyLabelColors);
    }

    public List<AMCustomKeyLabelColors> getKeyLabelColorList() {
        return PresetRegistry.getKeyLabelColors(this.context);
    }

    /**
     * Sets key colours and records the index. It always turns the function label colour custom
     * (-1) using the key colours' baseFontColor, which is why loadSlot applies the slot's function
     * label colour afterwards.
     */
    public void applyKeyColorIndex(int index) {
        AMCustomKeyColors keyColors;
        if (index == -1) {
            if (this.customKeyColor != 0) {
                int lightColor = NetworkUtils.lightenColor(this.customKeyColor, 0.8f);
                int darkColor = NetworkUtils.darkenColor(this.customKeyColor, 0.8f);
                int baseFontColor = getInstance().themeScheme.getFunctionalFont();
                int darkFontColor = NetworkUtils.darkenColor(this.customKeyColor, 0.8f);
                int lightFontColor = NetworkUtils.lightenColor(this.customKeyColor, 0.8f);
                keyColors = new AMCustomKeyColors(this.customKeyColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
            } else {
                keyColors = PresetRegistry.getKeyColors(this.context).get(0);
            }
        } else {
            keyColors = PresetRegistry.getKeyColors(this.context).get(index);
        }
        
        this.keyColorIndex = index;
        this.themeScheme.keyColor = new AMCustomKeyColors(keyColors);
        this.funcKeyLabelColorIndex = -1;
        this.themeScheme.keyFuncLabelColor = new AMCustomFuncKeyLabelColors(keyColors.baseFontColor);
        this.themeScheme.background.darkColor = keyColors.darkColor;
        this.themeScheme.topColor = keyColors.darkColor;
    }

    public File getBackgroundFile() {
        return DiyFileUtils.getFile(this.context, CustomThemeManager.getInstance().getCurrentBackgroundPath());
    }

    /**
     * Same choice as applyKeyLabelPreset, applied to themeScheme with the index recorded.
     */
    public void applyKeyLabelIndex(int index) {
        AMCustomKeyLabelColors keyLabelColors;
        if (index == -1) {
            if (this.customFontColor != 0) {
                int lightColor = NetworkUtils.lightenColor(this.customFontColor, 0.8f);
                int darkColor = NetworkUtils.darkenColor(this.customFontColor, 0.8f);
                int baseFontColor = this.customFontColor;
                int darkFontColor = NetworkUtils.darkenColor(this.customFontColor, 1.0f);
                int lightFontColor = NetworkUtils.lightenColor(this.customFontColor, 1.0f);
                keyLabelColors = new AMCustomKeyLabelColors(this.customFontColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
            } else {
                keyLabelColors = PresetRegistry.getKeyLabelColors(this.context).get(1);
            }
        } else {
            keyLabelColors = PresetRegistry.getKeyLabelColors(this.context).get(index);
        }
        this.keyLabelColorIndex = index;
        this.themeScheme.keyLabelColor = new AMCustomKeyLabelColors(keyLabelColors);
    }

    /**
     * File for the preview path CustomThemeManager gives for this level, resolved through
     * DiyFileUtils.
     */
    public File getSlotFile(int level) {
        return DiyFileUtils.getFile(this.context, CustomThemeManager.getInstance().previewPathFor(level));
    }

    /**
     * Stores a new shape built from the preset rather than the preset object itself.
     */
    public void applyKeyShapeIndex(int index) {
        AMCustomKeyShape keyShape = PresetRegistry.getKeyShapes().get(index);
        this.keyShapeIndex = index;
        this.themeScheme.keyShape = new AMCustomKeyShape(keyShape);
    }

    /**
     * Derives a full background from one colour: light and dark fills with factor 0.8, dark and
     * light font shades with factor 1.0, and the colour itself as base font colour.
     */
    public AMCustomBackground createBackgroundFromSlot(AMCustomSlot slot) {
        int baseColor = slot.bg_color;
        int lightColor = NetworkUtils.lightenColor(baseColor, 0.8f);
        int darkColor = NetworkUtils.darkenColor(baseColor, 0.8f);
        int darkFontColor = NetworkUtils.darkenColor(baseColor, 1.0f);
        int lightFontColor = NetworkUtils.lightenColor(baseColor, 1.0f);
        return new AMCustomBackground("custom", baseColor, lightColor, darkColor, baseColor, darkFontColor, lightFontColor);
    }

    /**
     * Replacing the scheme ends its sharing with previewScheme, which keeps pointing at the old
     * object.
     */
    public void setThemeScheme(AMCustomThemeScheme scheme) {
        this.themeScheme = scheme;
    }

    /**
     * Same derivation as createBackgroundFromSlot, used for key labels.
     */
    public AMCustomKeyLabelColors createKeyLabelColors(int baseColor) {
        int lightColor = NetworkUtils.lightenColor(baseColor, 0.8f);
        int darkColor = NetworkUtils.darkenColor(baseColor, 0.8f);
        int darkFontColor = NetworkUtils.darkenColor(baseColor, 1.0f);
        int lightFontColor = NetworkUtils.lightenColor(baseColor, 1.0f);
        return new AMCustomKeyLabelColors(baseColor, lightColor, darkColor, baseColor, darkFontColor, lightFontColor);
    }

    /**
     * Writes the top bar colour to both schemes.
     */
    public void setPreviewTopColor(int color) {
        this.themeScheme.background.darkColor = color;
        this.themeScheme.topColor = color;
        this.previewScheme.background.darkColor = color;
        this.previewScheme.topColor = color;
    }

    /**
     * Builds key colours from one base colour, with fill and font shades from factor 0.8. When the
     * key shape draws a key background and transparency is below 70, the base font colour is the
     * key label font colour; otherwise it is the background's font colour. Example: transparency
     * 50 with a visible key background takes keyLabelColor, while 80 takes the background.
     */
    public AMCustomKeyColors createKeyColors(int baseColor) {
        int lightColor = NetworkUtils.lightenColor(baseColor, 0.8f);
        int darkColor = NetworkUtils.darkenColor(baseColor, 0.8f);
        int baseFontColor;
        if (this.themeScheme.keyShape.backgroundVisible && this.themeScheme.transparency < 70) {
            baseFontColor = this.themeScheme.keyLabelColor.baseFontColor;
        } else {
            baseFontColor = this.themeScheme.background.baseFontColor;
        }
        int darkFontColor = NetworkUtils.darkenColor(baseColor, 0.8f);
        int lightFontColor = NetworkUtils.lightenColor(baseColor, 0.8f);
        return new AMCustomKeyColors(baseColor, lightColor, darkColor, baseFontColor, darkFontColor, lightFontColor);
    }

    /**
     * Writes the top menu colour to both schemes.
     */
    public void setPreviewTopMenuColor(int color) {
        this.themeScheme.background.darkFontColor = color;
        this.themeScheme.topMenuColor = color;
        this.previewScheme.background.darkFontColor = color;
        this.previewScheme.topMenuColor = color;
    }

    /**
     * Changes only themeScheme; setPreviewTopTransparency covers the preview.
     */
    public void setTopTransparency(int transparency) {
        this.themeScheme.top_transparency = transparency;
    }

    public List<AMCustomKeyShape> getKeyShapeList() {
        return PresetRegistry.getKeyShapes();
    }

    public void setTransparency(int transparency) {
        this.themeScheme.transparency = transparency;
    }

    public int getSavedLedEffectAngle() {
        return CustomThemeManager.getInstance().getLedEffectAngle();
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setAlRgbColors(ArrayList<Integer> rgbColors) {
        this.themeScheme.al_rbg_colors = rgbColors;
    }

    /**
     * Records a simple theme id in the theme database and makes it the active theme.
     */
    public class SaveSimpleDiyTask extends AsyncTask<Void, Void, Void> {
        public ThemeManager presetStore = ThemeManager.getInstance();
        public String simpleId;

        public SaveSimpleDiyTask(String simpleId) {
            this.simpleId = simpleId;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs on a worker thread and adds the id to the database's simple DIY list.
            ThemeManager.database.addSimpleDiyInList(this.simpleId);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after the write: it selects the theme, then tells listeners
            // the theme set changed.
            super.onPostExecute(result);
            ThemeManager.getInstance().selectTheme(this.simpleId);
            ThemeManager.getInstance().notifyThemesChanged();
        }
    }
}
