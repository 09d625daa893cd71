/*
 * Builds a small edit form in code and keeps the user's text art as one JSON array string in
 * default shared preferences. onCreate loads the list, decides between adding and editing, and
 * wires Save and, when editing, Delete. Both buttons go through store, which writes the whole list
 * and closes the screen.
 */
package krk.anime.animekeyboard.quicktext.fenmenex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import org.json.JSONArray;

import java.util.ArrayList;

import app.background.NetworkUtils;

/**
 * Writes the user's own text art for the emoji art page (preference "art_custom", a JSON array):
 * mode "click" adds one, mode "edit" changes or deletes the one at "editpos".
 */
public class AMAddCustomArtEmotiActivity extends Activity {
    private static final String KEY = "art_custom";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final ArrayList<String> arts = NetworkUtils.loadStringList(prefs, KEY);
        // editPos stays -1 unless mode is "edit"; for example, mode "edit" with editpos 2 on a
        // three-item list edits the third item.
        final int editPos = "edit".equals(getIntent().getStringExtra("mode")) ? getIntent().getIntExtra("editpos", -1) : -1;
        // An out-of-range position, such as 5 on a two-item list, makes Save add a new item
        // instead of editing one.
        final boolean editing = editPos >= 0 && editPos < arts.size();

        // 16 dp in pixels; at density 2.0 this is 32 px.
        final int pad = (int) (16 * getResources().getDisplayMetrics().density);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        final EditText input = new EditText(this);
        input.setHint("Type your text art");
        input.setMinLines(4);
        input.setGravity(Gravity.TOP | Gravity.START);
        if (editing) input.setText(arts.get(editPos));
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final Button save = new Button(this);
        save.setText("Save");
        root.addView(save);
        save.setOnClickListener(v -> {
            final String art = input.getText().toString();
            // Whitespace-only text is refused, but saved text keeps its spaces and line breaks as
            // typed.
            if (TextUtils.isEmpty(art.trim())) {
                Toast.makeText(this, "Type some text first", Toast.LENGTH_SHORT).show();
                return;
            }
            if (editing) arts.set(editPos, art);
            else arts.add(art);
            store(prefs, arts);
        });
        if (editing) {
            final Button delete = new Button(this);
            delete.setText("Delete");
            root.addView(delete);
            delete.setOnClickListener(v -> {
                // Removes by index, since editPos is an int.
                arts.remove(editPos);
                store(prefs, arts);
            });
        }
        setContentView(root);
    }

    private void store(SharedPreferences prefs, ArrayList<String> arts) {
        // Overwrites the whole array. apply writes asynchronously, and finish closes the form
        // right after.
        prefs.edit().putString(KEY, new JSONArray(arts).toString()).apply();
        finish();
    }
}
