package unnamed;

/** Holds a value on its way to ValueCodec. */
public final class ValueWrapper {
    public final Object value;

    public ValueWrapper(Object value) {
        this.value = value;
    }
}
