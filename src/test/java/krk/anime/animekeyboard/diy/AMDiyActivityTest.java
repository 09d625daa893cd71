/*
 * Robolectric tests of the DIY theme editor. open() first runs the copy-data screen until the
 * default theme is unpacked, then starts the editor with its preview animation stopped and its
 * default images loaded. Each test clicks a tab, waits on the looper until that option page's
 * fragment and list rows exist (through page, row, soundRow, keyCell or colourRow), clicks a row
 * or drags a bar, and checks three things: the preview views, the "_tmp" default preferences and
 * BackgroundUtils.savedThemeTmp. The save tests press cropImage and then read the written theme
 * folder and the enabled keyboard theme. Several checks read static fields of AMDiyActivity and
 * BackgroundUtils, so they see whatever the last action left there.
 */
package krk.anime.animekeyboard.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;

import android.app.Dialog;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyThemeResources;
import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;
import com.talnovik.AMCopyDataActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import app.background.BackgroundUtils;
import app.diy.adapter.EffectThemeAdapter;
import app.diy.adapter.EffectThemeAdapter2;
import app.diy.adapter.FontListAdapter;
import app.diy.adapter.SoundThemeAdapter;
import app.diy.adapter.SparkleThemeAdapter;
import app.diy.fragments.EffectFragment;
import app.diy.fragments.EffectPagerAdapter;
import app.diy.fragments.EffectThemeFragment;
import app.diy.fragments.FontListFragment;
import app.diy.fragments.KeyThemeFragment;
import app.diy.fragments.SoundFragment;
import app.diy.fragments.SparkleFragment;
import krk.anime.animekeyboard.diy.views.AMColorSeekBar;
import org.robolectric.shadows.ShadowDialog;

import app.diy.adapter.SoundThemeAdapter2;
import app.prefs.SettingsPrefs;
import app.diy.fragments.SoundFragment2;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.KeyboardSession;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.addons.theme.AMKeyboardThemeAddOn;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.Device;

