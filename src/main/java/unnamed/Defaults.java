/*
 * Holds one shared immutable empty list for callers that need no elements.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class Defaults {
    private Defaults() {
    }

    /** The empty list. */
    public static final List NONE = Collections.emptyList();
}
