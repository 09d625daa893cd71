/*
 * Static accessors that read and write app settings in the default SharedPreferences. Most of them
 * fix a key name and a default, then hand off to one of the typed get/put helpers at the end.
 * Reads go through the cached prefs field and writes through the cached prefsEditor field; each is
 * created on first use from whichever Context arrives first and is then shared by every helper.
 * Theme effect settings are kept per session by appending the session id to the key. A few setters
 * also push the new value into the running keyboard, the application object or the audio feedback
 * manager. Lists are stored as Base64-encoded JSON text and sets as native string sets.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsPrefs {

    /**
     * One editor is reused by every put helper, and each put calls apply right away, so no writes
     * are batched across calls. The helpers only create it while it is null, so later Contexts do
     * not replace it.
     */
    public static SharedPreferences.Editor prefsEditor = null;
    /**
     * Cached preferences used by the get helpers and the init methods, created lazily from the
     * first Context that finds it null.
     */
    public static SharedPreferences prefs = null;

    /**
     * Reads false until the matching setter has run once. The setters for these one-time flags
     * only ever write true, so nothing in this class clears them.
     */
    public static boolean isFirstShowAd(Context context) {
        return getBoolean(context, false, "first_show_ad");
    }

    public static void setFirstShowAd(Context context) {
        putBoolean(context, true, "first_show_ad");
    }


    public static boolean is24HourLeft(Context context) {
        return getBoolean(context, false, "24_hour_left");
    }
    public static void set24HourLeft(Context context) {
        putBoolean(context, true, "24_hour_left");
    }


    public static boolean isDefaultStickerCopied(Context context) {
        return getBoolean(context, false, "default_sticker_copied");
    }

    public static void setDefaultStickerCopied(Context context) {
        putBoolean(context, true, "default_sticker_copied");
    }

    public static boolean isFirstShowContactsGuide(Context context) {
        return getBoolean(context, false, "first_show_contacts_guide");
    }

    public static void setFirstShowContactsGuide(Context context) {
        putBoolean(context, true, "first_show_contacts_guide");
    }


    public static boolean isFirstShowSortGuide(Context context) {
        return getBoolean(context, false, "first_show_sort_guide");
    }

    public static void setFirstShowSortGuide(Context context) {
        putBoolean(context, true, "first_show_sort_guide");
    }


    /**
     * Per-session key: sessionId "s1" reads "keyboard_theme_sparkle_onoff_s1". A null sessionId
     * concatenates as the text "null", and a session never written reads false.
     */
    public static boolean isSparkleOn(Context context, String sessionId) {
        return getBoolean(context, false, "keyboard_theme_sparkle_onoff_" + sessionId);
    }

    public static void setSparkleOnOff(Context context, boolean onOff, String sessionId) {
        putBoolean(context, onOff, "keyboard_theme_sparkle_onoff_" + sessionId);
    }

    /**
     * Returns "" when this session has no stored id; the other per-session id getters below follow
     * the same rule.
     */
    public static String getSparkleId(Context context, String sessionId) {
        return getString(context, "", "keyboard_theme_sparkle_id_" + sessionId);
    }

    public static void setSparkleId(Context context, String id, String sessionId) {
        putString(context, id, "keyboard_theme_sparkle_id_" + sessionId);
    }


    public static boolean isNewEffectOn(Context context, String sessionId) {
        return getBoolean(context, false, "keyboard_theme_new_effect_onoff_" + sessionId);
    }

    public static void setNewEffectOnOff(Context context,  boolean onOff, String sessionId) {
        putBoolean(context, onOff, "keyboard_theme_new_effect_onoff_" + sessionId);
    }

    public static String getClickNewEffectId(Context context, String sessionId) {
        return getString(context, "", "keyboard_theme_click_new_effect_id_" + sessionId);
    }

    public static void setClickNewEffectId(Context context, String id, String sessionId) {
        putString(context, id, "keyboard_theme_click_new_effect_id_" + sessionId);
    }


    public static boolean isOldEffectOn(Context context, String sessionId) {
        return getBoolean(context, false, "keyboard_theme_old_effect_onoff_" + sessionId);
    }

    public static void setOldEffectOnOff(Context context, boolean onOff, String sessionId) {
        putBoolean(context, onOff, "keyboard_theme_old_effect_onoff_" + sessionId);
    }

    public static String getClickOldEffectId(Context context, String sessionId) {
        return getString(context, "", "keyboard_theme_click_old_effect_id_" + sessionId);
    }

    public static void setClickOldEffectId(Context context, String id, String sessionId) {
        putString(context, id, "keyboard_theme_click_old_effect_id_" + sessionId);
    }

    public static String getFallingId(Context context, String sessionId) {
        return getString(context, "", "keyboard_theme_falling_id_" + sessionId);
    }

    public static void setFallingId(Context context, String id, String sessionId) {
        putString(context, id, "keyboard_theme_falling_id_" + sessionId);
    }

    public static boolean isFallingOn(Context context, String sessionId) {
        return getBoolean(context, false, "keyboard_theme_falling_onoff_" + sessionId);
    }

    public static void setFallingOnOff(Context context, boolean onOff, String sessionId) {
        putBoolean(context, onOff, "keyboard_theme_falling_onoff_" + sessionId);
    }

    public static boolean isAnimOn(Context context, String sessionId) {
        return getBoolean(context, false, "keyboard_theme_anim_onoff_" + sessionId);
    }

    public static void setAnimOnOff(Context context, boolean onOff, String sessionId) {
        putBoolean(context, onOff, "keyboard_theme_anim_onoff_" + sessionId);
    }

    public static String getAnimId(Context context, String sessionId) {
        return getString(context, "", "keyboard_theme_anim_id_" + sessionId);
    }

    public static void setAnimId(Context context, String id, String sessionId) {
        putString(context, id, "keyboard_theme_anim_id_" + sessionId);
    }

    public static String getClickSoundId(Context context, String sessionId) {
        return getString(context, "", "keyboard_theme_click_sound_id_" + sessionId);
    }

    public static void setClickSoundId(Context context, String id, String sessionId) {
        putString(context, id, "keyboard_theme_click_sound_id_" + sessionId);
    }


    /**
     * Unlike the other per-session ids, the fallback here is the literal "Default" rather than an
     * empty string.
     */
    public static String getClickFontId(Context context, String sessionId) {
        return getString(context, "Default", "keyboard_theme_click_font_id_" + sessionId);
    }


    public static void setClickFontId(Context context, String id, String sessionId) {
        putString(context, id, "keyboard_theme_click_font_id_" + sessionId);
    }


    /**
     * Returns null when no theme was ever set, so callers must handle null.
     */
    public static String getActiveTheme(Context context) {
        return getString(context, null, "current_theme_active");
    }


    public static void setCurrentTheme(Context context, String theme) {
        putString(context, theme, "current_theme_active");
    }

    /**
     * The caller supplies the fallback, which is returned when no style has been stored.
     */
    public static String getCoolFontStyle(Context context, String nullString) {
        return getString(context, nullString, "current_cool_font_style");
    }

    public static void setCoolFontStyle(Context context, String currentCoolFontStyle) {
        // The style is stored and mirrored into the application object before the keyboard reload
        // below, so the reload sees both updated.
        putString(context, currentCoolFontStyle, "current_cool_font_style");
        MyKeyboardApplication.setCoolFontName(context, currentCoolFontStyle);
        // a running keyboard draws its labels in the font chosen with it
        if (LatinIME.lIme != null) LatinIME.lIme.loadKB();
    }

    /**
     * Falls back to "en" when no language was saved.
     */
    public static String getCurrentLanguage(Context context) {
        return getString(context, "en", "current_language");
    }

    public static void setCurrentLanguage(Context context, String currentLanguage) {
        putString(context, currentLanguage, "current_language");
        // The stored value and the application's copy are written together, so setting only one
        // would leave them out of step.
        MyKeyboardApplication.setCurrentLanguage(context, currentLanguage);
    }

    public static String getCurrentSoundStyle(Context context, String nullString) {
        return getString(context, nullString, "current_sound_style");
    }

    public static void setCurrentSoundStyle(Context context, String currentSoundStyle) {
        putString(context, currentSoundStyle, "current_sound_style");
        // apply updates the in-memory preferences at once, so the feedback manager reloads only
        // after the new style is in place.
        AudioAndHapticFeedbackManager.getInstance().setAudioFeedbackSound();
    }

    public static String getCurrentSoundPackage(Context context, String nullString) {
        return getString(context, nullString, "current_sound_package");
    }

    public static void setCurrentSoundPackage(Context context, String currentSoundPackage) {
        putString(context, currentSoundPackage, "current_sound_package");
        // Same order as the sound style setter: store first, then ask the feedback manager to
        // reload.
        AudioAndHapticFeedbackManager.getInstance().setAudioFeedbackSound();
    }

    public static boolean isLanguageGuideShown(Context context) {
        return getBoolean(context, false, "language_guide");
    }

    public static void setLanguageGuideShown(Context context) {
        putBoolean(context, true, "language_guide");
    }

    public static void setGuideShown(Context context) {
        putBoolean(context, true, "guide_has_shown");
    }

    /**
     * The scale is stored as given, with no range check.
     */
    public static void setKeyboardHeightScale(Context context, float value) {
        putFloat(context, value, "pref_keyboard_height_scale");
    }

    /**
     * One factor per code: code "ar" gives key "text_size_factorar", with no separator. The
     * caller's default comes back when that code has none.
     */
    public static float getTextSizeFactor(Context context, CharSequence code, float defaultValue) {
        return getFloat(context, defaultValue, "text_size_factor" + code);
    }

    public static void setTextSizeFactor(Context context, CharSequence code, float factor) {
        putFloat(context, factor, "text_size_factor" + code);
    }

    /**
     * Writes the current time only when the key is absent, so the first call's time is kept across
     * later calls and restarts. It uses its own editor from prefs rather than the shared
     * prefsEditor.
     */
    public static void initInstallTime(Context context) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(context.getString(R.string.key_install_time))) {
            prefs.edit().putLong(context.getString(R.string.key_install_time), System.currentTimeMillis()).apply();
        }
    }

    public static Long getInstallTime(Context context) {
        // Before initInstallTime has stored a value, the default is the current time, so any age
        // computed from it comes out near zero. Returns a boxed Long.
        return getLong(context, System.currentTimeMillis(), context.getString(R.string.key_install_time));
    }

    public static long getFirebaseUpdateTime(Context context) {
        // Returns 0 when never saved, so elapsed time measured against it spans the whole time
        // since the epoch.
        return getLong(context, 0, "firebase_update_time");
    }


    public static void saveFirebaseUpdateTime(Context context) {
        putLong(context, System.currentTimeMillis(), "firebase_update_time");
    }

    /**
     * Seeds the fixed value only if the key is missing, leaving any stored timestamp untouched.
     */
    public static void initDefaultTimestamp(Context context) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(context.getString(R.string.default_timestamp))) {
            prefs.edit().putLong(context.getString(R.string.default_timestamp), 112L).apply();
        }
    }


    public static boolean isStickerSearchInit(Context context) {
        return getBoolean(context, false, "sticker_search_init");
    }


    public static void setGdprRequestVersion(Context context) {
        // Always writes the same fixed int, so repeated calls change nothing.
        putInt(context, 112, "gdpr_request_version");
    }

    public static void setMainCacheRemainTime(Context context, long remainTime) {
        putLong(context, remainTime, "main_cache_remain_time");
    }

    /**
     * The caller's default is returned when no remaining time has been stored.
     */
    public static long getMainCacheRemainTime(Context context, long defaultValue) {
        return getLong(context, defaultValue, "main_cache_remain_time");
    }

    public static void saveStickerUpdateTime(Context context) {
        putLong(context, System.currentTimeMillis(), "sticker_update_time");
    }


    public static boolean isStickerUpdateExpired(Context context) {

        long currentTime = System.currentTimeMillis();
        // With no saved time, the default is the current time, so diffTime is about 0, the result
        // is false and nothing is saved.
        long diffTime = currentTime - getLong(context, System.currentTimeMillis(), "sticker_update_time");
        // 24 hours is 86,400,000 ms, which fits in an int. A time saved 25 hours ago gives
        // 90,000,000 and so returns true.
        boolean needUpdate = diffTime > (1000 * 60 * 60 * 24); // update when longer than 24h
        // Checking has a side effect: a true result restarts the 24-hour window, so a second call
        // right after returns false. Call it only where the update will actually run.
        if (needUpdate) SettingsPrefs.saveStickerUpdateTime(context);

        return needUpdate;
    }

    /**
     * Adds the stored purchase ids into the caller's set instead of returning a new one. With no
     * stored set, the caller's set is left as it was.
     */
    public static void addStickerPurchaseSet(Context context, Set<String> origin) {
        Set<String> localSet = getStringSetPref(context, "sticker_purchase_set");
        if (localSet != null) origin.addAll(localSet);
    }

    public static void setBaseExpressionStickerDate(Context context) {
        putLong(context, System.currentTimeMillis(), "base_expression_sticker_date");
    }

    public static long getBaseExpressionStickerDate(Context context) {
        // Returns 0 when no date was ever stored.
        return getLong(context,0,"base_expression_sticker_date");
    }
    /**
     * Same merge-into-caller pattern for the ad sync ids; addStickerBuysSync below does the same
     * for its key.
     */
    public static void addStickerAdSync(Context context, Set<String> sets) {
        Set<String> stickerAds = getStringSetPref(context, "sticker_ad_sync");
        if (stickerAds != null) sets.addAll(stickerAds);
    }

    public static void addStickerBuysSync(Context context, Set<String> sets) {
        Set<String> stickerBuys = getStringSetPref(context, "sticker_buys_sync");
        if (stickerBuys != null) sets.addAll(stickerBuys);
    }

    public static String getStickerAddonSort(Context context) {
        // Returns null until an order is saved. The value is the comma-separated id list written
        // by StickerManager.saveStickerOrder.
        return getString(context, null, "sticker_addon_sort");
    }

    public static void setStickerAddonSort(Context context, String result) {
        putString(context,result,"sticker_addon_sort");
    }

    public static void setClipboardEncryption(Context ctx, ArrayList<String> s) {
        // Goes through putStringList, so a null list writes nothing and the old value stays.
        putStringList(ctx, "current_encryption_clipboard", s);
    }

    public static List<String> getClipboardEncryption(Context ctx) {
        // Returns an empty list, never null, when nothing is stored.
        return getStringList(ctx, "current_encryption_clipboard");
    }


    /**
     * Typed get helpers: each lazily creates prefs from the given Context, then returns the stored
     * value or the supplied default. A key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static String getString(Context context, String nullString, String key) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, nullString);
    }

    /**
     * Typed put helpers: each lazily creates the shared editor, writes one key and applies it at
     * once. apply changes memory now and writes to disk in the background.
     */
    public static void putString(Context context, String value, String preKey) {
        if (prefsEditor == null)
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putString(preKey, value);
        prefsEditor.apply();
    }

    public static boolean getBoolean(Context context, boolean defaultValue, String key) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, boolean value, String preKey) {
        if (prefsEditor == null)
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putBoolean(preKey, value);
        prefsEditor.apply();
    }

    public static long getLong(Context context, long defaultValue, String key) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, defaultValue);
    }

    public static void putLong(Context context, long value, String preKey) {
        if (prefsEditor == null)
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putLong(preKey, value);
        prefsEditor.apply();
    }

    public static void putInt(Context context, int value, String preKey) {
        if (prefsEditor == null)
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putInt(preKey, value);
        prefsEditor.apply();
    }

    public static float getFloat(Context context, float defaultValue, String key) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, float value, String preKey) {
        if (prefsEditor == null)
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putFloat(preKey, value);
        prefsEditor.apply();
    }


    // Stores the list as a Base64-encoded JSON array
    public static void putStringList(Context context, String key, List<String> list) {
        if (prefsEditor == null)
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // A null list skips the write entirely, so any earlier value under the key stays.
        if (list != null) {
            JSONArray array = new JSONArray();
            for (String s : list) {
                array.put(s);
            }
            // Example: ["a","b"] becomes the JSON text ["a","b"], whose bytes are Base64-encoded.
            // DEFAULT mode may add line breaks, which decoding accepts.
            String value = Base64.encodeToString(array.toString().getBytes(), Base64.DEFAULT);
            prefsEditor.putString(key, value);
            prefsEditor.apply();
        }
    }

    public static List<String> getStringList(Context context, String key) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> list = new ArrayList<>();
        String pre = prefs.getString(key, null);
        // A missing key gives a new empty list.
        if (pre == null) return list;
        else {
            // Accepts both forms: a non-empty value that ListUtils.isValidJson accepts is parsed
            // as it is, and anything else is Base64-decoded first. An empty stored string decodes
            // to empty text, which JSONArray rejects, so it ends in the catch below.
            String value = (!TextUtils.isEmpty(pre) && ListUtils.isValidJson(pre)) ? pre : new String(Base64.decode(pre.getBytes(), Base64.DEFAULT));
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                // Unparsable content is removed from storage, so later reads return empty at once.
                // Entries added before the failure stay in the returned list.
                prefs.edit().remove(key).apply();
            }
        }
        return list;
    }

    public static void putStringSet(Context context, Set<String> set, String key) {
        if (prefsEditor == null)
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putStringSet(key, set);
        prefsEditor.apply();
    }

    public static Set<String> getStringSetPref(Context context, String key) {
        if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key is absent. The returned set belongs to SharedPreferences, and
        // the add methods above only read from it.
        return prefs.getStringSet(key, null);
    }

}
