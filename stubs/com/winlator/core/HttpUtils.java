// Stand-in: the emulator's HTTP utilities, a host program. notifyDone sets a download's done flag and
// wakes the threads waiting on it.
package com.winlator.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static void notifyDone(AtomicBoolean done) {
        synchronized (done) {
            done.set(true);
            done.notifyAll();
        }
    }
}
