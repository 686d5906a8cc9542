/*
 * Unit tests for small helper classes in the same package, run on the plain JVM without the
 * Android runner. They cover a read-only map and its mutable copy, an access-ordered LRU cache,
 * track id formatting, sample ordering, shape model building, a per-loader class cache and
 * listener notifiers. Each test builds its object directly and checks the results or exceptions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class LibraryPiecesTest {

    @Test
    public void frozenMapRefusesWritesUntilCopied() {
        Map<String, String> source = new HashMap<>();
        source.put("a", "1");
        FrozenMap<String, String> frozen = new FrozenMap<>(source);
        // A map built from a source refuses every write, and so does the shared EMPTY instance.
        assertThrows(UnsupportedOperationException.class, frozen::clear);
        assertThrows(UnsupportedOperationException.class, () -> frozen.put("b", "2"));
        assertThrows(UnsupportedOperationException.class, () -> frozen.putAll(source));
        assertThrows(UnsupportedOperationException.class, () -> frozen.remove("a"));
        assertThrows(UnsupportedOperationException.class, () -> FrozenMap.EMPTY.put("a", "1"));
        // mutableCopy is writable and starts with the source's entry, yet still rejects null keys
        // and values, putAll included.
        FrozenMap<String, String> copy = frozen.mutableCopy();
        copy.put("b", "2");
        assertEquals(2, copy.size());
        assertThrows(NullPointerException.class, () -> copy.put(null, "x"));
        assertThrows(NullPointerException.class, () -> copy.put("x", null));
        assertThrows(NullPointerException.class, () -> copy.putAll(Collections.singletonMap("y", null)));
    }

    @Test
    public void frozenMapComparesByteArraysByContent() {
        byte[] key = {1, 2};
        FrozenMap<byte[], byte[]> a = new FrozenMap<>();
        a.put(key, new byte[]{3});
        FrozenMap<byte[], byte[]> b = new FrozenMap<>();
        b.put(key, new byte[]{3});
        FrozenMap<byte[], byte[]> c = new FrozenMap<>();
        c.put(new byte[]{1, 2}, new byte[]{3});
        // {1,2} hashes to 1955 and {3} to 34, by content, whatever the array instance.
        assertEquals(1955 ^ 34, a.hashCode());
        // c's key is a different array with the same bytes, so it hashes the same as a.
        assertEquals(a.hashCode(), c.hashCode());
        assertEquals(a, b);
        // Changing only the value's content makes the maps unequal, though the key is the very
        // same array.
        b.put(key, new byte[]{4});
        assertFalse(a.equals(b));
    }

    @Test
    public void lruCacheEvictsLeastRecentlyUsed() {
        // Capacity 8, load factor 0.75, access order on. After putting 1 to 4, get(1) moves 1 to
        // the end, and putting 5 evicts the eldest, 2, leaving 3, 4, 1, 5, so this cache keeps
        // four entries.
        LruCache cache = new LruCache(8, 0.75f, true);
        for (int i = 1; i <= 4; i++) cache.put(i, i);
        cache.get(1);
        cache.put(5, 5);
        assertEquals(Arrays.asList(3, 4, 1, 5), new ArrayList<>(cache.keySet()));
    }

    @Test
    public void trackIdGeneratorFormatsIds() {
        TrackIdGenerator grouped = new TrackIdGenerator(2, 1, 3);
        // Reading either id before any generateNewId throws.
        IllegalStateException e = assertThrows(IllegalStateException.class, grouped::getFormatId);
        assertEquals("generateNewId() must be called before retrieving ids.", e.getMessage());
        assertThrows(IllegalStateException.class, grouped::getTrackId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            grouped.generateNewId();
            ids.add(grouped.getFormatId());
        }
        // With prefix 2, start 1 and step 3, the ids read 2/1, 2/4, 2/7.
        assertEquals(Arrays.asList("2/1", "2/4", "2/7"), ids);
        TrackIdGenerator plain = new TrackIdGenerator(1, 3);
        plain.generateNewId();
        plain.generateNewId();
        // Without a prefix, start 1 and step 3: two calls reach 4, formatted as a bare number.
        assertEquals("4", plain.getFormatId());
        assertEquals(4, plain.getTrackId());
    }

    @Test
    public void orderedSamplesSortEndOfStreamLastThenByTimeThenSequence() {
        OrderedSample eos = sample(0, 0, true);
        OrderedSample late = sample(20, 0, false);
        OrderedSample early2 = sample(10, 2, false);
        OrderedSample early1 = sample(10, 1, false);
        List<OrderedSample> list = new ArrayList<>(Arrays.asList(eos, late, early2, early1));
        Collections.sort(list);
        // End of stream sorts last even at time 0, and equal times fall back to sequence order.
        assertEquals(Arrays.asList(early1, early2, late, eos), list);
        // Equal time, sequence and flags compare as 0 even for different objects.
        assertEquals(0, early1.compareTo(sample(10, 1, false)));
    }

    private static OrderedSample sample(long timeUs, long sequence, boolean endOfStream) {
        // Each sample is built with 0, then the fields the ordering reads are set directly.
        OrderedSample s = new OrderedSample(0);
        s.timeUs = timeUs;
        s.sequenceNumber = sequence;
        s.flags = endOfStream ? DecoderInputBuffer.FLAG_END_OF_STREAM : 0;
        return s;
    }

    @Test
    public void shapeModelSharesBuilderObjects() {
        ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder();
        ShapeAppearanceModel model = builder.build();
        // The model shares the builder's corner, size and edge objects rather than copying them.
        // By default the top-right corner is rounded and the bottom-left size is 0.
        assertSame(builder.topLeftCorner, model.topLeftCorner);
        assertSame(builder.bottomRightCornerSize, model.bottomRightCornerSize);
        assertSame(builder.leftEdge, model.leftEdge);
        assertTrue(model.topRightCorner instanceof RoundedCornerTreatment);
        assertEquals(0f, ((AbsoluteCornerSize) model.bottomLeftCornerSize).size, 0f);
    }

    @Test
    public void fragmentClassCacheCachesPerLoaderAndWrapsFailures() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        Class first = FragmentClassCache.loadClass(loader, "unnamed.FrozenMap");
        // The first load stores the class in the map kept for this loader.
        assertSame(first, ((ClassCacheMap) FragmentClassCache.loaderClassCache.get(loader)).get("unnamed.FrozenMap"));
        assertSame(first, FragmentClassCache.loadClassOrThrow(loader, "unnamed.FrozenMap"));
        // A missing class comes back as FragmentException naming the class, with the
        // ClassNotFoundException as its cause.
        FragmentException e = assertThrows(FragmentException.class,
                () -> FragmentClassCache.loadClassOrThrow(loader, "unnamed.NoSuchFragment"));
        assertEquals("Unable to instantiate fragment unnamed.NoSuchFragment: make sure class name exists", e.getMessage());
        assertTrue(e.getCause() instanceof ClassNotFoundException);
    }

    @Test
    public void callbackNotifierCallsListeners() {
        List<Integer> events = new ArrayList<>();
        TrackListenerHolder holder = new TrackListenerHolder();
        // With no listener set, running does nothing and throws nothing.
        new CallbackNotifier(holder, 7).run();
        holder.listener = events::add;
        new CallbackNotifier(holder, 7).run();
        assertEquals(Collections.singletonList(7), events);

        int[] calls = new int[1];
        List<ListenerItem> items = new ArrayList<>(Arrays.asList(() -> calls[0]++, () -> calls[0]++));
        CallbackNotifier notifier = new CallbackNotifier(items, 1, null);
        // Both items still run after the list is cleared, so the notifier took its own copy when
        // it was built.
        items.clear();
        notifier.run();
        assertEquals(2, calls[0]);
        // With 0 as the second argument, the item is not run.
        new CallbackNotifier(Arrays.asList((ListenerItem) () -> calls[0]++), 0, null).run();
        assertEquals(2, calls[0]);
        // A null list is refused at construction.
        NullPointerException e = assertThrows(NullPointerException.class, () -> new CallbackNotifier(null, 1, null));
        assertEquals("initCallbacks cannot be null", e.getMessage());
    }
}
