package torneza.online;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows the pictures of a theme downloaded into a folder. */
public class OnlineThemeLoader {
    private final Activity activity;
    private final String themeDir;

    public OnlineThemeLoader(Activity activity, String themeDir) {
        this.activity = activity;
        this.themeDir = themeDir;
    }

    /** path is a file of the theme, absolute or relative to the theme folder. */
    public void loadImage(String path, ImageView target) {
        if (path == null) return;
        final File file = path.startsWith("/") ? new File(path) : new File(themeDir, path);
        Glide.with(activity).load(file).into(target);
    }
}
