/*
 * Robolectric tests for the language screen, run with the two rules below. Each test first
 * registers the LatinIME service as the only input method. It then clicks rows of the screen's
 * ExpandableListView to enable languages or pick a layout. runDownload runs the DownloadService
 * that the screen queued and waits for the unpacked dictionary. Pausing or destroying the screen
 * is what stores the choices, which readCurrentSubtypes then reads back. Later tests start a
 * KeyboardSession on the stored choices to check the keys, the language key and the suggestion
 * strip.
 */
package krk.anime.animekeyboard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.prefs.DictionaryPaths;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.Device;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.setting.AMAdvancedSettingsActivity;
import krk.anime.animekeyboard.service.DownloadService;

/** Languages: installed and available lists, adding with the dictionary download, enabling, the layout choice; the words offered. */
@RunWith(RobolectricTestRunner.class)
public class AMLanguageManageActivityTest {
    /**
     * JUnit needs rule fields to be public; it applies both rules around every test method.
     */
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** The keyboard as Android lists it: read from the manifest's LatinIME service and its res/xml/method.xml. */
    private static void registerKeyboard() throws Exception {
        // The loop keeps the last service whose class name ends in ".LatinIME". GET_META_DATA is
        // needed because InputMethodInfo reads the input-method XML named in the service's
        // meta-data.
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo service = null;
        for (ResolveInfo ri : app.getPackageManager().queryIntentServices(new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            if (ri.serviceInfo.name.endsWith(".LatinIME")) service = ri;
        }
        // The shadow's list is replaced with a one-entry list, so getInputMethodList().get(0) in
        // the second test is this keyboard.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(Collections.singletonList(new InputMethodInfo(app, service)));
    }

    /** Android runs the dictionary download the screen asked for; returns the dictionary file it unpacks. */
    private static File runDownload(String lang) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records startService calls without running them. This takes the next
        // recorded one, checks it targets DownloadService, and starts the service by hand with
        // flags 0 and startId 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The dictionary sits three levels under the dictionary dir: "en" gives en/en/en.dict.
        File dict = new File(DictionaryPaths.getDictionaryDir(app), lang + "/" + lang + "/" + lang + ".dict");
        // Polls until the file exists, with 10000 as the limit, because the service unpacks off
        // the calling thread.
        TestSupport.idleUntil(dict::exists, 10000);
        return dict;
    }

    private static ExpandableListView list(AMLanguageManageActivity a) {
        // Idles the main looper first, so list changes posted by a click are laid out before the
        // caller reads child views.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.dialog_languages_list);
    }

    @Test
    public void addingALanguageDownloadsItsDictionaryAndTheChoiceSurvivesARestart() throws Exception {
        registerKeyboard();
        ActivityController<AMLanguageManageActivity> first = Robolectric.buildActivity(AMLanguageManageActivity.class).setup();
        AMLanguageManageActivity a = first.get();
        // On a fresh install en_US is already enabled, fr_FR heads the available list, and setup
        // itself queued the English download.
        assertEquals("en_US", a.selectedSubtypes.get(0).locale);
        TestSupport.assertSeen(a.getWindow().getDecorView(), "Back");
        assertEquals("fr_FR", a.allSubtypes.get(0).locale);
        assertTrue(runDownload("en").length() > 0);
        // Once the English dictionary is unpacked, the screen's progress dialog must be gone.
        assertNull(a.progressDialog);

        ExpandableListView list = list(a);
        // Child 3 is the French row in the available part of the list. Clicking it appends fr_FR
        // after en_US in selectedSubtypes and queues the French download.
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertEquals("fr_FR", a.selectedSubtypes.get(1).locale);
        assertTrue(a.selectedLocales.contains("fr_FR"));
        assertTrue(runDownload("fr").length() > 0);

        list = list(a);
        // Child 2 is now the French row among the enabled languages. Its layout button opens a
        // picker that lists AZERTY first, so item 1 is the other layout.
        list.getChildAt(2).findViewById(R.id.language_menu_layout_btn).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("AZERTY", picker.getListView().getAdapter().getItem(0));
        picker.getListView().performItemClick(null, 1, 1);
        // Destroying the activity stores the choices as "locale:layout" pairs joined by ";".
        first.pause().stop().destroy();
        assertEquals("en_US:qwerty;fr_FR:qwerty", Settings.readCurrentSubtypes(PreferenceManager.getDefaultSharedPreferences(a), a.getResources()));

        // A new activity rebuilt from the stored preference gets both languages back with French
        // on QWERTY. Its available list is empty.
        AMLanguageManageActivity again = Robolectric.buildActivity(AMLanguageManageActivity.class).setup().get();
        assertEquals(2, again.selectedSubtypes.size());
        assertEquals("QWERTY", again.selectedSubtypes.get(1).layoutName);
        assertEquals(2, again.selectedLocales.size());
        assertTrue(again.allSubtypes.isEmpty());
    }

