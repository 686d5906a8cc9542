package unnamed;

/** A resource shared by count users: the last one to let go (TaskRunnable 4) closes it. */
public final class CountedResource {
    public final Object lock = new Object();
    public boolean disposed;
    public long count;
    /** A release past zero, or a failure to close. */
    public Exception error;
    private final AutoCloseable resource;

    public CountedResource(AutoCloseable resource, long count) {
        this.resource = resource;
        this.count = count;
    }

    /** Closes the resource and marks it disposed; a failure to close is kept in error. */
    public void release() {
        synchronized (lock) {
            disposed = true;
            try {
                resource.close();
            } catch (Exception e) {
                error = e;
            }
        }
    }
}
