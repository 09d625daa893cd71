package krk.anime.animekeyboard.addons.theme;

import app.prefs.FeatureFlags;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.Keep;

import krk.anime.animekeyboard.AppResources;
import krk.anime.animekeyboard.addons.AMAddOnImpl;
import krk.anime.animekeyboard.diy.models.AMInstalledThemeDescription;
import krk.anime.animekeyboard.diy.models.AMKeyboardThemeResources;

/**
 * Theme add-on holding the style resource ids read from a theme's KeyboardTheme attributes, plus
 * its sound, background and font. Any id left at 0 means the theme did not supply that resource.
 */
@Keep
@SuppressWarnings({"CanBeFinal", "SameParameterValue", "FieldCanBeLocal", "WeakerAccess", "SpellCheckingInspection"})
public class AMKeyboardThemeAddOn extends AMAddOnImpl implements Cloneable {
    private int mSoundResId;
    private int mDynamicBackgroundResId;
    private int mThemeResId;
    private CharSequence mFontPath;
    private int mSuggestionWordResId;
    private int mSuggestionStripViewResId;
    private int mMoreKeysKeyboardViewResId;
    private int mMoreKeysKeyboardResId;
    private int mInputViewResId;
    private int mKeyboardResId;
    private int mKeyboardViewResId;
    private int mMainKeyboardViewResId;
    private int mMoreKeysKeyboardViewForActionResId;
    private int mSettingPaletteViewResId;
    public boolean isGifBg = false;
    public String from= "";
    public String previewThumb= "";
    public String themePath= "";
    public String themeType= "";
    public AMKeyboardThemeResources keyboardThemeResources = null;
    public AMInstalledThemeDescription itd = null;

    // Leaves every resource id at 0 and the public fields at their initial values.
    public AMKeyboardThemeAddOn() {
    }

    /**
     * Creates a keyboard theme add-on and reads its style attributes.
     *
     * @param context         the add-on context.
     * @param localContext    the context the theme attributes are read from.
     * @param themeId         the theme id.
     * @param packageName     the keyboard theme package name
     * @param themeResId      the theme resource id.
     * @param soundResId      the resource id of the default sound.
     * @param bgId            the resource id of the dynamic background.
     * @param fontPath        the path of the default font
     * @param loaded          the flag representing if the theme is loaded.
     * @param description     the description of this add-on.
     * @param sortingPriority the priority for sorting
     */
    public AMKeyboardThemeAddOn(final Context context, final Context localContext, final CharSequence themeId,
                         final CharSequence packageName, final int themeResId, final int soundResId, final int bgId, final CharSequence fontPath, final boolean loaded, final CharSequence description, final int sortingPriority) {
        super(context, localContext, themeId, packageName, description, loaded, sortingPriority);
        mThemeResId = themeResId;
        // Attributes are read through the local context with the styleable array mapped for the
        // remote package. The indices below are positions in that mapped array, not attribute ids,
        // and index 0 is not read.
        final TypedArray keyboardThemeAttrs = localContext.obtainStyledAttributes(themeResId, getResourceMapping().getRemoteStyleableArrayFromLocal(AppResources.ThemeStyleable.KeyboardTheme));
        // getResourceId returns the 0 default when the theme leaves an attribute unset, and the
        // getters then return 0.
        mInputViewResId = keyboardThemeAttrs.getResourceId(1, 0);

        mSuggestionStripViewResId = keyboardThemeAttrs.getResourceId(8, 0);
        mMoreKeysKeyboardViewResId = keyboardThemeAttrs.getResourceId(7, 0);
        mMoreKeysKeyboardResId = keyboardThemeAttrs.getResourceId(5, 0);
        mSuggestionWordResId = keyboardThemeAttrs.getResourceId(9, 0);
        mKeyboardResId = keyboardThemeAttrs.getResourceId(2, 0);
        mKeyboardViewResId = keyboardThemeAttrs.getResourceId(3, 0);
        mMainKeyboardViewResId = keyboardThemeAttrs.getResourceId(4, 0);
        mMoreKeysKeyboardViewForActionResId = keyboardThemeAttrs.getResourceId(6, 0);


        // Index 10 is read only when this flag is on; otherwise mSettingPaletteViewResId stays 0.
        if (FeatureFlags.hasAttribute(localContext, "svPreSettingPalettesViewStyle")) {
            mSettingPaletteViewResId = keyboardThemeAttrs.getResourceId(10, 0);
        }

        // The array must not be touched after recycle, so every read happens above this line.
        keyboardThemeAttrs.recycle();

        // These come straight from the arguments and do not depend on the theme attributes.
        mSoundResId = soundResId;
        mDynamicBackgroundResId = bgId;
        mFontPath = fontPath;
    }

