/*
 * Subclasses TypeReference with Float as its type argument, adding no members of its own.
 */
package app.prefs2

class FloatReadTypeCapture : TypeReference<Float>()
