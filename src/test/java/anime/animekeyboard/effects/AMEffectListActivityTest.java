package anime.animekeyboard.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.prefs.SettingsPrefs;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.MyKeyboardApplication;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.TestSupport;

/** Tap effects: the served list, a tap that downloads, unpacks and applies an effect, row 0 that turns it off. */
@RunWith(RobolectricTestRunner.class)
public class AMEffectListActivityTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void aTapDownloadsUnpacksAndAppliesTheEffectAndRowZeroTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AMEffectListActivity list = Robolectric.buildActivity(AMEffectListActivity.class,
                new Intent(app, AMEffectListActivity.class).putExtra("isFromKb", false)).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(1) != null, 10000);

        ((EffectListAdapter.EffectViewHolder) grid.findViewHolderForAdapterPosition(1)).preview.performClick();
        String theme = MyKeyboardApplication.getKeyboardThemeFactory(app).getEnabledAddOn().getId().toString();
        String effect = AppConfig.getEffectsPath() + "spark";
        TestSupport.idleUntil(() -> effect.equals(SettingsPrefs.getClickOldEffectId(app, theme)), 10000);
        assertTrue(new File(effect, "spark.p").isFile());
        assertFalse(new File(effect + ".zip").exists());
        assertEquals(effect, PreferenceManager.getDefaultSharedPreferences(app).getString("effect_path", ""));
        assertTrue(SettingsPrefs.isOldEffectOn(app, theme));

        ((EffectListAdapter.EffectViewHolder) grid.findViewHolderForAdapterPosition(0)).preview.performClick();
        assertEquals("", SettingsPrefs.getClickOldEffectId(app, theme));
        assertFalse(SettingsPrefs.isOldEffectOn(app, theme));
    }
}
