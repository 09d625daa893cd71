package com.talnovik;

import app.background.BackgroundUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.setup.ContextUtils;
import com.android.inputmethod.latin.setup.SimpleSetupActivity;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

/**
 * The launcher. Writes the content server's base address when none is set, then opens the keyboard set-up
 * wizard while this keyboard is not enabled and the default one (when the intro or the copy-data screen sends
 * the user back here, isComeFresh=false), else the hub, which itself sends a new user to the welcome and
 * copy-data screens.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getString(BackgroundUtils.baseUrlKey, "").isEmpty()) {
            prefs.edit().putString(BackgroundUtils.baseUrlKey, getString(R.string.base_url)).apply();
        }

        boolean isComeFresh = getIntent().getBooleanExtra("isComeFresh", true);
        boolean isSetUp = ContextUtils.isKeyboardEnabled(this) && ContextUtils.isKeyboardActivated(this);
        Class<?> next = !isComeFresh && !isSetUp ? SimpleSetupActivity.class : KeyboardMainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
