package boostutils;

import android.content.Context;

import java.util.Random;

/** Random whole numbers for the boost screens' results. */
public final class RandomUtils {
    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    /** A number from min to max, both included. */
    public static int randomInt(Context context, int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
