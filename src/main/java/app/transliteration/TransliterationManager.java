/*
 * Turns romanized words typed into an attached EditText into a target script and shows the
 * alternatives in a suggestion bar. startListening installs a TextWatcher that calls
 * transliterateIfRequired after every edit; that method picks out finished words before the cursor
 * and passes each one to transliterateWord. A word is answered from wordsCache when possible.
 * Otherwise a TransliterateTask POSTs it to the configured URL, then caches the result, rewrites
 * the text through replaceWord and refreshes the bar through showSuggestions. Learned results also
 * collect in newlyLearnedWords until saveCachedWords merges them into stored JSON through
 * SaveWordsCacheTask. The EditText, bar, listener and language are shared fields, so
 * startListening must run before any text change or suggestion click reaches the manager.
 */
package app.transliteration;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrirex.boilerplate.utils.AppLogger;
import com.cyrirex.boilerplate.utils.NetworkExceptionUtils;
import com.cyrirex.boilerplate.utils.PreferredExecutorAsyncTask;
import com.cyrirex.image_editor.utils.AMCustomFontLanguage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;
import krk.anime.animekeyboard.R;

public class TransliterationManager implements AppLogger {



    /**
     * Single shared instance, built by the first getInstance call with that call's context;
     * contexts passed to later calls are ignored.
     */
    public static TransliterationManager INSTANCE;

    public static String URL_PREF_KEY = "TRANSLITERATION_URL";
    public static String WORDS_CACHE_KEY = "TRANSLITERATOR_WORDS_CACHE_JSON";
    /**
     * Memo of the stored URL. Null means the next getTransliterationUrl reads the stored value
     * again, falling back to the transliteration_url string resource.
     */
    public static String cachedUrl;
    /**
     * Words with a request in flight, keyed by the bare word without its language. An entry is
     * added before its task starts and removed in onPostExecute, and both transliterateWord and
     * transliterateIfRequired skip any word found here.
     */
    public LinkedHashMap<String, TransliterateTask> pendingRequests;
    public EditText editText;
    public LinearLayout suggestionBar;
    public AMCustomFontLanguage language;


    /**
     * wordsCache maps a key of the form LANGUAGE_word, such as HINDI_namaste, to comma-joined
     * suggestions whose first item is the one inserted. newlyLearnedWords holds only network
     * results that have not yet been saved successfully.
     */
    public HashMap<String, String> wordsCache, newlyLearnedWords;

    public Context context;
    public SuggestionListener listener;
    public TextWatcher textWatcher;


    /**
     * Callbacks for a lookup: onSearchStarted fires before a network request, onSuggestionsReady
     * fires after a cached or fetched result has been applied to the text, and onError passes the
     * word with a message that may be null.
     */
    public interface SuggestionListener {
        void onSearchStarted(String word);

        void onSuggestionsReady(String word, String selectedItem, ArrayList<String> suggestions);

        void onError(String query, String errorMessage);

    }


