/*
 * Runs the keyboard as an input method service. onCreate registers the subtypes built from stored
 * settings, picks the current one and starts watching settings and the clipboard;
 * onCreateInputView then builds the view that most later calls need. Key presses arrive at
 * onCodeInput, which toggles key state, opens a panel after closing the others through
 * showKeyboard, or routes characters to the translator field, the GIF search field or the editor,
 * according to two mode flags held on MyKeyboardApplication. Text committed to the editor
 * refreshes the suggestion strip, and a typed space may first auto-correct the word before it.
 * Background animation, falling images and sparkle are rebuilt from per-theme preferences whenever
 * updateEffects runs.
 */
package com.android.inputmethod.latin;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.meldevan.AMRecordAudio_Permission;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import anime.animekeyboard.effects.TapEffectView;
import app.background.NetworkUtils;
import app.background.PrefsHelper;
import app.prefs.SettingsPrefs;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.custom_views.AMMySimAnimView;
import krk.anime.animekeyboard.custom_views.Twinkle;
import krk.anime.animekeyboard.quicktext.AMQuickTextPagerView;
import krk.anime.animekeyboard.voice.AMVoiceTypingLListActivity;

/**
 * The keyboard service. Its input view holds the keys and the panels (settings menu, emoji pager, GIF
 * search, translator); keys and panels send their codes to onCodeInput, and text goes to the editor's
 * InputConnection, or into the GIF search or translator field while that one is being typed into.
 */
public class LatinIME extends InputMethodService {
    /**
     * Negative codes are control keys that onCodeInput handles by name, and positive codes are
     * character code points. CODE_ENTER is the newline code point 10, so its case must come before
     * the default branch, which would otherwise type it as a character.
     */
    public static final int CODE_SHIFT = -1, CODE_SWITCH_ALPHA_SYMBOL = -2, CODE_HIDE = -3, CODE_DELETE = -5;
    public static final int CODE_VOICE = -7, CODE_LANGUAGE_SWITCH = -10, CODE_EMOJI = -25, CODE_SHOW_KEYBOARD = -14, CODE_TRANSLATOR = -18, CODE_GIF_SEARCH = -19;
    public static final int CODE_STICKER_BACK = -20, CODE_TYPE_GIF_SEARCH = -24, CODE_SETTINGS = -100;
    public static final int CODE_TYPE_TRANSLATOR = -999, CODE_ENTER = 10;

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so an
     * older service being torn down never clears a newer one.
     */
    public static LatinIME lIme;
    public KeyboardSwitcher mKeyboardSwitcher;
    /**
     * Null until onCreateInputView runs. Most methods return early while it is null.
     */
    private InputView mInputView;
    /**
     * Caches the dictionary and contact words between look-ups. onStartInputView clears the cache
     * for each new field.
     */
    private final WordSuggestions mWords = new WordSuggestions(this);
    /**
     * Replaced by updateEffects and stopped in onDestroy, as is mTwinkle.
     */
    private AMMySimAnimView mFallingView;
    private Twinkle mTwinkle;
    /**
     * Created on the first voice input, reused for every later one, and destroyed in onDestroy.
     */
    private SpeechRecognizer mSpeechRecognizer;
    private ClipboardManager mClipboard;
    private SharedPreferences mPrefs;
    /** The language and layout set that the letter keys show (the system's current subtype, or an enabled one). */
    private InputMethodSubtype mSubtype;
    /** The language screen stored other languages or layouts: they are registered again, and the keys follow. */
    private final SharedPreferences.OnSharedPreferenceChangeListener mSubtypesListener = (prefs, key) -> {
        // Only the stored list of custom input styles matters here; every other preference change
        // is ignored.
        if (!Settings.PREF_CUSTOM_INPUT_STYLES.equals(key)) return;
        // Registration comes first so that enabledSubtype reads the new list. The current locale
        // is then kept if it is still enabled; otherwise the first enabled subtype is used.
        registerSubtypes();
        setSubtype(enabledSubtype(mSubtype.getLocale()));
    };
    /** Keeps each text the user copies or cuts, newest first, in the list the clipboard page shows. */
    private final ClipboardManager.OnPrimaryClipChangedListener mClipListener = () -> {
        final ClipData clip = mClipboard.getPrimaryClip();
        // Only the clip's first item is kept, coerced to text so that non-text items still yield a
        // string. A missing clip, an empty clip or empty text adds nothing.
        final CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(this);
        if (TextUtils.isEmpty(text)) return;
        // Copies the stored list, inserts the newest text at index 0 so the list reads newest
        // first, and writes the whole list back.
        final ArrayList<String> clips = new ArrayList<>(SettingsPrefs.getClipboardEncryption(this));
        clips.add(0, text.toString());
        SettingsPrefs.setClipboardEncryption(this, clips);
    };

