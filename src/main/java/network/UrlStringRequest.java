package network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** A GET request for the text (a JSON list) at url. */
public class UrlStringRequest extends StringRequest {

    public UrlStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
