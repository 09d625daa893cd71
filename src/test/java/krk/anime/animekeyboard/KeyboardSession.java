package krk.anime.animekeyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The keyboard as the user meets it: an app's text field has focus and Android has started the keyboard service
 * for it (created the service, bound the field's InputConnection, started input with the field's EditorInfo and
 * shown the keyboard window, which creates the input view). Used by the tests of the keyboard panels.
 */
public final class KeyboardSession {
    public final Activity activity;
    public final EditText editor;
    public final LatinIME ime;
    public final InputView inputView;

    public KeyboardSession() throws InterruptedException {
        this(LatinIME.class);
    }

    /** The same with the given keyboard service (the older flow's AnimeSimpleIME). */
    public KeyboardSession(Class<? extends LatinIME> service) throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        ime = Robolectric.buildService(service).create().get();
        EditorInfo info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        info.packageName = activity.getPackageName();
        InputMethod im = ime.onCreateInputMethodInterface();
        // the window token the system gives the keyboard's window (attachToken needs the window manager service)
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, info);
        ime.showWindow(true);
        // the keyboard's window takes no focus from the app's window (Robolectric gives it to the newest window)
        ReflectionHelpers.callInstanceMethod(editor.getViewRootImpl(), "windowFocusChanged", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        inputView = ime.mKeyboardSwitcher.getInputView();
        idle(50);
    }

    /** What the keys draw now: each label with the paint it is drawn with (drawn twice, as a key preview, the last). */
    public Map<String, Paint> drawnLabels() {
        Map<String, Paint> labels = new HashMap<>();
        View keys = inputView.keyboardView;
        keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                Paint drawn = new Paint(paint);
                drawn.setTextSize(paint.getTextSize()); // which the legacy graphics' copy leaves out
                labels.put(text, drawn);
            }
        });
        return labels;
    }

    /** Where the key with that label is drawn (its label's first drawing, before any key preview); null when none is. */
    public PointF keyAt(String label) {
        PointF[] at = new PointF[1];
        View keys = inputView.keyboardView;
        keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (at[0] == null && text.equals(label)) at[0] = new PointF(x, y);
            }
        });
        return at[0];
    }

    /** A finger at that point of the keys: DOWN, MOVE or UP. */
    public void touch(int action, PointF at) {
        long t = SystemClock.uptimeMillis();
        inputView.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.x, at.y, 0));
    }

    /** Taps the key with that label. */
    public void tap(String label) {
        PointF at = keyAt(label);
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
    }

    /** Slides a finger over the keys with those labels, in order, lifting it after ms (the main looper runs them). */
    public void slide(long ms, String... labels) {
        touch(MotionEvent.ACTION_DOWN, keyAt(labels[0]));
        for (String label : labels) touch(MotionEvent.ACTION_MOVE, keyAt(label));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        touch(MotionEvent.ACTION_UP, keyAt(labels[labels.length - 1]));
    }

    /** Types text by tapping its keys (a space is the space bar) on the input view's keys. */
    public void type(String text) {
        List<List<Key>> rows = ReflectionHelpers.getField(inputView.keyboardView, "rows");
        for (char c : text.toCharArray()) {
            Key key = rows.stream().flatMap(List::stream).filter(k -> k.code == c).findFirst().orElseThrow(() -> new AssertionError("no key " + c));
            PointF at = new PointF(key.bounds.exactCenterX(), key.bounds.exactCenterY());
            touch(MotionEvent.ACTION_DOWN, at);
            touch(MotionEvent.ACTION_UP, at);
        }
    }

    /** The words the strip above the keys offers now (none while it is hidden). */
    public List<String> offered() {
        List<String> words = new ArrayList<>();
        ViewGroup strip = inputView.suggestionStrip;
        for (int i = 0; strip.getVisibility() == View.VISIBLE && i < strip.getChildCount(); i++) words.add(((TextView) strip.getChildAt(i)).getText().toString());
        return words;
    }

    /** Lets the main looper run for ms of real time (frames, posted work, background loads). */
    public static void idle(long ms) throws InterruptedException {
        long until = System.currentTimeMillis() + ms;
        TestSupport.idleUntil(() -> System.currentTimeMillis() >= until, ms + 5000);
    }

    /** The first shown view under root that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (match.test(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return (T) v;
            }
        }
        return null;
    }

    /** Fetches a file of the content server (path relative to BASE_URL) into dir; a zip is unpacked there. */
    public static File fetch(String path, File dir) throws Exception {
        dir.mkdirs();
        String url = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.base_url) + path;
        File out = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        try (InputStream in = new URL(url).openStream()) {
            if (!path.endsWith(".zip")) {
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return out;
            }
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                File f = new File(dir, e.getName());
                if (e.isDirectory()) f.mkdirs();
                else {
                    f.getParentFile().mkdirs();
                    Files.copy(zip, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return dir;
        }
    }
}
