package unnamed;

/** Names, by number, the listener call a session event makes. */
public final class ValueCallback {
    public final int kind;

    public ValueCallback(int kind) {
        this.kind = kind;
    }
}
