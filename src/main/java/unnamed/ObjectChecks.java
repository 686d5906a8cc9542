/*
 * Static equality check that allows null on either side.
 */
package unnamed;

public final class ObjectChecks {
    private ObjectChecks() {
    }

    /** Null-safe equality. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
