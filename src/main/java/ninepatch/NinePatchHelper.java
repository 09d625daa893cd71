package ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Builds a NinePatchDrawable from a ".9.png" read from a file. A file decoded at run time keeps
 * its one-pixel guide border and has no compiled chunk, so the stretch areas (top and left guides)
 * and the padding (bottom and right guides) are read from the border and turned into a chunk.
 */
public class NinePatchHelper {

    public static NinePatchDrawable createNinePatch(Resources res, Bitmap bitmap, String srcName) {
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null) {
            return new NinePatchDrawable(res, bitmap, chunk, new Rect(), srcName);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        ArrayList<Integer> xDivs = guides(bitmap, true, 0, w);
        ArrayList<Integer> yDivs = guides(bitmap, false, 0, h);
        ArrayList<Integer> xPad = guides(bitmap, true, h - 1, w);
        ArrayList<Integer> yPad = guides(bitmap, false, w - 1, h);
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        Rect padding = new Rect(
                xPad.isEmpty() ? 0 : xPad.get(0), yPad.isEmpty() ? 0 : yPad.get(0),
                xPad.isEmpty() ? 0 : (w - 2) - xPad.get(xPad.size() - 1),
                yPad.isEmpty() ? 0 : (h - 2) - yPad.get(yPad.size() - 1));
        if (xDivs.isEmpty()) { xDivs.add(0); xDivs.add(w - 2); }
        if (yDivs.isEmpty()) { yDivs.add(0); yDivs.add(h - 2); }
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) buffer.putInt(x);
        for (int y : yDivs) buffer.putInt(y);
        for (int i = 0; i < colors; i++) buffer.putInt(1); // NO_COLOR: every region is drawn
        return new NinePatchDrawable(res, content, buffer.array(), padding, srcName);
    }

    // Start/end offsets (in content coordinates) of the black runs of one guide line.
    private static ArrayList<Integer> guides(Bitmap bitmap, boolean horizontal, int fixed, int length) {
        ArrayList<Integer> divs = new ArrayList<>();
        boolean inRun = false;
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, fixed) : bitmap.getPixel(fixed, i);
            boolean black = Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) == 0;
            if (black != inRun) {
                divs.add(i - 1);
                inRun = black;
            }
        }
        if (inRun) divs.add(length - 2);
        return divs;
    }
}
