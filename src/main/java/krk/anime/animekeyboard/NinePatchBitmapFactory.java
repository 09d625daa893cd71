package krk.anime.animekeyboard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a stretchable drawable from a .9.png read as a plain bitmap (as theme folders hold them): the
 * black pixels of the 1-pixel border mark the stretchable columns (top) and rows (left).
 */
public final class NinePatchBitmapFactory {
    private NinePatchBitmapFactory() {
    }

    public static NinePatchDrawable createNinePatchDrawable(Resources res, Bitmap raw, String srcName) {
        final Bitmap content = Bitmap.createBitmap(raw, 1, 1, raw.getWidth() - 2, raw.getHeight() - 2);
        final List<Integer> xDivs = marks(raw, true), yDivs = marks(raw, false);
        final ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size()) + 4 * 9).order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) 9);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        for (int x : xDivs) chunk.putInt(x);
        for (int y : yDivs) chunk.putInt(y);
        for (int i = 0; i < 9; i++) chunk.putInt(1);
        return new NinePatchDrawable(res, content, chunk.array(), new Rect(), srcName);
    }

    /** Start and end (exclusive) of each black run on the top row or the left column, in content coordinates. */
    private static List<Integer> marks(Bitmap raw, boolean top) {
        final List<Integer> divs = new ArrayList<>();
        final int length = (top ? raw.getWidth() : raw.getHeight()) - 2;
        boolean inside = false;
        for (int i = 0; i < length; i++) {
            final int pixel = top ? raw.getPixel(i + 1, 0) : raw.getPixel(0, i + 1);
            final boolean black = Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) == 0;
            if (black != inside) {
                divs.add(i);
                inside = black;
            }
        }
        if (inside) divs.add(length);
        return divs;
    }
}
