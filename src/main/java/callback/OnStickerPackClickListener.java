package callback;

import android.view.View;

import krk.anime.animekeyboard.ui.sticker.StickerAddOn;

/**
 * Row taps of the local sticker pack list.
 */
public interface OnStickerPackClickListener {
    void onItemClick(View view, int position, StickerAddOn pack);

    void onItemLongClick();
}
