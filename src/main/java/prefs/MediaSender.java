package prefs;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;

/**
 * Sends a picked media item from the keyboard panels: the callback gets the address of the item to
 * share with the app being typed into.
 */
public class MediaSender {

    public interface Callback {
        void onGifReady(String url);
    }

    /**
     * An empty address sends nothing.
     */
    public static void send(String type, Context context, RequestManager glide, String url, EditorInfo editorInfo, LatinIME ime, Callback callback) {
        if (!TextUtils.isEmpty(url)) {
            callback.onGifReady(url);
        }
    }
}
