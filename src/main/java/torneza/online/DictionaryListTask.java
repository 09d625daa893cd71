/*
 * Runs one fetch of list.json off the main thread and caches the raw body in the "dictionary_list"
 * preferences under the base URL, so each package and folder pair keeps its own copy. On the main
 * thread the JSON array becomes names and OnlineDictionary items pointing at name.txt, which are
 * handed to the listener in that order. When the fetch fails, the cached copy is parsed instead,
 * and the listener first hears onNoInternet(true). With no cache, the listener hears
 * onNoInternet(false) and nothing else.
 */
package torneza.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import krk.anime.animekeyboard.R;

/**
 * Fetches the names of the dictionaries the server offers for this app: a JSON array at
 * dictionary_url + package + "/" + folder + "/list.json"; each word file sits beside it as name.txt.
 * The last list fetched is kept, and given when the server cannot be reached.
 */
public class DictionaryListTask extends AsyncTask<Void, Void, String> {
    private final DictionaryListListener listener;
    private final String baseUrl;
    private final SharedPreferences cache;
    private boolean fromCache;

    public DictionaryListTask(DictionaryListListener listener, String packageName, String folder) {
        // The listener must also be a Context, because the URL string and the preferences come
        // from it; any other listener fails this cast.
        final Context context = (Context) listener;
        this.listener = listener;
        this.baseUrl = context.getString(R.string.dictionary_url) + packageName + "/" + folder + "/";
        this.cache = context.getSharedPreferences("dictionary_list", Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "list.json").openConnection();
            // The "\\A" delimiter makes the whole body a single token. An empty body becomes "[]",
            // which is an empty list.
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                final String json = scanner.hasNext() ? scanner.next() : "[]";
                cache.edit().putString(baseUrl, json).apply();
                return json;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            fromCache = cache.contains(baseUrl);
            return cache.getString(baseUrl, null);
        }
    }

    @Override
    protected void onPostExecute(String json) {
        if (json == null || fromCache) listener.onNoInternet(fromCache);
        if (json == null) return;
        try {
            final JSONArray array = new JSONArray(json);
            final String[] names = new String[array.length()];
            final ArrayList<OnlineDictionary> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                names[i] = array.getString(i);
                items.add(new OnlineDictionary(names[i], baseUrl + names[i] + ".txt"));
            }
            listener.onDictionaryNamesLoaded(names);
            listener.onDictionariesLoaded(items);
        } catch (Exception e) {
            // Malformed JSON, whether fresh or cached, ends in onNoInternet(false).
            listener.onNoInternet(false);
        }
    }
}
