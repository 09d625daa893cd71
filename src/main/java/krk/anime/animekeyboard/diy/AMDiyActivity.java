package krk.anime.animekeyboard.diy;

import app.background.BackgroundUtils;
import app.background.ThemeState;

import app.diy.adapter.BackgroundSwitchAdapter;
import app.diy.adapter.BgTitleAdapter;
import app.diy.adapter.ColorOptionAdapter;
import app.diy.adapter.ColorSettingsAdapter;
import app.diy.adapter.FallingTransparencyAdapter;
import app.diy.adapter.SoundController;
import app.diy.adapter.SoundVolumeAdapter;
import app.diy.adapter.SparkleTransparencyAdapter;
import app.diy.adapter.TransparencyAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.custom_views.AMMySimAnimView;
import krk.anime.animekeyboard.custom_views.AMMySnowLayout;
import krk.anime.animekeyboard.custom_views.Twinkle;
import krk.anime.animekeyboard.diy.models.AMCustomBgTitle;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;
import krk.anime.animekeyboard.diy.models.AMStaticThemeModel;
import anime.animekeyboard.effects.AMEffectController;
import anime.animekeyboard.effects.TapEffectView;

import org.apache.commons.io.FileUtils;
import state.DiyState;

public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {

    public interface Callback { void onFinished(); }

    // ── Shared constants & static fields ──────────────────────────────────────
    public static int   designWidth  = 780;
    public static int   designHeight = 1080;
    public static int   bufferSize   = 8192;
    public static int   clickSoundId;
    public static boolean settingChanged;
    public static boolean themeEdited;
    public static boolean compactTabs;
    public static boolean themeSaved;
    public static Drawable    barDrawable;
    public static ThemeState  themeState;

    // ── Shared preferences ─────────────────────────────────────────────────────
    public static SharedPreferences       preferences;
    public static SharedPreferences.Editor preferencesEditor;

    // ── Static UI references ───────────────────────────────────────────────────
    public static SoundPool             soundPool;
    public static ViewPager2            pager2;
    public static AMNonSwipeableViewPager           pager;
    public static DiscreteScrollView                carousel;
    public static RecyclerView                      recyclerList;
    public static GridView                          gridView;
    public static LinearLayout                      bottomBar;
    public static LinearLayout                      bottomBar2;
    public static LinearLayout                      bottomPanel;
    public static LinearLayout                      leftPanel;
    public static LinearLayout                      rightPanel;
    public static RelativeLayout                    backgroundLayout;
    public static RelativeLayout                    mainPanel;
    public static RelativeLayout                    animationLayer;
    public static RelativeLayout                    previewLayoutOne;
    public static ImageView previewImage;
    public static ImageView backgroundGifImage;
    public static ImageView emojiImage;
    public static ImageView extraImage1, extraImage2, extraImage3, extraImage4, extraImage5, extraImage6;
    public static ImageView bannerImage, bannerImage2;
    public static ImageView menuIcon1, menuIcon2, menuIcon3, menuIcon4;
    public static ImageView keyPreviewImage1, keyPreviewImage2, keyPreviewImage3, keyPreviewImage4, keyPreviewImage5;
    public static ImageView keyPreviewImage6, keyPreviewImage7, keyPreviewImage8, keyPreviewImage9, enterKeyImage;
    public static ImageView keyIconView10, keyIconView11, keyIconView12, keyIconView13, keyIconView14, keyIconView15;
    public static ImageView keyIconView17, keyIconView18, keyIconView19, keyIconView20, keyIconView21;
    public static ImageView keyIconView23, keyIconView24, keyIconView25, keyIconView26, keyIconView27;
    public static ImageView iconImage;
    public static ImageView gifSmallPreview;
    public static ImageView gifBigPreview;
    public static TextView headerText;
    public static TextView hintTextView;
    public static ArrayList<AMCustomBgTitle> bgTitles;
    public static LayoutInflater inflater;
    public static Bitmap backgroundBitmap2;
    public static AMDiyActivity instance;
    public static SoundVolumeAdapter seekBarController;
    public static ColorOptionAdapter colorOptionAdapter;
    public static ColorSettingsAdapter colorPicker;
    public static BackgroundSwitchAdapter backgroundSwitchAdapter;
    public static TransparencyAdapter    animationAdapter;
    public static FallingTransparencyAdapter fallingAdapter;
    public static SparkleTransparencyAdapter sparkleAdapter;
    public static SoundController soundController;

    // ── DIY state fields ────────────────────────────────────────────────────────
    public RelativeLayout rootLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout topLayout;
    public RelativeLayout contentLayout;
    public RelativeLayout effectContainer;
    public String themeSource;
    public String staticThemeDir;
    public String defaultThemeDir;
    public File   dataDir;
    public File   themeFile;
    public String[] fileNames;
    public String dialogMessage        = "";
    public String animationPath;
    public String cropPath             = "";
    public String backgroundPath;
    public String backgroundImagePath;
    public String fallingPath;
    public DisplayMetrics  displayMetrics;
    public Context context;
    public TextView bgTitle;
    public TextView bgLabel;
    public TextView countTextView;
    public TextView counterText;
    public TextView hintText;
    public TextView hintLabel;
    public TextView keyLabel1, keyLabel3, keyLabel5, keyLabel6, keyLabel8, keyLabel10, keyLabel13, keyLabel14, keyLabel27;
    public TextView buttonText, buttonLabel;
    public TextView captionText, captionView;
    public TextView footerText,  footerView;
    public TextView headerText2, headerView;
    public TextView blurLabel, alphaLabel;
    public TextView titleText, valueText, labelText, infoText, statusText;
    public ImageView backgroundImage;
    public ImageView thumbImage;
    public View overlayView;
    public WindowManager windowManager;
    public WindowManager systemWindowManager;
    public Display       display;
    public Display       defaultDisplay;
    public LayoutInflater layoutInflater;
    public Typeface currentTypeface;
    public AMEffectController effectHelper;
    public AdManager adHelper;
    public AMMySimAnimView   simAnimView;
    public AMMySnowLayout    snowLayout;
    public Twinkle           sparkleView;
    public TapEffectView     effectView;
    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor prefsEditor;
    public PowerManager      powerManager;
    public PowerManager.WakeLock wakeLock;
    public SensorManager     sensorManager;
    /**
     * Created with the activity, so it is bound to the looper of the thread constructing it.
     */
    public Handler handler            = new Handler();
    public boolean isBusy             = false;
    public boolean isChanged;
    public boolean isEdited;
    public long    lastClickTime      = 0L;
    public int     keyHeightDp        = 100;
    public int     selectedTextColor;
    public int     fallingAlpha;
    public float   scaleFactor;
    public Bitmap  backgroundBitmap;
    public Bitmap  previewBitmap;
    public Bitmap  tempBitmap         = null;
    public Bitmap  bgBitmap;
    public Bitmap  bitmapBg1, bitmapBg2, bitmapBg3, bitmapBg4, bitmapBg5, bitmapBg6;
    public Bitmap  cacheBitmap1, cacheBitmap2, cacheBitmap3, cacheBitmap4, cacheBitmap5, cacheBitmap6;
    public ProgressDialog progressDialog;
    public AMStaticThemeModel    staticTheme;
    public AMStaticThemeModel    staticThemeModel;
    public AMKeyboardThemeResources themeResources;
    public Drawable backgroundDrawable2;
    public BitmapDrawable backgroundDrawable3;
    public PopupWindow alphaPopup;
    public ProgressBar progressBar;
    public DiyPagerAdapter pagerAdapter;
    public AMMovableFloatingActionButton fabMain;
    public AMMovableFloatingActionButton fabSecondary;
    public NinePatchDrawable keyDrawable;
    public NinePatchDrawable backgroundPatch;
    public NinePatchDrawable backgroundDrawable;
    public NinePatchDrawable borderPatch;
    public NinePatchDrawable keyPatch;
    public NinePatchDrawable pressedPatch;
    public AThemeSdCard sdCardHelper;
    public AssetManager assetManager;
    public Boolean themeReady         = Boolean.FALSE;

    @SuppressLint({"WrongConstant"})
    public static void showPreviewLayer() {
        // 0 is View.VISIBLE. bottomBar2 is shown only while mainPanel is visible and is never
        // hidden here.
        if (mainPanel.getVisibility() == 0) {
            bottomBar2.setVisibility(0);
        }
    }

    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // Keeps pager2 on the given page and highlights the matching tab. Compact mode has no
        // tab_imgalary or tab_imng, so its remaining tabs sit two positions lower. An index
        // outside the known range falls back to tab_imgalary in full mode and tab_imshape in
        // compact mode.
        @Override
        public void c(int position) {
            super.c(position);
            pager2.setCurrentItem(position);

            int tabId;
            if (!compactTabs) {
                switch (position) {
                    case 1: tabId = R.id.tab_imng; break;
                    case 2: tabId = R.id.tab_imshape; break;
                    case 3: tabId = R.id.tab_vid; break;
                    case 4: tabId = R.id.tab_dots; break;
                    case 5: tabId = R.id.tab_font; break;
                    case 6: tabId = R.id.tab_sound; break;
                    default: tabId = R.id.tab_imgalary; break;
                }
            } else {
                if (position == 0) {
                    selectTab(R.id.tab_imshape);
                    return;
                }
                if (position == 1) { selectTab(R.id.tab_vid); return; }
                if (position == 2) { selectTab(R.id.tab_dots); return; }
                if (position == 3) { selectTab(R.id.tab_font); return; }
                if (position != 4) {
                    selectTab(R.id.tab_imshape);
                    return;
                }
                tabId = R.id.tab_sound;
            }
            selectTab(tabId);
        }
    };

    public CFAlertDialog.Builder quitDialogBuilder = null;

    /**
     * Does nothing while quitDialogBuilder is null, which is the state after a failed build. If
     * showing throws, the activity is closed instead.
     */
    private void showQuitDialog() {
        try {
            CFAlertDialog.Builder builder = this.quitDialogBuilder;
            if (builder != null) {
                builder.D();
            }
        } catch (Exception e) {
            closeActivity();
        }
    }

    @SuppressLint({"WrongConstant"})
    public static void showSeekPanel() {
        // 0 is View.VISIBLE and 8 is View.GONE. This and showPanelOther each leave exactly one of
        // the two panels visible.
        leftPanel.setVisibility(0);
        rightPanel.setVisibility(8);
    }

    public static void updateSeekProgress() {
        if (seekBarController != null) {
            // The raw volume is also stored in BackgroundUtils.cornerRadius, then divided by 100
            // for saving, so a volume of 75 is saved as 0.75.
            float volume = (BackgroundUtils.cornerRadius = SoundVolumeAdapter.getSoundVolume()) / 100.0F;
            seekBarController.saveSoundVolume(volume);
        }
    }

    /**
     * Returns a power of two that still leaves the decoded image at least reqWidth by reqHeight,
     * or 1 when the image already fits within both. For example, 4000x3000 against 780x1080 halves
     * to 2000 and 1500, which pass at 1 but fail at 2 (750 < 1080), so 2 is returned and the image
     * decodes at 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outHeight = options.outHeight;
        int outWidth  = options.outWidth;
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth  = outWidth  / 2;
            // Both halved sides must still reach the request; the loop stops as soon as either
            // would drop below it.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Chooses the full-screen ad from the "DiyThemeFull" preference. "admob" or "adx" always show
     * that source and "ad-adx" alternates. Any other value, including the default "none", shows
     * nothing.
     */
    private void applyFullAdsPolicy() {
        if (defaultPrefs.getString("DiyThemeFull", "none").equals("admob")) {
            adHelper.showAdmobAd();
        } else if (defaultPrefs.getString("DiyThemeFull", "none").equals("adx")) {
            adHelper.showAdxAd();
        } else if (defaultPrefs.getString("DiyThemeFull", "none").equals("ad-adx")) {
            // Alternates between the two ad sources on each call
            if (defaultPrefs.getBoolean("DiyThemeFullAds", true)) {
                // The flag defaults to true, so the first call shows AdMob. Committing the flipped
                // value makes the alternation carry over to later sessions.
                prefsEditor.putBoolean("DiyThemeFullAds", false);
                adHelper.showAdmobAd();
            } else {
                prefsEditor.putBoolean("DiyThemeFullAds", true);
                adHelper.showAdxAd();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    // Writes the stream to fileName, unzips it into cacheDir and deletes the archive.
    public static void copyStreamAndMove(InputStream inputStream, OutputStream outputStream,
                                         String fileName, String cacheDir) {
        // IOException, NullPointerException and any other Exception are swallowed, so a failed
        // copy or unzip is silent to the caller. The streams are closed here only when the whole
        // copy succeeds.
        File file;
        try {
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) break;
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            BackgroundUtils.unzip(fileName, cacheDir);
            file = new File(fileName);
        } catch (IOException | NullPointerException e) {
            file = new File(fileName);
        } catch (Exception e) {
            file = new File(fileName);
        } catch (Throwable throwable) {
            // Only Errors reach here, since every Exception is caught above. The archive is
            // deleted before the error propagates.
            new File(fileName).delete();
            throw throwable;
        }
        // Runs after success and after every swallowed exception, so the archive is removed even
        // when unzipping failed.
        file.delete();
    }

    /**
     * The colour is kept under a temporary key and flagged as changed; each put commits on its
     * own.
     */
    public static void applyPreviewColor(int color) {
        Log.w("msg", "setBgcolor-----------");
        previewImage.setImageBitmap(backgroundBitmap2);
        previewImage.setColorFilter(color);
        putPrefInt("live_preview_color_tmp", color);
        putPrefBoolean("preview_color_change", true);
    }

    /**
     * destDir is created before sourceDir is checked, so it can exist even when this throws. Once
     * both exist, neither may be a plain file.
     */
    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        if (!destDir.exists()) destDir.mkdirs();
        if (!sourceDir.exists()) {
            throw new IllegalArgumentException("sourceDir does not exist");
        }
        if (!sourceDir.isFile() && !destDir.isFile()) {
            copyDirectoryContents(sourceDir, destDir);
            return;
        }
        throw new IllegalArgumentException("Either sourceDir or destDir is not a directory");
    }

    public static void copyDirectoryContents(File sourceDir, File destDir) throws IOException {
        File[] listFiles = sourceDir.listFiles();
        // A null result from listFiles, as for a non-directory or unreadable path, is treated like
        // an empty directory.
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    File file2 = new File(destDir, file.getName());
                    System.out.println("CREATED DIR: " + file2.getAbsolutePath());
                    file2.mkdir();
                    // Subdirectories recurse through copyDirectory, so every level repeats its
                    // existence and type checks.
                    copyDirectory(file, file2);
                } else {
                    // Copy failures are swallowed per file, so one bad file does not stop the
                    // rest.
                    copyFileQuietly(file, new File("" + destDir, file.getName()));
                }
            }
        }
    }

    public static void copyFile(File source, File dest) throws IOException {
        FileInputStream fi = new FileInputStream(source);
        FileOutputStream fo = new FileOutputStream(dest);
        byte[] buf = new byte[1024];
        int len;
        while ((len = fi.read(buf)) > 0) {
            fo.write(buf, 0, len);
        }
        fi.close();
        fo.close();
    }

    /**
     * commit writes synchronously, so each of these setters blocks the calling thread until the
     * write finishes. preferencesEditor must be assigned before any call.
     */
    public static void putPrefBoolean(String key, boolean value) {
        preferencesEditor.putBoolean(key, value);
        preferencesEditor.commit();
    }

    public static void copyFileQuietly(File from, File to) {
        try { FileUtils.copyFile(from, to); } catch (IOException e) {}
    }

    public static void putPrefFloat(String key, float value) {
        preferencesEditor.putFloat(key, value);
        preferencesEditor.commit();
    }

    public static void putPrefInt(String key, int value) {
        preferencesEditor.putInt(key, value);
        preferencesEditor.commit();
    }

    /**
     * Reads the "_data" column of the first matching row. Returns null when the cursor is null or
     * has no rows.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String string;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                cursor.close();
                return string;
            }
            if (cursor != null) cursor.close();
            return null;
        } catch (Throwable throwable) {
            return selection;
        }
    }

    public static float getPrefFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Resolves a content, file or document URI to a filesystem path, or returns null when the kind
     * is not recognised. Google Photos URIs return their last path segment rather than a path.
     */
    @TargetApi(19)
    @RequiresApi(api = 19)
    public static String getPathFromUri(Context context, Uri uri) {
        Uri contentUri = null;
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        } else if (isExternalStorageDocument(uri)) {
            // Document ids here take the form "volume:relative/path". Only the "primary" volume
            // maps to external storage, and an id without a colon makes split[1] throw.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        } else if (isDownloadsDocument(uri)) {
            // The document id must parse as a long; a non-numeric id throws NumberFormatException.
            Uri withAppendedId = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    Long.valueOf(DocumentsContract.getDocumentId(uri)));
            return getDataColumn(context, withAppendedId, null, null);
        } else if (isMediaDocument(uri)) {
            // For "image:42" this queries the images table with _id=42. A type other than image,
            // video or audio leaves contentUri null.
            String[] mediaParts = DocumentsContract.getDocumentId(uri).split(":");
            String type = mediaParts[0];
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{mediaParts[1]});
        } else {
            return null;
        }
    }

    public static void hidePreviewPanel() {
        backgroundLayout.setVisibility(8);
    }

    @SuppressLint({"WrongConstant"})
    public static void showPanelOther() {
        leftPanel.setVisibility(8);
        rightPanel.setVisibility(0);
    }

    private void buildQuitDialog() {
        View view = View.inflate(getApplicationContext(), 2131624039, null);
        bindQuitViews((RelativeLayout) view.findViewById(2131427437));
        try {
            CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).q(view)
                    .C("Quit without saving.").v("Do you want to discard your created theme?").g(false);
            int color = getResources().getColor(2131100618);
            CFAlertDialog.CFAlertActionStyle style = CFAlertDialog.CFAlertActionStyle.POSITIVE;
            CFAlertDialog.CFAlertActionAlignment alignment = CFAlertDialog.CFAlertActionAlignment.JUSTIFIED;
            (quitDialogBuilder = builder.addButton("Yes", -1, color, style, alignment,
                            (dialog, which) -> onQuitConfirmed(dialog, which))
                    .addButton("No", -1, getResources().getColor(2131099896), CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                            alignment, (dialog, which) -> onQuitDeclined(dialog, which))).b();
        } catch (Exception e) {
            // A null builder makes showQuitDialog do nothing rather than throw.
            quitDialogBuilder = null;
        }
    }

    /**
     * Binds the title carousel to the pager. Each newly centred title moves the pager to the same
     * index, sets the DiyState flags, and shows or hides side panels according to which pager2
     * page is open. A null holder is ignored.
     */
    public static void setupBgTitleCarousel(ArrayList<AMCustomBgTitle> titles) {
        carousel.setAdapter(new BgTitleAdapter(titles));
        carousel.a2(new DiscreteScrollView.OnItemChangedListener<BgTitleAdapter.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable BgTitleAdapter.ViewHolder holder, int position) {
                if (holder != null) {
                    pager.setCurrentItem(position, true);
                    Log.w("msg", "Position==" + position);
                    // Title 1 is the only index that turns both DiyState flags off; every other
                    // index turns them on.
                    if (position == 1) {
                        DiyState.showOptions = false;
                        DiyState.showEffects = false;
                    } else {
                        DiyState.showOptions = true;
                        DiyState.showEffects = true;
                    }
                    holder.markSelected();
                    if (!compactTabs) {
                        // On pager2 pages 0 and 1, title 3 opens the seek panel and title 4 shows
                        // the background. On page 3 the same roles fall on titles 2 and 3. Any
                        // other page returns here and leaves the panels and preview as they were.
                        if (pager2.getCurrentItem() != 0 && pager2.getCurrentItem() != 1) {
                            if (pager2.getCurrentItem() != 3) {
                                return;
                            }
                            if (position == 2) {
                                showSeekPanel();
                            } else {
                                showPanelOther();
                            }
                            if (position == 3) {
                                showBackground();
                                return;
                            }
                        } else {
                            if (position == 3) {
                                showSeekPanel();
                            } else {
                                showPanelOther();
                            }
                            if (position == 4) {
                                showBackground();
                                return;
                            }
                        }
                    } else {
                        // Compact mode reacts only on pager2 page 1, with the same title offsets
                        // as page 3 of the full layout.
                        if (pager2.getCurrentItem() != 1) {
                            return;
                        }
                        if (position == 2) {
                            showSeekPanel();
                        } else {
                            showPanelOther();
                        }
                        if (position == 3) {
                            showBackground();
                            return;
                        }
                    }
                    // Reached whenever the background was not shown, so the preview panel is
                    // hidden for every other title.
                    hidePreviewPanel();
                }
            }
        });
        carousel.c2(new DiscreteScrollView.ScrollStateChangeListener<BgTitleAdapter.ViewHolder>() {
            @Override
            public void onScroll(float scrollPosition, int currentPosition, int newPosition,
                                 @Nullable BgTitleAdapter.ViewHolder currentHolder,
                                 @Nullable BgTitleAdapter.ViewHolder newHolder) {}

            @Override
            public void c(@NonNull BgTitleAdapter.ViewHolder holder, int position) {}

            // Clears the mark on the holder leaving the centre. Together with markSelected above,
            // this keeps only one title marked.
            @Override
            public void b(@NonNull BgTitleAdapter.ViewHolder holder, int position) {
                holder.clearSelected();
            }
        });
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private void onQuitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The follow-up step runs 300 ms after the dismissal, posted to this thread's looper.
        new Handler().postDelayed(new DelayedDismiss(this, dialog), 300L);
    }

    private void onQuitDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Rebuilds the dialog so the next quit request starts from a fresh builder.
        buildQuitDialog();
    }
}
