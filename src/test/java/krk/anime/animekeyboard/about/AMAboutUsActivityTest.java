/*
 * Drives the About screen under Robolectric: each test builds it with setup(), clicks a button by
 * id and reads the intent that Robolectric recorded, or checks that every button's label can be
 * seen with TestSupport.assertSeen, while NewProcessRule clears the app's static state between
 * tests.
 */
package krk.anime.animekeyboard.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talnovik.AMPrivacyPolicyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** About: each action sends its intent; feedback only while online. */
@RunWith(RobolectricTestRunner.class)
public class AMAboutUsActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void everyActionSendsItsIntent() {
        AMAboutUsActivity about = Robolectric.buildActivity(AMAboutUsActivity.class).setup().get();
        String pkg = about.getPackageName();

        about.findViewById(R.id.bt_rate).performClick();
        // getNextStartedActivity removes the intent it returns, so each later read sees only the
        // intent of the click that came just before it.
        Intent rate = shadowOf(about.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        about.findViewById(R.id.bt_email).performClick();
        assertEquals("mailto:" + about.getString(R.string.mail_sticker), shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.bt_share).performClick();
        // Share is checked through EXTRA_INTENT, the intent wrapped inside the one started, so the
        // assertions look at the inner send intent rather than the wrapper.
        Intent share = shadowOf(about.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + pkg));

        about.findViewById(R.id.bt_feedback).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // message/rfc822 is the MIME type of an e-mail message, and index 0 of EXTRA_EMAIL is its
        // first recipient.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(about.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.bt_privacy).performClick();
        // Privacy opens a screen of the app itself, so the started intent is explicit and its
        // component names the class.
        assertEquals(AMPrivacyPolicyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyActionShowsItsWord() throws Exception {
        AMAboutUsActivity about = Robolectric.buildActivity(AMAboutUsActivity.class).setup().get();
        // Each label is looked up from its string resource, so the check follows whatever text the
        // current locale gives.
        for (int word : new int[]{R.string.back, R.string.rate_us, R.string.email_us, R.string.ams_share, R.string.feedback, R.string.privacy_policy}) {
            TestSupport.assertSeen(about.getWindow().getDecorView(), about.getString(word));
        }
    }

    @Test
    public void feedbackNeedsTheNetwork() {
        AMAboutUsActivity about = Robolectric.buildActivity(AMAboutUsActivity.class).setup().get();
        // The network is taken away only after setup, so the screen is built online and only the
        // click sees it offline; starting nothing, the shadow then returns null.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        about.findViewById(R.id.bt_feedback).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
