package krk.anime.animekeyboard.diy;

import app.background.BackgroundUtils;
import config.AppConfig;
import imaging.ImageLoader;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bumptech.glide.Glide;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.io.File;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.custom_views.AMMySnowLayout;
import anime.animekeyboard.effects.TapEffectView;

/**
 * Editor screen for a custom keyboard theme. Most view fields are static, so they point at the
 * views of whichever instance last ran bindViews, and other classes can reach them without a
 * reference to the activity.
 */
public class AMDiyActivity extends FragmentActivity implements View.OnTouchListener {
    public static TextView hintPreviewText;
    public static LinearLayout keyboardIconPanel;
    public static LinearLayout bottomBar;
    public static ImageView menuIcon1;
    public static ImageView menuIcon2;
    public static ImageView menuIcon3;
    public static ImageView menuIcon4;
    public static LinearLayout bottomBar2;
    public static ImageView enterKeyImage;
    public static ImageView keyPreviewImage1;
    public static ImageView keyPreviewImage2;
    public static ImageView keyPreviewImage3;
    public static ImageView keyPreviewImage4;
    public static GridView gridView;
    public static ImageView keyPreviewImage5;
    public static RecyclerView recyclerList;
    public static ImageView keyPreviewImage6;
    public static ImageView keyPreviewImage7;
    public static ImageView keyPreviewImage8;
    public static AMNonSwipeableViewPager pager;
    public static ImageView keyPreviewImage9;
    public static ImageView keyIconView10;
    public static ViewPager2 pager2;
    public static ImageView keyIconView11;
    public static LinearLayout bottomPanel;
    public static ImageView keyIconView12;
    public static RelativeLayout backgroundLayout;
    public static ImageView keyIconView13;
    public static TextView headerText;
    public static ImageView keyIconView14;
    public static ImageView keyIconView15;
    public static ImageView backgroundGifImage;
    public static ImageView keyIconView17;
    public static ImageView keyIconView18;
    public static ImageView keyIconView19;
    public static ImageView keyIconView20;
    public static ImageView keyIconView21;
    public static ImageView emojiImage;
    public static ImageView keyIconView23;
    public static ImageView keyIconView24;
    public static ImageView keyIconView25;
    public static ImageView keyIconView26;
    public static ImageView keyIconView27;
    public static ImageView extraImage1;
    public static ImageView extraImage2;
    public static ImageView extraImage3;
    public static ImageView extraImage4;
    public static ImageView extraImage5;
    public static ImageView extraImage6;
    public static AMDiyActivity instance;
    public static ImageView gifSmallPreview;
    public static ImageView gifBigPreview;
    public static ImageView bannerImage;
    public static ImageView bannerImage2;
    public static Drawable barDrawable;
    public static RelativeLayout mainPanel;
    public static Bitmap backgroundBitmap2;
    public static RelativeLayout animationLayer;
    public static RelativeLayout previewLayoutOne;
    public static ImageView previewImage;
    public static DiscreteScrollView carousel;
    public static ImageView numberRowImage;
    public static LinearLayout keypadFrame;
    public TextView keyLabel1;
    public Typeface currentTypeface;
    public TextView bgTitle;
    public TextView keyLabel3;
    public TextView descriptionTextView;
    public LayoutInflater inflater;
    public TextView keyLabel5;
    public TextView keyLabel6;
    public TextView blurLabel;
    public TextView keyLabel8;
    public TextView bgLabel;
    public TextView hintLabel;
    public TextView keyLabel10;
    public TextView keyLabel13;
    public TextView hintTextView;
    public ProgressBar progressBar;
    public TextView infoLabel;
    public ImageView backgroundImage;
    public AMMovableFloatingActionButton fabMain;
    public TextView keyLabel14;
    public AMMovableFloatingActionButton fabSecondary;
    public RelativeLayout backgroundHideLayout;
    public Bitmap bgBitmap;
    public RelativeLayout fontHideLayout;
    public Bitmap overlayBitmap;
    public ImageView cropImage;
    public Bitmap thumbnailBitmap;
    public NinePatchDrawable ninePatchDrawable;
    public TextView captionView;
    public TextView footerView;
    public View inflatedView;
    public TextView countTextView;
    public Drawable backgroundDrawable2;
    public AMMySnowLayout snowLayout;
    public TapEffectView effectView;
    public RelativeLayout effectContainer;
    public TextView headerView;
    public TextView hintView;
    public TextView buttonText;
    public TextView buttonLabel;
    public RelativeLayout bottomLayout;
    public TextView footerText;
    public TextView captionText;
    public TextView headerText2;
    public BitmapDrawable bitmapDrawable;
    public TextView hintText;
    public TextView descriptionText;
    public TextView keyLabel27;
    public TextView alphaLabel;
    public TextView counterText;

