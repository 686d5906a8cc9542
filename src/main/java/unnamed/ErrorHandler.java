package unnamed;

/** Hands an error that can't be dealt with where it happened on to the thread, unchecked. */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    public static void handle(Throwable t) {
        throw new IllegalStateException(t);
    }
}
