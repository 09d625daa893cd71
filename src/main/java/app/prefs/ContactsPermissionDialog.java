package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import krk.anime.animekeyboard.R;

/**
 * Guide telling the user why the keyboard asks for contacts (name suggestions). Not shown for an
 * activity that is going away.
 */
public class ContactsPermissionDialog {
    public static Dialog show(Activity activity, DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnClickListener onClickListener) {
        if (activity == null || activity.isFinishing()) return null;
        Dialog dialog = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_permission_contacts)
                .setTitle(R.string.contacts_permission_title)
                .setMessage(R.string.contacts_permission_message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .create();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return dialog;
    }
}
