package app.prefs2

/**
 * Fixes the TypeReference type argument to String; the class body adds nothing further.
 */
class StringWriteTypeCapture : TypeReference<String>()
