package krk.anime.animekeyboard.diy;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.Glide;
import java.io.File;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;

/**
 * Theme-editor screen. The key and preview views are static, so every instance of this activity
 * shares one set, and both click handlers below write into them directly.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {
    public static ImageView keyIconView10;
    public static ImageView keyIconView11;
    public static ImageView keyIconView12;
    public static ImageView keyIconView13;
    public static ImageView keyIconView14;
    public static ImageView keyIconView15;
    public static ImageView keyIconView17;
    public static ImageView keyIconView18;
    public static ImageView keyIconView19;
    public static ImageView keyIconView20;
    public static ImageView keyIconView21;
    public static ImageView keyIconView23;
    public static ImageView keyIconView24;
    public static ImageView keyIconView25;
    public static ImageView keyIconView26;
    public static ImageView keyIconView27;
    public static ImageView keyPreviewImage1;
    public static ImageView keyPreviewImage2;
    public static ImageView keyPreviewImage3;
    public static ImageView keyPreviewImage4;
    public static ImageView keyPreviewImage5;
    public static ImageView keyPreviewImage6;
    public static ImageView keyPreviewImage7;
    public static ImageView keyPreviewImage8;
    public static ImageView keyPreviewImage9;
    public static ImageView extraImage1;
    public static ImageView extraImage2;
    public static ImageView extraImage3;
    public static ImageView extraImage4;
    public static ImageView extraImage5;
    public static ImageView extraImage6;
    public static ImageView emojiImage;
    public static ImageView backgroundGifImage;
    public DiyPagerAdapter pagerAdapter;
    public NinePatchDrawable backgroundPatch;
    public String backgroundPath;
    public WindowManager windowManager;
    public NinePatchDrawable animationPatch;
    public NinePatchDrawable spaceKeyPatch;
    public Bitmap previewBitmap;
    public Bitmap backgroundBitmap;
    public String previewPath;
    public Bitmap cachedBitmap;
    public Bitmap spaceKeyBitmap;
    public SharedPreferences.Editor sharedPreferencesEditor;
    public String animationPath;
    public String themeSource;
    public AssetManager assetManager;
    public AMKeyboardThemeResources themeResources;
    public TextView titleText;
    public TextView labelText;
    public String currentThemeName;
    public String selectedValue = "";


    /**
     * Restores the image of the tapped view from the current theme. Views in the first chain go
     * through loadThemeImage. The rest are rebuilt here from the online bitmaps or from a local
     * file. Any id matched in neither place does nothing beyond the optional click sound.
     */
    public void getPressClick(View view) {
        // The click sound plays only when a temporary sound path is stored. An empty string means
        // no sound is chosen.
        if (!getPreferenceString("sound_path_tmp").equals("")) {
            playClickSound();
        }
        ImageView imgView;
        // Ids are compared as raw integers, so these branches must be kept in step with the ones
        // in getPressClickForEdit. The order does not matter because every id appears once.
        if (view.getId() == 2131427612) {
            imgView = keyIconView17;
        } else if (view.getId() == 2131427620) {
            imgView = keyIconView23;
        } else if (view.getId() == 2131427599) {
            imgView = keyPreviewImage5;
        } else if (view.getId() == 2131427613) {
            imgView = keyIconView18;
        } else if (view.getId() == 2131427617) {
            imgView = keyIconView20;
        } else if (view.getId() == 2131427622) {
            imgView = keyIconView25;
        } else if (view.getId() == 2131427618) {
            imgView = keyIconView21;
        } else if (view.getId() == 2131427603) {
            imgView = keyPreviewImage9;
        } else if (view.getId() == 2131427610) {
            imgView = keyIconView15;
        } else if (view.getId() == 2131427611) {
            imgView = backgroundGifImage;
        } else if (view.getId() == 2131427593) {
            imgView = keyPreviewImage1;
        } else if (view.getId() == 2131427614) {
            imgView = keyIconView19;
        } else if (view.getId() == 2131427597) {
            imgView = keyPreviewImage4;
        } else if (view.getId() == 2131427600) {
            imgView = keyPreviewImage6;
        } else if (view.getId() == 2131427601) {
            imgView = keyPreviewImage7;
        } else if (view.getId() == 2131427602) {
            imgView = keyPreviewImage8;
        } else if (view.getId() == 2131427604) {
            imgView = keyIconView10;
        } else if (view.getId() == 2131427605) {
            imgView = keyIconView11;
        } else if (view.getId() == 2131427606) {
            imgView = keyIconView12;
        } else if (view.getId() == 2131427623) {
            imgView = keyIconView26;
        } else if (view.getId() == 2131427621) {
            imgView = keyIconView24;
        } else if (view.getId() == 2131427595) {
            imgView = keyPreviewImage3;
        } else if (view.getId() == 2131427619) {
            imgView = emojiImage;
        } else if (view.getId() == 2131427594) {
            imgView = keyPreviewImage2;
        } else if (view.getId() == 2131427608) {
            imgView = keyIconView14;
        } else if (view.getId() == 2131427607) {
            imgView = keyIconView13;
        } else {
            // the remaining views reload their image from the online bitmap, a nine-patch or a local file
            try {
                // Any exception is swallowed, including one from a null themeSource or a null
                // path. The view is then left as it was after the clear below.
                if (view.getId() == 2131427609) {
                    // Cleared first, so a failure further down leaves the view empty instead of
                    // still showing the previous image.
                    extraImage5.setImageBitmap(null);
                    // Online themes use bitmaps already held in memory. Any other source reads
                    // from a file path.
                    if (themeSource.equals("online")) {
                        extraImage5.setImageBitmap(backgroundBitmap);
                    } else {
                        // Nine-patch files use the NinePatchDrawable built beforehand. Any other
                        // file is decoded by Glide from a file Uri.
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage5);
                        } else {
                            extraImage5.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == 2131427616) {
                    extraImage3.setImageBitmap(null);

                    if (themeSource.equals("online")) {
                        extraImage3.setImageBitmap(backgroundBitmap);
                    } else {
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage3);
                        } else {
                            extraImage3.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == 2131427575) {
                    extraImage4.setImageBitmap(null);

                    if (themeSource.equals("online")) {
                        extraImage4.setImageBitmap(backgroundBitmap);
                    } else {
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage4);
                        } else {
                            extraImage4.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == 2131427577) {
                    extraImage2.setImageBitmap(null);
                    if (themeSource.equals("online")) {
                        extraImage2.setImageBitmap(backgroundBitmap);
                    } else {
                        if (!previewPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(previewPath))).into(extraImage2);
                        } else {
                            extraImage2.setImageDrawable(backgroundPatch);
                        }
                    }
                } else if (view.getId() == 2131427598) {
                    // These two views draw from animationPath, animationPatch and previewBitmap,
                    // not from the preview set used by the four views above.
                    extraImage6.setImageBitmap(null);
                    if (themeSource.equals("online")) {
                        extraImage6.setImageBitmap(previewBitmap);
                    } else {
                        if (!animationPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(animationPath))).into(extraImage6);
                        } else {
                            extraImage6.setImageDrawable(animationPatch);
                        }
                    }
                } else if (view.getId() == 2131427596) {
                    extraImage1.setImageBitmap(null);
                    if (themeSource.equals("online")) {
                        extraImage1.setImageBitmap(previewBitmap);
                    } else {
                        if (!animationPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(animationPath))).into(extraImage1);
                        } else {
                            extraImage1.setImageDrawable(animationPatch);
                        }
                    }
                } else if (view.getId() == 2131427585) {
                    keyIconView27.setImageBitmap(null);
                    // For a "new" theme with no backgroundPath, the in-memory space bitmap is
                    // used. That also keeps endsWith from being called on a null path. If
                    // themeSource is null, equals throws and the catch absorbs it.
                    if (themeSource.equals("online") || (themeSource.equals("new") && backgroundPath == null)) {
                        keyIconView27.setImageBitmap(spaceKeyBitmap);
                    } else {
                        if (!backgroundPath.endsWith(".9.png")) {
                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(backgroundPath))).into(keyIconView27);
                        } else {
                            keyIconView27.setImageDrawable(spaceKeyPatch);
                        }
                    }
                }
            } catch (Exception k) {
            }
            // Returning here keeps loadThemeImage from running with imgView unassigned.
            return;
        }
        loadThemeImage(imgView);
    }

    /**
     * Edit-mode counterpart of getPressClick. The same key views get the plain key background
     * through setKeyBackground. The remaining views are reset to drawables held in themeResources
     * rather than reloaded from files.
     */
    public void getPressClickForEdit(View view) {
        // Same rule as getPressClick: the sound plays only when a temporary sound path is set.
        if (!getPreferenceString("sound_path_tmp").equals("")) {
            playClickSound();
        }
        ImageView imgView;
        // find key view
        if (view.getId() == 2131427612) {
            imgView = keyIconView17;
        } else if (view.getId() == 2131427620) {
            imgView = keyIconView23;
        } else if (view.getId() == 2131427599) {
            imgView = keyPreviewImage5;
        } else if (view.getId() == 2131427613) {
            imgView = keyIconView18;
        } else if (view.getId() == 2131427617) {
            imgView = keyIconView20;
        } else if (view.getId() == 2131427622) {
            imgView = keyIconView25;
        } else if (view.getId() == 2131427618) {
            imgView = keyIconView21;
        } else if (view.getId() == 2131427603) {
            imgView = keyPreviewImage9;
        } else if (view.getId() == 2131427610) {
            imgView = keyIconView15;
        } else if (view.getId() == 2131427611) {
            imgView = backgroundGifImage;
        } else if (view.getId() == 2131427593) {
            imgView = keyPreviewImage1;
        } else if (view.getId() == 2131427614) {
            imgView = keyIconView19;
        } else if (view.getId() == 2131427597) {
            imgView = keyPreviewImage4;
        } else if (view.getId() == 2131427600) {
            imgView = keyPreviewImage6;
        } else if (view.getId() == 2131427601) {
            imgView = keyPreviewImage7;
        } else if (view.getId() == 2131427602) {
            imgView = keyPreviewImage8;
        } else if (view.getId() == 2131427604) {
            imgView = keyIconView10;
        } else if (view.getId() == 2131427605) {
            imgView = keyIconView11;
        } else if (view.getId() == 2131427606) {
            imgView = keyIconView12;
        } else if (view.getId() == 2131427623) {
            imgView = keyIconView26;
        } else if (view.getId() == 2131427621) {
            imgView = keyIconView24;
        } else if (view.getId() == 2131427595) {
            imgView = keyPreviewImage3;
        } else if (view.getId() == 2131427619) {
            imgView = emojiImage;
        } else if (view.getId() == 2131427594) {
            imgView = keyPreviewImage2;
        } else if (view.getId() == 2131427608) {
            imgView = keyIconView14;
        } else if (view.getId() == 2131427607) {
            imgView = keyIconView13;
        } else if (view.getId() == 2131427598) {
            imgView = extraImage6;
        } else if (view.getId() == 2131427596) {
            imgView = extraImage1;
        } else {
            // A null themeResources, or a null keyBackground, throws inside this try and is
            // ignored, leaving the view unchanged.
            try {
                if (view.getId() == 2131427609) {
                    extraImage5.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == 2131427616) {
                    extraImage3.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == 2131427575) {
                    extraImage4.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == 2131427577) {
                    extraImage2.setImageDrawable(themeResources.keyBackground.noPreview);
                } else if (view.getId() == 2131427585) {
                    // The space key gets its own drawable. The other four views share the
                    // noPreview one.
                    keyIconView27.setImageDrawable(themeResources.keyBackground.space);
                }
            } catch (Exception k) {
            }
            return;
        }

        // set plain background to edited keyboard id
        setKeyBackground(imgView);
    }
}
