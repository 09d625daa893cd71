package storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the simple DIY themes, given by paths relative to the app's files directory (e.g.
 * "/themes/custom/2/preview.jpg").
 */
public class DiyFileUtils {

    /** The file at that relative path; its parent folders are created. */
    public static File getFile(Context context, String path) {
        File file = new File(context.getFilesDir() + path);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Draws the view as it is shown and writes it as a JPEG to the relative path. A failed write
     * removes the file, so no partial or earlier image stays in its place.
     */
    public static void saveViewToFile(Context context, View view, String path) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = getFile(context, path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return;
        } catch (IOException e) {
        }
        file.delete();
    }
}
