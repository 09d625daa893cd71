/*
 * Walks the user through turning on this app's input method: one button opens the system input
 * method settings and schedules a polling task, and the other opens the input method picker.
 * Keyboard state is read in onCreate and again on every window focus change, from the enabled
 * input method list and from the secure default input method setting compared with AnimeSimpleIME.
 * When the keyboard is both enabled and default, the activity shows one interstitial, sets
 * RESULT_OK and finishes. Banner and interstitial providers are chosen from the AllBanner and
 * OtherFull preferences, with rotation state stored back in the same SharedPreferences. onStop
 * posts or cancels a reminder notification.
 */
package krk.anime.animekeyboard;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;

import java.util.Timer;

public class AnimeSetKeypadKeyBoardActivity extends Activity {

    ImageButton enableButton;
    ImageButton setKeyboardButton;
    /**
     * Polling task scheduled on the shared AppConstants.timer; a java.util.TimerTask cannot be
     * scheduled twice, so each reschedule builds a new one.
     */
    KeyboardCheckTask keyboardTimer;
    /**
     * Last results of isKeyboardEnabled and isKeyboardDefault; onStop reads both to decide whether
     * to post or cancel the reminder notification.
     */
    boolean keyboardEnabled,keyboardSelected;
    int permissionRequestCode=2122;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    AdManager adManager;
    /**
     * Set in onCreate and cleared after the first interstitial is shown, so finishing setup shows
     * at most one full-screen ad per creation.
     */
    boolean fullAdPending=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set_keypad_keyboard_green);

        // Created unscheduled; onResume calls cancel on it without a null check, so it must exist
        // before the first resume.
        keyboardTimer = new KeyboardCheckTask(getApplicationContext(),true);
        enableButton = findViewById(R.id.btnEnableKeyboard);
        setKeyboardButton = findViewById(R.id.btnSetKeyboard);
        prefs=getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        adManager=new AdManager(getApplicationContext());

        RelativeLayout rlads=findViewById(R.id.rl_ads);
        showBanner(rlads);
        fullAdPending=true;

        keyboardEnabled = isKeyboardEnabled();
        keyboardSelected = isKeyboardDefault();
        if(keyboardEnabled){
            enableButton.setEnabled(false);
            enableButton.setBackgroundResource(R.drawable.enable_disable);
            setKeyboardButton.setEnabled(true);
            setKeyboardButton.setBackgroundResource(R.drawable.switch_keyboard_btn_xml);

            // Interstitials are loaded only when the keyboard is already enabled at creation;
            // rotateFullAd later shows from the same OtherFull mode.
            loadInterstitials();
        }else{
            enableButton.setEnabled(true);
            enableButton.setBackgroundResource(R.drawable.enable_btn_xml);
            setKeyboardButton.setEnabled(false);
            setKeyboardButton.setBackgroundResource(R.drawable.activate_disable);
        }
        // These calls override the flags set just above. When the keyboard is not enabled, the
        // enable button is active and the picker button follows keyboardSelected; when it is
        // enabled, both buttons end up disabled until onWindowFocusChanged recomputes them.
        enableButton.setEnabled(!keyboardEnabled);
        if(!keyboardEnabled){
            setKeyboardButton.setEnabled(keyboardSelected);
        }else{
            setKeyboardButton.setEnabled(!keyboardEnabled);
        }

        enableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                // On return from the settings screen the window regains focus, and
                // onWindowFocusChanged re-reads the keyboard state.
                startActivityForResult(intent, 7);
                // restart polling for the keyboard being enabled
                AppConstants.timer.purge();
                AppConstants.timer=null;
                AppConstants.timer=new Timer();
                if(keyboardTimer!=null){
                    keyboardTimer.cancel();
                }
                keyboardTimer=null;
                keyboardTimer = new KeyboardCheckTask(getApplicationContext(),true);
                // First check after 500 ms, then every 500 ms until the task is cancelled.
                AppConstants.timer.scheduleAtFixedRate(keyboardTimer, 500, 500);
            }
        });

        setKeyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // getSystemService can return null, in which case only an error toast appears.
                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                }else{
                    Toast.makeText(AnimeSetKeypadKeyBoardActivity.this, "Error", Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton privacyBtn=findViewById(R.id.btnPrivacy);
        privacyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),AnimePrivacyPolicyActivity.class);
                startActivity(i);
            }
        });
    }

    private void showBanner(RelativeLayout rlads){

        // Each call reads the AllBanner mode. "admob", "fb" and "adx" load one provider, while the
        // paired and "tripple" modes rotate across creations using values stored back in the same
        // preferences.
        if(prefs.getString("AllBanner", "none").equals("admob")){
            adManager.loadAdmobBanner(this,rlads,com.google.android.gms.ads.AdSize.SMART_BANNER,false);
        }else if(prefs.getString("AllBanner", "none").equals("fb")){
            adManager.loadFacebookBanner(this, rlads, false, AdSize.BANNER_HEIGHT_90);
        }else if(prefs.getString("AllBanner", "none").equals("adx")){
            adManager.loadAdxBanner(this, rlads, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
        }else if(prefs.getString("AllBanner", "none").equals("ad-adx")){
            // AdAdxBanner1 defaults to true, so the first creation loads the admob banner and
            // stores false; the next loads the other provider and stores true, alternating from
            // then on. Both paired modes share this key.
            if(!prefs.getBoolean("AdAdxBanner1", true)){
                adManager.loadAdxBanner(this, rlads, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
                prefsEditor.putBoolean("AdAdxBanner1", true);
            }else{
                adManager.loadAdmobBanner(this,rlads,com.google.android.gms.ads.AdSize.SMART_BANNER,false);
                prefsEditor.putBoolean("AdAdxBanner1", false);
            }
        }else if(prefs.getString("AllBanner", "none").equals("ad-fb")){
            if(!prefs.getBoolean("AdAdxBanner1", true)){
                adManager.loadFacebookBanner(this, rlads, false, AdSize.BANNER_HEIGHT_90);
                prefsEditor.putBoolean("AdAdxBanner1", true);
            }else{
                adManager.loadAdmobBanner(this,rlads,com.google.android.gms.ads.AdSize.SMART_BANNER,false);
                prefsEditor.putBoolean("AdAdxBanner1", false);
            }
        }else if(prefs.getString("AllBanner", "none").equals("tripple")){
            // AllBannerData1 cycles admob, adx, fb, admob; a stored value outside these three
            // loads nothing yet keeps the container visible.
            if(prefs.getString("AllBannerData1", "admob").equals("admob")){
                adManager.loadAdmobBanner(this, rlads, com.google.android.gms.ads.AdSize.SMART_BANNER,false);
                prefsEditor.putString("AllBannerData1", "adx");
            }else if(prefs.getString("AllBannerData1", "admob").equals("adx")){
                adManager.loadAdxBanner(this,rlads,com.google.android.gms.ads.AdSize.SMART_BANNER,false);
                prefsEditor.putString("AllBannerData1", "fb");
            }else if(prefs.getString("AllBannerData1", "admob").equals("fb")){
                adManager.loadFacebookBanner(this, rlads, false, AdSize.BANNER_HEIGHT_90);
                prefsEditor.putString("AllBannerData1", "admob");
            }
        }else{
            // Any other mode, including the default "none", hides the ad container.
            rlads.setVisibility(View.GONE);
        }

        // Persists the rotation value written above so the next creation picks the next provider.
        prefsEditor.commit();
        prefsEditor.apply();
    }

    private void loadInterstitials(){
        // Loads every provider the OtherFull mode can show, so rotateFullAd finds an ad whichever
        // turn comes up; "none" or an unknown mode loads nothing.
        if(prefs.getString("OtherFull", "none").equals("admob")){
            adManager.loadAdmobInterstitial(this,this);
        }else if(prefs.getString("OtherFull", "none").equals("fb")){
            adManager.loadFacebookInterstitial(this,this);
        }else if(prefs.getString("OtherFull", "none").equals("adx")){
            adManager.loadAdxInterstitial(this,this);
        }else if(prefs.getString("OtherFull", "none").equals("ad-adx")){
            adManager.loadAdmobInterstitial(this,this);
            adManager.loadAdxInterstitial(this, this);
        }else if(prefs.getString("OtherFull", "none").equals("ad-fb")){
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadFacebookInterstitial(this, this);
        }else if(prefs.getString("OtherFull", "none").equals("tripple")){
            adManager.loadAdmobInterstitial(this,this);
            adManager.loadAdxInterstitial(this,this);
            adManager.loadFacebookInterstitial(this,this);
        }
    }

    private void rotateFullAd(){
        if(prefs.getString("OtherFull", "none").equals("admob")){
            adManager.showAdmobInterstitial();
        }else if(prefs.getString("OtherFull", "none").equals("fb")){
            adManager.showFacebookInterstitial();
        }else if(prefs.getString("OtherFull", "none").equals("adx")){
            adManager.showAdxInterstitial();
        }else if(prefs.getString("OtherFull", "none").equals("ad-adx")){
            // OtherFullBoth works like AdAdxBanner1: the default true shows admob first and stores
            // false, then the paired provider, alternating from then on. The two paired modes
            // share the key.
            if(!prefs.getBoolean("OtherFullBoth", true)){
                adManager.showAdxInterstitial();
                prefsEditor.putBoolean("OtherFullBoth", true);
            }else{
                adManager.showAdmobInterstitial();
                prefsEditor.putBoolean("OtherFullBoth", false);
            }
        }else if(prefs.getString("OtherFull", "none").equals("ad-fb")){
            if(!prefs.getBoolean("OtherFullBoth", true)){
                adManager.showFacebookInterstitial();
                prefsEditor.putBoolean("OtherFullBoth", true);
            }else{
                adManager.showAdmobInterstitial();
                prefsEditor.putBoolean("OtherFullBoth", false);
            }
        }else if(prefs.getString("OtherFull", "none").equals("tripple")){
            // OtherFullTripple cycles admob, adx, fb, admob, one step per call.
            if(prefs.getString("OtherFullTripple", "admob").equals("admob")){
                adManager.showAdmobInterstitial();
                prefsEditor.putString("OtherFullTripple", "adx");
            }else if(prefs.getString("OtherFullTripple", "admob").equals("adx")){
                adManager.showAdxInterstitial();
                prefsEditor.putString("OtherFullTripple", "fb");
            }else if(prefs.getString("OtherFullTripple", "admob").equals("fb")){
                adManager.showFacebookInterstitial();
                prefsEditor.putString("OtherFullTripple", "admob");
            }
        }

        // Saves the rotation step so the next finished setup moves on to the next provider.
        prefsEditor.commit();
        prefsEditor.apply();
    }

    private boolean isKeyboardEnabled(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Substring match on the list's string form: true whenever the package name appears
        // anywhere in the text of any enabled input method entry.
        if(imm.getEnabledInputMethodList().toString().contains(getApplicationContext().getPackageName())){
            return true;
        }else{
            return false;
        }

    }

    private boolean isKeyboardDefault() {
        ContentResolver contentResolver = this.getApplicationContext().getContentResolver();
        // The secure setting stores the default input method flattened as package/class.
        // unflattenFromString returns null for a string without a slash, and equals on null then
        // gives false.
        String provider = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName componentName = ComponentName.unflattenFromString(provider);
        ComponentName componentMine = new ComponentName(getApplicationContext(),AnimeSimpleIME.class);
        if (componentMine.equals(componentName))
            return true;
        else
            return false;
    }

    /**
     * Always posted under AppConstants.keyboardNotificationId, so repeat calls replace it and onStop can
     * cancel it by that id.
     */
    public void showSetKeyboardNotification() {

        // The "keyboard" channel is registered before posting, as Android 8 and later require;
        // registering the same id again does not add a second channel.
        androidx.core.app.NotificationManagerCompat.from(this).createNotificationChannel(new androidx.core.app.NotificationChannelCompat.Builder("keyboard", androidx.core.app.NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.app_name)).build());
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "keyboard");
        builder.setSmallIcon(R.drawable.ic_launcher);
        // Tapping the reminder opens AnimeSplashScreenActivity, and auto-cancel removes the
        // notification on that tap.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), AnimeSplashScreenActivity.class), PendingIntent.FLAG_IMMUTABLE));
        Bitmap icon_bit=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        builder.setLargeIcon(icon_bit);
        builder.setContentTitle("Set Input Method");
        builder.setContentText("you did not set input method of this keyboard");
        builder.setSubText("Tap to set it now.");
        builder.setAutoCancel(true);
        NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(AppConstants.keyboardNotificationId, builder.build());
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(400);

    }

    @Override
    protected void onDestroy() {
        try{
            // Only the task is cancelled; the shared AppConstants.timer itself is left as it is.
            if(keyboardTimer!=null){
                keyboardTimer.cancel();
            }
        }catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // 0 equals PackageManager.PERMISSION_GRANTED. The outcome is kept in
            // AppConstants.isPermissionGranted and persisted under isPermissionGranted.
            if (grantResults[0] == 0) {// Permission is granted
                AppConstants.isPermissionGranted=true;

                prefsEditor.putBoolean("isPermissionGranted", true);
                // AppConstants.isAtLeastHoneycomb chooses between an asynchronous apply and a blocking commit.
                if(AppConstants.isAtLeastHoneycomb){
                    prefsEditor.apply();
                }else{
                    prefsEditor.commit();
                }
            } else {// Permission is denied

                AppConstants.isPermissionGranted=false;

                prefsEditor.putBoolean("isPermissionGranted", false);
                if(AppConstants.isAtLeastHoneycomb){
                    prefsEditor.apply();
                }else{
                    prefsEditor.commit();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        try{
            AppConstants.loadPreferences(getApplicationContext());
            // Uses the states cached at the last focus change: enabled but not selected posts the
            // reminder, and any other case cancels it by id. Exceptions are swallowed so
            // super.onStop always runs.
            if(keyboardEnabled && !keyboardSelected){
                showSetKeyboardNotification();
            }else{
                NotificationManager notifyManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notifyManager.cancel(AppConstants.keyboardNotificationId);
            }
        }catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, including the return from the settings screen or the input
        // method picker, so button states follow the live system settings. Once the keyboard is
        // enabled, polling stops.
        keyboardEnabled = isKeyboardEnabled();
        if(keyboardEnabled){
            try{
                if(keyboardTimer!=null){
                    keyboardTimer.cancel();
                }
            }catch (Exception e) {
            }
        }
        if(keyboardEnabled){
            enableButton.setEnabled(false);
            enableButton.setBackgroundResource(R.drawable.enable_disable);
            setKeyboardButton.setEnabled(true);
            setKeyboardButton.setBackgroundResource(R.drawable.switch_keyboard_btn_xml);
        }else{
            enableButton.setEnabled(true);
            enableButton.setBackgroundResource(R.drawable.enable_btn_xml);
            setKeyboardButton.setEnabled(false);
            setKeyboardButton.setBackgroundResource(R.drawable.activate_disable);
        }

        boolean isDefault = isKeyboardDefault();
        keyboardSelected=isDefault;

        // When the keyboard is not enabled, the picker button stays disabled. When it is enabled
        // but not default, the enable button is disabled and the picker is activated. When it is
        // enabled and default, setup completes below.
        if(!keyboardEnabled){
            enableButton.setEnabled(!keyboardEnabled);
        }else{
            if(!isDefault){
                enableButton.setEnabled(!keyboardEnabled);

                setKeyboardButton.setEnabled(!keyboardSelected);
            }else {
                // keyboard is enabled and selected: setup is done
                setResult(Activity.RESULT_OK);

                // fullAdPending limits this to one interstitial, even if this branch is reached
                // again before the activity is gone.
                if(fullAdPending){
                    rotateFullAd();
                    fullAdPending=false;
                }

                this.finish();

                super.onWindowFocusChanged(hasFocus);
            }
        }

    }

    @Override
    protected void onResume() {
        // TimerTask.cancel returns true only when it stopped a still-scheduled task. When it
        // returns false (never scheduled or already cancelled), a fresh unscheduled task replaces
        // it. In either case nothing polls again until the enable button schedules a new one.
        if(!keyboardTimer.cancel()){
            keyboardTimer = new KeyboardCheckTask(getApplicationContext(),true);
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        try{
            // Cancels polling before finishing, so no task keeps checking after the screen closes.
            if(keyboardTimer!=null)
                keyboardTimer.cancel();
        }catch (Exception e) {
        }
        this.finish();

        super.onBackPressed();
    }
}
