/*
 * Declares a subclass of TypeReference whose type argument is fixed to Boolean.
 */
package app.prefs2

class BooleanTypeToken : TypeReference<Boolean>()
