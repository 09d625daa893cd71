package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import krk.anime.animekeyboard.R;

/**
 * Asks the user to agree before a downloaded sticker pack is removed. onAgree runs only on "OK".
 */
public class AgreementDialog {
    public static void showAgreement(Activity activity, DialogInterface.OnClickListener onAgree) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ams_delete)
                .setMessage(String.format(activity.getString(R.string.ams_confirm_delete), activity.getString(R.string.ams_sticker_pack)))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, onAgree)
                .show();
    }
}
