package unnamed;

/** A flag set once on request: a pending request sets it and dispatches onSet (TaskRunnable 20). */
public final class DeferredFlag {
    public volatile boolean set;
    public volatile boolean pending;
    private final Runnable onSet;

    public DeferredFlag(Runnable onSet) {
        this.onSet = onSet;
    }

    public void dispatch() {
        onSet.run();
    }
}
