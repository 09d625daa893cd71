package ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Counts the user's actions (downloads, clicks) so that a full-screen ad is shown every
 * getInterval() actions, and answers the ad and premium questions the screens ask. There is no
 * purchase here: the user never has premium, so ads and reward gates stay on.
 */
public class AdCounter {
    private static final String KEY_COUNT = "ad_counter";
    private static final String KEY_INTERVAL = "ad_interval";
    private static final int DEFAULT_INTERVAL = 3;

    private final SharedPreferences prefs;

    public AdCounter(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getCount() {
        return prefs.getInt(KEY_COUNT, 0);
    }

    /** Never 0, since callers take the count modulo the interval. */
    public int getInterval() {
        return Math.max(1, prefs.getInt(KEY_INTERVAL, DEFAULT_INTERVAL));
    }

    public void increment() {
        prefs.edit().putInt(KEY_COUNT, getCount() + 1).apply();
    }

    /** Whether the user bought premium; there is no purchase, so never. */
    public boolean isPurchased() {
        return false;
    }

    /** Ads, and the reward gates in front of paid items, are on unless premium was bought. */
    public boolean isAdEnabled() {
        return !isPurchased();
    }

    /** Whether an item with this price or label is free to take without a reward. */
    public boolean isFree(String label) {
        return label == null || label.trim().isEmpty() || label.trim().equalsIgnoreCase("free")
                || label.trim().equals("0");
    }

    /** The premium badge is shown to users without premium. */
    public boolean showsBadge() {
        return !isPurchased();
    }

    /** Whether an item's own label can be shown on its badge instead of "Premium". */
    public boolean isValidLabel(String label) {
        return label != null && !label.trim().isEmpty();
    }
}