    // Progress 0 or 1 shows the plain bitmap; larger values blur it with that radius.
    public void updateProgress(final int progress) {
        // Negative values are not filtered; they take the blur branch below along with anything
        // above 1.
        Log.w("msg", "Progress==" + progress);
        if (progress != 1 && progress != 0) {
            try {
                // While previewLocked is set, neither branch touches previewImage, so the preview
                // keeps whatever it last showed.
                if (!AppConfig.previewLocked)
                    ImageLoader.with(this).radius(progress).sampling(1).from(backgroundBitmap2).into(previewImage);
            } catch (Exception ignored) {
            }
        } else {
            if (!AppConfig.previewLocked)
                previewImage.setImageBitmap(backgroundBitmap2);
        }
    }

    /**
     * Must run after the content view is set. Otherwise every findViewById here returns null, and
     * later methods fail when they first touch a view.
     */
    public void bindViews() {
        // Uses the static instance rather than this, so instance has to be assigned before this
        // call.
        this.inflater = (LayoutInflater) instance.getSystemService("layout_inflater");
        // Inflated with no parent, so this view is not attached to the screen. bottomPanel and
        // infoLabel below come from this detached tree, not from the activity layout.
        this.inflatedView = this.inflater.inflate(R.layout.dg_setting_menu3, null);
        this.fabMain = (AMMovableFloatingActionButton) findViewById(R.id.fab_main);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_lay);
        headerText = (TextView) findViewById(R.id.left_key_label);
        effectContainer = (RelativeLayout) findViewById(R.id.effect_container);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
        bottomBar2 = (LinearLayout) findViewById(R.id.bottom_bar2);
        fontHideLayout = (RelativeLayout) findViewById(R.id.background_hide_font);
        backgroundHideLayout = (RelativeLayout) findViewById(R.id.background_hide);
        fabSecondary = (AMMovableFloatingActionButton) findViewById(R.id.fab_secondary_1);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        recyclerList = (RecyclerView) findViewById(R.id.recycler);
        gridView = (GridView) findViewById(R.id.grid_view);

        keyIconView17 = (ImageView) findViewById(R.id.p4);
        keyIconView23 = (ImageView) findViewById(R.id.p10);
        keyPreviewImage5 = (ImageView) findViewById(R.id.preview13);
        keyIconView18 = (ImageView) findViewById(R.id.p5);
        keyIconView20 = (ImageView) findViewById(R.id.p7);
        keyIconView25 = (ImageView) findViewById(R.id.p12);
        keyIconView21 = (ImageView) findViewById(R.id.p8);
        keyPreviewImage9 = (ImageView) findViewById(R.id.preview17);
        // These lookups use numeric ids and only match while the generated resource ids keep those
        // values.
        keyIconView15 = (ImageView) findViewById(2131427610);
        backgroundGifImage = (ImageView) findViewById(R.id.background_image2);
        keyPreviewImage1 = (ImageView) findViewById(R.id.preview9);
        keyIconView19 = (ImageView) findViewById(R.id.p6);
        keyPreviewImage4 = (ImageView) findViewById(R.id.preview12);
        keyPreviewImage6 = (ImageView) findViewById(R.id.preview14);
        keyPreviewImage7 = (ImageView) findViewById(R.id.preview15);
        keyPreviewImage8 = (ImageView) findViewById(R.id.preview16);
        keyIconView10 = (ImageView) findViewById(2131427604);
        keyIconView11 = (ImageView) findViewById(2131427605);
        keyIconView12 = (ImageView) findViewById(R.id.p3);
        keyIconView26 = (ImageView) findViewById(R.id.p13);
        keyIconView24 = (ImageView) findViewById(R.id.p11);
        keyPreviewImage3 = (ImageView) findViewById(R.id.preview11);
        emojiImage = (ImageView) findViewById(R.id.p9);
        keyPreviewImage2 = (ImageView) findViewById(R.id.preview_10);
        keyIconView14 = (ImageView) findViewById(2131427608);
        keyIconView13 = (ImageView) findViewById(R.id.p14);
        extraImage6 = (ImageView) findViewById(R.id.preview);
        extraImage1 = (ImageView) findViewById(R.id.preview_2);
        extraImage3 = (ImageView) findViewById(R.id.background_3);
        extraImage4 = (ImageView) findViewById(R.id.background_2);
        extraImage2 = (ImageView) findViewById(R.id.background_image4);
        extraImage5 = (ImageView) findViewById(R.id.background_image3);

