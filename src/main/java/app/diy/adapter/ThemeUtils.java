/*
 * Declares an empty final class that holds no fields or methods.
 */
package app.diy.adapter;

public final class ThemeUtils {
}
