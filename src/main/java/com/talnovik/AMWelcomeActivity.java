/*
 * Welcome screen with two buttons. Get Started goes to the intro slides when storage permission is
 * already held, or to the permission screen otherwise, and finishes this screen. The privacy link
 * opens the policy screen on top and keeps this screen in the back stack.
 */
package com.talnovik;

import krk.anime.animekeyboard.R;

import app.background.BackgroundUtils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AMWelcomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_welcome);

        findViewById(R.id.btGetStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Finishing afterwards removes the welcome screen from the back stack in both
                // branches, so back does not return to it.
                if (BackgroundUtils.hasStoragePermission(AMWelcomeActivity.this)) {
                    intent = new Intent(AMWelcomeActivity.this, AMAppIntroActivity.class);
                } else {
                    intent = new Intent(AMWelcomeActivity.this, MeldeVanActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AMWelcomeActivity.this, AMPrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

    }
}
