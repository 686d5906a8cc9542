package unnamed;

/** Carries a failed launch's stack trace to the reply. */
public final class ErrorHolder {
    public String stackTrace;
}
