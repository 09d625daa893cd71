/*
 * Keeps a list of custom theme slots and the index of the selected slot, and stores both in the
 * default SharedPreferences. The list is stored as a serialized LinkedList string and the index as
 * an int. One instance is created by init and fetched through getInstance. The constructor reads
 * the saved index and then the slots, and gives each slot a description that points to its preview
 * image under /themes/custom/<index>/. Calls that change the list go through saveSlots, which
 * writes the list and then notifies listeners. The getters for LED and color settings read from
 * the selected slot and return fixed defaults when the index is out of range.
 */
package krk.anime.animekeyboard.diy_simple;

import storage.DiyFileUtils;
import storage.ObjectSerializer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.background.DefaultColors;

import core.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.AMAddOnsFactory;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.diy.models.AMInstalledThemeDescription;

public class CustomThemeManager {

    public final static String CUSTOM_THEMES_DIR = "/themes/custom/";
    public final static String CUSTOM_IMAGE_FILE = "/custom_theme_image.png";
    public final static String PREVIEW_FILE = "/preview.jpg";

    /**
     * Singleton
     */
    public static CustomThemeManager instance;

    /**
     * A second call to init throws, and getInstance throws if init has not been called yet.
     */
    public static void init(Context context) {
        if (instance != null) throw new IllegalStateException();
        instance = new CustomThemeManager(context);
    }

    public static CustomThemeManager getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    /**
     * Because this is a HashSet, adding the same listener twice registers it once, and the order
     * of notification is not defined.
     */
    public Set<OnSlotsChangedListener> listeners;
    public Context context;
    public List<AMCustomSlot> slots;
    /**
     * The value -1 means the index has not been read from preferences yet. getSelectedSlotIndex
     * reads it again in that case.
     */
    public int selectedIndex;

    public CustomThemeManager(Context context) {
        this.listeners = new HashSet<>();
        this.selectedIndex = -1;

        this.context = context;
        // Defaults to 0 when no index has been saved.
        this.selectedIndex = loadSavedIndex();
        loadSlots();
    }

    public boolean isCustomEnabled() {
        return true;
    }

    public int getSelectedSlotIndex() {
        if (selectedIndex == -1) selectedIndex = loadSavedIndex();
        return resolveIndex(selectedIndex);
    }

    public int getLastIndex() {
        return slots.size() - 1;
    }

    /**
     * An index outside the list gives null instead of throwing.
     */
    public AMCustomSlot getSlot(int index) {
        int idx = resolveIndex(index);
        if (idx < 0 || idx >= slots.size()) {
            return null;
        } else {
            return slots.get(idx);
        }
    }

    /**
     * Every slot lookup passes through this method, and it currently returns the index unchanged.
     */
    public final int resolveIndex(int index) {
        return index;
    }

