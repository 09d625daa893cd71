/*
 * Resolves keyboard theme attributes with layered fallback: each getter asks the theme's
 * TypedArray first and the default attributes second, and the getters that take a default fall
 * back to it last. Most getters pass the default-attribute lookup in as the default value of the
 * theme lookup. The others check the theme result for an absence marker (-1, null or empty) before
 * consulting the defaults. The class also reports the drawable state a key selects and whether a
 * named attr resource exists in the app package.
 */
package app.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.utils.ResourceUtils;

public class FeatureFlags {
	public static final ColorDrawable blueDrawable = new ColorDrawable(Color.BLUE);
	public static final ColorDrawable greenDrawable = new ColorDrawable(Color.GREEN);
	public static final ColorDrawable redDrawable = new ColorDrawable(Color.RED);

	/**
	 * Example of the pattern shared by the getters that take a default: the attr is missing from
	 * the theme, set to true in the defaults, and defaultValue is false. The default lookup yields
	 * true and the theme lookup passes it through. A theme value always wins when present.
	 */
	public static boolean getBoolean(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			boolean defaultValue) {
		defaultValue = defaultAttributes.getBoolean(attrId, defaultValue);
		return themeAttributes.getBoolean(attrId, defaultValue);
	}

	public static int getColor(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId, int defaultValue) {
		defaultValue = defaultAttributes.getColor(attrId, defaultValue);
		return themeAttributes.getColor(attrId, defaultValue);
	}

	public static float getDimension(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			float defaultValue) {
		defaultValue = defaultAttributes.getDimension(attrId, defaultValue);
		return themeAttributes.getDimension(attrId, defaultValue);
	}

	public static float getDimensionOrFraction(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			int base, float defaultValue) {
		defaultValue = ResourceUtils.getDimensionOrFraction(defaultAttributes, attrId, base, defaultValue);
		return ResourceUtils.getDimensionOrFraction(themeAttributes, attrId, base, defaultValue);
	}

	public static int getDimensionPixelOffset(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			int defaultValue) {
		defaultValue = defaultAttributes.getDimensionPixelOffset(attrId, defaultValue);
		return themeAttributes.getDimensionPixelOffset(attrId, defaultValue);
	}

	/**
	 * ResourceUtils returning -1 marks the attr as absent from the theme and sends the lookup to
	 * the defaults. Whatever the defaults return, -1 included, is passed back unchanged.
	 */
	public static int getDimensionPixelSize(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId) {
		int currentValue = ResourceUtils.getDimensionPixelSize(themeAttributes, attrId);
		return currentValue == -1 ? ResourceUtils.getDimensionPixelSize(defaultAttributes, attrId) : currentValue;
	}

	public static int getDimensionPixelSizeWithDefault(TypedArray themeAttributes, TypedArray defaultAttributes,
			int attrId, int defaultValue) {
		defaultValue = defaultAttributes.getDimensionPixelSize(attrId, defaultValue);
		return themeAttributes.getDimensionPixelSize(attrId, defaultValue);
	}

	public static Drawable getDrawable(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId) {
		Drawable currentDrawable = themeAttributes.getDrawable(attrId);
		return currentDrawable == null ? defaultAttributes.getDrawable(attrId) : currentDrawable;
	}

	public static float getFloat(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			float defaultValue) {
		defaultValue = defaultAttributes.getFloat(attrId, defaultValue);
		return themeAttributes.getFloat(attrId, defaultValue);
	}

	/**
	 * Same approach with -1.0f as the absence marker, so a theme fraction of exactly -1 can't
	 * override the defaults.
	 */
	public static float getFraction(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId) {
		float currentValue = ResourceUtils.getFraction(themeAttributes, attrId);
		return currentValue == -1.0f ? ResourceUtils.getFraction(defaultAttributes, attrId) : currentValue;
	}

	public static float getFractionWithDefault(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			float defaultValue) {
		defaultValue = ResourceUtils.getFraction(defaultAttributes, attrId, defaultValue);
		return ResourceUtils.getFraction(themeAttributes, attrId, defaultValue);
	}

	public static float getFractionWithBase(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			int base, int pbase, float defaultValue) {
		defaultValue = defaultAttributes.getFraction(attrId, base, pbase, defaultValue);
		return themeAttributes.getFraction(attrId, base, pbase, defaultValue);
	}

	public static int getInt(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId, int defaultValue) {
		defaultValue = defaultAttributes.getInt(attrId, defaultValue);
		return themeAttributes.getInt(attrId, defaultValue);
	}

	public static int getResourceId(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId,
			int defaultValue) {
		defaultValue = defaultAttributes.getResourceId(attrId, defaultValue);
		return themeAttributes.getResourceId(attrId, defaultValue);
	}

	/**
	 * Passes the three shared static color drawables to the key and returns the state array of the
	 * one it selects; every call works on the same three instances.
	 */
	public static int[] getKeyBackgroundState(Key key) {
		return key.selectBackgroundDrawable(redDrawable, greenDrawable, blueDrawable).getState();
	}

	/**
	 * An empty theme string counts as absent, so a theme can't override a default with an empty
	 * value.
	 */
	public static String getString(TypedArray themeAttributes, TypedArray defaultAttributes, int attrId) {
		String currentValue = themeAttributes.getString(attrId);
		return TextUtils.isEmpty(currentValue) ? defaultAttributes.getString(attrId) : currentValue;
	}

	/**
	 * getIdentifier returns 0 when no attr of that name exists in the app's own package, so attrs
	 * from other packages are never found here.
	 */
	public static boolean hasAttribute(Context context, String attrName) {
		final String packageName = context.getPackageName();
		final int attrId = context.getResources().getIdentifier(attrName, "attr", packageName);
		return (attrId != 0);
	}
}
