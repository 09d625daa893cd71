/*
 * Tests register a receiver for GET_LANGUAGE_DETAILS that answers with four language tags in its
 * result extras. AMVoiceTypingLListActivity lists those tags in lst and filters them through
 * editsearch. It stores the tapped language's tag under lang_pos and then finishes. Without the
 * receiver the list's adapter stays null.
 */
package krk.anime.animekeyboard.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.R;

/** Voice languages: the recognizer's languages listed, searched, and the tapped one stored as lang_pos. */
@RunWith(RobolectricTestRunner.class)
public class AMVoiceTypingLListActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /** The Google app's answer to the language query, as a device with it installed gives. */
    private static void speechRecognizerInstalled() {
        // setResultExtras puts the tag list into the broadcast's result, where the sender of an
        // ordered broadcast reads it.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = new Bundle();
                extras.putStringArrayList("android.speech.extra.SUPPORTED_LANGUAGES",
                        new ArrayList<>(Arrays.asList("en-US", "en-IN", "fr-FR", "de-DE")));
                setResultExtras(extras);
            }
        }, new IntentFilter("android.speech.action.GET_LANGUAGE_DETAILS"), Context.RECEIVER_EXPORTED);
    }

    @Test
    public void listsTheRecognizerLanguagesSearchesAndStoresTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        speechRecognizerInstalled();
        AMVoiceTypingLListActivity voice = Robolectric.buildActivity(AMVoiceTypingLListActivity.class).setup().get();
        // Idling the main looper delivers the answer, after which the list has four rows.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.assertSeen(voice.getWindow().getDecorView(), "Back");
        assertEquals(4, voice.lst.getAdapter().getCount());

        voice.findViewById(R.id.iv_search_lang).performClick();
        assertEquals(View.VISIBLE, voice.search_bar.getVisibility());
        // Neither "fran" here nor "deutsch" below appears in the tags, yet each leaves one row, so
        // the filter matches the shown language names.
        voice.editsearch.setText("fran");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, voice.lst.getAdapter().getCount());
        // getView builds the row outside the list. Clicking it stores "fr-FR" and finishes the
        // activity.
        View row = voice.lst.getAdapter().getView(0, null, voice.lst);
        row.findViewById(R.id.voicerl_lang).performClick();
        assertEquals("fr-FR", PreferenceManager.getDefaultSharedPreferences(app).getString("lang_pos", ""));
        assertTrue(voice.isFinishing());
    }

    @Test
    public void clearingTheSearchBringsBackEveryLanguage() {
        speechRecognizerInstalled();
        AMVoiceTypingLListActivity voice = Robolectric.buildActivity(AMVoiceTypingLListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        voice.editsearch.setText("deutsch");
        // The count is checked without idling the looper, so the filter takes effect as soon as
        // the text is set.
        assertEquals(1, voice.lst.getAdapter().getCount());
        // The close button clears the search and brings back all four rows.
        voice.findViewById(R.id.voice_close).performClick();
        assertEquals(4, voice.lst.getAdapter().getCount());
    }

    @Test
    public void withoutARecognizerNothingIsListed() {
        AMVoiceTypingLListActivity voice = Robolectric.buildActivity(AMVoiceTypingLListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no receiver registered, even after idling no adapter is set.
        assertNull(voice.lst.getAdapter());
    }
}
