/*
 * Permission screen that requests storage or media-image access when Allow is tapped. Once access
 * is granted, it opens the intro slides, shows an interstitial and finishes. It also links to the
 * privacy policy. Banner and interstitial choices come from the "PermissionBanner" and
 * "PermissionFull" preferences, with the same admob, adx and alternating "ad-adx" modes as the
 * copy screen but with separate flags. onStart clears AppState.loadOnResume, and onDestroy
 * restores it from a preference.
 */
package com.talnovik;

import krk.anime.animekeyboard.R;

import config.AppState;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import androidx.annotation.NonNull;

import imagepicker.PermissionUtils;

import java.util.ArrayList;

import krk.anime.animekeyboard.AdManager;

public class MeldeVanActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int permissionRequestCode = 23;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        // Created before loadFullAd runs at the end of onCreate, so an interstitial can load while
        // the user reads the screen.
        adManager = new AdManager(getApplicationContext());

        findViewById(R.id.btAllow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermissions();
            }
        });

        findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeldeVanActivity.this, AMPrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        loadBannerAd((RelativeLayout) findViewById(R.id.bannerContainer));

        loadFullAd();

    }

    public final void requestStoragePermissions() {
        String[] permissions;
        // On API 33 and higher, only READ_MEDIA_IMAGES is requested. Older versions ask for both
        // write and read external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{android.Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // Null rationale and options leave the library's defaults in place. Only the handler
        // decides what happens after the user answers.
        Permissions.check(this/*context*/, permissions, null/*rationale*/, null/*options*/,
                new PermissionHandler() {

                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(MeldeVanActivity.this, AMAppIntroActivity.class);
                        startActivity(intent);
                        // The interstitial is shown after the intro activity has been launched and
                        // before this screen finishes, so it is drawn by the activity that
                        // preloaded it in onCreate.
                        showFullAd();
                        finish();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                    }

                });
    }

    /**
     * A second route to the intro screen: whenever the system hands back results that
     * PermissionUtils.allGranted accepts, it performs the same launch, ad and finish steps as
     * onGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.allGranted(grantResults)) {
            Intent intent = new Intent(MeldeVanActivity.this, AMAppIntroActivity.class);
            startActivity(intent);
            showFullAd();
            finish();
        }
    }

    /**
     * "ad-adx" alternates through the PermissionBannerAds flag. Starting from the default true,
     * AdMob loads first and the flag flips to false, so the next visit loads AdX. Any value other
     * than the three modes hides and empties the container.
     */
    private void loadBannerAd(RelativeLayout adContainer) {
        if (prefs.getString("PermissionBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), this, adContainer, true);
        } else if (prefs.getString("PermissionBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), this, adContainer, true);
        } else if (prefs.getString("PermissionBanner", "none").equals("ad-adx")) {
            if (prefs.getBoolean("PermissionBannerAds", true)) {
                prefsEditor.putBoolean("PermissionBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), this, adContainer, true);
            } else {
                prefsEditor.putBoolean("PermissionBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), this, adContainer, true);
            }
            // commit persists the flipped flag synchronously, so the next visit reads the new
            // value.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Both networks are preloaded in "ad-adx" mode because showFullAd only chooses one at display
     * time.
     */
    private void loadFullAd() {
        if (prefs.getString("PermissionFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
        } else if (prefs.getString("PermissionFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (prefs.getString("PermissionFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadAdxInterstitial(this, getApplicationContext());
        }
    }

    /**
     * The PermissionFullAds flag alternates independently of the banner flag. An unknown placement
     * value shows nothing.
     */
    private void showFullAd() {
        if (prefs.getString("PermissionFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("PermissionFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("PermissionFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("PermissionFullAds", true)) {
                prefsEditor.putBoolean("PermissionFullAds", false);
                adManager.showAdmobInterstitial();
            } else {
                prefsEditor.putBoolean("PermissionFullAds", true);
                adManager.showAdxInterstitial();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared each time this screen starts, while the permission request is in
        // progress.
        AppState.loadOnResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset from the "isLoadOnResumeAppOpen" preference, which defaults to true when it has
        // never been stored.
        AppState.loadOnResume = prefs.getBoolean("isLoadOnResumeAppOpen",true);
    }

}
