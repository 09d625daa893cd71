package krk.anime.animekeyboard;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.LatinIME;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import android.content.Context;

/**
 * The older flow's keyboard: the same keys and panels as LatinIME, drawn over the photo cropped for
 * it (files/keyboard_image[_land].png) or over the chosen theme image (an asset, or the file of a downloaded theme),
 * with the chosen text colour, font and key transparency. Its strip offers the words its screens load (AppConstants.english:
 * contacts, user dictionary and the chosen language's dictionary).
 */
public class AnimeSimpleIME extends LatinIME {
    /** Key text colour of each asset theme, by its position in the theme list. */
    public static int[] colorPalette = {Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK,
            Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK};

    @Override
    public void applyKeyboardTheme(MainKeyboardView view, AMKeyboardThemeAddOn addOn) {
        final SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Drawable background = null;
        final boolean landPhoto = landscape && prefs.getBoolean("isLandScapePhotoSet", false);
        final File photo = new File(getFilesDir(), landPhoto
                ? "keyboard_image_land.png" : "keyboard_image.png");
        if ((landPhoto || prefs.getBoolean("isPhotoSet", false)) && photo.isFile()) {
            background = Drawable.createFromPath(photo.getPath());
        } else {
            final String theme = prefs.getString("selectedTheme", "0kitty1/kitty1 1.png");
            try (InputStream in = theme.startsWith("/") ? new FileInputStream(theme) : getAssets().open(theme)) {
                background = Drawable.createFromStream(in, null);
            } catch (Exception ignored) {
            }
        }
        view.applyColors(background, Color.BLACK, prefs.getInt("textColorCode", Color.WHITE));
        final int font = prefs.getInt("CurrFontStyle", 0);
        Typeface typeface = Typeface.DEFAULT;
        try {
            typeface = Typeface.createFromAsset(getAssets(), font == 0 ? "rob.ttf" : AppConstants.fontAssetPaths[font]);
        } catch (Exception ignored) {
        }
        view.setKeyStyle(prefs.getInt("KeyTrans", 255), typeface);
    }

    @Override
    public List<String> getSuggestionWords() {
        return AppConstants.english;
    }

    /** The older flow has no suggestion settings: its strip always offers, and space corrects nothing. */
    @Override
    protected boolean isShowSuggestionsOn() {
        return true;
    }

    @Override
    protected boolean isAutoCorrectOn() {
        return false;
    }
}
