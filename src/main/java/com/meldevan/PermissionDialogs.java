/*
 * Shows a rationale dialog before asking for runtime permissions and reports the outcome through
 * listener interfaces. Both request methods first pick an icon from the source number. When
 * areAllGranted finds everything already held, they skip the dialog and call onGranted. Otherwise
 * the positive button passes the list to the Permissions library, whose handler reports the grant
 * or denial back. The two static fields are shared by all callers, so a new request resets
 * userAgreed for any earlier one.
 */
package com.meldevan;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import dialog.RationaleDialog;

import java.util.ArrayList;
import krk.anime.animekeyboard.R;

public class PermissionDialogs {

    /**
     * Set by requestWithRationale and read by its nested callbacks when they fire, so a newer
     * request's callback receives the results of an older dialog that is still open.
     */
    public static PermissionResultListener pendingCallback;
    /**
     * Records that the positive button was pressed; the cancel listener in requestWithRationale
     * reports this value.
     */
    public static boolean userAgreed;

    /**
     * Shows a rationale dialog with "allow" and "not now" unless all permissions are already granted
     * @param source - selects the dialog icon
     */
    public static void requestWithRationale(int source, Context context, PermissionResultListener callback, String[] permissions) {
        // The callback is stored before the null check, so even a call with a null context, which
        // shows nothing, replaces the previous pending callback.
        pendingCallback = callback;
        userAgreed = false;

        if (context == null) {
            return;
        }

        int icon = R.drawable.ic_permission_storage;
        // Source 0 or any value not listed keeps the storage icon; 1 selects audio, 2 camera and 3
        // contacts.
        switch (source) {
            case 1:
                icon = R.drawable.ic_permission_audio;
                break;
            case 2:
                icon = R.drawable.ic_permission_camera;
                break;
            case 3:
                icon = R.drawable.ic_permission_contacts;
                break;
        }

        if (!areAllGranted(context, permissions)) {
            Dialog dialog = new RationaleDialog(context)
                    .setIcon(icon)
                    .setTitle(R.drawable.img_permission_title)
                    .setStyle(3)
                    .setCancelable(true)
                    .setPositiveListener(new RationaleDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick(RationaleDialog dialog) {
                            dialog.dismiss();
                            userAgreed = true;
                            // No rationale text or options are passed. On denial the result is a
                            // fresh areAllGranted check, so a partial grant still reports false.
                            Permissions.check(context, permissions, null, null, new PermissionHandler() {
                                @Override
                                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                    super.onDenied(context, deniedPermissions);
                                    pendingCallback.onResult(areAllGranted(context, permissions));
                                }

                                @Override
                                public void onGranted() {

                                    pendingCallback.onGranted();
                                }
                            });
                        }
                    })
                    .setNegativeButton("Not now", new RationaleDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick(RationaleDialog dialog) {
                            dialog.dismiss();
                            // "Not now" reports false; dismissing via the button does not trigger
                            // the cancel listener.
                            pendingCallback.onResult(false);
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Fires only when the dialog is cancelled (back or outside touch), not when
                    // a button dismisses it.
                    pendingCallback.onResult(userAgreed);
                }
            });


            dialog.show();
        } else {
            pendingCallback.onGranted();
        }
    }




    /**
     * Shows a rationale dialog with "allow" and "not now" unless all permissions are already granted;
     * the result and the dismissal are reported via the callback
     */
    public static void requestWithRationaleAndDismiss(int source, Context context, PermissionDialogListener callback, String[] permissions) {
        // Unlike requestWithRationale, this method keeps the callback inside the listener objects
        // it builds and leaves pendingCallback alone; userAgreed is still reset.
        userAgreed = false;

        if (context == null) {
            return;
        }


        int icon = R.drawable.ic_permission_storage;
        // Here only source 1 changes the icon, to audio; every other value shows the storage icon.
        if (source != 0 && source == 1){
            icon = R.drawable.ic_permission_audio;
        }






        if (!areAllGranted(context, permissions)) {
            Dialog dialog = new RationaleDialog(context)
                    .setIcon(icon)
                    .setTitle(R.drawable.img_permission_title)
                    .setStyle(3)
                    .setCancelable(true)
                    .setPositiveListener(new PermissionDialogClickListener(context, permissions, callback))
                    .setNegativeButton("Not now", new RationaleDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick(RationaleDialog dialog) {
                            dialog.dismiss();
                            callback.onResult(false);
                        }
                    });
            // The dismiss listener runs on every close, so pressing either button also leads to
            // onDismiss; "Not now" therefore produces both onResult(false) and onDismiss.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onDismiss();
                }
            });

            dialog.show();
        } else {
            callback.onGranted();
        }
    }

    /**
     * Positive-button handler for requestWithRationaleAndDismiss. It keeps its own context,
     * permission list and listener, so each dialog reports to the callback it was built with.
     */
    private static class PermissionDialogClickListener implements RationaleDialog.OnPositiveClickListener {
        private final Context context;
        private final String[] permissions;
        private final PermissionDialogListener listener;

        public PermissionDialogClickListener(Context context, String[] permissions, PermissionDialogListener listener) {
            this.context = context;
            this.permissions = permissions;
            this.listener = listener;
        }

        @Override
        public void onClick(RationaleDialog dialog) {
            dialog.dismiss();
            userAgreed = true;
            // The handler receives this listener so its callbacks can reach the stored permission
            // list and listener.
            Permissions.check(context, permissions, null, null, new PermissionRequestCallback(this));
        }

        private class PermissionRequestCallback extends PermissionHandler {
            private final PermissionDialogClickListener clickListener;

            private PermissionRequestCallback(PermissionDialogClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Reports a fresh areAllGranted check over the whole list, not the list of denied
                // permissions it was given.
                super.onDenied(context, deniedPermissions);
                clickListener.listener.onResult(areAllGranted(context, clickListener.permissions));
            }

            @Override
            public void onGranted() {
                clickListener.listener.onGranted();
            }
        }
    }

    /**
     * Each check uses matches(), which reads the constant as a regular expression that must cover
     * the whole string; each dot in it matches any single character. Anything unmatched gives
     * "Other".
     */
    public static String permissionTitle(String permission) {
        String title = "Other";
        if (permission.matches(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            title = "Media & Storage";
        } else if (permission.matches(Manifest.permission.READ_CONTACTS)) {
            title = "Contacts";
        } else if (permission.matches(Manifest.permission.CAMERA)) {
            title = "Camera";
        } else if (permission.matches(Manifest.permission.RECORD_AUDIO)) {
            title = "Record Audio";

        }

        return title;
    }

    /**
     * Matches the same way as permissionTitle; a permission that is not listed gets the generic
     * message.
     */
    public static String permissionMessage(String permission) {
        String message = "Allowing us to access this functionality";

        if (permission.matches(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = "Allowing us to access files enables you to save keyboard data.";
        } else if (permission.matches(Manifest.permission.READ_CONTACTS)) {
            message = "Allowing us to access contacts for you show as typing suggestion";
        } else if (permission.matches(Manifest.permission.CAMERA)) {
            message = "Allowing us to access camera functionality";
        } else if (permission.matches(Manifest.permission.RECORD_AUDIO)) {
            message = "Allowing us to access record audio for voice typing";
        }

        return message;
    }

    /**
     * Returns false if even one permission isn't granted
     */
    public static boolean areAllGranted(Context context, String... permissions) {
        // Starts true and is cleared by any missing permission, so an empty list returns true.
        boolean granted = true;
        for (String requiredPermission : permissions) {
            {
                // On API 33 and later, the first entry whose name contains WRITE_EXTERNAL_STORAGE
                // or READ_EXTERNAL_STORAGE makes the method return true at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (requiredPermission.contains("WRITE_EXTERNAL_STORAGE") ||
                        requiredPermission.contains("READ_EXTERNAL_STORAGE")))
                {
                    return true;
                }
                if (!isGranted(context, requiredPermission)) {
                    granted = false;
                }

            }
        }
        return granted;
    }

    /**
     * A null context counts as not granted. Otherwise checkCallingOrSelfPermission decides, and
     * each check is logged at verbose level with its outcome.
     */
    public static boolean isGranted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        int granted = context.checkCallingOrSelfPermission(permission);
        Log.v("msg","permission: "+permission+" = \t\t"+(granted == PackageManager.PERMISSION_GRANTED ? "GRANTED": "DENIED"));
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Used by requestWithRationale. onGranted fires on a full grant or when nothing was missing;
     * onResult gets false for "Not now", the recomputed state after a denial, and userAgreed on a
     * cancel.
     */
    public interface PermissionResultListener {
        void onGranted();
        void onResult(boolean granted);
    }

    /**
     * Adds onDismiss, which requestWithRationaleAndDismiss calls whenever its dialog closes,
     * whether by button, back or an outside touch.
     */
    public interface PermissionDialogListener {
        void onGranted();
        void onResult(boolean granted);
        void onDismiss();
    }
}
