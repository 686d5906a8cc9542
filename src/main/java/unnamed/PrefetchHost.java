package unnamed;

import io.flutter.embedding.engine.FlutterEngine;

/** The engine whose default font manager is prefetched off the UI thread (TaskRunnable 24). */
public final class PrefetchHost {
    public final FlutterEngine host;

    public PrefetchHost(FlutterEngine host) {
        this.host = host;
    }
}
