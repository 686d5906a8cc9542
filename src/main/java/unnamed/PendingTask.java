package unnamed;

/** An action to run once (TaskRunnable 10); cancel drops it unrun. */
public final class PendingTask implements Cancelable {
    public volatile Runnable action;

    public PendingTask(Runnable action) {
        this.action = action;
    }

    @Override
    public void cancel() {
        action = null;
    }
}
