/*
 * Keeps two static typefaces. cachedTypeface is filled once under a lock by loadFont from app
 * assets. keyboardTypeface is recomputed by applyTypeface on every getKeyboardTypeface call, from
 * the cool-font setting and the enabled theme. clearCachedTypeface empties the first slot so the
 * next loadFont reloads it.
 */
package app.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import config.AppConfig;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;

public class TypefaceCache {
	public static final Object lock = new Object();
	public static Typeface cachedTypeface;
	public static Typeface keyboardTypeface;

	public static void clearCachedTypeface() {
		cachedTypeface = null;
	}
	public static Typeface getKeyboardTypeface(Context context, Typeface defaultTypeface) {

		applyTypeface(context, defaultTypeface);
		return keyboardTypeface;
	}


	/**
	 * A null context yields the caller's default. Any cool font style other than the default gives
	 * the normal system typeface. Only the default style consults the enabled theme's click font,
	 * looked up through the application context rather than the passed one.
	 */
	public static void applyTypeface(Context context, Typeface defaultTypeface) {
		if (null == context) {
			keyboardTypeface = defaultTypeface;
			return;
		}
		Typeface typeface;
		final String coolFonts;
		String coolFontStyle = SettingsPrefs.getCoolFontStyle(context, "cool_font_default");
		if (coolFontStyle.equals("cool_font_default")) {
			final AMKeyboardThemeAddOn addOnTheme = MyKeyboardApplication.getKeyboardThemeFactory(MyKeyboardApplication.getContext()).getEnabledAddOn();
			coolFonts = SettingsPrefs.getClickFontId(MyKeyboardApplication.getContext(), addOnTheme.getId().toString());
			// Themes from sdcard store font paths relative to the theme folder unless the value
			// already contains the storage path; Default or empty means the normal typeface.
			if (addOnTheme.from.equals("sdcard")) {
				if (coolFonts.equals("Default") || coolFonts.equals("")) {
					typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
				} else {
					if (!coolFonts.contains(AppConfig.getStoragePath()) ) {
						typeface = Typeface.createFromFile(addOnTheme.themePath + coolFonts);
					} else {
						typeface = Typeface.createFromFile(coolFonts);
					}
				}
			} else if (!addOnTheme.mPackageName.equals(MyKeyboardApplication.getContext().getPackageName())) {
				try {
					if (coolFonts.equals("Default")) {
						final Context remoteContext = addOnTheme.getPackageContext();
						keyboardTypeface = Typeface.createFromAsset(remoteContext.getAssets(), "font.ttf");
						return ;

					} else {
						typeface = Typeface.createFromFile(coolFonts);
					}


				} catch (Exception e) {
					typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
				}

			} else if (coolFonts.equals("Default")) {
				typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
			} else {
				typeface = Typeface.createFromFile(coolFonts);
			}

		} else {
			typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
		}
		keyboardTypeface = typeface;


	}

	public static Typeface loadFont(Context context, CharSequence path) {
		synchronized (lock) {
			// Only the first successful load sticks, and later paths are ignored until
			// clearCachedTypeface. An empty path takes the first entry of the themeFonts asset
			// folder. A failed load leaves the slot null, so the next call retries.
			if (cachedTypeface == null) {
				boolean isEmpty = TextUtils.isEmpty(path);
				try {
					if (isEmpty) {
						final String[] list = context.getAssets().list("themeFonts");
						if (list.length > 0) {

							cachedTypeface = Typeface.createFromAsset(context.getAssets(), "themeFonts/" + list[0]);
						}
					} else {
						cachedTypeface = Typeface.createFromAsset(context.getAssets(),
								path.toString());
					}

				} catch (Exception ignored) {

				}
			}
		}

		return cachedTypeface;

	}

}
