/*
 * Two temperature scales given as plain enum constants.
 */
package krk.anime.animekeyboard.boost;

public enum AMTemperatureUnit {
    CELSIUS,
    FAHRENHEIT
}
