/*
 * Activity that asks for storage write access through the rationale dialog and then closes.
 * onCreate sets the orientation and layout and calls PermissionDialogs with source 0, which keeps
 * the storage icon. The listener finishes the activity on a grant or on any close of the dialog.
 * On API 33 and later, areAllGranted counts storage permissions as held, so no dialog appears and
 * onGranted finishes the activity straight away.
 */
package com.meldevan;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import krk.anime.animekeyboard.R;

public class AMStorage_Permission_Activity extends Activity {
    public static final int REQUEST_CODE = 100;
    public AlertDialog progressDialog;
    /**
     * requestPermission() and the result handler both read this array at index 0.
     */
    public String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Finishes at once when write access is already held; otherwise the answer arrives in
     * onRequestPermissionsResult under REQUEST_CODE.
     */
    public final void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, this.permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, this.permissions, REQUEST_CODE);
        } else {
            closeActivity();
        }
    }

    public final void closeActivity() {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 26 keeps an unspecified orientation; all other versions force portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_storage_permission);

        // Because onResult is empty, closing after a refusal is left to onDismiss, which runs
        // whenever the dialog closes, whether by button, back or an outside touch.
        PermissionDialogs.requestWithRationaleAndDismiss(0, this, new PermissionDialogs.PermissionDialogListener() {
            @Override
            public void onGranted() {
                finish();
            }

            @Override
            public void onResult(boolean granted) {

            }

            @Override
            public void onDismiss() {
                finish();
            }
        }, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes other than REQUEST_CODE are ignored. For this code the activity closes
        // whatever the answer, and a toast reports a refusal.
        switch (requestCode) {
            case REQUEST_CODE:
                // Reads the current permission state rather than grantResults, so an interrupted
                // request with empty results counts as refused.
                if (ContextCompat.checkSelfPermission(this, this.permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    closeActivity();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])) {
                        closeActivity();
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    } else {
                        closeActivity();
                        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            default:
                return;
        }
    }
}
