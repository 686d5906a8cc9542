/*
 * Pulls items from the source one at a time and holds at most one matching item ahead.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a filtering LazySequence: the source's items for which the function gives true. */
public final class FilteringIterator implements Iterator<Object> {
    private final Iterator<Object> source;
    private final SequenceLambda test;
    private Object nextItem;
    private boolean ready;

    public FilteringIterator(LazySequence sequence) {
        this.source = ((LazySequence) sequence.source).iterator();
        this.test = sequence.function;
    }

    @Override
    public boolean hasNext() {
        // ready caches a found match, so calling hasNext again does not skip items.
        while (!ready && source.hasNext()) {
            Object item = source.next();
            // Boolean.TRUE.equals treats a null or non-Boolean result as false.
            if (Boolean.TRUE.equals(test.invoke(item))) {
                nextItem = item;
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        // Clearing ready makes the next hasNext pull again from the source.
        ready = false;
        return nextItem;
    }
}
