/*
 * An emoji category add-on that adds two resource ids to the AMAddOnImpl fields; both belong to
 * the shipping package whose context the base class keeps.
 */
package krk.anime.animekeyboard.addons.emoji;

import android.content.Context;

import krk.anime.animekeyboard.addons.AMAddOnImpl;

/** An emoji category: the popup keyboard XML holding its emoji and the icon of its tab. */
public class AMQuickTextKey extends AMAddOnImpl {
    /**
     * Resolve these ids through getPackageContext, since for an external package they are not ids
     * of this app's resources.
     */
    private final int mPopupKeyboardResId;
    private final int mKeyIconResId;

    public AMQuickTextKey(Context askContext, Context packageContext, CharSequence id, CharSequence name, int popupKeyboardResId,
                          int popupListTextResId, int popupListOutputResId, int popupListIconsResId, int keyIconResId,
                          int iconPreviewResId, boolean isHidden, CharSequence description, int sortIndex) {
        super(askContext, packageContext, id, name, description, isHidden, sortIndex);
        mPopupKeyboardResId = popupKeyboardResId;
        mKeyIconResId = keyIconResId;
    }

    public int getPopupKeyboardResId() {
        return mPopupKeyboardResId;
    }

    public int getKeyIconRes() {
        return mKeyIconResId;
    }
}
