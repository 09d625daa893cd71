/*
 * Downloads the emoji art list with Volley, builds AMLEDFenmeNexModel entries with absolute URLs
 * and shows them through FenmeNexAdapter on a grid. onCreate binds the views and calls loadArts.
 * Either callback ends in showArts, which hides the spinner, shows the empty text when nothing was
 * parsed and sets a fresh adapter. fenmeNexList is static and replaced on each successful
 * response, and AMLEDFenmeNexDetailActivity reads this same list by index.
 */
package krk.anime.animekeyboard.quicktext.fenmenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.background.BackgroundUtils;
import fenmenex.FenmeNexAdapter;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.diy.models.AMLEDFenmeNexModel;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;
import network.VolleyQueue;

/**
 * Online emoji art: the list json/Emoji_Art.json under the stored base URL
 * ({"emoji_art_list":[{stk_name, stk_preview, stk_big_preview, stk_zip, is_show}]}, paths relative
 * to the base URL) on a two-column grid. The list is static, so the detail screen can read the
 * item at the position it is given.
 */
public class AMFenmeNexOnlineActivity extends AppCompatActivity {
    /**
     * Shared state: the positions handed to the detail screen index into this list as it stood
     * when the grid was built.
     */
    public static ArrayList<AMLEDFenmeNexModel> fenmeNexList = new ArrayList<>();

    public boolean fromKeyboard;
    public RecyclerView artList;
    public ProgressBar loadingBar;
    public TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenmenex_online);
        // When the "isFromKb" extra is true, back reopens KeyboardMainActivity before finishing.
        fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        findViewById(R.id.fenmenex_back).setOnClickListener(v -> onBackPressed());
        artList = findViewById(R.id.fenmenex_list);
        loadingBar = findViewById(R.id.fenmenex_loading);
        emptyText = findViewById(R.id.fenmenex_empty);
        artList.setLayoutManager(new GridLayoutManager(this, 2));
        loadArts();
    }

    public void loadArts() {
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(BackgroundUtils.baseUrlKey, "");
        StringRequest request = new StringRequest(baseUrl + BackgroundUtils.jsonFolder + BackgroundUtils.fenmeNexFile, response -> {
            // Replaced with a new list before parsing, so after a successful parse it holds only
            // this response's items.
            fenmeNexList = new ArrayList<>();
            try {
                JSONArray array = new JSONObject(response).getJSONArray("emoji_art_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    fenmeNexList.add(new AMLEDFenmeNexModel(o.getString("stk_name"), baseUrl + o.getString("stk_preview"),
                            baseUrl + o.getString("stk_big_preview"), baseUrl + o.getString("stk_zip"), o.getString("is_show")));
                }
            } catch (Exception e) {
                // One bad entry empties the whole list, so the screen shows the empty text instead
                // of a partial list.
                fenmeNexList.clear();
            }
            showArts();
        }, error -> showArts());
        VolleyQueue.getInstance(this).addToRequestQueue(request);
    }

    public void showArts() {
        loadingBar.setVisibility(View.GONE);
        emptyText.setVisibility(fenmeNexList.isEmpty() ? View.VISIBLE : View.GONE);
        artList.setAdapter(new FenmeNexAdapter(this, fenmeNexList));
    }

    @Override
    public void onBackPressed() {
        if (fromKeyboard) {
            Intent intent = new Intent(this, KeyboardMainActivity.class);
            // CLEAR_TOP brings an existing KeyboardMainActivity forward and drops the activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
