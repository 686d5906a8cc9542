package unnamed;

public final class Preconditions {
    private Preconditions() {
    }

    /** Fails a state check with the given message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
