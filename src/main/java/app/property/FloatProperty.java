package app.property;

/**
 * A property holding a {@code float} value. Values passed in as {@link Float} are unboxed and
 * handed to {@link #setFloat(Object, float)}.
 *
 * @param <T> target type of a property
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    /**
     * Creates new instance of an {@code float} property.
     *
     * @param name name of a property
     */
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    /**
     * Sets to a {@code target} object {@code float} value.
     *
     * @param target target of a property
     * @param value value to set
     */
    public abstract void setFloat(T target, float value);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void set(T target, Float value) {
        // Unboxing means a null value throws NullPointerException before setFloat runs. Being
        // final, set always takes this primitive path.
        this.setFloat(target, value);
    }


}
