/*
 * Polls every two seconds in a background service. Once this app's input method is both enabled
 * and the system default, it posts a notification that opens AnimeChooseKeypadImageActivity with
 * the NotificationFlg extra set. After posting, it sets a daily repeating wake-up alarm that
 * starts this service again and stores the first alarm time in AppConstants and in
 * SharedPreferences under tomorrowMili, with fiveMinNoti set to true. It then reloads AppConstants
 * and stops both itself and its timer. Until both checks pass, each tick only logs.
 */
package krk.anime.animekeyboard;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class AnimeShowPhotoNotification extends Service {
	/**
	 * Created in onCreate and cancelled both after posting and in onDestroy; a second Timer.cancel
	 * has no further effect.
	 */
	private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        // poll every two seconds until the keyboard is enabled and selected
        timer = new Timer();
        // The task runs on the timer's own background thread, not on the main thread.
        timer.schedule(task, 2000, 2000);
    }

    @Override public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Field initializer, so the task exists before onCreate schedules it.
     */
    TimerTask task = new TimerTask() {
        @Override public void run() {
            showNotification();
            Log.e("Log", "Running");
        }
    };

    private boolean isKeyboardEnabled(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Same substring match on the enabled list's string form as the setup activity uses.
        if(imm.getEnabledInputMethodList().toString().contains(getApplicationContext().getPackageName())){
            return true;
        }else{
            return false;
        }

    }

    private boolean isKeyboardDefault() {
        ContentResolver contentResolver = this.getApplicationContext().getContentResolver();
        String provider = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD);
        // Returns null for a stored value without a slash, and equals then yields false.
        ComponentName componentName = ComponentName.unflattenFromString(provider);
        ComponentName componentMine = new ComponentName(getApplicationContext(),AnimeSimpleIME.class);
        if (componentMine.equals(componentName))
            return true;
        else
            return false;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void showNotification() {
        if(isKeyboardEnabled() && isKeyboardDefault()){
            Intent contentIntent = new Intent(this, AnimeChooseKeypadImageActivity.class);
            contentIntent.putExtra("NotificationFlg", true);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            androidx.core.app.NotificationManagerCompat.from(this).createNotificationChannel(new androidx.core.app.NotificationChannelCompat.Builder("keyboard", androidx.core.app.NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "keyboard");
            builder.setAutoCancel(true);
            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras
            // with this intent's.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(getResources().getString(R.string.photosetNotificationText));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setTicker(getResources().getString(R.string.app_name));
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();

            // A fixed id, so a later post replaces this notification instead of adding another.
            notificationManager.notify(AppConstants.photoNotificationId, notification);
            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(400);

            Intent i = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final SharedPreferences.Editor editor = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit();

            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Removing alarms that match this service intent before setting the new one leaves a
            // single repeating alarm.
            am.cancel(pi);
            AppConstants.nextNotificationTime = System.currentTimeMillis() + AppConstants.notificationDelay;
            // The first alarm fires at now plus AppConstants.notificationDelay, then once per
            // AlarmManager.INTERVAL_DAY; each firing starts this service and its polling again.
            am.setRepeating(AlarmManager.RTC_WAKEUP, AppConstants.nextNotificationTime, AlarmManager.INTERVAL_DAY, pi);

            // Recomputes the time instead of reusing nextNotificationTime, so the stored value can
            // be a few milliseconds later.
            editor.putLong("tomorrowMili", System.currentTimeMillis() + AppConstants.notificationDelay);
            Log.d("main", "millisecond" + (System.currentTimeMillis() + AppConstants.notificationDelay));
            editor.putBoolean("fiveMinNoti",true);
            if(AppConstants.isAtLeastHoneycomb){
                editor.apply();
            }
            editor.commit();
            AppConstants.loadPreferences(getApplicationContext());

            stopService(new Intent(getApplicationContext(), AnimeShowPhotoNotification.class));
            // Called from inside the task's own run, Timer.cancel makes this execution the last
            // one.
            timer.cancel();
            Log.i("ShowNotification", "Notification created");
        }
        return;

    }
}
