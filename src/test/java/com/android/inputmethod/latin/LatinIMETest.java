/*
 * Robolectric tests of LatinIME driven through a KeyboardSession, which exposes the service as
 * ime, the input view and an editor, and offers tap, touch, type and keyAt. Each test first places
 * a downloaded item with KeyboardSession.fetch in the folder the app reads from, then records the
 * choice through SettingsPrefs or default preferences. The checks look at the input view's effect
 * layers, the click MediaPlayer's shadow state or the editor's text. Settings are flipped by
 * clicking rows of AMAdvancedSettingsActivity.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import anime.animekeyboard.effects.TapEffectView;
import app.prefs.DictionaryPaths;
import app.prefs.SettingsPrefs;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.setting.AMAdvancedSettingsActivity;

/** The keyboard service: the effects of the applied theme over the keys; auto-correction. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theAppliedThemesAnimationFallingSparkleAndKeySoundAreSet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AMAdvancedSettingsActivity settings = Robolectric.buildActivity(AMAdvancedSettingsActivity.class).setup().get();
        assertFalse(settings.soundBox.isChecked()); // play sound is off on a fresh install
        KeyboardSession kb = new KeyboardSession();
        // Effect settings are stored per theme, so the enabled add-on's id keys the per-theme
        // SettingsPrefs calls below.
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();

        // what the animation, falling, sparkle and sound lists store for the theme once their item is downloaded
        KeyboardSession.fetch("Animations/glow.zip", new File(AppConfig.getAnimationFolder()));
        SettingsPrefs.setAnimId(app, AppConfig.getAnimationFolder() + "glow", theme);
        SettingsPrefs.setAnimOnOff(app, true, theme);
        // Each setter reads the stored choice and applies it to the input view; only the resulting
        // views are checked.
        kb.ime.setAnimation();
        assertEquals(View.VISIBLE, kb.inputView.animationView.getVisibility());

        File leaf = KeyboardSession.fetch("Fallings/leaf.png", new File(AppConfig.getDownloadDir()));
        SettingsPrefs.setFallingId(app, leaf.getPath(), theme);
        SettingsPrefs.setFallingOnOff(app, true, theme);
        kb.ime.setFalling();
        // One falling image gives exactly one child in the falling layout.
        assertEquals(1, kb.inputView.fallingLayout.getChildCount());

        File star = KeyboardSession.fetch("Sparkles/star.png", new File(AppConfig.getSparklePath()));
        SettingsPrefs.setSparkleId(app, star.getPath(), theme);
        SettingsPrefs.setSparkleOnOff(app, true, theme);
        kb.ime.setSparkle();
        assertTrue(kb.inputView.sparkleLayout.getChildCount() > 0);

        File click = KeyboardSession.fetch("Sounds/click.wav", new File(AppConfig.getSoundsPath()));
        // the device's media decoder knows the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(click.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
        SettingsPrefs.setClickSoundId(app, click.getPath(), theme);
        SettingsPrefs.setCurrentSoundStyle(app, "default_system_sound");
        kb.tap("g");
        // The click player is read from the feedback manager's private field so its shadow state
        // can be checked.
        MediaPlayer sound = ReflectionHelpers.getField(AudioAndHapticFeedbackManager.getInstance(), "mClickSound");
        // With play sound off, tapping g does not start the player.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        // Clicking the sound row turns play sound on; a key down then starts the click sound.
        settings.soundLayout.performClick();
        kb.touch(MotionEvent.ACTION_DOWN, kb.keyAt("g"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
    }

    @Test
    public void theChosenTapEffectLiesOverTheKeysAndTheirTapsGoToIt() throws Exception {
        // what the effect list leaves once the user picked a downloaded effect
        KeyboardSession.fetch("Effects/spark.zip", new File(AppConfig.getEffectsPath()));
        // effect_path points at the unpacked spark folder before the session starts, so the input
        // view builds the overlay from it at creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("effect_path", AppConfig.getEffectsPath() + "spark").commit();
        KeyboardSession kb = new KeyboardSession();

        TapEffectView overlay = (TapEffectView) kb.inputView.effectContainer.getChildAt(0);
        // The keyboard view's private effect field holds the same overlay object.
        assertSame(overlay, ReflectionHelpers.getField(kb.inputView.keyboardView, "effect"));
        assertFalse(overlay.controller.tempMode); // it draws the chosen effect_path, not the DIY preview's
        // the particles draw on the GL thread (none here); a tap goes through the overlay and types its key
        View keys = kb.inputView.keyboardView;
        // Coordinates are in the input view's frame: the keyboard view's offset plus the key's
        // position.
        float x = keys.getLeft() + kb.keyAt("g").x, y = keys.getTop() + kb.keyAt("g").y;
        long t = SystemClock.uptimeMillis();
        kb.inputView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        kb.inputView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One typed character shows the down and up pair reached the key through the overlay.
        assertEquals(1, kb.editor.length());
    }

    @Test
    public void spaceReplacesAWordTheDictionaryLacksByTheWordOneLetterFromItWhileAutoCorrectionIsOn() throws Exception {
        // what the language screen leaves once it downloaded English
        KeyboardSession.fetch("Dictionaries/en.zip", new File(DictionaryPaths.getDictionaryDir(RuntimeEnvironment.getApplication()), "en"));
        KeyboardSession kb = new KeyboardSession();
        // letters swapped, dropped, changed (the first), added; none that near; hap gets has, not the longer happy
        kb.type("freind tomorow gello thnaks lol hap ");
        assertEquals("friend tomorrow hello thanks lol has ", kb.editor.getText().toString());

        AMAdvancedSettingsActivity settings = Robolectric.buildActivity(AMAdvancedSettingsActivity.class).setup().get();
        // Clicking the auto-correct row turns auto-correction off, so the same misspelling is kept
        // as typed.
        settings.autoCorrectLayout.performClick();
        kb.type("freind ");
        assertEquals("friend tomorrow hello thanks lol has freind ", kb.editor.getText().toString());
    }
}
