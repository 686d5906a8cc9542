package unnamed;

import java.util.ArrayList;
import java.util.function.Consumer;

/** Buffers events and hands them, in order, to its target when flushed. */
public final class EventSink {
    private final ArrayList<Object> pending = new ArrayList<>();
    private final Consumer<Object> target;

    public EventSink(Consumer<Object> target) {
        this.target = target;
    }

    public synchronized void add(Object event) {
        pending.add(event);
    }

    /**
     * Delegates to the static flush, which holds the copying logic.
     */
    public void flush() {
        flush(this);
    }

    public static void flush(EventSink sink) {
        ArrayList<Object> events;
        synchronized (sink) {
            // The pending list is copied and cleared under the lock, so events added during
            // delivery wait for the next flush; target runs outside the lock, so other threads can
            // keep adding meanwhile.
            events = new ArrayList<>(sink.pending);
            sink.pending.clear();
        }
        for (Object event : events) {
            sink.target.accept(event);
        }
    }
}
