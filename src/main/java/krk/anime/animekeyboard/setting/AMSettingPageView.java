/*
 * Builds the keyboard's settings page as a four-column grid of icon-and-label items and keeps each
 * icon in step with its stored on/off state. loadContent fills the page's item list, wires a new
 * SettingAdapter over it and, on first show only, runs a short upward scroll animation that
 * onDetachedFromWindow cancels. The adapter hands each position to an ItemViewHolder, whose bind
 * reads the item's current state to pick its icon and sets its label margins. A click either flips
 * a stored setting and swaps the icon, or passes the item code to the ActionHandler. A flipped
 * setting is stored in the default SharedPreferences or per theme id through SettingsPrefs, and
 * the keyboard is then told about the change.
 */
package krk.anime.animekeyboard.setting;

import app.prefs.SettingsPrefs;
import app.prefs.ListUtils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;

import androidx.core.content.ContextCompat;

import listener.ActionHandler;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.addons.theme.AMSettingPalettesViewParam;
import anime.animekeyboard.effects.AMTapEffectController;

import page.SettingItem;
import page.SettingItems;
import page.SettingPage;

/**
 * Settings page shown as a four-column grid. Each loadContent call rebuilds the item list and the
 * adapter, and may run a one-time scroll animation.
 */
public class AMSettingPageView extends SettingPage {

    /**
     * Default SharedPreferences, set on the first loadContent and handed to every adapter; the
     * one-time animation flag is stored here as well.
     */
    public SharedPreferences prefs;
    public List<SettingItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * A new adapter is created on every loadContent call, so the grid is rebound from scratch each
     * time.
     */
    public SettingAdapter adapter;
    /**
     * Set only when the first-run animation starts; onDetachedFromWindow clears it only if it is
     * still running.
     */
    public ValueAnimator animator;

    public AMSettingPageView(Context context) {
        super(context);
    }

    public AMSettingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMSettingPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the page: item list, grid, adapter and background color. It may be called more than
     * once for the same view.
     */
    @Override
    public void loadContent(Context context) {
        // Preferences are looked up only once. Later loadContent calls reuse the same instance.
        if (this.prefs == null)
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The list is cleared before refilling so repeated loadContent calls do not duplicate items.
        // The adapter holds this same list instance.
        this.items.clear();
        this.items.addAll(SettingItems.create(context));
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The GIF search item is inserted at index 5 only in portrait. The list from
            // SettingItems.create must then hold at least five items, or ArrayList.add throws
            // IndexOutOfBoundsException; with exactly five the item is appended.
            this.items.add(5, new SettingItem(context.getString(R.string.setting_item_gif_search), R.drawable.ic_setting_gif_search, -10016));
        }
        // The span count of 4 must match the 4 used by SettingAdapter.isLastRow, or the extra
        // bottom margin lands on the wrong items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        // am_menu_setting must already be in this view's hierarchy when loadContent runs;
        // otherwise recyclerView is null and the next line throws.
        this.recyclerView = findViewById(R.id.am_menu_setting);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // ime, handler, withPreview and palette are not declared in this class, so they come from
        // SettingPage and must be set before loadContent.
        this.adapter = new SettingAdapter(context, this.items, this.ime, this.handler, this.prefs, this.withPreview, this.palette);
        this.recyclerView.setAdapter(this.adapter);

