package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/**
 * The instance manager: holds the plugin's instances by identifier, strongly and weakly. Every
 * delayMillis cleanupTask removes the instances that were collected and tells Dart, until cancelled.
 */
public final class ReferenceCleaner {
    public final HashMap<Long, Object> strongRefs = new HashMap<>();
    public final HashMap<Long, WeakKeyRef> weakRefs = new HashMap<>();
    public final HashMap<WeakKeyRef, Long> keyMap = new HashMap<>();
    public final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable cleanupTask = new TaskRunnable(2, this);
    public final long delayMillis = 3000;
    public final InstanceListener listener;
    public volatile boolean cancelled;

    public ReferenceCleaner(InstanceListener listener) {
        this.listener = listener;
        handler.postDelayed(cleanupTask, delayMillis);
    }

    /** Holds instance under identifier. */
    public void add(Object instance, long identifier) {
        WeakKeyRef ref = new WeakKeyRef(instance, queue);
        strongRefs.put(identifier, instance);
        weakRefs.put(identifier, ref);
        keyMap.put(ref, identifier);
    }

    public boolean containsInstance(Object instance) {
        for (WeakKeyRef ref : weakRefs.values()) {
            if (ref.get() == instance) {
                return true;
            }
        }
        return false;
    }
}
