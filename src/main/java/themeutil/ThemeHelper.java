/*
 * Reads theme-related style attributes for a view and builds a themed context from them.
 * wrapWithTheme first resolves the themeOverlay style. It wraps the context in a ThemeWrapper only
 * when that style is non-zero and is not already the wrapper's theme, then applies the view's own
 * theme attribute on top.
 */
package themeutil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import themes.ThemeWrapper;

public class ThemeHelper {
   /**
    * Index order matters: position 0 is read as android:theme and position 1 as the library theme
    * attribute.
    */
   public static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, material.R.attr.theme};
   public static final int[] OVERLAY_ATTRS = new int[]{material.R.attr.themeOverlay};

   // Returns android:theme, or the app theme attribute when android:theme is not set.
   @StyleRes
   public static int readThemeAttribute(@NonNull Context context, AttributeSet set) {
      TypedArray array = context.obtainStyledAttributes(set, THEME_ATTRS);
      int androidTheme = array.getResourceId(0, 0);
      int appTheme = array.getResourceId(1, 0);
      array.recycle();
      if (androidTheme == 0) {
         androidTheme = appTheme;
      }

      return androidTheme;
   }

   @StyleRes
   public static int readOverlayStyle(@NonNull Context context, @Nullable AttributeSet set, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
      // Passing defStyleAttr and defStyleRes lets the overlay also come from a default style; a
      // result of 0 means no overlay was found.
      TypedArray array = context.obtainStyledAttributes(set, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
      defStyleRes = array.getResourceId(0, 0);
      array.recycle();
      return defStyleRes;
   }

   @NonNull
   public static Context wrapWithTheme(@NonNull Context context, @Nullable AttributeSet set, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
      defStyleRes = readOverlayStyle(context, set, defStyleAttr, defStyleRes);
      boolean alreadyThemed;
      // alreadyThemed is true only when the context is a ThemeWrapper whose theme id equals the
      // overlay.
      check: {
         if (context instanceof ThemeWrapper) {
            ThemeWrapper wrapper = (ThemeWrapper)context;
            if (wrapper.getThemeResId() == defStyleRes) {
               alreadyThemed = true;
               break check;
            }
         }

         alreadyThemed = false;
      }

      if (defStyleRes != 0 && !alreadyThemed) {
         Context themed = new ThemeWrapper(context, defStyleRes);
         defStyleAttr = readThemeAttribute(context, set);
         if (defStyleAttr != 0) {
            // Passing force as true makes the view's own theme values override the overlay's
            // values.
            themed.getTheme().applyStyle(defStyleAttr, true);
         }

         return themed;
      } else {
         return context;
      }
   }
}
