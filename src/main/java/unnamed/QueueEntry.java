package unnamed;

/** A task waiting in a TaskQueue. */
public final class QueueEntry {
    public final Runnable task;

    public QueueEntry(Runnable task) {
        this.task = task;
    }
}
