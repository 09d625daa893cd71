package app.prefs;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** File copies, writes and deletes for the sticker and GIF caches; failures are ignored. */
public class FileUtils2 {

    /** Copies src to targetDir/fileName, making the folder; returns the copy. */
    public static File copyFile(File src, String targetDir, String fileName) {
        File target = new File(targetDir, fileName);
        try {
            FileUtils.copyFile(src, target);
        } catch (IOException ignored) {
        }
        return target;
    }

    /** Copies src into the files folder the file provider shares (StickerManager.getCopyDir). */
    public static File copyFile(Context context, File src, String fileName) {
        return copyFile(src, StickerManager.getCopyDir(context), fileName);
    }

    public static void writeToFile(String text, Context context, String path) {
        try {
            FileUtils.writeStringToFile(new File(path), text, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /** Deletes a file or a whole folder. */
    public static void deletePath(String path) {
        FileUtils.deleteQuietly(new File(path));
    }
}
