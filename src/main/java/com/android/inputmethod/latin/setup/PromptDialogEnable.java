/*
 * A centered, full-width prompt built from the fixed rdialog_enable_start layout, with an enable
 * image button and a privacy-policy link. The chained setters store text, listeners, type and
 * animations. onCreate then inflates the view, connects the privacy link to the host
 * SimpleSetupActivity's openPrivacy and connects the button to the positive listener. Dismissal
 * works as in GuideDialogEnable: with animation on, mAnimOut plays first and its end listener
 * posts callDismiss, which actually closes the window.
 */
package com.android.inputmethod.latin.setup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import dialoganim.DialogAnimations;
import screen.ScreenUtils;

import krk.anime.animekeyboard.R;

/**
 * This dialog construct for displaying a simple notice for user
 */
@SuppressLint("NewApi")
public class PromptDialogEnable extends Dialog {
    @SuppressWarnings("unused")
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private AnimationSet mAnimIn, mAnimOut;

    private int mDialogType;
    private CharSequence mTitle, mBtnText, mContent, mNoBtnText, mOtherContent;
    private ImageView mPositiveBtn;
    private int mIcon;
    public OnPositiveListener mOnPositiveListener;
    private OnNegativeListener mOnNegativeListener;
    private boolean mIsShowAnim;
    public View mDialogView;
    SimpleSetupActivity setupActivity;

    /**
     * Only this constructor sets setupActivity, which the privacy link uses. The context must be a
     * SimpleSetupActivity, or the cast throws.
     */
    public PromptDialogEnable(Context context) {
        this(context, 0);


        setupActivity = (SimpleSetupActivity) context;
    }


    /**
     * The type argument is not stored. mDialogType changes only through setDialogType.
     */
    public PromptDialogEnable(Context context, int type) {
        super(context, R.style.PromptDialogTheme);
        init();
    }

    /**
     * The resource is turned into text here, when the setter is called, and stored as a plain
     * CharSequence.
     */
    public PromptDialogEnable setContentText(int resId) {
        return setContentText(getContext().getString(resId));
    }

    public PromptDialogEnable setContentText(CharSequence text) {
        mContent = text;
        return this;
    }

    /**
     * Stores the text for the negative button, then sets the listener through the single-argument
     * overload.
     */
    public PromptDialogEnable setNegativeListener(CharSequence text,
                                                  OnNegativeListener listener) {
        mNoBtnText = text;
        return setNegativeListener(listener);
    }

    public PromptDialogEnable setNegativeListener(OnNegativeListener listener) {
        mOnNegativeListener = listener;
        return this;
    }

    /**
     * Works like the CharSequence overload, but reads the text from a string resource first.
     */
    public PromptDialogEnable setPositiveListener(int resId,
                                                  OnPositiveListener listener) {
        mBtnText = getContext().getString(resId);
        return setPositiveListener(listener);
    }

    public PromptDialogEnable setPositiveListener(CharSequence text,
                                                  OnPositiveListener listener) {
        mBtnText = text;
        return setPositiveListener(listener);
    }

    public PromptDialogEnable setPositiveListener(OnPositiveListener listener) {
        mOnPositiveListener = listener;
        return this;
    }

    public PromptDialogEnable setTitleText(int resId) {
        return setTitleText(getContext().getString(resId));
    }

    public PromptDialogEnable setTitleText(CharSequence text) {
        mTitle = text;
        return this;
    }

    /**
     * The same two paths as in GuideDialogEnable: start the out-animation and let its listener
     * close the window, or close at once.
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
     * The listener belongs to the current mAnimOut object, so it has to be attached again whenever
     * mAnimOut is replaced.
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

        // The listener field is read at click time, so setPositiveListener still works after the
        // dialog is shown. A null listener makes the tap do nothing.
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnPositiveListener != null) {
                    mOnPositiveListener.onClick(PromptDialogEnable.this);
                }
            }
        });

    }

    @SuppressLint("ResourceType")
    private void initView() {
        @SuppressLint("ResourceType") View v = View.inflate(getContext(), R.layout.rdialog_enable_start, null);
        TextView txtTermandCondition = (TextView) v.findViewById(R.id.tv_privacy_policy);
        txtTermandCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setupActivity.openPrivacy();
            }
        });

        setContentView(v);
        resizeDialog();

        // Looked up in the inflated view. initListener uses this button, so onCreate must call
        // initView before initListener.
        mPositiveBtn = (ImageView) v.findViewById(R.id.rdialog_btn_enable);

        // The in- and out-animations target this content frame. It must be set before onStart and
        // before any animated dismiss.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Uses the full screen width and centers the window vertically, unlike the guide dialog, which
     * sits at the bottom.
     */
    private void resizeDialog() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.getScreenSize(getContext()).x;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    private void startWithAnimation(boolean isAnim) {
        if (isAnim) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    /**
     * Skips the overridden dismiss so the window really closes instead of replaying the
     * out-animation.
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
        // Order matters: initView creates mPositiveBtn and mDialogView, and initListener then
        // attaches handlers to them.
        initView();
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        startWithAnimation(mIsShowAnim);
    }

    public PromptDialogEnable setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
        return this;
    }

    public PromptDialogEnable setAnimationIn(AnimationSet anim) {
        mAnimIn = anim;
        return this;
    }

    /**
     * A new animation set has no listener. Without attaching one here, an animated dismiss would
     * play but the window would never close.
     */
    public PromptDialogEnable setAnimationOut(AnimationSet anim) {
        mAnimOut = anim;
        initAnimListener();
        return this;
    }

    public PromptDialogEnable setDialogType(int type) {
        mDialogType = type;
        return this;
    }

    public PromptDialogEnable setIcon(int resId) {
        mIcon = resId;

        return this;
    }

    public interface OnNegativeListener {
        void onClick(PromptDialogEnable dialog);
    }

    public interface OnPositiveListener {
        void onClick(PromptDialogEnable dialog);
    }
}
