/*
 * Kills the background processes of every non-system launcher app other than this one, on
 * AsyncTask's shared executor. An optional callback gets the list on that background thread. An
 * app with several launcher activities appears once per activity, so its package is killed and
 * reported more than once. If no ActivityManager is available, nothing runs and the callback is
 * never called.
 */
package krk.anime.animekeyboard.boost;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

public class BackgroundAppKiller {
    @SuppressLint("WrongConstant")
    public static List<ResolveInfo> getLauncherActivities(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // MAIN plus LAUNCHER matches activities that a home-screen launcher lists, one ResolveInfo
        // per activity.
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        return packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
    }

    public static void killBackgroundApps(Context context, final KillCallback callback) {
        final List<ResolveInfo> apps = getLauncherActivities(context);
        // "activity" is the string value of Context.ACTIVITY_SERVICE.
        final ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        if (manager != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // An explicit iterator is used so entries can be removed while walking the
                    // list.
                    Iterator<ResolveInfo> iter = apps.iterator();
                    while (iter.hasNext()) {
                        ResolveInfo info = iter.next();
                        // System apps and this app are skipped; the list keeps only the killed ones
                        if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || info.activityInfo.packageName.equals(context.getPackageName())) {
                            iter.remove();
                        } else {
                            try {
                                manager.killBackgroundProcesses(info.activityInfo.packageName);
                            } catch (Exception e) {
                                // A package whose kill call throws is dropped, so the callback
                                // only sees packages the call accepted.
                                iter.remove();
                            }
                        }
                    }
                    // The boost screen passes null here, so there the list is built and discarded.
                    if (callback != null) {
                        callback.onKilled(apps);
                    }
                }
            });
        }
    }

    public interface KillCallback {
        void onKilled(List<ResolveInfo> list);
    }
}
