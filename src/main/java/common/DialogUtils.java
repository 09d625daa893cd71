package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import krk.anime.animekeyboard.R;

/**
 * Confirmation before a downloaded sticker pack is deleted from the online list. onDelete runs
 * only on "OK".
 */
public class DialogUtils {
    public static void showDeleteDialog(Activity activity, DialogInterface.OnClickListener onDelete) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ams_delete)
                .setMessage(String.format(activity.getString(R.string.ams_confirm_delete), activity.getString(R.string.ams_sticker_pack)))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onDelete)
                .show();
    }
}
