package torneza.online;

import java.util.ArrayList;

/** Told the result of a DictionaryListTask. */
public interface DictionaryListListener {
    void onDictionaryNamesLoaded(String[] names);

    void onDictionariesLoaded(ArrayList<OnlineDictionary> items);

    /** The list could not be fetched; loadedFromCache says whether the last fetched list was given instead. */
    void onNoInternet(boolean loadedFromCache);
}