        // One-time scroll animation, shown until the flag is stored
        if (!prefs.getBoolean("animation_setting_page", false)) {
            // Jumping to the last item first gives the upward scrollBy calls below room to move
            // through the list.
            recyclerView.scrollToPosition(this.adapter.getItemCount() - 1);
            // FractionEvaluator ignores the 0f value and returns the timing fraction itself, so
            // the animated value runs from 0 to 1 over the 500 ms.
            animator = ValueAnimator.ofObject(new FractionEvaluator(), .0f);
            animator.setDuration(500L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float factor = (float) animation.getAnimatedValue();
                    // The offset is recomputed from the full height on every frame, not as a
                    // delta. At 250 ms with a height of 800 px, factor 0.5 gives scrollBy(0, -400).
                    recyclerView.scrollBy(0, -(int) (recyclerView.getHeight() * factor));
                }
            });
            animator.start();
            // The flag is written right after start, not when the animation ends, so an animation
            // that is cancelled on detach still counts as shown and never runs again.
            prefs.edit().putBoolean("animation_setting_page", true).apply();
        }

        // palette must be non-null here; its backgroundColor fills the whole grid behind the
        // items.
        this.recyclerView.setBackgroundColor(this.palette.backgroundColor);
        // The bottom divider is hidden on every load, not only the first.
        this.findViewById(R.id.setting_bottom_divider).setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further scrollBy calls on a view that has left the window. An animator
        // that has already finished is kept as it is.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Makes an object animator behave like a plain 0-to-1 float animator, whatever start and end
     * values it is given.
     */
    public static class FractionEvaluator implements TypeEvaluator<Float> {
        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            // With a linear interpolator, 125 ms into a 500 ms run gives fraction 0.25, and 0.25
            // is returned as the animated value.
            return fraction;
        }
    }

    /**
     * Inner class, so each holder keeps a reference to the enclosing page. It draws one grid cell
     * and handles taps on the whole cell view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SettingItem item;
        public LatinIME ime;
        public ActionHandler handler;
        public TextView label;
        public AppCompatImageView icon;

        public Context context;

        public SharedPreferences prefs;
        public AMSettingPalettesViewParam palette;
        public boolean withPreview;

        public AMKeyboardThemeAddOn themeAddOn;

        /**
         * Runs once per recycled cell. The theme add-on read here is kept for the holder's
         * lifetime, and its id keys the per-theme effect settings in both bind and onClick.
         */
        public ItemViewHolder(Context context, View view, boolean withPreview, AMSettingPalettesViewParam palette) {
            super(view);
            this.context = context;
            this.withPreview = withPreview;
            this.palette = palette;
            label = view.findViewById(R.id.text);
            icon = view.findViewById(R.id.icon);
            view.setOnClickListener(this);
            themeAddOn = MyKeyboardApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        }

        /**
         * Called on every rebind. It stores the item and its collaborators for onClick, sets the
         * label margins, and draws the on or off icon from the stored state. The lint suppression
         * covers setSupportImageTintList.
         */
        @SuppressLint("RestrictedApi")
        public void bind(SettingItem item, LatinIME ime, ActionHandler handler, SharedPreferences prefs, boolean isLastRow) {
            this.item = item;
            this.ime = ime;

            this.prefs = prefs;
            this.handler = handler;

            RelativeLayout.LayoutParams layoutParams4Label = (RelativeLayout.LayoutParams)this.label.getLayoutParams();
            // The dp values are scaled by screen density. At density 2.0 the top margin is 10 px,
            // and last-row cells get a 44 px bottom margin so the final row clears the page edge.
            layoutParams4Label.setMargins(0, (int) (5.0F * this.context.getResources().getDisplayMetrics().density), 0, isLastRow ? (int) (22.0F * this.context.getResources().getDisplayMetrics().density) : 0);
            this.label.setLayoutParams(layoutParams4Label);

            label.setText(item.getTitle());
            // This starts as the item's own icon and is replaced below only when a known toggle
            // reads as off.
            Drawable icon = ContextCompat.getDrawable(context, item.getIconRes());

            // Preference key string resource and its default value for toggle items
            int stringId = 0;
            // Every toggle here defaults to on when nothing is stored, except vibration, whose
            // default is read from the device settings.
            boolean defaultValue = true;
            boolean isOff = false;
            // Codes without a case keep stringId 0, so they skip the state lookup and show their
            // own icon.
            switch (item.getCode()) {
                case -10045: {
                    stringId = R.string.settings_key_number_row;
                    break;
                }
                case -10039: {
                    stringId = R.string.settings_key_falling_on;
                    break;
                }
                case -10037: {
                    stringId = R.string.settings_key_anim_on;
                    break;
                }
                case -10035: {
                    stringId = R.string.settings_key_sparkle_on;
                    break;
                }
                case -10033: {
                    stringId = R.string.settings_key_new_effect_on;
                    break;
                }
                case -10031: {
                    stringId = R.string.settings_key_old_effect_on;
                    break;
                }
                case -10010: {
                    stringId = R.string.settings_key_auto_correction;
                    break;
                }
                case -10009: {
                    stringId = R.string.settings_key_vibrate_on;
                    // This default must match the one onClick uses for vibration, or the drawn
                    // state and the flipped state would disagree for an unset key.
                    defaultValue = Settings.readVibrationEnabled(PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
                    break;
                }
                case -10008: {
                    stringId = R.string.settings_key_sound_on;
                    break;
                }
                case -10006: {
                    stringId = R.string.settings_key_show_suggestions;
                    break;
                }
            }

            if (stringId !=0) {

                // Each holder reads the same theme id here and in onClick, so a toggle changes
                // only the enabled theme's effect settings.
                String keyThemeId = themeAddOn.getId().toString();

                // The effect items are stored per theme id through SettingsPrefs, not under the
                // stringId key in prefs.
                if (item.getCode() == -10031) {
                    isOff = !SettingsPrefs.isOldEffectOn(context, keyThemeId);
                } else if (item.getCode() == -10033) {
                    isOff = !SettingsPrefs.isNewEffectOn(context, keyThemeId);
                } else if (item.getCode() == -10035) {
                    isOff = !SettingsPrefs.isSparkleOn(context, keyThemeId);
                } else if (item.getCode() == -10037) {
                    isOff = !SettingsPrefs.isAnimOn(context, keyThemeId);
                } else if (item.getCode() == -10039) {
                    isOff = !SettingsPrefs.isFallingOn(context, keyThemeId);
                } else {
                    // The general toggles are read by their string-resource key from the shared
                    // prefs passed in by the adapter.
                    isOff = !this.prefs.getBoolean(this.context.getString(stringId), defaultValue);
                }
            }

            // Icon for a setting that is switched off
            if (isOff) {
               switch (item.getCode()) {
                 case -10045: {
                     icon = this.context.getResources().getDrawable(R.drawable.ic_setting_number_row_off);
                     break;
                 }
                case -10039: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_falling_off);
                    break;
                }
                case -10037: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_anim_off);
                    break;
                }
                case -10035: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_sparkle_off);
                    break;
                }
                case -10033: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_new_effect_off);
                    break;
                }
                case -10031: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_effect_off);
                    break;
                }
                case -10010: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_autocorrect_off);
                    break;
                }
                case -10009: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_vibrate_off);
                    break;
                }
                case -10008: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_sound_off);
                    break;
                }
                case -10006: {
                    icon = this.context.getResources().getDrawable(R.drawable.ic_setting_suggest_off);
                    break;
                }
            }
            }

            // One state list tints both the icon and the label, built from the palette's content
            // and disabled colors.
            ColorStateList switcher = ListUtils.createColorStateList(palette.contentColor, palette.contentDisabledColor);
            this.icon.setImageDrawable(icon);
            this.icon.setSupportImageTintList(switcher);
            label.setTextColor(switcher);
        }

        /**
         * Acts on the item, ime, handler and prefs stored by the most recent bind, so it always
         * targets the item the cell currently shows.
         */
        @Override
        public void onClick(View v) {
            int stringId = 0;
            // Codes with a case here toggle a stored setting and never reach the handler. Every
            // other code is passed to handler.handleCommand and nothing more.
            switch (item.getCode()) {
                case -10045: {
                    stringId = R.string.settings_key_number_row;
                    break;
                }
                case -10039: {
                    stringId = R.string.settings_key_falling_on;
                    break;
                }
                case -10037: {
                    stringId = R.string.settings_key_anim_on;
                    break;
                }
                case -10035: {
                    stringId = R.string.settings_key_sparkle_on;
                    break;
                }
                case -10033: {
                    stringId = R.string.settings_key_new_effect_on;
                    break;
                }
                case -10031: {
                    stringId = R.string.settings_key_old_effect_on;
                    break;
                }
                case -10005: {
                    stringId = R.string.settings_key_popup_on;
                    break;
                }
                case -10010: {
                    stringId = R.string.settings_key_auto_correction;
                    break;
                }
                case -10009: {
                    stringId = R.string.settings_key_vibrate_on;
                    break;
                }
                case -10008: {
                    stringId = R.string.settings_key_sound_on;
                    break;
                }
                case -10006: {
                    stringId = R.string.settings_key_show_suggestions;
                    break;
                }
                default: {
                    // Codes with no case here are commands. stringId stays 0, so the whole toggle
                    // block below is skipped for them.
                    handler.handleCommand(ime, item.getCode());
                    break;
                }
            }

            if (stringId !=0) {

                // Previous state of the setting; stays true when nothing was toggled
                boolean isOn;
                // Must match the theme key used in bind so that the icon drawn later reflects the
                // same per-theme entry.
                String keyThemeId = themeAddOn.getId().toString();

                if (item.getCode() == -10008 ) {
                    // Sound on/off lives in the shared prefs with a default of true, but it may
                    // only be flipped once a click sound id is stored for this theme.
                    boolean isOld = prefs.getBoolean(context.getString(stringId), true);
                    // If the chosen sound id is empty, the user is asked to pick one and the
                    // stored setting is left unchanged.
                    if (SettingsPrefs.getClickSoundId(context, keyThemeId).equalsIgnoreCase("")) {
                        Toast toast = Toast.makeText(context, "Select sound from list...!", Toast.LENGTH_SHORT);
                        toast.show();
                        // With isOn true, the icon switch below picks the off drawable for this
                        // item.
                        isOn = true;
                    } else {
                        prefs.edit().putBoolean(context.getString(stringId), !isOld).apply();
                        // Example: isOld true stores false and leaves isOn true, so the sound_off
                        // icon is shown.
                        isOn = isOld;
                    }
                } else if (item.getCode() == -10031) {
                    // Each effect toggle follows the same pattern as sound: read the per-theme
                    // state, refuse with a toast when no effect id is chosen, else store the
                    // inverse through SettingsPrefs.
                    boolean isOld = SettingsPrefs.isOldEffectOn(context, keyThemeId);
                    if (SettingsPrefs.getClickOldEffectId(context, keyThemeId).equalsIgnoreCase("")) {
                        Toast toast = Toast.makeText(context, "Select effect from list...!", Toast.LENGTH_SHORT);
                        toast.show();
                        isOn = true;
                    } else {
                        SettingsPrefs.setOldEffectOnOff(context, !isOld, keyThemeId);
                        isOn = isOld;
                    }
                } else if (item.getCode() == -10033) {
                    boolean isNew = SettingsPrefs.isNewEffectOn(context, keyThemeId);
                    if (SettingsPrefs.getClickNewEffectId(context, keyThemeId).equalsIgnoreCase("")) {
                        Toast toast = Toast.makeText(context, "Select effect from list...!", Toast.LENGTH_SHORT);
                        toast.show();
                        isOn = true;
                    } else {
                        SettingsPrefs.setNewEffectOnOff(context, !isNew, keyThemeId);
                        isOn = isNew;
                    }
                } else if (item.getCode() == -10035) {
                    boolean isNew = SettingsPrefs.isSparkleOn(context, keyThemeId);
                    if (SettingsPrefs.getSparkleId(context, keyThemeId).equalsIgnoreCase("")) {
                        Toast toast = Toast.makeText(context, "Select sparkle from list...!", Toast.LENGTH_SHORT);
                        toast.show();
                        isOn = true;
                    } else {
                        SettingsPrefs.setSparkleOnOff(context, !isNew, keyThemeId);
                        // Sparkle, animation and falling changes are pushed to the running
                        // keyboard through the static LatinIME.lIme, so that instance must exist
                        // when these items are tapped.
                        LatinIME.lIme.notifySparkle();
                        isOn = isNew;
                    }
                } else if (item.getCode() == -10037) {
                    boolean isNew = SettingsPrefs.isAnimOn(context, keyThemeId);
                    if (SettingsPrefs.getAnimId(context, keyThemeId).equalsIgnoreCase("")) {
                        Toast toast = Toast.makeText(context, "Select animation from list...!", Toast.LENGTH_SHORT);
                        toast.show();
                        isOn = true;
                    } else {
                        SettingsPrefs.setAnimOnOff(context, !isNew, keyThemeId);
                        LatinIME.lIme.notifyAnim();
                        isOn = isNew;
                    }
                } else if (item.getCode() == -10039) {
                    boolean isNew = SettingsPrefs.isFallingOn(context, keyThemeId);
                    if (SettingsPrefs.getFallingId(context, keyThemeId).equalsIgnoreCase("")) {
                        Toast toast = Toast.makeText(context, "Select falling from list...!", Toast.LENGTH_SHORT);
                        toast.show();
                        isOn = true;
                    } else {
                        SettingsPrefs.setFallingOnOff(context, !isNew, keyThemeId);
                        LatinIME.lIme.notifyFalling();
                        isOn = isNew;
                    }
                } else {
                    // Covers the remaining prefs toggles, including popup. Example: vibration
                    // unset with the device default off gives isNew false, stores true, and the
                    // vibrate_on icon is drawn.
                    boolean isNew = prefs.getBoolean(context.getString(stringId), item.getCode() != -10009 || Settings.readVibrationEnabled(PreferenceManager.getDefaultSharedPreferences(context), context.getResources()));
                    prefs.edit().putBoolean(context.getString(stringId), !isNew).apply();
                    isOn = isNew;
                }

                // The tap effect controller is reloaded after every toggle; any exception is
                // swallowed, so the icon update below still runs.
                try {
                    AMTapEffectController.instance.reload();
                } catch (Exception e) {
                }

                Drawable icon = null;
                   switch (item.getCode()) {
                    case -10045: {
                        // isOn is the state before the tap, so a setting that was on now shows its
                        // off drawable and the reverse.
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_number_row_off : R.drawable.ic_setting_number_row_on);
                        // The number row changes the keyboard layout itself, so the keyboard is
                        // rebuilt on every tap of this item.
                        KeyboardSwitcher.instance.reloadKeyboard();
                        break;
                    }
                    case -10039: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_falling_off : R.drawable.ic_setting_falling_on);
                        break;
                    }
                    case -10037: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_anim_off : R.drawable.ic_setting_anim_on);
                        break;
                    }
                    case -10035: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_sparkle_off : R.drawable.ic_setting_sparkle_on);
                        break;
                    }
                    case -10033: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_new_effect_off : R.drawable.ic_setting_new_effect_on);
                        break;
                    }
                    case -10031: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_effect_off : R.drawable.ic_setting_effect_on);
                        break;
                    }
                    case -10010: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_autocorrect_off : R.drawable.ic_setting_autocorrect_on);
                        break;
                    }
                    case -10009: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_vibrate_off : R.drawable.ic_setting_vibrate_on);
                        break;
                    }
                    case -10008: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_sound_off : R.drawable.ic_setting_sound_on);
                        break;
                    }
                    case -10006: {
                        icon = context.getResources().getDrawable(isOn ? R.drawable.ic_setting_suggest_off : R.drawable.ic_setting_suggest_on);
                        break;
                    }
                }

                // Only -10005 reaches this point without a matching case, so its icon stays as
                // last bound.
                if (icon != null)
                    this.icon.setImageDrawable(icon);

            }
        }
    }

    /**
     * Inner adapter over the page's own item list, not a copy. Changes to that list show up here
     * once the adapter is notified or replaced.
     */
    public class SettingAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public LatinIME ime;
        public LayoutInflater inflater;
        public List<SettingItem> items;
        public ActionHandler handler;

        public Context context;

        public SharedPreferences prefs;
        public AMSettingPalettesViewParam palette;
        public boolean withPreview;

        public SettingAdapter(Context context, List<SettingItem> items, LatinIME ime, ActionHandler handler, SharedPreferences prefs, boolean withPreview, AMSettingPalettesViewParam palette) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.items = items;
            this.ime = ime;
            this.handler = handler;
            this.prefs = prefs;
            this.withPreview = withPreview;
            this.palette = palette;
        }

        /**
         * Tells whether a position falls in the final row of a four-column grid. For count 10, the
         * remainder is 2 and the last row starts at 8, so positions 8 and 9 qualify. For count 8
         * the remainder is 0, so positions 4 to 7 qualify.
         */
        public final boolean isLastRow(int count, int position) {
            int remainder = count % 4;
            int lastRowStart = count - (remainder == 0 ? 4 : remainder);
            return position >= lastRowStart;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            SettingItem item = this.items.get(position);
            // The list size is passed as the count, so last-row status follows the current list,
            // including the portrait-only extra item.
            holder.bind(item, this.ime, this.handler, this.prefs, this.isLastRow(this.items.size(), position));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cell is inflated with attachToRoot false because RecyclerView attaches item
            // views itself.
            return new ItemViewHolder(this.context, this.inflater.inflate(R.layout.am_setting_page_item, parent, false), this.withPreview, this.palette);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }
}
