/*
 * Declares an empty final class; it has no fields, methods or behavior.
 */
package krk.anime.animekeyboard.addons;

public final class AddOnLoader {

}
