/*
 * Shows a list of colour strings, loaded from the default shared preferences, as a five-column
 * vertical grid handled by a ColorAdapter. The adapter gets a preference editor along with the
 * list, so colour changes are written through it rather than through this activity. The exit
 * button and the back key both finish the activity, and the colour-picker button hands off to the
 * adapter's close method.
 */
package krk.anime.animekeyboard.text_sticker.color;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import krk.anime.animekeyboard.R;

import app.textsticker.fonts.FontSettings;

import stickercolors.ColorAdapter;

import java.util.ArrayList;

public class AMTextStkColorActivity extends androidx.appcompat.app.AppCompatActivity {
    public RecyclerView recyclerView = null;
    public ColorAdapter adapter = null;
    public AMTextStkColorActivity activity;
    public SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass, so back always closes this screen.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_fragment_colors);

        activity = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.stk_bt_defcolors_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.stick_bt_opencolorpicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter field is assigned later in onCreate, but clicks can only arrive
                // after onCreate returns, so it is set by then.
                adapter.close();
            }
        });

        recyclerView = findViewById(R.id.stk_rv_colors);
        final GridLayoutManager manager = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // The adapter holds both this list and the editor from prefs.edit(), so it is the part
        // that applies and saves edits to the colours stored under FontSettings.colorKey.
        ArrayList<String> colors = FontSettings.loadList(FontSettings.colorKey, prefs);
        adapter = new ColorAdapter(this, colors, prefs.edit());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
