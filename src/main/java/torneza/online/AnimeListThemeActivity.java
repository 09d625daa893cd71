/*
 * Hosts a two-page theme browser: a ViewPager whose page 0 is an OfflineThemeFragment and page 1
 * an OnlineThemeFragment, switched by two tab buttons or by swiping. onCreate loads the shared
 * preferences and an AdManager, requests a native ad and interstitials, sets up the header,
 * settings popup, theme folder and image loader, and wires the pager last. The ad methods read
 * string settings such as "AllNative" and "FuncFull" and, in mixed modes, record which network to
 * use next through the shared prefEditor. The static instance field exposes the live activity, and
 * fromKeyboard, taken from the "fromKbd" extra, changes what back navigation does.
 */
package torneza.online;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.facebook.ads.NativeBannerAdView;

import java.io.File;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.AnimeKittyPrivacyPolicyActivity;
import krk.anime.animekeyboard.AnimeStartHomeActivity;
import krk.anime.animekeyboard.AppConstants;
import krk.anime.animekeyboard.AppLinkHelper;
import app.background.NetworkUtils;
import krk.anime.animekeyboard.R;

public class AnimeListThemeActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * This field is static, so every instance shares it. onCreate overwrites it from the launching
     * intent and onBackPressed reads it.
     */
    public static boolean fromKeyboard = false;
    /**
     * Set in onCreate. onDestroy clears it only if it still refers to this activity, so a newer
     * instance that already replaced it keeps its reference.
     */
    public static AnimeListThemeActivity instance = null;
    public SharedPreferences prefs;
    /**
     * Set when the adapter's instantiateItem(0) builds or restores the offline page. It is null before that, and
     * both onClick and onPageSelected call onResume on it to reload the list.
     */
    androidx.fragment.app.Fragment offlineFragment;
    /**
     * Assigned only in getItem's default branch, which runs for positions other than 0 and 1.
     */
    androidx.fragment.app.Fragment onlineFragment;
    ImageButton offlineButton;
    ImageButton onlineButton;
    ViewPager viewPager;
    /**
     * Created by showLoadingDialog. dismissProgress swallows any exception, including the
     * NullPointerException thrown when no dialog was ever created.
     */
    ProgressDialog progressDialog;
    PopupWindow popupWindow;
    AdManager adManager;
    DisplayImageOptions displayOptions;
    LayoutInflater inflater;
    View view;
    SharedPreferences.Editor prefEditor;
    ThemePagerAdapter pagerAdapter;

    /**
     * Configures the process-wide ImageLoader singleton with memory and disk caching, EXACTLY
     * scaling, RGB_565 bitmaps and a WeakMemoryCache. onCreate calls this before the pager adapter
     * is set.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder bouns = new DisplayImageOptions.Builder();

        bouns.cacheInMemory(true);
        bouns.imageScaleType(ImageScaleType.EXACTLY);
        bouns.cacheInMemory(true);
        bouns.cacheOnDisk(true);
        // RGB_565 stores no alpha and uses two bytes per pixel instead of the four of ARGB_8888.
        bouns.bitmapConfig(Bitmap.Config.RGB_565);

        displayOptions = bouns.build();
        ImageLoaderConfiguration.Builder displayImageOptionTheme = new ImageLoaderConfiguration.Builder(this);

        displayImageOptionTheme.defaultDisplayImageOptions(displayOptions);
        // WeakMemoryCache holds bitmaps through weak references, so the garbage collector may drop
        // them when memory runs low.
        displayImageOptionTheme.memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration imageLoaderConfiguration = displayImageOptionTheme.build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    // Picks the native ad network from the "AllNative" setting; mixed modes rotate networks between calls.
    private void loadNativeAd(RelativeLayout adLayout) {
        if (prefs.getString("AllNative", "none").equals("admob")) {
            adManager.loadAdmobNative(this, this, adLayout, true);
        } else if (prefs.getString("AllNative", "none").equals("fb")) {
            adManager.loadFacebookNativeBanner(this, this, adLayout, NativeBannerAdView.Type.HEIGHT_100, false);
        } else if (prefs.getString("AllNative", "none").equals("adx")) {
            adManager.loadAdxNative(this, this, adLayout, true);
        } else if (prefs.getString("AllNative", "none").equals("ad-adx")) {
            // Example for "ad-adx": the flag defaults to true, so the first call takes the else
            // branch, uses loadAdmobNative and stores false. The next call sees false, uses
            // loadAdxNative and stores true, and the two keep alternating.
            if (!prefs.getBoolean("AdAdxNative", true)) {
                adManager.loadAdxNative(this, this, adLayout, true);
                prefEditor.putBoolean("AdAdxNative", true);
            } else {
                adManager.loadAdmobNative(this, this, adLayout, true);
                prefEditor.putBoolean("AdAdxNative", false);
            }
        } else if (prefs.getString("AllNative", "none").equals("ad-fb")) {
            if (!prefs.getBoolean("AdFbNative", true)) {
                adManager.loadFacebookNativeBanner(this, this, adLayout, NativeBannerAdView.Type.HEIGHT_100, false);
                prefEditor.putBoolean("AdFbNative", true);
            } else {
                adManager.loadAdmobNative(this, this, adLayout, true);
                prefEditor.putBoolean("AdFbNative", false);
            }
        } else if (prefs.getString("AllNative", "none").equals("tripple")) {
            // For "tripple", the stored "AllNativeData" value advances admob → adx → fb → admob,
            // one step per call. A stored value outside these three loads nothing and stays
            // unchanged.
            if (prefs.getString("AllNativeData", "admob").equals("admob")) {
                adManager.loadAdmobNative(this, this, adLayout, true);
                prefEditor.putString("AllNativeData", "adx");
            } else if (prefs.getString("AllNativeData", "admob").equals("adx")) {
                adManager.loadAdxNative(this, this, adLayout, true);
                prefEditor.putString("AllNativeData", "fb");
            } else if (prefs.getString("AllNativeData", "admob").equals("fb")) {
                adManager.loadFacebookNativeBanner(this, this, adLayout, NativeBannerAdView.Type.HEIGHT_100, false);
                prefEditor.putString("AllNativeData", "admob");
            }
        } else {
            // Any other value, including the "none" default when the setting is missing, hides the
            // ad container.
            adLayout.setVisibility(View.GONE);
        }
        // Persists the rotation value written above, so the alternation carries over to later
        // calls and later launches.
        prefEditor.commit();
        prefEditor.apply();
    }

    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }


    /**
     * Requests interstitials according to "FuncFull". Single modes load one network, and mixed
     * modes load every network they name, so whichever one showFullAd later picks has already been
     * requested. Unknown values and the "none" default load nothing.
     */
    public void loadFullAd() {
        if (prefs.getString("FuncFull", "none").equals("admob")) {
            adManager.loadAdmobInterstitial(this, this);

        } else if (prefs.getString("FuncFull", "none").equals("fb")) {
            adManager.loadFacebookInterstitial(this, this);

        } else if (prefs.getString("FuncFull", "none").equals("adx")) {
            adManager.loadAdxInterstitial(this, this);
        } else if (prefs.getString("FuncFull", "none").equals("ad-adx")) {
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);

        } else if (prefs.getString("FuncFull", "none").equals("ad-fb")) {
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadFacebookInterstitial(this, this);
        } else if (prefs.getString("FuncFull", "none").equals("tripple")) {
            adManager.loadAdmobInterstitial(this, this);
            adManager.loadAdxInterstitial(this, this);
            adManager.loadFacebookInterstitial(this, this);
        }
    }


    public void initAds() {
    }


    // Shows the interstitial chosen by the "FuncFull" setting; mixed modes rotate networks between calls.
    public void showFullAd() {
        if (prefs.getString("FuncFull", "none").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("FuncFull", "none").equals("fb")) {
            adManager.showFacebookInterstitial();
        } else if (prefs.getString("FuncFull", "none").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("FuncFull", "none").equals("ad-adx")) {
            // "ad-adx" and "ad-fb" share the "FuncFullBoth" flag. Because it defaults to true, the
            // first call shows showAdmobInterstitial and stores false, and the next call shows the
            // other network.
            if (!prefs.getBoolean("FuncFullBoth", true)) {
                adManager.showAdxInterstitial();
                prefEditor.putBoolean("FuncFullBoth", true);
            } else {
                adManager.showAdmobInterstitial();
                prefEditor.putBoolean("FuncFullBoth", false);
            }
        } else if (prefs.getString("FuncFull", "none").equals("ad-fb")) {
            if (!prefs.getBoolean("FuncFullBoth", true)) {
                adManager.showFacebookInterstitial();
                prefEditor.putBoolean("FuncFullBoth", true);
            } else {
                adManager.showAdmobInterstitial();
                prefEditor.putBoolean("FuncFullBoth", false);
            }
        } else if (prefs.getString("FuncFull", "none").equals("tripple")) {
            // Each call advances "FuncFullTripple" admob → adx → fb → admob. Single-network modes
            // show the same network every time and change no stored value.
            if (prefs.getString("FuncFullTripple", "admob").equals("admob")) {
                adManager.showAdmobInterstitial();
                prefEditor.putString("FuncFullTripple", "adx");
            } else if (prefs.getString("FuncFullTripple", "admob").equals("adx")) {
                adManager.showAdxInterstitial();
                prefEditor.putString("FuncFullTripple", "fb");
            } else if (prefs.getString("FuncFullTripple", "admob").equals("fb")) {
                adManager.showFacebookInterstitial();
                prefEditor.putString("FuncFullTripple", "admob");
            }
        }
        prefEditor.commit();
        prefEditor.apply();
    }

    /**
     * Builds a fresh popup on each call and stores it in popupWindow, which each item's listener
     * dismisses after starting its action.
     */
    @SuppressLint("NewApi")
    public void showPopupMenu(Context context, ImageButton imgbutton) {
        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater inflater = getLayoutInflater();
        View custom_view = inflater.inflate(R.layout.pop_window, null);

        popupWindow.setContentView(custom_view);
        LinearLayout bSetting = (LinearLayout) custom_view.findViewById(R.id.llSetting);
        LinearLayout bMore = (LinearLayout) custom_view.findViewById(R.id.llMore);
        LinearLayout bRate = (LinearLayout) custom_view.findViewById(R.id.llRate);
        LinearLayout llprivacy = (LinearLayout) custom_view.findViewById(R.id.llprivacy);

        llprivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent kittyPolicyIntent = new Intent(getApplicationContext(), AnimeKittyPrivacyPolicyActivity.class);
                startActivity(kittyPolicyIntent);
                popupWindow.dismiss();
            }
        });


        bSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The llSetting row shares the app: it sends the share_message string followed by
                // the package name as plain text through a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "share via"));
                popupWindow.dismiss();


            }
        });

        bRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rate and more-apps rows hand the application context to AppLinkHelper, then
                // close the popup.
                AppLinkHelper.openRateApp(getApplicationContext());
                popupWindow.dismiss();
            }
        });

        bMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLinkHelper.openMoreApps(getApplicationContext());
                popupWindow.dismiss();
            }
        });


        // A focusable popup takes key input, so Back closes it. Outside-touchable together with
        // the background lets a tap outside close it too.
        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        // Shown 20 pixels below the bottom edge of the anchor button.
        popupWindow.showAsDropDown(imgbutton, 0, 20);

    }

    /**
     * Replaces progressDialog with a fullscreen translucent dialog that shows the
     * keypadtheme_load_dialog_green layout with a rotating image. Any exception during setup is
     * swallowed, so the method returns quietly with progressDialog possibly already reassigned.
     */
    public void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            // Window features must be requested before the dialog builds its content, which
            // happens in show(), so this call comes first.
            progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            inflater = (LayoutInflater) getSystemService("layout_inflater");
            view = inflater.inflate(R.layout.keypadtheme_load_dialog_green, null);
            ImageView iv = (ImageView) view.findViewById(R.id.imageDialog);
            Animation zoom = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
            iv.startAnimation(zoom);
            progressDialog.show();
            // Called after show(), once the dialog has built its default layout, so this view
            // replaces that layout.
            progressDialog.setContentView(view);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the keyboard, the home activity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing home instance in
        // the task. The ad check and super.onBackPressed still run afterwards, so this activity
        // finishes too.
        if (fromKeyboard) {
            Intent homeIntent = new Intent(getApplicationContext(), AnimeStartHomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
        // The "isBackFull" setting, false by default, decides whether leaving also shows an
        // interstitial, using showFullAd's rotation.
        if (prefs.getBoolean("isBackFull", false)) {
            showFullAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnOffline:
                // Requires instantiateItem(0) to have run already; offlineFragment is null until then.
                offlineFragment.onResume();
                viewPager.setCurrentItem(0);
                break;
            case R.id.btnOnline:
                // The online tab needs no fragment reference. onPageSelected shows the network
                // warning when the page changes.
                viewPager.setCurrentItem(1);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.list_keypad_theme_activity_green);
        instance = AnimeListThemeActivity.this;
        // prefEditor is shared by the ad methods, which write their
        // rotation state through it.
        prefs = this.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        // bottomlay is the native ad container. loadNativeAd hides it when no network is
        // configured.
        RelativeLayout nativeLayout = (RelativeLayout) findViewById(R.id.bottomlay);
        loadNativeAd(nativeLayout);
        // Interstitials are requested at start-up so that a later back press has one loaded to
        // show.
        loadFullAd();
        initAds();
        // The header font is read from assets/book.otf. createFromAsset throws if that asset is
        // missing.
        Typeface face = Typeface.createFromAsset(getAssets(), "book.otf");
        TextView header = (TextView) findViewById(R.id.textHeader);
        header.setTypeface(face);
        // button1 goes through onBackPressed, so the keyboard redirect and the back-press ad apply
        // to it as well.
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        instance = AnimeListThemeActivity.this;
        final ImageButton keyboardSettingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
        keyboardSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(getApplicationContext(), keyboardSettingButton);
            }
        });
        // Creates the theme directory at AppConstants.THEME_DIR_PATH, including any missing parent
        // directories.
        File bookmarkFolder = new File(AppConstants.THEME_DIR_PATH);
        if (!bookmarkFolder.exists()) {
            bookmarkFolder.mkdirs();
        }
        initImageLoader();
        offlineButton = (ImageButton) findViewById(R.id.btnOffline);
        onlineButton = (ImageButton) findViewById(R.id.btnOnline);
        offlineButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Overwrites the static value left by any earlier instance, and is read later when back is
        // pressed.
        fromKeyboard = intent.getBooleanExtra("fromKbd", false);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Set last, after offlineButton and onlineButton exist, because onPageSelected changes their
        // backgrounds.
        viewPager.setOnPageChangeListener(this);

    }


    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 and 1 are the only pages, matching the 2 returned by getCount(). Case 0 needs
        // offlineFragment to be built already.
        switch (position) {
            case 0:
                // The tab backgrounds mark which page is selected.
                offlineButton.setBackgroundResource(R.drawable.localbtn_press);
                onlineButton.setBackgroundResource(R.drawable.onlinebtn_unpress);
                offlineFragment.onResume();
                break;
            case 1:
                offlineButton.setBackgroundResource(R.drawable.localbtn_unpress);
                onlineButton.setBackgroundResource(R.drawable.onlinebtn_press);
                // Without a connection the user only gets a toast. The online page is still shown.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "Please Connect To internet!", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Supplies the two pages through the support fragment manager.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            // Any change here needs matching cases in getItem and onPageSelected, which handle
            // only positions 0 and 1.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already held under its tag, for example after
            // the activity is recreated, and then skips getItem. Reading the result here keeps
            // offlineFragment pointing at the reused page-0 fragment.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                offlineFragment = (Fragment) item;
            }
            return item;
        }


        @Override
        public Fragment getItem(int position) {
            // Position 0 keeps its fragment in offlineFragment for onClick and onPageSelected. Position 1
            // returns a fresh OnlineThemeFragment that nothing keeps.
            switch (position) {
                case 0:
                    offlineFragment = new OfflineThemeFragment();
                    return offlineFragment;
                case 1:
                    return new OnlineThemeFragment();
                default:
                    onlineFragment = new OfflineThemeFragment();
                    return onlineFragment;

            }

        }
    }
}
