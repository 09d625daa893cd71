/*
 * Shows the about screen. onCreate fixes the orientation, inflates the layout, and prepares the
 * preferences, an editor and an AdManager. It then wires six image buttons and fills the banner.
 * The back key and the back button both finish the activity. Privacy opens
 * AMPrivacyPolicyActivity; feedback, rate and share hand off to helper classes; email opens a
 * mailto link. loadBanner runs last because it needs preferences, prefsEditor and adManager to be
 * set first.
 */
package krk.anime.animekeyboard.about;

import krk.anime.animekeyboard.R;
import app.prefs.ListUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.background.NetworkUtils;

import com.talnovik.AMPrivacyPolicyActivity;

import krk.anime.animekeyboard.AdManager;

public class AMAboutUsActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;

    public AdManager adManager;
    public ImageView backButton, rateButton, emailButton, shareButton, feedbackButton, privacyButton;

    /**
     * Picks the banner source from the AboutUsBanner string preference. "admob" and "adx" each
     * load their own banner, and "ad-adx" alternates between the two. Any other value, including
     * the "none" default when the key is unset, hides and empties the layout so it takes no space.
     */
    private void loadBanner(RelativeLayout bannerLayout) {
        if (preferences.getString("AboutUsBanner", "none").equals("admob"))
            adManager.loadAdmobBanner(getApplicationContext(), this, bannerLayout, true);
        else if (preferences.getString("AboutUsBanner", "none").equals("adx"))
            adManager.loadAdxBanner(getApplicationContext(), this, bannerLayout, true);
        else if (preferences.getString("AboutUsBanner", "none").equals("ad-adx")) {
            // Alternate between the two ad networks on each visit
            boolean showAds = preferences.getBoolean("AboutUsBannerAds", true);
            // The flag is flipped before loading and then saved. With ad-adx, the first visit
            // (where the flag defaults to true) loads the admob banner, the next visit loads adx,
            // and so on.
            if (showAds) {
                prefsEditor.putBoolean("AboutUsBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), this, bannerLayout, true);
            } else {
                prefsEditor.putBoolean("AboutUsBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), this, bannerLayout, true);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            bannerLayout.setBackgroundColor(Color.TRANSPARENT);
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API level 26 exactly is left unspecified; every other version is locked to
        // portrait.
        setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_about);

        // All three must exist before loadBanner runs, since it reads the preference, writes
        // through the editor and calls the ad manager.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        adManager = new AdManager(getApplicationContext());

        backButton = findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rateButton = findViewById(R.id.bt_rate);
        emailButton = findViewById(R.id.bt_email);
        shareButton = findViewById(R.id.bt_share);
        feedbackButton = findViewById(R.id.bt_feedback);

        privacyButton = findViewById(R.id.bt_privacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AMAboutUsActivity.this, AMPrivacyPolicyActivity.class));
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click is ignored and no message is shown.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
                    ListUtils.sendFeedbackEmail(AMAboutUsActivity.this);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                NetworkUtils.rateApp(getApplicationContext());
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                try {
                    // The address comes from a string resource. Any exception while building or
                    // starting the intent, such as no app handling mailto, ends in the toast
                    // instead of a crash.
                    String uriText =
                            "mailto:" + getResources().getString(R.string.mail_sticker);

                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));

                    startActivity(emailIntent);
                } catch (Exception e) {
                    Toast.makeText(AMAboutUsActivity.this, "Error,Try Again Later", Toast.LENGTH_LONG).show();

                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                NetworkUtils.shareApp(getApplicationContext(), getPackageName());
            }

        });

        // The banner is loaded only after every listener is wired, as the final setup step.
        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
        loadBanner(bannerLayout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
