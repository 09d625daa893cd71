package app.background;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * The starting colours of the LED gradient. The list ends with ADD_SLOT, the entry the palette
 * shows as its "add colour" cell.
 */
public class DefaultColors {
    public static final int ADD_SLOT = -111;

    public static ArrayList<Integer> getDefaultColors(Context context) {
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.RED);
        colors.add(Color.YELLOW);
        colors.add(Color.GREEN);
        colors.add(Color.CYAN);
        colors.add(Color.BLUE);
        colors.add(Color.MAGENTA);
        colors.add(ADD_SLOT);
        return colors;
    }

    /** The colours of the list without the add slot. */
    public static int[] getColors(ArrayList<Integer> list) {
        ArrayList<Integer> colors = new ArrayList<>(list);
        colors.remove(Integer.valueOf(ADD_SLOT));
        int[] result = new int[colors.size()];
        for (int i = 0; i < result.length; i++) result[i] = colors.get(i);
        return result;
    }
}
