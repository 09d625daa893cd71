/*
 * Keeps the clip art categories for the sticker editor, read only from the bundled asset
 * configuration. The constructor loads them through loadCategories, which also writes the asset
 * text to the stored JSON key. parseCategories turns each array entry into a category. fetchLatest
 * hands back the loaded list at once with no network request, and getInstance shares one instance.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cyrirex.boilerplate.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import krk.anime.animekeyboard.stickermodel.AMClipArtCategory;

import org.json.JSONArray;
import org.json.JSONException;

import common.Logger;

public class ClipArtManager implements AppLogger {

    public ArrayList<AMClipArtCategory> categories;
    public Context context;
    public static ClipArtManager instance;
    public static boolean initialized = false;

    /**
     * An Activity is replaced by its application context, since the instance is kept in a static
     * field.
     */
    public ClipArtManager(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;
        this.categories = new ArrayList<>();


        ArrayList<AMClipArtCategory> loadedFrames = loadCategories();
        categories.addAll(loadedFrames);
    }

    public static ClipArtManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new ClipArtManager(context);
        return instance;
    }

    public ArrayList<AMClipArtCategory> getCategories() {
        return categories;
    }

    /**
     * Returns the first category with a matching id, or null.
     */
    public AMClipArtCategory getCategoryById(long id) {
        for (AMClipArtCategory category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * The asset is read on every construction and its text overwrites the stored copy each time,
     * so the stored value never outranks the asset. An empty read or invalid JSON gives an empty
     * list.
     */
    public final ArrayList<AMClipArtCategory> loadCategories() {
        String configFileInAssets = "custom_sticker/editor" + File.separator + "clipArts" + File.separator + "configuration.json";
        String jsonStrFromAssets = Logger.readAssetFile(context, configFileInAssets);
        Logger.putString(context, ClipArtPrefsKeys.CATEGORIES_JSON_PREFS_KEY, jsonStrFromAssets);

        try {
            if (!TextUtils.isEmpty(jsonStrFromAssets)) {
                JSONArray jArray = new JSONArray(jsonStrFromAssets);
                return parseCategories(jArray);
            }
            return new ArrayList<>();
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /**
     * A malformed entry is skipped on its own, and the remaining entries keep their order.
     */
    public final ArrayList<AMClipArtCategory> parseCategories(JSONArray jArray) {
        ArrayList<AMClipArtCategory> categories = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            try {
                AMClipArtCategory category = AMClipArtCategory.from(jArray.getJSONObject(i));
                categories.add(category);
            } catch (JSONException e) {
            }
        }
        return categories;
    }

    /**
     * Clip arts come from the assets only, so the loaded list is the latest; the callback always
     * runs.
     */
    public void fetchLatest(boolean force, final ClipArtCategoriesCallback callback) {
        // The force flag is not read.
        callback.onLoaded(categories);
    }

    /**
     * A stored time of 0 means none is stored. Otherwise the window is 1000*60*60*24 = 86,400,000
     * ms, one day, inclusive at its end.
     */
    public boolean isCheckedRecently() {
        long lastCheckedAt = Logger.getLong(context, ClipArtPrefsKeys.LAST_CHECKED_AT_PREFS_KEY, 0L);
        if (lastCheckedAt == 0L) {
            return false;
        }
        long now = new Date().getTime();
        return (now - lastCheckedAt) <= ((1000 * 60) * 60) * 24;
    }

    // region Logger
    @Override
    public void log(String message) {
        Logger.log(getClass().getSimpleName(), message);
    }

    @Override
    public void logError(String message) {
        Logger.logError(getClass().getSimpleName(), message);
    }

    @Override
    public void logWarning(String message) {
        Logger.logWarning(getClass().getSimpleName(), message);
    }
    //endregion

    public static class ClipArtPrefsKeys {
        /**
         * These are the keys under which the asset JSON and a last-check time are stored through
         * Logger.
         */
        public static final String CATEGORIES_JSON_PREFS_KEY = "CLIP_ART_CATEGORIES_JSON_SHARED_PREFS";
        public static final String LAST_CHECKED_AT_PREFS_KEY = "LATEST_CLIP_ARTS_VERSION_LAST_CHECKED_AT";
    }

    public interface ClipArtCategoriesCallback {
        void onLoaded(ArrayList<AMClipArtCategory> latest);
        void onError(String message);
    }
}
