/*
 * Shows one keyboard theme taken from an asset folder and lets the user apply it, saving the
 * choice to shared preferences and to static fields on AppConstants. onCreate reads the folder
 * name, position and static flag from the launching intent. It lists that asset folder into
 * themeItems, previews the first image with Picasso and marks the theme as already applied when it
 * matches the saved selection. Clicking apply (onClick) stages every theme key on the one shared
 * editor and then resolves any custom background photo or colour, asking first through a dialog
 * for non-static themes. The page also loads a native ad into its bottom container and opens a
 * popup of share, rate, more-apps and privacy actions.
 */
package krk.anime.animekeyboard;

import app.background.NetworkUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import torneza.adapter.ThemeItem;
import torneza.online.AnimeListThemeActivity;
import android.view.WindowManager;
import android.view.ViewGroup;

public class AnimeApplySingleThemeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Points at the live instance from onCreate until onDestroy; onClick uses it as the context
     * for the confirmation dialog.
     */
    static Activity hostActivity;
    ImageButton applyButton;
    ImageView checkBox;
    /**
     * Asset folder name with any ".png" removed; both the asset listing and the saved "folderName"
     * key use it.
     */
    String folderName;
    int folderPosition;
    PopupWindow settingsPopup;
    SharedPreferences prefs;
    boolean selectedAll;
    /**
     * True when the launching intent marks this theme static; this picks which background-reset
     * branch onClick runs.
     */
    boolean staticTheme;
    /**
     * Single editor shared by the whole activity, so edits staged in onClick, the dialog handlers
     * and loadNativeAd all land in one pending batch.
     */
    SharedPreferences.Editor prefsEditor;
    ImageView themePreview;
    ArrayList<ThemeItem> themeItems = new ArrayList();
    String[] themeFiles;
    TextView titleView;
    /**
     * Index into the IME colour palette; onClick leaves it equal to folderPosition.
     */
    int themeIndex;
    String customImagePath = null;
    AdManager nativeAdLoader;

    /**
     * Names of the entries under the given asset path, with no recursion into subfolders.
     */
    private String[] listAssets(String path) throws IOException {
        return getAssets().list(path);
    }

    /**
     * Picks an ad source from the "AllNative" preference, and the rotating modes also save which
     * source comes next. For example, with "ad-adx" and "AdAdxNative" unset (default true), the
     * first visit loads admob and stores false, and the next visit loads adx and stores true. The
     * "ad-adx" and "ad-fb" modes share that one flag.
     */
    private void loadNativeAd(RelativeLayout relativeLayout){
        if (this.prefs.getString("AllNative", "none").equals("admob")) {
            nativeAdLoader.loadAdmobNative(this, this, relativeLayout, false);
        } else if (this.prefs.getString("AllNative", "none").equals("fb")) {
            nativeAdLoader.loadFacebookNative(this, this, relativeLayout);
        } else if (this.prefs.getString("AllNative", "none").equals("adx")) {
            nativeAdLoader.loadAdxNative(this, this, relativeLayout, false);
        } else if (this.prefs.getString("AllNative", "none").equals("ad-adx")) {
            if (!this.prefs.getBoolean("AdAdxNative", true)) {
                nativeAdLoader.loadAdxNative(this, this, relativeLayout, false);
                this.prefsEditor.putBoolean("AdAdxNative", true);
            } else {
                nativeAdLoader.loadAdmobNative(this, this, relativeLayout, false);
                this.prefsEditor.putBoolean("AdAdxNative", false);
            }
        } else if (this.prefs.getString("AllNative", "none").equals("ad-fb")) {
            if (!this.prefs.getBoolean("AdAdxNative", true)) {
                nativeAdLoader.loadFacebookNative(this, this, relativeLayout);
                this.prefsEditor.putBoolean("AdAdxNative", true);
            } else {
                nativeAdLoader.loadAdmobNative(this, this, relativeLayout, false);
                this.prefsEditor.putBoolean("AdAdxNative", false);
            }
        } else if (this.prefs.getString("AllNative", "none").equals("tripple")) {
            if (this.prefs.getString("AllNativeData", "admob").equals("admob")) {
                nativeAdLoader.loadAdmobNative(this, this, relativeLayout, false);
                this.prefsEditor.putString("AllNativeData", "adx");
            } else if (this.prefs.getString("AllNativeData", "admob").equals("adx")) {

                nativeAdLoader.loadAdxNative(this, this, relativeLayout, false);
                this.prefsEditor.putString("AllNativeData", "fb");
            } else if (this.prefs.getString("AllNativeData", "admob").equals("fb")) {

                nativeAdLoader.loadFacebookNative(this, this, relativeLayout);
                this.prefsEditor.putString("AllNativeData", "admob");
            }
        } else {
            // "none" or any unknown mode hides the ad container rather than leaving an empty area.
            relativeLayout.setVisibility(View.GONE);
        }

        // Saves the rotation state written above, so the next visit picks the next source.
        this.prefsEditor.commit();
        this.prefsEditor.apply();
    }

    /**
     * Builds a fresh popup each time it is called and anchors it below the settings button. Every
     * row starts its action and then dismisses the popup.
     */
    @SuppressLint({"NewApi"})
    public void showSettingsPopup(Context context, ImageButton imageButton) {
        this.settingsPopup = new PopupWindow(this);
        // A background drawable lets taps outside the popup dismiss it, which setOutsideTouchable
        // also needs.
        this.settingsPopup.setBackgroundDrawable(new BitmapDrawable());
        View inflate = getLayoutInflater().inflate(R.layout.pop_window, null);
        this.settingsPopup.setContentView(inflate);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.llSetting);
        LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.llRate);
        LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.llMore);
        ((LinearLayout) inflate.findViewById(R.id.llprivacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimeApplySingleThemeActivity.this.startActivity(new Intent(AnimeApplySingleThemeActivity.this.getApplicationContext(), AnimeKittyPrivacyPolicyActivity.class));
                AnimeApplySingleThemeActivity.this.settingsPopup.dismiss();
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // The share text is the share_message string followed directly by this app's
                // package name.
                intent.putExtra("android.intent.extra.TEXT", AnimeApplySingleThemeActivity.this.getResources().getString(R.string.share_message) + AnimeApplySingleThemeActivity.this.getPackageName());
                AnimeApplySingleThemeActivity.this.startActivity(Intent.createChooser(intent, "share via"));
                AnimeApplySingleThemeActivity.this.settingsPopup.dismiss();
            }
        });
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.rateApp(AnimeApplySingleThemeActivity.this.getApplicationContext());
                AnimeApplySingleThemeActivity.this.settingsPopup.dismiss();
            }
        });
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkUtils.moreApps(AnimeApplySingleThemeActivity.this.getApplicationContext());
                AnimeApplySingleThemeActivity.this.settingsPopup.dismiss();
            }
        });
        this.settingsPopup.setFocusable(true);
        // The popup sizes to its content in both directions.
        this.settingsPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.settingsPopup.setOutsideTouchable(true);
        // The popup drops down below the button, shifted 20 pixels down.
        this.settingsPopup.showAsDropDown(imageButton, 0, 20);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance created
        // before this one is destroyed keeps its entry.
        if (hostActivity == this) {
            hostActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Applies the theme. It first disables the button and shows the check mark so a second tap
     * cannot repeat the work. It then stages the theme keys and resets transparency to fully
     * opaque (255) in both prefs and AppConstants. Last, it settles custom backgrounds in one of
     * three branches.
     */
    @Override
    public void onClick(View view) {
        this.applyButton.setEnabled(false);
        this.applyButton.setClickable(false);
        this.checkBox.setVisibility(View.VISIBLE);
        this.selectedAll = false;
        AppConstants.isColorCodeChanged = false;
        AppConstants.isStaticTheme = this.staticTheme;
        this.prefsEditor.putBoolean("isColorCodeChange", false);
        this.prefsEditor.putInt("theme_no", this.folderPosition);
        this.prefsEditor.putBoolean("isSelectedAll", false);
        this.prefsEditor.putBoolean("staticTheme", this.staticTheme);
        // Saves the first image's path with the asset prefix removed, for example "0kitty1/kitty1
        // 1.png". onCreate adds the prefix back to decide whether this theme is already applied.
        this.prefsEditor.putString("selectedTheme", this.themeItems.get(0).imageUrl.replace("file:///android_asset/", ""));
        this.prefsEditor.putString("folderName", this.folderName);
        this.prefsEditor.putInt("folderPosition", this.folderPosition);
        this.prefsEditor.putBoolean("onlineThemeSelected", false);
        this.prefsEditor.putInt("KeyTrans", 255);
        AppConstants.keyTransparency = 255;
        this.prefsEditor.putInt("transparentTopbg", 255);
        AppConstants.topBgTransparency = 255;
        this.prefsEditor.putString("packName", getPackageName());
        AppConstants.isExternalTheme = false;

        // Each branch sets the value it already holds, so themeIndex always ends up equal to
        // folderPosition.
        int i = this.folderPosition;
        this.themeIndex = i;
        if (i == 0) {
            this.themeIndex = 0;
        } else if (i == 1) {
            this.themeIndex = 1;
        } else if (i == 2) {
            this.themeIndex = 2;
        } else if (i == 3) {
            this.themeIndex = 3;
        }
        // Text and hint colours are only updated when the palette exists and has an entry at
        // themeIndex. Otherwise the earlier colours stay in place.
        if (!(AnimeSimpleIME.colorPalette == null || AnimeSimpleIME.colorPalette.length <= this.themeIndex)) {
            AppConstants.textColor = AnimeSimpleIME.colorPalette[this.themeIndex];
            AppConstants.hintColorCode = AnimeSimpleIME.colorPalette[this.themeIndex];
            this.prefsEditor.putInt("textColorCode", AnimeSimpleIME.colorPalette[this.themeIndex]);
            this.prefsEditor.putInt("hintColorCode", AnimeSimpleIME.colorPalette[this.themeIndex]);
        }

        // A non-static theme with a custom photo or background colour asks the user before
        // replacing it. The dialog cannot be cancelled, so one of the two buttons must run.
        if (!this.staticTheme && (AppConstants.isPhotoSet || AppConstants.isLandscapePhotoSet || AppConstants.portraitBgColorChanged || AppConstants.landscapeBgColorChanged)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setCancelable(false);
            builder.setMessage(R.string.Alert_string).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // "Yes" drops every customisation: both background images, both photo flags
                    // and both colour-change flags.
                    AppConstants.resetBothBackgrounds(AnimeApplySingleThemeActivity.this.getApplicationContext());
                    AppConstants.isPhotoSet = false;
                    AppConstants.isLandscapePhotoSet = false;
                    AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("isPhotoSet", false);
                    AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("isLandScapePhotoSet", false);
                    AppConstants.portraitBgColorChanged = false;
                    AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("ispotraitbgcolorchange", false);
                    AppConstants.landscapeBgColorChanged = false;
                    AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("islandscapebgcolorchange", false);
                    if (AppConstants.isAtLeastHoneycomb) {
                        AnimeApplySingleThemeActivity.this.prefsEditor.apply();
                    } else {
                        AnimeApplySingleThemeActivity.this.prefsEditor.commit();
                    }
                    Toast.makeText(AnimeApplySingleThemeActivity.this.getApplicationContext(), "Successfully Applied This Theme.", Toast.LENGTH_LONG).show();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // "No" keeps the colour-change flags and resolves photos. With no photo set,
                    // both backgrounds are reset. With a portrait but no landscape photo, only
                    // landscape is reset. With a landscape photo, the portrait photo flag is
                    // cleared and portrait is reset.
                    if (!AppConstants.isPhotoSet && !AppConstants.isLandscapePhotoSet) {
                        AppConstants.resetBothBackgrounds(AnimeApplySingleThemeActivity.this.getApplicationContext());
                        AppConstants.isPhotoSet = false;
                        AppConstants.isLandscapePhotoSet = false;
                        AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("isPhotoSet", false);
                        AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("isLandScapePhotoSet", false);
                    } else if (!AppConstants.isLandscapePhotoSet) {
                        AppConstants.isLandscapePhotoSet = false;
                        AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("isLandScapePhotoSet", false);
                        AppConstants.resetLandscapeBackground(AnimeApplySingleThemeActivity.this.getApplicationContext());
                    } else {
                        AppConstants.isPhotoSet = false;
                        AnimeApplySingleThemeActivity.this.prefsEditor.putBoolean("isPhotoSet", false);
                        AppConstants.resetPortraitBackground(AnimeApplySingleThemeActivity.this.getApplicationContext());
                    }
                    // The dialog runs after onClick has already returned, so its edits need their
                    // own save here.
                    if (AppConstants.isAtLeastHoneycomb) {
                        AnimeApplySingleThemeActivity.this.prefsEditor.apply();
                    } else {
                        AnimeApplySingleThemeActivity.this.prefsEditor.commit();
                    }
                    Toast.makeText(AnimeApplySingleThemeActivity.this.getApplicationContext(), "Successfully Applied This Theme.", Toast.LENGTH_LONG).show();
                }
            }).show();
        } else if (this.staticTheme) {
            if (!AppConstants.isPhotoSet && !AppConstants.isLandscapePhotoSet) {
                AppConstants.resetBothBackgrounds(getApplicationContext());
            } else if (!AppConstants.isLandscapePhotoSet) {
                AppConstants.isLandscapePhotoSet = false;
                AppConstants.resetLandscapeBackground(getApplicationContext());
            } else {
                AppConstants.resetPortraitBackground(getApplicationContext());
            }
            Toast.makeText(getApplicationContext(), "Successfully Applied This Theme.", Toast.LENGTH_LONG).show();
        } else {
            // A non-static theme with no customisation at all ends up here. It clears the
            // colour-change flags and resets backgrounds without asking.
            AppConstants.portraitBgColorChanged = false;
            this.prefsEditor.putBoolean("ispotraitbgcolorchange", false);
            AppConstants.landscapeBgColorChanged = false;
            this.prefsEditor.putBoolean("islandscapebgcolorchange", false);
            if (!AppConstants.isPhotoSet && !AppConstants.isLandscapePhotoSet) {
                AppConstants.resetBothBackgrounds(getApplicationContext());
                AppConstants.isPhotoSet = false;
                AppConstants.isLandscapePhotoSet = false;
                this.prefsEditor.putBoolean("isPhotoSet", false);
                this.prefsEditor.putBoolean("isLandScapePhotoSet", false);
            } else if (!AppConstants.isLandscapePhotoSet) {
                AppConstants.isLandscapePhotoSet = false;
                this.prefsEditor.putBoolean("isLandScapePhotoSet", false);
                AppConstants.resetLandscapeBackground(getApplicationContext());
            } else {
                AppConstants.isPhotoSet = false;
                this.prefsEditor.putBoolean("isPhotoSet", false);
                AppConstants.resetPortraitBackground(getApplicationContext());
            }
            if (AppConstants.isAtLeastHoneycomb) {
                this.prefsEditor.apply();
            } else {
                this.prefsEditor.commit();
            }
            Toast.makeText(getApplicationContext(), "Successfully Applied This Theme.", Toast.LENGTH_LONG).show();
        }

        // Runs right after the branch above, before any dialog answer. The keys staged earlier are
        // saved now, whatever the user later chooses.
        this.prefsEditor.putInt("tmpPos", this.themeIndex);
        AppConstants.lastThemePos = this.folderPosition;
        if (AppConstants.isAtLeastHoneycomb) {
            this.prefsEditor.apply();
        } else {
            this.prefsEditor.commit();
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the screen on while this page is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_apply_single_theme_green);

        // Opens prefs and the shared editor first, because loadNativeAd writes through that
        // editor.
        this.prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();

        nativeAdLoader = new AdManager(getApplicationContext());
        RelativeLayout nativeAdContainer = findViewById(R.id.bottom);
        loadNativeAd(nativeAdContainer);

        // Published before any apply click can happen, so the dialog in onClick always has this
        // activity as its context.
        hostActivity = this;
        Typeface createFromAsset = Typeface.createFromAsset(getAssets(), "book.otf");
        ((TextView) findViewById(R.id.keyboardstyletext)).setTypeface(createFromAsset);
        findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimeApplySingleThemeActivity.this.onBackPressed();
            }
        });
        final ImageButton imageButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimeApplySingleThemeActivity.this.showSettingsPopup(AnimeApplySingleThemeActivity.this.getApplicationContext(), imageButton);
            }
        });
        this.selectedAll = this.prefs.getBoolean("isSelectedAll", false);
        // Defaults to "0kitty1" when no folder was ever saved; this matches the folder of the
        // default "selectedTheme".
        String savedFolderName = this.prefs.getString("folderName", "0kitty1");
        this.folderName = getIntent().getStringExtra("folderName").replace(".png", "");
        this.staticTheme = getIntent().getBooleanExtra("staticTheme", false);
        // An "all selected" state only carries over when the same folder is reopened. Opening a
        // different folder clears it.
        if (this.selectedAll && !this.folderName.equals(savedFolderName)) {
            this.selectedAll = false;
        }
        this.folderPosition = getIntent().getIntExtra("folderPosition", 0);
        try {
            // On failure the error is only printed, and the loop below reads themeFiles as it is.
            this.themeFiles = listAssets(this.folderName);
            listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png");
        // Asset listing order decides which image counts as the first, both for the preview and
        // for the selection that gets saved.
        for (int i = 0; i < this.themeFiles.length; i++) {
            ThemeItem themeItem = new ThemeItem();
            themeItem.imageUrl = "file:///android_asset/" + this.folderName + "/" + this.themeFiles[i];
            this.themeItems.add(themeItem);
        }
        // Rebuilds a full asset URL from the saved selection so it can be compared with
        // themeItems' URLs.
        String selectedThemeUrl = "file:///android_asset/" + this.prefs.getString("selectedTheme", "0kitty1/kitty1 1.png");
        if (file.exists()) {
            this.customImagePath = getFilesDir().getAbsolutePath() + "/keyboard_image.png";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(this.customImagePath, options);
        }
        this.checkBox = (ImageView) findViewById(R.id.iv_checkbox);
        this.themePreview = (ImageView) findViewById(R.id.ivTheme);
        this.applyButton = (ImageButton) findViewById(R.id.ApplyTheme);
        this.titleView = (TextView) findViewById(R.id.keyboardstyletext);
        try {
            // Builds the title from the folder name. The first character is dropped, the next is
            // upper-cased, and each part after the last space is capitalised too. For example,
            // "0cute cat" gives "C"+"ute"+" "+"C"+"at" = "Cute Cat Theme", and "0kitty1" gives
            // "Kitty1 " with no suffix.
            if (this.folderName.contains(" ")) {
                this.titleView.setText(this.folderName.toUpperCase().subSequence(1, 2) + "" + this.folderName.substring(2, this.folderName.lastIndexOf(" ")) + " " + this.folderName.substring(this.folderName.lastIndexOf(" ") + 1, this.folderName.lastIndexOf(" ") + 2).toUpperCase() + "" + this.folderName.substring(this.folderName.lastIndexOf(" ") + 2, this.folderName.length()) + " Theme");

            } else {
                this.titleView.setText(this.folderName.toUpperCase().subSequence(1, 2) + "" + this.folderName.substring(2, this.folderName.length()) + " ");
            }

        } catch (Exception unused) {
            // Names too short for these substrings throw, so a fixed title is shown instead.
            this.titleView.setText("Keyboard Theme");
        }
        this.applyButton.setOnClickListener(this);
        // When this theme is already the saved selection, the check mark shows and apply stays
        // disabled. This is the same state onClick leaves behind.
        if (selectedThemeUrl.equals(this.themeItems.get(0).imageUrl)) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.applyButton.setEnabled(false);
            this.applyButton.setClickable(false);
        } else {
            this.checkBox.setVisibility(View.GONE);
        }
        Picasso.get().load(this.themeItems.get(0).imageUrl).into(this.themePreview);
    }
}
