/*
 * Loads the user's hashtags from a stored comma-separated string and falls back to the
 * default_hashtags string array. The list is kept sorted by name, ignoring case. The constructor
 * calls loadHashtags, which rebuilds the hashtags list in place. parseHashtags is a separate
 * static parser that applies none of that filtering.
 */
package app.sticker.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cyrirex.boilerplate.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.stickermodel.AMHashtag;

import common.Logger;

public class HashtagManager implements AppLogger {

    public ArrayList<AMHashtag> hashtags;
    public Context context;
    public static final String HASHTAGS_PREFS_KEY = "HASHTAGS_DATA_SHARED_PREFS_KEY";
    public static HashtagManager instance;

    public HashtagManager(Context context) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        this.context = context;
        hashtags = new ArrayList<>();
        loadHashtags();
    }

    public static HashtagManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new HashtagManager(context);
        return instance;
    }

    /**
     * The list is cleared first, so calling this again reloads it. Names shorter than two
     * characters are dropped, as are repeats as AMHashtag equality judges them:
     * "a,cute,Anime,cute" keeps cute and Anime, sorted to Anime, cute.
     */
    public final void loadHashtags() {
        hashtags.clear();
        String hashTagsString = Logger.getString(context, HASHTAGS_PREFS_KEY, null);
        if (hashTagsString != null) {
            // String.split drops trailing empty strings, and any empty middle piece fails the
            // length check below.
            String[] slice = hashTagsString.split(",");
            for (String name : slice) {
                if (name.length() < 2) {
                    continue;
                }

                AMHashtag hashtag = new AMHashtag(name);
                if (!hashtags.contains(hashtag)) {
                    hashtags.add(hashtag);
                }
            }
        }

        // Defaults also apply when a stored string exists but every piece was filtered out.
        // Defaults are neither length-checked nor deduplicated.
        if (hashtags.size() == 0) {
            String[] defaultHashTags = context.getResources().getStringArray(R.array.default_hashtags);
            for (String defaultHashTag : defaultHashTags) {
                hashtags.add(new AMHashtag(defaultHashTag));
            }
        }
        Collections.sort(hashtags, new HashtagNameComparator());
    }

    public class HashtagNameComparator implements Comparator<AMHashtag> {
        public int compare(AMHashtag left, AMHashtag right) {
            // Case is ignored, so "Anime" sorts before "cute".
            return left.getName().compareToIgnoreCase(right.getName());
        }
    }

    /**
     * Null or empty input gives an empty list. Otherwise every piece, even an empty or one-letter
     * one, becomes AMHashtag.from(name), so "a,b" yields two entries.
     */
    public static ArrayList<AMHashtag> parseHashtags(String hashTagsString) {
        ArrayList<AMHashtag> hashtags = new ArrayList<AMHashtag>();
        if (TextUtils.isEmpty(hashTagsString)) {
            return hashtags;
        }

        String[] slice = hashTagsString.split(",");
        for (String name : slice) {
            hashtags.add(AMHashtag.from(name));
        }

        return hashtags;
    }


    //region Logger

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
