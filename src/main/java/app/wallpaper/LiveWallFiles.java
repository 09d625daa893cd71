/*
 * Builds the paths of the current and temporary live-wallpaper video files, both inside the app's
 * private files directory.
 */
package app.wallpaper;

import android.content.Context;

import java.io.File;

public class LiveWallFiles {
    public static File getLiveWallFile(Context ctx, boolean returnTemp) {
        if (returnTemp) return getTempLiveWallFile(ctx);
        return new File(ctx.getFilesDir(), "currentlivewall.mp4");
    }

    public static File getTempLiveWallFile(Context ctx) {
        return new File(ctx.getFilesDir(), "currenttemplivewall.mp4");
    }
}
