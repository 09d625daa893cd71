/*
 * Lets the user crop a photo to a fixed aspect ratio for the keyboard background and stores it as
 * a PNG in the app's files directory. onCreate finds the source file through the static
 * AnimeStartHomeActivity.photoFile, with fallbacks, decodes it, and sets a 10:7 ratio for portrait
 * or 10:4 for landscape based on the "flg" extra. The save button runs SaveImageTask, which scales
 * the crop, writes keyboard_image.png or keyboard_image_land.png off the main thread, and then on
 * the main thread records the photo as set in AppConstants and preferences. It also schedules a
 * daily notification and finishes with RESULT_OK. State is shared through static fields of
 * AppConstants, AnimeStartHomeActivity and AnimeChooseKeypadImageActivity.
 */
package krk.anime.animekeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Image cropping screen.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AnimeImageCropActivity extends Activity implements
		View.OnClickListener {

	CropImageView cropView;

	/**
	 * Set from the "flg" extra in onCreate. It picks the crop ratio, the scaling size, the output
	 * file name and the preference keys.
	 */
	boolean isPortrait = true;
	/**
	 * Used both by scheduleNotification and by SaveImageTask; their writes are flushed together at
	 * the end of onPostExecute.
	 */
	SharedPreferences.Editor prefsEditor;

	/**
	 * Replaces any earlier daily alarm for AnimeShowPhotoNotification with a new one. The same
	 * service intent and request code 0 match the old PendingIntent, so cancel removes it first.
	 * The day comes from now plus notificationDelay, and the hour and minute come from
	 * AppConstants.
	 */
	private void scheduleNotification() {

		Intent intent = new Intent(getApplicationContext(),
				AnimeShowPhotoNotification.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		Calendar time = java.util.Calendar.getInstance();
		// The delay only chooses the day, because hour, minute and second are then overwritten.
		// For example, if now plus the delay falls on tomorrow, the first alarm is tomorrow at the
		// configured time.
		time.setTimeInMillis(System.currentTimeMillis() + AppConstants.notificationDelay);
		// Stored with the other writes and flushed later by onPostExecute, since
		// scheduleNotification runs before that flush.
		prefsEditor.putLong("CurrentMiliSeconds",
				System.currentTimeMillis());
		time.set(Calendar.HOUR_OF_DAY, AppConstants.notificationHour);
		time.set(Calendar.SECOND, AppConstants.notificationSecond);
		time.set(Calendar.MINUTE, AppConstants.notificationMinute);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				time.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_btn) {
			// The cropped bitmap is taken on the main thread, before the task starts, so the
			// background work only scales and writes it.
			AsyncTask<Void, Void, Void> saveImageTask = new SaveImageTask(
					cropView.getCroppedImage());
			// From Honeycomb on, execute runs tasks one at a time, so the thread pool is named
			// explicitly there.
			if (AppConstants.isAtLeastHoneycomb) {
				saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				saveImageTask.execute();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_image_crop_green);

		SharedPreferences prefs = getSharedPreferences(
				AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		DisplayMetrics metrics = new DisplayMetrics();

		Display display = ((WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(metrics);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// These global screen sizes are the target width for scaling in SaveImageTask.
		AppConstants.screenWidth = displayMetrics.widthPixels;
		AppConstants.screenHeight = displayMetrics.heightPixels;

		// For a 1080x1920 display this gives 640 for portrait and 540 for landscape. Each is
		// stored only while the field is still -1, so later visits keep the first values.
		int imageHeight = metrics.heightPixels / 3;
		int imageheight = metrics.widthPixels / 2;
		if (AppConstants.portraitImageHeight == -1) {
			AppConstants.portraitImageHeight = imageHeight;
		}
		if (AppConstants.landscapeImageHeight == -1) {
			AppConstants.landscapeImageHeight = imageheight;
		}

		// The source falls back first to the file picked in AnimeChooseKeypadImageActivity, then
		// to temp_photo.jpeg on external storage when it is mounted, or otherwise in the internal
		// files directory.
		if (AnimeStartHomeActivity.photoFile == null) {

			if (AnimeChooseKeypadImageActivity.tempPhotoFile != null) {

				AnimeStartHomeActivity.photoFile = AnimeChooseKeypadImageActivity.tempPhotoFile;

			} else {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					AnimeStartHomeActivity.photoFile = new File(
							Environment.getExternalStorageDirectory(),
							"temp_photo.jpeg");

				} else {
					AnimeStartHomeActivity.photoFile = new File(
							getFilesDir(), "temp_photo.jpeg");

				}

			}

		}

		// decodeFile yields null for a missing or unreadable file, and that case is handled below
		// by closing the screen.
		Bitmap bitmap = BitmapFactory
				.decodeFile(AnimeStartHomeActivity.photoFile.getAbsolutePath());

		findViewById(R.id.BackButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		Bundle bundle = getIntent().getExtras();
		if (bundle.getBoolean("flg")) {
			isPortrait = false;
		} else {
			isPortrait = true;
		}

		cropView = ((CropImageView) findViewById(R.id.imageView1));
		// With a fixed ratio the crop box keeps its shape; for example, a portrait crop 1000
		// pixels wide is 700 pixels high.
		cropView.setFixedAspectRatio(true);
		if (isPortrait) {
			cropView.setAspectRatio(10, 7);
		} else {
			cropView.setAspectRatio(10, 4);
		}

		if (bitmap != null) {
			cropView.setImageBitmap(bitmap);
		} else {
			Toast.makeText(getApplicationContext(), "Error crop image",
					Toast.LENGTH_LONG).show();
			finish();

		}
		findViewById(R.id.save_btn).setOnClickListener(this);

	}

	class SaveImageTask extends AsyncTask<Void, Void, Void> {
		com.gc.materialdesign.widgets.ProgressDialog progressDialog;

		public SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		Bitmap bitmap;

		@Override
		protected Void doInBackground(Void... params) {

			DisplayMetrics displayMetrics = getResources()
					.getDisplayMetrics();
			AppConstants.screenWidth = displayMetrics.widthPixels;
			AppConstants.screenHeight = displayMetrics.heightPixels;
			File tempPhotoFile = new File(
					getFilesDir().getAbsolutePath() + "/keyboard_image.png");
			File lantempPhotoFile = new File(getFilesDir().getAbsolutePath()
					+ "/keyboard_image_land.png");
			try {
				if (isPortrait) {
					try {
						// Portrait output is screenWidth wide and portraitImageHeight high. If
						// scaling throws, the unscaled crop is written instead.
						bitmap = Bitmap.createScaledBitmap(bitmap,
								AppConstants.screenWidth, AppConstants.portraitImageHeight,
								false);
					} catch (Exception e) {

					}
					FileOutputStream out = new FileOutputStream(tempPhotoFile);
					bitmap.compress(CompressFormat.PNG, 100, out);
					out.close();
				} else {
					try {
						// Landscape output uses screenHeight as its width and landscapeImageHeight
						// as its height.
						bitmap = Bitmap.createScaledBitmap(bitmap,
								AppConstants.screenHeight, AppConstants.landscapeImageHeight,
								false);
					} catch (Exception e) {

					}
					FileOutputStream out = new FileOutputStream(lantempPhotoFile);
					bitmap.compress(CompressFormat.PNG, 100, out);
					out.close();
				}
				// Drop the cached copy of the saved image
				Picasso.get().invalidate(tempPhotoFile);
				Picasso.get().invalidate(lantempPhotoFile);
			} catch (IOException e) {

			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// Once the crop is saved, the temporary file picked on the previous screen is deleted.
			if (AnimeChooseKeypadImageActivity.tempPhotoFile != null
					&& AnimeChooseKeypadImageActivity.tempPhotoFile.exists()) {
				AnimeChooseKeypadImageActivity.tempPhotoFile.delete();

			}

			if (isPortrait) {
				AppConstants.isPhotoSet = true;
				prefsEditor
						.putBoolean("isPhotoSet", true);
				// Setting a photo clears the matching background-colour flag for that orientation,
				// both in memory and in preferences.
				AppConstants.portraitBgColorChanged = false;
				prefsEditor.putBoolean(
						"ispotraitbgcolorchange", false);
			} else {
				AppConstants.isLandscapePhotoSet = true;
				prefsEditor
						.putBoolean("isLandScapePhotoSet", true);
				AppConstants.landscapeBgColorChanged = false;
				prefsEditor.putBoolean(
						"islandscapebgcolorchange", false);
			}
			scheduleNotification();
			if (AppConstants.isAtLeastHoneycomb) {
				prefsEditor.apply();
			} else {
				prefsEditor.commit();
			}

			// The dialog is dismissed before the activity closes, and the caller gets RESULT_OK.
			progressDialog.dismiss();

			setResult(RESULT_OK);
			AnimeImageCropActivity.this.onBackPressed();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new com.gc.materialdesign.widgets.ProgressDialog(
					AnimeImageCropActivity.this, "Saving...",
					getResources().getColor(R.color.Dialog_title_bg_color));

			// Cannot be cancelled, so the user cannot leave the screen while the file is being
			// written.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	@Override
	protected void onDestroy() {
		// Only a request to the runtime, which may ignore it.
		System.gc();
		super.onDestroy();
	}

}
