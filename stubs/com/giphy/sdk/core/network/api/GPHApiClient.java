// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): searches over HTTP on a background thread. The
// host is a setting, the system property "giphy.host", which points at this machine's content
// server by default; it is asked GET <host>v1/gifs/search?api_key=&q=&limit=&offset=
// and answers {"data":[{"id":..,"images":{"fixed_width":{"url":..,"width":..,"height":..}}}]}.
package com.giphy.sdk.core.network.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GPHApiClient implements GPHApi {
    private static final String HOST_PROPERTY = "giphy.host";
    private static final String DEFAULT_HOST = "http://127.0.0.1:8431/";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String apiKey;

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Future search(String searchQuery, MediaType type, Integer limit, Integer offset, RatingType rating,
                         LangType lang, CompletionHandler<ListMediaResponse> completionHandler) {
        // The type, rating and lang arguments are never sent here, whereas the Giphy SDK uses the
        // type to pick the gifs or stickers endpoint and sends rating and lang as query parameters
        // when they are given.
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        Uri.Builder uri = Uri.parse(host.endsWith("/") ? host : host + "/").buildUpon()
                .appendEncodedPath("v1/gifs/search")
                .appendQueryParameter("api_key", apiKey)
                .appendQueryParameter("q", searchQuery);
        if (limit != null) uri.appendQueryParameter("limit", String.valueOf(limit));
        if (offset != null) uri.appendQueryParameter("offset", String.valueOf(offset));
        final String url = uri.build().toString();
        return EXECUTOR.submit(() -> {
            try {
                JSONArray data = new JSONObject(get(url)).optJSONArray("data");
                List<Media> medias = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) medias.add(new Media(data.getJSONObject(i)));
                ListMediaResponse response = new ListMediaResponse(medias);
                MAIN.post(() -> completionHandler.onComplete(response, null));
            } catch (Exception e) {
                MAIN.post(() -> completionHandler.onComplete(null, e));
            }
        });
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new java.io.IOException("HTTP " + code + " for " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
