/*
 * Shows the speech recognizer's supported languages as a searchable list and hands them to the
 * adapter that stores the user's choice. onCreate wires the views and sends an ordered broadcast
 * asking for language details. Its result receiver fills MainvrStringLocales with raw tags, builds
 * the matching Locale array and creates the shared static adapter. Typing in the search field, or
 * a SearchView query, swaps vrStringLocales between the full list and getFilter's matches and
 * pushes it into the adapter. Until the broadcast answers, mLocaleList stays null and any search
 * falls back to the full, still empty, list.
 */
package krk.anime.animekeyboard.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import krk.anime.animekeyboard.R;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;

public class AMVoiceTypingLListActivity extends Activity implements SearchView.OnQueryTextListener {
    /**
     * Static so the text and query listeners can reach it. It stays null until the broadcast
     * receiver builds it, which is why every use checks for null first.
     */
    static public AMVoiceTypingLListAdapter adpt_voice_typing_list;
    public Locale locale;
    public EditText editsearch;
    public ListView lst;
    ImageView BackButton;
    ImageView iv_search_lang;
    String voiceCode;
    ImageView voice_close;
    /**
     * Parallel to MainvrStringLocales: entry i is the Locale parsed from tag i, and getFilter
     * depends on that pairing.
     */
    Locale[] mLocaleList;
    /**
     * Full tag list from the recognizer, kept so that clearing the search can restore it.
     */
    ArrayList<String> MainvrStringLocales = new ArrayList();
    /**
     * Tags currently shown: either the full list or the last filter result.
     */
    ArrayList<String> vrStringLocales = new ArrayList();
    RelativeLayout search_bar;
    private SharedPreferences prefs;

