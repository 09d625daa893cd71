/*
 * Shows a non-cancelable "activating" dialog that plays a four-second progress animation and then
 * turns into a finished state with a dismiss button. Two SharedPreferences strings pick the ad
 * network: "ActivatedBanner" for the native ad in the banner container and "ActivatedFull" for the
 * interstitial. onCreate loads both ads at once, and the interstitial is shown only when the
 * animator ends. In "ad-adx" mode a stored boolean flips on each use, so successive dialogs
 * alternate between the two networks. Dismissing the dialog notifies the main activity 800 ms
 * later.
 */
package com.android.inputmethod.latin.setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;

import krk.anime.animekeyboard.AdManager;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class ActivatingLoadingDialog extends Dialog {
    public KeyboardMainActivity mActivity;
    public ImageView mDismissButton;
    LottieAnimationView animation_view, anim_view2;
    LinearLayout ll_activate;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    AdManager manager;

    /**
     * Turning off cancel means back presses and outside taps do nothing. The only way out is the
     * dismiss button, which stays hidden until the animation ends.
     */
    public ActivatingLoadingDialog(@NonNull KeyboardMainActivity mActivity) {
        super(mActivity, R.style.ActivationDialogTheme);
        this.mActivity = mActivity;
        this.setCancelable(false);
    }

    private void loadNativeAds(RelativeLayout ll_bottom) {
        // Each mode is a string read with a default of "none". Only "admob", "adx" and "ad-adx"
        // load an ad. Any other value, including the default, falls to the final branch and
        // collapses the container.
        if (prefs.getString("ActivatedBanner", "none").equals("admob")) {
            manager.loadAdmobNative(mActivity, mActivity, ll_bottom, true);
        } else if (prefs.getString("ActivatedBanner", "none").equals("adx")) {
            manager.loadAdxNative(mActivity, mActivity, ll_bottom, true);
        } else if (prefs.getString("ActivatedBanner", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first "ad-adx" dialog uses AdMob and stores false,
            // and the next one uses AdX and stores true.
            if (prefs.getBoolean("ActivatedBannerAds", true)) {
                edit.putBoolean("ActivatedBannerAds", false);
                manager.loadAdmobNative(mActivity, mActivity, ll_bottom, true);
            } else {
                edit.putBoolean("ActivatedBannerAds", true);
                manager.loadAdxNative(mActivity, mActivity, ll_bottom, true);
            }

            edit.commit();
            edit.apply();
        } else {
            // With no ad to show, the container is emptied and set to GONE so it takes no space in
            // the layout.
            ll_bottom.setBackgroundColor(Color.TRANSPARENT);
            ll_bottom.removeAllViews();
            ll_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * This only preloads the interstitial. showFullAds displays it once the animation ends, which
     * gives it about four seconds to load. In "ad-adx" mode both networks are loaded because the
     * flag that picks one is read only at show time.
     */
    private void loadFullAds() {
        if (prefs.getString("ActivatedFull", "none").equals("admob")){
            manager.loadAdmobInterstitial(mActivity,mActivity);
        }
        else if (prefs.getString("ActivatedFull", "none").equals("adx")){
            manager.loadAdxInterstitial(mActivity,mActivity);
        }
        else if (prefs.getString("ActivatedFull", "none").equals("ad-adx")){
            // alternating mode: preload both networks so either can be shown
            manager.loadAdmobInterstitial(mActivity,mActivity);
            manager.loadAdxInterstitial(mActivity,mActivity);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activs_loading);
        // prefs, edit and manager must be set here, before the ad loaders at the end of onCreate
        // and the animator's end callback use them.
        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        edit = prefs.edit();
        manager = new AdManager(mActivity);
        mDismissButton = (ImageView) findViewById(R.id.btn_dismiss_activation_loading);
        mDismissButton.setVisibility(View.GONE);
        ll_activate = findViewById(R.id.ll_activate);
        animation_view = (LottieAnimationView) findViewById(R.id.animation_view);
        anim_view2 = (LottieAnimationView) findViewById(R.id.anim_view2);
        anim_view2.setVisibility(View.GONE);

        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The delay posts to the main thread's looper. The main activity is reached
                // through its static instance, not through mActivity.
                try {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The main screen may have been closed in the meantime.
                            if (KeyboardMainActivity.instance != null) {
                                KeyboardMainActivity.instance.onActivationDialogDismissed();
                            }
                        }
                    }, 800);
                } catch (Exception e) {
                }


            }
        });

        // Counts from 0 to 100 over 4000 ms. Only the end event matters, because it switches the
        // box into its completed look.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(4000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Swaps the running animation for the finished one, reveals the dismiss button and
                // then tries to show the preloaded interstitial.
                ll_activate.setBackgroundResource(R.drawable.bg_activation_box_done);
                animation_view.setVisibility(View.GONE);
                anim_view2.setVisibility(View.VISIBLE);
                mDismissButton.setVisibility(View.VISIBLE);

                ActivatingLoadingDialog.this.showFullAds();
            }
        });
        animator.start();

        RelativeLayout ll_banner = (RelativeLayout) findViewById(R.id.banner_container_ad);
        loadNativeAds(ll_banner);
        loadFullAds();
    }

    /**
     * The network is picked the same way as in loadNativeAds, but "ad-adx" uses its own flag,
     * "ActivatedFullAds". Banner and interstitial therefore alternate independently, and each
     * starts with AdMob.
     */
    private void showFullAds() {
        if (prefs.getString("ActivatedFull", "none").equals("admob")) {
            manager.showAdmobInterstitial();
        } else if (prefs.getString("ActivatedFull", "none").equals("adx")) {
            manager.showAdxInterstitial();
        } else if (prefs.getString("ActivatedFull", "none").equals("ad-adx")) {

            if (prefs.getBoolean("ActivatedFullAds", true)) {
                edit.putBoolean("ActivatedFullAds", false);
                manager.showAdmobInterstitial();
            } else {
                edit.putBoolean("ActivatedFullAds", true);
                manager.showAdxInterstitial();
            }

            edit.commit();
            edit.apply();
        }
    }
}
