package emoji;

import android.content.Context;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.addons.emoji.AMQuickTextKey;

/** The first emoji category: the emoji sent lately, kept by the commit listener. */
public class EmojiDefaultKey extends AMQuickTextKey {

    public EmojiDefaultKey(Context context, EmojiCommitListener listener) {
        super(context, context, "emoji_recents", context.getString(R.string.quick_text_subtab_recents), 0, 0, 0, 0,
                R.drawable.ic_quick_text_recents, 0, false, "", 0);
    }
}
