/*
 * Robolectric tests of the DIY background editor's first page. Each test opens AMDiyActivity with
 * AMDiyActivityTest.open and waits for the background list's first row before acting. Choices are
 * made by clicking thumbnails or the left and right arrows. Results are read back from the default
 * SharedPreferences keys, the static AMDiyActivity.backgroundBitmap2 and previewImage, and the
 * BackgroundUtils.bgCopyPending flag. The pick helper runs the image picker round trip through
 * Robolectric's shadow activity and returns the next activity started, so the crop tests can build
 * CropActivity from that intent. Asynchronous loads are awaited with TestSupport.idleUntil and a
 * millisecond limit rather than a fixed delay.
 */
package app.diy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.isseiaoki.simplecropview.CropActivity;
import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.background.BackgroundUtils;
import app.diy.adapter.LorroViaAdapter;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.diy.AMDiyActivity;
import krk.anime.animekeyboard.diy.AMDiyActivityTest;
import ui.background.BackgroundAdapter;
import ui.background.BackgroundCategoryAdapter;
import krk.anime.animekeyboard.Device;
import com.android.inputmethod.latin.LatinIME;

/** The editor's first page: served backgrounds by category, GIF backgrounds, camera and gallery picks and the crop. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundTabFragmentTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * The editor's chosen-background state (paths, names and select flags) is read back through
     * this store.
     */
    static SharedPreferences prefs(Activity a) {
        return PreferenceManager.getDefaultSharedPreferences(a);
    }

    @Test
    public void servedBackgroundsByCategoryThenAGifBackgroundBecomeTheKeyboardBackground() throws Exception {
        AMDiyActivity diy = AMDiyActivityTest.open();
        // Takes position 0 of the category list; the cast assumes the first row is a category
        // holder, and the title check pins which category that is.
        BackgroundCategoryAdapter.CategoryViewHolder nature = (BackgroundCategoryAdapter.CategoryViewHolder)
                AMDiyActivityTest.row(diy, BackgroundFragment.class, f -> f.recyclerView, 0);
        assertEquals("Nature", nature.title.getText().toString());
        // sharedAdapter is static on BackgroundFragment, so its count can be read without holding
        // the fragment.
        assertEquals(2, BackgroundFragment.sharedAdapter.getItemCount()); // Nature, Colors
        // The inner thumbnails load on their own, so the first holder may not exist yet; this
        // waits up to 10000 ms before clicking it.
        TestSupport.idleUntil(() -> nature.recyclerView.findViewHolderForAdapterPosition(0) != null, 10000);
        ((BackgroundAdapter.BackgroundViewHolder) nature.recyclerView.findViewHolderForAdapterPosition(0)).thumbnail.performClick(); // sky
        // The folder name is appended straight to getStoragePath(); the bg_bitmap_tmp assertion
        // below needs the saved path to equal this string exactly.
        File sky = new File(AppConfig.getStoragePath() + "DIYBackground", "sky.png");
        // The wait ends only when the file exists, its first pixel matches the in-memory bitmap
        // (so the bitmap came from that file, not the default theme), and the preview holds that
        // same bitmap object by reference.
        TestSupport.idleUntil(() -> AMDiyActivity.backgroundBitmap2 != null && sky.isFile()
                && AMDiyActivity.backgroundBitmap2.getPixel(0, 0) == BitmapFactory.decodeFile(sky.getPath()).getPixel(0, 0)
                && AMDiyActivity.previewImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) AMDiyActivity.previewImage.getDrawable()).getBitmap() == AMDiyActivity.backgroundBitmap2, 15000);
        assertEquals(sky.getPath(), prefs(diy).getString("bg_bitmap_tmp", ""));
        // The name is kept relative to the content, under Backgrounds/, while bg_bitmap_tmp holds
        // the absolute local path.
        assertEquals("Backgrounds/sky.png", prefs(diy).getString("bg_name_tmp", ""));
        assertTrue(prefs(diy).getBoolean("bg_select", false));
        assertTrue(BackgroundUtils.bgCopyPending);

        // Moving the tab pager to index 1 brings up the GIF list page whose first row is clicked
        // next.
        AMDiyActivityTest.page(diy.getSupportFragmentManager(), BackgroundTabFragment.class).viewPager.setCurrentItem(1); // GIF BG
        ((LorroViaAdapter.GifViewHolder) AMDiyActivityTest.row(diy, LorroViaFragment.class, f -> f.recyclerView, 0)).thumbnail.performClick(); // fire
        // The served GIF is saved as fire_big.gif under DIYGIFBackground, but the name stored in
        // gif_name_tmp is just fire.
        File gif = new File(AppConfig.getStoragePath() + "DIYGIFBackground", "fire_big.gif");
        // GifDrawable is Glide's animated drawable, so this wait shows the preview switched from a
        // still bitmap to an animation.
        TestSupport.idleUntil(() -> gif.isFile() && AMDiyActivity.previewImage.getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable, 15000);
        assertEquals(gif.getPath(), prefs(diy).getString("bg_bitmap_tmp", ""));
        assertEquals("fire", prefs(diy).getString("gif_name_tmp", ""));
        assertTrue(prefs(diy).getBoolean("gif_select", false));
        assertFalse(prefs(diy).getBoolean("bg_select", true)); // the GIF takes the still's place
        // bg_name_tmp must be set to empty rather than removed: with the null default, a missing
        // key would return null and fail this check.
        assertEquals("", prefs(diy).getString("bg_name_tmp", null));
    }

    /** The picker the arrow started, answered with one picked file, as the picker returns it. */
    static Intent pick(AMDiyActivity diy, View arrow, boolean cameraOnly, File picked) {
        // The click must start the picker for result, which the shadow records instead of
        // launching.
        arrow.performClick();
        ShadowActivity.IntentForResult started = shadowOf(diy).getNextStartedActivityForResult();
        // Checks the launched component, then the picker Config's cameraOnly flag, which is how
        // the tests tell the left arrow (true) from the right (false).
        assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(cameraOnly, ((Config) started.intent.getSerializableExtra(Config.EXTRA_CONFIG)).cameraOnly);
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, picked.getName(), picked.getPath()));
        // Delivers RESULT_OK with the one-image list to the activity, as if the picker had
        // returned.
        shadowOf(diy).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Config.EXTRA_IMAGES, images));
        Intent next; // the next screen after the picker
        // Picker intents still queued are skipped, so the first other started activity is
        // returned; null means nothing else was started, as with a GIF from the left arrow.
        do next = shadowOf(diy).getNextStartedActivity();
        while (next != null && ImagePickerActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    @Test
    public void aGalleryPhotoIsCroppedAndBecomesTheKeyboardBackground() throws Exception {
        AMDiyActivity diy = AMDiyActivityTest.open();
        AMDiyActivityTest.row(diy, BackgroundFragment.class, f -> f.recyclerView, 0);
        // Records the starting width, so the later wait on width 400 can pass only once the photo
        // has replaced it.
        assertEquals(360, AMDiyActivity.backgroundBitmap2.getWidth()); // the default theme's
        File photo = new File(diy.getCacheDir(), "photo.jpg");
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff3366cc);
        // try-with-resources closes the stream, so the JPEG is complete on disk before its path
        // goes to the picker.
        try (FileOutputStream out = new FileOutputStream(photo)) { shot.compress(Bitmap.CompressFormat.JPEG, 90, out); }

        // With cameraOnly false and a still photo, the next screen is the cropper.
        Intent crop = pick(diy, BackgroundTabsBase.rightArrow, false, photo);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper gets the plain file path in the image_uri extra, not a content URI.
        assertEquals(photo.getPath(), crop.getStringExtra("image_uri"));
        // Built from the captured intent and set up through resume, since Robolectric only records
        // the start.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_done_button).performClick();
        // Done finishes the cropper and leaves the output file's path under crop_path.
        assertTrue(cropper.isFinishing());
        String cropped = prefs(diy).getString("crop_path", "");
        assertTrue(new File(cropped).length() > 0);
        // Waits until the editor takes the cropped file as its background: bg_bitmap_tmp equals
        // crop_path and the bitmap is 400 wide, the photo's width, so a crop with the default
        // frame keeps the full width.
        TestSupport.idleUntil(() -> cropped.equals(prefs(diy).getString("bg_bitmap_tmp", "")) && AMDiyActivity.backgroundBitmap2 != null
                && AMDiyActivity.backgroundBitmap2.getWidth() == 400, 15000);
        assertTrue(prefs(diy).getBoolean("bg_select", false)); // what the save stores
        assertTrue(BackgroundUtils.bgCopyPending);
    }

    @Test
    public void aCropAfterAGifIsWhatTheSaveStores() throws Exception {
        Device.keyboard(LatinIME.class, true, true);
        AMDiyActivity diy = AMDiyActivityTest.open();
        AMDiyActivityTest.row(diy, BackgroundFragment.class, f -> f.recyclerView, 0);
        File gif = new File(diy.getCacheDir(), "moving.gif");
        // A GIF from the stub content tree is copied into the cache, so the picker result points
        // at an app-local file.
        java.nio.file.Files.copy(new File("stubs/server/content/Animated/aurora_small.gif").toPath(), gif.toPath());
        // First a GIF through the left arrow, which applies without a cropper; the returned intent
        // is not needed here.
        pick(diy, BackgroundTabsBase.leftArrow, true, gif);
        File photo = new File(diy.getCacheDir(), "photo.jpg");
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) { shot.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        // Then a still photo through the right arrow, cropped with the default frame; this later
        // pick must replace the GIF.
        Robolectric.buildActivity(CropActivity.class, pick(diy, BackgroundTabsBase.rightArrow, false, photo)).setup().get()
                .findViewById(R.id.crop_done_button).performClick();
        // A plain BitmapDrawable 400 wide in the preview shows the crop took over from the GIF
        // animation.
        TestSupport.idleUntil(() -> AMDiyActivity.previewImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) AMDiyActivity.previewImage.getDrawable()).getBitmap().getWidth() == 400, 15000);

        diy.cropImage.performClick(); // save
        // The save is expected to write the first user theme under the name My Theme 1.
        File theme = new File(AppConfig.getThemesDir(), "My Theme 1");
        // Saving finishes the editor; the wait needs both that and resources.json on disk.
        TestSupport.idleUntil(() -> diy.isFinishing() && new File(theme, "resources.json").isFile(), 15000);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(theme, "resources.json").toPath())).contains("DiyPreview.jpg"));
        assertTrue(new File(theme, "DiyPreview.jpg").length() > 0); // what resources.json names
        // No GIF preview is written beside the JPEG, so the earlier GIF pick leaves nothing in the
        // saved theme.
        assertFalse(new File(theme, "DiyPreview.gif").exists());
    }

    @Test
    public void aGifFromTheCameraArrowsPickerIsAppliedWithoutCropping() throws Exception {
        AMDiyActivity diy = AMDiyActivityTest.open();
        AMDiyActivityTest.row(diy, BackgroundFragment.class, f -> f.recyclerView, 0);
        File served = new File("stubs/server/content/Animated/aurora_small.gif");
        File gif = new File(diy.getCacheDir(), "moving.gif");
        java.nio.file.Files.copy(served.toPath(), gif.toPath());
        assertNull(pick(diy, BackgroundTabsBase.leftArrow, true, gif)); // no crop screen
        assertTrue(prefs(diy).getBoolean("gif_select", false));
        assertEquals(gif.getPath(), prefs(diy).getString("bg_bitmap_tmp", ""));
        // For a picked GIF, keyboard_gif_bigPreview gets the same path as bg_bitmap_tmp.
        assertEquals(gif.getPath(), prefs(diy).getString("keyboard_gif_bigPreview", ""));
        assertTrue(BackgroundUtils.bgCopyPending);
        // The preferences above are already set when pick returns, so only the animated preview
        // needs waiting for.
        TestSupport.idleUntil(() -> AMDiyActivity.previewImage.getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable, 10000);
    }

    @Test
    public void anUnreachableServerShowsTheRetryLayoutAndRetryLoadsTheList() throws Exception {
        // Written to the application's preferences before the editor opens, so the very first list
        // request goes to this address.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("BASE_URL", "http://127.0.0.1:9/").commit(); // nothing listens there
        AMDiyActivity diy = AMDiyActivityTest.open();
        // The fragment may not be attached yet, so the lookup repeats inside the wait and a null
        // result just keeps waiting.
        TestSupport.idleUntil(() -> {
            BackgroundFragment bg = AMDiyActivityTest.page(diy.getSupportFragmentManager(), BackgroundFragment.class);
            return bg != null && bg.errorLayout.getVisibility() == View.VISIBLE;
        }, 15000);
        BackgroundFragment bg = AMDiyActivityTest.page(diy.getSupportFragmentManager(), BackgroundFragment.class);
        // After the failure the loading bar is hidden while the error layout shows.
        assertEquals(View.GONE, bg.loadingBar.getVisibility());
        // Restores the base URL from resources before retrying, so the retry reaches the content
        // server.
        prefs(diy).edit().putString("BASE_URL", diy.getString(R.string.base_url)).commit();
        bg.retryLayout.performClick();
        // Two categories, as in the first test, show the list loaded on retry.
        TestSupport.idleUntil(() -> BackgroundFragment.sharedAdapter.getItemCount() == 2, 15000);
        assertEquals(View.GONE, bg.errorLayout.getVisibility());
    }
}
