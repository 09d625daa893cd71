/*
 * Checks the font dialog's "In-built" tab when a language's fonts cannot be downloaded. The test
 * opens the dialog for Tamil and waits for the empty view that offers the download. It then points
 * the base URL at a path with no fonts. After the progress dialog goes away, the empty view must
 * still be shown, the grid hidden and no configuration file written. Finally it removes the active
 * network, and a second click must only show a "No Internet..!" toast and start no progress
 * dialog.
 */
package com.cyrirex.image_editor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.cyrirex.image_editor.activities.AMEditorActivity;
import com.cyrirex.image_editor.activities.AMEditorActivityTest;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** The font dialog's "In-built" tab when a language's fonts can't be had. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFontsFragmentTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aFailedDownloadOrNoNetworkLeavesTheDownloadButtonToTryAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMEditorActivity a = AMEditorActivityTest.open();
        FontFamilyDialogFragment fonts = FontFamilyDialogFragmentTest.openFontDialog(a, AMCustomFontLanguage.TAMIL);
        // Tab 1 is the "In-built" tab.
        fonts.tabLayout.getTabAt(1).select();
        DownloadedFontsFragment inbuilt = fonts.inbuiltFragment;
        TestSupport.idleUntil(() -> inbuilt.emptyView != null && inbuilt.emptyView.isShown(), 5000);

        // BASE_URL in the default shared preferences sets the server the download reads from.
        // Adding "missing/" to the usual base URL points it at a path that has no fonts for the
        // language.
        PreferenceManager.getDefaultSharedPreferences(a).edit() // a server without the language's fonts
                .putString("BASE_URL", a.getString(R.string.base_url) + "missing/").apply();
        inbuilt.emptyView.performClick();
        // The dialog is kept in a local because the fragment sets its field to null when the
        // download ends. The dialog object must then no longer be showing.
        ProgressDialog progress = inbuilt.progressDialog;
        TestSupport.idleUntil(() -> inbuilt.progressDialog == null, 10000);
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, inbuilt.emptyView.getVisibility());
        assertEquals(View.GONE, inbuilt.gridView.getVisibility());
        assertFalse(AMCustomFontLanguage.TAMIL.getDownloadConfigurationFile().exists());

        // With no active network info, the click is handled as offline before any download begins.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        inbuilt.emptyView.performClick();
        assertEquals("No Internet..!", ShadowToast.getTextOfLatestToast());
        assertNull(inbuilt.progressDialog);
    }
}