    @Test
    public void theKeysFollowTheEnabledLanguagesLayoutTheLanguageKeyAndAChangeWhileTheKeyboardRuns() throws Exception {
        registerKeyboard();
        ActivityController<AMLanguageManageActivity> c = Robolectric.buildActivity(AMLanguageManageActivity.class).setup();
        ExpandableListView list = list(c.get());
        // Pausing stores en_US plus French in AZERTY before the keyboard session starts.
        list.performItemClick(list.getChildAt(3), 3, 0); // French, in its first layout: AZERTY
        c.pause();

        KeyboardSession kb = new KeyboardSession();
        // Records where English QWERTY draws "q". The same point is touched again after switching
        // to French AZERTY, where it types "a", so the text becomes "qa".
        PointF firstLetter = kb.keyAt("q");
        kb.tap("q");
        kb.tap("\uD83C\uDF10"); // the language key
        assertNotNull(kb.keyAt("French")); // named on the space bar
        kb.touch(MotionEvent.ACTION_DOWN, firstLetter);
        kb.touch(MotionEvent.ACTION_UP, firstLetter);
        assertEquals("qa", kb.editor.getText().toString());

        // The layout is changed to item 1 of the picker while the KeyboardSession is still alive.
        // The assertion after pause shows that the running keyboard redraws French as QWERTY, with
        // "q" back at the recorded point.
        c.resume(); // while the keyboard runs, French gets QWERTY
        list = list(c.get());
        list.getChildAt(2).findViewById(R.id.language_menu_layout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        c.pause();
        assertEquals(firstLetter, kb.keyAt("q"));

        // Android switches the keyboard to its French AZERTY subtype
        InputMethodInfo keyboard = ((InputMethodManager) kb.ime.getSystemService(Context.INPUT_METHOD_SERVICE)).getInputMethodList().get(0);
        // Delivers a subtype change the way the system would, through the IME interface. Subtype 1
        // of the registered method makes "a" sit at the recorded point again. The language key
        // then goes back to English.
        kb.ime.onCreateInputMethodInterface().changeInputMethodSubtype(keyboard.getSubtypeAt(1));
        assertEquals(firstLetter, kb.keyAt("a"));
        kb.tap("\uD83C\uDF10");
        assertNotNull(kb.keyAt("English"));
    }

    @Test
    public void theStripOffersTheCurrentLanguagesDownloadedWordsAndContactsAndATapReplacesTheWord() throws Exception {
        registerKeyboard();
        Application app = RuntimeEnvironment.getApplication();
        // Contacts are readable and hold "Bob Martin", so the contacts option turned on below can
        // offer "Bob".
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Device.contacts("Bob Martin");
        ActivityController<AMLanguageManageActivity> c = Robolectric.buildActivity(AMLanguageManageActivity.class).setup();
        runDownload("en");
        ExpandableListView list = list(c.get());
        list.performItemClick(list.getChildAt(3), 3, 0);
        runDownload("fr");
        c.pause();
        // Suggestions are on by default. Clicking contactsLayout adds contacts to the offered
        // words.
        AMAdvancedSettingsActivity settings = Robolectric.buildActivity(AMAdvancedSettingsActivity.class).setup().get();
        assertTrue(settings.suggestBox.isChecked());
        settings.contactsLayout.performClick();
        KeyboardSession kb = new KeyboardSession();
        kb.tap("\uD83C\uDF10"); // the language key: French
        kb.type("bo");
        // With French current, "bo" offers the contact name first and then the French dictionary
        // word. Tapping strip child 1 replaces the typed "bo" with "bonjour", and the following
        // space leaves nothing offered.
        assertEquals(Arrays.asList("Bob", "bonjour"), kb.offered());
        kb.inputView.suggestionStrip.getChildAt(1).performClick();
        assertEquals("bonjour", kb.editor.getText().toString());
        kb.type(" ");
        assertEquals(Collections.emptyList(), kb.offered());
    }

    @Test
    public void theLastEnabledLanguageStaysOnAndADisabledOneIsLeftOutOfTheKeyboard() throws Exception {
        registerKeyboard();
        ActivityController<AMLanguageManageActivity> c = Robolectric.buildActivity(AMLanguageManageActivity.class).setup();
        ExpandableListView list = list(c.get());
        // English is the only enabled language, so clicking its row (child 1) must leave en_US on.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(c.get().selectedLocales.contains("en_US"));

        list.performItemClick(list.getChildAt(3), 3, 0);
        list = list(c.get());
        // With French added, the same click now turns English off, leaving only fr_FR. The paused
        // screen stores it with its first layout, azerty, and without English.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(Collections.singleton("fr_FR"), c.get().selectedLocales);
        c.pause();
        assertEquals("fr_FR:azerty", Settings.readCurrentSubtypes(PreferenceManager.getDefaultSharedPreferences(c.get()), c.get().getResources()));
    }
}
