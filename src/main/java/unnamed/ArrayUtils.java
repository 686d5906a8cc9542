package unnamed;

/**
 * Linear scan with ObjectChecks.areEqual for each item; an empty array gives false.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean contains(Object[] items, Object item) {
        for (Object o : items) {
            if (ObjectChecks.areEqual(o, item)) return true;
        }
        return false;
    }
}