    public static TransliterationManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TransliterationManager(context);
        }
        return INSTANCE;
    }

    /**
     * Stores a new URL and clears the memo so that the next task reads it; a task that has already
     * called getTransliterationUrl keeps the old URL.
     */
    public static void setTransliterationUrl(Context context, String url) {
        Logger.putString(context, URL_PREF_KEY, url);
        cachedUrl = null;
    }

    public static String getTransliterationUrl(Context context) {
        if (cachedUrl != null)
            return cachedUrl;
        return cachedUrl = Logger.getString(context, URL_PREF_KEY, context.getString(R.string.transliteration_url));
    }




    /**
     * Loads the cache and builds the watcher immediately, so the context must already be able to
     * read assets and stored values.
     */
    public TransliterationManager(Context ctx) {
        this.context = ctx;
        init();
    }


    private void init() {
        loadWordsCache();
        createTextWatcher();
    }

    /**
     * Starts every map empty, then fills wordsCache from the HINDI asset file whatever the current
     * language is. Saved learned words are laid over it, so a saved entry wins over an asset entry
     * with the same key. A JSONException at any point stops loading and keeps whatever was read so
     * far.
     */
    @SuppressWarnings(value = "unchecked")
    private void loadWordsCache() {
        pendingRequests = new LinkedHashMap<>();
        wordsCache = new HashMap<>();
        newlyLearnedWords = new HashMap<>();
        try {
            // Load the words cache file.
            JSONObject object = new JSONObject(Logger.readAssetFile(context, AMCustomFontLanguage.HINDI.getWordsCacheFilePath()));
            for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                wordsCache.put(key, object.getString(key));
            }

            // Add previously learned words saved in preferences.
            String wordsJson = Logger.getString(context, WORDS_CACHE_KEY, null);
            if (!TextUtils.isEmpty(wordsJson)) {
                object = new JSONObject(wordsJson);
                for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    wordsCache.put(key, object.getString(key));
                }
            }
        } catch (JSONException ignore) {
        }
    }




    public final void createTextWatcher() {
        textWatcher = new TextChangeWatcher();
    }

    /**
     * Ignores the before and during callbacks and reacts only once an edit is complete. It passes
     * the current language, which transliterateIfRequired leaves unchanged when that value is
     * null.
     */
    public class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            transliterateIfRequired(language);
        }
    }


    /**
     * Returns the started task only on a cache miss; it returns null when isTransliterable rejects
     * the word, when the word is already pending, or when the cache answers it. A cache hit is
     * applied synchronously and needs a non-null listener: if HINDI_namaste holds a,b,c, then a
     * replaces the word in the text and a, b and c go to the bar and the listener.
     */
    public final TransliterateTask transliterateWord(final String word, final AMCustomFontLanguage toLanguage) {

        if(!isTransliterable(word)){
            return null;
        }

        log("doTransliterateRequestForWord (" + word + ") : ");
        if (pendingRequests.containsKey(word)) {
            return null;
        }

        String key = toLanguage.name() + "_" + word;
        if (wordsCache.containsKey(key)) {
            String joined = wordsCache.get(key);
            String[] tempSplit = joined.split(",");

            String selectedItem = tempSplit[0];
            ArrayList<String> suggestions = new ArrayList<>();
            for (String t : tempSplit) {
                suggestions.add("" + t);
            }

            replaceWord(word, selectedItem, suggestions);
            listener.onSuggestionsReady(word, selectedItem, suggestions);
        } else {
            // The task is registered as pending before it starts, so an edit made while it runs
            // does not send the same word a second time.
            TransliterateTask task = new TransliterateTask(word);
            task.toLanguage = toLanguage;
            pendingRequests.put(word, task);
            task.executeOnPreferredExecutor();
            return task;
        }
        return null;
    }


    public class SuggestionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onSuggestionClicked(v);
        }
    }

    public void setLanguage(AMCustomFontLanguage language) {
        this.language = language;
    }

    /**
     * Scans only the text before the cursor and does nothing until that text holds a space or
     * newline, so a first word still being typed is never sent. Every \w+ run is tried except one
     * that ends the text, because that is the word under the cursor. For hello wor with the cursor
     * at the end, hello is looked up and wor waits; for hello world followed by a space, both
     * words are looked up.
     */
    public void transliterateIfRequired(AMCustomFontLanguage toLanguage) {

        if (toLanguage != null)
            this.language = toLanguage;

        if (editText == null) {
            log("doTransliterateRequestIfRequired : editText is null");
            return;
        }
        String content = editText.getText().toString().substring(0, editText.getSelectionStart());
        log("doTransliterateRequestIfRequired : " + content);
        if (TextUtils.isEmpty(content) || (!content.contains(" ") && !content.contains("\n"))) {
            return;
        }





        // Without the UNICODE_CHARACTER_CLASS flag, \w matches only ASCII letters, digits and
        // underscore, so text already converted to another script is not picked up again.
        final Pattern wordsPattern = Pattern.compile("\\w+");
        Matcher m = wordsPattern.matcher(content);
        while (m.find()) {
            String matchedWord = m.group();
            log("matchedWord : " + matchedWord);
            if (content.endsWith(matchedWord))
                continue;
            if (pendingRequests.containsKey(matchedWord))
                continue;

            transliterateWord(matchedWord, language);
        }
    }


    /**
     * Detaches any earlier EditText first, so one manager never watches two fields. The watcher is
     * added last, after every field it reads has been set.
     */
    public void startListening(EditText editText, LinearLayout suggestionBar, SuggestionListener listener, AMCustomFontLanguage toLanguage) {
        stopListening();
        log("startListening : " + editText);
        this.editText = editText;
        this.suggestionBar = suggestionBar;
        this.language = toLanguage;
        this.listener = listener;
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Checks editText alone, because startListening sets suggestionBar together with it. The
     * language is kept for the next startListening call.
     */
    public void stopListening() {
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
            editText = null;
            suggestionBar.removeAllViews();
            suggestionBar = null;
            listener = null;
        }
    }



    /**
     * The bar's tag holds the word currently in the text for this group of suggestions. Every
     * occurrence of that word is replaced by the clicked view's tag, and the bar's tag moves to
     * the new choice so a later click can swap it again. For example, with tag a and text x a y,
     * clicking b gives x b y and tag b. The method returns without changes when the tagged word is
     * absent, even ignoring case.
     */
    public void onSuggestionClicked(View v) {

        log("suggestionItemClicked : " + v.getTag() + " ,, " + suggestionBar.getTag());

        String suggestionWord = "" + v.getTag(), matchWord = "" + suggestionBar.getTag();


        String content = editText.getText().toString();
        if (!content.toLowerCase().contains(matchWord.toLowerCase()))
            return;


        String newText = content.replace(matchWord, suggestionWord);
        editText.setText(newText);
        suggestionBar.setTag(suggestionWord);
        try {
            // Puts the cursor one past the last occurrence of the choice, stepping over the space
            // that normally follows it. At the end of the text that index is out of range, and the
            // caught exception simply skips the move.
            editText.setSelection(newText.lastIndexOf(suggestionWord) + suggestionWord.length() + 1);
        } catch (Exception ignore) {
        }

    }


    /**
     * Clears the bar, then shows at most the first three suggestions followed by the original
     * romanized word, so the user can restore it. The tag becomes the first suggestion, which
     * matches what replaceWord inserted and which onSuggestionClicked relies on. A null list
     * leaves the bar empty, and an empty list returns before the tag is touched, so the old tag
     * stays.
     */
    public final void showSuggestions(String original, ArrayList<String> suggestions) {

        suggestionBar.removeAllViews();
        if (suggestions != null) {
            int len = suggestions.size();
            if (len == 0)
                return;
            if (len > 3)
                len = 3;

            for (int i = 0; i < len; i++) {
                suggestionBar.addView(createSuggestionView(suggestions.get(i)));
            }
            suggestionBar.addView(createSuggestionView(original));
            suggestionBar.setTag(suggestions.get(0));
        }


    }




    /**
     * One network lookup for one word, started by transliterateWord. doInBackground returns either
     * the response body or an error object in a fixed shape, and onPostExecute tells the two
     * apart.
     */
    public class TransliterateTask extends PreferredExecutorAsyncTask<String, String, String> {

        public static final String ENCODING = "UTF-8",
                CONTENT_TYPE = "application/x-www-form-urlencoded;charset=" + ENCODING;

        public HttpURLConnection connection = null;
        public URL url;
        public String word;
        /**
         * Defaults to the manager's language when the task is built; transliterateWord then sets
         * it explicitly.
         */
        public AMCustomFontLanguage toLanguage = language;


        public TransliterateTask(String word) {
            this.word = word;
        }

        @Override
        public void onPreExecute() {
            if (listener != null) {
                listener.onSearchStarted(word);
            }
        }

        @Override
        public String doInBackground(String... strings) {
            String responseString;
            try {
                // The URL is read on each request, so a call to setTransliterationUrl takes effect
                // from the next task.
                url = new URL(getTransliterationUrl(context));

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Charset", ENCODING);
                connection.setRequestProperty("Content-Type", CONTENT_TYPE);
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, ENCODING));
                // Form body made of fixed parameter values, the target language's code and the
                // word, with each value URL-encoded.
                String postData = String.format(
                        "itc=%s&num=%s&cp=%s&cs=%s&ie=%s&oe=%s&app=%s&text=%s",
                        URLEncoder.encode(toLanguage.getLanguageGoogleInputToolsCode(), ENCODING),
                        URLEncoder.encode("3", ENCODING),
                        URLEncoder.encode("0", ENCODING),
                        URLEncoder.encode("0", ENCODING),
                        URLEncoder.encode("utf-8", ENCODING),
                        URLEncoder.encode("utf-8", ENCODING),
                        URLEncoder.encode("demopage", ENCODING),
                        URLEncoder.encode(word, ENCODING)
                );
                Logger.log("Transliterate Request : " + url + " ,, " + postData);
                writer.write(postData);
                writer.flush();
                writer.close();
                outputStream.close();
                // Only a 200 response counts as success. Any other code becomes an object in the
                // same error shape as a thrown exception, so onPostExecute handles both cases the
                // same way.
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    responseString = "";
                    while ((line = reader.readLine()) != null)
                        responseString += line;
                    reader.close();
                } else {
                    responseString = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote("Error code : " + responseCode) + " }";
                }
            } catch (Exception exception) {
                Logger.log("Error in ExecuteApiRequest (" + url + " - " + -1 + ") " + exception.toString());
                responseString = "{ \"error\": true, \"errorMessage\" : " + JSONObject.quote(NetworkExceptionUtils.getErrorMessage(exception)) + " }";
            }
            // The field is cleared after disconnecting, so a later cancelAsyncTask does not start
            // a disconnect thread for a finished request.
            if (connection != null)
                connection.disconnect();
            connection = null;
            return responseString;
        }

        @Override
        public void onPostExecute(String response) {

            Logger.log("onPostExecute " + response);

            // Removed before the cancel check, so even a cancelled word can be requested again.
            pendingRequests.remove(word);
            if (isCancelled()) {
                return;
            }


            String selectedItem = null;
            ArrayList<String> suggestions = new ArrayList<>();
            // Any JSON object response containing the text "error" in quotes is taken as a failure.
            if (response != null && response.trim().startsWith("{") && response.contains("\"error\"")) {
                String errorMessage = null;
                try {
                    // If the body cannot be parsed, the listener gets a null message and the
                    // method returns. Otherwise the errorMessage field is passed on when present.
                    JSONObject object = new JSONObject(response);
                    try {
                        if (object.has("errorMessage"))
                            errorMessage = object.getString("errorMessage");
                    } catch (JSONException ignore) {
                        if (listener != null) {
                            listener.onError(word, null);
                        }
                    }
                } catch (JSONException ignore) {
                    if (listener != null) {
                        listener.onError(word, null);
                    }
                    return;
                }
                if (listener != null)
                    listener.onError(word, errorMessage);
            } else {
                try {
                    // Suggestions are found at [1][0][1] of the response array.
                    JSONArray suggestionsArray = new JSONArray(response).getJSONArray(1).getJSONArray(0).getJSONArray(1);

                    // For a body shaped like [s,[[w,[x,y]]]], selectedItem is x and the list is x,
                    // y. Any other shape throws, leaves selectedItem null and is reported below as
                    // a parsing error.
                    selectedItem = suggestionsArray.getString(0);
                    for (int i = 0; i < suggestionsArray.length(); i++) {
                        suggestions.add("" + suggestionsArray.get(i));
                    }
                } catch (JSONException ignore) {
                }

                // The cache is updated even when no listener is attached, so a later edit reuses
                // the result without a request. The same entry is queued in newlyLearnedWords for
                // saving.
                if (selectedItem != null) {
                    String key = toLanguage.name() + "_" + word;
                    wordsCache.put(key, TextUtils.join(",", suggestions));
                    newlyLearnedWords.put(key, TextUtils.join(",", suggestions));
                }

                // With no listener, the text is not rewritten; stopListening clears the listener
                // and the field together.
                if (listener == null)
                    return;

                if (selectedItem != null) {
                    replaceWord(word, selectedItem, suggestions);
                    listener.onSuggestionsReady(word, selectedItem, suggestions);

                } else {
                    listener.onError(word, "Error parsing value : " + word);
                }
            }
        }

        @Override
        public Executor getPreferredExecutor() {
            return PreferredExecutorAsyncTask.AsyncTaskExecutors.SERIAL_EXECUTOR;
        }

        /**
         * Cancels only once and closes the connection on a new thread, so the caller does not wait
         * on the network. DisconnectRunnable checks the field again because doInBackground may
         * have cleared it by then.
         */
        @Override
        public void cancelAsyncTask(boolean mayInterruptIfRunning) {
            if (!isCancelled()) {
                cancel(true);
                if (connection != null)
                    new Thread(new DisconnectRunnable()).start();
            }
        }

        public class DisconnectRunnable implements Runnable {

            @Override
            public void run() {
                try {
                    if (connection != null)
                        connection.disconnect();
                } catch (Exception ignored) {
                }
                Logger.log("============= Done cancel Getting Transliterate =============");
            }
        }
    }

    /**
     * Merges a snapshot of the learned words into the JSON stored under WORDS_CACHE_KEY in the
     * background, keeping entries that were saved earlier.
     */
    public static class SaveWordsCacheTask extends PreferredExecutorAsyncTask<String, String, String> {

        public HashMap<String, String> words;
        public HashMap<String, String> savedWords;
        public Context context;

        public SaveWordsCacheTask(Context context, HashMap<String, String> words) {
            this.context = context;
            // This is the manager's live newlyLearnedWords map, not a copy; saved entries are
            // removed from it on the main thread once the write succeeds.
            this.words = words;
            // The snapshot is both what gets written and what is compared afterwards, so words
            // added while the task runs are not saved by it and stay pending.
            this.savedWords = new HashMap<>(words);
        }

        @Override
        public Executor getPreferredExecutor() {
            return PreferredExecutorAsyncTask.AsyncTaskExecutors.SERIAL_EXECUTOR;
        }

        @Override
        public void cancelAsyncTask(boolean mayInterruptIfRunning) {

        }

        @Override
        public String doInBackground(String... strings) {
            try {
                String wordsJson = Logger.getString(context, WORDS_CACHE_KEY, null);
                JSONObject object;
                if (TextUtils.isEmpty(wordsJson)) {
                    object = new JSONObject();
                } else {
                    object = new JSONObject(wordsJson);
                }
                // A key that is already stored is overwritten with the newer suggestions.
                for (String key : savedWords.keySet()) {
                    object.put(key, savedWords.get(key));
                }

                Logger.putString(context, WORDS_CACHE_KEY, object.toString());

                // Returned only after the write succeeds; on any exception the words stay pending
                // and are saved again by the next call.
                Logger.log("Saving SaveCurrentCachedWordsToSharedPrefsAsyncTaskV2 Finished");
                return WORDS_CACHE_KEY;
            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (result == null)
                return;
            // Removes a key only if its live value still equals the snapshot. If HINDI_namaste was
            // saved as a,b but relearned as c,d in the meantime, it stays pending for the next
            // save.
            for (String key : savedWords.keySet()) {
                if (TextUtils.equals(savedWords.get(key), words.get(key)))
                    words.remove(key);
            }
        }
    }


    /**
     * Does nothing when no word has been learned since the last successful save; otherwise each
     * call snapshots the current pending set.
     */
    public void saveCachedWords() {
        log("doSaveCurrentCachedWordsToSharedPrefs called : " + newlyLearnedWords);
        if (newlyLearnedWords != null && !newlyLearnedWords.isEmpty()) {
            SaveWordsCacheTask saveTask = new SaveWordsCacheTask(context, newlyLearnedWords);
            saveTask.executeOnPreferredExecutor();
        }
    }


    /**
     * The view's tag carries the word itself, and onSuggestionClicked writes that word into the
     * text.
     */
    public final View createSuggestionView(String word) {

        View view = LayoutInflater.from(context).inflate(R.layout.transliteration_suggestion_item, null, false);
        view.setTag(word);
        TextView nameTV = view.findViewById(R.id.transliteration_suggestion_text);
        nameTV.setText(word);
        view.setOnClickListener(new SuggestionClickListener());
        return view;
    }

    /**
     * Replaces every occurrence of the original word and keeps the cursor at the same logical spot
     * by shifting it by the length difference. With the cursor at 12 after hello world and a
     * space, replacing hello (5 chars) with a 6-char word moves the cursor to 13. If the adjusted
     * position is out of range, the exception skips the move. The bar is refreshed only when the
     * word, ignoring case, is found in the text.
     */
    public final void replaceWord(String original, String replaceWith, ArrayList<String> suggestions) {
        String content = editText.getText().toString();
        if (!content.toLowerCase().contains(original.toLowerCase()))
            return;


        String newText = content.replace(original, replaceWith);
        int cursorPos = editText.getSelectionStart();
        editText.setText(newText);
        try {
            if (newText.length() >= cursorPos)
                editText.setSelection(cursorPos - original.length() + replaceWith.length());
            else
                editText.setSelection(newText.length());
        } catch (Exception ignore) {
        }
        showSuggestions(original, suggestions);
    }



    // Only plain ASCII words without digits are sent for transliteration.
    public boolean isTransliterable(String word){

        // An empty word passes the loop and counts as transliterable; 0x0080 is the first code
        // unit outside ASCII.
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (c >= 0x0080) {
                return false;
            }
            if (c >= '0' && c <= '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Every log line is tagged with the runtime class's simple name.
     */
    @Override
    public void log(String msg) {
        Logger.log(getClass().getSimpleName(), msg);
    }

    @Override
    public void logWarning(String msg) {
        Logger.logWarning(getClass().getSimpleName(), msg);
    }

    @Override
    public void logError(String msg) {
        Logger.logError(getClass().getSimpleName(), msg);
    }
}
