/*
 * Turns each raw language tag into a row with a readable name and a checkbox, and saves the user's
 * pick to the default shared preferences. A row is checked when its tag matches the saved code the
 * activity passed in. Tapping an unchecked row writes its position, label and tag, then closes the
 * activity's task. setNewData lets the activity swap in a filtered list.
 */
package krk.anime.animekeyboard.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import krk.anime.animekeyboard.R;

public class AMVoiceTypingLListAdapter extends ArrayAdapter<String> {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor edit;
    Context context;
    String sel;
    int def;
    public ArrayList<String> dataItem = new ArrayList<>();
    /**
     * The preferences editor is created once and reused for every row click.
     */
    public AMVoiceTypingLListAdapter(Context context, ArrayList<String> actions, int a, String s) {
        super(context, R.layout.voice_model_item, actions);
        this.context = context;
        this.dataItem = actions;
        this.def = a;
        this.sel = s;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.edit = this.prefs.edit();
    }

    @Override
    public int getCount() {
        // Counts dataItem rather than the list given to the superclass, so a list passed to
        // setNewData decides how many rows appear.
        return dataItem.size();
    }

    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view, so each row's click
        // listener is bound to its own index i.
        view = LayoutInflater.from(this.context).inflate(R.layout.voice_model_item, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.text = view.findViewById(R.id.voiceroutes_name);
        viewHolder.voice_langselection =  view.findViewById(R.id.voice_langselection);
        viewHolder.voicerl_lang =  view.findViewById(R.id.voicerl_lang);
        view.setTag(viewHolder);
        // Parses the tag the same way the activity does, so Locale construction matches between
        // the two classes.
        String[] split = dataItem.get(i).split("-");
        Locale locale = null;
        if (split.length == 1) {
            locale = new Locale(split[0]);
        } else if (split.length == 2) {
            locale = new Locale(split[0], split[1]);
        } else if (split.length == 3) {
            locale = new Locale(split[0] + "-" + split[1], split[2]);
        }
        // Some Chinese tags are replaced with plain "zh" locales so that their display names come
        // out readable.
        if (dataItem.get(i).equals("cmn-Hans-CN")) {
            locale = new Locale("zh", "CN");
        } else if (dataItem.get(i).equals("cmn-Hans-HK")) {
            locale = new Locale("zh", "HK");
        }
        if (dataItem.get(i).equals("cmn-Hant-TW")) {
            locale = new Locale("zh", "TW");
        }if (dataItem.get(i).equals("yue-Hant-HK")) {
            locale = new Locale("yue-hant", "HK");
        }
        // Languages whose own name contains "English" show only the display name. Others show the
        // native language name, then the name in the default locale, for example "français -
        // French (France)".
        if (locale.getDisplayLanguage(locale).contains("English")) {
            viewHolder.text.setText(locale.getDisplayName());
        } else {
            viewHolder.text.setText(locale.getDisplayLanguage(locale) + " - " + locale.getDisplayName());
        }
        viewHolder.voicerl_lang.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            @Override
            public void onClick(View view) {
                // Only an unchecked row acts. "lang_pos" stores the tag that the activity reads
                // back as its saved code, and commit writes synchronously before the task closes.
                if (!viewHolder.voice_langselection.isChecked()) {
                    AMVoiceTypingLListAdapter.this.edit.putInt("pos", i);
                    AMVoiceTypingLListAdapter.this.edit.putString("pos_lang", viewHolder.text.getText().toString());
                    AMVoiceTypingLListAdapter.this.edit.putString("lang_pos", AMVoiceTypingLListAdapter.this.dataItem.get(i));
                    AMVoiceTypingLListAdapter.this.edit.commit();
                    AMVoiceTypingLListAdapter.this.notifyDataSetChanged();
                    // If the context is not an Activity, the cast fails and the exception is
                    // ignored, so the row is still checked.
                    try {
                        Toast.makeText(AMVoiceTypingLListAdapter.this.context, viewHolder.text.getText().toString() + "Language Selected", Toast.LENGTH_SHORT).show();
                        ((Activity)AMVoiceTypingLListAdapter.this.context).finishAffinity();
                    } catch (Exception e) {}
                    viewHolder.voice_langselection.setChecked(true);
                }
            }
        });
        prefs.getInt("pos", AMVoiceTypingLListAdapter.this.def);
        // The saved code is used as a regular expression against the row's tag.
        if (AMVoiceTypingLListAdapter.this.sel.matches(dataItem.get(i)))
        {
            viewHolder.voice_langselection.setChecked(true);
        } else {
            viewHolder.voice_langselection.setChecked(false);
        }
        return view;
    }
    public class ViewHolder {
        TextView text;
        CheckBox voice_langselection;
        RelativeLayout voicerl_lang;
    }
    /**
     * Replaces the list reference used by getCount and getView, then redraws the rows.
     */
    public void setNewData(ArrayList<String> locales) {
        this.dataItem = locales;
        notifyDataSetChanged();
    }
}
