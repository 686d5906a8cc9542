/*
 * A callback with no arguments or result: notifyListener.
 */
package unnamed;

public interface ListenerItem {
    void notifyListener();
}