/**
 * The qualifiers fix a 360x640 dp screen at xhdpi density, the density of the drawable-xhdpi
 * folder that the save test expects in the written theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AMDiyActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * Opens a fresh editor for a new theme. It returns only once the default theme is on disk and
     * the preview's key, top bar and background images are set, so callers can compare against
     * keyUnpressedPatch straight away. Each wait fails the test after its time limit.
     */
    public static AMDiyActivity open() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The storage and camera permissions are granted before either screen starts, so both find
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // setup() takes the copy-data screen through create, start and resume. The unpacking that
        // the next wait checks for goes on while the looper is idled.
        Robolectric.buildActivity(AMCopyDataActivity.class).setup();
        File zip = new File(AppConfig.getThemesDir(), "Default.zip");
        // Waiting for resources.json and for the removal of Default.zip means the unpack has
        // finished, not just started. It is allowed up to 20 s.
        TestSupport.idleUntil(() -> new File(AppConfig.getThemePath(), "resources.json").isFile() && !zip.exists(), 20000);
        // With thmeEdit and isFromKb both false, every test starts from a new, unsaved theme. That
        // is why the save tests expect a fresh "My Theme N" folder.
        AMDiyActivity diy = Robolectric.buildActivity(AMDiyActivity.class, new Intent(app, AMDiyActivity.class)
                .putExtra("thmeEdit", false).putExtra("isFromKb", false)).setup().get();
        // Each spark of the preview's twinkle animates, and on the paused test looper every frame lays out the whole
        // editor again: the tests keep it still (the sparkle page's test starts it again).
        diy.sparkleView.stop();
        // the default theme's key, top bar and background images, loaded while the preview is folded away
        TestSupport.idleUntil(() -> diy.keyUnpressedPatch != null && AMDiyActivity.previewImage.getDrawable() != null, 10000);
        // The caller gets the editor with its twinkle stopped. A test that needs the sparkle page
        // running clicks a sparkle row, which starts it again.
        return diy;
    }

    /** Touches a preview key: DOWN then UP, as a finger does. */
    static void touch(View key, int action) {
        // One event at (5, 5), inside the key, with down and event times of 0. A press therefore
        // takes two calls, ACTION_DOWN and then ACTION_UP, in that order.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    /**
     * Covers the preview's pressed state: the key image swaps, the popup letter shows, and the
     * click sound plays on release.
     */
    @Test
    public void thePreviewShowsTheDefaultThemeAndAPressedKeyShowsItsImagePopupAndClick() throws Exception {
        AMDiyActivity diy = open();
        // the sound page's "Default" row unfolds the preview and gives it its click
        diy.findViewById(R.id.diy_tab_fx).performClick();
        // Row 1 is the "Default" sound. Its holder exists only once the list has loaded and been
        // laid out, so the test polls for it.
        TestSupport.idleUntil(() -> soundRow(diy, 1) != null, 10000);
        soundRow(diy, 1).thumbnail.performClick();
        assertEquals(View.VISIBLE, AMDiyActivity.mainPanel.getVisibility());
        // assertSame checks identity: the unfolded preview's key uses the very patch that open()
        // waited for, not a copy.
        assertSame(diy.keyUnpressedPatch, AMDiyActivity.keyIconView17.getDrawable());
        assertNotNull(AMDiyActivity.menuIcon1.getDrawable());
        assertEquals(Color.WHITE, diy.counterText.getCurrentTextColor());
        // The shadow of the static pool lets the test report the load and later ask whether the
        // sound was played.
        ShadowSoundPool pool = shadowOf(AMDiyActivity.soundPool);
        // This tells the pool's listener that the click sound finished loading successfully, as a
        // real pool would after decoding it. The later play check depends on this step.
        pool.notifyResourceLoaded(R.raw.diy_click_sound, true);

        touch(AMDiyActivity.keyIconView17, MotionEvent.ACTION_DOWN);
        // While the key is held, its image is backgroundDrawable and the popup above it shows the
        // key's letter, "q".
        assertSame(diy.backgroundDrawable, AMDiyActivity.keyIconView17.getDrawable());
        assertTrue(diy.popupWindow.isShowing());
        assertEquals("q", diy.popupText.getText().toString());
        touch(AMDiyActivity.keyIconView17, MotionEvent.ACTION_UP);
        // Releasing the key plays the loaded click and restores the unpressed patch.
        assertTrue(pool.wasResourcePlayed(R.raw.diy_click_sound));
        assertSame(diy.keyUnpressedPatch, AMDiyActivity.keyIconView17.getDrawable());
    }

    /** An edit the user makes: the sound page's "Default" row (it also unfolds the preview). */
    static void pickDefaultSound(AMDiyActivity diy) throws InterruptedException {
        // The same three steps as the first test. Tests that must count as an edit call this
        // before saving or quitting.
        diy.findViewById(R.id.diy_tab_fx).performClick();
        TestSupport.idleUntil(() -> soundRow(diy, 1) != null, 10000);
        soundRow(diy, 1).thumbnail.performClick();
        // 100 ms of looper time lets the work the click posted run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Saves a theme and checks the whole chain: the folder's files, its key folder, the enabled
     * add-on and its stored click sound.
     */
    @Test
    public void saveWritesTheThemeFolderRegistersAndEnablesItWithItsSettings() throws Exception {
        Device.keyboard(LatinIME.class, true, true);
        AMDiyActivity diy = open();
        pickDefaultSound(diy);
        // cropImage is the save action here. Its toasts are "Theme Created...!" after an edit and
        // "Edit Something...!" without one.
        diy.cropImage.performClick();
        // "My Theme 1" is the first name when the themes folder holds no earlier theme of the
        // user's.
        File theme = new File(AppConfig.getThemesDir(), "My Theme 1");
        // the files are written on the main thread after the task, which may close the screen first
        TestSupport.idleUntil(() -> diy.isFinishing() && SettingsPrefs.getClickSoundId(diy, "My Theme 1").equals("Default"), 15000);
        assertEquals("Theme Created...!", ShadowToast.getTextOfLatestToast());

        for (String file : new String[]{"DiyBg.jpg", "DiyResize.jpg", "DiyPreview.jpg", "description.json", "resources.json", "drawable-xhdpi/key_unpresed.9.png", "icons/ic_menu.png"}) {
            // Passing the file name as the message makes a failure name the missing or empty file.
            // A file that does not exist has length 0, so it fails too.
            assertTrue(file, new File(theme, file).length() > 0);
        }
        // BackgroundParams is built from the folder path, and its keyPath must point at the
        // density folder holding the key image.
        assertTrue(new KeyThemeResources.BackgroundParams(theme.getPath()).keyPath.endsWith("drawable-xhdpi"));
        AMKeyboardThemeAddOn enabled = MyKeyboardApplication.getKeyboardThemeFactory(diy).getEnabledAddOn();
        assertEquals("My Theme 1", enabled.getId().toString());
        // themeType "diy" is what marks the add-on as one of the user's own themes.
        assertEquals("diy", enabled.themeType); // what my themes lists
        assertEquals("Default", SettingsPrefs.getClickSoundId(diy, "My Theme 1"));
    }

    /**
     * Native graphics mode decodes real pixels, so the background can be compared pixel by pixel
     * with the default picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded from their files
    public void theKeyboardDrawsTheSavedThemesBackgroundKeysAndTextHintPopupAndMenuColours() throws Exception {
        Device.keyboard(LatinIME.class, true, true);
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_key).performClick();
        // The key tab's pager has seven colour pages: TEXT COLOR, MENU, BG, HINT, POPUP, KEY TRANS
        // and TOP TRANS. Waiting for a count of 7 means it is that pager and not another tab's.
        TestSupport.idleUntil(() -> AMDiyActivity.pager.getAdapter() != null && AMDiyActivity.pager.getAdapter().getCount() == 7, 15000);
        int[] colours = new int[4]; // text, hint, popup, menu: each bar dragged as a finger does
        // Each entry holds a pager page index, the bar's id and its final position. For example,
        // {3, suggestSeekBar, 90} drags the HINT page's bar to 90.
        int[][] rows = {{0, R.id.textSeekBar, 60}, {3, R.id.suggestSeekBar, 90}, {4, R.id.popupSeekBar, 10}, {1, R.id.menuSeekBar, 80}};
        for (int i = 0; i < 4; i++) {
            AMColorSeekBar bar = colourRow(rows[i][0]).findViewById(rows[i][1]);
            // The first position arms the bar, as a drag's first move does. Only the second one
            // sets the colour.
            bar.setColorBarPosition(40);
            bar.setColorBarPosition(rows[i][2]);
            // ORing in 0xFF000000 makes the expected colour fully opaque. A bar colour of
            // 0x00FF8800, for example, becomes 0xFFFF8800, the form that drawn label colours are
            // compared in.
            colours[i] = bar.getColor() | 0xFF000000;
        }
        diy.cropImage.performClick();
        // getId() returns a CharSequence, so contentEquals compares its characters rather than
        // using equals.
        TestSupport.idleUntil(() -> diy.isFinishing() && "My Theme 1".contentEquals(MyKeyboardApplication.getKeyboardThemeFactory(diy).getEnabledAddOn().getId()), 15000);

        // A keyboard session after the save. The checks below read its keyboard view's private
        // fields through reflection.
        KeyboardSession kb = new KeyboardSession();
        View keys = kb.inputView.keyboardView;
        Drawable background = ReflectionHelpers.getField(keys, "keyboardBackground"); // no picture chosen: the default's
        // No background picture was chosen, so pixel (9, 9) of the drawn background must match the
        // same pixel of the default background file.
        assertEquals(BitmapFactory.decodeFile(AppConfig.getDefaultBackground()).getPixel(9, 9), ((BitmapDrawable) background).getBitmap().getPixel(9, 9));
        // getCurrent() picks the drawable for the key's current state. A key image rather than a
        // GradientDrawable shape shows that the theme's key picture is in use.
        assertFalse(((Drawable) ReflectionHelpers.getField(keys, "keyBackground")).getCurrent() instanceof GradientDrawable); // its key image
        assertEquals(colours[0], kb.drawnLabels().get("q").getColor());
        assertEquals(colours[1], InputView.getSwipeColor()); // the finger trail
        assertEquals(colours[3], kb.drawnLabels().get("GIF").getColor()); // the top bar's keys
        kb.touch(MotionEvent.ACTION_DOWN, kb.keyAt("q"));
        // The 300 ms hold lets the key delay pass, so the pressed key's preview is drawn in the
        // popup colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // held for the key delay
        assertEquals(colours[2], kb.drawnLabels().get("q").getColor()); // the pressed key's preview
    }

    /**
     * Covers naming: a new theme takes the number after the highest existing "My Theme N", and the
     * bundled themes in the same folder are not counted.
     */
    @Test
    public void aNewThemeTakesTheNumberAfterTheLastOfMyThemesBesideTheBundledOnes() throws Exception {
        Device.keyboard(LatinIME.class, true, true);
        AMDiyActivity diy = open(); // the themes folder holds the bundled themes
        // An empty "My Theme 1" stands for an earlier theme, so this save must become "My Theme
        // 2".
        assertTrue(new File(AppConfig.getThemesDir(), "My Theme 1").mkdirs()); // a theme made before
        pickDefaultSound(diy);
        diy.cropImage.performClick();
        TestSupport.idleUntil(() -> diy.isFinishing() && SettingsPrefs.getClickSoundId(diy, "My Theme 2").equals("Default"), 15000);
        assertTrue(new File(AppConfig.getThemesDir(), "My Theme 2/description.json").isFile());
        // The earlier folder is still empty, so the save did not write into it.
        assertEquals(0, new File(AppConfig.getThemesDir(), "My Theme 1").list().length); // left as it was
    }

    /**
     * Returns the holder at that position in the first SoundFragment2 whose list view exists. It
     * returns null while the fragment is missing, or while the row is not laid out, so callers
     * poll it.
     */
    static SoundThemeAdapter2.SoundViewHolder soundRow(AMDiyActivity diy, int row) {
        for (Fragment f : diy.getSupportFragmentManager().getFragments()) {
            if (f instanceof SoundFragment2 && ((SoundFragment2) f).recyclerView != null) {
                return (SoundThemeAdapter2.SoundViewHolder) ((SoundFragment2) f).recyclerView.findViewHolderForAdapterPosition(row);
            }
        }
        return null;
    }

    /** The option page of that type once the pager made its view (the tabbed pages' inner pages too). */
    public static <T extends Fragment> T page(FragmentManager fm, Class<T> type) {
        // The search is depth first: a matching fragment counts only once its view is made,
        // otherwise the search goes into that fragment's own child fragments.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            // Only added fragments are searched inside, because getChildFragmentManager throws for
            // a fragment that is not attached to a host.
            T inner = f.isAdded() ? page(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Row pos of the page's list, once the served list is loaded and laid out. */
    public static <T extends Fragment> RecyclerView.ViewHolder row(AMDiyActivity diy, Class<T> type, Function<T, RecyclerView> list, int pos) throws InterruptedException {
        // The lambda can capture only effectively final locals, so the found holder is carried out
        // through an AtomicReference.
        AtomicReference<RecyclerView.ViewHolder> holder = new AtomicReference<>();
        // Each poll searches again from the activity's fragment manager, since the page and its
        // list may not exist yet, or may be replaced, between polls. It gives up after 15 s.
        TestSupport.idleUntil(() -> {
            T f = page(diy.getSupportFragmentManager(), type);
            RecyclerView rv = f == null ? null : list.apply(f);
            holder.set(rv == null ? null : rv.findViewHolderForAdapterPosition(pos));
            return holder.get() != null;
        }, 15000);
        return holder.get();
    }

    static String pref(String key) {
        // Returns null when the key has never been written, so the callers' endsWith checks only
        // pass once the editor has stored a path.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /**
     * Covers saving without an edit: the screen stays open, no folder is written, and the round
     * button then unfolds the preview.
     */
    @Test
    public void saveWithNothingEditedAsksToEditSomething() throws Exception {
        Device.keyboard(LatinIME.class, true, true);
        AMDiyActivity diy = open();
        for (String word : new String[]{"Back", "Save"}) TestSupport.assertSeen(diy.getWindow().getDecorView(), word);
        diy.cropImage.performClick();
        // 600 ms is enough for the save click's posted work to show its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Edit Something...!", ShadowToast.getTextOfLatestToast());
        assertFalse(diy.isFinishing());
        // The refused save created no theme folder.
        assertFalse(new File(AppConfig.getThemesDir(), "My Theme 1").exists());
        diy.fabMain.performClick(); // the round button unfolds the preview over the colour rows and gives way to its twin
        assertEquals(View.GONE, diy.fabMain.getVisibility());
        for (String word : new String[]{"Camera", "Gallery", "Pick"}) TestSupport.assertSeen(diy.getWindow().getDecorView(), word);
    }

    /**
     * Covers Back: the first Back only folds the preview, "No" keeps the editor open, and "Yes"
     * leaves it with the themes folder and the enabled theme unchanged.
     */
    @Test
    public void backAsksBeforeQuittingAndLeavingWithoutSavingKeepsTheThemes() throws Exception {
        AMDiyActivity diy = open();
        // A snapshot of the folder and the enabled theme before the edit, compared after quitting.
        String[] themesBefore = new File(AppConfig.getThemesDir()).list();
        CharSequence enabledBefore = MyKeyboardApplication.getKeyboardThemeFactory(diy).getEnabledAddOn().getId();
        pickDefaultSound(diy);
        diy.onBackPressed(); // the first Back folds the open preview away
        assertEquals(View.GONE, AMDiyActivity.mainPanel.getVisibility());
        assertFalse(diy.isFinishing());
        diy.findViewById(2131427332).performClick(); // the top bar's back arrow
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        // Answering "No" closes the dialog and keeps the editor and its edit.
        button(quit.getWindow().getDecorView(), "No").performClick();
        assertFalse(quit.isShowing());
        assertFalse(diy.isFinishing());
        // With the preview already folded, Back now asks to quit, like the arrow did.
        diy.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        button(again.getWindow().getDecorView(), "Yes").performClick();
        // 400 ms lets the "Yes" answer's posted work finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(diy.isFinishing());
        assertEquals(Arrays.asList(themesBefore), Arrays.asList(new File(AppConfig.getThemesDir()).list()));
        assertEquals(enabledBefore, MyKeyboardApplication.getKeyboardThemeFactory(diy).getEnabledAddOn().getId());
    }

    static View button(View root, String text) {
        // The first Button under root whose text equals text exactly.
        return KeyboardSession.find(root, v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
    }

    /** A key pack of the key page, as KeyThemeAdapter lays it out: category rows of key cells. */
    static View keyCell(AMDiyActivity diy, int category, int cell) throws InterruptedException {
        diy.findViewById(R.id.diy_tab_key).performClick();
        // Waits until the key page's adapter has more categories than the index asked for, so
        // getView gets a valid position.
        TestSupport.idleUntil(() -> {
            KeyThemeFragment keys = page(diy.getSupportFragmentManager(), KeyThemeFragment.class);
            return keys != null && keys.adapter != null && keys.adapter.getCount() > category;
        }, 15000);
        KeyThemeFragment keys = page(diy.getSupportFragmentManager(), KeyThemeFragment.class);
        ListView list = keys.listView;
        View categoryRow = keys.adapter.getView(category, null, list);
        return ((android.view.ViewGroup) ((android.view.ViewGroup) categoryRow.findViewById(R.id.key_category_grid)).getChildAt(0)).getChildAt(cell);
    }

    @Test
    public void keyPageDownloadsThePackAndThePreviewShowsItsKeys() throws Exception {
        AMDiyActivity diy = open();
        android.graphics.drawable.NinePatchDrawable defaultKeys = diy.keyUnpressedPatch;
        // Category 0, cell 0 is the Basic pack round_blue.
        keyCell(diy, 0, 0).performClick(); // Basic: round_blue
        File pack = new File(AppConfig.getStoragePath() + "DIYKeys", "round_blue");
        // The download has finished once the preview's key patch is no longer the one open()
        // loaded.
        TestSupport.idleUntil(() -> diy.keyUnpressedPatch != defaultKeys, 15000);
        // Either layout is accepted: the pack's key image at the top of its folder or inside
        // drawable-xhdpi.
        assertTrue(new File(pack, "key_unpresed.9.png").isFile() || new File(pack, "drawable-xhdpi/key_unpresed.9.png").isFile());
        assertEquals("round_blue", pref("key_name_tmp"));
        assertSame(diy.keyUnpressedPatch, AMDiyActivity.keyIconView17.getDrawable());
        assertEquals(View.VISIBLE, AMDiyActivity.mainPanel.getVisibility());
    }

    /**
     * Covers a failed key pack download: the toast shows, the chosen key name is cleared, and the
     * preview keeps its default keys.
     */
    @Test
    public void aKeyPackThatFailsToDownloadLeavesTheKeysAndSaysSo() throws Exception {
        AMDiyActivity diy = open();
        android.graphics.drawable.NinePatchDrawable defaultKeys = diy.keyUnpressedPatch;
        PreferenceManager.getDefaultSharedPreferences(diy).edit()
                .putString("BASE_URL", diy.getString(R.string.base_url) + "broken/").commit(); // its packs are absent
        keyCell(diy, 0, 0).performClick();
        TestSupport.idleUntil(() -> "Network Error...!".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(new File(AppConfig.getStoragePath() + "DIYKeys", "gone_blue").exists());
        // After the failure, key_name_tmp holds an empty string, not the pack's name.
        assertEquals("", pref("key_name_tmp"));
        assertSame(defaultKeys, diy.keyUnpressedPatch);
    }

    @Test
    public void effectPagesSetTheTapEffectAndTheNewEffect() throws Exception {
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_top).performClick();
        ((EffectThemeAdapter.EffectViewHolder) row(diy, EffectFragment.class, f -> f.recyclerView, 1)).preview.performClick(); // spark
        TestSupport.idleUntil(() -> pref("effect_path_tmp").endsWith("/spark"), 15000);
        // Either the stored path holds a spark folder or the folder itself is not empty.
        assertTrue(new File(pref("effect_path_tmp"), "spark").isDirectory() || new File(pref("effect_path_tmp")).list().length > 0);
        // The preference and the theme being made hold the same path, and the tap effect is
        // switched on.
        assertEquals(pref("effect_path_tmp"), BackgroundUtils.savedThemeTmp.effect_path);
        assertTrue(BackgroundUtils.savedThemeTmp.effect_on);

        // The effect page's own pager switches to its second tab, where EffectThemeFragment's list
        // lives.
        page(diy.getSupportFragmentManager(), EffectPagerAdapter.class).viewPager.setCurrentItem(1); // the EFFECT 2 tab
        ((EffectThemeAdapter2.EffectViewHolder) row(diy, EffectThemeFragment.class, f -> f.recyclerView, 1)).previewImage.performClick(); // hearts
        TestSupport.idleUntil(() -> diy.effectHelper != null, 15000);
        assertEquals("hearts", pref("effect_new_path_tmp"));
        // effectHelper exists only after the new effect has loaded, and its animation is 200 wide.
        assertEquals(200, diy.effectHelper.getAnimWidth());
    }

    @Test
    public void theNoEffectRowTurnsTheTapEffectOffInTheThemeBeingMade() throws Exception {
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_top).performClick();
        ((EffectThemeAdapter.EffectViewHolder) row(diy, EffectFragment.class, f -> f.recyclerView, 1)).preview.performClick(); // spark
        TestSupport.idleUntil(() -> BackgroundUtils.savedThemeTmp.effect_on, 15000);
        ((EffectThemeAdapter.EffectViewHolder) row(diy, EffectFragment.class, f -> f.recyclerView, 0)).preview.performClick(); // no effect
        assertFalse(BackgroundUtils.savedThemeTmp.effect_on);
        assertEquals("", BackgroundUtils.savedThemeTmp.effect_path);
    }

    @Test
    public void fontPageDownloadsTheFontAndTheLabelsTakeIt() throws Exception {
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_font).performClick();
        ((FontListAdapter.FontViewHolder) row(diy, FontListFragment.class, f -> f.recyclerView, 1)).itemLayout.performClick(); // Arvo
        TestSupport.idleUntil(() -> pref("font_path_tmp").endsWith("Arvo.ttf"), 15000);
        assertTrue(new File(pref("font_path_tmp")).length() > 0);
        assertNotNull(diy.currentTypeface);
        // The downloaded typeface goes straight onto the preview's counter text.
        assertSame(diy.currentTypeface, diy.counterText.getTypeface());
    }

    @Test
    public void soundPageDownloadsTheClickAndTheVolumeRowSetsItsLevel() throws Exception {
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_fx).performClick();
        TestSupport.idleUntil(() -> soundRow(diy, 2) != null, 15000);
        // Row 2 of the sound list is click.wav, which is downloaded, unlike the "Default" row.
        soundRow(diy, 2).thumbnail.performClick(); // click.wav
        TestSupport.idleUntil(() -> pref("sound_path_tmp").endsWith("click.wav"), 15000);
        assertTrue(new File(pref("sound_path_tmp")).length() > 0);
        assertNotNull(AMDiyActivity.soundPool);

        SeekBar volume = colourRow(0).findViewById(2131428937); // the VOLUME page
        volume.setProgress(70);
        // Progress 70 is stored as the float 0.7, within 0.001, under the key named by
        // am_sound_volume.
        assertEquals(0.7f, PreferenceManager.getDefaultSharedPreferences(diy).getFloat(diy.getString(R.string.am_sound_volume), 0), 0.001f);
    }

    @Test
    public void fallingAndSparklePagesShowTheirImagesOnThePreview() throws Exception {
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_level).performClick();
        ((SoundThemeAdapter.SoundViewHolder) row(diy, SoundFragment.class, f -> f.recyclerView, 1)).previewImage.performClick(); // leaf
        TestSupport.idleUntil(() -> pref("falling_path_tmp").endsWith("leaf.png"), 15000);
        assertEquals(pref("falling_path_tmp"), BackgroundUtils.savedThemeTmp.falling);
        assertEquals(View.VISIBLE, diy.snowLayout.getVisibility());
        // The endless falling animation would lay the editor out again on every frame while the
        // looper is idled.
        diy.snowLayout.stopSnow(); // its endless frame animation, like the sparkle's, is kept still in the test

        diy.findViewById(R.id.diy_tab_pop).performClick();
        SparkleThemeAdapter.SparkleViewHolder star = (SparkleThemeAdapter.SparkleViewHolder) row(diy, SparkleFragment.class, f -> f.recyclerView, 1);
        // star was downloaded before (the falling's download above goes the same way), so it is applied at once; its
        // twinkle's first spark is on the preview, then the twinkle is kept still
        new File(AppConfig.getSparklePath()).mkdirs();
        // star.png is copied into the sparkle folder before the click, so the row applies it at
        // once instead of downloading it.
        java.nio.file.Files.copy(new File("stubs/server/content/Sparkles/star.png").toPath(), new File(AppConfig.getSparklePath(), "star.png").toPath());
        star.thumbnail.performClick();
        // The preview's child count is read before the twinkle is stopped, because the sparks are
        // its children.
        AtomicReference<Integer> sparks = new AtomicReference<>(AMDiyActivity.previewLayoutOne.getChildCount());
        diy.sparkleView.stop();
        assertTrue(sparks.get() > 0);
        assertTrue(pref("sparkle_path_tmp").endsWith("star.png"));
        assertEquals(pref("sparkle_path_tmp"), BackgroundUtils.savedThemeTmp.sparkle);
        // Equal widths show that the sparkle view draws the file's own bitmap at its decoded size.
        assertEquals(android.graphics.BitmapFactory.decodeFile(pref("sparkle_path_tmp")).getWidth(), diy.sparkleView.getBitmap().getWidth());
    }

    @Test
    public void aServedListOfOneSparkleShowsThatSparkle() throws Exception {
        AMDiyActivity diy = open();
        PreferenceManager.getDefaultSharedPreferences(diy).edit()
                .putString("BASE_URL", diy.getString(R.string.base_url) + "single/").commit(); // one sparkle: star
        diy.findViewById(R.id.diy_tab_pop).performClick();
        row(diy, SparkleFragment.class, f -> f.recyclerView, 1); // after the blank entry
        SparkleFragment sparkles = page(diy.getSupportFragmentManager(), SparkleFragment.class);
        // Two items: the blank entry at position 0, then star.
        assertEquals(2, sparkles.adapter.getItemCount());
        assertEquals("star", sparkles.shownItems.get(1).getName());
    }

    @Test
    public void aSparkleListWithoutItsListShowsTheRetry() throws Exception {
        AMDiyActivity diy = open();
        PreferenceManager.getDefaultSharedPreferences(diy).edit()
                .putString("BASE_URL", diy.getString(R.string.base_url) + "broken/").commit(); // an answer without sparkle_list
        diy.findViewById(R.id.diy_tab_pop).performClick();
        TestSupport.idleUntil(() -> {
            SparkleFragment sparkles = page(diy.getSupportFragmentManager(), SparkleFragment.class);
            return sparkles != null && sparkles.errorLayout.getVisibility() == View.VISIBLE;
        }, 15000);
        // While the retry is shown, the list itself is hidden.
        assertEquals(View.GONE, page(diy.getSupportFragmentManager(), SparkleFragment.class).recyclerView.getVisibility());
    }

    @Test
    public void theFontPagesTextColourBarColoursTheKeyLabels() throws Exception {
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_font).performClick(); // FONT COLOR, ...
        // Waits for both the font page and the FONT COLOR page's bar, which appear at different
        // times.
        TestSupport.idleUntil(() -> page(diy.getSupportFragmentManager(), FontListFragment.class) != null
                && colourRow(0).findViewById(R.id.leaf_color_bar) != null, 15000);
        AMColorSeekBar bar = colourRow(0).findViewById(R.id.leaf_color_bar);
        // Positions 40 then 60 make a drag: the first arms the bar, and the second picks the
        // colour.
        bar.setColorBarPosition(40); // a drag: its first move arms the bar
        bar.setColorBarPosition(60);
        assertEquals(bar.getColor(), diy.counterText.getCurrentTextColor());
        assertEquals(bar.getColor(), BackgroundUtils.savedThemeTmp.textColor);
        // The bar's position, 60, is stored as well as the colour, under colorBarTextPosition.
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(diy).getInt("colorBarTextPosition", 0));
    }

    /** Row of the colour page the title carousel shows at that index (SettingsPagerAdapter's page). */
    static View colourRow(int page) {
        GridView grid = (GridView) ((android.view.ViewGroup) AMDiyActivity.pager.getAdapter()
                .instantiateItem(AMDiyActivity.pager, page)).findViewById(2131428945);
        return grid.getAdapter().getView(0, null, grid);
    }

    /**
     * Covers each colour and transparency row: the preview view it changes and the value the save
     * later reads.
     */
    @Test
    public void colourRowsChangeThePreviewAndTheWorkingTheme() throws Exception {
        AMDiyActivity diy = open();
        diy.findViewById(R.id.diy_tab_key).performClick(); // TEXT COLOR, MENU, BG, HINT, POPUP, KEY TRANS, TOP TRANS
        TestSupport.idleUntil(() -> page(diy.getSupportFragmentManager(), KeyThemeFragment.class) != null
                && AMDiyActivity.pager.getAdapter() != null && AMDiyActivity.pager.getAdapter().getCount() == 7, 15000);
        AMColorSeekBar bar = colourRow(0).findViewById(R.id.textSeekBar);
        bar.setColorBarPosition(40); // a drag: its first move arms the bar
        bar.setColorBarPosition(60);
        assertEquals(bar.getColor(), diy.counterText.getCurrentTextColor());
        assertEquals(bar.getColor(), BackgroundUtils.savedThemeTmp.textColor);
        assertEquals(60, PreferenceManager.getDefaultSharedPreferences(diy).getInt("colorBarTextPosition", 0));
        // A colour edit also sets bgCopyPending.
        assertTrue(BackgroundUtils.bgCopyPending);

        SeekBar keyTrans = colourRow(5).findViewById(R.id.key_trans_seekbar);
        // Key transparency 100 sets tintGreen to 100 and the preview key's image alpha to 100.
        keyTrans.setProgress(100);
        assertEquals(100, BackgroundUtils.tintGreen);
        assertEquals(100, AMDiyActivity.keyIconView17.getImageAlpha());

        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(diy); // what the save reads
        AMColorSeekBar menu = colourRow(1).findViewById(R.id.menuSeekBar);
        menu.setColorBarPosition(40);
        menu.setColorBarPosition(80);
        // PorterDuffColorFilter compares by colour and mode, so a new filter with the menu colour
        // and SRC_IN must equal the icon's.
        assertEquals(new PorterDuffColorFilter(menu.getColor(), PorterDuff.Mode.SRC_IN), AMDiyActivity.menuIcon1.getColorFilter());
        assertEquals(menu.getColor(), prefs.getInt("menu_color_final_tmp", 0));
        // The hint bar has its own colour, independent of the text bar set before it.
        AMColorSeekBar hint = colourRow(3).findViewById(R.id.suggestSeekBar); // its own colour after the text bar's
        hint.setColorBarPosition(40);
        hint.setColorBarPosition(90);
        assertEquals(hint.getColor(), AMDiyActivity.hintPreviewText.getCurrentTextColor());
        assertEquals(hint.getColor(), prefs.getInt("preview_color", 0));
        AMColorSeekBar popup = colourRow(4).findViewById(R.id.popupSeekBar);
        popup.setColorBarPosition(40);
        popup.setColorBarPosition(10);
        assertEquals(popup.getColor(), diy.popupText.getCurrentTextColor());
        assertEquals(popup.getColor(), prefs.getInt("popup_text_color", 0));
        // Top transparency 150 sets tintBlue and the background image's alpha to the same 150.
        colourRow(6).<SeekBar>findViewById(R.id.top_trans_seekbar).setProgress(150);
        assertEquals(150, BackgroundUtils.tintBlue);
        assertEquals(150, diy.backgroundImage.getImageAlpha());

        // The font tab's pager has a SHADOW page at index 4, where the key tab has POPUP.
        diy.findViewById(R.id.diy_tab_font).performClick(); // FONT COLOR, MENU, HINT, POPUP, SHADOW, KEY TRANS, TOP TRANS
        TestSupport.idleUntil(() -> page(diy.getSupportFragmentManager(), FontListFragment.class) != null
                && colourRow(4).findViewById(R.id.shadow_seekbar) != null, 15000);
        colourRow(4).<SeekBar>findViewById(R.id.shadow_seekbar).setProgress(50);
        // Shadow progress 50 becomes a radius of 5.0, a tenth of the progress, on both the preview
        // text and the stored value.
        assertEquals(5f, diy.counterText.getShadowRadius(), 0.001f);
        assertEquals(5f, prefs.getFloat("text_shadow_value_tmp", 0), 0.001f);
    }
}
