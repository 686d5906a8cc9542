/*
 * listOf copies the arguments into an ArrayList, so the result can grow or shrink.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ListFactory {
    private ListFactory() {
    }

    public static List<Object> listOf(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
