/*
 * Fetches each link in turn and streams its body to a file, reporting one combined percentage over
 * all links. The first non-200 response, exception or cancel ends the whole run as a failure.
 * Progress and the result reach the Listener on the UI thread through onProgressUpdate, and then
 * through either onPostExecute or onCancelled.
 */
package download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads each link into destDir under the link's last path segment, reporting overall progress
 * in percent. The listener gets onComplete(false) on any failure or on cancel.
 */
public class WallpaperDownloadTask extends AsyncTask<List<String>, Integer, Boolean> {

    public interface Listener {
        void onComplete(boolean success);

        void onProgress(int progress);
    }

    public final Activity activity;
    public final Listener listener;
    public final SharedPreferences prefs;
    public final String destDir;

    public WallpaperDownloadTask(Activity activity, Listener listener, SharedPreferences prefs, String destDir) {
        this.activity = activity;
        this.listener = listener;
        this.prefs = prefs;
        this.destDir = destDir;
    }

    @SafeVarargs
    @Override
    protected final Boolean doInBackground(List<String>... lists) {
        List<String> links = lists[0];
        new File(destDir).mkdirs();
        try {
            for (int i = 0; i < links.size(); i++) {
                String link = links.get(i);
                HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                try {
                    // Returning here still runs the finally below, so the connection is
                    // disconnected; files already written are left in place.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                    // getContentLength is -1 when the server sends no length; total is then not
                    // positive and no progress is published for this link.
                    long total = connection.getContentLength(), done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(destDir + link.substring(link.lastIndexOf('/') + 1))) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            if (isCancelled()) return false;
                            out.write(buffer, 0, n);
                            done += n;
                            // Each link is an equal share of 100: with 2 links, the second (i = 1)
                            // half done gives (100 + 50) / 2 = 75.
                            if (total > 0) publishProgress((int) ((i * 100 + done * 100 / total) / links.size()));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onComplete(success);
    }

    @Override
    protected void onCancelled(Boolean result) {
        // After a cancel AsyncTask calls this instead of onPostExecute, so the listener still gets
        // one completion.
        listener.onComplete(false);
    }
}
