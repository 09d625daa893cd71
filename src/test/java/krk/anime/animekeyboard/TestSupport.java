package krk.anime.animekeyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.time.Duration;
import java.util.function.BooleanSupplier;


/** Helpers shared by the tests: waiting for async work, screenshots, and whether a view can be seen. */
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

    /**
     * Fails unless v can be seen once laid out: shown, of non-zero size, (partly) inside its parents, and over an opaque
     * background that hides what lies beneath it: a see-through window, or a view group that one of its parents draws
     * before it (a plain shape or image beneath it is its backdrop).
     */
    public static void assertSeen(View v) throws InterruptedException {
        idleUntil(() -> !v.getRootView().isLayoutRequested(), 2000); // placed by a layout pass
        assertTrue(v + " is not shown", v.isShown());
        assertTrue(v + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(v + " lies outside its parents", v.getGlobalVisibleRect(new Rect()));
        boolean opaque = false;
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            opaque |= c.getBackground() != null && c.getBackground().getOpacity() == PixelFormat.OPAQUE;
            for (int i = 0; !opaque && c.getParent() instanceof ViewGroup && i < ((ViewGroup) c.getParent()).indexOfChild(c); i++) {
                View s = ((ViewGroup) c.getParent()).getChildAt(i);
                assertTrue(v + " shows " + s + " through", !(s instanceof ViewGroup) || s.getVisibility() != View.VISIBLE
                        || !Rect.intersects(new Rect(s.getLeft(), s.getTop(), s.getRight(), s.getBottom()),
                        new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom())));
            }
        }
        assertTrue(v + " has no opaque background", opaque);
    }

    /** Fails unless a shown view under root reads word and can be seen (assertSeen). */
    public static void assertSeen(View root, String word) throws InterruptedException {
        View v = KeyboardSession.find(root, w -> w instanceof TextView && word.contentEquals(((TextView) w).getText()));
        assertTrue("no shown view reads " + word, v != null);
        assertSeen(v);
    }

    /** Offline, the list screen shows its no-connection text in its empty view. */
    public static <A extends Activity> void assertOfflineTextShown(Class<A> screen, java.util.function.Function<A, View> emptyView) throws InterruptedException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        A list = org.robolectric.Robolectric.buildActivity(screen).setup().get();
        idleUntil(() -> emptyView.apply(list).getVisibility() == View.VISIBLE, 5000);
        assertSeen(emptyView.apply(list), list.getString(R.string.no_connection_retry));
    }
}