        mainPanel = (RelativeLayout) findViewById(R.id.main_panel);
        bottomBar = (LinearLayout) findViewById(R.id.history_container);
        menuIcon1 = (ImageView) findViewById(R.id.key_keyboard_view2);
        menuIcon2 = (ImageView) findViewById(R.id.key_extra_view2);
        menuIcon3 = (ImageView) findViewById(R.id.key_login_view2);
        menuIcon4 = (ImageView) findViewById(R.id.key_utility_view2);
        enterKeyImage = (ImageView) findViewById(R.id.key_enter_view);
        keyIconView27 = (ImageView) findViewById(R.id.key_main_view3);

        counterText = (TextView) findViewById(R.id.key_close_view);
        keyLabel6 = (TextView) findViewById(R.id.up);
        captionText = (TextView) findViewById(R.id.right1);
        keyLabel1 = (TextView) findViewById(R.id.down);
        keyLabel3 = (TextView) findViewById(R.id.spacebar);
        keyLabel8 = (TextView) findViewById(R.id.topRow);
        descriptionTextView = (TextView) findViewById(R.id.left);
        alphaLabel = (TextView) findViewById(R.id.right4);
        hintView = (TextView) findViewById(R.id.right2);

        keyLabel27 = (TextView) findViewById(R.id.right);
        headerView = (TextView) findViewById(R.id.labelRow);
        bgTitle = (TextView) findViewById(R.id.left2);
        footerText = (TextView) findViewById(R.id.right5);
        headerText2 = (TextView) findViewById(R.id.right6);
        hintText = (TextView) findViewById(R.id.right7);
        descriptionText = (TextView) findViewById(R.id.right3);
        keyLabel13 = (TextView) findViewById(R.id.left4);
        keyLabel14 = (TextView) findViewById(R.id.left3);
        captionView = (TextView) findViewById(R.id.right8);
        bgLabel = (TextView) findViewById(R.id.up2);
        blurLabel = (TextView) findViewById(R.id.spacebar2);
        buttonLabel = (TextView) findViewById(R.id.one);
        keyLabel5 = (TextView) findViewById(R.id.delete);
        buttonText = (TextView) findViewById(R.id.two);

        countTextView = (TextView) findViewById(R.id.right9);
        footerView = (TextView) findViewById(R.id.right10);
        keyLabel10 = (TextView) findViewById(R.id.middle);
        hintTextView = (TextView) findViewById(R.id.three);
        hintLabel = (TextView) findViewById(R.id.right11);

        bannerImage = (ImageView) findViewById(R.id.view_line);
        bannerImage2 = (ImageView) findViewById(R.id.color_picker_button);

        gifSmallPreview = (ImageView) findViewById(R.id.action_key_label);
        gifBigPreview = (ImageView) findViewById(R.id.five);

        previewImage = (ImageView) findViewById(R.id.key_bottom_bar);
        numberRowImage = (ImageView) findViewById(R.id.key_number_row);

