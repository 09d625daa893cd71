/*
 * Implements libGDX's Android application interface without an activity, so a GL scene can sit in
 * an ordinary view hierarchy. createView must be called first. It builds the graphics, input,
 * audio, files, net and clipboard services, keeps touches and keys away from the surface, and
 * installs this host and those services in the static Gdx fields. So whichever host called
 * createView last is the one all libGDX code sees. Runnables posted from any thread are queued in
 * runnables and a render is requested; libGDX's graphics loop then drains them. runOnUiThread and
 * getHandler share one main-looper handler.
 */
package gdxandroid;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Hosts a libGDX application inside an ordinary view (the keyboard and the DIY preview are no
 * libGDX activity): createView builds the GL surface that renders the listener and makes this host
 * the current Gdx application.
 */
public class GdxViewHost implements AndroidApplicationBase {
    /**
     * May be any Context, not only an Activity, which is why startActivity adds NEW_TASK.
     */
    private final Context context;
    /**
     * Bound to the main looper, so posts run on the UI thread even when made from the GL thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending runnables. postRunnable adds to this array under a lock on it, and libGDX's render
     * loop moves the entries to executedRunnables before running them.
     */
    private final Array<Runnable> runnables = new Array<>();
    private final Array<Runnable> executedRunnables = new Array<>();
    /**
     * SnapshotArray lets listeners be iterated while others add or remove themselves. Adding and
     * removing both lock on this array.
     */
    private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<>(LifecycleListener.class);
    private ApplicationListener listener;
    private AndroidGraphics graphics;
    private AndroidInput input;
    private AndroidAudio audio;
    private Files files;
    private Net net;
    private Clipboard clipboard;
    /**
     * The default Android logger. setApplicationLogger can replace it, and logLevel gates every
     * call.
     */
    private ApplicationLogger logger = new AndroidApplicationLogger();
    /**
     * Starts at the info level, so debug messages are dropped until setLogLevel raises it to
     * LOG_DEBUG.
     */
    private int logLevel = LOG_INFO;

    public GdxViewHost(Context context) {
        this.context = context;
    }

    public View createView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        // A configuration without a resolution strategy gets one that fills the whole view.
        graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
        // Input is created against the GL view, so it has to follow the graphics constructor,
        // which makes that view.
        input = createInput(this, context, graphics.getView(), config);
        // The surface only draws over the keyboard; taps and keys go on to the views below it.
        graphics.getView().setOnTouchListener(null);
        graphics.getView().setOnKeyListener(null);
        graphics.getView().setFocusable(false);
        audio = createAudio(context, config);
        files = new DefaultAndroidFiles(context.getAssets(), new ContextWrapper(context), false);
        net = new AndroidNet(this, config);
        clipboard = new AndroidClipboard(context);
        // The static Gdx fields are set only after every service exists. From here on, Gdx.app
        // refers to this host.
        Gdx.app = this;
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.net = net;
        return graphics.getView();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Array<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public Array<Runnable> getExecutedRunnables() {
        return executedRunnables;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Always posts to the main looper; it never runs the runnable inline, even when the caller
        // is already on the UI thread.
        handler.post(runnable);
    }

    @Override
    public void startActivity(Intent intent) {
        // NEW_TASK lets a context that is not an activity start one. The flag is added to the
        // caller's own intent object.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public AndroidInput getInput() {
        return input;
    }

    @Override
    public SnapshotArray<LifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    @Override
    public Window getApplicationWindow() {
        // This host owns no window, so any libGDX code asking for one gets null.
        return null;
    }

    @Override
    public WindowManager getWindowManager() {
        // Taken from the system service, because there is no activity to ask.
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Does nothing, since this host has no window of its own to make immersive.
     */
    @Override
    public void useImmersiveMode(boolean use) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new DefaultAndroidAudio(context, config);
    }

    @Override
    public AndroidInput createInput(com.badlogic.gdx.Application app, Context context, Object view, AndroidApplicationConfiguration config) {
        return new DefaultAndroidInput(app, context, view, config);
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public Files getFiles() {
        return files;
    }

    @Override
    public Net getNet() {
        return net;
    }

    @Override
    public void log(String tag, String message) {
        // A message passes when logLevel is at least the level of the call: LOG_INFO for log,
        // LOG_ERROR for error and LOG_DEBUG for debug. At the default info level, log and error
        // pass and debug does not.
        if (logLevel >= LOG_INFO) logger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) logger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (logLevel >= LOG_ERROR) logger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) logger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        if (logLevel >= LOG_DEBUG) logger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) logger.debug(tag, message, exception);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        logger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger() {
        return logger;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public int getVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        // Heap in use, in bytes: the runtime's total memory minus its free memory.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return android.os.Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public Preferences getPreferences(String name) {
        // Each call wraps a private SharedPreferences file with the given name. Calls with the
        // same name work on the same file.
        return new AndroidPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Clipboard getClipboard() {
        return clipboard;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        // The lock matches the one libGDX's render loop takes on this array when it drains it.
        // requestRendering goes through Gdx.graphics, which is this host's graphics only while
        // this host was the last to call createView.
        synchronized (runnables) {
            runnables.add(runnable);
            Gdx.graphics.requestRendering();
        }
    }

    /**
     * Does nothing, because there is no activity here to finish.
     */
    @Override
    public void exit() {
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        // Guarded by the same array's lock as removal, so adding and removing never interleave.
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.removeValue(listener, true);
        }
    }
}
