/*
 * Shows four intro slides in portrait with the screen kept on, then picks the next screen once the
 * last slide is passed. The choice rests on two checks: whether the first bundled text-sticker
 * font already sits in the app's font directory alongside an existing sticker directory, and
 * whether the default input method id contains this app's package name. Missing data always leads
 * to the copy screen first, so the keyboard screen is only reached after assets have been copied.
 */
package com.talnovik;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import config.AppConfig;

import app.ui.loading.LoadingDialogOne;
import app.ui.loading.LoadingDialogTwo;
import app.ui.loading.LoadingDialogThree;
import app.ui.loading.LoadingDialogFour;

import java.io.File;

import krk.anime.animekeyboard.ui.KeyboardMainActivity;

/**
 * Intro screen that shows four slides. Its onLastSlidePassed routes to one of three activities, depending
 * on whether the bundled assets were already copied and whether this app's keyboard is the default
 * input method.
 */
@SuppressLint("NewApi")
public class AMAppIntroActivity extends MaterialIntroActivity {

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // Some devices throw when the orientation is fixed here, so the exception is swallowed
            // and the activity keeps running.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        addSlide(new LoadingDialogOne());
        addSlide(new LoadingDialogTwo());
        addSlide(new LoadingDialogThree());
        addSlide(new LoadingDialogFour());

    }

    @Override
    public void onLastSlidePassed() {

        // Null when no default input method is set, which the later check treats as "not our
        // keyboard".
        String currentInputMethodId = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        String exampleFontName = "";
        // Takes only the first entry of the asset folder as a probe. If the folder is empty or
        // listing fails, exampleFontName stays empty and foundFile below resolves to the font
        // directory itself.
        try {
            String[] files = getAssets().list("TextStickerFonts");
            File firstFile = new File(files[0]);
            exampleFontName = firstFile.getName();
        } catch (Exception ignored) {
        }
        File foundFile = new File(AppConfig.getTextStickerFontsDir(), exampleFontName);
        // Both the probe font and the sticker directory must exist. For example, a copied fonts
        // folder with a deleted sticker folder still routes to AMCopyDataActivity.
        if (foundFile.exists() && AppConfig.getStickersDir() != null && new File(AppConfig.getStickersDir()).exists()) {
            // A contains test rather than equality, because the setting holds a full component id
            // that begins with the package name.
            if (currentInputMethodId != null && currentInputMethodId.contains(this.getPackageName())) {
                startActivity(new Intent(AMAppIntroActivity.this, KeyboardMainActivity.class));
                finish();
            } else {
                startActivity(new Intent(AMAppIntroActivity.this, SplashActivity.class).putExtra("isComeFresh", false));
                finish();
            }
        } else {
            startActivity(new Intent(AMAppIntroActivity.this, AMCopyDataActivity.class));
            finish();
        }

    }

}
