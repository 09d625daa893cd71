/*
 * Builds an ACTION_SEND intent for one file in createShareIntent, which both senders reuse.
 * shareToPackage aims it at a single app, and shareChooser adds a subject and text and wraps it in
 * the system chooser.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import krk.anime.animekeyboard.R;

/**
 * Shares a local file (a sticker) through the app's FileProvider, to one app or through a chooser.
 */
public class ShareUtils {
    public static Intent createShareIntent(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without needing storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareToPackage(Context context, String packageName, String filePath) {
        Intent intent = createShareIntent(context, filePath);
        intent.setPackage(packageName);
        // Starting an activity from a context that is not an activity, such as the keyboard
        // service, needs a new task.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareChooser(Context context, String title, String subject, String text, String filePath) {
        Intent intent = createShareIntent(context, filePath);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