        previewLayoutOne = (RelativeLayout) findViewById(R.id.key_link_layout_1);
        animationLayer = (RelativeLayout) findViewById(R.id.key_link_layout_0);

        snowLayout = (AMMySnowLayout) findViewById(R.id.key_link_bg);
        keypadFrame = (LinearLayout) findViewById(R.id.keypad_frame);
        keyboardIconPanel = (LinearLayout) findViewById(R.id.keyboard_icon_panel);

        hintPreviewText = (TextView) findViewById(R.id.remaining_time_title);

        bottomPanel = (LinearLayout) this.inflatedView.findViewById(R.id.dg_language_settings_exit_btn_Nexa);
        infoLabel = (TextView) this.inflatedView.findViewById(R.id.dg_setting_v2_info_label_Nexa);

        carousel = (DiscreteScrollView) findViewById(R.id.key_emoji_panel);

        pager = (AMNonSwipeableViewPager) findViewById(R.id.main_layout_container);
        // The pager gets no extra offscreen pages, so only the visible page is kept around.
        pager.setOffscreenPageLimit(0);

        pager2 = (ViewPager2) findViewById(R.id.lang_id);

        // The progress bar and crop image are instance fields. Unlike the static views above, they
        // are not shared across instances.
        this.progressBar = (ProgressBar) findViewById(R.id.key_mode_change_key);
        this.cropImage = (ImageView) findViewById(R.id.ns_header);

    }

    /**
     * Accepts "Default" for the system default typeface, "asset" for font.ttf bundled in assets,
     * and otherwise a file path.
     */
    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void applyFont(String fontPath) {
        // Reopens the panel if it was hidden and restores the companion views to their shown
        // state. Here bottomBar2 is always shown, unlike adjustLayoutHeights, which consults
        // AppConfig.showBottomBar.
        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            backgroundHideLayout.setVisibility(View.VISIBLE);
            fontHideLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);

            // The container is cleared before adding the new tap effect view, so reopening the
            // panel never stacks two effect views.
            effectContainer.removeAllViews();
            effectView = new TapEffectView(this, true, getDensityBucket(this));
            effectContainer.addView(effectView);
        }
        // The visibility reset above runs even when the font step fails. A null fontPath throws at
        // equals and is swallowed here, leaving the theme and typeface unchanged.
        try {

            Typeface typeface;
            if (fontPath.equals("Default")) {
                typeface = Typeface.DEFAULT;
                currentTypeface = typeface;
            } else if (fontPath.equals("asset")) {
                typeface = Typeface.createFromAsset(this.getAssets(), "font.ttf");
                currentTypeface = typeface;
            } else {
                File file = new File(fontPath);
                // A path that no longer exists silently falls back to the default typeface. The
                // path itself is still stored in the theme below.
                if (file.exists()) {
                    // If the file exists but cannot be read as a font, the exception skips the
                    // assignments below. currentTypeface and the stored path then keep their
                    // previous values.
                    typeface = Typeface.createFromFile(fontPath);
                    currentTypeface = typeface;
                } else {
                    typeface = Typeface.DEFAULT;
                    currentTypeface = typeface;
                }
            }

            // The path is stored before the typeface is applied. If setAllTypeface throws, the
            // theme already records the new font.
            BackgroundUtils.currentTheme.fontPath = fontPath;
            setAllTypeface(currentTypeface);
        } catch (Exception e) {
        }
    }

    /**
     * Always produces 240 by 164 pixels with filtering, whatever the source aspect ratio, so other
     * ratios are stretched.
     */
    public Bitmap scaleBitmap(Bitmap bitmap_p) {

        try {
            // A null source throws inside createScaledBitmap and ends up as a null return, the
            // same as a decoding or memory failure.
            return Bitmap.createScaledBitmap(bitmap_p, 240, 164, true);
        } catch (Exception | OutOfMemoryError ignored) {
            // Out-of-memory is caught as well, so callers must handle a null result rather than
            // expect an exception.
            return null;
        }
    }

    /**
     * Every key image view gets the preview file, the four background image views get the
     * background file, and keyIconView27 gets the key file. The bar and frame paths are decoded
     * synchronously instead of through Glide.
     */
    public void loadThumbnails(Context context, String preview, String background, String key, String bar, String frame) {
        clearKeyImages();
        // Glide loads are asynchronous and bound to the lifecycle of context, so the views fill in
        // later, or not at all if that context is destroyed first.
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView17);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView23);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage5);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView18);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView20);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView25);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView21);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage9);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView15);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(backgroundGifImage);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage1);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView19);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage4);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage6);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage7);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage8);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView10);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView11);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView12);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView26);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView24);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage3);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(emojiImage);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyPreviewImage2);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView14);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(keyIconView13);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(extraImage6);
        Glide.with(context).load(Uri.fromFile(new File(preview))).into(extraImage1);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage4);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage3);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage2);
        Glide.with(context).load(Uri.fromFile(new File(background))).into(extraImage5);
        Glide.with(context).load(Uri.fromFile(new File(key))).into(keyIconView27);
        // Only stored here and not shown on any view. createFromPath yields null when the file
        // cannot be decoded.
        barDrawable = Drawable.createFromPath(bar);

        backgroundDrawable2 = Drawable.createFromPath(frame);
        // Clearing the background first leaves only the frame drawable visible. A null frame
        // drawable leaves the view empty.
        backgroundImage.setBackground(null);
        backgroundImage.setImageDrawable(backgroundDrawable2);
    }

    /**
     * Sizes the keyboard preview from the platform's default keyboard height plus one menu-icon
     * dimension. It also reopens the panel if it was hidden.
     */
    @SuppressLint({"RestrictedApi", "WrongConstant"})
    public void adjustLayoutHeights() {
        // For example, a keyboard height of 600 px plus a 40 px dimension gives 640 px. Each of
        // the four rows below then gets 160 px and each key image 128 px.
        int heightPx = (int) ((float) ResourceUtils.getDefaultKeyboardHeight(getResources()) + getResources().getDimension(R.dimen.dg_setting_menu_item_icon_width));

        if (mainPanel.getVisibility() == View.GONE) {
            AppConfig.panelHidden = false;
            mainPanel.setVisibility(View.VISIBLE);
            fabSecondary.setVisibility(View.VISIBLE);
            backgroundHideLayout.setVisibility(View.VISIBLE);
            fontHideLayout.setVisibility(View.GONE);
            fabMain.setVisibility(View.GONE);
            // Unlike applyFont, the bottom bar follows AppConfig.showBottomBar, and the tap effect
            // view is not recreated.
            if (AppConfig.showBottomBar)
                bottomBar2.setVisibility(View.VISIBLE);
            else
                bottomBar2.setVisibility(View.GONE);
        }

        // These params require mainPanel's parent to be a LinearLayout and effectContainer's
        // parent to be a RelativeLayout. A different parent type fails with a ClassCastException
        // when the layout is measured.
        mainPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPx));
        effectContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPx));

        LinearLayout top = (LinearLayout) this.findViewById(R.id.prev_autocomplete_1);
        ViewGroup.LayoutParams topParams = top.getLayoutParams();
        // Integer division truncates, so up to 3 px of heightPx is left unassigned across the four
        // rows. For example, 643 / 4 gives 160 per row.
        topParams.height = heightPx / 4;
        top.setLayoutParams(topParams);

        LinearLayout middle = (LinearLayout) this.findViewById(R.id.double_q_pad);
        ViewGroup.LayoutParams middleParams = middle.getLayoutParams();
        middleParams.height = heightPx / 4;
        middle.setLayoutParams(middleParams);

        LinearLayout middle0 = (LinearLayout) this.findViewById(R.id.keyboard_language_menu);
        ViewGroup.LayoutParams middle0Params = middle0.getLayoutParams();
        middle0Params.height = heightPx / 4;
        middle0.setLayoutParams(middle0Params);

        LinearLayout bottom = (LinearLayout) this.findViewById(R.id.numpad_main);
        ViewGroup.LayoutParams bottomParams = bottom.getLayoutParams();
        bottomParams.height = heightPx / 4;
        bottom.setLayoutParams(bottomParams);


        // requestLayout runs before the height is changed in place. That still works because the
        // layout pass happens later on the main thread, after this method returns.
        keyIconView17.requestLayout();
        // Key images use a fifth of the total height, not the row's quarter, so each image is
        // shorter than its row. At 640 px that is 128 px inside a 160 px row.
        keyIconView17.getLayoutParams().height = heightPx / 5;
        // FIT_XY stretches the image to the forced height without keeping its aspect ratio.
        keyIconView17.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each key image is paired with the label for the same key, which is centered here.
        counterText.setGravity(Gravity.CENTER);

        keyIconView23.requestLayout();
        keyIconView23.getLayoutParams().height = heightPx / 5;
        keyIconView23.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel6.setGravity(Gravity.CENTER);

        keyPreviewImage5.requestLayout();
        keyPreviewImage5.getLayoutParams().height = heightPx / 5;
        keyPreviewImage5.setScaleType(ImageView.ScaleType.FIT_XY);
        captionText.setGravity(Gravity.CENTER);

        keyIconView18.requestLayout();
        keyIconView18.getLayoutParams().height = heightPx / 5;
        keyIconView18.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel1.setGravity(Gravity.CENTER);

        keyIconView20.requestLayout();
        keyIconView20.getLayoutParams().height = heightPx / 5;
        keyIconView20.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel3.setGravity(Gravity.CENTER);

        keyIconView25.requestLayout();
        keyIconView25.getLayoutParams().height = heightPx / 5;
        keyIconView25.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel8.setGravity(Gravity.CENTER);

        keyIconView21.requestLayout();
        keyIconView21.getLayoutParams().height = heightPx / 5;
        keyIconView21.setScaleType(ImageView.ScaleType.FIT_XY);
        descriptionTextView.setGravity(Gravity.CENTER);

        keyPreviewImage9.requestLayout();
        keyPreviewImage9.getLayoutParams().height = heightPx / 5;
        keyPreviewImage9.setScaleType(ImageView.ScaleType.FIT_XY);
        alphaLabel.setGravity(Gravity.CENTER);

        keyIconView15.requestLayout();
        keyIconView15.getLayoutParams().height = heightPx / 5;
        keyIconView15.setScaleType(ImageView.ScaleType.FIT_XY);
        hintView.setGravity(Gravity.CENTER);

        backgroundGifImage.requestLayout();
        backgroundGifImage.getLayoutParams().height = heightPx / 5;
        backgroundGifImage.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel27.setGravity(Gravity.CENTER);

        keyPreviewImage1.requestLayout();
        keyPreviewImage1.getLayoutParams().height = heightPx / 5;
        keyPreviewImage1.setScaleType(ImageView.ScaleType.FIT_XY);
        headerView.setGravity(Gravity.CENTER);

        keyIconView19.requestLayout();
        keyIconView19.getLayoutParams().height = heightPx / 5;
        keyIconView19.setScaleType(ImageView.ScaleType.FIT_XY);
        bgTitle.setGravity(Gravity.CENTER);

        keyPreviewImage4.requestLayout();
        keyPreviewImage4.getLayoutParams().height = heightPx / 5;
        keyPreviewImage4.setScaleType(ImageView.ScaleType.FIT_XY);
        footerText.setGravity(Gravity.CENTER);

        keyPreviewImage6.requestLayout();
        keyPreviewImage6.getLayoutParams().height = heightPx / 5;
        keyPreviewImage6.setScaleType(ImageView.ScaleType.FIT_XY);
        headerText2.setGravity(Gravity.CENTER);

        keyPreviewImage7.requestLayout();
        keyPreviewImage7.getLayoutParams().height = heightPx / 5;
        keyPreviewImage7.setScaleType(ImageView.ScaleType.FIT_XY);
        hintText.setGravity(Gravity.CENTER);

        keyPreviewImage8.requestLayout();
        keyPreviewImage8.getLayoutParams().height = heightPx / 5;
        keyPreviewImage8.setScaleType(ImageView.ScaleType.FIT_XY);
        descriptionText.setGravity(Gravity.CENTER);

        keyIconView10.requestLayout();
        keyIconView10.getLayoutParams().height = heightPx / 5;
        keyIconView10.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel13.setGravity(Gravity.CENTER);

        keyIconView11.requestLayout();
        keyIconView11.getLayoutParams().height = heightPx / 5;
        keyIconView11.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel14.setGravity(Gravity.CENTER);

        keyIconView12.requestLayout();
        keyIconView12.getLayoutParams().height = heightPx / 5;
        keyIconView12.setScaleType(ImageView.ScaleType.FIT_XY);
        captionView.setGravity(Gravity.CENTER);

        keyIconView26.requestLayout();
        keyIconView26.getLayoutParams().height = heightPx / 5;
        keyIconView26.setScaleType(ImageView.ScaleType.FIT_XY);
        bgLabel.setGravity(Gravity.CENTER);

        keyIconView24.requestLayout();
        keyIconView24.getLayoutParams().height = heightPx / 5;
        keyIconView24.setScaleType(ImageView.ScaleType.FIT_XY);

        // The four background images below have no paired label.
        blurLabel.setGravity(Gravity.CENTER);

        keyPreviewImage3.requestLayout();
        keyPreviewImage3.getLayoutParams().height = heightPx / 5;
        keyPreviewImage3.setScaleType(ImageView.ScaleType.FIT_XY);
        buttonLabel.setGravity(Gravity.CENTER);

        emojiImage.requestLayout();
        emojiImage.getLayoutParams().height = heightPx / 5;
        emojiImage.setScaleType(ImageView.ScaleType.FIT_XY);
        keyLabel5.setGravity(Gravity.CENTER);

        keyPreviewImage2.requestLayout();
        keyPreviewImage2.getLayoutParams().height = heightPx / 5;
        keyPreviewImage2.setScaleType(ImageView.ScaleType.FIT_XY);
        buttonText.setGravity(Gravity.CENTER);

        keyIconView14.requestLayout();
        keyIconView14.getLayoutParams().height = heightPx / 5;
        keyIconView14.setScaleType(ImageView.ScaleType.FIT_XY);
        countTextView.setGravity(Gravity.CENTER);

        keyIconView13.requestLayout();
        keyIconView13.getLayoutParams().height = heightPx / 5;
        keyIconView13.setScaleType(ImageView.ScaleType.FIT_XY);
        footerView.setGravity(Gravity.CENTER);

        extraImage3.requestLayout();
        extraImage3.getLayoutParams().height = heightPx / 5;
        extraImage3.setScaleType(ImageView.ScaleType.FIT_XY);


        extraImage4.requestLayout();
        extraImage4.getLayoutParams().height = heightPx / 5;
        extraImage4.setScaleType(ImageView.ScaleType.FIT_XY);

        extraImage6.requestLayout();
        extraImage6.getLayoutParams().height = heightPx / 5;
        extraImage6.setScaleType(ImageView.ScaleType.FIT_XY);

        extraImage5.requestLayout();
        extraImage5.getLayoutParams().height = heightPx / 5;
        extraImage5.setScaleType(ImageView.ScaleType.FIT_XY);

        // hintLabel is centered on its own, separate from the background images around it.
        hintLabel.setGravity(Gravity.CENTER);

        keyIconView27.requestLayout();
        keyIconView27.getLayoutParams().height = heightPx / 5;
        keyIconView27.setScaleType(ImageView.ScaleType.FIT_XY);
        extraImage1.requestLayout();
        extraImage1.getLayoutParams().height = heightPx / 5;
        extraImage1.setScaleType(ImageView.ScaleType.FIT_XY);
        extraImage2.requestLayout();
        extraImage2.getLayoutParams().height = heightPx / 5;
        extraImage2.setScaleType(ImageView.ScaleType.FIT_XY);

    }


}
