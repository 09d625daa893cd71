/*
 * Shows the saved custom themes in a fragment, with a back button and a next button for making a
 * new theme. Next opens the editor through the fragment's adapter. Back finishes the screen, and
 * when the screen was opened with "isFromKb" true it first starts the main keyboard activity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package krk.anime.animekeyboard.diy_simple;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.NonNull;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class AMDiySimpleThemeListActivity extends AppCompatActivity {
    public ImageView backButton;
    public ImageView nextButton;
    public CustomThemeFragment themeListFragment;
    public Boolean fromKeyboard = Boolean.FALSE;

    @Override
    public void onBackPressed() {
        // The Boolean is unboxed here; it starts as FALSE and is reassigned in onCreate.
        if (fromKeyboard) {
            Intent intent = new Intent(AMDiySimpleThemeListActivity.this, KeyboardMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AMDiySimpleThemeListActivity.this.startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCreate(@NonNull Bundle bundle) {
        super.onCreate(bundle);
        // Orientation is left unspecified on API level 26 only; every other level is locked to
        // portrait.
        setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_simple_mode_custom_themes);

        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
            fromKeyboard = Boolean.FALSE;
        }

        this.backButton = (ImageView) findViewById(R.id.themeListBackButton);
        this.nextButton = (ImageView) findViewById(R.id.nextImageButton);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fragment's adapter must already exist when this is tapped; the click does
                // not check for null.
                themeListFragment.adapter.openNewThemeEditor();
            }
        });

        this.themeListFragment = new CustomThemeFragment();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.themeListContainer, themeListFragment).commit();
    }
}
