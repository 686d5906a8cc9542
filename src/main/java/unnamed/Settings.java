/*
 * Holds one display flag, volatile so writes on one thread reach the others.
 */
package unnamed;

/** Display settings. */
public final class Settings {
    public volatile boolean keepScreenOn;
}
