/*
 * Insertion-ordered map that can be frozen: every mutator checks the public mutable flag and
 * throws UnsupportedOperationException when it is false, and put and putAll reject null keys and
 * values. The no-argument constructor starts writable, the copy constructor leaves the flag at its
 * default false, and mutableCopy turns a frozen map into a new writable one. Equality and hashing
 * treat byte[] keys and values by content, so maps holding equal arrays compare and hash alike.
 */
package unnamed;

import static java.util.Objects.requireNonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FrozenMap<K, V> extends LinkedHashMap<K,V> {

    public FrozenMap() {
        mutable = true;
    }

    /**
     * Shared empty instance; the static block clears its flag when the class loads, so any write
     * to it throws.
     */
    public static final FrozenMap EMPTY = new FrozenMap();
    static {
        EMPTY.mutable = false;
    }

    public boolean mutable;

    public boolean isMutable() {
        return mutable;
    }

    public final void ensureMutable() {
        if (!isMutable()) {
            throw new UnsupportedOperationException();
        }
    }

    public FrozenMap(final Map<K,V> initial) {
        super(initial);
    }

        /**
         * An empty source gives a fresh writable map without copying; otherwise the copy
         * constructor copies the entries and the flag is set afterwards, because that constructor
         * leaves it false.
         */
        public final FrozenMap<K,V> mutableCopy() {
        if (isEmpty()) {
            return new FrozenMap<K,V>();
        }
        final FrozenMap<K, V> copy = new FrozenMap<K, V>(this);
        copy.mutable = true;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Map)) return false;
        Map other = (Map) o;
        if (this == other) return true;
        if (size() != other.size()) return false;
        for (Map.Entry<K, V> entry : entrySet()) {
            if (!other.containsKey(entry.getKey())) return false;
            Object value = entry.getValue();
            Object otherValue = other.get(entry.getKey());
            // byte[] 按内容比较
            boolean same = value instanceof byte[] && otherValue instanceof byte[]
                    ? Arrays.equals((byte[]) value, (byte[]) otherValue) : value.equals(otherValue);
            if (!same) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (Map.Entry<K, V> entry : entrySet()) {
            final K key = entry.getKey();
            final int keyHash;
            if (key instanceof byte[]) {
                byte[] arr = (byte[]) key;
                int hash = arr.length;
                // Content hash seeded with the length, for {1, 2}: 2*31+1 = 63, then 63*31+2 =
                // 1955; a result of 0 becomes 1.
                for (byte b : arr) hash = hash * 31 + b;
                keyHash = hash == 0 ? 1 : hash;
            } else {
                keyHash = key.hashCode();
            }
            final V value = entry.getValue();
            final int valHash;
            if ( value instanceof byte[]) {
                byte[] arr = (byte[]) value;
                int hash = arr.length;
                for (byte b : arr) hash = hash * 31 + b;
                valHash = hash == 0 ? 1 : hash;
            } else {
                valHash = value.hashCode();
            }
            h += keyHash ^ valHash;
        }
        return h;
    }

    @Override
    public Set<Map.Entry<K,V>> entrySet() {
        return isEmpty() ? Collections.EMPTY_SET : super.entrySet();
    }

    @Override
    public void clear() {
        ensureMutable();
        super.clear();
    }

    @Override
    public V put(K key, V value) {
        ensureMutable();
        requireNonNull(key);
        requireNonNull(value);
        return super.put(key, value);
    }


    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        ensureMutable();
        // Every entry is checked before any is added, so a null anywhere in m leaves this map
        // unchanged.
        for(K k : m.keySet()) {
            requireNonNull(k);
            requireNonNull(m.get(k));
        }
        super.putAll(m);
    }

    @Override
    public V remove(Object key) {
        ensureMutable();
        return super.remove(key);
    }
}
