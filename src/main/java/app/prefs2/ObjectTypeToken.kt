/*
 * Subclasses TypeReference with Boolean as its type argument; PreferenceProperty.setValue takes
 * its list element class from it.
 */
package app.prefs2

class ObjectTypeToken : TypeReference<Boolean>()
