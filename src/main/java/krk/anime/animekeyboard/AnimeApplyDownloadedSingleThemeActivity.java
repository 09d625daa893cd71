/*
 * Shows one downloaded keyboard theme and applies it when the user taps the apply button. onCreate
 * takes the theme folder from the "packName" extra, lists its themethumb files and shows the first
 * one. It also builds a title from the folder name and marks the theme as current when the stored
 * selectedTheme matches that first thumbnail. onClick writes the theme keys into shared
 * preferences, may ask whether to drop a custom photo or background color, then broadcasts
 * KEYBOARD_THEME_CHANGED with the folder and a text color sampled from a theme image. A native ad
 * slot and a drop-down menu (share, rate, more apps, privacy policy) are set up alongside.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import torneza.online.OnlineThemeLoader;
import torneza.receivers.AnimeMyThemeSelectReceiver;
import android.view.WindowManager;

public class AnimeApplyDownloadedSingleThemeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * True only when the stored isSelectedAll flag belongs to this same folder and no forced reset
     * is pending; onClick always sets it back to false.
     */
    boolean allSelected;
    ImageButton applyButton;
    ImageView checkBox;
    OnlineThemeLoader themeLoader;
    /**
     * Set in onCreate only when keyboard_image.png exists in the app's files directory; otherwise
     * it stays null.
     */
    String keyboardImagePath = null;
    SharedPreferences.Editor prefsEditor;
    ImageView themeImage;
    TextView titleText;
    AdManager adHelper;
    SharedPreferences prefs;
    /**
     * Filled from themeThumbFiles, null slots included; index 0 is the thumbnail that identifies
     * this theme in the selectedTheme preference.
     */
    ArrayList<String> thumbPaths = new ArrayList<String>();
    String[] themeThumbFiles;

    /**
     * Lists the entries of folderName under themeDir into a fixed array of seven slots, in
     * whatever order File.listFiles returns them. A missing folder gives seven nulls and fewer
     * files leave trailing nulls. An eighth entry throws, and the catch absorbs it, so the first
     * seven are returned.
     */
    private String[] listThemeFilePaths(String folderName) throws IOException {
        String[] filePaths = new String[7];

        try {
            // themeDir must already be set, so onCreate calls this only after reading the intent
            // extra.
            File dir = new File(themeDir + "/" + folderName);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                int index = 0;
                for (File file : files) {
                    filePaths[index] = file.getAbsolutePath().toString();
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePaths;
    }

    /**
     * Picks an ad network from the AllNative preference. For ad-adx and ad-fb, the AdAdxNative
     * flag flips on each call. It defaults to true, so the first call loads admob and the next
     * loads the other network. For tripple, AllNativeData cycles admob, adx, fb, then admob again.
     * Any other value hides the bottom layout.
     */
    private void loadNativeAd(RelativeLayout bottomLayout) {
        if (prefs.getString(
                "AllNative", "none").equals("admob")) {
            adHelper.loadAdmobNative(this,
                    this, bottomLayout, false);
        } else if (prefs.getString("AllNative",
                "none").equals("fb")) {
            adHelper.loadFacebookNative(this, this,
                    bottomLayout);
        } else if (prefs.getString("AllNative",
                "none").equals("adx")) {
            adHelper.loadAdxNative(this,
                    this, bottomLayout, false);
        } else if (prefs.getString("AllNative",
                "none").equals("ad-adx")) {
            if (!prefs.getBoolean("AdAdxNative", true)) {
                adHelper.loadAdxNative(this,
                        this, bottomLayout, false);
                prefsEditor.putBoolean("AdAdxNative", true);
            } else {
                adHelper.loadAdmobNative(this,
                        this, bottomLayout, false);
                prefsEditor.putBoolean("AdAdxNative", false);
            }
        } else if (prefs.getString("AllNative",
                "none").equals("ad-fb")) {
            if (!prefs.getBoolean("AdAdxNative", true)) {
                adHelper.loadFacebookNative(this,
                        this, bottomLayout);
                prefsEditor.putBoolean("AdAdxNative", true);
            } else {
                adHelper.loadAdmobNative(this,
                        this, bottomLayout, false);
                prefsEditor.putBoolean("AdAdxNative", false);
            }
        } else if (prefs.getString("AllNative",
                "none").equals("tripple")) {
            // An AllNativeData value outside the three names matches no branch, so nothing loads
            // and the rotation does not advance.
            if (prefs.getString("AllNativeData",
                    "admob").equals("admob")) {
                adHelper.loadAdmobNative(this,
                        this, bottomLayout, false);
                prefsEditor.putString("AllNativeData",
                        "adx");
            } else if (prefs.getString("AllNativeData",
                    "admob").equals("adx")) {
                adHelper.loadAdxNative(this,
                        this, bottomLayout, false);
                prefsEditor.putString("AllNativeData",
                        "fb");
            } else if (prefs.getString("AllNativeData",
                    "admob").equals("fb")) {
                adHelper.loadFacebookNative(this, this,
                        bottomLayout);
                prefsEditor.putString("AllNativeData",
                        "admob");
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // Persists the rotation state so the next launch picks the next network; commit writes
        // synchronously, and apply then queues the same state again.
        prefsEditor.commit();
        prefsEditor.apply();
    }

    String themeDir;
    PopupWindow settingsPopup;

    @SuppressLint("NewApi")
    public void showSettingsPopup(final Context context, final ImageButton imgPopUp) {
        settingsPopup = new PopupWindow(this);
        settingsPopup.setBackgroundDrawable(new BitmapDrawable());
        View layout = getLayoutInflater().inflate(R.layout.pop_window, null);
        settingsPopup.setContentView(layout);
        LinearLayout llchangeTheme = layout.findViewById(R.id.llSetting);
        LinearLayout llRate = layout.findViewById(R.id.llRate);
        LinearLayout llmore = layout.findViewById(R.id.llMore);
        LinearLayout llpriv = layout.findViewById(R.id.llprivacy);
        llpriv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AnimeKittyPrivacyPolicyActivity.class));
                settingsPopup.dismiss();
            }
        });
        // This entry sends a plain-text share made of the share_message string followed by the
        // package name, through a chooser.
        llchangeTheme.setOnClickListener(new View.OnClickListener() {
                                             public void onClick(View view) {
                                                 Intent shareIntent = new Intent("android.intent.action.SEND");
                                                 shareIntent.setType("text/plain");
                                                 shareIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.share_message) + getPackageName());
                                                 startActivity(Intent.createChooser(shareIntent, "share via"));
                                                 settingsPopup.dismiss();
                                             }
                                         }

        );
        llRate.setOnClickListener(new View.OnClickListener() {
                                      public void onClick(View view) {
                                          NetworkUtils.rateApp(getApplicationContext());
                                          settingsPopup.dismiss();
                                      }
                                  }

        );
        llmore.setOnClickListener(new View.OnClickListener() {
                                      public void onClick(View view) {
                                          NetworkUtils.moreApps(getApplicationContext());
                                          settingsPopup.dismiss();
                                      }
                                  }

        );
        // A focusable, outside-touchable popup closes on back or on a tap outside it; it appears
        // 20 pixels below the settings button.
        settingsPopup.setFocusable(true);
        settingsPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        settingsPopup.setOutsideTouchable(true);
        settingsPopup.showAsDropDown(imgPopUp, 0, 20);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this activity, so a newer
        // instance that has already replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Disables the button and shows the check mark at once, saves the theme keys, then sends the
     * broadcast either directly or after the dialog answer.
     */
    public void onClick(View view) {
        applyButton.setEnabled(false);
        applyButton.setClickable(false);
        checkBox.setVisibility(View.VISIBLE);
        allSelected = false;
        prefsEditor.putBoolean("isColorCodeChange", false);
        prefsEditor.putBoolean("isSelectedAll", false);
        prefsEditor.putBoolean("staticTheme", false);
        prefsEditor.putString("packName", themeDir);
        prefsEditor.putString("folderName", themeDir);
        // Key and top background transparency return to 255, fully opaque, in both the preferences
        // and the AppConstants copies.
        prefsEditor.putInt("KeyTrans", 255);
        AppConstants.keyTransparency = 255;
        prefsEditor.putInt("transparentTopbg", 255);
        AppConstants.topBgTransparency = 255;
        // Stores the first thumbnail path; onCreate compares against it on later visits to show
        // the check mark.
        prefsEditor.putString("selectedTheme", thumbPaths.get(0));

        // apply writes asynchronously on newer platforms; commit is the synchronous fallback.
        if (AppConstants.isAtLeastHoneycomb)
            prefsEditor.apply();
        else
            prefsEditor.commit();

        final Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
        intent.putExtra("isOnline", true);
        intent.putExtra("isSelectAll", false);
        intent.putExtra("onlineSelectedPackageName", themeDir);
        intent.putExtra("packName", themeDir);
        intent.putExtra("folderName", themeDir);
        intent.putExtra("onlineSelectedThemeNo", 0);
        // -1 is 0xFFFFFFFF, opaque white, kept when colorcode.png is missing or unreadable:
        // decodeFile then returns null and getPixel throws into the empty catch. For a 100x40
        // image the sampled pixel is (50, 20).
        int color = -1;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(themeDir + "/theme" + 0 + "/colorcode.png");
            color =  bitmap.getPixel(bitmap.getWidth()/2,
                    bitmap.getHeight()/2);
        }catch (Exception e){

        }
        intent.putExtra("textColorCode", color);
        // When any custom photo or background color flag is set, the broadcast waits for the
        // user's answer; the dialog cannot be cancelled, so one of the two buttons always sends
        // it.
        if (AppConstants.isPhotoSet || AppConstants.isLandscapePhotoSet
                || AppConstants.portraitBgColorChanged
                || AppConstants.landscapeBgColorChanged) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(false);
            alert.setMessage(R.string.Alert_string)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Yes clears all four photo and color flags in memory and in preferences
                        // and marks photochange true.
                        public void onClick(DialogInterface dialog, int which) {
                            AppConstants.isPhotoSet = false;
                            AppConstants.isLandscapePhotoSet = false;
                            prefsEditor.putBoolean("isPhotoSet", false);
                            prefsEditor.putBoolean("isLandScapePhotoSet", false);
                            prefsEditor.putBoolean("photochange", true);
                            AppConstants.portraitBgColorChanged = false;
                            prefsEditor.putBoolean("ispotraitbgcolorchange",
                                    false);
                            AppConstants.landscapeBgColorChanged = false;
                            prefsEditor.putBoolean("islandscapebgcolorchange",
                                    false);

                            if (AppConstants.isAtLeastHoneycomb)
                                prefsEditor.apply();
                            else
                                prefsEditor.commit();

                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(),
                                    "Successfully Applied This Theme.",
                                    Toast.LENGTH_LONG).show();
                        }

                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // No leaves the flags set and marks photochange false. Which reset helpers run
                    // depends on which photo flags are clear, so with no photo set all three are
                    // called.
                    prefsEditor.putBoolean("photochange", false);

                    if (!AppConstants.isPhotoSet && !AppConstants.isLandscapePhotoSet)
                        AppConstants.resetBothBackgrounds(getApplicationContext());

                    if (!AppConstants.isLandscapePhotoSet)
                        AppConstants.resetLandscapeBackground(getApplicationContext());

                    if (!AppConstants.isPhotoSet)
                        AppConstants.resetPortraitBackground(getApplicationContext());

                    if (AppConstants.isAtLeastHoneycomb)
                        prefsEditor.apply();
                    else
                        prefsEditor.commit();

                    sendBroadcast(intent);
                    Toast.makeText(getApplicationContext(),
                            "Successfully Applied This Theme.",
                            Toast.LENGTH_LONG).show();
                }

            }).show();
        } else {
            // Reached only when none of the four flags is set; the color flags are still written
            // false to preferences, along with the photo flags.
            AppConstants.portraitBgColorChanged = false;
            prefsEditor.putBoolean("ispotraitbgcolorchange", false);
            AppConstants.landscapeBgColorChanged = false;
            prefsEditor.putBoolean("islandscapebgcolorchange", false);

            if (!(AppConstants.isPhotoSet || AppConstants.isLandscapePhotoSet)) {
                AppConstants.isPhotoSet = false;
                AppConstants.isLandscapePhotoSet = false;
                prefsEditor.putBoolean("isPhotoSet", false);
                prefsEditor.putBoolean("isLandScapePhotoSet", false);
            } else if (AppConstants.isLandscapePhotoSet) {
                AppConstants.isPhotoSet = false;
                prefsEditor.putBoolean("isPhotoSet", false);
            } else {
                AppConstants.isLandscapePhotoSet = false;
                prefsEditor.putBoolean("isLandScapePhotoSet", false);
            }

            prefsEditor.putBoolean("photochange", true);

            if (AppConstants.isAtLeastHoneycomb)
                prefsEditor.apply();
            else
                prefsEditor.commit();

            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(),
                    "Successfully Applied This Theme.", Toast.LENGTH_LONG)
                    .show();
        }

        // Runs right after the dialog is shown, before the user answers, as well as on the direct
        // path.
        AppConstants.pendingReset = 0;
    }

    public static AnimeApplyDownloadedSingleThemeActivity instance;

    /**
     * Order matters here. prefs and prefsEditor must exist before loadNativeAd uses them, and
     * themeDir must be set before listThemeFilePaths and the loader read it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_apply_single_theme_green);
        prefs = getSharedPreferences(AppConstants.PREFS_NAME,
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adHelper = new AdManager(getApplicationContext());
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom);

        loadNativeAd(bottomLayout);

        final Typeface tf = Typeface.createFromAsset(this.getAssets(), "book.otf");
        TextView txtStyle = (TextView) findViewById(R.id.keyboardstyletext);
        txtStyle.setTypeface(tf);
        // The extra points at an entry inside the theme folder, and dropping its last segment
        // leaves the folder: "/t/blue sky/theme0" becomes "/t/blue sky". A missing extra makes
        // toString throw.
        themeDir = getIntent().getStringExtra("packName").toString();
        themeDir = themeDir.substring(0, themeDir.lastIndexOf("/"));

        findViewById(R.id.BackButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimeApplyDownloadedSingleThemeActivity.this
                                .onBackPressed();
                    }
                });


        final ImageButton imgPopUp = (ImageButton) findViewById(R.id.btnkeyboardSetting);

        imgPopUp.setOnClickListener(
                new View.OnClickListener() {

                    // Handle clicks for imgPopUp
                    public void onClick(View v) {
                        showSettingsPopup(getApplicationContext(), imgPopUp);
                    }

                });
        // Published before the views are bound; onDestroy clears it.
        instance = this;
        themeLoader = new OnlineThemeLoader(this, themeDir);
        allSelected = prefs.getBoolean("isSelectedAll", false);
        String packName = prefs.getString("folderName",
                "0kitty1");

        // allSelected survives only when the saved flag is set, the saved folderName equals this
        // folder and AppConstants.forceReset is off.
        if (!allSelected || (!(themeDir.equals(packName))) || AppConstants.forceReset) {
            allSelected = false;
        }

        try {
            themeThumbFiles = this.listThemeFilePaths("themethumb");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // themeThumbFiles always has seven slots, so thumbPaths always receives seven entries,
        // null for empty slots.
        for (int i = 0; i < themeThumbFiles.length; i++) {
            thumbPaths.add(themeThumbFiles[i]);
        }

        String oldTheme = prefs.getString("selectedTheme", "");

        File imageFile = new File(this.getFilesDir().getAbsolutePath() + "/keyboard_image.png");
        if (imageFile.exists()) {
            keyboardImagePath = this.getFilesDir().getAbsolutePath() + "/keyboard_image.png";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapFactory.decodeFile(keyboardImagePath, options);
        }


        checkBox = (ImageView) findViewById(R.id.iv_checkbox);
        themeImage = (ImageView) findViewById(R.id.ivTheme);
        applyButton = (ImageButton) findViewById(R.id.ApplyTheme);
        titleText = (TextView) findViewById(R.id.keyboardstyletext);
        String newThemeString = themeDir;
        // Prepends "0" to the last folder segment, and the title code below reads from index 1
        // onward; folder "blue sky" becomes "0blue sky".
        newThemeString = "0" + newThemeString.substring(newThemeString.lastIndexOf("/") + 1, themeDir.length());

        try {
            // With a space, the first letter and the letter after the last space are capitalized
            // and " Theme" is appended: "0blue sky" gives "B" + "lue" + " " + "S" + "ky" + "
            // Theme" = "Blue Sky Theme". Without a space, "0neon" gives "Neon " with a trailing
            // space.
            if (newThemeString.contains(" ")) {

                titleText.setText(
                        newThemeString.toUpperCase().subSequence(1, 2) + newThemeString.substring(2, newThemeString.lastIndexOf
                                (" "))
                                + " " + newThemeString.substring(newThemeString.lastIndexOf
                                (" ") + 1, newThemeString.lastIndexOf
                                (" ") + 2).toUpperCase() + newThemeString
                                .substring(newThemeString.lastIndexOf
                                        (" ") + 2, newThemeString.length() + 0)
                                + " Theme");
            } else {
                titleText.setText(
                        newThemeString.toUpperCase().subSequence(1, 2) + newThemeString.substring(2, newThemeString.length())
                                + " ");
            }

        } catch (Exception ex) {
            // An empty folder name leaves only "0", so subSequence(1, 2) throws and this fallback
            // title is shown.
            titleText.setText("Keyboard Theme");
        }

        applyButton.setOnClickListener(this);
        // A match with the stored selectedTheme means this theme is already applied, so the button
        // starts disabled with the check mark shown. With no thumbnails, index 0 is null and
        // equals returns false.
        if (oldTheme.equals(thumbPaths.get(0))) {
            checkBox.setVisibility(View.VISIBLE);
            applyButton.setEnabled(false);
            applyButton.setClickable(false);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        themeLoader.loadImage(thumbPaths.get(0),
                themeImage);


        // Registers a receiver for the KEYBOARD_THEME_CHANGED action that onClick broadcasts. It
        // is not exported, so only this app's broadcasts reach it. On older versions no receiver
        // is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("KEYBOARD_THEME_CHANGED");
            registerReceiver(new AnimeMyThemeSelectReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

}