    // Made public so callers can copy an add-on. Implementing Cloneable keeps Object.clone, if
    // reached through the super chain, from throwing CloneNotSupportedException.
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getDynamicBackgroundResId() {
        return mDynamicBackgroundResId;
    }

    public CharSequence getFontPath() {
        return mFontPath;
    }

    /**
     * @return the resource id of the input view style.
     */
    public int getInputViewResId() {
        return mInputViewResId;
    }

    /**
     * @return the resource of main Keyboard
     */
    public int getKeyboardResId() {
        return mKeyboardResId;
    }

    /**
     * @return the resource id of the keyboard view style.
     */
    public int getKeyboardViewResId() {
        return mKeyboardViewResId;
    }

    /**
     * @return the resource id of the main keyboard view style.
     */
    public int getMainKeyboardViewResId() {
        return mMainKeyboardViewResId;
    }

    /**
     * @return the resource id of sub Keyboard ( more keys keyboard template resource id )
     */
    public int getMoreKeysKeyboardResId() {
        return mMoreKeysKeyboardResId;
    }

    /**
     * @return the resource id of the view style for more keys keyboard.
     */
    public int getMoreKeysKeyboardViewResId() {
        return mMoreKeysKeyboardViewResId;
    }

    // 0 unless the svPreSettingPalettesViewStyle flag was on when the add-on was built.
    public int getSettingPaletteViewResId() {
        return mSettingPaletteViewResId;
    }

    /**
     * @return the resource id of "Theme Specific Key Press Sound"
     */
    public int getSoundResId() {
        return mSoundResId;
    }

    /**
     * @return the resource id of the suggestion strip.
     */
    public int getSuggestionStripViewResId() {
        return mSuggestionStripViewResId;
    }

    public int getSuggestionWordResId() {
        return mSuggestionWordResId;
    }

    /**
     * @return the resource id of the theme.
     */
    public int getThemeResId() {
        return mThemeResId;
    }

    // Lists only the style ids. The sound, background, font, setting palette id and the public
    // fields are left out.
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("KeyboardThemeAddOn{");
        sb.append("mThemeResId=").append(mThemeResId);
        sb.append(", mSuggestionWordResId=").append(mSuggestionWordResId);
        sb.append(", mSuggestionStripViewResId=").append(mSuggestionStripViewResId);
        sb.append(", mMoreKeysKeyboardViewResId=").append(mMoreKeysKeyboardViewResId);
        sb.append(", mMoreKeysKeyboardResId=").append(mMoreKeysKeyboardResId);
        sb.append(", mInputViewResId=").append(mInputViewResId);
        sb.append(", mKeyboardResId=").append(mKeyboardResId);
        sb.append(", mKeyboardViewResId=").append(mKeyboardViewResId);
        sb.append(", mMainKeyboardViewResId=").append(mMainKeyboardViewResId);
        sb.append(", mMoreKeysKeyboardViewForActionResId=").append(mMoreKeysKeyboardViewForActionResId);
        sb.append('}');
        return sb.toString();
    }
}
