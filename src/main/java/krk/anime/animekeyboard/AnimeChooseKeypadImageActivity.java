/*
 * Runs a keyboard-customisation screen that previews a keyboard and lets the user change its
 * background, key transparency, label color and font. The background can be a camera or gallery
 * photo, a palette color or a color from a picker. Color, font and transparency choices and
 * background resets go into static fields of AppConstants and into SharedPreferences through one
 * shared editor. The preview is then repainted by applyTypefaceAndColors, clearKeyBackgrounds and
 * applyKeyBackgrounds, usually two seconds into a progress dialog that closes at three seconds.
 * Photos pass through tempPhotoFile: they are downsampled, turned upright by EXIF, saved again as
 * JPEG and handed to a crop activity whose result reloads the preview. The landscape flag picks
 * which orientation's flags, preference keys and preview files each step touches.
 */
package krk.anime.animekeyboard;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import app.background.NetworkUtils;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import ninepatch.NinePatchHelper;
import torneza.adapter.ColorListAdapter;
import torneza.adapter.FontListAdapter;
import android.view.ViewGroup;

/**
 * Screen for choosing keypad background image, keyboard colors, and fonts.
 * Allows user to pick background images from gallery or camera,
 * adjust key transparency, select predefined fonts, and set background colors.
 */
@TargetApi (Build.VERSION_CODES.GINGERBREAD)
public class AnimeChooseKeypadImageActivity extends Activity {

    // --- Shared preferences ---
    SharedPreferences prefs;
    // Opened once in onCreate and shared by every writer in this class. Puts from different
    // handlers collect in the same editor until some later apply() or commit() flushes them all
    // together.
    SharedPreferences.Editor prefsEditor;

    // --- Ad manager ---
    AdManager adManager;

    // --- Keyboard state ---
    boolean landscape = false;
    // Assigned in onCreate from the stored tmpPos value, the same index that picks the built-in
    // key and top bar drawables.
    int themeIndex = 0;

    // --- Background views ---
    RelativeLayout keyboardPreviewLayout;
    // Shares the vertical space with keyboardPreviewLayout by weight; applyLayoutWeights gives it
    // 5.0 in both orientations.
    RelativeLayout buttonLayout;
    ImageButton chooseBgButton;
    ImageButton clearBgButton;
    ImageButton keyboardSettingButton;
    ImageButton portraitButton, landscapeButton;
    ImageButton bgButton, opacityButton;
    RelativeLayout imageBgLayout, opacityLayout;
    HorizontalListView bgColorList;
    // Scratch holder. applyLayoutWeights assigns a fresh instance before each setLayoutParams
    // call, so the preview and button layouts never share one params object.
    LinearLayout.LayoutParams layoutParams;

    // --- Font/Color views ---
    ImageButton fontButton, colorButton, changeBgColorButton;
    RelativeLayout imageLayout, fontColorLayout, fontSelectLayout;
    HorizontalListView fontColorList, fontList;
    // Built by populateFontNames. A name's position in this list is the value stored as
    // CurrFontStyle, and applyTypefaceAndColors uses that value to index
    // AppConstants.fontAssetPaths.
    ArrayList<String> fontNames;

    // --- File ---
    public static File tempPhotoFile;

    // --- Dialog ---
    ProgressDialog progressDialog;

    // --- Opacity & preview ---
    TextView percentageText;
    // Its progress is used directly as the 0 to 255 key alpha. The label shows progress * 100 /
    // 255 in integer math, so 128 is shown as 50%.
    SeekBar keyTransparencySeekBar;
    // Top bar container whose background is topBgDrawable. Its alpha follows
    // AppConstants.topBgTransparency.
    LinearLayout weightLayout;
    // Preview surface. Its background color and bitmap together show either a solid color or the
    // saved keyboard photo for the current orientation.
    ImageView keyboardImageView;

    // --- Nine-patch key background built from theme files ---
    NinePatchDrawable ninePatchBackground;

    // --- Font ---
    Typeface typeface;
    // Top bar background, taken from the built-in array or from top_bg.png of an external theme.
    // applyTypefaceAndColors sets its alpha.
    Drawable topBgDrawable;

    // --- Key backgrounds ---
    int[] keyDrawableIds = {
            R.drawable.key_unpresed10, R.drawable.key_unpresed20,
            R.drawable.key_unpresed30, R.drawable.key_unpresed40,
            R.drawable.key_unpresed50, R.drawable.key_unpresed60,
            R.drawable.key_unpresed70, R.drawable.key_unpresed80
    };

    // Parallel to keyDrawableIds: the same stored tmpPos picks an entry in both arrays. Both hold
    // eight entries, so a tmpPos outside 0..7 throws ArrayIndexOutOfBoundsException in onCreate.
    int[] topBgDrawableIds = {
            R.drawable.top_bg10, R.drawable.top_bg20, R.drawable.top_bg30,
            R.drawable.top_bg40, R.drawable.top_bg50, R.drawable.top_bg60,
            R.drawable.top_bg70, R.drawable.top_bg80
    };

    // --- Drawables ---
    Drawable closeDrawable, menuDrawable, emojiDrawable, searchDrawable;
    // Reloaded and tinted with the label color on every applyTypefaceAndColors call. They then
    // become the backgrounds of the icon views and toolbar buttons.
    Drawable shiftDrawable, backDrawable, spaceDrawable, enterDrawable;
    // A single drawable instance is set on every key. The one setAlpha call in
    // applyTypefaceAndColors therefore changes the look of all keys at once.
    NinePatchDrawable keyBackground;

    // --- Key Buttons (ImageButton) ---
    ImageButton keyQButton, keyWButton, keyEButton, keyRButton, keyTButton, keyYButton, keyUButton, keyIButton, keyOButton, keyPButton;
    ImageButton keyAButton, keySButton, keyDButton, keyFButton, keyGButton, keyHButton, keyJButton, keyKButton, keyLButton;
    ImageButton keyZButton, keyXButton, keyCButton, keyVButton, keyBButton, keyNButton, keyMButton;
    ImageButton keyDotButton, keyCommaButton, shiftButton, deleteButton, spaceButton, enterButton, numButton;
    ImageButton menuButton, closeButton, emojiButton, searchButton;

    // --- Label TextViews ---
    TextView keyLabelQ, keyLabelW, keyLabelE, keyLabelR, keyLabelT, keyLabelY, keyLabelU, keyLabelI, keyLabelO, keyLabelP;
    TextView keyLabelA, keyLabelS, keyLabelD, keyLabelF, keyLabelG, keyLabelH, keyLabelJ, keyLabelK, keyLabelL;
    TextView keyLabelZ, keyLabelX, keyLabelC, keyLabelV, keyLabelB, keyLabelN, keyLabelM;
    TextView keyLabelDot, keyLabelComma, keyLabelNum;

    // --- Special icon views ---
    ImageView deleteIconView, shiftIconView, spaceIconView, enterIconView;

    // --- Popup ---
    String[] popupItems = { "Tell Your Friend", "Rate Us" };

    // --- Notification flag ---
    boolean notificationFlag;

    // --- Permission ---
    int permissionRequestCode = 2122;

    // --- Colors ---
    int selectedColor = Color.YELLOW;
    // Starting color for both picker dialogs. This class never reassigns it, so each picker opens
    // on white.
    private int initialColor = Color.WHITE;
    // Shared by the label color list and the background color list, so a given position means the
    // same color in both. Entry 0 holds 0 and is never applied, because both click handlers open a
    // picker at position 0.
    final int[] colorPalette = {
            0, -14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528,
            -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292,
            -6381922, -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190,
            -16725933, -16540699, -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155
    };

