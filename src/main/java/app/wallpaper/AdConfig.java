package app.wallpaper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.R;

/**
 * List indexes at which the lists place a native ad row, read once from resource ad_positions.
 */
public class AdConfig {
    private static AdConfig instance;
    private final List<Integer> adPositions = new ArrayList<>();

    private AdConfig(Context context) {
        for (int position : context.getResources().getIntArray(R.array.ad_positions)) adPositions.add(position);
    }

    public static synchronized AdConfig getInstance(Context context) {
        if (instance == null) instance = new AdConfig(context.getApplicationContext());
        return instance;
    }

    public List<Integer> getAdPositions() {
        return adPositions;
    }
}
