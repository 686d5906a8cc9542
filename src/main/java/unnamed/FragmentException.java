package unnamed;

/** A fragment that cannot be instantiated. */
public final class FragmentException extends RuntimeException {
    public FragmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
