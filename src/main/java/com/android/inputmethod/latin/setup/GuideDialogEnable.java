/*
 * Shows a full-width guide dialog anchored to the bottom of the screen, with a layout chosen by
 * type. It can slide in and out. dismiss() is overridden: when animation is on, it only starts the
 * out-animation, and that animation's end listener posts callDismiss, which really closes the
 * window. setAnimationEnable must be called before show() for onStart to play the in-animation.
 * The constructor casts its context to GuideActivity, so only that activity can host it.
 */
package com.android.inputmethod.latin.setup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import dialoganim.DialogAnimations;
import screen.ScreenUtils;

import krk.anime.animekeyboard.R;

@SuppressLint("NewApi")
public class GuideDialogEnable extends Dialog {

    private AnimationSet mAnimIn, mAnimOut;
    private int mIcon;
    private boolean mIsShowAnim;
    public View mDialogView;
    GuideActivity guideActivity;
    int d_type;

    public GuideDialogEnable(Context context) {
        this(context, 0);

    }


    public GuideDialogEnable(Context context, int type) {
        super(context, R.style.GuideDialogTheme);
        // Any other context throws ClassCastException here, including when it comes through the
        // one-argument constructor, which passes type 0.
        guideActivity = (GuideActivity) context;
        d_type = type;
        init();
    }

    /**
     * With animation on, the window stays open until the out-animation ends and its listener calls
     * callDismiss. Without animation, the base dismiss runs at once.
     */
    private void dismissWithAnimation(boolean isAnim) {
        if (isAnim) {
            mDialogView.startAnimation(mAnimOut);
        } else {
            super.dismiss();
        }
    }

    private void init() {
        mAnimIn = DialogAnimations.createInAnimation(getContext());
        mAnimOut = DialogAnimations.createOutAnimation(getContext());
    }

    /**
     * The end callback posts to the view instead of closing directly, so the window is removed
     * after the current animation callback returns.
     */
    private void initAnimListener() {
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        callDismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initListener() {
        initAnimListener();
    }

    @SuppressLint("ResourceType")
    private void initView() {
        @SuppressLint("ResourceType") View v;
        // Type 100 gives the platform alert layout, and every other value gives guide_enable.
        if (d_type == 100){
            v = View.inflate(getContext(), R.layout.rdialog_platform_alert, null);
        }else {
            v = View.inflate(getContext(), R.layout.guide_enable, null);
        }

        setContentView(v);
        resizeDialog();
        // Both animations run on the window's content frame, not on the inflated view. This field
        // must be set here, before onStart uses it.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Any touch on the content starts the dismissal. Returning false lets the touch continue
        // to other handlers.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                GuideDialogEnable.this.dismiss();
                return false;
            }
        });

    }

    /**
     * Matches the screen width and pins the window to the bottom edge. This has to run after
     * setContentView, once the window attributes exist.
     */
    private void resizeDialog() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.getScreenSize(getContext()).x;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    private void startWithAnimation(boolean isAnim) {
        if (isAnim) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    /**
     * Calls Dialog.dismiss directly and skips the override. Calling dismiss() here would start the
     * out-animation again instead of closing the window.
     */
    public void callDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        dismissWithAnimation(mIsShowAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        startWithAnimation(mIsShowAnim);
    }

    /**
     * This is read only in onStart and dismiss, so it must be set before show() for the
     * in-animation to play.
     */
    public GuideDialogEnable setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
        return this;
    }

    public GuideDialogEnable setIcon(int resId) {
        mIcon = resId;
        return this;
    }

    public interface OnNegativeListener {
        void onClick(GuideDialogEnable dialog);
    }

    public interface OnPositiveListener {
        void onClick(GuideDialogEnable dialog);
    }

}
