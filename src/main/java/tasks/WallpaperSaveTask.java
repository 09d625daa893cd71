/*
 * Copies, on the AsyncTask background thread, the file at the first path argument into the folder
 * held in preference "saveWallpapers". It publishes percent progress as it goes. The SaveListener
 * receives progress and then the final result on the main thread.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a downloaded wallpaper file into the folder named by preference "saveWallpapers", keeping
 * its file name, and lets the media scanner index it.
 */
public class WallpaperSaveTask extends AsyncTask<String, Integer, Boolean> {

    public interface SaveListener {
        void onSaveComplete(boolean success);

        void onProgressUpdate(Integer progress);
    }

    public final Context context;
    public final SaveListener listener;
    public final SharedPreferences prefs;

    public WallpaperSaveTask(Context context, SaveListener listener, SharedPreferences prefs) {
        this.context = context;
        this.listener = listener;
        this.prefs = prefs;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File source = new File(paths[0]);
        File dir = new File(prefs.getString("saveWallpapers", null));
        // The result of mkdirs is not checked; a folder that cannot be made makes the
        // FileOutputStream fail, and the task reports false.
        dir.mkdirs();
        File target = new File(dir, source.getName());
        long total = source.length(), done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Percent of bytes copied. For example, a 20000-byte file reports 40 after the
                // first 8192 bytes and 100 at the end. Math.max keeps the divisor at least 1.
                publishProgress((int) (done * 100 / Math.max(total, 1)));
            }
        } catch (Exception e) {
            // Any read or write error reports false, so the scanner is only asked to index a copy
            // that completed.
            return false;
        }
        // The scan runs asynchronously with no callback, so success is reported before indexing
        // finishes.
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread and forwards each published percentage.
        listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onSaveComplete(success);
    }
}
