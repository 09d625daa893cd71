/*
 * Fetches a JSON font list from a base URL kept in default shared preferences and shows it in a
 * two-column grid through FontListAdapter, behind a fixed "Default" entry. onCreate binds the
 * views and calls loadFonts. Either Volley callback fills fonts and calls showFonts, which hides
 * the spinner and sets a fresh adapter. The static isDownloading flag is shared with the adapter,
 * reset on every creation and read by onBackPressed before leaving.
 */
package krk.anime.animekeyboard.fonts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.background.BackgroundUtils;
import font.FontListAdapter;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMFontFreeModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import network.VolleyQueue;

/**
 * Keyboard fonts: the online font list (json/Fonts.json under the stored base URL) on a grid,
 * with the built-in default first. Tapping a font downloads it if needed and applies it.
 */
public class AMFontsActivity extends AppCompatActivity {
    /** Set by FontListAdapter while a font downloads; back is refused meanwhile. */
    public static boolean isDownloading = false;

    /**
     * Taken from the "isFromKb" extra; when true, going back reopens KeyboardMainActivity instead
     * of only finishing.
     */
    public boolean fromKeyboard;
    public RecyclerView fontList;
    public ProgressBar loadingBar;
    public TextView emptyText;
    /**
     * Rebuilt on each response: cleared, then the Default entry at index 0, then the server
     * entries in JSON order.
     */
    public ArrayList<AMFontFreeModel> fonts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fonts);
        // Reset because the flag is static and could still be true from an earlier instance of
        // this screen.
        isDownloading = false;
        fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        findViewById(R.id.fonts_back).setOnClickListener(v -> onBackPressed());
        fontList = findViewById(R.id.fonts_list);
        loadingBar = findViewById(R.id.fonts_loading);
        emptyText = findViewById(R.id.fonts_empty);
        fontList.setLayoutManager(new GridLayoutManager(this, 2));
        loadFonts();
    }

    /** Same list format as the DIY font tab: {"font_list":[{font_name, font_preview, font_file}]}. */
    public void loadFonts() {
        // When no base URL is stored the default is an empty string, so the request URL is just
        // the folder and file name.
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(BackgroundUtils.baseUrlKey, "");
        StringRequest request = new StringRequest(baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.fontsFile, response -> {
            fonts.clear();
            // Default has empty preview and file URLs, so it is offered without any download.
            fonts.add(new AMFontFreeModel("Default", "online", "", ""));
            try {
                JSONArray array = new JSONObject(response).getJSONArray("font_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Preview and file paths in the JSON are relative, so each is prefixed with
                    // baseUrl; for example "previews/a.png" becomes baseUrl + "previews/a.png".
                    fonts.add(new AMFontFreeModel(object.getString("font_name"), "online",
                            baseUrl + object.getString("font_preview"), baseUrl + object.getString("font_file")));
                }
            } catch (Exception e) {
                // A parse failure keeps the entries added before it, so at least Default stays
                // selectable.
                emptyText.setVisibility(View.VISIBLE);
            }
            showFonts();
        }, error -> {
            // Offline the default font can still be chosen.
            fonts.clear();
            fonts.add(new AMFontFreeModel("Default", "online", "", ""));
            emptyText.setVisibility(View.VISIBLE);
            showFonts();
        });
        VolleyQueue.getInstance(this).addToRequestQueue(request);
    }

    public void showFonts() {
        loadingBar.setVisibility(View.GONE);
        // A new adapter on each call, over the same fonts list object.
        fontList.setAdapter(new FontListAdapter(this, fonts));
    }

    @Override
    public void onBackPressed() {
        // Back is refused while isDownloading is true, so the screen is not left during a
        // download.
        if (isDownloading) {
            Toast.makeText(this, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fromKeyboard) {
            Intent intent = new Intent(this, KeyboardMainActivity.class);
            // CLEAR_TOP brings an existing KeyboardMainActivity to the front and drops the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
