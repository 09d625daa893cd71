package com.android.inputmethod.latin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.utils.ResourceUtils;

import java.util.List;

import app.background.PrefsHelper;
import krk.anime.animekeyboard.quicktext.AMQuickTextPagerView;
import krk.anime.animekeyboard.setting.AMSettingPageViewContainer;
import krk.anime.animekeyboard.translator.AMTranslatorView;
import krk.anime.animekeyboard.view.AMMelonsGifSearchView;

/**
 * The keyboard's window content: the keys at the bottom, with the effect layers, the settings menu and
 * the emoji panel over them, and the GIF search, translator and voice bars that open above them.
 */
public class InputView extends FrameLayout {
    private static int sSwipeColor = Color.TRANSPARENT;
    private static InputView sCurrent;

    public final int keyboardHeight;
    public final FrameLayout keyboardFrame;
    public final MainKeyboardView keyboardView;
    public final LottieAnimationView animationView;
    public final RelativeLayout sparkleLayout;
    public final FrameLayout fallingLayout;
    public final FrameLayout effectContainer;
    public final AMSettingPageViewContainer settingContainer;
    public final FrameLayout quickTextFrame;
    public final AMMelonsGifSearchView gifSearchView;
    public final AMTranslatorView translatorView;
    /** Above the keys: the words offered for the word being typed (LatinIME.updateSuggestions); gone when there are none. */
    public final LinearLayout suggestionStrip;
    /** Shown above the keys while voice input listens: the language it listens in. */
    public final TextView voiceBar;

    public InputView(Context context) {
        super(context);
        sCurrent = this;
        if (PrefsHelper.getBoolean(context, "isSwipeColorExternal", false)) {
            sSwipeColor = PrefsHelper.getInt(context, "swipeColor", sSwipeColor);
        }
        keyboardHeight = ResourceUtils.getDefaultKeyboardHeight(getResources());
        keyboardFrame = new FrameLayout(context);
        addView(keyboardFrame, new LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight, Gravity.BOTTOM));
        keyboardView = new MainKeyboardView(context);
        animationView = new LottieAnimationView(context);
        animationView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        sparkleLayout = new RelativeLayout(context);
        fallingLayout = new FrameLayout(context);
        effectContainer = new FrameLayout(context);
        settingContainer = new AMSettingPageViewContainer(context, null);
        settingContainer.setBackgroundColor(settingContainer.paletteParam.backgroundColor | 0xFF000000);
        quickTextFrame = new FrameLayout(context);
        for (View v : new View[]{keyboardView, animationView, sparkleLayout, fallingLayout, effectContainer, settingContainer, quickTextFrame}) {
            keyboardFrame.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        animationView.setVisibility(GONE);
        settingContainer.setVisibility(GONE);
        quickTextFrame.setVisibility(GONE);
        suggestionStrip = new LinearLayout(context);
        addAboveKeys(suggestionStrip);
        gifSearchView = new AMMelonsGifSearchView(context, null);
        translatorView = new AMTranslatorView(context, null);
        for (View v : new View[]{gifSearchView, translatorView}) {
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            v.setVisibility(GONE);
        }
        voiceBar = new TextView(context);
        voiceBar.setGravity(Gravity.CENTER);
        final int pad = (int) (12 * getResources().getDisplayMetrics().density);
        voiceBar.setPadding(pad, pad, pad, pad);
        voiceBar.setTextColor(settingContainer.paletteParam.contentColor | 0xFF000000);
        addAboveKeys(voiceBar);
    }

    /** A bar just above the keys, on the panels' background, hidden until it is used. */
    private void addAboveKeys(View bar) {
        bar.setBackgroundColor(settingContainer.paletteParam.backgroundColor | 0xFF000000);
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.bottomMargin = keyboardHeight;
        addView(bar, params);
        bar.setVisibility(GONE);
    }

    /** Shows the words in the strip, a tap on one handed to onPick; no words hide it. */
    public void setSuggestions(List<String> words, OnClickListener onPick) {
        suggestionStrip.removeAllViews();
        final int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (String word : words) {
            final TextView view = new TextView(getContext());
            view.setText(word);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            view.setPadding(pad, pad, pad, pad);
            view.setTextColor(settingContainer.paletteParam.contentColor | 0xFF000000);
            view.setOnClickListener(onPick);
            suggestionStrip.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        suggestionStrip.setVisibility(words.isEmpty() ? GONE : VISIBLE);
    }

    /** The colour of the finger trail over the keys; transparent draws none. */
    public static int getSwipeColor() {
        return sSwipeColor;
    }

    public static void updateSwipeColor(int color) {
        sSwipeColor = color;
        if (sCurrent != null) sCurrent.keyboardView.invalidate();
    }
}
