/*
 * Base for named, typed accessors that read a value of type V from a target of type T. Writing
 * throws unless a subclass overrides set, as FloatProperty and IntProperty do.
 */
package app.property;

public abstract class Property<T, V> {

    /**
     * Builds a FieldProperty from the target class, value type and member name.
     */
    public static <T, V> Property<T, V> create(Class<T> target, Class<V> type, String memberName) {
        return new FieldProperty<>(target, type, memberName);
    }

    public final String name;
    public final Class<V> type;

    public Property(Class<V> type, String name) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<V> getType() {
        return type;
    }

    public boolean isReadOnly() {
        return false;
    }

    public void set(T target, V value) {
        throw new UnsupportedOperationException("Property " + getName() + " is read-only");
    }

    public abstract V read(T target);
}
