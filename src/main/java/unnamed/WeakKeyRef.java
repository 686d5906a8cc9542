package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** The instance manager's weak reference to an instance; queued when the instance is collected. */
public final class WeakKeyRef extends WeakReference<Object> {
    public WeakKeyRef(Object instance, ReferenceQueue<Object> queue) {
        super(instance, queue);
    }
}
