/*
 * Posts the installed sticker packs' versions to the sticker server and hands the reply to the
 * caller's callback as plain text. Each call reads the server address again and builds its own
 * Retrofit client. The client's converter factory maps String bodies and parameters both ways. The
 * request is enqueued, so the method returns before any reply arrives.
 */
package util;

import androidx.preference.PreferenceManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.background.BackgroundUtils;
import krk.anime.animekeyboard.MyKeyboardApplication;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** The sticker server calls, made against the server address in preference BASE_URL. */
public final class StickerApi {
    /**
     * Static calls only; no instances.
     */
    private StickerApi() {
    }

    /** Sends the installed packs' versions ([{"id","ver"}]); the reply lists the packs that have a newer version. */
    public static void checkUpdates(String versions, Callback<String> callback) {
        // Read on every call, so a changed BASE_URL preference takes effect on the next check.
        final String baseUrl = PreferenceManager.getDefaultSharedPreferences(MyKeyboardApplication.getContext())
                .getString(BackgroundUtils.baseUrlKey, "");
        new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new Converter.Factory() {
            @Override
            public Converter<okhttp3.ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                // The reply body is read whole as text; any other type gets null, so this factory
                // declines it.
                return type == String.class ? okhttp3.ResponseBody::string : null;
            }

            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                 Annotation[] methodAnnotations, Retrofit retrofit) {
                return type == String.class ? value -> RequestBody.create(MediaType.parse("text/plain"), (String) value) : null;
            }

            @Override
            public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return type == String.class ? value -> (String) value : null;
            }
        }).build().create(krk.anime.animekeyboard.ui.sticker.StickerApi.class).submitVersions(versions).enqueue(callback);
    }
}
