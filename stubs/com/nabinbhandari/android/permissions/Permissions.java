// Stand-in for the unserved library Android Permissions (com.nabinbhandari.android.permissions):
// checks with ContextCompat and asks the missing permissions through the real Android request, made
// by a headless fragment so that the answer comes back here.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class Permissions {

    public static class Options {
    }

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
        } else if (context instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.handler = handler;
            fragment.permissions = missing.toArray(new String[0]);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "permissions-request").commitAllowingStateLoss();
        } else {
            handler.onDenied(context, missing);
        }
    }

    public static class RequestFragment extends Fragment {
        PermissionHandler handler;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (handler == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 4242);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) denied.add(asked[i]);
            }
            Context context = requireContext();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (asked.length > 0 && denied.isEmpty()) handler.onGranted();
            else handler.onDenied(context, denied);
        }
    }
}
