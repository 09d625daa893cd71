/*
 * Runs the keyboard app's home screen. onCreate picks a data folder, saves first-run defaults,
 * asks for runtime and usage-access permissions, and copies the bundled English word list to
 * internal storage. Background AsyncTasks then fill the shared AppConstants.english list with
 * contact names, user-dictionary words and the asset's lines. If this keyboard is not both enabled
 * and the default input method, a setup activity is launched, and this screen finishes unless
 * setup returns RESULT_OK; otherwise a banner ad is shown. Menu tiles open feature screens or
 * share and rate actions, back shows a prebuilt exit dialog, and preference strings choose the ad
 * network, with some modes alternating networks through saved toggles.
 */
package krk.anime.animekeyboard;

import dictionary.task.DictionaryLoadTask;
import app.background.NetworkUtils;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;


import torneza.online.AnimeListThemeActivity;

public class AnimeStartHomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate before any ad call; showBannerAd and showBackNativeAd both load their
     * ads through it.
     */
    AdManager adHelper;
    RelativeLayout themeLayout, imageLayout, langLayout, fontLayout, settingLayout, dictionaryLayout, tellFriendLayout, rateUsLayout;
    ImageButton settingButton;

    /**
     * Set in onCreate to temp_photo.jpeg at the external storage root when storage is mounted,
     * otherwise in the internal files dir. It is static, so every instance shares it and it can be
     * read without an instance.
     */
    public static File photoFile;
    /**
     * LoadDictionaryTask checks this path and, when the file is missing, has
     * AppConstants.saveKeyboardImage write image index 0 there.
     */
    File keyboardImageFile;

    /**
     * onActivityResult compares against this code to finish the home screen when the keyboard
     * setup activity returns without RESULT_OK.
     */
    private int keypadRequestCode = 123;
    /**
     * Passed with the runtime permission request; onRequestPermissionsResult only reacts to
     * results carrying this code.
     */
    int permissionRequestCode = 2122;

    /**
     * Computed once in onCreate; the banner is shown only when both are true, otherwise the setup
     * activity is launched instead.
     */
    boolean isDefaultIme, isImeEnabled;
    /**
     * One editor is shared by every method, so values put by setEmojiSupport or the ad toggles
     * reach disk only when a later apply or commit runs on this same editor.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Stays null until the delayed runnable in onCreate builds it about 1.5 s after creation;
     * pressing back before then does nothing, because showBackDialog skips a null dialog.
     */
    Dialog backExitDialog = null;

    /**
     * Tests whether the package name appears anywhere in the string form of the enabled
     * input-method list, a substring match on the whole list text rather than a comparison per
     * entry.
     */
    private boolean isInputMethodEnabled() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodLst = imm.getEnabledInputMethodList();
        String s = inputMethodLst.toString();
        String packageName = getApplicationContext().getPackageName();
        if (s.contains(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the system's default input-method string, parses it into a ComponentName and compares
     * it with this app's AnimeSimpleIME component. A string that fails to parse gives null, and
     * equals(null) returns false.
     */
    private boolean isDefaultInputMethod() {
        ContentResolver cr = getApplicationContext().getContentResolver();
        String defaultInputMethod = Settings.Secure.getString(cr, Settings.Secure.DEFAULT_INPUT_METHOD);

        ComponentName selectedInputMethod = ComponentName.unflattenFromString(defaultInputMethod);
        ComponentName neededInputMethod = new ComponentName(
                getApplicationContext(),
                AnimeSimpleIME.class
        );

        return (neededInputMethod.equals(selectedInputMethod));
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked. When it is already granted nothing is requested, even
     * if the contacts or audio permissions are not. The answer arrives in
     * onRequestPermissionsResult under permissionRequestCode.
     */
    private void requestStoragePermissions() {

        if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
        }
    }

    /**
     * Streams the asset into the destination in 1024-byte chunks until read returns -1. Any
     * IOException shows a long toast instead of propagating. It is called from CopyAssetTask on a
     * background thread.
     */
    private void copyAssetToFile(String assetFileName, File destinationFile) {
        AssetManager am = getAssets();
        try {
            InputStream in = am.open(assetFileName);
            OutputStream out = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

        } catch (IOException e) {
            Toast.makeText(this.getApplicationContext(), "Failed to copy english dictionary", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the shared emoji flag to true on API 19 (KitKat) and above, false below, and false on
     * any exception. It only puts the value under "emojisupport" in the editor; the first-run
     * block that calls it applies the editor afterwards.
     */
    private void setEmojiSupport() {
        TextView txtView = new TextView(getApplicationContext());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppConstants.hasEmojiSupport = true;
            } else {
                AppConstants.hasEmojiSupport = false;
            }
        } catch (Exception e) {
            AppConstants.hasEmojiSupport = false;
        }
        prefsEditor.putBoolean("emojisupport", AppConstants.hasEmojiSupport);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start_home_layout_green);
        // Configures the global ImageLoader before any screen reached from here can request images
        // through it.
        initImageLoader(getApplicationContext());

        // Loads the book.otf font from assets and uses it only for the header text.
        Typeface tf = Typeface.createFromAsset(getAssets(), "book.otf");

        TextView txtHeader = (TextView) findViewById(R.id.textHeader);
        txtHeader.setTypeface(tf);
        // This flag later decides apply versus commit and executeOnExecutor versus execute
        // throughout the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AppConstants.isAtLeastHoneycomb = true;
        }
        // set my data folder path
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // With mounted storage, the data folder goes under the app's external files dir.
            // getExternalFilesDir can return null, and the resulting NullPointerException is
            // caught so the internal files dir is used instead.
            photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");

            try {
                AppConstants.currentFolder = this.getExternalFilesDir(null).getAbsolutePath().toString() + "/.EmojiKeyboard/";
            } catch (Exception e) {
                AppConstants.currentFolder = this.getFilesDir().getAbsolutePath().toString() + "/.EmojiKeyboard/";
            }
        } else {
            photoFile = new File(getFilesDir(), "temp_photo.jpeg");
            AppConstants.currentFolder = this.getFilesDir().getAbsolutePath().toString() + "/.EmojiKeyboard/";
        }

        //get shared preferences
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // The shared editor must exist before the permission branch below, because that branch
        // puts into it.
        prefsEditor = prefs.edit();

        adHelper = new AdManager(this.getApplicationContext());

        // request permissions for marshmallow and above
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!AppConstants.isPermissionGranted)) {
            // Below M, permissions are granted at install time, so the else branch marks them
            // granted; the put is saved by the apply or commit further down.
            requestStoragePermissions();
        } else {
            AppConstants.isPermissionGranted = true;
            prefsEditor.putBoolean("isPermissionGranted", true);
        }
        // check usage access permission for lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not granted, so
            // the usage-access dialog appears on every launch until access is allowed.
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            boolean granted = (mode == AppOpsManager.MODE_ALLOWED);

            if (granted == false) {
                showUsageAccessDialog();
            }
        }

        // Creates the data folder if needed; the result of mkdirs is not checked. If anything
        // throws, the folder is switched to the internal files dir and created there.
        try {
            //set folder to store user data dir
            File direct = new File(AppConstants.currentFolder);
            if (!direct.exists()) {
                direct.mkdirs();
            }
        } catch (Exception e) {
            AppConstants.currentFolder = this.getFilesDir().getAbsolutePath().toString() + "/.EmojiKeyboard/";
            File direct = new File(AppConstants.currentFolder);

            if (!direct.exists()) {
                direct.mkdirs();
            }
        }
        // isFirst is still true only during the first launch, because the first-run block at the
        // end of onCreate sets it to false, so sdpath records the folder chosen on that launch.
        if (prefs.getBoolean("isFirst", true)) {
            prefsEditor.putString("sdpath", AppConstants.currentFolder);
        }
        // Saves the permission flag and sdpath before AppConstants.loadPreferences reads
        // preferences. Because apply updates the in-memory preferences immediately, the load sees
        // these values.
        if (AppConstants.isAtLeastHoneycomb) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }
        AppConstants.loadPreferences(this);

        // Reads the default display's pixel size; the width is stored as minWindowHeight and the
        // height as maxWindowHeight.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        AppConstants.minWindowHeight = outMetrics.widthPixels;
        AppConstants.maxWindowHeight = outMetrics.heightPixels;

        // Dictionaries and the keyboard image always live under the internal files dir, whichever
        // data folder was chosen above.
        AppConstants.storagePath = this.getFilesDir().getAbsolutePath();

        keyboardImageFile = new File(AppConstants.storagePath + "/keyboard_image.png");

        //copy the english dictionary from assets
        File languageDir = new File(AppConstants.storagePath + "/dictionaries");
        if (!languageDir.exists()) {
            languageDir.mkdirs();
        }
        // Loads the selected language's dictionary only while the shared English list is still
        // empty, typically the first creation in a process.
        if (AppConstants.english.size() < 1) {
            startDictionaryLoad();
        }
        // Only the copy to internal storage runs here. loadEnglishDictionary, run by
        // LoadDictionaryTask, also copies the asset when this file is absent, and then reads the
        // word list from the asset itself.
        final File englishFile = new File(languageDir.getAbsolutePath() + "/English.txt");
        if (!englishFile.exists()) {
            class CopyAssetTask extends AsyncTask<Void, Void, Void> {
                @Override
                protected Void doInBackground(Void... voids) {
                    copyAssetToFile("english.txt", englishFile);
                    return null;
                }
            }

            // On Honeycomb and above the thread-pool executor lets this task run alongside the
            // other AsyncTasks instead of queueing behind them on the serial default executor.
            if (AppConstants.isAtLeastHoneycomb) {
                new CopyAssetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                new CopyAssetTask().execute();
            }
        }

        // The static flag keeps the English load to once per process, unless the process restarts.
        if (!AppConstants.english_dict_loaded) {

            LoadDictionaryTask loadDictionaryTask = new LoadDictionaryTask();
            if (AppConstants.isAtLeastHoneycomb) {
                loadDictionaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "load");
            } else {
                loadDictionaryTask.execute("load");
            }
        }

        isImeEnabled = isInputMethodEnabled();
        isDefaultIme = isDefaultInputMethod();

        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.rl_ads);
        // When both checks pass, the ad strip is shown. Otherwise the keyboard setup screen opens
        // with keypadRequestCode, and its result decides in onActivityResult whether this screen
        // stays open.
        if (isImeEnabled && isDefaultIme) {
            bottomLayout.setVisibility(View.VISIBLE);
            showBannerAd(bottomLayout);
        } else {
            Intent intent = new Intent(getApplicationContext(), AnimeSetKeypadKeyBoardActivity.class);
            startActivityForResult(intent, keypadRequestCode);

            bottomLayout.setVisibility(View.GONE);
        }
        // The Handler is created on the main thread, so the runnable builds the dialog on the UI
        // thread. It only builds the dialog; showBackDialog displays it later.
        final Handler handler = new Handler();
        //build the exit dialog after a delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBackExitDialog();
            }
        }, 1500);

        // Every clickable view below uses this activity as its listener, and onClick dispatches on
        // the view id.
        settingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        settingButton.setOnClickListener(this);

        themeLayout = (RelativeLayout) findViewById(R.id.ThemeLay);
        imageLayout = (RelativeLayout) findViewById(R.id.ImageLay);
        langLayout = (RelativeLayout) findViewById(R.id.LangLay);
        fontLayout = (RelativeLayout) findViewById(R.id.FontLay);
        dictionaryLayout = (RelativeLayout) findViewById(R.id.DictionaryLay);
        settingLayout = (RelativeLayout) findViewById(R.id.SettingLay);
        tellFriendLayout = (RelativeLayout) findViewById(R.id.TellFriednLay);
        rateUsLayout = (RelativeLayout) findViewById(R.id.rateusLay);

        themeLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        langLayout.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        dictionaryLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        tellFriendLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);

        // First-run defaults. isFirst becomes false here, so this block and the sdpath write above
        // run on the first launch only. setEmojiSupport puts into the same editor before it is
        // saved.
        if (prefs.getBoolean("isFirst", true)) {

            prefsEditor.putInt("theme_no", 0);
            prefsEditor.putBoolean("isSelectedAll", false);
            prefsEditor.putBoolean("staticTheme", false);
            prefsEditor.putString("selectedTheme", "0kitty1/kitty1 1.png");
            prefsEditor.putString("folderName", "0kitty1");
            prefsEditor.putInt("folderPosition", 0);
            prefsEditor.putString("packName", getPackageName());
            prefsEditor.putBoolean("isFirst", false);
            prefsEditor.putInt("textColorCode", -5819031);
            prefsEditor.putInt("tmpPos", 0);
            setEmojiSupport();

            // Repeats the Honeycomb check so the flag is set before choosing apply or commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AppConstants.isAtLeastHoneycomb = true;
            }
            if (AppConstants.isAtLeastHoneycomb) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
        }
    }

    /**
     * Runs on LoadDictionaryTask's background thread. The method copies the asset to
     * dictionaries/English.txt when that file is missing, sets the loaded flag, clears the shared
     * list, adds contact and user-dictionary words first, then appends every asset line without a
     * duplicate check. An IOException ends the load silently and leaves the flag true.
     */
    public void loadEnglishDictionary() {

        try {
            InputStream inputStream = this.getAssets().open("english.txt");
            File file = new File(AppConstants.storagePath + "/dictionaries/" + "English.txt");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int size;
                while ((size = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, size);
                }
                fos.flush();
                fos.close();
            }

            // The asset is opened again because the first stream may already have been read to the
            // end by the copy.
            inputStream = this.getAssets().open("english.txt");
            AppConstants.english_dict_loaded = true;

            AppConstants.english.clear();

            loadContactsAndUserWords();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                AppConstants.english.add(line);
            }
            bufferedReader.close();
            inputStream.close();

        } catch (IOException ex) {

        }
    }

    /**
     * Adds contact display names and user-dictionary words to the shared English list. A name
     * containing spaces is split on each single space and every part not already present is added,
     * so "Mary Ann Lee" adds "Mary", "Ann" and "Lee". Exceptions, such as a SecurityException
     * without contact permission, are caught; contact errors are logged and user-dictionary errors
     * ignored.
     */
    public void loadContactsAndUserWords() {
        Cursor phones = null;
        try {
            phones = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // An empty contacts table only logs a debug line; the user-dictionary pass below still
            // runs.
            if (phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // Contacts without a display name are skipped rather than added.
                    if (name == null) {
                        continue;
                    }
                    if (name.contains(" ")) {
                        String[] names = name.split(" ");
                        for (int i = 0; i < names.length; i++) {
                            if (!AppConstants.english.contains(names[i])) {
                                AppConstants.english.add(names[i]);
                            }
                        }
                    } else {
                        if (!AppConstants.english.contains(name)) {
                            AppConstants.english.add(name);
                        }
                    }
                }

            } else {
                Log.d("main", "cursor getcount 0");
            }
        } catch (Exception e) {
            Log.d("main", "getmobiledata exception " + e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        // The second cursor is queried and closed independently, so a failure in the contacts pass
        // does not stop this pass.
        Cursor cursor = null;
        try {

            //Query the user dictionary
            cursor = this.getContentResolver()
                    .query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.WORD));
                if (name.contains(" ")) {
                    String[] names = name.split(" ");
                    for (int i = 0; i < names.length; i++) {
                        if (!AppConstants.english.contains(names[i])) {
                            AppConstants.english.add(names[i]);
                        }
                    }
                } else {
                    if (!AppConstants.english.contains(name)) {
                        AppConstants.english.add(name);
                    }
                }

            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The background loader started from onCreate. It first ensures the keyboard image file
     * exists, then loads the English dictionary, and returns its fixed tag. onPostExecute sets the
     * loaded flag again on the UI thread.
     */
    private class LoadDictionaryTask extends AsyncTask<String, String, String> {

        private String taskTag = "load";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            if (!keyboardImageFile.exists()) {
                AppConstants.saveKeyboardImage(getApplicationContext(), 0);
            }
            loadEnglishDictionary();

            return taskTag;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String s) {

            AppConstants.english_dict_loaded = true;
        }
    }

    /**
     * Builds the exit dialog and starts loading a native ad into its container without showing the
     * dialog. "No" only dismisses it; "Yes" dismisses it and calls exitApp.
     */
    private void showBackExitDialog() {
        backExitDialog = new Dialog(this);
        backExitDialog.setContentView(R.layout.back_exit_dialog);

        ImageView imgNo1 = (ImageView) backExitDialog.findViewById(R.id.n11);
        ImageView imgYes = (ImageView) backExitDialog.findViewById(R.id.yess);
        RelativeLayout nativeLayout = (RelativeLayout) backExitDialog.findViewById(R.id.native_container);

        showBackNativeAd(nativeLayout);

        imgNo1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backExitDialog.dismiss();
            }
        });

        imgYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backExitDialog.dismiss();
                exitApp();
            }
        });

    }

    /**
     * Configures the ImageLoader singleton with these settings. Thread priority is NORM_PRIORITY -
     * 2, which is 3. Only one size per image is kept in the memory cache. Disk-cache files get
     * MD5-hashed names. The LIFO order loads the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Chooses the exit-dialog ad by the "BackNative" preference. "admob", "fb" and "adx" always
     * use that network. "ad-adx" and "ad-fb" alternate through the "AdAdxBackNative" toggle, which
     * defaults to true, so the first call loads admob and stores false, and the next call loads
     * the other network and stores true. "tripple" cycles "AllBackNativeData" through admob, adx,
     * fb and back to admob. Any other value, including the default "none", hides the container.
     */
    private void showBackNativeAd(RelativeLayout nativeLayout) {
        if (prefs.getString("BackNative", "none").equals("admob")) {
            adHelper.loadAdmobNative(this, this, nativeLayout, false);
        } else if (prefs.getString("BackNative", "none").equals("fb")) {
            adHelper.loadFacebookNative(this, this, nativeLayout);
        } else if (prefs.getString("BackNative", "none").equals("adx")) {
            adHelper.loadAdxNative(this, this, nativeLayout, false);
        } else if (prefs.getString("BackNative", "none").equals("ad-adx")) {
            if (!prefs.getBoolean("AdAdxBackNative", true)) {
                adHelper.loadAdxNative(this, this, nativeLayout, false);
                prefsEditor.putBoolean("AdAdxBackNative", true);
            } else {
                adHelper.loadAdmobNative(this, this, nativeLayout, false);
                prefsEditor.putBoolean("AdAdxBackNative", false);
            }
        } else if (prefs.getString("BackNative", "none").equals("ad-fb")) {
            if (!prefs.getBoolean("AdAdxBackNative", true)) {
                adHelper.loadFacebookNative(this, this, nativeLayout);
                prefsEditor.putBoolean("AdAdxBackNative", true);
            } else {
                adHelper.loadAdmobNative(this, this, nativeLayout, false);
                prefsEditor.putBoolean("AdAdxBackNative", false);
            }
        } else if (prefs.getString("BackNative", "none").equals("tripple")) {
            if (prefs.getString("AllBackNativeData", "admob").equals("admob")) {
                adHelper.loadAdmobNative(this, this, nativeLayout, false);
                prefsEditor.putString("AllBackNativeData", "adx");
            } else {
                if (prefs.getString("AllBackNativeData", "admob").equals("adx")) {
                    adHelper.loadAdxNative(this, this, nativeLayout, false);
                    prefsEditor.putString("AllBackNativeData", "fb");
                } else {
                    // A stored value outside the three names loads no ad and leaves the container
                    // visible.
                    if (prefs.getString("AllBackNativeData", "admob").equals("fb")) {
                        adHelper.loadFacebookNative(this, this, nativeLayout);
                        prefsEditor.putString("AllBackNativeData", "admob");
                    }
                }
            }
        } else {
            nativeLayout.setVisibility(View.GONE);
        }
        // Saves the toggle written above, so the next call picks the other network.
        prefsEditor.commit();
        prefsEditor.apply();
    }

    /**
     * Same selection scheme as showBackNativeAd, driven by "AllBanner" with the "AdAdxBanner1"
     * toggle and the "AllBannerData1" cycle. admob and adx use smart banners; fb uses a banner of
     * height 90.
     */
    private void showBannerAd(RelativeLayout LinearBanner) {
        if (prefs.getString("AllBanner", "none").equals("admob")) {
            adHelper.loadAdmobBanner(this, LinearBanner, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
        } else if (prefs.getString("AllBanner", "none").equals("fb")) {
            adHelper.loadFacebookBanner(this, LinearBanner, false, AdSize.BANNER_HEIGHT_90);
        } else if (prefs.getString("AllBanner", "none").equals("adx")) {
            adHelper.loadAdxBanner(this, LinearBanner, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
        } else if (prefs.getString("AllBanner", "none").equals("ad-adx")) {
            if (!prefs.getBoolean("AdAdxBanner1", true)) {
                adHelper.loadAdxBanner(this, LinearBanner, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
                prefsEditor.putBoolean("AdAdxBanner1", true);
            } else {
                adHelper.loadAdmobBanner(this, LinearBanner, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
                prefsEditor.putBoolean("AdAdxBanner1", false);
            }
        } else if (prefs.getString("AllBanner", "none").equals("ad-fb")) {
            if (!prefs.getBoolean("AdAdxBanner1", true)) {
                adHelper.loadFacebookBanner(this, LinearBanner, false, AdSize.BANNER_HEIGHT_90);
                prefsEditor.putBoolean("AdAdxBanner1", true);
            } else {
                adHelper.loadAdmobBanner(this, LinearBanner, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
                prefsEditor.putBoolean("AdAdxBanner1", false);
            }
        } else if (prefs.getString("AllBanner", "none").equals("tripple")) {
            if (prefs.getString("AllBannerData1", "admob").equals("admob")) {
                adHelper.loadAdmobBanner(this, LinearBanner, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
                prefsEditor.putString("AllBannerData1", "adx");
            } else {
                if (prefs.getString("AllBannerData1", "admob").equals("adx")) {
                    adHelper.loadAdxBanner(this, LinearBanner, com.google.android.gms.ads.AdSize.SMART_BANNER, false);
                    prefsEditor.putString("AllBannerData1", "fb");
                } else {
                    if (prefs.getString("AllBannerData1", "admob").equals("fb")) {
                        adHelper.loadFacebookBanner(this, LinearBanner, false, AdSize.BANNER_HEIGHT_90);
                        prefsEditor.putString("AllBannerData1", "admob");
                    }
                }
            }
        } else {
            LinearBanner.setVisibility(View.GONE);
        }
        prefsEditor.commit();
        prefsEditor.apply();
    }

    /**
     * Derives the dictionary file from the selected language entry. The name is cut at the first
     * "(", or else at the first "." when one exists, and ".txt" is appended, so "English(US)"
     * becomes dictionaries/English.txt. DictionaryLoadTask starts only if that file exists. Any
     * RuntimeException, such as an index outside the language list, is swallowed.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startDictionaryLoad() {
        try {
            String fileName = AppConstants.languageList.get(AppConstants.selectedLanguageIndex);
            if (fileName.contains("(")) {
                fileName = fileName.substring(0, fileName.indexOf("(", 0));
            } else if (fileName.lastIndexOf(".") >= 0) {
                fileName = fileName.substring(0, fileName.indexOf(".", 0));
            }

            final File mFile = new File(AppConstants.storagePath + "/dictionaries/" + fileName + ".txt");
            if (mFile.exists()) {
                DictionaryLoadTask dictionaryLoadTask = new DictionaryLoadTask(getApplicationContext());
                if (AppConstants.isAtLeastHoneycomb) {
                    dictionaryLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mFile);
                } else {
                    dictionaryLoadTask.execute(mFile);
                }
            }
        } catch (RuntimeException e) {

        }
    }

    /**
     * Shows the prebuilt exit dialog if it exists. If showing it throws, the activity exits
     * instead.
     */
    private void showBackDialog() {
        try {
            if (backExitDialog != null) {
                backExitDialog.show();
            }
        } catch (Exception e) {
            exitApp();
        }
    }

    /**
     * Explains that usage access is needed. The positive button opens the system usage-access
     * settings with request code 7; onActivityResult only acts on keypadRequestCode, so that
     * result is ignored.
     */
    private void showUsageAccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Notification");
        alertDialogBuilder.setMessage("Android Lolipop needs special permission to work with " + this.getResources().getString(R.string.app_name) + " App.\n\nWithout permission App Will Not Work properly.");

        alertDialogBuilder.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 7);
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * On Lollipop and above, finishAndRemoveTask also removes the task from the recents list;
     * older versions only finish this activity.
     */
    public void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * Kept as a field so each item's listener can dismiss the popup after acting.
     */
    PopupWindow popupWindow;

    /**
     * Builds the settings drop-down with privacy, share, rate and more-apps items; each item acts
     * and then dismisses the popup. Focusable plus outside-touchable lets a tap outside close it.
     * It is anchored 20 pixels below the settings button.
     */
    @SuppressLint("NewApi")
    public void showSettingsPopup(Context context, ImageButton btnSetting) {
        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View layout = getLayoutInflater().inflate(R.layout.pop_window, null);
        popupWindow.setContentView(layout);
        LinearLayout llShare = (LinearLayout) layout.findViewById(R.id.llSetting);
        LinearLayout llRate = (LinearLayout) layout.findViewById(R.id.llRate);
        LinearLayout llMore = (LinearLayout) layout.findViewById(R.id.llMore);
        LinearLayout llprivacy = (LinearLayout) layout.findViewById(R.id.llprivacy);

        llprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AnimePrivacyPolicyActivity.class));
                popupWindow.dismiss();
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the share_message string followed directly by the package
                // name.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "share via"));
                popupWindow.dismiss();
            }
        });

        llRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.rateApp(getApplicationContext());
                popupWindow.dismiss();
            }
        });
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.moreApps(getApplicationContext());
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(btnSetting, 0, 20);
    }

    /**
     * Back presses open the exit dialog instead of finishing directly; only its "Yes" button or a
     * failure to show it exits.
     */
    @Override
    public void onBackPressed() {
        showBackDialog();
    }

    /**
     * Dispatches tile clicks by view id. Theme and image screens open for a result with codes 6
     * and 7, but onActivityResult ignores both; the image screen gets NotificationFlg false, fonts
     * get fontflg false and settings get backflg false.
     */
    @Override
    public void onClick(View view) {
        Intent dialogIntent;
        int id = view.getId();
        switch (id) {
            case R.id.btnkeyboardSetting:
                showSettingsPopup(this.getApplicationContext(), settingButton);
                break;
            case R.id.ThemeLay:
                dialogIntent = new Intent(getApplicationContext(), AnimeListThemeActivity.class);
                startActivityForResult(dialogIntent, 6);
                break;
            case R.id.ImageLay:
                dialogIntent = new Intent(getApplicationContext(), AnimeChooseKeypadImageActivity.class);
                dialogIntent.putExtra("NotificationFlg", false);
                startActivityForResult(dialogIntent, 7);
                break;

            case R.id.LangLay:
                startActivity(new Intent(AnimeStartHomeActivity.this, AnimeLangLoadActivity.class));
                break;

            case R.id.FontLay:

                dialogIntent = new Intent(getApplicationContext(), AnimeFontLoadActivity.class);
                dialogIntent.putExtra("fontflg", false);
                startActivity(dialogIntent);
                break;

            case R.id.DictionaryLay:
                dialogIntent = new Intent(this.getApplicationContext(), AnimeDictionaryLoadActivity.class);
                startActivity(dialogIntent);
                break;

            case R.id.SettingLay:
                dialogIntent = new Intent(AnimeStartHomeActivity.this, AnimeKeyboardSettingActivity.class);
                dialogIntent.putExtra("backflg", false);
                startActivity(dialogIntent);
                break;
            case R.id.TellFriednLay:

                // Exceptions from launching the chooser are ignored, so the tap simply does
                // nothing.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + getPackageName());
                    startActivity(Intent.createChooser(shareIntent, "share via"));

                } catch (Exception e) {
                }
                break;
            case R.id.rateusLay:
                NetworkUtils.rateApp(this.getApplicationContext());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * If the setup screen returns anything but RESULT_OK, for example RESULT_CANCELED after
     * backing out, the home screen closes, so it stays open only after setup succeeds or when the
     * keyboard was already set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == keypadRequestCode && resultCode != RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Only grantResults[0] is checked, which is READ_EXTERNAL_STORAGE because it comes first in
     * the requested array. An empty result array, as when the request is interrupted, counts as
     * denied. Either outcome is saved to the static flag and to preferences.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppConstants.isPermissionGranted = true;
                prefsEditor.putBoolean("isPermissionGranted", true);
                if (AppConstants.isAtLeastHoneycomb) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
            } else {
                AppConstants.isPermissionGranted = false;
                prefsEditor.putBoolean("isPermissionGranted", false);
                if (AppConstants.isAtLeastHoneycomb) {
                    prefsEditor.apply();
                } else {
                    prefsEditor.commit();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * System.gc only asks the VM to collect garbage and may have no effect.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
