package unnamed;

/** Brings a value to the form pigeon messages carry. */
public final class ValueCodec {
    private ValueCodec() {
    }

    /** Pigeon reads every Dart int as a Long, so a smaller integer is widened; any other value is kept. */
    public static Object convert(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
