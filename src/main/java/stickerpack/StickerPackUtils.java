/*
 * Asks each installed WhatsApp app, through its sticker whitelist content provider, whether it
 * holds the pack with the given identifier served under this app's provider authority.
 * isStickerPackAdded is true when either the consumer app or the business app answers yes.
 */
package stickerpack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp (consumer and business) whether it already holds one of this app's sticker packs.
 */
public class StickerPackUtils {
    public static final String AUTHORITY = "krk.anime.animekeyboard.stickercontentprovider";

    public static boolean isStickerPackAdded(Context context, String identifier) {
        return isAddedTo(context, "com.whatsapp", identifier) || isAddedTo(context, "com.whatsapp.w4b", identifier);
    }

    /**
     * False when that WhatsApp is not installed or does not answer.
     */
    public static boolean isAddedTo(Context context, String whatsAppPackage, String identifier) {
        try {
            // Checks the install first, so a missing app returns false without a query.
            context.getPackageManager().getPackageInfo(whatsAppPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("content").authority(whatsAppPackage + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted").appendQueryParameter("authority", AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // True only when the first row's "result" column is 1. A null cursor or an empty
            // cursor gives false, and a missing column throws and is caught as false.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
