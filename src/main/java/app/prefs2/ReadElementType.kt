/*
 * Subclass that fixes the TypeReference type argument to a list of strings.
 */
package app.prefs2

class ReadElementType : TypeReference<List<String>>()
