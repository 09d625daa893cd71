// Stand-in for the unserved library Android Permissions (com.nabinbhandari.android.permissions):
// checks with ContextCompat and asks the missing permissions through the real Android request, made
// by its own transparent Activity (declared in the app's manifest), whose answer goes to the handler.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    public static class Options {
    }

    /**
     * Unlike the library, this stub ignores the rationale and options, which the library uses for
     * its rationale and settings dialogs.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else {
            PermissionsActivity.handler = handler;
            Intent intent = new Intent(context, PermissionsActivity.class)
                    .putExtra("permissions", missing.toArray(new String[0]));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static class PermissionsActivity extends Activity {
        static PermissionHandler handler;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) requestPermissions(getIntent().getStringArrayExtra("permissions"), 4242);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) denied.add(asked[i]);
            }
            PermissionHandler answer = handler;
            handler = null;
            finish();
            if (answer == null) return;
            // Every refusal goes to onDenied here, while the library reports permissions blocked
            // with "don't ask again" separately and can send the user to settings.
            if (asked.length > 0 && denied.isEmpty()) answer.onGranted();
            else answer.onDenied(this, denied);
        }
    }
}
