package unnamed;

/** A shared int holder: the window position saved on ACTION_DOWN. */
public final class WindowOffset {
    public int value;
}
