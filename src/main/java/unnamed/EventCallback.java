package unnamed;

/** A callback called on an event. */
public interface EventCallback {
}
