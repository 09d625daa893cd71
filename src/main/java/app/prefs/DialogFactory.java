/*
 * Builds and shows the app's dialogs: a prompt to enable the keyboard, a confirmation once it is
 * enabled, a text-size slider attached to a view's window, and an animated demo. The slider stores
 * a per-theme text size factor through SettingsPrefs on every change and reports it to a
 * ThemeSizeListener. The two custom dialogs share the same full-screen, bottom-anchored window
 * setup with a fade animation. Dismissal is left to buttons, taps or the caller.
 */
package app.prefs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.R;
import listeners.ThemeSizeListener;

public class DialogFactory {

	/**
	 * Returns null without showing anything when the activity is null or finishing, so callers
	 * must check the result. The app name is inserted into the message template with
	 * String.format, and the single button is the negative one labeled Enable, wired to the
	 * caller's listener.
	 */
	public static Dialog showEnableDialog(final Activity activity, DialogInterface.OnDismissListener onDismissListener, DialogInterface.OnClickListener onClickListener) {
		if (null != activity && !activity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(String.format(activity.getString(R.string.message_enable_keyboard), activity.getString(R.string.app_name)));
			builder.setNegativeButton("Enable", onClickListener);
			Dialog dialog = builder.create();
			dialog.setOnDismissListener(onDismissListener);
			dialog.show();
			return dialog;
		}
		return null;
	}

	/**
	 * Buttons given this listener do nothing beyond the dialog's own automatic dismissal on click.
	 */
	public static final class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		@SuppressWarnings("unused")
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	@SuppressLint("ResourceType")
	public static void showConfirmDialog(final Activity activity, DialogInterface.OnClickListener okListener) {
		// Shows nothing if the activity is null or finishing. Cancel only dismisses, OK runs
		// okListener, and no dialog reference is returned.
		if (null != activity && !activity.isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(activity)
			.setMessage(String.format(activity.getString(R.string.message_keyboard_is_enabled), activity.getString(R.string.app_name)))
			.setTitle(R.string.dialog_confirm_title)
			.setNegativeButton(android.R.string.cancel, new NoOpClickListener())
			.setPositiveButton(android.R.string.ok, okListener)
			.create();
			dialog.show();
		}
	}

	@SuppressLint("WrongConstant")
	static public Dialog showSeekBarDialog(final Context context, final View v, final ThemeSizeListener listener) {
		// The factor is stored per theme: the enabled theme add-on's id keys this read and every
		// write below, with 1 as the default when nothing is stored.
		CharSequence themeId = MyKeyboardApplication.getKeyboardThemeFactory(context).getEnabledAddOn().getId();
		float themeSizeFactor = SettingsPrefs.getTextSizeFactor(context, themeId, 1f);
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		final View root = LayoutInflater.from(context).inflate(R.layout.keyboard_zoom_text_layout, null);
		dialog.setContentView(root);

		TextView resetSizeTv = (TextView) root.findViewById(R.id.reset);
		final SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar);
		final LinearLayout scaleLayout = (LinearLayout) root.findViewById(R.id.scaleLayout);

		resetSizeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress 20 is factor 1.0, since (20 + 80) / 100 = 1. If the bar already sits at
				// 20 no change callback fires, so the explicit store keeps the saved factor at 1.0
				// either way. The listener is told only when the progress actually moved.
				seekBar.setProgress(20);
				SettingsPrefs.setTextSizeFactor(context, themeId, 1.f);
			}
		});

		// progress 0..n maps to a size factor starting at 0.8
		seekBar.setProgress((int) (themeSizeFactor * 100) - 80);
		// The listener is attached after the initial setProgress, so opening the dialog neither
		// writes the factor back nor notifies the listener. Example: a stored factor of 1.5 starts
		// the bar at 150 - 80 = 70.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so programmatic changes such as the reset also save and
				// notify. Example: progress 35 gives (35 + 80) / 100 = 1.15.
				float themeSizeFactor = (float) (progress + 80) / 100;
				SettingsPrefs.setTextSizeFactor(context, themeId, themeSizeFactor);
				listener.onSizeChanged(themeSizeFactor);
			}
		});

		final Window window = dialog.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		// Uses v's window token with TYPE_APPLICATION_ATTACHED_DIALOG to attach the dialog to the
		// window holding v. getWindowToken is null until v is attached to a window, so v must
		// already be attached.
		lp.token = v.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.FadeInOutAnimation);
		window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_fullscreen_background));
		// Dialog windows are focusable, so this flag keeps the dialog from interacting with the
		// input method.
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// v's height becomes the bottom margin of the scale area, which lifts the controls above v
		// within the full-height, bottom-anchored window. A view not yet laid out has height 0 and
		// adds no margin.
		final int bottomMargin = v.getHeight();
		final LinearLayout.LayoutParams scaleLayoutParams = (LinearLayout.LayoutParams) scaleLayout.getLayoutParams();
		scaleLayoutParams.setMargins(0, 0, 0, bottomMargin);
		scaleLayout.setLayoutParams(scaleLayoutParams);
		TextView saveButton = (TextView)root.findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public static Dialog showAnimatedDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		final View root = LayoutInflater.from(context).inflate(R.layout.dialog_demo, null);
		dialog.setContentView(root);

		View masterImageView = root.findViewById(R.id.master_image);
		final View masterButtonView = root.findViewById(R.id.master_button);
		View surfaceImageView = root.findViewById(R.id.surface_image);
		final View surfaceButtonView = root.findViewById(R.id.surface_button);
		View containerView = root.findViewById(R.id.container);
		ViewGroup.LayoutParams params = containerView.getLayoutParams();
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		// Keeps the container at a 1080:606 aspect ratio across the screen width using integer
		// math: 720 px wide gives 720 * 606 / 1080 = 404 px high.
		params.height = params.width * 606 / 1080;

		// Offsets are given in dp and converted to pixels: at density 2.0, y = 136 px and x = 80
		// px.
		final float ratio = context.getResources().getDisplayMetrics().density;
		final float y = 68.f * ratio;
		final float x = 40.f * ratio;

		// Keyframes are spaced evenly over each cycle. The button slides down by y, holds for two
		// steps, returns and rests, while its alpha dips to 0.4 twice per cycle.
		final ObjectAnimator masterButtonTranslateYAnimator = ObjectAnimator.ofFloat(masterButtonView, "translationY", 0, y, y, y, 0, 0, 0);
		final ObjectAnimator masterButtonAlphaAnimator = ObjectAnimator.ofFloat(masterButtonView, "alpha", 1.f, 0.4f, 1.f, 1.f, 1.f, 0.4f, 1.f, 1.f, 1.f);
		// The animations repeat forever, so they never end by themselves. The dismiss listener
		// has to cancel each animator.
		masterButtonTranslateYAnimator.setRepeatCount(ValueAnimator.INFINITE);
		masterButtonAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

		final ObjectAnimator masterImageTranslateYAnimator = ObjectAnimator.ofFloat(masterImageView, "translationY", 0, -y, -y, -y, 0, 0, 0);
		final ObjectAnimator masterImageAlphaAnimator = ObjectAnimator.ofFloat(masterImageView, "alpha", 1.f, 0.4f, 1.f, 1.f, 1.f, 0.4f, 1.f, 1.f, 1.f);
		masterImageTranslateYAnimator.setRepeatCount(ValueAnimator.INFINITE);
		masterImageAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

		// The surface pair repeats the pattern horizontally by x, with button and image again
		// moving in opposite directions.
		final ObjectAnimator surfaceButtonTranslateXAnimator = ObjectAnimator.ofFloat(surfaceButtonView, "translationX", 0, x, x, x, 0, 0, 0);
		final ObjectAnimator surfaceButtonAlphaAnimator = ObjectAnimator.ofFloat(surfaceButtonView, "alpha", 1.f, 0.4f, 1.f, 1.f, 1.f, 0.4f, 1.f, 1.f, 1.f);
		surfaceButtonTranslateXAnimator.setRepeatCount(ValueAnimator.INFINITE);
		surfaceButtonAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

		final ObjectAnimator surfaceImageTranslateXAnimator = ObjectAnimator.ofFloat(surfaceImageView, "translationX", 0, -x, -x, -x, 0, 0, 0);
		final ObjectAnimator surfaceImageAlphaAnimator = ObjectAnimator.ofFloat(surfaceImageView, "alpha", 1.f, 0.4f, 1.f, 1.f, 1.f, 0.4f, 1.f, 1.f, 1.f);
		surfaceImageTranslateXAnimator.setRepeatCount(ValueAnimator.INFINITE);
		surfaceImageAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

		final AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new LinearInterpolator());
		// All eight animators start together. The set's linear interpolator and 5000 ms duration
		// apply to every child, so each cycle lasts 5 s after the 1 s start delay.
		set.play(masterButtonTranslateYAnimator)
		.with(masterButtonAlphaAnimator)
		.with(surfaceImageAlphaAnimator)
		.with(surfaceImageTranslateXAnimator)
		.with(surfaceButtonTranslateXAnimator)
		.with(surfaceButtonAlphaAnimator)
		.with(masterImageTranslateYAnimator)
		.with(masterImageAlphaAnimator)
		;
		set.setDuration(5000);
		set.setStartDelay(1000);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				set.cancel();
				masterButtonTranslateYAnimator.cancel();
				masterButtonAlphaAnimator.cancel();
				surfaceImageAlphaAnimator.cancel();
				surfaceImageTranslateXAnimator.cancel();
				surfaceButtonTranslateXAnimator.cancel();
				surfaceButtonAlphaAnimator.cancel();
				masterImageTranslateYAnimator.cancel();
				masterImageAlphaAnimator.cancel();
			}
		});

		// The tap-to-dismiss handler is installed only after 3 s, so earlier taps do nothing. The
		// back key can still close the dialog sooner, which also runs the dismiss listener.
		root.postDelayed(new Runnable() {
			@Override
			public void run() {
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
			}
		}, 3000);

		final Window window = dialog.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.FadeInOutAnimation);
		window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_fullscreen_background));
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// Started only after show; nothing moves until the 1 s start delay has passed.
		set.start();
		return dialog;
	}
}
