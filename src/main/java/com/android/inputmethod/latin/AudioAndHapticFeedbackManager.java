/*
 * Keeps one shared instance that init fills with the application context, the audio and vibrator
 * services and the enabled theme's click sound. performHapticAndAudioFeedback then reads the
 * current Settings values on each key press. Until init has run, setAudioFeedbackSound loads
 * nothing.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.latin.settings.Settings;

import java.io.File;

import app.prefs.SettingsPrefs;
import krk.anime.animekeyboard.MyKeyboardApplication;

/** Plays the key click (the theme's click sound file, or the system click) and vibrates on key presses. */
public final class AudioAndHapticFeedbackManager {
    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();
    private Context mContext;
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    private MediaPlayer mClickSound;

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance.mContext = context.getApplicationContext();
        sInstance.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sInstance.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Settings.init(context);
        sInstance.setAudioFeedbackSound();
    }

    /** Loads the click sound chosen for the enabled theme; none chosen means the system click. */
    public void setAudioFeedbackSound() {
        if (mContext == null) return;
        // Releases the previous player before loading, so switching themes does not keep the old
        // sound open.
        if (mClickSound != null) mClickSound.release();
        mClickSound = null;
        try {
            final String themeId = MyKeyboardApplication.getKeyboardThemeFactory(mContext).getEnabledAddOn().getId().toString();
            final String path = SettingsPrefs.getClickSoundId(mContext, themeId);
            // A chosen path that is not a file leaves mClickSound null, so presses fall back to
            // the system click.
            if (new File(path).isFile()) {
                mClickSound = new MediaPlayer();
                mClickSound.setDataSource(path);
                mClickSound.prepare();
            }
        } catch (Exception e) {
            // Any failure, from the theme lookup to prepare, drops the half-made player, so the
            // system click is used instead.
            if (mClickSound != null) mClickSound.release();
            mClickSound = null;
        }
    }

    public void performHapticAndAudioFeedback(View view) {
        final Settings.SettingsValues values = Settings.getInstance().getCurrent();
        // Needs both the vibrate setting and a vibrator service, but vibrates through the view and
        // ignores the system haptic setting.
        if (values.isVibrateOn() && mVibrator != null) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (!values.isSoundOn()) return;
        final float volume = values.getKeypressSoundVolume();
        if (mClickSound != null) {
            mClickSound.setVolume(volume, volume);
            // Rewinds first, so each press plays the click from its start even while the previous
            // click is still playing.
            mClickSound.seekTo(0);
            mClickSound.start();
        } else if (mAudioManager != null) {
            mAudioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
        }
    }
}
