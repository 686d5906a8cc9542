package unnamed;

/** The answer to a method call: exactly one of success, error or notImplemented. */
public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
