package krk.anime.animekeyboard.ui.sticker;

import jc.f_2;
import jc.s_2;
import retrofit2.Call;

/**
 * All calls return the response body as a plain String; nothing here parses it.
 */
public interface StickerApi {

    @f_2("stickerpack/tags")
    Call<String> fetchTags();

    @jc.e_2
    @jc.o_2("stickerpack/versions/")
    Call<String> submitVersions(@jc.c_2("versions") String versions);

    @jc.o_2("stickerpack/{stickerId}/like/")
    Call<String> likeStickerPack(@s_2("stickerId") int stickerId);
}
