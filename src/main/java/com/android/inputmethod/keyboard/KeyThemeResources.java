package com.android.inputmethod.keyboard;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import config.AppConfig;

import org.apache.commons.io.FileUtils;

import pl.droidsonroids.gif.GifDrawable;

/** Key images of a theme kept as a folder on the SD card. */
public class KeyThemeResources {

    /** The key, functional key and space bar backgrounds of one SD card theme (normal and pressed), its key preview. */
    public static class BackgroundParams {
        public final String themePath, keyPath;
        public AThemeSdCard card = new AThemeSdCard();
        public Drawable keyBackground, functionalKeyBackground, spacebarBackground, background, keyPreview;

        public BackgroundParams(String themePath) {
            this.themePath = themePath;
            // key images sit in the density folder when the theme has one (the DIY editor's layout), else beside the JSON
            keyPath = new File(themePath, "drawable-xhdpi").isDirectory() ? themePath + "/drawable-xhdpi" : themePath;
            try {
                card = new Gson().fromJson(FileUtils.readFileToString(new File(themePath + AppConfig.themeFileName), "UTF-8"), AThemeSdCard.class);
            } catch (Exception ignored) {
            }
            if (card == null) card = new AThemeSdCard();
            keyBackground = stateDrawable(card.normalKeyUp, card.normalKeyPress);
            functionalKeyBackground = stateDrawable(card.sideKeyUp, card.sideKeyPress);
            spacebarBackground = stateDrawable(card.spaceKeyUp, card.spaceKeyPress);
            background = image(themePath, card.background);
            keyPreview = image(keyPath, card.keyPopup);
        }

        private Drawable image(String dir, String name) {
            final File file = new File(dir, name == null ? "" : name);
            if (file.isFile() && name.endsWith(".gif")) { // a DIY theme's moving background
                try {
                    return new GifDrawable(file);
                } catch (IOException ignored) {
                }
            }
            return name != null && !name.isEmpty() && file.isFile() ? Drawable.createFromPath(file.getPath()) : null;
        }

        private Drawable stateDrawable(String up, String press) {
            final Drawable normal = image(keyPath, up), pressed = image(keyPath, press);
            if (normal == null) return null;
            final StateListDrawable states = new StateListDrawable();
            if (pressed != null) states.addState(new int[]{android.R.attr.state_pressed}, pressed);
            states.addState(new int[0], normal);
            return states;
        }
    }
}
