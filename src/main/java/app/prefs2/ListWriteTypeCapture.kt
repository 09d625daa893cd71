/*
 * Fixes the TypeReference type argument to List<Float>; the class body adds nothing further.
 */
package app.prefs2

class ListWriteTypeCapture : TypeReference<List<Float>>()
