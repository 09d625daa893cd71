package dictionary.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import krk.anime.animekeyboard.AppConstants;

/** Makes a language's word file (one word a line) the keyboard's word list, after the user's own words. */
public class DictionaryLoadTask extends AsyncTask<File, Void, List<String>> {
    /** The callers pass the context they run in; the word list is static state, so it is not kept. */
    public DictionaryLoadTask(Context context) {
    }

    @Override
    protected List<String> doInBackground(File... files) {
        final List<String> words = new ArrayList<>(AppConstants.userWords);
        try (BufferedReader reader = new BufferedReader(new FileReader(files[0]))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) words.add(line.trim());
            }
        } catch (Exception e) {
            return null;
        }
        return words;
    }

    @Override
    protected void onPostExecute(List<String> words) {
        if (words == null) return;
        AppConstants.english.clear();
        AppConstants.english.addAll(words);
    }
}
