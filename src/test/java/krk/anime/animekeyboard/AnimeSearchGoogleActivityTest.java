/*
 * Exercises the search screen through its views and its WebViewClient, without any real page load.
 * The first test follows one query from the text field to the loaded address, through the wait
 * dialog and a stop and restart, to Done, which clears AppConstants.searchActive again. The second
 * hands the client an intent: URL and checks that it becomes a started activity instead of a
 * navigation.
 */
package krk.anime.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The keyboard's web search screen: the typed words go to the search address, the wait ends with the page; Done closes it. */
@RunWith(RobolectricTestRunner.class)
public class AnimeSearchGoogleActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void searchesTheTypedWords() throws Exception {
        ActivityController<AnimeSearchGoogleActivity> controller = Robolectric.buildActivity(AnimeSearchGoogleActivity.class).setup();
        AnimeSearchGoogleActivity search = controller.get();
        // The flag is raised by setup alone, before any search, and Done is what lowers it at the
        // end.
        assertTrue(AppConstants.searchActive);
        ((EditText) search.findViewById(R.id.editText1)).setText("cat & dog");
        search.findViewById(R.id.button1).performClick();
        WebView web = search.findViewById(R.id.webView);
        // The query is percent-encoded with spaces as %20 rather than +, so cat & dog becomes
        // cat%20%26%20dog appended to the search_url string.
        assertEquals(search.getString(R.string.search_url) + "cat%20%26%20dog", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, search.findViewById(R.id.navigationLay).getVisibility());
        // "Please Wait..." until the page has loaded
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The shadow WebView loads nothing, so the test calls onPageFinished itself to play the
        // page arriving; that call is what dismisses the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.assertSeen(search.getWindow().getDecorView(), search.getString(R.string.previous));
        // Home and back: the result page is still there
        controller.pause().stop().restart().start().resume();
        assertFalse(search.isFinishing());
        // The address is unchanged after the restart, so returning to the front neither reloads a
        // different page nor resets the query.
        assertEquals(search.getString(R.string.search_url) + "cat%20%26%20dog", shadowOf(web).getLastLoadedUrl());

        search.findViewById(R.id.DoneBtn).performClick();
        assertFalse(AppConstants.searchActive);
        assertTrue(search.isFinishing());
    }

    @Test
    public void anIntentLinkOnAResultPageOpensItsApp() {
        AnimeSearchGoogleActivity search = Robolectric.buildActivity(AnimeSearchGoogleActivity.class).setup().get();
        WebView web = search.findViewById(R.id.webView);
        // A true return means the client consumed the URL itself and the WebView does not navigate
        // to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end"));
        Intent opened = shadowOf(search.getApplication()).getNextStartedActivity();
        assertEquals("zxing://scan/", opened.getDataString());
        assertEquals("com.google.zxing.client.android", opened.getPackage());
    }
}
