package app.property;

/**
 * A property holding an {@code int} value. Values passed in as {@link Integer} are unboxed and
 * handed to {@link #setInt(Object, int)}.
 *
 * @param <T> target type of a property
 */
public abstract class IntProperty<T> extends Property<T, Integer> {

    /**
     * Creates new instance of an {@code integer} property.
     *
     * @param name name of a property
     */
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * Sets to a {@code target} object {@code integer} value.
     *
     * @param target target of a property
     * @param value value to set
     */
    public abstract void setInt(T target, int value);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void set(T target, Integer value) {
        // Unboxing means a null value throws NullPointerException before setInt runs. Being final,
        // set always takes this primitive path.
        this.setInt(target, value);
    }

}
