/*
 * Keeps tagged-image categories, persons and keywords read from shared preferences, and trims a
 * thumbnail directory on disk. The constructor loads all three lists from their PrefsKeys entries.
 * Each loader clears its list first, so calling it again replaces the contents rather than
 * appending. The parsers drop elements that fail to parse and any entry equal to one already kept.
 * trimDiskCache() and wasDiskCacheTrimmedRecently() share the thumbnailsRemovedAtKey timestamp,
 * which limits trimming to once per twelve-hour window.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import krk.anime.animekeyboard.stickermodel.AMTaggedImageCategory;
import krk.anime.animekeyboard.stickermodel.AMTaggedImagePerson;

import org.json.JSONArray;
import org.json.JSONException;

import com.cyrirex.boilerplate.utils.AppLogger;
import com.cyrirex.boilerplate.utils.FbbFileSystem;

public class TaggedImagesManager implements AppLogger {

    public static class PrefsKeys {
        public static final String thumbnailsRemovedAtKey = "TAGGED_IMAGES_THUMBNAILS_DISK_CACHE_LAST_REMOVED_AT";
        public static final String categoriesKey = "TAGGED_IMAGE_CATEGORIES_JSON_SHARED_PREFS";
        public static final String keywordsKey = "TAGGED_IMAGE_KEYWORDS_CSV_SHARED_PREFS";
        public static final String personsKey = "TAGGED_IMAGE_PERSONS_JSON_SHARED_PREFS";
    }

    public static TaggedImagesManager instance;
    public ArrayList<AMTaggedImageCategory> categories;
    public ArrayList<AMTaggedImagePerson> persons;
    public ArrayList<String> keywords;
    public Context context;

    public TaggedImagesManager(Context context) {
        // An Activity is swapped for its application context, so the singleton does not hold on to
        // a screen.
        this.context = (context instanceof Activity) ? context.getApplicationContext() : context;
        this.loadCategories();
        this.loadPersons();
        this.loadKeywords();
    }

    public static TaggedImagesManager getInstance(Context context) {
        // The first context passed in wins; later arguments have no effect.
        return (instance != null) ? instance : (instance = new TaggedImagesManager(context));
    }

    public final ArrayList<AMTaggedImageCategory> parseCategories(JSONArray json) {
        ArrayList<AMTaggedImageCategory> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            try {
                AMTaggedImageCategory category = AMTaggedImageCategory.from(json.getJSONObject(i));
                // Duplicates are judged by the category's equals(), and the first occurrence keeps
                // its position.
                if (!list.contains(category)) {
                    list.add(category);
                }
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    public final ArrayList<AMTaggedImagePerson> parsePersons(JSONArray json) {
        ArrayList<AMTaggedImagePerson> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            try {
                AMTaggedImagePerson category = AMTaggedImagePerson.from(json.getJSONObject(i));
                if (!list.contains(category)) {
                    list.add(category);
                }
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    public ArrayList<AMTaggedImagePerson> getPersons() {
        return this.persons;
    }

    public void loadCategories() {
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        this.categories.clear();
        // A missing key gives null. Both null and an empty string skip parsing and leave the list
        // empty.
        String jsonStr = common.Logger.getString(context, PrefsKeys.categoriesKey, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                this.categories.addAll(parseCategories(new JSONArray(jsonStr)));
            } catch (JSONException ignored) {
            }
        }
    }

    // Keywords are stored as a comma-separated list; duplicates are skipped.
    public void loadKeywords() {
        if (this.keywords == null) {
            this.keywords = new ArrayList<>();
        }
        this.keywords.clear();
        String jsonStr = common.Logger.getString(context, PrefsKeys.keywordsKey, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            // split(",") drops trailing empty pieces and does not trim spaces. For example,
            // "cat,dog,cat" gives [cat, dog], while "a, b" gives "a" and " b" as distinct
            // keywords.
            String[] keywordParts = jsonStr.split(",");
            for (String keyword : keywordParts) {
                if (!this.keywords.contains(keyword)) {
                    this.keywords.add(keyword);
                }
            }
        }
    }

    public void loadPersons() {
        if (this.persons == null) {
            this.persons = new ArrayList<>();
        }
        this.persons.clear();
        String jsonStr = common.Logger.getString(context, PrefsKeys.personsKey, null);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                this.persons.addAll(parsePersons(new JSONArray(jsonStr)));
            } catch (JSONException ignored) {
            }
        }
    }

    // True if the thumbnail cache was trimmed within the last 12 hours.
    public boolean wasDiskCacheTrimmedRecently() {
        long removedAt = common.Logger.getLong(context, PrefsKeys.thumbnailsRemovedAtKey, 0L);
        // 1000*60*60*12 is 43,200,000 ms and fits in an int. A stored 0 means no trim has been
        // recorded, so the result is false. A trim at time T checked at T+5h gives true, and the
        // same trim checked at T+13h gives false.
        return removedAt != 0L && ((new Date().getTime() - removedAt) <= (1000 * 60 * 60 * 12));
    }

    // Deletes thumbnails older than 12 hours once more than 10 files are cached.
    public void trimDiskCache() {
        // Any exception thrown inside ends the method silently. If it comes before the timestamp
        // write, no time is recorded and the next call tries again.
        try {
            if (wasDiskCacheTrimmedRecently()) {
                this.log("isDiskCacheTrimmingCheckedAlready: Checked already true");
                return;
            }
            long twelveHoursBackFromNow = new Date().getTime() - (1000 * 60 * 60 * 12);
            File taggedImagesDir = FbbFileSystem.getTaggedImagesDir();
            File[] list = taggedImagesDir.listFiles();
            // Files are deleted only when the directory has more than 10 entries. With 10 or
            // fewer, nothing is removed, but the timestamp below is still written, so the next
            // check waits another twelve hours.
            if (list != null && list.length > 10) {
                for (File file : list) {
                    // The comparison is strict, so a file modified exactly at the cutoff is kept.
                    if (file.lastModified() < twelveHoursBackFromNow) {
                        this.log("This file should be deleted : " + file.getName() + " : " + file.lastModified());
                        file.delete();
                    }
                }
            }
            // The time is recorded whether or not any file was deleted.
            common.Logger.putLong(context, PrefsKeys.thumbnailsRemovedAtKey, new Date().getTime());
        } catch (Exception ignored) {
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
