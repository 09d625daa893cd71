package com.android.inputmethod.keyboard;

import android.widget.FrameLayout;

import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;

import core.ThemeManager;
import krk.anime.animekeyboard.MyKeyboardApplication;

/** Creates the input view and keeps its keys in step with the enabled theme. */
public class KeyboardSwitcher {
    public static KeyboardSwitcher instance;
    /** The layer over the keys that holds the tap effect view. */
    public static FrameLayout effectContainer;
    private final LatinIME mLatinIME;
    private InputView mInputView;

    public KeyboardSwitcher(LatinIME latinIME) {
        mLatinIME = latinIME;
        instance = this;
    }

    public InputView onCreateInputView() {
        ThemeManager.init(mLatinIME); // the enabled theme's description, which the panels read (a theme the DIY editor saved sets none)
        mInputView = mLatinIME.createInputView();
        effectContainer = mInputView.effectContainer;
        refreshTheme();
        return mInputView;
    }

    public InputView getInputView() {
        return mInputView;
    }

    public MainKeyboardView getMainKeyboardView() {
        return mInputView == null ? null : mInputView.keyboardView;
    }

    public MainKeyboardView getThemeTarget() {
        return getMainKeyboardView();
    }

    public void refreshTheme() {
        if (mInputView != null) mLatinIME.applyKeyboardTheme(mInputView.keyboardView, MyKeyboardApplication.getKeyboardThemeFactory(mLatinIME).getEnabledAddOn());
    }

    public void reloadKeyboard() {
        if (mInputView == null) return;
        refreshTheme();
        mInputView.keyboardView.buildKeys();
        mLatinIME.updateEffects();
    }
}
