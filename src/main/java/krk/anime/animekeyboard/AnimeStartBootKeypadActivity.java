/*
 * Runs startup work for the keyboard without a layout and finishes within onCreate. It loads saved
 * settings into AppConstants and schedules the photo notification alarm. It then collects words
 * from contacts and the user dictionary into AppConstants.userWords. If the selected language's
 * dictionary file exists in storage, a background task starts loading it. Transitions are set to
 * zero on pause and resume, so entering and leaving do not animate.
 */
package krk.anime.animekeyboard;

import dictionary.task.DictionaryLoadTask;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.util.Log;

import java.io.File;
import java.util.Calendar;



public class AnimeStartBootKeypadActivity extends Activity {

    /**
     * Does nothing unless a notification kind is enabled. Both branches cancel any alarm for the
     * same service PendingIntent, request code 0, before setting a new one. Five-minute mode first
     * fires one repeatInterval from now and repeats at that interval. Otherwise the first firing
     * is the day of alarmBaseTime plus notificationDelay at the configured hour, minute and
     * second, repeating daily; if that time has already passed, AlarmManager fires it right away.
     */
    private void setAlarm() {
        Log.v("SetAlaram", "Set notification");

        if (AppConstants.notificationEnabled || AppConstants.photoNotificationEnabled) {
            if (AppConstants.fiveMinuteMode) {
                AppConstants.notificationShown = false;
                Log.v("FiveMin", "Set notification");
                Intent alarmIntent = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AppConstants.repeatInterval,
                        AppConstants.repeatInterval, pendingIntent);
            } else {
                Log.v("SevenDay", "Set notification");
                AppConstants.notificationShown = false;
                Intent alarmIntent = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(AppConstants.alarmBaseTime + AppConstants.notificationDelay);
                calendar.set(Calendar.HOUR_OF_DAY, AppConstants.notificationHour);
                calendar.set(Calendar.MINUTE, AppConstants.notificationMinute);
                calendar.set(Calendar.SECOND, AppConstants.notificationSecond);

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }

    /**
     * Adds contact display names and user dictionary words to AppConstants.userWords, splitting on
     * single spaces and skipping words already present. For example, contact "Ann Lee" adds "Ann"
     * and "Lee", and a later "Ann Moe" adds only "Moe".
     */
    public void loadUserWords() {
        Cursor cur = null;
        try {
            ContentResolver cr = getContentResolver();
            // If reading contacts fails, for instance without permission, the failure is logged
            // and the dictionary pass still runs.
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (name == null) {
                        continue;
                    }
                    if (name.contains(" ")) {
                        String sName[] = name.split(" ");
                        for (int j = 0; j < sName.length; j++) {
                            if (!AppConstants.userWords.contains(sName[j])) {
                                AppConstants.userWords.add(sName[j]);
                            }
                        }
                    } else {
                        if (!AppConstants.userWords.contains(name)) {
                            AppConstants.userWords.add(name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("loadUserWords", "Contacts could not be read", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        Cursor wordCursor = null;
        try {
            Uri uri = UserDictionary.Words.CONTENT_URI;
            ContentResolver cr = getContentResolver();
            wordCursor = cr.query(uri, null, null, null, null);

            // Unlike the contacts pass, a null word is not skipped; it throws, the empty catch
            // ends the pass, and the words added so far stay.
            while (wordCursor.moveToNext()) {
                String word = wordCursor.getString(wordCursor
                        .getColumnIndex(UserDictionary.Words.WORD));
                if (word.contains(" ")) {
                    String sName[] = word.split(" ");
                    for (int j = 0; j < sName.length; j++) {
                        if (!AppConstants.userWords.contains(sName[j])) {
                            AppConstants.userWords.add(sName[j]);
                        }
                    }
                } else {
                    if (!AppConstants.userWords.contains(word)) {
                        AppConstants.userWords.add(word);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (wordCursor != null) {
                wordCursor.close();
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants.keyboardOpened = false;
        // Settings are loaded first because setAlarm and the dictionary lookup below read
        // AppConstants.
        AppConstants.loadPreferences(this);

        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // Only a stored true changes selectedAll; a stored false leaves the current value.
        if (prefs.getBoolean("isSelectedAll", false)) {
            AppConstants.selectedAll = true;
        }

        setAlarm();

        try {
            loadUserWords();
            try {
                String dictionaryName = AppConstants.languageList.get(AppConstants.selectedLanguageIndex);
                // The code is the language name up to its first "(", or up to its first "." if
                // there is none. For example, "en(English).txt" gives "en" and "fr.txt" gives
                // "fr". A name with neither makes indexOf return -1 and substring throw, and the
                // outer catch absorbs that.
                String dictionaryCode = dictionaryName.substring(0, dictionaryName.indexOf(dictionaryName.contains("(") ? "(" : ".", 0));
                File file = new File(AppConstants.storagePath + "/dictionaries/" + dictionaryCode + ".txt");
                Log.d("main", "file exist? " + file.exists() + "  FilePAth: " + file.getAbsolutePath());
                if (file.exists()) {

                    // On Honeycomb and later, the task runs on the thread pool rather than
                    // queueing behind other AsyncTasks on the serial executor.
                    if (AppConstants.isAtLeastHoneycomb) {
                        new DictionaryLoadTask(getApplicationContext()).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, file);
                    } else {
                        new DictionaryLoadTask(getApplicationContext()).execute(file);
                    }
                }
            } catch (NumberFormatException e) {
                Log.d("main", "Numberformat exception");
            }
        } catch (Exception e) {
        }

        // Finishes in the same onCreate call; the dictionary task keeps running on its own thread.
        finish();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animation resources suppress the transition while the activity enters and leaves.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }
}
