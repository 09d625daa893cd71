package gif;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import krk.anime.animekeyboard.R;

/** The GIF panel's tabs, and the search word each tab shows GIFs for (same order). */
public final class GifCategories {
    private GifCategories() {
    }

    public static List<String> loadCategories(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.gif_categories));
    }

    public static List<String> getSuggestions() {
        return Arrays.asList("trending", "happy", "love", "sad", "lol", "wow", "thank you", "dance", "anime");
    }
}
