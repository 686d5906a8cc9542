package unnamed;

import java.util.HashMap;

/** The map FragmentClassCache keeps per class loader and per class name. */
public final class ClassCacheMap extends HashMap<Object, Object> {
}
