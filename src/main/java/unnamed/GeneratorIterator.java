/*
 * Yields a kind-3 LazySequence lazily. The first hasNext calls the seed lambda once, each next
 * returns the held item after computing the one after it, and a null ends the iteration.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a generated LazySequence: the seed, then the function of each item until null. */
public final class GeneratorIterator implements Iterator<Object> {
    private final LazySequence sequence;
    private Object nextItem;
    private boolean started;

    public GeneratorIterator(LazySequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public boolean hasNext() {
        if (!started) {
            nextItem = ((ValueLambda) sequence.source).invoke();
            started = true;
        }
        return nextItem != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        Object item = nextItem;
        // The next item is computed before this one is returned, so hasNext can answer without
        // another call.
        nextItem = sequence.function.invoke(item);
        return item;
    }
}
