package unnamed;

/** A shared flag: whether the current touch has turned into a drag. */
public final class DragState {
    public boolean value;
}
