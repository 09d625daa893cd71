/*
 * Keeps the list of background frame categories for the sticker editor and refreshes it from a
 * server. The constructor fills the list through loadCategories, which reads the stored JSON and,
 * when none is stored, the bundled asset configuration, which it then stores. fetchLatest either
 * hands back the current list, when the last server check lies within CACHE_DURATION_MS, or calls
 * fetchFromServer. That listener stores the returned JSON, refills the same list in place, and
 * records the check time and version. getInstance hands out one shared instance.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cyrirex.boilerplate.utils.AppLogger;
import com.cyrirex.boilerplate.utils.FbbApi;
import com.cyrirex.boilerplate.utils.UserRegistrationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import krk.anime.animekeyboard.stickermodel.AMBackgroundFrameCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

public class BackgroundFrameManager implements AppLogger {

    public Context context;
    /**
     * This is the one list that getCategories returns. A server refresh clears and refills it
     * instead of replacing it, so callers holding it see the new entries.
     */
    public ArrayList<AMBackgroundFrameCategory> categories;
    public static BackgroundFrameManager instance;
    public static boolean fetchedFromServer = false;

    /**
     * An Activity is swapped for its application context because the object is kept in the static
     * instance field.
     */
    public BackgroundFrameManager(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;
        this.categories = new ArrayList<>();

        ArrayList<AMBackgroundFrameCategory> loadedFrames = loadCategories();
        categories.addAll(loadedFrames);
    }

    /**
     * The first caller's context builds the instance; later calls return it and ignore their
     * argument.
     */
    public static BackgroundFrameManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new BackgroundFrameManager(context);
        return instance;
    }

    public ArrayList<AMBackgroundFrameCategory> getCategories() {
        return categories;
    }

    /**
     * Linear scan returning the first category with this id, or null when none matches.
     */
    public AMBackgroundFrameCategory getCategoryById(long id) {
        for (AMBackgroundFrameCategory category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * The stored copy wins over the asset, so after one server fetch with entries, the server's
     * list is what loads. Text that is not a JSON array gives an empty list rather than an
     * exception.
     */
    public final ArrayList<AMBackgroundFrameCategory> loadCategories() {
        String jsonStr = Logger.getString(context, BackgroundFrameKeys.CATEGORIES_JSON_PREFS_KEY, null);
        if (TextUtils.isEmpty(jsonStr)) {
            // On Android this resolves to
            // custom_sticker/editor/backgroundFrames/configuration.json inside the assets.
            String configFileInAssets = "custom_sticker/editor" + File.separator + "backgroundFrames" + File.separator + "configuration.json";
            jsonStr = Logger.readAssetFile(context, configFileInAssets);
            Logger.putString(context, BackgroundFrameKeys.CATEGORIES_JSON_PREFS_KEY, jsonStr);
        }

        try {
            JSONArray jArray = new JSONArray(jsonStr);
            return parseCategories(jArray);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Each entry is parsed on its own and one that throws is dropped, so an array of three with a
     * malformed second entry yields two categories.
     */
    public final ArrayList<AMBackgroundFrameCategory> parseCategories(JSONArray jArray) {
        ArrayList<AMBackgroundFrameCategory> categories = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            try {
                AMBackgroundFrameCategory category = AMBackgroundFrameCategory.from(jArray.getJSONObject(i));
                categories.add(category);
            } catch (JSONException e) {
            }
        }
        return categories;
    }

    /**
     * FbbApi drives the listener below: it asks for the endpoint and payload, then reports through
     * onApiRequestDone or onApiRequestError. The returned task is the running request.
     */
    public FbbApi.JsonApiRequestTask fetchFromServer(final CategoriesCallback callback) {
        return FbbApi.executeApiRequest(new FbbApi.ObjectResultListener() {
            @Override
            public FbbApi.ApiEndpoints getApiRequestEndPoint() {
                return FbbApi.ApiEndpoints.GET_ALL_BACKGROUND_FRAMES_DATA;
            }

            @Override
            public JSONObject getApiRequestPayloadConfig() throws JSONException {
                // The body is {"deviceUniqueId": ..., "currentVersion": ...}; the version is 1
                // until a response has stored one.
                JSONObject body = new JSONObject();
                String deviceUniqueId = UserRegistrationManager.getInstance(context).getDeviceUniqueId();
                body.put("deviceUniqueId", deviceUniqueId);
                long currentVersionCode = Logger.getLong(context, BackgroundFrameKeys.CATEGORIES_VERSION_PREFS_KEY, 1L);
                body.put("currentVersion", currentVersionCode);
                return body;
            }

            @Override
            public void onApiRequestAlways(String responseString) {
                log("onApiRequestAlways :" + responseString);
            }

            @Override
            public void onApiRequestDone(JSONObject response) {
                try {
                    // getJSONArray throws when the key is missing or is not an array, leaving the
                    // stored JSON and the list untouched.
                    JSONArray framesJsonArray = response.getJSONArray("backgroundFrameCategories");

                    ArrayList<AMBackgroundFrameCategory> latest = new ArrayList<>();
                    // An empty array keeps the stored JSON and the current list. latest then
                    // becomes a copy of that list, so the callback still receives data.
                    if (framesJsonArray.length() > 0) {
                        String categoriesJsonString = framesJsonArray.toString();
                        Logger.putString(context, BackgroundFrameKeys.CATEGORIES_JSON_PREFS_KEY, categoriesJsonString);
                        latest = parseCategories(framesJsonArray);
                        categories.clear();
                        categories.addAll(latest);
                    } else {
                        latest.addAll(categories);
                    }

                    // The timestamp and version are written only after the array was read. A
                    // response without "backgroundFrameCategories" skips them and reports onError.
                    BackgroundFrameManager.fetchedFromServer = true;
                    Logger.putLong(context, BackgroundFrameKeys.LAST_CHECKED_AT_PREFS_KEY, new Date().getTime());
                    // A missing "version" stores 1, the same default the payload reads.
                    long versionCode = response.optLong("version", 1L);
                    Logger.putLong(context, BackgroundFrameKeys.CATEGORIES_VERSION_PREFS_KEY, versionCode);

                    callback.onLoaded(latest);
                } catch (JSONException e) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onApiRequestError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * force skips the time check. On the cached path the callback runs before this method returns;
     * on the server path it runs when the request finishes.
     */
    public void fetchLatest(boolean force, final CategoriesCallback callback) {
        if (!force && isCheckedRecently()) {
            log("getLatestBackgroundFrameDataFromServer: Checked already true");
            callback.onLoaded(categories);

            return;
        }
        fetchFromServer(callback);
    }

    /**
     * 0 is the default when no time is stored, as after clearLastCheckedAt. The window is
     * inclusive: a check made exactly 300 days ago still counts as recent.
     */
    public boolean isCheckedRecently() {
        long lastCheckedAt = Logger.getLong(context, BackgroundFrameKeys.LAST_CHECKED_AT_PREFS_KEY, 0L);
        if (lastCheckedAt == 0L) {
            return false;
        }
        long now = new Date().getTime();
        return (now - lastCheckedAt) <= BackgroundFrameKeys.CACHE_DURATION_MS;
    }

    /**
     * Removing the time makes isCheckedRecently false, so the next fetchLatest goes to the server
     * even without force.
     */
    public void clearLastCheckedAt() {
        Logger.remove(context, BackgroundFrameKeys.LAST_CHECKED_AT_PREFS_KEY);
    }

    public static class BackgroundFrameKeys {
        public static final String CATEGORIES_JSON_PREFS_KEY = "BACKGROUND_FRAME_CATEGORIES_JSON_SHARED_PREFS";
        public static final String CATEGORIES_VERSION_PREFS_KEY = "BACKGROUND_FRAME_CATEGORIES_CURRENT_VERSION_CODE_SHARED_PREFS";
        public static final String LAST_CHECKED_AT_PREFS_KEY = "LATEST_BACKGROUND_FRAMES_VERSION_LAST_CHECKED_AT";
        /**
         * 25,920,000,000 ms divided by 86,400,000 ms per day is 300 days.
         */
        public static final long CACHE_DURATION_MS = 25920000000L;
    }

    public interface CategoriesCallback {
        void onLoaded(ArrayList<AMBackgroundFrameCategory> latest);
        void onError(String message);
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
}
