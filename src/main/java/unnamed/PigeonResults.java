/*
 * Builds reply values. wrap gives a one-item mutable list as the success reply, listOf an
 * immutable one-item list, and setOf a set that keeps the array's order and drops duplicates.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PigeonResults {
    private PigeonResults() {
    }

    /** The success reply to Dart: a list holding the value. */
    public static List<Object> wrap(Object value) {
        List<Object> reply = new ArrayList<>(1);
        reply.add(value);
        return reply;
    }

    public static <T> List<T> listOf(T value) {
        return Collections.singletonList(value);
    }

    public static <T> Set<T> setOf(T[] values) {
        return new LinkedHashSet<>(Arrays.asList(values));
    }
}