    /**
     * Returns the raw tags from MainvrStringLocales whose locale matches query, case-insensitively.
     * It relies on mLocaleList being filled in the same order and size as MainvrStringLocales,
     * because index i is used in both.
     */
    public ArrayList<String> getFilter(String query) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < this.MainvrStringLocales.size(); i++) {
            if (this.mLocaleList[i].getDisplayLanguage(this.mLocaleList[i]).toLowerCase().contains(query.toLowerCase()) || this.mLocaleList[i].getDisplayName().toLowerCase().contains(query.toLowerCase())) {
                arrayList.add(this.MainvrStringLocales.get(i));
            }
        }
        return arrayList;
    }


    /**
     * Asks for the soft keyboard to stay visible, closes every activity in this task, then forces
     * the keyboard to toggle on.
     */
    public void onBackPressed() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        finishAffinity();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only API level 26 leaves the orientation unspecified; every other version is locked to
        // portrait.
        setRequestedOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.voice_model_screen);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setPackage limits the ordered broadcast to one app, whose receiver is expected to fill
        // the supported-languages extra.
        final Intent intent = new Intent("android.speech.action.GET_LANGUAGE_DETAILS");
        intent.setPackage("com.google.android.googlequicksearchbox");
        this.lst = findViewById(R.id.lstViewvoicetyping);
        this.BackButton =  findViewById(R.id.back_lang);
        this.voice_close =  findViewById(R.id.voice_close);
        this.iv_search_lang =  findViewById(R.id.iv_search_lang);
        this.search_bar =  findViewById(R.id.search_bars);
        this.BackButton.setOnClickListener(new lang_back_click());
        this.vrStringLocales = new ArrayList<>();
        this.editsearch = findViewById(R.id.routes_search);
        this.editsearch.setTypeface(Typeface.createFromAsset(getAssets(), "rotunda_regular.otf"));
        this.editsearch.setTextSize(18.0f);
        this.editsearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                // An empty query, or a query typed before the locales were parsed, shows the full
                // list instead of filtering.
                if (editable.length() <= 0 || editable.toString().matches("") || AMVoiceTypingLListActivity.this.mLocaleList == null) {
                    ArrayList<String> arrayList = AMVoiceTypingLListActivity.this.MainvrStringLocales;
                    AMVoiceTypingLListActivity.this.vrStringLocales = arrayList;
                    if (AMVoiceTypingLListActivity.adpt_voice_typing_list != null) {
                        AMVoiceTypingLListActivity.adpt_voice_typing_list.setNewData(arrayList);
                        AMVoiceTypingLListActivity.adpt_voice_typing_list.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                // getFilter lowercases both sides, so matching ignores case. For example, "eng"
                // matches a locale whose display name is "English (India)".
                ArrayList<String> filtered = AMVoiceTypingLListActivity.this.getFilter(editable.toString().toLowerCase());
                AMVoiceTypingLListActivity.this.vrStringLocales = filtered;
                if (AMVoiceTypingLListActivity.adpt_voice_typing_list != null) {
                    AMVoiceTypingLListActivity.adpt_voice_typing_list.setNewData(filtered);
                    AMVoiceTypingLListActivity.adpt_voice_typing_list.notifyDataSetChanged();
                }
            }
        });
        // Toggles the search bar. It slides one way with its animation when hidden and the other
        // way when shown.
        this.iv_search_lang.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                if (AMVoiceTypingLListActivity.this.search_bar.getVisibility() == View.VISIBLE) {
                    AMVoiceTypingLListActivity.this.search_bar.setAnimation(AnimationUtils.loadAnimation(AMVoiceTypingLListActivity.this.getApplicationContext(), R.anim.translate_to_right_lang_code));
                    AMVoiceTypingLListActivity.this.search_bar.setVisibility(View.GONE);
                    return;
                }
                AMVoiceTypingLListActivity.this.search_bar.setAnimation(AnimationUtils.loadAnimation(AMVoiceTypingLListActivity.this.getApplicationContext(), R.anim.translate_to_left_lang_code));
                AMVoiceTypingLListActivity.this.search_bar.setVisibility(View.VISIBLE);
            }
        });
        this.voice_close.setOnClickListener(new voice_close_click());
        // Reads the tag saved under "lang_pos", the key the adapter writes when a row is picked;
        // "en-IN" is used when nothing is saved.
        this.voiceCode = this.prefs.getString("lang_pos", "en-IN");
        // Ask the speech recognizer for its supported languages
        sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Bundle resultExtras = getResultExtras(true);
                if (resultExtras == null) {
                    Log.w("TAG", "onReceive: Bundle null");
                    return;
                }
                if (resultExtras.containsKey("android.speech.extra.SUPPORTED_LANGUAGES")) {
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES present");
                    // MainvrStringLocales and vrStringLocales end up as the same list object, so
                    // later filtering replaces vrStringLocales rather than changing the full list.
                    AMVoiceTypingLListActivity.this.MainvrStringLocales = resultExtras.getStringArrayList("android.speech.extra.SUPPORTED_LANGUAGES");
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES size:  " + AMVoiceTypingLListActivity.this.vrStringLocales.size());
                    AMVoiceTypingLListActivity.this.vrStringLocales = AMVoiceTypingLListActivity.this.MainvrStringLocales;
                    AMVoiceTypingLListActivity.this.mLocaleList = new Locale[AMVoiceTypingLListActivity.this.vrStringLocales.size()];
                    int i = 0;
                    for (int i2 = 0; i2 < AMVoiceTypingLListActivity.this.MainvrStringLocales.size(); i2++) {
                        // Splits each tag on hyphens. "en" gives Locale("en"), "en-IN" gives
                        // Locale("en", "IN"), and "cmn-Hans-CN" gives language "cmn-Hans" with
                        // country "CN". A tag with four or more parts leaves a null entry.
                        String[] split = AMVoiceTypingLListActivity.this.MainvrStringLocales.get(i2).split("-");
                        // Reset for each tag so that an unparsable tag cannot reuse the previous
                        // tag's Locale.
                        AMVoiceTypingLListActivity.this.locale = null;
                        if (split.length == 1) {
                            AMVoiceTypingLListActivity.this.locale = new Locale(split[0]);
                        } else if (split.length == 2) {
                            AMVoiceTypingLListActivity.this.locale = new Locale(split[0], split[1]);
                        } else if (split.length == 3) {
                            AMVoiceTypingLListActivity.this.locale = new Locale(split[0] + "-" + split[1], split[2]);
                        }
                        AMVoiceTypingLListActivity.this.mLocaleList[i2] = AMVoiceTypingLListActivity.this.locale;
                    }
                    String voiceName = "";
                    int defaultPosition = 0;
                    // defaultPosition ends at the index of the last "en-IN" entry, or 0 if there is none, and
                    // becomes the adapter's default position.
                    while (i < AMVoiceTypingLListActivity.this.vrStringLocales.size()) {
                        if (AMVoiceTypingLListActivity.this.vrStringLocales.get(i).matches("en-IN")) {
                            defaultPosition = i;
                        }
                        // The stored code is used as a regular expression against each tag; plain
                        // tags such as "en-IN" therefore match only themselves.
                        if (AMVoiceTypingLListActivity.this.voiceCode.matches(AMVoiceTypingLListActivity.this.vrStringLocales.get(i))) {
                            voiceName = AMVoiceTypingLListActivity.this.mLocaleList[i].getDisplayName();
                        }
                        if (voiceName.equals("") || voiceName.equals(null)) {
                            voiceName = "en-IN";
                        }
                        i++;
                    }
                    // The adapter receives the default position and the saved code, which it uses
                    // to decide which row's checkbox is ticked.
                    AMVoiceTypingLListAdapter adapter = AMVoiceTypingLListActivity.adpt_voice_typing_list = new AMVoiceTypingLListAdapter(AMVoiceTypingLListActivity.this, AMVoiceTypingLListActivity.this.vrStringLocales, defaultPosition, AMVoiceTypingLListActivity.this.voiceCode);
                    AMVoiceTypingLListActivity.this.lst.setAdapter(adapter);
                    return;
                }
                Log.w("TAG", "onReceive: missing EXTRA_SUPPORTED_LANGUAGES");
            }
        }, null, 1234, null, null);
    }

    public void onDestroy() {
        // Clears the shared static adapter only if this activity's list still uses it, so an
        // adapter built by another instance is left alone.
        if (this.lst != null && this.lst.getAdapter() == adpt_voice_typing_list) {
            adpt_voice_typing_list = null;
        }
        super.onDestroy();
    }

    /**
     * Returning false leaves submit handling to the SearchView.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Same filtering rule as the search field's watcher. It always reports the query change as
     * handled.
     */
    public boolean onQueryTextChange(String newText) {
        if (newText.length() <= 0 || newText.matches("") || this.mLocaleList == null) {
            ArrayList<String> arrayList = this.MainvrStringLocales;
            this.vrStringLocales = arrayList;
            if (adpt_voice_typing_list == null) {
                return true;
            }
            adpt_voice_typing_list.setNewData(arrayList);
            adpt_voice_typing_list.notifyDataSetChanged();
            return true;
        }
        ArrayList<String> filter = getFilter(newText.toLowerCase());
        this.vrStringLocales = filter;
        if (adpt_voice_typing_list == null) {
            return true;
        }
        adpt_voice_typing_list.setNewData(filter);
        adpt_voice_typing_list.notifyDataSetChanged();
        return true;
    }

    /**
     * The back arrow in the layout behaves exactly like the system back action.
     */
    public class lang_back_click implements View.OnClickListener {
        private lang_back_click() {
        }

        public void onClick(View view) {
            AMVoiceTypingLListActivity.this.onBackPressed();
        }
    }

    /**
     * Clearing the text triggers afterTextChanged with an empty value, which restores the full
     * list.
     */
    public class voice_close_click implements View.OnClickListener {
        private voice_close_click() {
        }

        public void onClick(View view) {
            AMVoiceTypingLListActivity.this.editsearch.getText().clear();
        }
    }

    public void onResume() {
        super.onResume();
        // Takes focus off the search field each time the screen returns.
        this.editsearch.clearFocus();
    }
}
