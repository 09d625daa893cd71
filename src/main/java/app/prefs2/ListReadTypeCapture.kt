/*
 * Subclasses TypeReference with List<Float> as its type argument, adding no members of its own.
 */
package app.prefs2

class ListReadTypeCapture : TypeReference<List<Float>>()
