/*
 * Holds pattern categories parsed from a bundled JSON asset and shares them through one lazily
 * created static instance. Construction runs reloadPatterns(), which reads the asset, stores the
 * raw text in prefs under patternsDataKey, and parses each array element into an
 * AMPatternCategory. Lookups then scan that in-memory list. Elements that fail to parse are
 * skipped, and a file that is not a JSON array at all leaves the list empty.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.stickermodel.AMPatternCategory;

import org.json.JSONArray;
import org.json.JSONException;

import com.cyrirex.boilerplate.utils.AppLogger;

public class PatternsManager implements AppLogger {

    public static class PrefsKeys {
        public static final String patternsDataKey = "PATTERNS_DATA_JSON_SHARED_PREFS";
    }

    public static final String patternsExtractedKey = "IS_BACKGROUND_PATTERNS_EXTRACTED_FOR_PATTERNS_MANAGER";
    public static PatternsManager instance;
    public ArrayList<AMPatternCategory> patterns;
    public Context context;

    public PatternsManager(Context context) {
        // An Activity is replaced by its application context, so the long-lived singleton does not
        // keep a screen's Activity alive.
        this.context = (context instanceof Activity) ? context.getApplicationContext() : context;
        this.patterns = new ArrayList<>();
        reloadPatterns();
    }

    public static PatternsManager getInstance(Context context) {
        // Only the first caller's context is used; the context passed on later calls is ignored
        // once the instance exists.
        return (instance != null) ? instance : (instance = new PatternsManager(context));
    }

    public final ArrayList<AMPatternCategory> parseCategories(JSONArray json) {
        ArrayList<AMPatternCategory> list = new ArrayList<>();
        // A malformed element is dropped and the loop goes on. For example, a three-element array
        // whose second entry is not an object yields two categories.
        for (int i = 0; i < json.length(); i++) {
            try {
                list.add(AMPatternCategory.from(json.getJSONObject(i)));
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    public ArrayList<AMPatternCategory> getPatterns() {
        return this.patterns;
    }

    public AMPatternCategory getPatternById(long patternId) {
        for (AMPatternCategory category : this.patterns) {
            // The first category with a matching id is returned, and null is returned when none
            // matches.
            if (category.getId() == patternId) {
                return category;
            }
        }
        return null;
    }

    // Reads the bundled pattern configuration, caches it in prefs and parses it.
    public void reloadPatterns() {
        if (this.patterns == null) {
            this.patterns = new ArrayList<>();
        }
        // The list is cleared first, so a repeated reload replaces the categories instead of
        // appending duplicates.
        this.patterns.clear();
        String jsonStr = common.Logger.readAssetFile(context, "custom_sticker/editor" + File.separator + "patterns" + File.separator + "configuration.json");
        // The raw text is cached before parsing, so it is stored even if it later fails to parse.
        common.Logger.putString(this.context, PrefsKeys.patternsDataKey, jsonStr);
        try {
            this.patterns.addAll(parseCategories(new JSONArray(jsonStr)));
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void log(String text) {
        common.Logger.log(this.getClass().getSimpleName(), text);
    }

    @Override
    public void logError(String text) {
        common.Logger.logError(this.getClass().getSimpleName(), text);
    }

    @Override
    public void logWarning(String text) {
        common.Logger.logWarning(this.getClass().getSimpleName(), text);
    }

}
