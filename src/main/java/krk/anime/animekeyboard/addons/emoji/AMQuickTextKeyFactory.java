/*
 * Loads quick-text emoji add-ons through the add-on factory base class and builds each add-on's
 * key from its XML attributes. It parses each enabled add-on's popup keyboard into a list of
 * Emoji, kept in emojiList. Every add-on is reported as enabled; the chosen emoji set is instead a
 * package name stored in shared preferences. setAddOnName collects theme names and packages side
 * by side. setEmojiTheme switches the stored package, drops the stored history and reloads the
 * emoji lists.
 */
package krk.anime.animekeyboard.addons.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import emoji.Emoji;
import emoji.EmojiKeyParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import krk.anime.animekeyboard.addons.AMAddOnsFactory;
import krk.anime.animekeyboard.R;

public class AMQuickTextKeyFactory extends AMAddOnsFactory.SingleAddOnsFactory<AMQuickTextKey> {
    private static final String TAG = "QuickTextKeyFactory";

    private final List<List<Emoji>> emojiList = new ArrayList<>();
    private final List<String> emojiThemeNames = new ArrayList<>();
    private final List<String> emojiThemePkgs = new ArrayList<>();

    /**
     * Hands the identifying strings, preference prefix and default XML resource to the superclass,
     * then requests the enabled add-ons once during construction.
     */
    public AMQuickTextKeyFactory(Context context) {
        super(context, "ASK_QKF",
                "com.sticker.keyboard.plugin.new.KEYBOARD_EMOJI",
                "com.sticker.melons.keyboard.emoji.EMOJI_ICON",
                "QuickTextKeys", "QuickTextKey",
                "quick_text_",
                R.xml.quick_text_keys,
                R.string.default_quick_text_key_id, true);
        getEnabledAddOns();
    }

    /**
     * Every add-on counts as enabled, and setAddOnEnabled ignores its arguments, so enabled state
     * cannot be switched per id here. The selected emoji set lives in the separate enabled-package
     * preference.
     */
    @Override
    public boolean isAddOnEnabledByDefault(CharSequence addOnId) {
        return true;
    }

    @Override
    public boolean isAddOnEnabled(CharSequence id) {
        return true;
    }

    @Override
    public void setAddOnEnabled(CharSequence id, boolean enabled) {

    }

    // Returns null when the enabled package is not installed
    @SuppressLint("WrongConstant")
    public Context getEnabledPkgContext() {
        // CONTEXT_IGNORE_SECURITY allows a context for another package's resources; callers must
        // handle the null result.
        try {
            return mContext.createPackageContext(getEnabledAddOnPkg(), Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The lookup key is mPrefIdPrefix followed by enabled_emoji_id; when nothing is stored, the
     * host app's own package name is returned.
     */
    @Override
    public String getEnabledAddOnPkg() {
        // Default to built-in
        return mSharedPreferences.getString(mPrefIdPrefix + "enabled_emoji_id", mContext.getPackageName());
    }

    @Override
    public AMQuickTextKey createConcreteAddOn(Context context, Context remoteContext, CharSequence id, CharSequence name, CharSequence description,
                                              boolean isHidden, int sortIndex, AttributeSet attrs) {
        final int popupKeyboardResId = attrs.getAttributeResourceValue(null, "popupKeyboard", 0);
        final int popupListTextResId = attrs.getAttributeResourceValue(null, "popupListText", 0);
        final int popupListOutputResId = attrs.getAttributeResourceValue(null, "popupListOutput", 0);
        final int popupListIconsResId = attrs.getAttributeResourceValue(null, "popupListIcons", 0);
        final int iconResId = attrs.getAttributeResourceValue(null, "keyIcon", 0);
        final int iconPreviewResId = attrs.getAttributeResourceValue(null, "iconPreview", 0);
        // A key needs a nonzero keyIcon plus either a popupKeyboard or both popupListText and
        // popupListOutput. For example, popupKeyboard 0, popupListText 5, popupListOutput 0
        // throws, while popupKeyboard 7 alone passes. popupListIcons and iconPreview may stay 0.
        if (((popupKeyboardResId == 0) && ((popupListTextResId == 0) || (popupListOutputResId == 0)))
                || (iconResId == 0)) {
            throw new RuntimeException(String.format(Locale.US,
                    "Missing details for creating QuickTextKey! prefId %s, popupKeyboardResId: %d, popupListTextResId: %d, popupListOutputResId: %d, (iconResId: %d)",
                    id, popupKeyboardResId, popupListTextResId, popupListOutputResId, iconResId));
        }

        return new AMQuickTextKey(context, remoteContext, id, name,
                popupKeyboardResId, popupListTextResId, popupListOutputResId, popupListIconsResId, iconResId, iconPreviewResId,
                isHidden, description, sortIndex);
    }

    @Override
    public void loadAddOns() {
        super.loadAddOns();

        // emojiList is cleared and rebuilt, so entry i holds the parsed popup keyboard of the i-th
        // add-on returned by getEnabledAddOns. The add-on's resource mapping translates its remote
        // attributes during parsing.
        final List<AMQuickTextKey> addOns = getEnabledAddOns();
        emojiList.clear();
        for (AMQuickTextKey addOn : addOns) {
            final List<Emoji> list = EmojiKeyParser.parseKeyboardXml(addOn.getPackageContext(), addOn.getPopupKeyboardResId(),
                    addOn.getResourceMapping());
            emojiList.add(list);
        }
    }

    @Override
    public void setAddOnName(String addOnName, String addOnApi) {
        // Remember each theme's name and package once
        if (!TextUtils.isEmpty(addOnName) && !emojiThemePkgs.contains(addOnApi))
        {
            // Keying on the package keeps emojiThemeNames and emojiThemePkgs the same length and
            // index-aligned. An empty name adds neither, while the same name under a different
            // package is still added.
            emojiThemeNames.add(addOnName);
            emojiThemePkgs.add(addOnApi);
        }
    }

    @Override
    public String getThemeNameMetaName() {
        return "com.sticker.melons.keyboard.emoji.EMOJI_NAME";
    }

    /**
     * Public entry point that forces a full reload of add-ons and emoji lists.
     */
    public void loadData() {
        loadAddOns();
    }

    public List<List<Emoji>> getAllEmoji() {
        // Lazy load on first use. If no add-ons are found, the list stays empty and every call
        // repeats the load.
        if (emojiList.size() == 0) {
            loadAddOns();
        }
        return emojiList;
    }

    @Override
    public List<String> getEmojiThemePkgs() {
        // Returns the internal list itself, so callers see later additions, and any change they
        // make alters this factory's state.
        return emojiThemePkgs;
    }

    public void setEmojiTheme(String packageName) {
        // Choosing the package already enabled does nothing. packageName must not be null because
        // equals is called on it.
        if (!packageName.equals(getEnabledAddOnPkg())) {
            SharedPreferences.Editor editorSp = mSharedPreferences.edit();
            final String key = "quick_text_enabled_emoji_id";
            editorSp.putString(key, packageName);
            // The stored history belongs to the previous theme
            editorSp.remove("HistoryQuickTextKey_encoded_history_key");
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new package before loadAddOns runs.
            editorSp.apply();
            loadAddOns();
        }
    }
}
