package app.prefs2

/**
 * Fixes the TypeReference type argument to HashSet<Float>; the class body adds nothing further.
 */
class SetWriteTypeCapture : TypeReference<HashSet<Float>>()
