/*
 * Declares Retrofit calls to the sticker pack service, each returning the raw response body as a
 * String: a tag fetch, a form-encoded versions upload, and a like that puts the pack id into the
 * path.
 */
package krk.anime.animekeyboard.ui.sticker;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.Call;

public interface StickerApi {

    @GET("stickerpack/tags")
    Call<String> fetchTags();

    @FormUrlEncoded
    @POST("stickerpack/versions/")
    Call<String> submitVersions(@Field("versions") String versions);

    @POST("stickerpack/{stickerId}/like/")
    Call<String> likeStickerPack(@Path("stickerId") int stickerId);
}
