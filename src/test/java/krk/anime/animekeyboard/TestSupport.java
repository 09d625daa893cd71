package krk.anime.animekeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.time.Duration;
import java.util.function.BooleanSupplier;


/** Helpers shared by the tests: waiting for async work, and screenshots. */
public final class TestSupport {
    private TestSupport() { }


    /**
     * Runs the main looper, one 16 ms frame at a time (layout passes are frame callbacks, which a plain
     * idle() in PAUSED looper mode does not reach), until cond holds. Glide decodes on its own threads
     * and posts back, hence the real sleep.
     */
    public static void idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            Thread.sleep(20);
        }
    }

    /**
     * The activity's whole window as a Bitmap: PixelCopy (NATIVE graphics; with
     * -Drobolectric.pixelCopyRenderMode=hardware, set in the pom, it is rendered by the HardwareRenderer, so
     * elevation shadows show), falling back to a software decorView.draw(canvas).
     */
    static Bitmap capture(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        PixelCopy.request(activity.getWindow(), bmp, result::set, new Handler(Looper.getMainLooper()));
        idleUntil(() -> result.get() != Integer.MIN_VALUE, 5000);
        if (result.get() != PixelCopy.SUCCESS) {
            bmp.eraseColor(0);
            root.draw(new Canvas(bmp));
        }
        return bmp;
    }

    /** Whether v is shown and lies wholly above the top of below (both in one window). */
    public static boolean liesAbove(View v, View below) {
        int[] a = new int[2], b = new int[2];
        v.getLocationInWindow(a);
        below.getLocationInWindow(b);
        return v.isShown() && a[1] + v.getHeight() <= b[1];
    }

    /** The colour drawn at (x, y) of v, in a software draw of its window (needs NATIVE graphics). */
    public static int drawnColor(View v, int x, int y) {
        View root = v.getRootView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return bmp.getPixel(at[0] + x, at[1] + y);
    }

    static File savePng(Bitmap bmp, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return file;
    }

}
