/*
 * Checks which address the privacy policy activity loads into its web view. With the default
 * connectivity it loads the tvPrivacyPolicy string, and with no active network it loads the
 * bundled asset page.
 */
package com.talnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;

/** The privacy page: from its setting on the content server when online, the bundled page offline. */
@RunWith(RobolectricTestRunner.class)
public class AMPrivacyPolicyActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * setup runs create, start and resume, so the URL loaded during start-up is the one
     * getLastLoadedUrl reports.
     */
    private static String shownPage() {
        AMPrivacyPolicyActivity page = Robolectric.buildActivity(AMPrivacyPolicyActivity.class).setup().get();
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /**
     * Reads the whole stream as UTF-8 text; try-with-resources closes it even if reading throws.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void onlineThePageFromItsSettingIsServed() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tvPrivacyPolicy), shownPage());
    }

    @Test
    public void offlineTheBundledPageIsShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes the connectivity check see no connection. This
        // must happen before shownPage builds the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/Privacypolicy.html", shownPage());
        // Also confirms the asset opens and holds the policy heading, so a renamed or emptied
        // asset fails here.
        assertTrue(read(app.getAssets().open("Privacypolicy.html")).contains("Privacy Policy"));
    }
}
