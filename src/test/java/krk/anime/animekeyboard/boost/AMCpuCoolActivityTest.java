package krk.anime.animekeyboard.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import krk.anime.animekeyboard.NewProcessRule;

/** CPU cooler: the fans and the result animation, then the result with the temperatures in the unit of the phone's country. */
@RunWith(RobolectricTestRunner.class)
public class AMCpuCoolActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    private static AMCpuCoolActivity cool() throws InterruptedException {
        AMCpuCoolActivity cpu = AMRamBoostActivityTest.shown(AMCpuCoolActivity.class);
        // Robolectric's frame clock never lets the ScrollView's scroll bars fade, so they would redraw forever
        ((ViewGroup) cpu.findViewById(android.R.id.content)).getChildAt(0).setVerticalScrollBarEnabled(false);
        // the 50 ms the SIM and network look-ups get before the locale answers (the looper clock alone would skip them)
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        AMRamBoostActivityTest.runUntil(() -> cpu.contentLayout.getVisibility() == View.VISIBLE, 10000);
        return cpu;
    }

    @Test
    public void runsTheFansThenShowsTheTemperatures() throws Exception {
        AMCpuCoolActivity cpu = cool();
        assertEquals(View.GONE, cpu.fanAnimationOne.getVisibility());
        assertEquals(View.GONE, cpu.resultAnimation.getVisibility());
        assertEquals(1f, cpu.resultAnimation.getProgress(), 0f);
        assertTrue(cpu.lowTempText.getText().toString().endsWith("°C"));
        assertTrue(cpu.minTemp.getCelsius() <= cpu.maxTemp.getCelsius());
        AMRamBoostActivityTest.runUntil(() -> cpu.counterText.getText().toString().equals(cpu.tempFormat.format(cpu.tempRange) + "°C"), 5000);
    }

    @Test
    public void aSimFromTheUsShowsFahrenheitButTheLocaleAloneDoesNot() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        assertTrue(cool().highTempText.getText().toString().endsWith("°F"));

        shadowOf(tm).setSimCountryIso("");
        java.util.Locale.setDefault(java.util.Locale.US);
        assertTrue(cool().highTempText.getText().toString().endsWith("°C"));
    }
}
