/*
 * Decides, for each link followed inside the WebView, whether the WebView loads it itself or it is
 * handed to another app as an Intent started through the Context given to the constructor.
 */
package krk.anime.animekeyboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps search result pages in the WebView; links to other schemes (market:, intent:, tel:) open in their app. */
public class SearchWebClient extends WebViewClient {
    private final Context context;

    public SearchWebClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load http and https pages itself.
        if (url.startsWith("http://") || url.startsWith("https://")) return false;
        try {
            Intent intent;
            // intent: URLs are parsed into full Intents, given the browsable category and stripped
            // of component and selector, so the system picks the target from action and data
            // alone.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // NEW_TASK is needed because the stored Context need not be an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
        // True even when parsing or starting failed, so the WebView never tries to load a non-web
        // URL itself.
        return true;
    }
}
