package unnamed;

/** A callback by code: MessageDispatcher sends it to its target as a message of that what. */
public final class IntCallback {
    public final int what;

    public IntCallback(int what) {
        this.what = what;
    }
}
