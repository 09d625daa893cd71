package krk.anime.animekeyboard.ui.themes.my_themes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.local.LocalThemeFragment;

import krk.anime.animekeyboard.R;

import ui.KeyboardHost;

/**
 * "My themes": the installed themes (LocalThemeFragment) under a back button. This screen has no
 * search bar, so the host calls that concern it do nothing.
 */
public class AMMyThemesActivity extends AppCompatActivity implements KeyboardHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_themes);
        findViewById(R.id.my_themes_back).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_themes_container, new LocalThemeFragment()).commit();
        }
    }

    @Override
    public boolean isKeyboardVisible() {
        return false;
    }

    @Override
    public void openSearch() {
    }

    @Override
    public void hideSearch() {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void nudgeSearchButton() {
    }
}
