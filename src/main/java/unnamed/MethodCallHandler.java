package unnamed;

/**
 * A handler registered on a PigeonMessenger channel. Method channels call onMethodCall; pigeon
 * (message) channels call handleCall. Each handler overrides the form its channel uses.
 */
public interface MethodCallHandler {
    default void onMethodCall(MethodCall call, MethodResult result) {
        result.notImplemented();
    }

    default void handleCall(Object message, ResultCallback reply) {
        reply.reply(null);
    }
}
