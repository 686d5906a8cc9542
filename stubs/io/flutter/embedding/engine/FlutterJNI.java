// Stand-in: the Flutter engine's native interface, a host program. It has no font manager; it counts
// the prefetches asked of it.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public int fontPrefetches;

    public synchronized void prefetchDefaultFontManager() {
        fontPrefetches++;
    }
}
