/*
 * A Robolectric test of KeyboardMainActivity started with SHOW_LOADING_EXTRA set, as the finished
 * wizard opens it. Creating the activity shows its ActivatingLoadingDialog with the dismiss button
 * hidden. After the main looper idles four seconds of virtual time the button appears. Dismissing
 * it leads the hub, after another 800 ms, to show the contacts permission guide as an AlertDialog.
 * The sticker font and sticker folders are prepared on disk first, and the media-images permission
 * is granted.
 */
package com.android.inputmethod.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import config.AppConfig;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

/** The hub opened by the finished wizard shows the activation dialog, which calls the hub back. */
@RunWith(RobolectricTestRunner.class)
public class ActivatingLoadingDialogTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void afterLoadingItsDismissButtonClosesItAndTheHubGoesOnToThePermissions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String font = RuntimeEnvironment.getApplication().getAssets().list("TextStickerFonts")[0];
        // The single & runs both calls, so the font file is still created when mkdirs returns
        // false because the folder exists, though the assertion then fails.
        assertTrue(new File(AppConfig.getTextStickerFontsDir()).mkdirs() & new File(AppConfig.getTextStickerFontsDir(), font).createNewFile());
        assertTrue(new File(AppConfig.getStickersDir()).mkdirs());
        Intent fromWizard = new Intent(RuntimeEnvironment.getApplication(), KeyboardMainActivity.class)
                .putExtra(KeyboardMainActivity.SHOW_LOADING_EXTRA, true);
        // Only create runs here, so the dialog can be checked before start and resume.
        ActivityController<KeyboardMainActivity> started = Robolectric.buildActivity(KeyboardMainActivity.class, fromWizard).create();
        ActivatingLoadingDialog dialog = started.get().loadingDialog;
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.mDismissButton.getVisibility());
        KeyboardMainActivity hub = started.start().resume().visible().get();
        // Idling the main looper advances Robolectric's clock four seconds, running the delayed
        // tasks that reveal the dismiss button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, dialog.mDismissButton.getVisibility());
        TestSupport.assertSeen(dialog.getWindow().getDecorView(), "OK");
        dialog.mDismissButton.performClick();
        assertFalse(dialog.isShowing());
        // Another 800 ms lets the hub's follow-up step run and show the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        assertEquals(hub.getString(R.string.contacts_permission_title), shadowOf(guide).getTitle().toString());
    }
}
