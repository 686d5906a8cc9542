/*
 * A LinkedHashMap that drops its eldest entry whenever an insert brings it past four entries. With
 * accessOrder true, the eldest is the least recently accessed entry.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache extends LinkedHashMap {

    public LruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        return this.size() > 4;
    }
}
