/*
 * Each public method builds a URI string and passes it to open; the more-apps link comes from a
 * string resource rather than from the package name.
 */
package krk.anime.animekeyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens this app's store page (rate) or the publisher's list (more apps) in the store app.
 */
public class AppLinkHelper {

    public static void openRateApp(Context context) {
        open(context, "market://details?id=" + context.getPackageName());
    }

    public static void openMoreApps(Context context) {
        open(context, context.getString(R.string.more_apps_uri));
    }

    private static void open(Context context, String uri) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the view, and
            // when no app handles the URI the toast is shown instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app store is installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
