package unnamed;

import java.util.ArrayList;

/**
 * Tasks run in order (TaskRunnable 13) while none is current; a task that starts longer work
 * sets current, and finish() ends it and runs the rest.
 */
public final class TaskQueue {
    public final ArrayList<QueueEntry> entries = new ArrayList<>();
    public Object current;

    public void add(Runnable task) {
        entries.add(new QueueEntry(task));
    }

    public void finish() {
        current = null;
        new TaskRunnable(13, this).run();
    }
}