    public final int loadSavedIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(context.getResources().getString(R.string.settings_key_theme_index), 0);
    }

    public final void saveSelectedIndex(int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(context.getResources().getString(R.string.settings_key_theme_index), index).apply();
    }

    public final void saveSlots() {
        if (slots != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The list is copied into a LinkedList because readSlots only accepts a stored
            // LinkedList when reading it back.
            LinkedList<AMCustomSlot> linkedSlots = new LinkedList<>(slots);
            prefs.edit()
                    .putString(context.getResources().getString(
                            R.string.settings_key_theme_available_slots),
                            ObjectSerializer.serialize(linkedSlots))
                    .apply();
            // apply() writes in the background, but the listeners receive descriptions built from
            // the in-memory list, so they see the change at once.
            notifyListeners();
        }
    }

    public final List<AMCustomSlot> readSlots() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(
                context.getResources().getString(R.string.settings_key_theme_available_slots), null);

        List<AMCustomSlot> list = new ArrayList<>();
        // When nothing has been saved yet, this returns a new empty, modifiable list.
        if (value == null) return list;

        Object stored = ObjectSerializer.deserialize(value);
        // Any stored value that is not a LinkedList, including null, falls back to an empty list.
        if (stored instanceof LinkedList) {
            return (LinkedList<AMCustomSlot>) stored;
        } else {
            return list;
        }
    }

    public final AMInstalledThemeDescription createDescription(int index) {
        // The URI comes from the slot's preview path, for example "/themes/custom/2/preview.jpg"
        // for index 2. Every slot gets the same display name.
        String path = previewPathFor(index);
        File file = DiyFileUtils.getFile(context, path);

        Log.d("TAG", "file is oke, adding to installed theme");
        Uri uri = Uri.fromFile(file);
        String name = context.getString(R.string.theme_my_ink);
        return new AMCustomInstalledThemeDescription(uri, name, index);
    }

    public List<AMCustomSlot> loadSlots() {
        // The slots are read only once, and later calls return the cached list. Descriptions are
        // rebuilt from each position after reading.
        if (slots == null) {
            slots = readSlots();
            for (int i = 0; i < slots.size(); i++)
                slots.get(i).description = createDescription(i);
        }
        return slots;
    }

    public List<AMInstalledThemeDescription> getInstalledDescriptions() {
        List<AMInstalledThemeDescription> list = new ArrayList<>();
        // Gives one description per slot, in list order, including slots marked deleted, because
        // deleteSlot keeps them in the list.
        for (AMCustomSlot slot : slots)
            list.add(slot.description);
        return list;
    }

    public void selectSlot(int slot) {
        // An out-of-range slot falls back to 0. For example, slot 5 with 3 slots selects and saves
        // 0, and this happens even when the list is empty.
        if (slot < 0 || slot >= slots.size()) {
            slot = 0;
        }

        this.selectedIndex = slot;
        this.selectedIndex = resolveIndex(this.selectedIndex);
        saveSelectedIndex(this.selectedIndex);
    }

    /**
     * Appends newSize - currentSize new slots, for example three slots when going from 2 to 5, and
     * saves once at the end. currentSize is not checked against the real list size.
     */
    public void addSlots(int currentSize, int newSize) {
        for (int i = currentSize; i < newSize; i++) {
            AMCustomSlot slot = new AMCustomSlot();
            slot.description = createDescription(slots.size());
            slots.add(slots.size(), slot);
        }
        this.saveSlots();
    }

    /**
     * The first deleted slot, or the last slot when none is deleted.
     */
    public int getFreeSlotIndex() {
        // With an empty list, getLastIndex returns -1.
        for (int i = 0; i < slots.size(); i++)
            if (slots.get(i).isDeleted()) return i;
        return getLastIndex();
    }

    public int addSlot() {
        AMCustomSlot slot = new AMCustomSlot();
        // The size before adding equals the new slot's index, so the description points at the
        // correct preview path.
        slot.description = createDescription(slots.size());
        slots.add(slot);
        saveSlots();
        return getLastIndex();
    }

    public void saveSlot(int index, AMCustomSlot newSlot, View view,
            AMCustomThemeScheme diyThemeScheme) {
        // idx must already exist, because List.set throws for an index outside the list.
        int idx = resolveIndex(index);
        newSlot.cts = diyThemeScheme;
        newSlot.description = createDescription(idx);
        slots.set(idx, newSlot);
        // The list is saved, and listeners are notified, before the preview image is written to
        // the slot's preview path.
        saveSlots();
        String path = previewPathFor(idx);
        DiyFileUtils.saveViewToFile(context, view, path);
        // Only the in-memory selection changes here. The saved preference keeps its old value
        // until selectSlot is called.
        this.selectedIndex = idx;
    }

    /**
     * The theme registered under the slot's description id is removed from the theme factory when
     * one exists. The slot is then only marked removed, so the list keeps its length and the other
     * slots keep their indexes.
     */
    public void deleteSlot(int index) {
        int idx = resolveIndex(index);
        AMAddOnsFactory<AMKeyboardThemeAddOn> themeAddonFactory = ThemeManager.themeFactory;
        if (themeAddonFactory != null) {
            themeAddonFactory.removeThemeById(slots.get(idx).description.simple_id);
        }
        slots.get(idx).removeTheme();
        saveSlots();
        for (AMCustomSlot slot : slots) {
            if (!slot.isDeleted()) break;
        }
    }

    public String getPreviewPath() {
        return previewPathFor(selectedIndex);
    }

    public String previewPathFor(int index) {
        return CUSTOM_THEMES_DIR + index + PREVIEW_FILE;
    }

    public String getCurrentBackgroundPath() {
        return getBackgroundPath(selectedIndex);
    }

    /**
     * Uses the default image path when the list is empty or the slot has no GIF path, for example
     * "/themes/custom/0/custom_theme_image.png". When the list is not empty, index must be a valid
     * position.
     */
    public String getBackgroundPath(int index) {
        StringBuilder sb = new StringBuilder();
        if (slots == null || slots.size() < 1 || slots.get(index).gif_bg_path.equals("")) {
            sb.append(CUSTOM_THEMES_DIR);
            sb.append(index);
            sb.append(CUSTOM_IMAGE_FILE);
        } else {
            sb.append(slots.get(index).gif_bg_path);
        }
        return sb.toString();
    }

    /**
     * Listeners
     */

    public void addListener(OnSlotsChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnSlotsChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener gets its own newly built description list.
     */
    public void notifyListeners() {
        for (OnSlotsChangedListener listener : listeners)
            listener.onSlotsChanged(getInstalledDescriptions());
    }

    public interface OnSlotsChangedListener {

        void onSlotsChanged(List<AMInstalledThemeDescription> slots);
    }

    /**
     * When nothing valid is selected, this getter and the ones below return fixed defaults:
     * MIRROR, the default colors, 0, or null.
     */
    public Shader.TileMode getLedEffectMode() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return Shader.TileMode.MIRROR;
        }
        return slots.get(selectedIndex).led_effect_mode;
    }

    public ArrayList<Integer> getSelectedRgbColors() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return DefaultColors.getDefaultColors(context);
        }
        return slots.get(selectedIndex).al_rbg_colors;
    }

    public int getLedEffectType() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).led_effect_type;
    }

    public int getLedEffectSpeed() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).led_effect_speed;
    }

    public AMCustomSlot getSelectedSlot() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return null;
        }
        return slots.get(selectedIndex);
    }

    public int getLedEffectAngle() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).led_effect_angle;
    }

    public int getLedEffectColorRange() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).led_effect_color_range;
    }

    public int getTopTransparency() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).top_transparancy;
    }

    public int getTransparency() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).transparency;
    }

    public int getBackgroundIndex() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).indexBackground;
    }

    public int getKeyColorIndex() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        return slots.get(selectedIndex).indexKeyColor;
    }

    public int getKeyShapeIndex() {
        int indexKeyShape = 0;
        if (selectedIndex >= 0 && selectedIndex < slots.size()) {
            indexKeyShape = slots.get(selectedIndex).indexKeyShape;
        }
        // A negative stored key shape index is also clamped to 0.
        return indexKeyShape >= 0 ? indexKeyShape : 0;
    }

    public int getKeyLabelColorIndex() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            // The default label color index is 1, not 0.
            return 1;
        }
        return slots.get(selectedIndex).indexKeyLabelColor;
    }

    public int getFuncKeyLabelColorIndex() {
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 1;
        }
        return slots.get(selectedIndex).indexFuncKeyLabelColor;
    }
}