    // =========================================================================
    // Color picker dialog
    // =========================================================================
    /**
     * Shows a color picker dialog for selecting text color.
     */
    private void showColorPickerDialog(boolean isBackground, boolean isText) {
        // Only the positive button applies a color; the live-selection callback is empty. Moving
        // the wheel and then cancelling changes nothing.
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(this).setTitle("Choose color").initialColor(this.initialColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
            }
        }).setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                /** Apply selected text color */
                AnimeChooseKeypadImageActivity.this.selectedColor = selectedColor;
                // applyTextColor stores the color, writes it to prefs and runs the delayed repaint
                // behind a progress dialog.
                AnimeChooseKeypadImageActivity.this.applyTextColor(true);
                if (allColors != null) {
                    StringBuilder sb = null;
                    for (Integer color : allColors) {
                        if (color != null) {
                            if (sb == null) {
                                sb = new StringBuilder("Color List:");
                            }
                            sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                        }
                    }
                }
            }
        });
        // Cancel only closes the dialog; selectedColor and the stored label color stay as they
        // were.
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Adds a hex entry field to the picker, with its text tinted in the platform holo blue.
        builder.showColorEdit(true);
        builder.setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright));
        builder.build().show();
    }

    // =========================================================================
    // Image source dialog
    // =========================================================================
    /**
     * Shows a dialog with options: Take Photo, Choose from Library, Cancel.
     * Disables image buttons while showing.
     */
    private void showImageSourceDialog() {
        // The item handler below compares these exact strings, so each label is also its branch
        // key. A renamed label with no matching equals() does nothing except re-enable the
        // buttons.
        final String[] items = { "Take Photo", "Choose from Library", "Cancel" };
        // The background, color, font and orientation buttons stay unclickable while the dialog is
        // open. Both the dismiss listener and the item handler turn them back on.
        disableImageButtons();
        // No listener is passed to setItems, and the list's own item listener is replaced below,
        // so tapping a row does not close the dialog by itself. Each branch calls dismiss()
        // explicitly.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).setTitle("Select Photo!").setItems(items, null).create();
        dialog.show();
        // Set after show() but still covers later dismissal by back press or by touching outside
        // the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                AnimeChooseKeypadImageActivity.this.enableImageButtons();
            }
        });
        // Replaces the dialog's built-in list handler, so all row behaviour is defined here.
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The camera path needs the stored storage grant flag and the CAMERA runtime
                    // permission. Without CAMERA the permission is requested and the capture
                    // continues in onRequestPermissionsResult.
                    if (items[position].equals("Take Photo")) {
                        /** Check read storage permission first */
                        if (AppConstants.isPermissionGranted) {
                            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestCameraPermission();
                            } else {
                                // tempPhotoFile becomes the camera's output location, so the
                                // full-size photo lands there and the request 99 branch reads it
                                // back from the same path.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri photoUri = null;
                                try {
                                    // The FileProvider authority is the package name plus
                                    // .provider and must match a provider declared for this
                                    // package.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        photoUri = FileProvider.getUriForFile(AnimeChooseKeypadImageActivity.this,
                                                AnimeChooseKeypadImageActivity.this.getPackageName() + ".provider",
                                                AnimeChooseKeypadImageActivity.tempPhotoFile);
                                    } else {
                                        photoUri = Uri.fromFile(AnimeChooseKeypadImageActivity.tempPhotoFile);
                                    }
                                } catch (NullPointerException ignored) {}
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                // Request code 99 routes the result to the camera branch of
                                // onActivityResult.
                                startActivityForResult(intent, 99);
                            }
                        } else {
                            // A false AppConstants.isPermissionGranted blocks both image sources
                            // with the same toast.
                            Toast.makeText(AnimeChooseKeypadImageActivity.this.getApplicationContext(), "Please allow to read storage!", Toast.LENGTH_LONG).show();
                        }
                        // Dismissed whether or not the capture started; the dismiss listener then
                        // re-enables the buttons.
                        dialog.dismiss();
                    } else if (items[position].equals("Choose from Library")) {
                        if (AppConstants.isPermissionGranted) {
                            // Picks from the shared images collection, restricted to image types.
                            // The chosen item comes back as request 98 and is read with
                            // data.getData().
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            AnimeChooseKeypadImageActivity.this.startActivityForResult(intent, 98);
                        } else {
                            Toast.makeText(AnimeChooseKeypadImageActivity.this.getApplicationContext(), "Please allow to read storage!", Toast.LENGTH_LONG).show();
                        }
                        // The picker activity covers this screen, so the dialog is closed before
                        // the result comes back.
                        dialog.dismiss();
                    } else if (items[position].equals("Cancel")) {
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    // Any exception from the branches above, for example when no installed app
                    // handles the intent, ends in this toast. In that case the dialog is not
                    // dismissed.
                    Toast.makeText(AnimeChooseKeypadImageActivity.this.getApplicationContext(), "Not Supported Device", Toast.LENGTH_LONG).show();
                }
                // Runs after every row, Cancel included, so the buttons come back even on the
                // exception path.
                AnimeChooseKeypadImageActivity.this.enableImageButtons();
            }
        });
    }

    // =========================================================================
    // Update background visibility based on flags
    // =========================================================================
    /**
     * Shows the background clear and choose buttons when a background color
     * has been set for the current orientation.
     */
    private void updateBackgroundVisibility() {
        // This method only ever shows the two buttons and never hides them; callers that want
        // clearBgButton hidden set that first. When both orientations have a color set, both
        // buttons show in either orientation.
        if (AppConstants.portraitBgColorChanged && AppConstants.landscapeBgColorChanged) {
            clearBgButton.setVisibility(View.VISIBLE);
            chooseBgButton.setVisibility(View.VISIBLE);
            return;
        }
        // Example: portrait changed true, landscape changed false, landscape mode on. Neither
        // branch runs and the current visibility is kept.
        if (AppConstants.portraitBgColorChanged && !landscape) {
            clearBgButton.setVisibility(View.VISIBLE);
            chooseBgButton.setVisibility(View.VISIBLE);
        } else if (AppConstants.landscapeBgColorChanged && landscape) {
            clearBgButton.setVisibility(View.VISIBLE);
            chooseBgButton.setVisibility(View.VISIBLE);
        }
    }

    // =========================================================================
    // Apply key backgrounds
    // =========================================================================
    /**
     * Applies the key background drawable to all keys and the top bar background.
     * Uses setBackground on API 16+ and setBackgroundDrawable on older versions.
     */
    private void applyKeyBackgrounds() {
        // View.setBackground exists from API 16. Older devices take the setBackgroundDrawable
        // branch, which makes the same assignments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyQButton.setBackground(keyBackground);
            keyWButton.setBackground(keyBackground);
            keyEButton.setBackground(keyBackground);
            keyRButton.setBackground(keyBackground);
            keyTButton.setBackground(keyBackground);
            keyYButton.setBackground(keyBackground);
            keyUButton.setBackground(keyBackground);
            keyIButton.setBackground(keyBackground);
            keyOButton.setBackground(keyBackground);
            keyPButton.setBackground(keyBackground);
            keyAButton.setBackground(keyBackground);
            keySButton.setBackground(keyBackground);
            keyDButton.setBackground(keyBackground);
            keyFButton.setBackground(keyBackground);
            keyGButton.setBackground(keyBackground);
            keyHButton.setBackground(keyBackground);
            keyJButton.setBackground(keyBackground);
            keyKButton.setBackground(keyBackground);
            keyLButton.setBackground(keyBackground);
            keyZButton.setBackground(keyBackground);
            keyXButton.setBackground(keyBackground);
            keyCButton.setBackground(keyBackground);
            keyVButton.setBackground(keyBackground);
            keyBButton.setBackground(keyBackground);
            keyNButton.setBackground(keyBackground);
            keyMButton.setBackground(keyBackground);
            keyDotButton.setBackground(keyBackground);
            keyCommaButton.setBackground(keyBackground);
            shiftButton.setBackground(keyBackground);
            deleteButton.setBackground(keyBackground);
            spaceButton.setBackground(keyBackground);
            enterButton.setBackground(keyBackground);
            numButton.setBackground(keyBackground);
            // The top bar gets topBgDrawable here as well as in applyTypefaceAndColors, so either
            // call alone restores it.
            weightLayout.setBackground(topBgDrawable);
        } else {
            keyQButton.setBackgroundDrawable(keyBackground);
            keyWButton.setBackgroundDrawable(keyBackground);
            keyEButton.setBackgroundDrawable(keyBackground);
            keyRButton.setBackgroundDrawable(keyBackground);
            keyTButton.setBackgroundDrawable(keyBackground);
            keyYButton.setBackgroundDrawable(keyBackground);
            keyUButton.setBackgroundDrawable(keyBackground);
            keyIButton.setBackgroundDrawable(keyBackground);
            keyOButton.setBackgroundDrawable(keyBackground);
            keyPButton.setBackgroundDrawable(keyBackground);
            keyAButton.setBackgroundDrawable(keyBackground);
            keySButton.setBackgroundDrawable(keyBackground);
            keyDButton.setBackgroundDrawable(keyBackground);
            keyFButton.setBackgroundDrawable(keyBackground);
            keyGButton.setBackgroundDrawable(keyBackground);
            keyHButton.setBackgroundDrawable(keyBackground);
            keyJButton.setBackgroundDrawable(keyBackground);
            keyKButton.setBackgroundDrawable(keyBackground);
            keyLButton.setBackgroundDrawable(keyBackground);
            keyZButton.setBackgroundDrawable(keyBackground);
            keyXButton.setBackgroundDrawable(keyBackground);
            keyCButton.setBackgroundDrawable(keyBackground);
            keyVButton.setBackgroundDrawable(keyBackground);
            keyBButton.setBackgroundDrawable(keyBackground);
            keyNButton.setBackgroundDrawable(keyBackground);
            keyMButton.setBackgroundDrawable(keyBackground);
            keyDotButton.setBackgroundDrawable(keyBackground);
            keyCommaButton.setBackgroundDrawable(keyBackground);
            shiftButton.setBackgroundDrawable(keyBackground);
            deleteButton.setBackgroundDrawable(keyBackground);
            spaceButton.setBackgroundDrawable(keyBackground);
            enterButton.setBackgroundDrawable(keyBackground);
            numButton.setBackgroundDrawable(keyBackground);
            weightLayout.setBackgroundDrawable(topBgDrawable);
        }
    }

    // =========================================================================
    // Clear key backgrounds
    // =========================================================================
    /**
     * Removes background drawables from all keys.
     */
    private void clearKeyBackgrounds() {
        // Callers pair this with applyKeyBackgrounds, so every key drops and then gets back the
        // shared drawable. The top bar is not touched here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyQButton.setBackground(null);
            keyWButton.setBackground(null);
            keyEButton.setBackground(null);
            keyRButton.setBackground(null);
            keyTButton.setBackground(null);
            keyYButton.setBackground(null);
            keyUButton.setBackground(null);
            keyIButton.setBackground(null);
            keyOButton.setBackground(null);
            keyPButton.setBackground(null);
            keyAButton.setBackground(null);
            keySButton.setBackground(null);
            keyDButton.setBackground(null);
            keyFButton.setBackground(null);
            keyGButton.setBackground(null);
            keyHButton.setBackground(null);
            keyJButton.setBackground(null);
            keyKButton.setBackground(null);
            keyLButton.setBackground(null);
            keyZButton.setBackground(null);
            keyXButton.setBackground(null);
            keyCButton.setBackground(null);
            keyVButton.setBackground(null);
            keyBButton.setBackground(null);
            keyNButton.setBackground(null);
            keyMButton.setBackground(null);
            keyDotButton.setBackground(null);
            keyCommaButton.setBackground(null);
            shiftButton.setBackground(null);
            deleteButton.setBackground(null);
            spaceButton.setBackground(null);
            enterButton.setBackground(null);
            numButton.setBackground(null);
        } else {
            keyQButton.setBackgroundDrawable(null);
            keyWButton.setBackgroundDrawable(null);
            keyEButton.setBackgroundDrawable(null);
            keyRButton.setBackgroundDrawable(null);
            keyTButton.setBackgroundDrawable(null);
            keyYButton.setBackgroundDrawable(null);
            keyUButton.setBackgroundDrawable(null);
            keyIButton.setBackgroundDrawable(null);
            keyOButton.setBackgroundDrawable(null);
            keyPButton.setBackgroundDrawable(null);
            keyAButton.setBackgroundDrawable(null);
            keySButton.setBackgroundDrawable(null);
            keyDButton.setBackgroundDrawable(null);
            keyFButton.setBackgroundDrawable(null);
            keyGButton.setBackgroundDrawable(null);
            keyHButton.setBackgroundDrawable(null);
            keyJButton.setBackgroundDrawable(null);
            keyKButton.setBackgroundDrawable(null);
            keyLButton.setBackgroundDrawable(null);
            keyZButton.setBackgroundDrawable(null);
            keyXButton.setBackgroundDrawable(null);
            keyCButton.setBackgroundDrawable(null);
            keyVButton.setBackgroundDrawable(null);
            keyBButton.setBackgroundDrawable(null);
            keyNButton.setBackgroundDrawable(null);
            keyMButton.setBackgroundDrawable(null);
            keyDotButton.setBackgroundDrawable(null);
            keyCommaButton.setBackgroundDrawable(null);
            shiftButton.setBackgroundDrawable(null);
            deleteButton.setBackgroundDrawable(null);
            spaceButton.setBackgroundDrawable(null);
            enterButton.setBackgroundDrawable(null);
            numButton.setBackgroundDrawable(null);
        }
    }

    // =========================================================================
    // Apply layout weights for portrait/landscape
    // =========================================================================
    /**
     * Applies layout weights to keyboard preview and button layout
     * based on the current orientation (portrait/landscape).
     */
    private void applyLayoutWeights(boolean isLandscape) {
        // Heights are 0 with weights, so the parent LinearLayout splits its height by ratio. In
        // portrait, 4.5 to 5.0 gives the preview 4.5/9.5, about 47%; in landscape, 4 to 5 gives it
        // 4/9, about 44%.
        if (!isLandscape) {
            /** Portrait mode */
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 4.5f;
            keyboardPreviewLayout.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 5.0f;
            buttonLayout.setLayoutParams(layoutParams);

            // The flag is set here as well as by the callers, and updateKeyboardPreview below
            // reads it, so it must be set before that call.
            landscape = false;
        } else {
            /** Landscape mode */
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 4f;
            keyboardPreviewLayout.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 5.0f;
            buttonLayout.setLayoutParams(layoutParams);

            landscape = true;
        }
        // Repaints the preview for the orientation just chosen, switching between the portrait and
        // landscape photo or the stored color.
        updateKeyboardPreview();
    }

    // =========================================================================
    // Show progress dialog
    // =========================================================================
    /**
     * Shows a "Please Wait" progress dialog and disables image buttons.
     */
    private void showProgressDialog() {
        // Each call builds a new dialog and stores it in this field. dismissProgressDialog only
        // closes the one stored last, so each show should be followed by a dismissal before the
        // next show.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so the user cannot leave it before the delayed repaint finishes; the
        // scheduled dismissProgressDialog call closes it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.show();
        // The buttons stay blocked until dismissProgressDialog re-enables them.
        disableImageButtons();
    }

    // =========================================================================
    // Bind all views by ID
    // =========================================================================
    /**
     * Finds and assigns all keyboard-related views using findViewById.
     * Also initialises the opacity seekbar and the percentage text.
     */
    private void bindKeyViews() {
        // Starts selectedColor from the stored label color, so the shared field matches the
        // current color until a new pick replaces it.
        selectedColor = AppConstants.textColor;
        keyQButton = (ImageButton) findViewById(R.id.buttonq);
        keyWButton = (ImageButton) findViewById(R.id.buttonw);
        keyEButton = (ImageButton) findViewById(R.id.buttone);
        keyRButton = (ImageButton) findViewById(R.id.buttonr);
        keyTButton = (ImageButton) findViewById(R.id.buttont);
        keyYButton = (ImageButton) findViewById(R.id.buttony);
        keyUButton = (ImageButton) findViewById(R.id.buttonu);
        keyIButton = (ImageButton) findViewById(R.id.buttoni);
        keyOButton = (ImageButton) findViewById(R.id.buttono);
        keyPButton = (ImageButton) findViewById(R.id.buttonp);
        keyAButton = (ImageButton) findViewById(R.id.buttona);
        keySButton = (ImageButton) findViewById(R.id.buttons);
        keyDButton = (ImageButton) findViewById(R.id.buttond);
        keyFButton = (ImageButton) findViewById(R.id.buttonf);
        keyGButton = (ImageButton) findViewById(R.id.buttong);
        keyHButton = (ImageButton) findViewById(R.id.buttonh);
        keyJButton = (ImageButton) findViewById(R.id.buttonj);
        keyKButton = (ImageButton) findViewById(R.id.buttonk);
        keyLButton = (ImageButton) findViewById(R.id.buttonl);
        keyZButton = (ImageButton) findViewById(R.id.buttonz);
        keyXButton = (ImageButton) findViewById(R.id.buttonx);
        keyCButton = (ImageButton) findViewById(R.id.buttonc);
        keyVButton = (ImageButton) findViewById(R.id.buttonv);
        keyBButton = (ImageButton) findViewById(R.id.buttonb);
        keyNButton = (ImageButton) findViewById(R.id.buttonn);
        keyMButton = (ImageButton) findViewById(R.id.buttonm);
        keyDotButton = (ImageButton) findViewById(R.id.buttondot);
        keyCommaButton = (ImageButton) findViewById(R.id.buttoncomma);
        shiftButton = (ImageButton) findViewById(R.id.buttonshift);
        deleteButton = (ImageButton) findViewById(R.id.buttonDel);
        enterButton = (ImageButton) findViewById(R.id.buttonENter);
        numButton = (ImageButton) findViewById(R.id.buttonnum);
        menuButton = (ImageButton) findViewById(R.id.MenuButton);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        emojiButton = (ImageButton) findViewById(R.id.emojiButton);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        spaceButton = (ImageButton) findViewById(R.id.buttonSpace1);
        keyLabelQ = (TextView) findViewById(R.id.textViewq);
        keyLabelW = (TextView) findViewById(R.id.textVieww);
        keyLabelE = (TextView) findViewById(R.id.textViewe);
        keyLabelR = (TextView) findViewById(R.id.textViewr);
        keyLabelT = (TextView) findViewById(R.id.textViewt);
        keyLabelY = (TextView) findViewById(R.id.textViewy);
        keyLabelU = (TextView) findViewById(R.id.textViewu);
        keyLabelI = (TextView) findViewById(R.id.textViewi);
        keyLabelO = (TextView) findViewById(R.id.textViewo);
        keyLabelP = (TextView) findViewById(R.id.textViewp);
        keyLabelA = (TextView) findViewById(R.id.textViewa);
        keyLabelS = (TextView) findViewById(R.id.textViews);
        keyLabelD = (TextView) findViewById(R.id.textViewd);
        keyLabelF = (TextView) findViewById(R.id.textViewf);
        keyLabelG = (TextView) findViewById(R.id.textViewg);
        keyLabelH = (TextView) findViewById(R.id.textViewh);
        keyLabelJ = (TextView) findViewById(R.id.textViewj);
        keyLabelK = (TextView) findViewById(R.id.textViewk);
        keyLabelL = (TextView) findViewById(R.id.textViewl);
        keyLabelZ = (TextView) findViewById(R.id.textViewz);
        keyLabelX = (TextView) findViewById(R.id.textViewx);
        keyLabelC = (TextView) findViewById(R.id.textViewc);
        keyLabelV = (TextView) findViewById(R.id.textViewv);
        keyLabelB = (TextView) findViewById(R.id.textViewb);
        keyLabelN = (TextView) findViewById(R.id.textViewn);
        keyLabelM = (TextView) findViewById(R.id.textViewm);
        keyLabelDot = (TextView) findViewById(R.id.textViewdot);
        keyLabelComma = (TextView) findViewById(R.id.textViewcomma);
        keyLabelNum = (TextView) findViewById(R.id.textViewnum);
        deleteIconView = (ImageView) findViewById(R.id.delIcon);
        shiftIconView = (ImageView) findViewById(R.id.shiftIcon);
        spaceIconView = (ImageView) findViewById(R.id.spaceIcon);
        enterIconView = (ImageView) findViewById(R.id.enterIcon);
        // percentageText must already be bound when this runs. onCreate finds it before calling
        // this method, otherwise the setText below throws NullPointerException.
        keyTransparencySeekBar = (SeekBar) findViewById(R.id.setTranparentKeySeekBar);
        // Integer division rounds down: a stored alpha of 200 shows as 200 * 100 / 255 = 78%.
        int percentage = AppConstants.keyTransparency * 100 / 255;
        percentageText.setText(percentage + "%");
        keyTransparencySeekBar.setProgress(AppConstants.keyTransparency);
        // Dragging updates the shared statics and the label on every step. Preferences and the
        // repaint happen only once, when the finger lifts.
        keyTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The key alpha is written at once, so applyTypefaceAndColors on release picks up
                // the final value.
                AppConstants.keyTransparency = progress;
                int pct = progress * 100 / 255;
                AnimeChooseKeypadImageActivity.this.percentageText.setText(pct + "%");
                // The top bar alpha follows the keys at twice their value from 41 to 127, so 60
                // becomes 120 and 127 becomes 254. Above 127 it is fully opaque, and at 40 or
                // below it keeps its previous value.
                if (AppConstants.keyTransparency <= 127) {
                    if (AppConstants.keyTransparency > 40) {
                        AppConstants.topBgTransparency = AppConstants.keyTransparency * 2;
                    }
                } else {
                    AppConstants.topBgTransparency = 255;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Order matters: applyTypefaceAndColors sets the new alphas on both drawables,
                // then the key backgrounds are detached and reattached.
                AnimeChooseKeypadImageActivity.this.applyTypefaceAndColors();
                AnimeChooseKeypadImageActivity.this.clearKeyBackgrounds();
                AnimeChooseKeypadImageActivity.this.applyKeyBackgrounds();
                // Both alphas are stored under transparentTopbg and KeyTrans, so the values
                // survive a restart.
                AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("transparentTopbg", AppConstants.topBgTransparency);
                AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("KeyTrans", AppConstants.keyTransparency);
                // AppConstants.isAtLeastHoneycomb chooses apply(), which returns at once and
                // writes in the background, over commit(), which blocks until written. The same
                // choice repeats at each save in this class.
                if (AppConstants.isAtLeastHoneycomb) {
                    AnimeChooseKeypadImageActivity.this.prefsEditor.apply();
                } else {
                    AnimeChooseKeypadImageActivity.this.prefsEditor.commit();
                }
            }
        });
    }

    // =========================================================================
    // Set up font/color lists
    // =========================================================================
    /**
     * Populates the font color palette and font name lists.
     * Sets item click listeners for both.
     */
    private void setupFontLists() {
        // These three layouts are the mutually exclusive sections that the tab buttons set up in
        // onCreate switch between.
        imageLayout = (RelativeLayout) findViewById(R.id.ImageLayout);
        fontColorLayout = (RelativeLayout) findViewById(R.id.FontColorLayout);
        fontSelectLayout = (RelativeLayout) findViewById(R.id.FontSelectLayout);
        fontColorList = (HorizontalListView) findViewById(R.id.FontColorList);
        fontList = (HorizontalListView) findViewById(R.id.FontList);
        // Uses the same palette and adapter type as the background list, so a position picks the
        // same color in both lists.
        final ColorListAdapter colorAdapter = new ColorListAdapter(getApplicationContext(), colorPalette);
        fontColorList.setAdapter(colorAdapter);
        fontColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /** Position 0 = custom color picker */
                if (position == 0) {
                    // Position 0 opens the free picker instead of applying colorPalette[0].
                    showColorPickerDialog(false, true);
                } else {
                    // Any other position applies that palette entry directly as the label color,
                    // through the same applyTextColor path as the picker.
                    AnimeChooseKeypadImageActivity.this.selectedColor = AnimeChooseKeypadImageActivity.this.colorPalette[position];
                    AnimeChooseKeypadImageActivity.this.applyTextColor(true);
                }
            }
        });
        // Must run before the adapter is built, because fontNames is null until populateFontNames
        // fills it.
        populateFontNames();
        final FontListAdapter fontAdapter = new FontListAdapter(getApplicationContext(), fontNames);
        fontList.setAdapter(fontAdapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the font already in use does nothing, so no progress dialog or repaint
                // is triggered.
                if (position != AppConstants.currentFontStyle) {
                    // The language-change flag is reset to 0 in memory and in prefs on every font
                    // change.
                    AppConstants.langChangeFlag = 0;
                    AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("flg_lang_change", 0);
                    // The list position itself is stored as CurrFontStyle and later indexes
                    // fontAssetPaths.
                    AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("CurrFontStyle", position);
                    if (AppConstants.isAtLeastHoneycomb) {
                        AnimeChooseKeypadImageActivity.this.prefsEditor.apply();
                    } else {
                        AnimeChooseKeypadImageActivity.this.prefsEditor.commit();
                    }
                    // Set before the refresh is scheduled, because the repaint two seconds later
                    // loads the typeface from this value.
                    AppConstants.currentFontStyle = position;
                    // Redraws the list so its rows reflect the new AppConstants.currentFontStyle.
                    fontAdapter.notifyDataSetChanged();
                    // Runs the standard two-second repaint and three-second dismissal with the new
                    // font.
                    AnimeChooseKeypadImageActivity.this.refreshAfterChange();
                }
            }
        });
    }

    // =========================================================================
    // Populate font names
    // =========================================================================
    /**
     * Fills the fontNames list with the predefined font display names.
     */
    private void populateFontNames() {
        // A new list is created on each call, so calling it again gives a fresh list. Index 0 is
        // the built-in default that applyTypefaceAndColors handles on its own; every other index
        // is looked up in AppConstants.fontAssetPaths. The order must therefore match that array,
        // and the list must not be longer than it.
        fontNames = new ArrayList<>();
        fontNames.add("Default");
        fontNames.add("Serif-Regular");
        fontNames.add("Serif-Bold");
        fontNames.add("Serif-Italic");
        fontNames.add("Serif-Bolditalic");
        fontNames.add("Closeup Font");
        fontNames.add("Panefresco Font");
        fontNames.add("Aardvark Cafe Font");
        fontNames.add("Ultra Font");
        fontNames.add("Typewritter Font");
        fontNames.add("AYearWithoutRain Font");
        fontNames.add("AA TypeWritter Font");
        fontNames.add("Abricos Font");
        fontNames.add("Texgy Recursor Font");
        fontNames.add("King Richard Font");
        fontNames.add("Alienoid Flux Font");
        fontNames.add("Leander Font");
        fontNames.add("Maiden Orange Font");
        fontNames.add("Marketing Script Font");
        fontNames.add("Becker Font");
        fontNames.add("Podkova Font");
        fontNames.add("Renault Font");
        fontNames.add("X-Files Font");
        fontNames.add("Monitorica-Rg Font");
        fontNames.add("Johanna Italic Font");
        fontNames.add("London Font");
        fontNames.add("Sofia Font");
        fontNames.add("Slot Font");
        fontNames.add("ShortStack Font");
        fontNames.add("Rousseau Font");
        fontNames.add("Twilight Font");
        fontNames.add("Kenny Font");
        fontNames.add("Redressed Font");
    }

    // =========================================================================
    // Rotate bitmap by EXIF orientation
    // =========================================================================
    /**
     * Reads the EXIF orientation of a file and rotates the bitmap accordingly.
     * Returns a mutable ARGB_8888 copy, or null if the EXIF data cannot be read.
     */
    public static Bitmap rotateBitmapByExif(File imageFile, Bitmap bitmap) {
        // Callers pass the file the bitmap was decoded from, because only the file carries the
        // EXIF tags.
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing tag reads as ORIENTATION_NORMAL. Only the three plain rotations are
            // handled below; mirrored or unknown values leave rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
            // At rotation 0 no new bitmap is made here, and only the copy below is produced.
            if (rotation != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation);
                // A 90 or 270 degree turn swaps the sides, so a 3000x4000 bitmap comes out
                // 4000x3000. Filtering is off because right-angle turns need no resampling.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
            }
        } catch (IOException e) {
            // When the EXIF data cannot be read, the caller gets null and its compress call then
            // throws NullPointerException, which both callers catch. A null input bitmap also
            // throws here, from getWidth or copy, and that is not caught in this method.
            return null;
        }
        // On success a new mutable ARGB_8888 copy is returned, whether or not a rotation happened.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    // =========================================================================
    // Show background color picker
    // =========================================================================
    /**
     * Opens the color picker dialog for setting keyboard background color.
     * Sets the background color flags, applies layout weights, clears+applies backgrounds.
     */
    private void showBgColorPicker() {
        // Built the same way as the label picker, but its positive button sets the keyboard
        // background color.
        ColorPickerDialogBuilder bgBuilder = ColorPickerDialogBuilder.with(this);
        bgBuilder.setTitle("Choose color");
        bgBuilder.initialColor(this.initialColor);
        bgBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        bgBuilder.density(12);
        // Live changes on the wheel are ignored; only the ok button applies the color.
        bgBuilder.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {}
        });
        bgBuilder.setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                // A picked color applies to both orientations. Both changed flags go true and both
                // stored palette ids go to 0, the position of the picker entry in the background
                // list.
                AppConstants.defaultBgColor = selectedColor;
                AppConstants.portraitBgColorChanged = true;
                AnimeChooseKeypadImageActivity.this.prefsEditor.putBoolean("ispotraitbgcolorchange", AppConstants.portraitBgColorChanged);
                AppConstants.landscapeBgColorChanged = true;
                AnimeChooseKeypadImageActivity.this.prefsEditor.putBoolean("islandscapebgcolorchange", AppConstants.landscapeBgColorChanged);
                AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("defaultBgColor", AppConstants.defaultBgColor);
                // Id 0 is stored for both orientations, so a palette position stored earlier is
                // replaced.
                AppConstants.portraitBgColorId = 0;
                AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("backgroundColorsetid", AppConstants.portraitBgColorId);
                AppConstants.landscapeBgColorId = 0;
                AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("backgroundColorsetidLand", AppConstants.landscapeBgColorId);
                // Flags, color and ids are flushed together in one write.
                if (AppConstants.isAtLeastHoneycomb) {
                    AnimeChooseKeypadImageActivity.this.prefsEditor.apply();
                } else {
                    AnimeChooseKeypadImageActivity.this.prefsEditor.commit();
                }
                // The visibility update runs before the delay, so the buttons appear right away
                // while the dialog is up.
                AnimeChooseKeypadImageActivity.this.updateBackgroundVisibility();
                AnimeChooseKeypadImageActivity.this.showProgressDialog();
                // Both Handlers are created on the UI thread and post there. The repaint runs at
                // two seconds under the dialog, and the dismissal, toast and interstitial follow
                // at three seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-applying the weights also calls updateKeyboardPreview, which now
                        // paints defaultBgColor because the changed flags were just set.
                        AnimeChooseKeypadImageActivity.this.applyLayoutWeights(AnimeChooseKeypadImageActivity.this.landscape);
                        AnimeChooseKeypadImageActivity.this.applyTypefaceAndColors();
                        AnimeChooseKeypadImageActivity.this.clearKeyBackgrounds();
                        AnimeChooseKeypadImageActivity.this.applyKeyBackgrounds();
                    }
                }, 2000L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimeChooseKeypadImageActivity.this.dismissProgressDialog();
                        Toast.makeText(AnimeChooseKeypadImageActivity.this.getApplicationContext(), "Keyboard Background Color Successfully Set", Toast.LENGTH_SHORT).show();
                        // Shows the interstitial chosen by the current rotation state, which also
                        // advances that state.
                        AnimeChooseKeypadImageActivity.this.showAdByRotation();
                    }
                }, 3000L);
                if (allColors != null) {
                    StringBuilder sb = null;
                    for (Integer color : allColors) {
                        if (color != null) {
                            if (sb == null) {
                                sb = new StringBuilder("Color List:");
                            }
                            sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                        }
                    }
                }
            }
        });
        bgBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The hex entry field lets the user type an exact color in addition to using the wheel.
        bgBuilder.showColorEdit(true);
        bgBuilder.setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright));
        bgBuilder.build().show();
    }

    // =========================================================================
    // Apply typeface and colors to all keys
    // =========================================================================
    /**
     * Applies the current typeface, text color, alpha levels to all key labels,
     * special buttons, icons, and the top bar.
     */
    private void applyTypefaceAndColors() {
        // Index 0 loads rob.ttf from assets and falls back to the bold default typeface if that
        // load throws. Only that path has a fallback; nonzero indexes read fontAssetPaths
        // directly.
        if (AppConstants.currentFontStyle != 0) {
            typeface = Typeface.createFromAsset(getAssets(), AppConstants.fontAssetPaths[AppConstants.currentFontStyle]);
        } else {
            try {
                // createFromAsset throws when the asset is missing, which the catch below handles
                // for the default font.
                typeface = Typeface.createFromAsset(getAssets(), "rob.ttf");
            } catch (Exception ex) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            }
        }
        // Icon drawables are fetched again on each call and tinted further down with the current
        // label color.
        closeDrawable = getResources().getDrawable(R.drawable.close_unpresed10);
        menuDrawable = getResources().getDrawable(R.drawable.menu_unpresed10);
        emojiDrawable = getResources().getDrawable(R.drawable.emoji_unpresed10);
        searchDrawable = getResources().getDrawable(R.drawable.search_unpresed10);
        shiftDrawable = getResources().getDrawable(R.drawable.btn_shift_off10);
        backDrawable = getResources().getDrawable(R.drawable.btn_back10);
        spaceDrawable = getResources().getDrawable(R.drawable.btn_space10);
        enterDrawable = getResources().getDrawable(R.drawable.btn_enter10);
        // Every label gets the same typeface, including the dot, comma and number labels.
        keyLabelQ.setTypeface(typeface);
        keyLabelW.setTypeface(typeface);
        keyLabelE.setTypeface(typeface);
        keyLabelR.setTypeface(typeface);
        keyLabelT.setTypeface(typeface);
        keyLabelY.setTypeface(typeface);
        keyLabelU.setTypeface(typeface);
        keyLabelI.setTypeface(typeface);
        keyLabelO.setTypeface(typeface);
        keyLabelP.setTypeface(typeface);
        keyLabelA.setTypeface(typeface);
        keyLabelS.setTypeface(typeface);
        keyLabelD.setTypeface(typeface);
        keyLabelF.setTypeface(typeface);
        keyLabelG.setTypeface(typeface);
        keyLabelH.setTypeface(typeface);
        keyLabelJ.setTypeface(typeface);
        keyLabelK.setTypeface(typeface);
        keyLabelL.setTypeface(typeface);
        keyLabelZ.setTypeface(typeface);
        keyLabelX.setTypeface(typeface);
        keyLabelC.setTypeface(typeface);
        keyLabelV.setTypeface(typeface);
        keyLabelB.setTypeface(typeface);
        keyLabelN.setTypeface(typeface);
        keyLabelM.setTypeface(typeface);
        keyLabelDot.setTypeface(typeface);
        keyLabelComma.setTypeface(typeface);
        keyLabelNum.setTypeface(typeface);
        // Labels take AppConstants.textColor, not selectedColor, so a color shows only after
        // applyTextColor has copied it over.
        keyLabelQ.setTextColor(AppConstants.textColor);
        keyLabelW.setTextColor(AppConstants.textColor);
        keyLabelE.setTextColor(AppConstants.textColor);
        keyLabelR.setTextColor(AppConstants.textColor);
        keyLabelT.setTextColor(AppConstants.textColor);
        keyLabelY.setTextColor(AppConstants.textColor);
        keyLabelU.setTextColor(AppConstants.textColor);
        keyLabelI.setTextColor(AppConstants.textColor);
        keyLabelO.setTextColor(AppConstants.textColor);
        keyLabelP.setTextColor(AppConstants.textColor);
        keyLabelA.setTextColor(AppConstants.textColor);
        keyLabelS.setTextColor(AppConstants.textColor);
        keyLabelD.setTextColor(AppConstants.textColor);
        keyLabelF.setTextColor(AppConstants.textColor);
        keyLabelG.setTextColor(AppConstants.textColor);
        keyLabelH.setTextColor(AppConstants.textColor);
        keyLabelJ.setTextColor(AppConstants.textColor);
        keyLabelK.setTextColor(AppConstants.textColor);
        keyLabelL.setTextColor(AppConstants.textColor);
        keyLabelZ.setTextColor(AppConstants.textColor);
        keyLabelX.setTextColor(AppConstants.textColor);
        keyLabelC.setTextColor(AppConstants.textColor);
        keyLabelV.setTextColor(AppConstants.textColor);
        keyLabelB.setTextColor(AppConstants.textColor);
        keyLabelN.setTextColor(AppConstants.textColor);
        keyLabelM.setTextColor(AppConstants.textColor);
        keyLabelDot.setTextColor(AppConstants.textColor);
        keyLabelComma.setTextColor(AppConstants.textColor);
        keyLabelNum.setTextColor(AppConstants.textColor);
        // SRC_IN keeps each icon's alpha shape and fills it with textColor, so icons tint to
        // exactly the label color.
        closeDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        menuDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        emojiDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        searchDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        shiftDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        backDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        spaceDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        enterDrawable.setColorFilter(new PorterDuffColorFilter(AppConstants.textColor, PorterDuff.Mode.SRC_IN));
        // Same API 16 split as applyKeyBackgrounds. Here the tinted icons go on the icon views and
        // the four toolbar buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            deleteIconView.setBackground(backDrawable);
            enterIconView.setBackground(enterDrawable);
            shiftIconView.setBackground(shiftDrawable);
            spaceIconView.setBackground(spaceDrawable);
            menuButton.setBackground(menuDrawable);
            emojiButton.setBackground(emojiDrawable);
            searchButton.setBackground(searchDrawable);
            closeButton.setBackground(closeDrawable);
            weightLayout.setBackground(topBgDrawable);
        } else {
            deleteIconView.setBackgroundDrawable(backDrawable);
            enterIconView.setBackgroundDrawable(enterDrawable);
            shiftIconView.setBackgroundDrawable(shiftDrawable);
            spaceIconView.setBackgroundDrawable(spaceDrawable);
            menuButton.setBackgroundDrawable(menuDrawable);
            emojiButton.setBackgroundDrawable(emojiDrawable);
            searchButton.setBackgroundDrawable(searchDrawable);
            closeButton.setBackgroundDrawable(closeDrawable);
            weightLayout.setBackgroundDrawable(topBgDrawable);
        }
        // Alphas are set on the shared drawables rather than on views, so every key and the top
        // bar follow them; 255 is opaque and 0 is invisible.
        keyBackground.setAlpha(AppConstants.keyTransparency);
        // topBgTransparency comes from the seekbar rule: twice the key alpha between 41 and 127,
        // and 255 above that.
        topBgDrawable.setAlpha(AppConstants.topBgTransparency);
    }

    // =========================================================================
    // Permission request for camera
    // =========================================================================
    /**
     * Requests CAMERA permission at runtime when it is not granted yet.
     */
    private void requestCameraPermission() {
        // Checked again here, so calling this while the permission is already granted does
        // nothing.
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under permissionRequestCode, which
            // then starts the capture.
            requestPermissions(new String[] { Manifest.permission.CAMERA }, permissionRequestCode);
        }
    }

    // =========================================================================
    // Button enable/disable helpers
    // =========================================================================
    /** Disables all image-related buttons during dialogs. */
    private void disableImageButtons() {
        // setClickable rather than setEnabled is used, so the buttons keep their look and only
        // ignore taps.
        chooseBgButton.setClickable(false);
        clearBgButton.setClickable(false);
        colorButton.setClickable(false);
        fontButton.setClickable(false);
        portraitButton.setClickable(false);
        landscapeButton.setClickable(false);
    }

    /** Re-enables all image-related buttons after dialog dismissal. */
    private void enableImageButtons() {
        // Both orientation buttons become clickable here, including the one an orientation handler
        // had made unclickable for the current mode.
        chooseBgButton.setClickable(true);
        clearBgButton.setClickable(true);
        colorButton.setClickable(true);
        fontButton.setClickable(true);
        portraitButton.setClickable(true);
        landscapeButton.setClickable(true);
    }

    // =========================================================================
    // Dismiss progress dialog
    // =========================================================================
    /** Dismisses the progress dialog and re-enables buttons. */
    private void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already closed. Exceptions from dismiss, for
        // example after the activity's window is gone, are swallowed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // The buttons are re-enabled only when a dialog was actually showing.
                enableImageButtons();
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {}
    }

    // =========================================================================
    // Background preview layout and color list setup
    // =========================================================================
    /**
     * Sets up the background preview section: bgButton, opacityButton,
     * layout containers, and background color list with its item click listener.
     */
    private void setupBackgroundViews() {
        // createFromAsset throws if heavy.otf is not in assets, and that would abort onCreate, the
        // caller.
        Typeface hd = Typeface.createFromAsset(getAssets(), "heavy.otf");
        ((TextView) findViewById(R.id.textView1)).setTypeface(hd);
        ((TextView) findViewById(R.id.textView2)).setTypeface(hd);

        // These views belong to the background section; onCreate wires the orientation and
        // choose/clear buttons separately.
        bgButton = (ImageButton) findViewById(R.id.BgButton);
        opacityButton = (ImageButton) findViewById(R.id.opacityButton);
        imageBgLayout = (RelativeLayout) findViewById(R.id.ImageBgLayout);
        opacityLayout = (RelativeLayout) findViewById(R.id.OpacityLayout);
        bgColorList = (HorizontalListView) findViewById(R.id.BgColorList);
        final ColorListAdapter colorAdapter = new ColorListAdapter(getApplicationContext(), colorPalette);
        // A separate adapter instance over the same palette as the label color list.
        bgColorList.setAdapter(colorAdapter);

        // bgButton and opacityButton act as two tabs. Each shows its own section, hides the other
        // and sets the pressed drawable only on itself.
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimeChooseKeypadImageActivity.this.opacityButton.setBackgroundResource(R.drawable.opacity_unpresed);
                AnimeChooseKeypadImageActivity.this.bgButton.setBackgroundResource(R.drawable.backgroundchage_presed);
                AnimeChooseKeypadImageActivity.this.opacityLayout.setVisibility(View.GONE);
                AnimeChooseKeypadImageActivity.this.imageBgLayout.setVisibility(View.VISIBLE);
            }
        });

        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimeChooseKeypadImageActivity.this.opacityButton.setBackgroundResource(R.drawable.opacity_presed);
                AnimeChooseKeypadImageActivity.this.bgButton.setBackgroundResource(R.drawable.backgroundchage_unpresed);
                AnimeChooseKeypadImageActivity.this.opacityLayout.setVisibility(View.VISIBLE);
                AnimeChooseKeypadImageActivity.this.imageBgLayout.setVisibility(View.GONE);
            }
        });

        // Position 0 opens the picker, which covers both orientations. Any other position sets
        // defaultBgColor and stores the palette position only for the current orientation,
        // although both changed flags still go true.
        bgColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    showBgColorPicker();
                } else {
                    // selectedColor is also the label color's working field; here it only carries
                    // the background color into defaultBgColor.
                    AnimeChooseKeypadImageActivity.this.selectedColor = AnimeChooseKeypadImageActivity.this.colorPalette[position];
                    AppConstants.defaultBgColor = AnimeChooseKeypadImageActivity.this.selectedColor;
                    // Example: in portrait, tapping position 5 stores backgroundColorsetid 5 and
                    // leaves backgroundColorsetidLand as it was.
                    if (!AnimeChooseKeypadImageActivity.this.landscape) {
                        AppConstants.portraitBgColorId = position;
                        AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("backgroundColorsetid", AppConstants.portraitBgColorId);
                    } else {
                        AppConstants.landscapeBgColorId = position;
                        AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("backgroundColorsetidLand", AppConstants.landscapeBgColorId);
                    }
                    // Both orientations are marked changed, so both previews show defaultBgColor
                    // afterwards.
                    AppConstants.portraitBgColorChanged = true;
                    AnimeChooseKeypadImageActivity.this.prefsEditor.putBoolean("ispotraitbgcolorchange", AppConstants.portraitBgColorChanged);
                    AppConstants.landscapeBgColorChanged = true;
                    AnimeChooseKeypadImageActivity.this.prefsEditor.putBoolean("islandscapebgcolorchange", AppConstants.landscapeBgColorChanged);
                    AnimeChooseKeypadImageActivity.this.prefsEditor.putInt("defaultBgColor", AppConstants.defaultBgColor);
                    if (AppConstants.isAtLeastHoneycomb) {
                        AnimeChooseKeypadImageActivity.this.prefsEditor.apply();
                    } else {
                        AnimeChooseKeypadImageActivity.this.prefsEditor.commit();
                    }
                    // The buttons are shown before the repaint, as in the picker path.
                    AnimeChooseKeypadImageActivity.this.updateBackgroundVisibility();
                    AnimeChooseKeypadImageActivity.this.showProgressDialog();
                    // The repaint waits two seconds under the non-cancelable dialog; the
                    // dismissal, toast and interstitial follow at three seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimeChooseKeypadImageActivity.this.applyLayoutWeights(AnimeChooseKeypadImageActivity.this.landscape);
                            AnimeChooseKeypadImageActivity.this.applyTypefaceAndColors();
                            AnimeChooseKeypadImageActivity.this.clearKeyBackgrounds();
                            AnimeChooseKeypadImageActivity.this.applyKeyBackgrounds();
                        }
                    }, 2000L);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimeChooseKeypadImageActivity.this.dismissProgressDialog();
                            Toast.makeText(AnimeChooseKeypadImageActivity.this.getApplicationContext(), "Background Color Successfully Set", Toast.LENGTH_SHORT).show();
                            AnimeChooseKeypadImageActivity.this.showAdByRotation();
                        }
                    }, 3000L);
                }
            }
        });
    }

    // =========================================================================
    // Interstitial ad helpers
    // =========================================================================
    /**
     * Loads interstitial ads based on the prefs configuration (admob, fb, adx, etc.).
     */
    public void loadInterstitials() {
        // The AllFull preference chooses which AdManager loaders run. Combined values load two or
        // all three, so showAdByRotation can alternate between them. A missing key reads as none,
        // and none or any unknown value loads nothing.
        if (prefs.getString("AllFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, this);
        } else if (prefs.getString("AllFull", "none").equals("fb")) {
            adManager.loadFacebookInterstitial(this, this);
        } else if (prefs.getString("AllFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, this);
        } else if (prefs.getString("AllFull", "none").equals("ad-adx")) {
            // ad-adx loads both loaders it switches between, so either one may be ready for the
            // next show.
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
        } else if (prefs.getString("AllFull", "none").equals("ad-fb")) {
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadFacebookInterstitial(this, this);
        } else if (prefs.getString("AllFull", "none").equals("tripple")) {
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
            adManager.loadFacebookInterstitial(this, this);
        }
    }

    // =========================================================================
    // Popup menu
    // =========================================================================
    /**
     * Shows a popup menu anchored to the given button with options:
     * "Tell Your Friend" and "Rate Us".
     */
    @SuppressLint("NewApi")
    public void showPopupMenu(final Context context, ImageButton anchor) {
        // The inflater comes from the application context, and the inflated layout has no parent
        // because the popup owns it.
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popupdialog, null);
        ListView listView = (ListView) popupView.findViewById(R.id.listView1);
        // The two popupItems strings are the rows; the switch below maps position 0 to sharing and
        // 1 to rating.
        String[] values = this.popupItems;
        ArrayAdapter<String> adapter = new ArrayAdapter(getApplicationContext(),
                R.layout.menu_list_items_green, R.id.textdata, values);
        listView.setAdapter(adapter);
        // The popup wraps its content and is focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the focusable popup close on an outside touch or back press
        // on older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PauseDialogAnimation);
        // getDimension returns pixels for the current density, and the cast drops the fraction to
        // give the drop-down offset.
        int xOff = (int) getResources().getDimension(R.dimen.popup_x);
        int yOff = (int) getResources().getDimension(R.dimen.popup_y);
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shares text made of the share_message string followed by the package
                // name. Position 1 calls NetworkUtils.rateApp. Any other position returns without
                // closing the popup.
                switch (position) {
                    case 0:
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                AnimeChooseKeypadImageActivity.this.getResources().getString(R.string.share_message)
                                + AnimeChooseKeypadImageActivity.this.getPackageName());
                        AnimeChooseKeypadImageActivity.this.startActivity(Intent.createChooser(sendIntent, "share via"));
                        break;
                    case 1:
                        // The application context is passed, so rateApp runs outside this
                        // activity's task context.
                        NetworkUtils.rateApp(AnimeChooseKeypadImageActivity.this.getApplicationContext());
                        break;
                    default:
                        return;
                }
                // Reached only after one of the two handled rows, so the popup closes after
                // sharing or rating starts.
                popupWindow.dismiss();
            }
        });
    }

    // =========================================================================
    // Update keyboard preview
    // =========================================================================
    /**
     * Updates the keyboard preview image from saved file or solid color.
     */
    void updateKeyboardPreview() {
        // The bitmap is cleared first so a color preview never shows an old photo on top of it.
        keyboardImageView.setImageBitmap(null);
        if (!landscape) {
            // In each orientation the changed flag decides between the stored color and the saved
            // photo.
            if (AppConstants.portraitBgColorChanged) {
                keyboardImageView.setBackgroundColor(AppConstants.defaultBgColor);
            } else {
                keyboardImageView.setBackgroundColor(Color.WHITE);
                // The photo is read from internal files. A missing file decodes to null, which
                // leaves a plain white preview.
                keyboardImageView.setImageBitmap(
                        BitmapFactory.decodeFile(getFilesDir() + "/" + "keyboard_image.png"));
            }
        } else {
            if (AppConstants.landscapeBgColorChanged) {
                keyboardImageView.setBackgroundColor(AppConstants.defaultBgColor);
            } else {
                keyboardImageView.setBackgroundColor(Color.WHITE);
                keyboardImageView.setImageBitmap(
                        BitmapFactory.decodeFile(getFilesDir() + "/" + "keyboard_image_land.png"));
            }
        }
    }

    // =========================================================================
    // Show ads by rotation
    // =========================================================================
    /**
     * Shows the next ad source in rotation (admob, fb, adx, etc.).
     */
    public void showAdByRotation() {
        // Shows one interstitial according to AllFull and advances any rotation state kept in
        // prefs.
        if (prefs.getString("AllFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("AllFull", "none").equals("fb")) {
            adManager.showFacebookInterstitial();
        } else if (prefs.getString("AllFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("AllFull", "none").equals("ad-adx")) {
            // AllFullBoth alternates the pair, defaulting to true. The first call shows the
            // "admob" loader's ad and stores false; the next shows the partner and stores true.
            boolean state = prefs.getBoolean("AllFullBoth", true);
            if (!state) {
                adManager.showAdxInterstitial();
                prefsEditor.putBoolean("AllFullBoth", true);
            } else {
                adManager.showAdmobInterstitial();
                prefsEditor.putBoolean("AllFullBoth", false);
            }
        } else if (prefs.getString("AllFull", "none").equals("ad-fb")) {
            boolean state = prefs.getBoolean("AllFullBoth", true);
            if (!state) {
                adManager.showFacebookInterstitial();
                prefsEditor.putBoolean("AllFullBoth", true);
            } else {
                adManager.showAdmobInterstitial();
                prefsEditor.putBoolean("AllFullBoth", false);
            }
        } else if (prefs.getString("AllFull", "none").equals("tripple")) {
            // tripple cycles AllFullTripple from admob to adx to fb and back to admob. A stored
            // value outside those three shows nothing and is never moved on.
            String rotation = prefs.getString("AllFullTripple", "admob");
            if (rotation.equals("admob")) {
                adManager.showAdmobInterstitial();
                prefsEditor.putString("AllFullTripple", "adx");
            } else if (rotation.equals("adx")) {
                adManager.showAdxInterstitial();
                prefsEditor.putString("AllFullTripple", "fb");
            } else if (rotation.equals("fb")) {
                adManager.showFacebookInterstitial();
                prefsEditor.putString("AllFullTripple", "admob");
            }
        }
        // commit() writes the new rotation state synchronously, so the next call reads the value
        // just stored.
        prefsEditor.commit();
        prefsEditor.apply();
    }

    // =========================================================================
    // Cancel notification
    // =========================================================================
    /**
     * Cancels the photo notification alarm.
     */
    public void cancelNotification() {
        // A PendingIntent is matched by an equal Intent and request code, not by extras or flags.
        // This one therefore matches the alarm registered with the same service Intent and code 0
        // in onBackPressed and onDestroy.
        Intent AlarmService = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent sender = PendingIntent.getService(getApplicationContext(), 0, AlarmService, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling stops every future repeat of that alarm.
        alarmManager.cancel(sender);
        Log.v("StopAlaram", "cancelling notification");
    }

    // =========================================================================
    // Refresh keyboard preview
    // =========================================================================
    /**
     * Refreshes the keyboard preview behind a short progress dialog.
     */
    public void refreshAfterChange() {
        // The dialog blocks the buttons while the repaint is pending. onCreate ends with this
        // call, which paints fonts, colors and key backgrounds for the first time.
        showProgressDialog();
        // Typeface and alphas are applied before the key backgrounds are detached and reattached,
        // so the keys show the new alpha.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTypefaceAndColors();
                clearKeyBackgrounds();
                applyKeyBackgrounds();
            }
        }, 2000L);
        // The dismissal always comes one second after the repaint, so the wait is a fixed three
        // seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimeChooseKeypadImageActivity.this.dismissProgressDialog();
            }
        }, 3000L);
    }

    // =========================================================================
    // Activity result handling
    // =========================================================================
    /**
     * Handles results from:
     * - Gallery image picker (98) and camera capture (99): the image is scaled,
     *   rotated and saved, then the crop screen is opened
     * - Request 100: refreshes the keys
     * - Any other request (e.g. the crop screen): reloads the saved preview image
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, including a canceled crop, so the preview stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 98 is the gallery pick started from the image source dialog.
                case 98:
                    /** Gallery image selected */
                    final Uri imageUri = data.getData();
                    // Decoding runs off the UI thread. This task's own dialog is separate from the
                    // activity's progressDialog field.
                    AsyncTask<Void, Void, Void> loadGalleryTask = new AsyncTask<Void, Void, Void>() {
                        ProgressDialog progressDialog;
                        boolean saved;
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The two path resolvers are tried in turn. If both fail, a toast is
                            // posted to the UI thread and imagePath stays null, so the steps below
                            // fail and saved stays false.
                            String imagePath = null;
                            try {
                                // getImagePath turns the content Uri from the picker into a file
                                // path for decodeFile.
                                imagePath = AppConstants.getImagePath(getApplicationContext(), imageUri);
                            } catch (Exception ex) {
                                try {
                                    imagePath = AppConstants.getImagePathFallback(getApplicationContext(), imageUri);
                                } catch (Exception ex2) {
                                    // Toasts need the UI thread, which this worker thread is not.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AnimeChooseKeypadImageActivity.this.getApplicationContext(),
                                                    "Load Image failed. Try again", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                            try {
                                /** Resize and rotate the loaded image */
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // This is the first of two decodes: with inJustDecodeBounds set,
                                // only the width and height are read into opts and no pixels are
                                // allocated.
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagePath, opts);
                                // The size against the screen width and the screen height minus
                                // 100 gives the sample factor. An inSampleSize of 2 halves each
                                // side and keeps a quarter of the pixels.
                                opts.inSampleSize = AppConstants.calculateInSampleSize(opts,
                                        AppConstants.screenWidth, AppConstants.screenHeight - 100);
                                opts.inJustDecodeBounds = false;
                                // EXIF is read from the original gallery file, because the
                                // downsampled bitmap holds no orientation tags.
                                Bitmap bitmap = AnimeChooseKeypadImageActivity.rotateBitmapByExif(
                                        new File(imagePath),
                                        BitmapFactory.decodeFile(imagePath, opts));
                                // The upright image overwrites tempPhotoFile as a quality-100
                                // JPEG. Closing in finally releases the stream even if compress
                                // throws.
                                FileOutputStream fos = new FileOutputStream(AnimeChooseKeypadImageActivity.tempPhotoFile);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                // Set only after the write completes, so onPostExecute opens the
                                // crop screen only for a saved image.
                                saved = true;
                            } catch (Exception ignored) {}
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // onPostExecute runs whether or not the save succeeded; the crop
                            // screen opens only when tempPhotoFile was written.
                            if (saved) {
                                // Started for a result under request code 7, which reaches the
                                // default branch below and reloads the saved preview.
                                Intent cropIntent = new Intent(AnimeChooseKeypadImageActivity.this,
                                        AnimeImageCropActivity.class);
                                // flg tells the crop screen the current orientation.
                                cropIntent.putExtra("flg", AnimeChooseKeypadImageActivity.this.landscape);
                                startActivityForResult(cropIntent, 7);
                            }
                            // The task's dialog is closed after the crop screen is started,
                            // whether or not the image was saved.
                            progressDialog.dismiss();
                            super.onPostExecute(result);
                        }

                        @Override
                        protected void onPreExecute() {
                            progressDialog = new ProgressDialog(AnimeChooseKeypadImageActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            progressDialog.setMessage("Please Wait");
                            progressDialog.show();
                            super.onPreExecute();
                        }
                    };
                    // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of in
                    // the default serial queue.
                    if (AppConstants.isAtLeastHoneycomb) {
                        loadGalleryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        loadGalleryTask.execute();
                    }
                    break;

                case 99:
                    /** Camera capture result */
                    AsyncTask<Void, Void, Void> loadCameraTask = new AsyncTask<Void, Void, Void>() {
                        ProgressDialog progressDialog;
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // Same downsample, rotate and save as the gallery path, but the
                                // source and the target are both tempPhotoFile, which the camera
                                // filled through EXTRA_OUTPUT.
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(AnimeChooseKeypadImageActivity.tempPhotoFile.getAbsolutePath(), opts);
                                opts.inSampleSize = AppConstants.calculateInSampleSize(opts,
                                        AppConstants.screenWidth, AppConstants.screenHeight - 100);
                                opts.inJustDecodeBounds = false;
                                Bitmap bitmap = BitmapFactory.decodeFile(
                                        AnimeChooseKeypadImageActivity.tempPhotoFile.getAbsolutePath(), opts);
                                // EXIF is read from tempPhotoFile before the file is overwritten
                                // below. Writing first would replace the tags with those of the
                                // new JPEG.
                                bitmap = AnimeChooseKeypadImageActivity.rotateBitmapByExif(
                                        AnimeChooseKeypadImageActivity.tempPhotoFile, bitmap);
                                // A failure anywhere above is printed and skipped, so
                                // tempPhotoFile keeps whatever the camera wrote.
                                FileOutputStream fos = new FileOutputStream(AnimeChooseKeypadImageActivity.tempPhotoFile);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Opens the crop screen in every case, including after a failed
                            // re-save.
                            Intent cropIntent = new Intent(AnimeChooseKeypadImageActivity.this,
                                    AnimeImageCropActivity.class);
                            cropIntent.putExtra("flg", AnimeChooseKeypadImageActivity.this.landscape);
                            startActivityForResult(cropIntent, 7);
                            progressDialog.dismiss();
                            super.onPostExecute(result);
                        }

                        @Override
                        protected void onPreExecute() {
                            progressDialog = new ProgressDialog(AnimeChooseKeypadImageActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            progressDialog.setMessage("Please Wait");
                            progressDialog.show();
                            super.onPreExecute();
                        }
                    };
                    if (AppConstants.isAtLeastHoneycomb) {
                        loadCameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        loadCameraTask.execute();
                    }
                    break;

                // For request 100 the key backgrounds are detached and reattached before the
                // typeface and alphas are applied. It shows no toast or ad.
                case 100:
                    /** Refresh the keys */
                    try {
                        showProgressDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();
                                applyTypefaceAndColors();
                            }
                        }, 2000L);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        }, 3000L);
                    } catch (Exception ignored) {}
                    break;

                // Any other OK result, including request 7 from the crop screen, reloads the saved
                // photo for the current orientation.
                default:
                    try {
                        // Unlike updateKeyboardPreview, this path sets only the bitmap and leaves
                        // the view's background color as it was.
                        if (!landscape) {
                            keyboardImageView.setImageBitmap(
                                    BitmapFactory.decodeFile(getFilesDir() + "/" + "keyboard_image.png"));
                        } else {
                            keyboardImageView.setImageBitmap(
                                    BitmapFactory.decodeFile(getFilesDir() + "/" + "keyboard_image_land.png"));
                        }
                        // clearBgButton follows the current orientation's photo flag, and
                        // updateBackgroundVisibility below may show it again for a changed color.
                        if (!landscape) {
                            if (!AppConstants.isPhotoSet) {
                                clearBgButton.setVisibility(View.GONE);
                            } else {
                                clearBgButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!AppConstants.isLandscapePhotoSet) {
                                clearBgButton.setVisibility(View.GONE);
                            } else {
                                clearBgButton.setVisibility(View.VISIBLE);
                            }
                        }
                        // The choose button always stays visible after a photo flow.
                        chooseBgButton.setVisibility(View.VISIBLE);
                        updateBackgroundVisibility();
                        showProgressDialog();
                        // The usual two-second repaint and three-second dismissal, followed by an
                        // interstitial once the dialog closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearKeyBackgrounds();
                                applyKeyBackgrounds();
                                applyTypefaceAndColors();
                            }
                        }, 2000L);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showAdByRotation();
                            }
                        }, 3000L);
                    } catch (Exception ignored) {}
                    break;
            }
        }
    }

    // =========================================================================
    // onBackPressed
    // =========================================================================
    @Override
    public void onBackPressed() {
        // RESULT_OK is set first, so the caller sees success on every path below.
        setResult(RESULT_OK);
        // When the screen was opened from the notification, the daily reminder alarm is cancelled
        // and set again, and the home screen is started before this screen finishes.
        if (notificationFlag) {
            // fiveMinNoti is reset to false; the commit inside the try below writes it together
            // with CurrentMiliSeconds.
            prefsEditor.putBoolean("fiveMinNoti", false);
            try {
                Intent AlarmService = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
                // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent before the old
                // alarm is cancelled with the new one.
                PendingIntent sender = PendingIntent.getService(getApplicationContext(), 0, AlarmService,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(sender);
                // The day comes from now plus notificationDelay, and the time of day is then
                // overwritten with the fixed hour, minute and second. Example: at 15:00 with a
                // one-hour delay and a 10:00:00 setting, the first trigger is 10:00 today, which
                // has passed, so it fires at once and then every day.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis() + AppConstants.notificationDelay);
                prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
                prefsEditor.commit();
                cal.set(Calendar.HOUR_OF_DAY, AppConstants.notificationHour);
                cal.set(Calendar.MINUTE, AppConstants.notificationMinute);
                cal.set(Calendar.SECOND, AppConstants.notificationSecond);
                // RTC_WAKEUP wakes the device at the trigger time, and INTERVAL_DAY repeats it
                // every 24 hours.
                am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, sender);
            } catch (Exception ignored) {}
            // Started before finish(), so the home screen replaces this one when it closes.
            startActivity(new Intent(getApplicationContext(), AnimeStartHomeActivity.class));
        }
        // isBackFull, false when missing, decides whether leaving shows an interstitial.
        if (prefs.getBoolean("isBackFull", false)) {
            showAdByRotation();
        }
        // finish() leads to onDestroy, which repeats the alarm setup when the notification flag is
        // set.
        finish();
    }

    // =========================================================================
    // onCreate
    // =========================================================================
    /**
     * Main activity creation: loads the keypad customisation layout, binds views,
     * loads the theme key backgrounds and sets up the background, color and font sections.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.image_choose_keypad_activity_green);

        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom);

        // getExtras() must not be null, so the launching intent has to carry extras. A missing
        // NotificationFlg key reads as false.
        notificationFlag = getIntent().getExtras().getBoolean("NotificationFlg");
        // The storage state is read now and used below to choose where tempPhotoFile lives.
        String state = Environment.getExternalStorageState();
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The editor and ad manager exist before any listener can fire, since every save path uses
        // prefsEditor.
        adManager = new AdManager(getApplicationContext());
        // Interstitials start loading now so one may be ready by the first showAdByRotation call.
        loadInterstitials();

        Typeface headingFont = Typeface.createFromAsset(getAssets(), "book.otf");
        ((TextView) findViewById(R.id.textHeader)).setTypeface(headingFont);

        // tempPhotoFile is at the external storage root when it is mounted and in internal files
        // otherwise. The field is static, so all instances share the path.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpeg");
        }

        chooseBgButton = (ImageButton) findViewById(R.id.btnChooseBg);
        clearBgButton = (ImageButton) findViewById(R.id.btnClearBg);
        keyboardPreviewLayout = (RelativeLayout) findViewById(R.id.keyboardPreview);
        buttonLayout = (RelativeLayout) findViewById(R.id.buttonLayout);
        percentageText = (TextView) findViewById(R.id.percentage);
        weightLayout = (LinearLayout) findViewById(R.id.relativeChangeWight);

        fontButton = (ImageButton) findViewById(R.id.buttonFont);
        colorButton = (ImageButton) findViewById(R.id.buttonColor);
        changeBgColorButton = (ImageButton) findViewById(R.id.buttonchangeBgColor);

        // The three tab buttons each show one of the font color, font and background sections and
        // set the pressed drawable on themselves. The layouts they use are bound later in
        // setupFontLists, before any click can arrive.
        changeBgColorButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // The background section also holds the photo and opacity controls, through
                // imageLayout.
                imageLayout.setVisibility(View.VISIBLE);
                fontColorLayout.setVisibility(View.GONE);
                fontSelectLayout.setVisibility(View.GONE);
                changeBgColorButton.setBackgroundResource(R.drawable.bgcolor_presed);
                fontButton.setBackgroundResource(R.drawable.preview_font_unpresed);
                colorButton.setBackgroundResource(R.drawable.preview_color_unpresed);
            }
        });

        // Selects the font list section.
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
                fontColorLayout.setVisibility(View.GONE);
                fontSelectLayout.setVisibility(View.VISIBLE);
                changeBgColorButton.setBackgroundResource(R.drawable.bgcolor_unpresed);
                fontButton.setBackgroundResource(R.drawable.preview_font_presed);
                colorButton.setBackgroundResource(R.drawable.preview_color_unpresed);
            }
        });

        // Selects the label color section.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
                fontColorLayout.setVisibility(View.VISIBLE);
                fontSelectLayout.setVisibility(View.GONE);
                changeBgColorButton.setBackgroundResource(R.drawable.bgcolor_unpresed);
                fontButton.setBackgroundResource(R.drawable.preview_font_unpresed);
                colorButton.setBackgroundResource(R.drawable.preview_color_presed);
            }
        });

        // Opens the share and rate popup anchored to this button.
        keyboardSettingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        keyboardSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** Show popup menu with share and rate options */
                showPopupMenu(getApplicationContext(), keyboardSettingButton);
            }
        });

        // bindKeyViews uses percentageText, which is bound above, and it must run before any
        // repaint, which uses the views it binds.
        bindKeyViews();
        // The listeners are field initializers, so they already exist when this line attaches
        // them.
        chooseBgButton.setOnClickListener(chooseImageListener);
        clearBgButton.setOnClickListener(clearBgListener);

        // The first visibility is based on the portrait photo flag, since landscape starts false.
        if (!AppConstants.isPhotoSet) {
            clearBgButton.setVisibility(View.GONE);
        } else {
            clearBgButton.setVisibility(View.VISIBLE);
        }
        chooseBgButton.setVisibility(View.VISIBLE);
        // Must be bound before updateKeyboardPreview below and before any orientation click.
        keyboardImageView = (ImageView) findViewById(R.id.iv_image);

        // The digits are joined as text. folderPosition 1 and theme_no 4 give "24", which falls in
        // the second range and becomes 11.
        try {
            int pos = prefs.getInt("theme_no", 0);
            int themenumber = Integer.parseInt("" + (prefs.getInt("folderPosition", 0) + 1) + pos);
            if (themenumber < 17) {
                themeIndex = themenumber - 10;
            } else if (themenumber < 30) {
                themeIndex = themenumber - 13;
            } else if (themenumber < 40) {
                themeIndex = themenumber - 16;
            }
        } catch (Exception ignored) {
            themeIndex = 0;
        }

        // This stored "tmpPos" is the slot that picks the key and top bar drawables below.
        themeIndex = prefs.getInt("tmpPos", 0);

        // Built-in themes take both drawables from the tmpPos slot. External themes decode them
        // from the theme folder under AppConstants.THEME_DIR_PATH.
        if (!AppConstants.isExternalTheme) {
            // The cast requires every keyDrawableIds resource to be a nine-patch image.
            keyBackground = (NinePatchDrawable) getResources().getDrawable(keyDrawableIds[prefs.getInt("tmpPos", 0)]);
            topBgDrawable = getResources().getDrawable(topBgDrawableIds[prefs.getInt("tmpPos", 0)]);
        } else {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // ARGB_8888 keeps full alpha in the decoded key image.
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                String path;
                String theme = AppConstants.THEME_DIR_PATH + "/theme" + AppConstants.themeNumber + "/";
                // densityDpi chooses the folder: 120 and 160 use mdpi, 240 uses hdpi, 320 uses
                // xhdpi and 480 uses xxhdpi. 640 and every other value read xhdpi.
                int dpi = getResources().getDisplayMetrics().densityDpi;
                Bitmap pl_base_image = null;

                if (dpi == 120) {
                    pl_base_image = BitmapFactory.decodeFile(theme + "drawable-mdpi/key_unpresed.9.png", opts);
                } else if (dpi == 160) {
                    pl_base_image = BitmapFactory.decodeFile(theme + "drawable-mdpi/key_unpresed.9.png", opts);
                } else if (dpi == 240) {
                    pl_base_image = BitmapFactory.decodeFile(theme + "drawable-hdpi/key_unpresed.9.png", opts);
                } else if (dpi == 320) {
                    pl_base_image = BitmapFactory.decodeFile(theme + "drawable-xhdpi/key_unpresed.9.png", opts);
                } else if (dpi == 480) {
                    pl_base_image = BitmapFactory.decodeFile(theme + "drawable-xxhdpi/key_unpresed.9.png", opts);
                } else if (dpi == 640) {
                    path = theme + "drawable-xxxhdpi/key_unpresed.9.png";
                    pl_base_image = BitmapFactory.decodeFile(theme + "drawable-xhdpi/key_unpresed.9.png", opts);
                } else {
                    pl_base_image = BitmapFactory.decodeFile(theme + "drawable-xhdpi/key_unpresed.9.png", opts);
                }

                // top_bg.png sits at the theme root without density folders. createFromPath
                // returns null when it is missing, which the fallback below handles.
                topBgDrawable = Drawable.createFromPath(AppConstants.THEME_DIR_PATH + "/theme" + AppConstants.themeNumber + "/" + "top_bg" + ".png");
                // Builds the key drawable from the decoded image. An exception leaves
                // keyBackground null for the fallback below.
                ninePatchBackground = NinePatchHelper.createNinePatch(getResources(), pl_base_image, null);
                keyBackground = ninePatchBackground;
            } catch (Exception e) {
            }
            // Both fallbacks use the built-in tmpPos slot, so the repaint methods never receive a
            // null drawable.
            if (keyBackground == null) {
                keyBackground = (NinePatchDrawable) getResources().getDrawable(keyDrawableIds[prefs.getInt("tmpPos", 0)]);
            }
            if (topBgDrawable == null) {
                topBgDrawable = getResources().getDrawable(topBgDrawableIds[prefs.getInt("tmpPos", 0)]);
            }
        }

        // Shows the choose and clear buttons if a color was stored earlier, then paints the
        // preview for portrait.
        updateBackgroundVisibility();
        updateKeyboardPreview();

        portraitButton = (ImageButton) findViewById(R.id.potraitButton);
        landscapeButton = (ImageButton) findViewById(R.id.landscapeButton);
        // Each orientation button switches the preview size and photo and repaints the keys. It
        // also makes itself unclickable so the mode cannot be chosen twice in a row.
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landscape = false;
                applyLayoutWeights(false);
                portraitButton.setBackgroundResource(R.drawable.port_presed);
                landscapeButton.setBackgroundResource(R.drawable.landscape_unpresed);
                // The progress dialog's dismissal later calls enableImageButtons, which makes both
                // orientation buttons clickable again.
                portraitButton.setClickable(false);
                landscapeButton.setClickable(true);
                // Portrait reads isPhotoSet and landscape reads isLandscapePhotoSet; they are the
                // only difference between the two handlers apart from the drawables.
                if (!AppConstants.isPhotoSet) {
                    clearBgButton.setVisibility(View.GONE);
                } else {
                    clearBgButton.setVisibility(View.VISIBLE);
                }
                chooseBgButton.setVisibility(View.VISIBLE);
                updateBackgroundVisibility();
                showProgressDialog();
                // The flag is set again inside both delayed runs and after them, so it is still
                // portrait when the delayed repaint runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyTypefaceAndColors();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        landscape = false;
                    }
                }, 2000L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        landscape = false;
                    }
                }, 3000L);
                landscape = false;
            }
        });
        // Mirror of the portrait handler with landscape true and the landscape photo flag.
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landscape = true;
                applyLayoutWeights(true);
                portraitButton.setBackgroundResource(R.drawable.port_unpresed);
                landscapeButton.setBackgroundResource(R.drawable.landscape_presed);
                portraitButton.setClickable(true);
                landscapeButton.setClickable(false);
                // clearBgButton follows the landscape photo, and updateBackgroundVisibility below
                // may still show it for a changed color.
                if (!AppConstants.isLandscapePhotoSet) {
                    clearBgButton.setVisibility(View.GONE);
                } else {
                    clearBgButton.setVisibility(View.VISIBLE);
                }
                chooseBgButton.setVisibility(View.VISIBLE);
                updateBackgroundVisibility();
                showProgressDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyTypefaceAndColors();
                        clearKeyBackgrounds();
                        applyKeyBackgrounds();
                        landscape = true;
                    }
                }, 2000L);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        landscape = true;
                    }
                }, 3000L);
                landscape = true;
            }
        });

        // The on-screen back button takes the same path as the system back key, with its alarm and
        // ad handling.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Binds the background and opacity section and its color list.
        setupBackgroundViews();
        // Binds the three tab layouts and the label color and font lists.
        setupFontLists();
        // First paint of fonts, colors and key backgrounds for the preview.
        refreshAfterChange();
    }

    /** Click listener for choosing background image from gallery or camera */
    View.OnClickListener chooseImageListener = new View.OnClickListener() {
        // Assigned when the activity is constructed, before onCreate runs. The dialog it opens
        // needs the buttons that onCreate binds.
        @Override
        public void onClick(View v) {
            /** Show dialog: Take Photo, Choose from Library, Cancel */
            showImageSourceDialog();
        }
    };

    /** Click listener for clearing background image */
    View.OnClickListener clearBgListener = new View.OnClickListener() {
        // Resets only the current orientation. Its color flag becomes false and its palette id 0,
        // then ThemeBackgroundTask drops its photo. Example: in landscape,
        // islandscapebgcolorchange becomes false and backgroundColorsetidLand 0, and the portrait
        // settings stay.
        @Override
        public void onClick(View v) {
            /** Clear the background color flag */
            if (!landscape) {
                AppConstants.portraitBgColorChanged = false;
                prefsEditor.putBoolean("ispotraitbgcolorchange", AppConstants.portraitBgColorChanged);
            } else {
                AppConstants.landscapeBgColorChanged = false;
                prefsEditor.putBoolean("islandscapebgcolorchange", AppConstants.landscapeBgColorChanged);
            }
            /** Reset selected background ID to 0 (default) */
            if (!landscape) {
                AppConstants.portraitBgColorId = 0;
                prefsEditor.putInt("backgroundColorsetid", AppConstants.portraitBgColorId);
            } else {
                AppConstants.landscapeBgColorId = 0;
                prefsEditor.putInt("backgroundColorsetidLand", AppConstants.landscapeBgColorId);
            }
            // The reset flags are written before the task starts.
            if (AppConstants.isAtLeastHoneycomb) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
            /** Start the background theme clearing task */
            if (AppConstants.isAtLeastHoneycomb) {
                // The task works off the UI thread and repaints the preview when it finishes.
                new AnimeChooseKeypadImageActivity.ThemeBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new AnimeChooseKeypadImageActivity.ThemeBackgroundTask().execute();
            }
            /** Cancel notification alarm if a photo is missing */
            if (!AppConstants.isPhotoSet || !AppConstants.isLandscapePhotoSet) {
                // The reminder alarm is cancelled whenever either orientation has no photo.
                cancelNotification();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Same reschedule as onBackPressed but without a try, so an exception here propagates.
        // Leaving by back press runs both, because finish() ends in onDestroy.
        if (notificationFlag) {
            prefsEditor.putBoolean("fiveMinNoti", false);
            Intent AlarmService = new Intent(getApplicationContext(), AnimeShowPhotoNotification.class);
            PendingIntent sender = PendingIntent.getService(getApplicationContext(),
                    0, AlarmService, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
            Calendar cal = Calendar.getInstance();
            // As in onBackPressed, the day comes from now plus the delay and the time of day from
            // the fixed fields.
            cal.setTimeInMillis(System.currentTimeMillis() + AppConstants.notificationDelay);
            prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
            prefsEditor.commit();
            cal.set(Calendar.HOUR_OF_DAY, AppConstants.notificationHour);
            cal.set(Calendar.MINUTE, AppConstants.notificationMinute);
            cal.set(Calendar.SECOND, AppConstants.notificationSecond);
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, sender);
        }
        // Runtime.gc() only asks the VM for a collection, which it may ignore.
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored here.
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, matching the single CAMERA permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // File URIs are not allowed in intents from Android 7 on
                Uri photoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, getPackageName() + ".provider", tempPhotoFile)
                        : Uri.fromFile(tempPhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Uses the same output file and request code 99 as the dialog path, so the camera
                // branch of onActivityResult handles it the same way.
                startActivityForResult(intent, 99);
            } else {
                // Without CAMERA no capture starts; the user can try again from the dialog.
                Toast.makeText(getApplicationContext(), "Please allow to Camera!", Toast.LENGTH_LONG).show();
            }
        }
    }

    // =========================================================================
    // Apply text color
    // =========================================================================
    /**
     * Applies the selected text color to all key icons and labels.
     * Persists the choice via prefsEditor.
     */
    void applyTextColor(boolean b) {
        // Copies selectedColor into the shared label color, marks it changed and stores both under
        // isColorCodeChange and textColorCode.
        AppConstants.textColor = selectedColor;
        // The changed flag is saved together with the color.
        AppConstants.isColorCodeChanged = true;
        prefsEditor.putBoolean("isColorCodeChange", AppConstants.isColorCodeChanged);
        prefsEditor.putInt("textColorCode", AppConstants.textColor);
        if (AppConstants.isAtLeastHoneycomb) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }
        // The repaint is delayed two seconds behind the non-cancelable dialog, and the dialog
        // closes at three seconds with a confirmation toast.
        showProgressDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTypefaceAndColors();
                clearKeyBackgrounds();
                applyKeyBackgrounds();
            }
        }, 2000L);
        // No interstitial follows a label color change, unlike the background color paths.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "Color Successfully Set", Toast.LENGTH_SHORT).show();
            }
        }, 3000L);
    }

    // =========================================================================
    // ThemeBackgroundTask inner class
    // =========================================================================
    /**
     * Background task that resets the theme background for the current
     * orientation and clears the matching photo flag.
     */
    class ThemeBackgroundTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute, so it is not null by the time onPostExecute dismisses it.
         */
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... params) {
            // The photo of the current orientation is dropped, so the selected theme shows again.
            if (!landscape) {
                // landscape is read here on the worker thread and again in onPostExecute, so it
                // must not change while the task runs. onPreExecute disables the orientation
                // buttons until onPostExecute re-enables them.
                AppConstants.resetPortraitBackground(getApplicationContext());
            } else {
                AppConstants.resetLandscapeBackground(getApplicationContext());
            }
            // Only the current orientation's photo flag is cleared, in memory and in prefs.
            if (!landscape) {
                AppConstants.isPhotoSet = false;
                prefsEditor.putBoolean("isPhotoSet", AppConstants.isPhotoSet);
            } else {
                AppConstants.isLandscapePhotoSet = false;
                prefsEditor.putBoolean("isLandScapePhotoSet", AppConstants.isLandscapePhotoSet);
            }
            // Flushed from the worker thread; the editor is the one shared with the UI-thread
            // handlers.
            if (AppConstants.isAtLeastHoneycomb) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, where the views can be changed.
            boolean isLandscape = landscape;
            // A white background sits behind the theme image; if the image file is missing, the
            // preview stays plain white.
            keyboardImageView.setBackgroundColor(Color.WHITE);
            if (!isLandscape) {
                keyboardImageView.setImageBitmap(
                        BitmapFactory.decodeFile(getFilesDir() + "/" + "keyboard_image.png"));
            } else {
                keyboardImageView.setImageBitmap(
                        BitmapFactory.decodeFile(getFilesDir() + "/" + "keyboard_image_land.png"));
            }
            // Hidden first and then set from the photo flag. The flag was just cleared, so the
            // button stays hidden unless updateBackgroundVisibility shows it for a color still
            // marked changed.
            clearBgButton.setVisibility(View.GONE);
            if (!landscape ? !AppConstants.isPhotoSet : !AppConstants.isLandscapePhotoSet) {
                clearBgButton.setVisibility(View.GONE);
            } else {
                clearBgButton.setVisibility(View.VISIBLE);
            }
            chooseBgButton.setVisibility(View.VISIBLE);
            // Shows both buttons again if a color is still marked changed for this orientation or
            // for both.
            updateBackgroundVisibility();
            // Repaints at once, without the two-second delay used elsewhere, because this task's
            // dialog already covers the wait.
            applyTypefaceAndColors();
            clearKeyBackgrounds();
            applyKeyBackgrounds();
            // The buttons are re-enabled before the dialog closes, undoing disableImageButtons
            // from onPreExecute.
            enableImageButtons();
            pd.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it stays until onPostExecute dismisses it.
            pd = new ProgressDialog(AnimeChooseKeypadImageActivity.this);
            pd.setTitle("Please Wait..");
            pd.setMessage("Setting Theme Background");
            pd.setCancelable(false);
            // The buttons are blocked so no orientation switch or new photo flow starts during the
            // reset.
            disableImageButtons();
            pd.show();
            super.onPreExecute();
        }
    }
}
