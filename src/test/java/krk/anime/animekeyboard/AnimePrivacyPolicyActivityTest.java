/*
 * Checks which address the privacy screens give their WebView, first with the default network and
 * then with the active network cleared. The shown helper builds a screen through resume, confirms
 * the back label is visible and returns the last URL the shadow WebView recorded.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The privacy page: the served page online, the bundled copy offline. */
@RunWith(RobolectricTestRunner.class)
public class AnimePrivacyPolicyActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    /**
     * Both privacy activities use the view id webView1 and the back label, so one helper serves
     * either class.
     */
    private static String shown(Class<? extends android.app.Activity> page) throws InterruptedException {
        android.app.Activity shown = Robolectric.buildActivity(page).setup().get();
        TestSupport.assertSeen(shown.getWindow().getDecorView(), shown.getString(R.string.back));
        return shadowOf((WebView) shown.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void onlineShowsTheServedPage() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tvPrivacyPolicy), shown(AnimePrivacyPolicyActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tvPrivacyPolicy), shown(AnimeKittyPrivacyPolicyActivity.class));
    }

    @Test
    public void offlineShowsTheBundledCopy() throws Exception {
        // A null active NetworkInfo models being offline; only the first activity is checked in
        // that state.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/Privacypolicy.html", shown(AnimePrivacyPolicyActivity.class));
    }
}
