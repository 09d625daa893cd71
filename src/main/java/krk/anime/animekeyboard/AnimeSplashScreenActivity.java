/*
 * Shows the splash screen, fetches ad settings from a remote endpoint into shared preferences, and
 * opens the home activity once permissions are granted. onCreate sets up the preferences, ad
 * manager and exit runnable, registers two receivers on Android O and later, and then calls
 * fetchRemoteConfig. Every outcome of that fetch ends in checkPermissions: no network, success,
 * parse error and request failure all lead there. That check either schedules finishRunnable three
 * seconds ahead or asks for permissions, and the result callback then schedules it instead.
 * finishRunnable leaves only while the window has focus; otherwise it sets readyToFinish so
 * onWindowFocusChanged can leave one second after focus returns.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

import torneza.receivers.AnimeMyThemeSelectReceiver;

public class AnimeSplashScreenActivity extends Activity {
	AdManager adman;
	/**
	 * Set by finishRunnable when it fires without window focus; onWindowFocusChanged reads it to
	 * decide whether to schedule the delayed exit.
	 */
	boolean readyToFinish = false;
	/**
	 * Mirrors the latest value passed to onWindowFocusChanged, so finishRunnable can tell whether
	 * the splash is in front, for example not while a permission dialog covers it.
	 */
	boolean hasWindowFocus = false;
	Handler splashHandler, delayHandler;
	/**
	 * Posted on splashHandler by scheduleNext; onWindowFocusChanged may replace it with a variant
	 * that leaves without testing focus.
	 */
	Runnable finishRunnable;
	SharedPreferences prefs;
	/**
	 * One editor opened in onCreate and reused by both the fetch callback and the permission
	 * result handler.
	 */
	SharedPreferences.Editor editor;

    /**
     * Parses the flattened component string from the system default input method setting and
     * compares it with this package's AnimeSimpleIME component. An unparseable setting yields
     * null, and equals then returns false.
     */
    private boolean isDefaultKeyboard() {
        ComponentName componentName = ComponentName
                .unflattenFromString(android.provider.Settings.Secure.getString(
                        getApplicationContext().getContentResolver(),
                        android.provider.Settings.Secure.DEFAULT_INPUT_METHOD));

        return new ComponentName(getApplicationContext(), AnimeSimpleIME.class).equals(componentName);
    }


    /**
     * A substring test: the keyboard counts as enabled when this package name appears anywhere in
     * the text of the enabled input method list.
     */
    private boolean isKeyboardEnabled() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledKeyboardList = imeManager.getEnabledInputMethodList();

        if (enabledKeyboardList.toString().contains(getApplicationContext().getPackageName())) {
            return true;
        }
        return false;
    }


    /**
     * finishRunnable runs three seconds after this call. It is reached only after checkPermissions
     * returns true, or from the permission result once all five permissions are granted.
     */
    private void scheduleNext() {
		splashHandler.postDelayed(finishRunnable, 3000);
	}
	
	/**
	 * Posts the package name as PName and stores the reply as ad preferences. Without a network
	 * connection it skips the request and goes straight to the permission check, so the splash
	 * still moves on.
	 */
	private void fetchRemoteConfig(){
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("PName", "" + getPackageName());
			// The stored host is padded with filler characters that are stripped here
			String get_url = getResources().getString(R.string.app_uri_id);
			get_url = get_url.replace("encode", "");
			get_url = get_url.replace("X", "");
			get_url = get_url.replace("x", "");
			get_url = get_url.replace("Y", "");
			get_url = get_url.replace("y", "");
			get_url = get_url.replace("T", "");
			get_url = get_url+"quickphotoeditingapps.php";
			client.post("http://"+get_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try {
						// The response is an '@'-separated list of ad settings
						String str[] = new String(bytes).split("@");
						// Fields are read by position, zero to thirty-four. split drops trailing
						// empty strings, so a reply such as "true@@" yields one element. A short
						// reply throws at the first missing index and goes to the catch below. For
						// the fields checked with length, an empty value falls back to false for
						// flags or to the bundled string resource for unit ids.
						if (str[0].length() > 0){
							// Boolean.parseBoolean is true only for "true" in any letter case, so
							// text such as "yes" or "1" stores false.
							editor.putBoolean("isSplash",Boolean.parseBoolean(str[0].trim())); }else{
							editor.putBoolean("isSplash", false); }
						
						if(str[1].length()>0){
							editor.putString("ABanner",str[1].trim()); }else{
							editor.putString("ABanner",getResources().getString(R.string.ABanner));
						}
						if(str[2].length()>0){
							editor.putString("AFull",str[2].trim()); }else{
							editor.putString("AFull",getResources().getString(R.string.AFull)); }
						
						if(str[3].length()>0){
							editor.putString("ANat",str[3].trim()); }else{
							editor.putString("ANat",getResources().getString(R.string.ANat)); }
						
						if(str[4].length()>0){
							editor.putString("ARew",str[4].trim()); }else{
							editor.putString("ARew",getResources().getString(R.string.ARew)); }
						
						if(str[5].length()>0){
							editor.putString("AOpen",str[5].trim()); }else{
							editor.putString("AOpen",getResources().getString(R.string.AOpen)); }
						
						if (str[6].length()>0){
							editor.putBoolean("isABanShow",Boolean.parseBoolean(str[6].trim())); }else{
							editor.putBoolean("isABanShow",false); }
							
						if (str[7].length()>0){
							editor.putBoolean("isAFullShow",Boolean.parseBoolean(str[7].trim())); }else{
							editor.putBoolean("isAFullShow",false); }
							
						if (str[8].length()>0){
							editor.putBoolean("isANatShow",Boolean.parseBoolean(str[8].trim())); }else{
							editor.putBoolean("isANatShow",false); }
						
						if (str[9].length()>0){
							editor.putBoolean("isARewShow",Boolean.parseBoolean(str[9].trim())); }else{
							editor.putBoolean("isARewShow",false); }
							
						if (str[10].length()>0){
							editor.putBoolean("isAOpenShow",Boolean.parseBoolean(str[10].trim())); }else{
							editor.putBoolean("isAOpenShow",false); }
						
						if(str[11].length() > 0){
							editor.putString("FBanner",str[11].trim()); }else{
							editor.putString("FBanner",getResources().getString(R.string.FBanner)); }

						if(str[12].length() > 0){
							editor.putString("FFull",str[12].trim()); }else{
							editor.putString("FFull",getResources().getString(R.string.FFull)); }

						if(str[13].length() > 0){
							editor.putString("FNat",str[13].trim()); }else{
							editor.putString("FNat",getResources().getString(R.string.FNat)); }

						if(str[14].length() > 0){
							editor.putString("FNatBanner",str[14].trim()); }else{
							editor.putString("FNatBanner",getResources().getString(R.string.FNatBanner)); }
						
						if (str[15].length()>0){
							editor.putBoolean("isFBannerShow",Boolean.parseBoolean(str[15].trim())); }else{
							editor.putBoolean("isFBannerShow",false); }
							
						if (str[16].length()>0){
							editor.putBoolean("isFFullShow",Boolean.parseBoolean(str[16].trim())); }else{
							editor.putBoolean("isFFullShow",false); }
							
						if (str[17].length()>0){
							editor.putBoolean("isFNatShow",Boolean.parseBoolean(str[17].trim())); }else{
							editor.putBoolean("isFNatShow",false); }
							
						if (str[18].length()>0){
							editor.putBoolean("isFNatBannerShow",Boolean.parseBoolean(str[18].trim())); }else{
							editor.putBoolean("isFNatBannerShow",false); }
							
						if(str[19].length() > 0){
							editor.putString("AXBanner",str[19].trim()); }else{
							editor.putString("AXBanner",getResources().getString(R.string.AXBanner)); }
						
						if(str[20].length() > 0){
							editor.putString("AXFull",str[20].trim()); }else{
							editor.putString("AXFull",getResources().getString(R.string.AXFull)); }
						
						if(str[21].length() > 0){
							editor.putString("AXNat",str[21].trim()); }else{
							editor.putString("AXNat",getResources().getString(R.string.AXNat)); }
						
						if (str[22].length()>0){
							editor.putBoolean("isAXBannerShow",Boolean.parseBoolean(str[22].trim())); }else{
							editor.putBoolean("isAXBannerShow",false); }
							
						if (str[23].length()>0){
							editor.putBoolean("isAXFullShow",Boolean.parseBoolean(str[23].trim())); }else{
							editor.putBoolean("isAXFullShow",false); }
							
						if (str[24].length()>0){
							editor.putBoolean("isAXNatShow",Boolean.parseBoolean(str[24].trim())); }else{
							editor.putBoolean("isAXNatShow",false); }
							
						// From here some fields are tested after trimming, so whitespace counts as
						// empty. An empty value stores the literal "blank" instead of a resource
						// default.
						if(!str[25].trim().equals("")){
							editor.putString("AllBanner",str[25].trim()); }else{
							editor.putString("AllBanner","blank"); }
							
						if(!str[26].trim().equals("")){
							editor.putString("AllFull",str[26].trim()); }else{
							editor.putString("AllFull","blank"); }

						if(!str[27].trim().equals("")){
							editor.putString("AllNative",str[27].trim()); }else{
							editor.putString("AllNative","blank"); }
							
						if (str[28].length()>0){
							editor.putBoolean("isBackFull",Boolean.parseBoolean(str[28].trim())); }else{
							editor.putBoolean("isBackFull",false); }
							
						if (str[29].length()>0){
							editor.putBoolean("isClickFull",Boolean.parseBoolean(str[29].trim())); }else{
							editor.putBoolean("isClickFull",false); }
						
						if(!str[30].trim().equals("")){
							editor.putString("BackNative",str[30].trim()); }else{
							editor.putString("BackNative","blank"); }
						
						if(!str[31].trim().equals("")){
							editor.putString("SettingFull",str[31].trim()); }else{
							editor.putString("SettingFull","blank"); }
						
						if (str[32].length()>0){
							editor.putBoolean("isSettingBottomBanner",Boolean.parseBoolean(str[32].trim())); }else{
							editor.putBoolean("isSettingBottomBanner",false); }
						
						if(!str[33].trim().equals("")){
							editor.putString("OtherFull",str[33].trim()); }else{
							editor.putString("OtherFull","blank"); }
	
						if(!str[34].trim().equals("")){
							editor.putString("FuncFull",str[34].trim()); }else{
							editor.putString("FuncFull","blank"); }
						
						// apply updates the in-memory preferences and queues a disk write, and
						// commit then writes synchronously. Either way the prefs reads just below
						// see this reply's values.
						editor.apply();
						editor.commit();

						// With the app-open flag on, the application-wide app-open manager gets
						// the stored AOpen id whenever its current id differs from the raw,
						// untrimmed reply field. With the flag off, its id is set to an empty
						// string.
						if (prefs.getBoolean("isAOpenShow",false)) {
							if (!MyKeyboardApplication.appOpenManager.getAdUnitId().equals(str[5])) {
								MyKeyboardApplication.appOpenManager.setAdUnitId(prefs.getString("AOpen",getResources().getString(R.string.AOpen))); }
						}else{
							MyKeyboardApplication.appOpenManager.setAdUnitId(""); }

						// Preloads run after the commit, so any preference reads they make see
						// this reply's ids. The splash ad is loaded only when this reply set
						// isSplash to true.
						adman.preloadBannerAd(getApplicationContext());
						adman.preloadFullAd(getApplicationContext());
    					adman.preloadNativeAd(getApplicationContext());
						if(prefs.getBoolean("isSplash",false)){
							adman.loadSplashAd(AnimeSplashScreenActivity.this,getApplicationContext()); }

                        // The exit timer starts here only when permissions are already held.
                        // Otherwise the request made inside checkPermissions leads to
                        // onRequestPermissionsResult, which starts it.
                        if(checkPermissions()) {
                            scheduleNext(); }
					}catch (Exception e){
                        if(checkPermissions()) {
                            scheduleNext(); }
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					if(checkPermissions()) {
						scheduleNext(); }
				}
			});
		}else{
			if(checkPermissions()) {
				scheduleNext(); }
		}
	}

    /**
     * Returns true below Android M, or when both storage permissions and the camera are held. If
     * any of those three is missing, it requests five permissions under code 201 and returns
     * false, so the next step waits for onRequestPermissionsResult.
     */
    boolean checkPermissions(){
        int permissionwritestorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionreadstorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Contacts and audio are requested below but do not trigger a request on their own
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionwritestorage != PackageManager.PERMISSION_GRANTED || permissionreadstorage != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS,Manifest.permission.RECORD_AUDIO},
                        201);
                return false;
            }else {
                return true;
            }
        }else {
            return true;
        }
    }

    /**
     * Removing the pending exit stops the home screen from opening after the user backs out of the
     * splash; the empty catch ignores any failure in that removal.
     */
    @Override
    public void onBackPressed() {
        try {
            splashHandler.removeCallbacks(finishRunnable);
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen_green);
		readyToFinish = false;
		hasWindowFocus = false;
		// These fields must be ready before fetchRemoteConfig runs, because its callbacks use
		// prefs, editor and adman.
		prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		adman = new AdManager(getApplicationContext());
		splashHandler = new Handler();
		// With focus, it opens home and finishes. The splash ad is shown only if remote config
		// enabled it and this keyboard is both enabled and the default input method. Without focus
		// it only sets readyToFinish, so the focus callback can finish later.
		finishRunnable = new Runnable() {
			@Override
			public void run() {
				if (hasWindowFocus) {
					Intent intent = new Intent(getBaseContext(), AnimeStartHomeActivity.class);
					startActivity(intent);

					if(prefs.getBoolean("isSplash",false)) {
							if (isKeyboardEnabled() && isDefaultKeyboard()) {

								adman.showSplashAd();

							}
					}


					finish();
				}
				readyToFinish = true;
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			IntentFilter bootFilter = new IntentFilter();
			bootFilter.addAction("android.intent.action.BOOT_COMPLETED");
			// 1000 is the highest priority an app may give a receiver.
			bootFilter.setPriority(1000);
			BroadcastReceiver bootReceiver = new AnimeMyKeypadReceiver();
			registerReceiver(bootReceiver, bootFilter);

			IntentFilter themeChangeFilter = new IntentFilter();
			themeChangeFilter.addAction("KEYBOARD_THEME_CHANGED");
			BroadcastReceiver themeChangeReceiver = new AnimeMyThemeSelectReceiver();
			// RECEIVER_NOT_EXPORTED limits the theme receiver to broadcasts sent from within this
			// app.
			registerReceiver(themeChangeReceiver, themeChangeFilter, Context.RECEIVER_NOT_EXPORTED);

		}
		fetchRemoteConfig();
	}

    /**
     * All five results must be granted; then the flag is saved in AppConstants and preferences and
     * the exit timer starts. Any denial saves false, shows a toast and closes the splash without
     * opening home. An empty result array, as from a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    AppConstants.isPermissionGranted = true;
                    editor.putBoolean("isPermissionGranted", true);
                    editor.commit();
                    scheduleNext();
                } else {
                    AppConstants.isPermissionGranted = false;
                    editor.putBoolean("isPermissionGranted", false);
                    editor.commit();
                    Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Records focus for finishRunnable. When the timer already fired while focus was away,
		// regaining focus posts a replacement runnable on a new handler. The replacement skips the
		// focus test and leaves one second later.
		this.hasWindowFocus = hasFocus;
		if (readyToFinish && hasFocus) {
			delayHandler = new Handler();
			delayHandler.postDelayed(finishRunnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getBaseContext(), AnimeStartHomeActivity.class);
					startActivity(intent);
					if(prefs.getBoolean("isSplash",false)) {
							if (isKeyboardEnabled() && isDefaultKeyboard()) {
								adman.showSplashAd();
							}
					}
					finish();
				}
			}, 1000);
		}
	}
}
