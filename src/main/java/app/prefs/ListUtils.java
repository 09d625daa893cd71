/*
 * Static helpers for the settings screens. They build a pressed/normal color list, launch a
 * feedback email chooser, and read the date, version code and screen size. Others check JSON text
 * and installed packages, hash to hex, and guide the user through enabling and selecting the
 * keyboard. Several helpers swallow failures and return a neutral value such as an empty string,
 * false or null instead of throwing.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import actions.IntentActions;
import base.BaseActivity;
import dialogs.ResultDialog;
import krk.anime.animekeyboard.R;

public class ListUtils {

	/**
	 * Order matters: ColorStateList uses the first matching state set, and the empty set matches
	 * every state, so it must come last or the pressed color would never show.
	 */
	public static ColorStateList createColorStateList(int normalStateColor, int pressedStateColor) {
		return new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { } },
				new int[] { pressedStateColor, normalStateColor }
				);
	}

	@SuppressLint("WrongConstant")
	public static void sendFeedbackEmail(Context context) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(R.string.support_email)});
			Intent mailer = Intent.createChooser(emailIntent, "Send Email");
			// NEW_TASK lets a non-Activity context start the chooser. Any exception while starting
			// it is dropped silently.
			mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mailer);
		} catch (Exception e) {
			// Ignore
		}
	}

	public static String getCurrentDate() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Calendar c = Calendar.getInstance();
			return sdf.format(c.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionCode(Context context) {
		try
		{
			// Returns the version code as text, or an empty string when the lookup throws.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			return String.valueOf(versionCode);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Buckets the default display's width in pixels: above 720 gives 4, above 480 gives 3, above
	 * 320 gives 2, and anything else 1. A RuntimeException while reading the display gives 5.
	 * Example: 600 px wide yields 3.
	 */
	public static int getScreenSizeClass(Context context) {
		int screenWidth = 0;
		try {
			Display locDisp = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			screenWidth = locDisp.getWidth();
		} catch (RuntimeException e) {
			return 5;
		}

		if (screenWidth > 720) {
			return 4;
		}
		if (screenWidth > 480) {
			return 3;
		}
		if (screenWidth > 320) {
			return 2;
		}
		if (screenWidth <= 240 && screenWidth > 240) {
			return 5;
		}
		return 1;
	}

	@SuppressLint("WrongConstant")
	public static boolean isPackageInstalled(final Context context, final String packageName) {
		// Null or empty names are rejected before the package manager is queried;
		// NameNotFoundException means not installed.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Only a JSON object counts: array text such as [1] fails, as does any input whose parse
	 * throws.
	 */
	public static boolean isValidJson(String message) {

		try {
			new JSONObject(message);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public static boolean isLargeScreen(Context context) {


		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if( wm == null )
			return false;
		final Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		final int w = metrics.widthPixels;
		final int h = metrics.heightPixels;
		// Both thresholds must hold in the current orientation: 1080 x 1920 passes, but the same
		// screen turned to 1920 x 1080 fails on height.
		return ( w >= 1000 && h >= 1700 );
	}

	public static boolean isListEmpty(List list) {
		return (null == list) || (list.size() < 1);
	}

	public static String md5Hex(String src) {
		final char hexDigits[] = { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E',
			'F' };
		try {
			byte[] strTemp = src.getBytes("UTF-8");
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			// Each digest byte becomes two uppercase hex characters, high nibble first, so the MD5
			// result is 32 characters. The byte is sign-extended to int before the shift, and &
			// 0xf keeps only the wanted nibble: byte 0xA7 gives 'A' then '7'. Any exception,
			// including one from a null src, returns null.
			char[] hexChars = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				hexChars[k++] = hexDigits[b >>> 4 & 0xf];
				hexChars[k++] = hexDigits[b & 0xf];
			}
			return new String(hexChars);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressLint("ResourceType")
	public static boolean checkInputMethodEnabled(final Context context) {	
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns true only when the keyboard is both enabled and selected. Otherwise the prompt
		// appears only for an Activity context, and false is returned at once without waiting for
		// the user's answer.
		if (InputMethodUtils.isImeEnabled(context, imm)
				&& InputMethodUtils.isImeSelected(context, imm)) {
			return true;
		}
		if (context instanceof Activity) {
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setMessage(String.format(context.getString(R.string.message_keyboard_not_enabled), context.getString(R.string.app_name)))
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@SuppressWarnings("unused")
				public void onClick(DialogInterface dialogInterface, int which) {
				}
			})
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					// OK handles one step at a time. If the keyboard isn't enabled yet, it opens
					// the input method settings. If it is enabled but not selected, it opens the
					// system picker and broadcasts ACTION_IME_PICKER_SHOWN. The BaseActivity flags
					// record which screen was opened.
					if (!InputMethodUtils.isImeEnabled(context, imm)) {
						BaseActivity.openedImeSettings = true;
						final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
						// NO_HISTORY keeps the settings screen out of the back stack once the user
						// leaves it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						context.startActivity(intent);
						new ResultDialog(context).showResult(false,
								String.format(context.getResources().getString(
										R.string.message_now_enable_keyboard_setting), context.getResources().getString(R.string.app_name).toUpperCase()
									));
					} else {
						BaseActivity.openedImePicker = true;
						imm.showInputMethodPicker();

						new ResultDialog(context).showResult(
									true,
									String.format(context.getResources().getString(
											R.string.message_now_complete_keyboard_setting), context.getResources().getString(R.string.app_name).toUpperCase()));

						context.sendBroadcast(new Intent(IntentActions.ACTION_IME_PICKER_SHOWN));
					}

				}
			}).create();
			dialog.show();
		}
		return false;
	}

	public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/**
	 * TargetApi only silences lint: setAttachedInDecor exists from API 22 on, so callers must
	 * check the version first.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public static void disableAttachedInDecor(PopupWindow mPopupWindow) {
		mPopupWindow.setAttachedInDecor(false);
	}

	/** True while the activity can still show a dialog: not finishing and not destroyed. */
	public static boolean isActivityAlive(android.app.Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}
}
