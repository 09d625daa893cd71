/*
 * Stores the chosen theme id in a static field and persistent storage, restarts the activity, and
 * sets the theme style on each activity that calls applyTheme.
 */
package com.cyrirex.boilerplate.utils;

import android.app.Activity;
import android.content.Intent;

import common.Logger;
import krk.anime.animekeyboard.R;

public class ThemeSelector {

	public static final String ACTIVITY_SELECTED_THEME_ID_KEY = "ACTIVITY_SELECTED_THEME_ID";

	public static int selectedThemeId = -1;

	/**
	 * Finishes the activity and starts a new instance of the same class, so the theme takes effect
	 * when it is created again.
	 */
	public static void selectTheme(Activity activity, int selectedTheme) {
		try {
			ThemeSelector.selectedThemeId = selectedTheme;
			Logger.putInt(activity,
					ACTIVITY_SELECTED_THEME_ID_KEY, selectedTheme);
			activity.finish();
			activity.startActivity(new Intent(activity, activity.getClass()));
		} catch (Exception ex) {
			//ignore
		}
	}

	/**
	 * setTheme only affects views inflated afterwards, so this must run before the activity sets
	 * its content.
	 */
	public static void applyTheme(Activity activity) {
		// -1 means not loaded yet in this process; the stored id, or 0 if none is stored, is read
		// once and then kept.
		if(selectedThemeId == -1){
			selectedThemeId = Logger.getInt(activity, ACTIVITY_SELECTED_THEME_ID_KEY, 0);
		}
		try {
			// The same style resource is applied whatever the stored id is.
			activity.setTheme(R.style.ThemeSelectorTheme);
		} catch (Exception ex) {
			//ignore
		}
	}

}