    @Override
    public void onCreate() {
        // the panels use AppCompat and Material widgets (TabLayout), which need an AppCompat theme
        setTheme(krk.anime.animekeyboard.R.style.AppTheme);
        super.onCreate();
        // The handle is published before the settings and switcher are built, so any later step
        // that reads lIme finds this instance.
        lIme = this;
        Settings.init(this);
        mKeyboardSwitcher = new KeyboardSwitcher(this);
        mPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        registerSubtypes();
        final InputMethodSubtype current = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).getCurrentInputMethodSubtype();
        // If the system reports no current subtype, enabledSubtype is given a locale that no entry
        // is expected to match, and its loop falls back to the first enabled subtype.
        mSubtype = current != null ? current : enabledSubtype("");
        // Both listeners registered here are removed in onDestroy, in the reverse order.
        mPrefs.registerOnSharedPreferenceChangeListener(mSubtypesListener);
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(mClipListener);
    }

    @Override
    public void onDestroy() {
        if (lIme == this) lIme = null;
        mClipboard.removePrimaryClipChangedListener(mClipListener);
        mPrefs.unregisterOnSharedPreferenceChangeListener(mSubtypesListener);
        // Each of these objects is created lazily, so each one is null-checked before it is
        // released.
        if (mSpeechRecognizer != null) mSpeechRecognizer.destroy();
        if (mFallingView != null) mFallingView.stopSensing();
        if (mTwinkle != null) mTwinkle.stop();
        super.onDestroy();
    }

    /** The languages enabled on the language screen, with their layouts, as this keyboard's subtypes. */
    private void registerSubtypes() {
        // Any exception is swallowed, so the service keeps running even when the subtypes cannot
        // be registered.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).setAdditionalInputMethodSubtypes(
                    new ComponentName(this, getClass()).flattenToShortString(), enabledSubtypes());
        } catch (Exception ignored) {
        }
    }

    private InputMethodSubtype[] enabledSubtypes() {
        // Rebuilt from preferences on each call, so it always reflects the latest stored list.
        return AdditionalSubtypeUtils.createAdditionalSubtypesArray(Settings.readCurrentSubtypes(mPrefs, getResources()));
    }

    /** The enabled subtype of that locale, else the first enabled one. */
    private InputMethodSubtype enabledSubtype(String locale) {
        final InputMethodSubtype[] enabled = enabledSubtypes();
        for (InputMethodSubtype subtype : enabled) {
            // The locale strings must match exactly, e.g. "en_US" does not match "en". With no
            // match, the loop ends and the first enabled subtype is returned.
            if (subtype.getLocale().equals(locale)) return subtype;
        }
        return enabled[0];
    }

    /** The keys take the subtype's layout set and name its language on the space bar. */
    private void setSubtype(InputMethodSubtype subtype) {
        mSubtype = subtype;
        // Before the input view exists, only the field is stored. onCreateInputView calls
        // setSubtype again to apply it to the keys.
        if (mInputView == null) return;
        mInputView.keyboardView.layout = AdditionalSubtypeUtils.getKeyboardLayoutName(subtype);
        mInputView.keyboardView.language = new RichInputMethodSubtype(subtype).getLocale().getDisplayLanguage();
        // Layout and language are both set before the rebuild, so the new keys see both.
        mInputView.keyboardView.buildKeys();
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        // A change made on the system side updates the keys the same way the language key does.
        setSubtype(newSubtype);
    }

    /** The language key: the enabled language after the current one, which the system is told of too. */
    private void switchToNextLanguage() {
        final InputMethodSubtype[] enabled = enabledSubtypes();
        int i = enabled.length - 1;
        while (i >= 0 && !enabled[i].getLocale().equals(mSubtype.getLocale())) i--;
        final InputMethodSubtype next = enabled[(i + 1) % enabled.length];
        switchInputMethod(new ComponentName(this, getClass()).flattenToShortString(), next);
        setSubtype(next);
    }

    @Override
    public View onCreateInputView() {
        // The view must be assigned before the next three steps: setSubtype and updateEffects skip
        // their work while mInputView is null, and attachTapEffect uses it directly.
        mInputView = mKeyboardSwitcher.onCreateInputView();
        setSubtype(mSubtype);
        updateEffects();
        attachTapEffect();
        return mInputView;
    }

    /** The chosen tap effect (effect_path, which the effect lists and themes write) drawn over the keys at each tap. */
    private void attachTapEffect() {
        // An empty or missing effect_path means no tap effect, and the container is left as it is.
        if (TextUtils.isEmpty(PrefsHelper.getString(this, "effect_path", ""))) return;
        // The tap effect gets a density scale worked out from the screen's dpi.
        final TapEffectView tapEffect = new TapEffectView(this, false, NetworkUtils.densityScale(getResources().getDisplayMetrics().densityDpi));
        // The container is emptied first so that repeated calls don't stack effect views.
        mInputView.effectContainer.removeAllViews();
        mInputView.effectContainer.addView(tapEffect);
        mInputView.keyboardView.setEffect(tapEffect);
    }

    /** The input view this service shows; AnimeSimpleIME gives it the older flow's look. */
    public InputView createInputView() {
        return new InputView(this);
    }

    public void applyKeyboardTheme(MainKeyboardView view, AMKeyboardThemeAddOn addOn) {
        view.applyTheme(addOn, false);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        if (mInputView != null) {
            // Both panels are handed the new field's EditorInfo so that they act on the current
            // editor.
            mInputView.gifSearchView.setEditorInfo(info);
            mInputView.translatorView.setEditorInfo(info);
            mInputView.keyboardView.buildKeys(); // with the settings as they are now (the number row)
        }
        // Clearing the word cache here makes the next look-up re-read the dictionary and contacts.
        // The strip is then refreshed for any text the field already holds.
        mWords.reload();
        updateSuggestions();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // Any move of the cursor or selection refreshes the strip for the word now before the
        // cursor.
        updateSuggestions();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // Panels are closed and the mode flags cleared before the view goes, so the next field
        // starts on the keys with typing going to the editor.
        showKeyboard();
        super.onFinishInputView(finishingInput);
    }

    public void onTextInput(CharSequence text) {
        final InputConnection ic = getCurrentInputConnection();
        // With no connection or null text, nothing is typed.
        if (ic == null || text == null) return;
        // Auto-correction runs only for a single space and before that space is committed, so the
        // word just before the cursor is the one checked.
        if (" ".contentEquals(text) && isAutoCorrectOn()) WordSuggestions.autoCorrect(ic, getSuggestionWords());
        ic.commitText(text, 1);
        updateSuggestions();
    }

    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        // Codes that arrive before the view exists are dropped.
        if (mInputView == null) return;
        final MainKeyboardView keys = mInputView.keyboardView;
        switch (code) {
            case CODE_SHIFT:
                // Shift is one-shot: the default branch clears it after the next character.
                keys.shifted = !keys.shifted;
                keys.buildKeys();
                return;
            case CODE_SWITCH_ALPHA_SYMBOL:
                keys.symbols = !keys.symbols;
                keys.buildKeys();
                return;
            case CODE_HIDE:
                requestHideSelf(0);
                return;
            case CODE_LANGUAGE_SWITCH:
                switchToNextLanguage();
                return;
            case CODE_DELETE:
                // Delete goes to whichever field has the typing. The translator takes precedence
                // when both flags are set, then GIF search; otherwise a DEL key event goes to the
                // editor.
                if (MyKeyboardApplication.isInTranslatorMode) mInputView.translatorView.deleteText();
                else if (MyKeyboardApplication.isInSearchMode) mInputView.gifSearchView.deleteTextBeforeCursor();
                else sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                return;
            case CODE_SHOW_KEYBOARD:
            case CODE_STICKER_BACK:
                // Both codes simply return to the keys.
                showKeyboard();
                return;
            case CODE_SETTINGS:
                // Every panel opener begins with showKeyboard, so the other panels close and the
                // mode flags start cleared.
                showKeyboard();
                mInputView.settingContainer.setVisibility(View.VISIBLE);
                mInputView.settingContainer.showSettingPage(this);
                return;
            case CODE_VOICE:
                showKeyboard();
                startVoiceInput();
                return;
            case CODE_EMOJI:
                showKeyboard();
                // A new pager is made on each press. showKeyboard releases and removes it.
                final AMQuickTextPagerView quickText = new AMQuickTextPagerView(this);
                mInputView.quickTextFrame.addView(quickText);
                mInputView.quickTextFrame.setVisibility(View.VISIBLE);
                quickText.setup(this, 0);
                return;
            case CODE_GIF_SEARCH:
                showKeyboard();
                mInputView.gifSearchView.setInputService(this);
                mInputView.gifSearchView.setEditorInfo(getCurrentInputEditorInfo());
                mInputView.gifSearchView.setVisibility(View.VISIBLE);
                // fall through: the search field takes the typing
            case CODE_TYPE_GIF_SEARCH:
                // This case is reached by fall-through right after opening, and also from the GIF
                // page's own search button. When the page is hidden, the code reopens it via
                // CODE_GIF_SEARCH, which falls through back here with the page visible, so the
                // recursion is one level deep.
                if (mInputView.gifSearchView.getVisibility() != View.VISIBLE) { // the GIF page's search button
                    onCodeInput(CODE_GIF_SEARCH, x, y, isKeyRepeat);
                    return;
                }
                // From here, characters and delete go to the search field until showKeyboard
                // clears the flag.
                MyKeyboardApplication.isInSearchMode = true;
                // The search body is sized to the keyboard's height.
                mInputView.gifSearchView.setBodyHeight(mInputView.keyboardHeight);
                mInputView.gifSearchView.focusSearchField();
                return;
            case CODE_TRANSLATOR:
                showKeyboard();
                mInputView.translatorView.setInputService(this);
                mInputView.translatorView.setEditorInfo(getCurrentInputEditorInfo());
                mInputView.translatorView.setBodyHeight(mInputView.keyboardHeight);
                mInputView.translatorView.setVisibility(View.VISIBLE);
                // fall through: the translator field takes the typing
            case CODE_TYPE_TRANSLATOR:
                // Set on both paths. While it is set, the translator field receives characters and
                // delete, ahead of search mode.
                MyKeyboardApplication.isInTranslatorMode = true;
                return;
            case CODE_ENTER:
                // In search mode, Enter starts the search instead of acting on the editor.
                if (MyKeyboardApplication.isInSearchMode) {
                    mInputView.gifSearchView.beginSearch();
                    return;
                }
                final EditorInfo info = getCurrentInputEditorInfo();
                // The action is the imeOptions bits under IME_MASK_ACTION. For example, a field
                // with IME_ACTION_SEARCH performs search. A field flagged
                // IME_FLAG_NO_ENTER_ACTION, or one whose action is NONE or UNSPECIFIED, gets a
                // newline typed instead.
                final int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
                if (info != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                        && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
                    getCurrentInputConnection().performEditorAction(action);
                } else {
                    // The newline goes through onTextInput, so it refreshes the strip but triggers
                    // no auto-correction, which only a space does.
                    onTextInput("\n");
                }
                return;
            default:
                // Any other non-positive code is a control key with no case here and is ignored.
                if (code <= 0) return;
                if (MyKeyboardApplication.isInTranslatorMode) mInputView.translatorView.insertChar(code);
                else if (MyKeyboardApplication.isInSearchMode) mInputView.gifSearchView.inputCharacter(code);
                else onTextInput(new String(Character.toChars(code)));
                // Shift applies to this one character, then it is cleared and the keys are
                // rebuilt.
                if (keys.shifted) {
                    keys.shifted = false;
                    keys.buildKeys();
                }
        }
    }

    /**
     * Gesture typing: the dictionary word that best fits the letter keys a slide passed (WordSuggestions.gestureWord) is
     * typed as its keys would be; false when none fits.
     */
    public boolean onGestureInput(String keys) {
        final String word = WordSuggestions.gestureWord(getDictionaryWords(), keys);
        if (word == null) return false;
        // Steps by code point rather than by char, so letters outside the Basic Multilingual Plane
        // are sent whole. Each letter goes through onCodeInput like a key press, so an active
        // shift affects only the first letter, and the text reaches whichever field has the
        // typing.
        for (int i = 0; i < word.length(); i += Character.charCount(word.codePointAt(i))) onCodeInput(word.codePointAt(i), 0, 0, false);
        return true;
    }

    /** Closes every panel and shows the keys. */
    public void showKeyboard() {
        // The flags are cleared even when there is no view, so typing falls back to the editor.
        MyKeyboardApplication.isInSearchMode = false;
        MyKeyboardApplication.isInTranslatorMode = false;
        if (mInputView == null) return;
        mInputView.settingContainer.clearPages();
        mInputView.settingContainer.setVisibility(View.GONE);
        // CODE_EMOJI adds its pagers to this frame, and each child is released before the frame is
        // emptied.
        for (int i = 0; i < mInputView.quickTextFrame.getChildCount(); i++) {
            ((AMQuickTextPagerView) mInputView.quickTextFrame.getChildAt(i)).release();
        }
        mInputView.quickTextFrame.removeAllViews();
        mInputView.quickTextFrame.setVisibility(View.GONE);
        mInputView.gifSearchView.setVisibility(View.GONE);
        mInputView.translatorView.setVisibility(View.GONE);
        mInputView.voiceBar.setVisibility(View.GONE);
        // Closing the panels also cancels any listening in progress.
        if (mSpeechRecognizer != null) mSpeechRecognizer.cancel();
    }

    /**
     * Listens in the voice-typing language (lang_pos, which the voice-language screen stores) and types what is
     * recognised. The bar above the keys names that language and opens the screen to choose it.
     */
    private void startVoiceInput() {
        // Without microphone permission, an activity is opened to ask for it and listening does
        // not start. FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, AMRecordAudio_Permission.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // Falls back to en-IN when no voice language is stored. The same tag goes both to the
        // recognizer and to the bar's label.
        final String lang = PrefsHelper.getString(this, "lang_pos", "en-IN");
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mSpeechRecognizer.setRecognitionListener(new VoiceListener());
        }
        // The label is a microphone emoji followed by the locale's display name, e.g. "en-IN"
        // shows as English (India) under an English default locale.
        mInputView.voiceBar.setText("\uD83C\uDFA4 " + java.util.Locale.forLanguageTag(lang).getDisplayName());
        // Tapping the bar cancels listening through showKeyboard before opening the language list.
        mInputView.voiceBar.setOnClickListener(v -> {
            showKeyboard();
            startActivity(new Intent(this, AMVoiceTypingLListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        mInputView.voiceBar.setVisibility(View.VISIBLE);
        mSpeechRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang));
    }

    /** Commits the best recognised text; the bar goes when listening ends. */
    private class VoiceListener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            final List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the top hypothesis is typed. It goes through onTextInput so that the strip
            // updates.
            if (texts != null && !texts.isEmpty()) onTextInput(texts.get(0));
            // Listening ends either here or in onError, so both hide the bar.
            if (mInputView != null) mInputView.voiceBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(int error) {
            if (mInputView != null) mInputView.voiceBar.setVisibility(View.GONE);
        }

        /**
         * The remaining callbacks do nothing, because only final results and errors change what is
         * shown.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    /** The words offered for the word being typed: the current language's dictionary, after contact names when that setting is on. */
    public List<String> getSuggestionWords() {
        // The contacts setting is read on each call, so toggling it takes effect at the next
        // look-up.
        return mWords.getWords(mSubtype.getLocale(), Settings.getInstance().getCurrent().isSuggestContacts());
    }

    /** The dictionary words of the current subtype's language (the words a gesture can type). */
    public List<String> getDictionaryWords() {
        return mWords.getDictionaryWords(mSubtype.getLocale());
    }

    /** Whether the strip offers words (the advanced settings' suggestions). */
    protected boolean isShowSuggestionsOn() {
        return Settings.getInstance().getCurrent().isShowSuggestions();
    }

    /** Whether space corrects the typed word (the advanced settings' auto-correction). */
    protected boolean isAutoCorrectOn() {
        return Settings.getInstance().getCurrent().isAutoCorrect();
    }

    /** The strip above the keys offers the words that begin with the word being typed; a tap puts one in its place. */
    public void updateSuggestions() {
        final InputConnection ic = getCurrentInputConnection();
        if (mInputView == null || ic == null) return;
        // With suggestions off, no words are looked up and an empty list is passed. For example,
        // typed "Hel" with "hello" in the words offers "Hello".
        final List<String> offered = isShowSuggestionsOn() ? WordSuggestions.suggest(getSuggestionWords(), WordSuggestions.getTypedWord(ic)) : new ArrayList<String>();
        mInputView.setSuggestions(offered, v -> {
            // The connection is fetched again at tap time, and the word before the cursor is
            // looked up then, so the replacement matches the field as it is when tapped.
            if (getCurrentInputConnection() != null) WordSuggestions.replaceTypedWord(getCurrentInputConnection(), ((TextView) v).getText());
            updateSuggestions();
        });
    }

    public void loadKB() {
        mKeyboardSwitcher.reloadKeyboard();
    }

    /**
     * All six effect hooks rebuild every effect, so which one changed doesn't matter.
     */
    public void setAnimation() {
        updateEffects();
    }

    public void notifyAnim() {
        updateEffects();
    }

    public void setFalling() {
        updateEffects();
    }

    public void notifyFalling() {
        updateEffects();
    }

    public void setSparkle() {
        updateEffects();
    }

    public void notifySparkle() {
        updateEffects();
    }

    /** Shows the enabled theme's background animation, falling images and sparkle when each is on. */
    public void updateEffects() {
        if (mInputView == null) return;
        // Effect settings are stored per theme id, so switching themes switches the effects too.
        final String themeId = MyKeyboardApplication.getKeyboardThemeFactory(this).getEnabledAddOn().getId().toString();
        final String animPath = SettingsPrefs.isAnimOn(this, themeId) ? SettingsPrefs.getAnimId(this, themeId) : "";
        // An animation plays only when a non-empty folder is stored. The first .json file listed
        // in it is used, and a missing folder makes listFiles return null, which leaves the
        // animation hidden.
        final File[] jsons = TextUtils.isEmpty(animPath) ? null : new File(animPath).listFiles((dir, name) -> name.endsWith(".json"));
        // The view is hidden and cancelled first, so an animation that was turned off or fails to
        // load doesn't keep showing.
        mInputView.animationView.setVisibility(View.GONE);
        mInputView.animationView.cancelAnimation();
        if (jsons != null && jsons.length > 0) {
            try {
                // The file path serves as Lottie's cache key. Any read or parse failure leaves the
                // view hidden.
                mInputView.animationView.setAnimationFromJson(FileUtils.readFileToString(jsons[0], "UTF-8"), jsons[0].getPath());
                mInputView.animationView.setRepeatCount(com.airbnb.lottie.LottieDrawable.INFINITE);
                mInputView.animationView.setVisibility(View.VISIBLE);
                mInputView.animationView.playAnimation();
            } catch (Exception ignored) {
            }
        }

        final String fallingPath = SettingsPrefs.isFallingOn(this, themeId) ? SettingsPrefs.getFallingId(this, themeId) : "";
        // The old falling view is stopped and removed before a new one is made, so at most one is
        // attached.
        if (mFallingView != null) {
            mFallingView.stopSensing();
            mInputView.fallingLayout.removeView(mFallingView);
            mFallingView = null;
        }
        if (!TextUtils.isEmpty(fallingPath)) {
            mFallingView = new AMMySimAnimView(this, MyKeyboardApplication.mSensorManager, MyKeyboardApplication.mDisplay,
                    MyKeyboardApplication.wm, fallingPath);
            mInputView.fallingLayout.addView(mFallingView);
            mFallingView.startSensing();
        }

        final String sparklePath = SettingsPrefs.isSparkleOn(this, themeId) ? SettingsPrefs.getSparkleId(this, themeId) : "";
        if (mTwinkle != null) mTwinkle.stop();
        // Cleared on each call so that sparkles from the previous call don't remain.
        mInputView.sparkleLayout.removeAllViews();
        final Bitmap sparkle = TextUtils.isEmpty(sparklePath) ? null : BitmapFactory.decodeFile(sparklePath);
        // If decoding yields no bitmap, no animator is made and mTwinkle stays null.
        mTwinkle = sparkle == null ? null : new Twinkle(mInputView.keyboardView, sparkle, 600, 120, 80, mInputView.sparkleLayout);
        if (mTwinkle != null) mTwinkle.startTwinkle();
    }
}
