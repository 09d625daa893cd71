package krk.anime.animekeyboard.diy;
import app.background.BackgroundUtils;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.Glide;
import java.io.File;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;

/**
 * Theme editor screen. Each preview key has a press/release handler pair. The release handlers
 * below route on the released view's id and redraw that key in its normal look.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {

    public static RelativeLayout mainPanel;
    public static ImageView keyPreviewImage1, keyPreviewImage2, keyPreviewImage3, keyPreviewImage4, keyPreviewImage5, keyPreviewImage6, keyPreviewImage7, keyPreviewImage8;
    public static ImageView keyPreviewImage9, keyIconView10, keyIconView11, keyIconView12, keyIconView13, keyIconView14, keyIconView15, backgroundGifImage, keyIconView17, keyIconView18;
    public static ImageView keyIconView19, keyIconView20, keyIconView21, emojiImage, keyIconView23, keyIconView24, keyIconView25, keyIconView26, keyIconView27;
    public static ImageView extraImage1, extraImage2, extraImage3, extraImage4, extraImage5, extraImage6;

    public String themeSource;
    public String backgroundPath ,bgPath,fallingPath,backgroundImagePath;
    public String dialogMessage = "";
    public Bitmap bgBitmap,fallingBitmap,backgroundImageBitmap ;
    public Bitmap previewBitmap;
    public WindowManager windowManager2;
    public Typeface currentTypeface;
    public AMKeyboardThemeResources themeResources;
    public long lastClickTime = 0;
    public SharedPreferences.Editor prefsEditor;
    public NinePatchDrawable keyDrawable;
    public NinePatchDrawable bgDrawable,backgroundDrawable;

    public TextView headerText2, hintText, descriptionText, headerView, hintLabel, hintView, descriptionTextView, captionView;
    public TextView keyLabel13, keyLabel14, captionText, keyLabel8, alphaLabel, bgLabel, keyLabel6, blurLabel, bgTitle, buttonLabel, keyLabel5, buttonText, keyLabel27;
    public TextView keyLabel10, counterText, footerView, footerText, keyLabel1, previewLabel, keyLabel3, countTextView;

    /**
     * Release handler for the preview keys. It draws the key's resting image from the current
     * theme source, then shows the key popup if the user setting allows it. Unknown ids do nothing
     * beyond closing any open popup.
     */
    public void getUnPressClick(View view) {

        // Closes any popup left from the press before a new one can open, so at most one popup is
        // up at a time.
        dismissPopup();

        if (view.getId() == R.id.previewView21) {
            loadPreviewImage(keyIconView17);
            // The key_popup setting defaults to true, so a popup shows unless the user has turned
            // it off.
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView17, counterText);
            }
            return;
        } else if (view.getId() == R.id.previewView29) {
            loadPreviewImage(keyIconView23);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView23, keyLabel6);
            }
            return;
        } else if (view.getId() == R.id.previewView8) {
            loadPreviewImage(keyPreviewImage5);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage5, captionView);
            }
            return;
        } else if (view.getId() == R.id.previewView22) {
            loadPreviewImage(keyIconView18);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView18, keyLabel1);
            }
            return;
        } else if (view.getId() == R.id.previewView26) {
            loadPreviewImage(keyIconView20);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView20, keyLabel3);
            }
            return;
        } else if (view.getId() == R.id.previewView31) {
            loadPreviewImage(keyIconView25);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView25, keyLabel8);
            }
            return;
        } else if (view.getId() == R.id.previewView27) {
            loadPreviewImage(keyIconView21);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView21, descriptionTextView);
            }
            return;
        } else if (view.getId() == R.id.previewView12) {
            loadPreviewImage(keyPreviewImage9);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage9, alphaLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView19) {
            loadPreviewImage(keyIconView15);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView15, hintView);
            }
            return;
        } else if (view.getId() == R.id.previewView20) {
            loadPreviewImage(backgroundGifImage);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(backgroundGifImage, keyLabel27);
            }
            return;
        } else if (view.getId() == R.id.previewView2) {
            loadPreviewImage(keyPreviewImage1);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage1, headerView);
            }
            return;
        } else if (view.getId() == R.id.previewView23) {
            loadPreviewImage(keyIconView19);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView19, bgTitle);
            }
            return;
        } else if (view.getId() == R.id.previewView6) {
            loadPreviewImage(keyPreviewImage4);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage4, footerText);
            }
            return;
        } else if (view.getId() == R.id.previewView9) {
            loadPreviewImage(keyPreviewImage6);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage6, headerText2);
            }
            return;
        } else if (view.getId() == R.id.previewView10) {
            loadPreviewImage(keyPreviewImage7);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage7, hintText);
            }
            return;
        } else if (view.getId() == R.id.previewView11) {
            loadPreviewImage(keyPreviewImage8);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage8, descriptionText);
            }
            return;
        } else if (view.getId() == R.id.previewView13) {
            loadPreviewImage(keyIconView10);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView10, keyLabel13);
            }
            return;
        } else if (view.getId() == R.id.previewView14) {
            loadPreviewImage(keyIconView11);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView11, keyLabel14);
            }
            return;
        } else if (view.getId() == R.id.previewView15) {
            loadPreviewImage(keyIconView12);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView12, captionText);
            }
            return;
        } else if (view.getId() == R.id.previewView30) {
            loadPreviewImage(keyIconView26);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView26, bgLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView28) {
            loadPreviewImage(keyIconView24);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView24, blurLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView3) {
            loadPreviewImage(keyPreviewImage3);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage3, buttonLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView25) {
            loadPreviewImage(emojiImage);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(emojiImage, keyLabel5);
            }
            return;
        } else if (view.getId() == R.id.previewView4) {
            loadPreviewImage(keyPreviewImage2);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage2, buttonText);
            }
            return;
        } else if (view.getId() == R.id.previewView17) {
            loadPreviewImage(keyIconView14);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView14, countTextView);
            }
            return;
        } else if (view.getId() == R.id.previewView16) {
            loadPreviewImage(keyIconView13);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView13, footerView);
            }
            return;
        } else if (view.getId() == R.id.previewView7) {
            // Every failure in this block is swallowed, including a null themeSource or a null
            // path. The key then stays blank and the popup below still opens.
            try {

                // Clears the old image first. If the branches below throw or the async load is
                // still running, the key shows nothing instead of a stale picture.
                extraImage6.setImageBitmap(null);

                // Order matters here. "online" is checked first, so an online theme never reads
                // backgroundImagePath. A "new" theme with no chosen file falls back to the decoded
                // bitmap. Any other source with a null path throws on endsWith and is caught
                // below.
                if (themeSource.equals("online") || (themeSource.equals("new") && backgroundImagePath == null)) {
                    extraImage6.setImageBitmap(backgroundImageBitmap);
                } else if (backgroundImagePath.endsWith(".9.png")) {
                    extraImage6.setImageDrawable(backgroundDrawable);
                } else {
                    // Glide is bound to the application context, not this activity. The request
                    // follows the app's lifecycle rather than being paused or cancelled with this
                    // screen.
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(backgroundImagePath)))
                            .into(extraImage6);
                }

            } catch (Exception exception) {
            }
            // Reached whether or not the image load above succeeded.
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage6, previewLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView1) {

            try {

                extraImage1.setImageBitmap(null);

                // Same source rule as the previewView7 branch: online or a path-less "new" theme
                // uses the bitmap, and a nine-patch file uses the drawable.
                if (themeSource.equals("online") || (themeSource.equals("new") && backgroundImagePath == null)) {
                    extraImage1.setImageBitmap(backgroundImageBitmap);
                } else if (backgroundImagePath.endsWith(".9.png")) {
                    extraImage1.setImageDrawable(backgroundDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(backgroundImagePath)))
                            .into(extraImage1);
                }

            } catch (Exception exception) {
            }
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage1, keyLabel10);
            }
            return;
        } else if (view.getId() == R.id.previewView18) {

            try {

                extraImage5.setImageBitmap(null);

                // These keys share fallingPath, fallingBitmap and keyDrawable, not the background
                // image fields. A change to one of these branches normally applies to all four.
                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage5.setImageBitmap(fallingBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage5.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage5);
                }

            } catch (Exception exception) {
            }
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage5, hintLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView24) {

            try {

                extraImage3.setImageBitmap(null);

                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage3.setImageBitmap(fallingBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage3.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage3);
                }

            } catch (Exception exception) {
            }
            // Unlike previewView18, this key and the previewView5, previewView32 and previewView33
            // keys never open a popup, whatever the setting.
            return;
        } else if (view.getId() == R.id.previewView5) {

            try {

                extraImage4.setImageBitmap(null);

                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage4.setImageBitmap(fallingBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage4.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage4);
                }

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.previewView32) {

            try {

                extraImage2.setImageBitmap(null);

                if (themeSource.equals("online") || (themeSource.equals("new") && fallingPath == null)) {
                    extraImage2.setImageBitmap(fallingBitmap);
                } else if (fallingPath.endsWith(".9.png")) {
                    extraImage2.setImageDrawable(keyDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(fallingPath)))
                            .into(extraImage2);
                }

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.previewView33) {

            try {

                keyIconView27.setImageBitmap(null);

                // This key is the only one driven by bgPath, bgBitmap and bgDrawable.
                if (themeSource.equals("online") || (themeSource.equals("new") && bgPath == null)) {
                    keyIconView27.setImageBitmap(bgBitmap);
                } else if (bgPath.endsWith(".9.png")) {
                    keyIconView27.setImageDrawable(bgDrawable);
                } else {
                    Glide.with(getApplicationContext()).load(Uri.fromFile(new File(bgPath)))
                            .into(keyIconView27);
                }

            } catch (Exception exception) {
            }
            return;
        } else {
            // Ids not listed are ignored, apart from the popup already being dismissed.
            return;
        }

    }

    /**
     * Release handler used in edit mode. Instead of loading image files, it applies drawables from
     * themeResources. It needs Android Q because StateListDrawable.getStateDrawable(int) became
     * public API at level 29.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void getUnPressClickForEdit(View view) {

        // As in getUnPressClick, any open popup is closed before the key is redrawn.
        dismissPopup();

        if (view.getId() == R.id.previewView21) {
            // The per-key look here comes from applyStateDrawable, not loadPreviewImage. Keep the
            // id-to-view and id-to-label pairs identical to getUnPressClick so both modes show the
            // same popup text.
            applyStateDrawable(keyIconView17);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView17, counterText);
            }
            return;
        } else if (view.getId() == R.id.previewView29) {
            applyStateDrawable(keyIconView23);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView23, keyLabel6);
            }
            return;
        } else if (view.getId() == R.id.previewView8) {
            applyStateDrawable(keyPreviewImage5);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage5, captionView);
            }
            return;
        } else if (view.getId() == R.id.previewView22) {
            applyStateDrawable(keyIconView18);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView18, keyLabel1);
            }
            return;
        } else if (view.getId() == R.id.previewView26) {
            applyStateDrawable(keyIconView20);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView20, keyLabel3);
            }
            return;
        } else if (view.getId() == R.id.previewView31) {
            applyStateDrawable(keyIconView25);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView25, keyLabel8);
            }
            return;
        } else if (view.getId() == R.id.previewView27) {
            applyStateDrawable(keyIconView21);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView21, descriptionTextView);
            }
            return;
        } else if (view.getId() == R.id.previewView12) {
            applyStateDrawable(keyPreviewImage9);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage9, alphaLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView19) {
            applyStateDrawable(keyIconView15);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView15, hintView);
            }
            return;
        } else if (view.getId() == R.id.previewView20) {
            applyStateDrawable(backgroundGifImage);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(backgroundGifImage, keyLabel27);
            }
            return;
        } else if (view.getId() == R.id.previewView2) {
            applyStateDrawable(keyPreviewImage1);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage1, headerView);
            }
            return;
        } else if (view.getId() == R.id.previewView23) {
            applyStateDrawable(keyIconView19);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView19, bgTitle);
            }
            return;
        } else if (view.getId() == R.id.previewView6) {
            applyStateDrawable(keyPreviewImage4);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage4, footerText);
            }
            return;
        } else if (view.getId() == R.id.previewView9) {
            applyStateDrawable(keyPreviewImage6);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage6, headerText2);
            }
            return;
        } else if (view.getId() == R.id.previewView10) {
            applyStateDrawable(keyPreviewImage7);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage7, hintText);
            }
            return;
        } else if (view.getId() == R.id.previewView11) {
            applyStateDrawable(keyPreviewImage8);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage8, descriptionText);
            }
            return;
        } else if (view.getId() == R.id.previewView13) {
            applyStateDrawable(keyIconView10);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView10, keyLabel13);
            }
            return;
        } else if (view.getId() == R.id.previewView14) {
            applyStateDrawable(keyIconView11);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView11, keyLabel14);
            }
            return;
        } else if (view.getId() == R.id.previewView15) {
            applyStateDrawable(keyIconView12);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView12, captionText);
            }
            return;
        } else if (view.getId() == R.id.previewView30) {
            applyStateDrawable(keyIconView26);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView26, bgLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView28) {
            applyStateDrawable(keyIconView24);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView24, blurLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView3) {
            applyStateDrawable(keyPreviewImage3);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage3, buttonLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView25) {
            applyStateDrawable(emojiImage);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(emojiImage, keyLabel5);
            }
            return;
        } else if (view.getId() == R.id.previewView4) {
            applyStateDrawable(keyPreviewImage2);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyPreviewImage2, buttonText);
            }
            return;
        } else if (view.getId() == R.id.previewView17) {
            applyStateDrawable(keyIconView14);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView14, countTextView);
            }
            return;
        } else if (view.getId() == R.id.previewView16) {
            applyStateDrawable(keyIconView13);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(keyIconView13, footerView);
            }
            return;
        } else if (view.getId() == R.id.previewView7) {
            // These two keys are handled like the others in edit mode, whereas getUnPressClick
            // loads the background image for them.
            applyStateDrawable(extraImage6);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage6, previewLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView1) {
            applyStateDrawable(extraImage1);
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage1, keyLabel10);
            }
            return;
        } else if (view.getId() == R.id.previewView18) {

            // Throws ClassCastException if noPreview is not a StateListDrawable, and
            // NullPointerException if themeResources or keyBackground is null. Both are swallowed.
            // The image is not cleared first, so the key keeps whatever it showed before.
            try {

                // Index 0 is the first state entry of the list drawable. It is shown directly, so
                // the key does not react to its pressed state here.
                extraImage5.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            if (getPreferenceBoolean(getResources().getString(R.string.key_popup), true)) {
                showPreviewPopup(extraImage5, hintLabel);
            }
            return;
        } else if (view.getId() == R.id.previewView24) {

            // No popup for this key or the following three, matching the non-edit handler.
            try {

                extraImage3.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.previewView5) {

            try {

                extraImage4.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.previewView32) {

            try {

                extraImage2.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.noPreview).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else if (view.getId() == R.id.previewView33) {

            try {

                // This key takes its drawable from keyBackground.space, not from noPreview like
                // the other keys.
                keyIconView27.setImageDrawable(((android.graphics.drawable.StateListDrawable) themeResources.keyBackground.space).getStateDrawable(0));

            } catch (Exception exception) {
            }
            return;
        } else {
            return;
        }

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {

        // mainPanel is static and may be null if no panel was set up. Back first leaves the main
        // panel for the options panel and stays on this screen; a second back reaches the reset
        // below.
        if (mainPanel != null && mainPanel.getVisibility() == View.VISIBLE) {
            switchToOptionsPanel();
            return;
        }

        // Drop the unsaved changes by restoring the initial values.
        BackgroundUtils.currentBackground = BackgroundUtils.initialBackground;
        // Every current* value is reset, not just the background, so none of the key, text color,
        // font or effect edits survive.
        BackgroundUtils.currentKeyBackground = BackgroundUtils.initialKeyBackground;
        BackgroundUtils.currentKeyTextColor = BackgroundUtils.initialKeyTextColor;
        BackgroundUtils.currentFont = BackgroundUtils.initialFont;
        BackgroundUtils.currentEffect = BackgroundUtils.initialEffect;

        // Runs only after all current* values are back to their initial ones.
        dismissAlert();

    }

}
