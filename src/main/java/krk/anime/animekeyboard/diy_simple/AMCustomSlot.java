/*
 * Records one saved custom-theme slot: list indexes for background, key colour, label colour,
 * shape and function-label colour, transparencies, direct colours, a GIF background path and LED
 * effect settings. removeTheme resets every field to sentinel values (-1 for indexes, 0 for
 * colours) and marks the slot deleted; enableTheme and updateTheme attach a description and clear
 * that mark. The no-argument constructor calls removeTheme, so a new slot starts empty and
 * deleted. The description is transient, so after deserialization it is null until enableTheme
 * runs again.
 */
package krk.anime.animekeyboard.diy_simple;

import android.graphics.Shader;

import java.io.Serializable;
import java.util.ArrayList;

import app.background.DefaultColors;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.diy.models.AMInstalledThemeDescription;

public class AMCustomSlot implements Serializable {
    /**
     * -1 means no background chosen; the other index fields use the same sentinel.
     */
    int indexBackground;
    boolean hasImage;
    int indexKeyColor;
    int indexKeyLabelColor;
    int indexKeyShape;
    int indexFuncKeyLabelColor;
    int transparency;
    int top_transparancy;
    int topBarColor;
    int topMenuColor;
    int bg_color = 0;
    int font_color = 0;
    int key_color = 0;
    int func_font_color = 0;
    String gif_bg_path = "";
    /**
     * Not serialized; it must be restored with enableTheme after loading.
     */
    transient AMInstalledThemeDescription description;
    private boolean isDeleted;

    int led_effect_type = 0;
    int led_effect_speed = 20;
    int led_effect_color_range = 50;
    int led_effect_angle = 0;
    Shader.TileMode led_effect_mode = Shader.TileMode.MIRROR;
    ArrayList<Integer> al_rbg_colors;

    public AMCustomThemeScheme cts;

    public AMCustomSlot() {
        this.removeTheme();
    }

    /**
     * Creates a live slot: isDeleted is set false here. func_label_color is stored as
     * indexFuncKeyLabelColor, and the effect colour list is kept by reference.
     */
    public AMCustomSlot(String path, int bgIndex, boolean hasImage, int keyColor, int labelColor, int keyShape, int transparency, int topTransparency, AMInstalledThemeDescription description, int bg_color, int font_color, int key_color, int func_font_color, int func_label_color, int topBar_color, int topMenu_color, int effect_type, int effect_speed, int effect_angle, int effect_color_range, Shader.TileMode effect_mode, ArrayList<Integer> al_effect_colors) {
        this.gif_bg_path = path;
        this.indexBackground = bgIndex;
        this.hasImage = hasImage;
        this.indexKeyColor = keyColor;
        this.indexKeyLabelColor = labelColor;
        this.indexKeyShape = keyShape;
        this.transparency = transparency;
        this.top_transparancy = topTransparency;
        this.description = description;
        this.isDeleted = false;
        this.bg_color = bg_color;
        this.font_color = font_color;
        this.key_color = key_color;
        this.func_font_color = func_font_color;
        this.indexFuncKeyLabelColor = func_label_color;
        this.topBarColor = topBar_color;
        this.topMenuColor = topMenu_color;
        this.led_effect_type = effect_type;
        this.led_effect_speed = effect_speed;
        this.led_effect_angle = effect_angle;
        this.led_effect_color_range = effect_color_range;
        this.led_effect_mode = effect_mode;
        this.al_rbg_colors = al_effect_colors;
    }

    /*
     * My theme management functions
     */

    public void updateTheme(int bg, boolean hasImage, int keyColor, int keyShape, int keyTransp, AMInstalledThemeDescription desc) {
        // Only these five fields and the description change; label colours, top transparency,
        // direct colours and LED settings keep their values.
        this.indexBackground = bg;
        this.hasImage = hasImage;
        this.indexKeyColor = keyColor;
        this.indexKeyShape = keyShape;
        this.transparency = keyTransp;
        this.enableTheme(desc);
    }

    /**
     * Returns the slot to its empty state. Defaults match the field initialisers: speed 20, colour
     * range 50, angle 0, MIRROR tile mode.
     */
    public void removeTheme() {
        this.indexBackground = -1;
        this.hasImage = false;
        this.indexKeyColor = -1;
        this.indexKeyLabelColor = -1;
        this.indexKeyShape = -1;
        this.transparency = -1;
        this.top_transparancy = 0;
        this.indexFuncKeyLabelColor = -1;
        this.topBarColor = -1;
        this.topMenuColor = -1;
        this.description = null;
        this.isDeleted = true;
        this.bg_color = 0;
        this.font_color = 0;
        this.key_color = 0;
        this.func_font_color = 0;
        this.led_effect_type = 0;
        this.led_effect_speed = 20;
        this.led_effect_color_range = 50;
        this.led_effect_angle = 0;
        this.led_effect_mode = Shader.TileMode.MIRROR;
        // The default colour list comes from the application's static context, which must be set
        // before any slot is created or cleared.
        this.al_rbg_colors = DefaultColors.getDefaultColors(MyKeyboardApplication.mContext);
    }

    public void enableTheme(AMInstalledThemeDescription desc) {
        this.description = desc;
        this.isDeleted = false;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public AMInstalledThemeDescription getDescription() {
        return this.description;
    }
}
